/*
 * Asks the user to confirm discarding changes with yes and no buttons. A yes calls
 * onDiscardChangesConfirm on the hosting activity, and either answer dismisses the dialog.
 */
package dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.misopeth.progressivemetronome.R;

public class DiscardChangesDialog extends DialogFragment implements DialogInterface.OnClickListener {

	public interface DiscardChangesListener {
		public void onDiscardChangesConfirm();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setMessage(R.string.discard_changes)
			.setPositiveButton(android.R.string.yes, this)
			.setNegativeButton(android.R.string.no, this)
			.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				// The host activity must implement DiscardChangesListener, or this cast throws a
				// ClassCastException.
				DiscardChangesListener activity = (DiscardChangesListener) getActivity();
				activity.onDiscardChangesConfirm();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				break;
		}
		dismiss();
	}

}
