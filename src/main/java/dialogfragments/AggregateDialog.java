/*
 * Shows a confirmation dialog that turns a list of serialized items into Reproducible objects,
 * lists them, and lets the user name the result and choose shuffle. The factory packs the type id
 * and the strings into the arguments. onCreateDialog parses them and builds the adapter, and
 * onStart attaches that adapter to the dialog's list. The confirm button hands the name, the
 * checkbox state and the adapter's items to the host activity, which must implement
 * AggregateListener or the cast fails.
 */
package dialogfragments;

import adapters.AggregateAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.misopeth.progressivemetronome.R;

import java.util.ArrayList;

import metronome.Pattern;
import metronome.Playlist;
import metronome.Reproducible;
import metronome.Song;

public class AggregateDialog extends DialogFragment implements DialogInterface.OnClickListener {
	
	public interface AggregateListener {
		public void onAggregateConfirm(int reproducibleId, String newName,
				boolean shuffle, ArrayList<Reproducible> aggregated);
	}

	private EditText name;
	private CheckBox random;
	private AggregateAdapter mAdapter;
	private int reproducibleId;
	
	/**
	 * Arguments are kept with the fragment, so onCreateDialog rebuilds the items from these
	 * strings each time the dialog is created.
	 */
	public static AggregateDialog newInstance(int reproducibleId,
			ArrayList<String> toAggregate) {
		AggregateDialog dialog = new AggregateDialog();
		Bundle args = new Bundle();
		args.putInt("reproducible_id", reproducibleId);
		args.putStringArrayList("items", toAggregate);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		reproducibleId = getArguments().getInt("reproducible_id");
		
		ArrayList<Reproducible> items = new ArrayList<Reproducible>();
		
		ArrayList<String> stringItems = getArguments().getStringArrayList(
				"items");
		// An id other than 0, 1 or 2 matches no case, so every string is skipped and the list
		// stays empty.
		for(String item : stringItems) {
			// 0 = pattern, 1 = song, 2 = playlist (expanded into its songs)
			switch (reproducibleId) {
				case 0:
					items.add(Pattern.fromString(item));
					break;

				case 1:
					items.add(Song.fromString(item));
					break;
					
				case 2:
					Playlist p = Playlist.fromString(item);
					for (Song song : p) {
						items.add(song);
					}
					break;
			}
		}
		mAdapter = new AggregateAdapter(getActivity(), items);
		
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_aggregate, null, false);
		
		name = (EditText) view.findViewById(R.id.name);
		random = (CheckBox) view.findViewById(R.id.random);
		
		return new AlertDialog.Builder(getActivity()).setView(view)
				.setPositiveButton(R.string.confirm, this)
				.setNegativeButton(R.string.cancel, this).create();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The list is looked up through the dialog because it lives in the view set on the
		// AlertDialog; by onStart the dialog is built and its content is reachable.
		ListView listView = (ListView) getDialog().findViewById(R.id.list);
		listView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				AggregateListener activity = (AggregateListener) getActivity();
				activity.onAggregateConfirm(reproducibleId, name.getText()
						.toString(), random.isChecked(), mAdapter.getItems());
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				break;
		}
		// Both buttons end here, so cancel only closes the dialog and nothing is reported.
		dismiss();
	}

}
