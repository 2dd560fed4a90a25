/*
 * Asks the user to confirm deleting a list of named items. On yes, it returns the same list and
 * type id to the host activity through DeleteListener, which the activity must implement or the
 * cast fails.
 */
package dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.misopeth.progressivemetronome.R;

import java.util.ArrayList;

public class DeleteDialog extends DialogFragment implements DialogInterface.OnClickListener{
	
	public interface DeleteListener {
		public void onDeleteConfirm(int reproducibleId,
				ArrayList<String> itemsToDelete);
	}
	
	private ArrayList<String> toDelete;
	private int reproducibleId;
	
	public static DeleteDialog newInstance(int reproducibleId,
			ArrayList<String> itemsToDelete) {
		DeleteDialog dialog = new DeleteDialog();
		Bundle args = new Bundle();
		args.putInt("reproducible_id", reproducibleId);
		args.putStringArrayList("items_names", itemsToDelete);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Both values come from the arguments set in newInstance, so they are read again whenever
		// the dialog is recreated.
		toDelete = getArguments().getStringArrayList("items_names");
		reproducibleId = getArguments().getInt("reproducible_id");
		
		return new AlertDialog.Builder(getActivity())
			.setMessage(R.string.delete_confirm)
			.setPositiveButton(android.R.string.yes, this)
            .setNegativeButton(android.R.string.no, this)
			.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				DeleteListener activity = (DeleteListener) getActivity();
				// The list is passed back exactly as received; this dialog neither inspects nor
				// filters it.
				activity.onDeleteConfirm(reproducibleId, toDelete);
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				break;
		}
		dismiss();
	}

}
