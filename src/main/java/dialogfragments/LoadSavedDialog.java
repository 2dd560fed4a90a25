/*
 * Lists saved items by name. A tap goes straight to the host activity, which must implement
 * DialogInterface.OnClickListener and receives the tapped position as which.
 */
package dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.misopeth.progressivemetronome.R;

public class LoadSavedDialog extends DialogFragment {
	
	public static LoadSavedDialog newInstance(String[] items) {
		LoadSavedDialog dialog = new LoadSavedDialog();
		Bundle args = new Bundle();
		args.putStringArray("items", items);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String[] items = getArguments().getStringArray("items");
		
		DialogInterface.OnClickListener ocl = (
				(DialogInterface.OnClickListener) getActivity());

		// AlertDialog closes itself after a list item is tapped, so no dismiss call is needed
		// here.
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.load_saved).setItems(items, ocl).create();
	}
}
