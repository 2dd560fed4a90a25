/*
 * Asks for a name to rename or to save with, stripping disallowed characters as the user types. In
 * save mode each edit checks whether data with that name already exists and shows an overwrite
 * checkbox if it does. Confirm is then enabled only for a non-empty name that is new or has
 * overwrite checked. The initial text is set in onStart, and the confirmed name goes to the host
 * activity through EditNameListener.
 */
package dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.misopeth.progressivemetronome.R;

import utils.FileManager;

public class EditNameDialog extends DialogFragment implements
		DialogInterface.OnClickListener, TextWatcher,
		CompoundButton.OnCheckedChangeListener {
	
	public interface EditNameListener {
		public void onEditNameConfirm(String name, boolean overwrite);
	}

	private EditText mEditText;
	private CheckBox overwriteCheckBox;
	private String initialName;
	private boolean hasToSave;
	private int reproducibleId;
	private boolean nameShown;
	
	public static EditNameDialog newInstance(String initialName,
			boolean hasToSave) {
		EditNameDialog dialog = new EditNameDialog();
		Bundle args = new Bundle();
		args.putString("initial_name", initialName);
		args.putBoolean("has_to_save", hasToSave);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Used when saving under a specific type id; the two-argument form leaves the id unset, so it
	 * reads back as 0.
	 */
	public static EditNameDialog newInstance(String initialName,
			boolean hasToSave, int reproducibleId) {
		EditNameDialog dialog = new EditNameDialog();
		Bundle args = new Bundle();
		args.putString("initial_name", initialName);
		args.putBoolean("has_to_save", hasToSave);
		args.putInt("reproducible_id", reproducibleId);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle args = getArguments();

		initialName = args.getString("initial_name");
		hasToSave = args.getBoolean("has_to_save");
		reproducibleId = args.getInt("reproducible_id");
		// a recreated dialog shows the text it had
		nameShown = savedInstanceState != null;
		
		int titleResId = hasToSave ? R.string.save : R.string.rename;
		
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_edit_name, null, false);

		mEditText = (EditText) view.findViewById(R.id.editText);
		mEditText.addTextChangedListener(this);
		if (hasToSave) {
			// The checkbox is looked up and listened to only in save mode; every other use of it
			// sits behind a hasToSave check.
			overwriteCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
			overwriteCheckBox.setOnCheckedChangeListener(this);
		}
		
		return new AlertDialog.Builder(getActivity())
				.setTitle(titleResId)
				.setPositiveButton(R.string.confirm, this)
				.setNegativeButton(R.string.cancel, this).setView(view).create();
	}
	
	@Override
	public void onStart() {
		super.onStart();

		if (!nameShown)
			mEditText.setText(initialName);
		nameShown = true;
	}
	
	public void afterTextChanged(Editable s) { }

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String formatted = FileManager.removeUnallowedChars(s.toString());
		// Setting the filtered text re-enters this method with clean text, which runs the
		// existence check, so this call returns early instead of checking twice; a null result
		// counts as nothing to change.
		if (formatted != null && !formatted.equals(s.toString())) {
			mEditText.setText(formatted);
			mEditText.setSelection(formatted.length());
			return;
		}
		
		if (hasToSave) {	
			boolean alreadyExist = FileManager.checkDataExist(
				getActivity(), reproducibleId, s.toString());
		
			if (alreadyExist) {
				overwriteCheckBox.setVisibility(View.VISIBLE);
			} else {
				overwriteCheckBox.setVisibility(View.GONE);
				// Unchecking when the name becomes new means a later clash with an existing name
				// starts unconfirmed again.
				overwriteCheckBox.setChecked(false);
			}
		
			((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
				.setEnabled(canConfirm());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {	
		((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
				canConfirm());
	}

	// An existing name may only be used when the overwrite box is checked
	private boolean canConfirm() {
		boolean isTextEmpty = mEditText.getText().toString().length() == 0;
		boolean nameAllowed = !hasToSave ||
				(overwriteCheckBox.getVisibility() == View.GONE) ||
				(overwriteCheckBox.getVisibility() != View.GONE && overwriteCheckBox.isChecked());
		// For example, in save mode an existing name with the box unchecked gives false, checking
		// the box gives true, and an empty name always gives false; outside save mode the result
		// is always true.
		return !hasToSave || (!isTextEmpty && nameAllowed);
	}
	
	 private void onConfirm() {
		 String name = (mEditText.getText().toString().length() == 0 ?
				null : mEditText.getText().toString());
		 
		 EditNameListener activity = (EditNameListener) getActivity();
		 // The second argument is hasToSave itself, not the checkbox state, and an empty field is
		 // sent as null.
		 activity.onEditNameConfirm(name, hasToSave);
	 }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				onConfirm();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				break;
		}
		dismiss();
	}
}
