/*
 * Edits a song's name, switches, playback rate and three sample choices. The song travels as a
 * string through the arguments or the saved state, is parsed into mItem, and fills the views. Rate
 * and sample changes are written into mItem at once, while the name and switches are copied in
 * only on confirm, after which the song goes to the host activity through SongParamsListener.
 * Tapping a sample line opens SamplePickerActivity, and its result updates that slot.
 */
package dialogfragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import edit.SamplePickerActivity;

import metronome.Samples;
import metronome.Song;

import utils.FileManager;

public class SongParamsDialog extends DialogFragment implements 
		DialogInterface.OnClickListener, TextWatcher, android.view.View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	
	EditText name;
	Switch director, mute, repeat;
	SeekBar rateSeek;
	TextView rate, sample1, sample2, sample3;
	Song mItem;

	public interface SongParamsListener {
		public void onSongParamsConfirm(Song song);
	}

	/**
	 * Saved state takes priority over the arguments in onCreateDialog, so rate and sample picks
	 * already written into mItem survive recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("item", mItem.toString());
		outState.putBoolean("can_modify_name", name.isEnabled());
	}
	
	public static SongParamsDialog newInstance(Song song, boolean canModifyName) {
		SongParamsDialog dialog = new SongParamsDialog();
		Bundle args = new Bundle();
		args.putString("item", song.toString());
		args.putBoolean("can_modify_name", canModifyName);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String stringItem;
		boolean canModifyName;
		if (savedInstanceState != null) {
			stringItem = savedInstanceState.getString("item");
			canModifyName = savedInstanceState.getBoolean("can_modify_name");
		} else {
			stringItem = getArguments().getString("item");
			canModifyName = getArguments().getBoolean("can_modify_name");
		}

		mItem = Song.fromString(stringItem);

		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_song_params, null, false);

		name = (EditText) view.findViewById(R.id.name);
		name.setText(mItem.getName());
		// The listener is added after setText, so the initial name is shown without passing
		// through the character filter.
		name.addTextChangedListener(this);
		name.setEnabled(canModifyName);

		sample1 = (TextView) view.findViewById(R.id.sample_1);
		// Each slot holds two indexes, read with the slot number and then 0 or 1, and both are
		// needed to look up the sample's display name.
		sample1.setText(getString(R.string.sample_1) + ": "
				+ Samples.getSampleName(getActivity(),
						mItem.getSampleIndex(0, 0),
						mItem.getSampleIndex(0, 1)));
		sample2 = (TextView) view.findViewById(R.id.sample_2);
		sample2.setText(getString(R.string.sample_2) + ": "
				+ Samples.getSampleName(getActivity(),
						mItem.getSampleIndex(1, 0),
						mItem.getSampleIndex(1, 1)));
		sample3 = (TextView) view.findViewById(R.id.sample_3);
		sample3.setText(getString(R.string.sample_3) + ": "
				+ Samples.getSampleName(getActivity(),
						mItem.getSampleIndex(2, 0),
						mItem.getSampleIndex(2, 1)));
		sample1.setOnClickListener(this);
		sample2.setOnClickListener(this);
		sample3.setOnClickListener(this);

		director = (Switch) view.findViewById(R.id.director);
		director.setChecked(mItem.isDirectorOn());

		mute = (Switch) view.findViewById(R.id.mute);
		mute.setChecked(mItem.isMute());

		repeat = (Switch) view.findViewById(R.id.repeat);
		repeat.setChecked(mItem.isRepeat());

		rate = (TextView) view.findViewById(R.id.rate);
		rate.setText(getString(R.string.rate) + ": x" + mItem.getRate());

		rateSeek = (SeekBar) view.findViewById(R.id.rate_seekbar);
		rateSeek.setOnSeekBarChangeListener(this);
		// Inverse of the rate computation in onProgressChanged
		int rateProgress = (int) (
				(rateSeek.getMax() + 1) * mItem.getRate() / 2) - 1;
		rateSeek.setProgress(rateProgress);

		return new AlertDialog.Builder(getActivity())
			.setView(view)
			.setPositiveButton(R.string.confirm, this)
			.setNegativeButton(R.string.cancel, this).create();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				String newName = name.getText().toString();
				// An empty field clears the name by storing null rather than an empty string.
				if (newName == null || newName.length() == 0) {
					mItem.setName(null);
				} else {
					mItem.setName(newName);
				}
				mItem.setDirectorOn(director.isChecked());
				mItem.setMute(mute.isChecked());
				mItem.setRepeat(repeat.isChecked());
				SongParamsListener activity = (SongParamsListener) getActivity();
				activity.onSongParamsConfirm(mItem);
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				break;
		}
		dismiss();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress from 0 to max maps linearly onto 2/(max+1) up to 2.0; with a maximum of 99,
		// progress 0 gives 0.02, 49 gives 1.0 and 99 gives 2.0.
		mItem.setRate(2.0 * (progress + 1) / (seekBar.getMax() + 1.0));
		rate.setText(getString(R.string.rate) + ": x" + mItem.getRate());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onClick(View view) {
		// A view id that matches no case falls through to slot 0.
		int sample = 0;
		
		switch (view.getId()) {
			case R.id.sample_1:
				sample = 0;
				break;
			case R.id.sample_2:
				sample = 1;
				break;
			case R.id.sample_3:
				sample = 2;
				break;
		}
		
		Intent intent = new Intent(getActivity(), SamplePickerActivity.class);
		intent.putExtra("sample_index_1", mItem.getSampleIndex(sample, 0));
		intent.putExtra("sample_index_2", mItem.getSampleIndex(sample, 1));
		// The slot number doubles as the request code, which onActivityResult reads back to know
		// which slot to update.
		startActivityForResult(intent, sample);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves the slot and its label unchanged.
        if (resultCode == Activity.RESULT_OK) {
        	Bundle args = data.getExtras();
        	int[] indexes = new int[2];
        	// Both indexes come from the returned extras; a missing key reads as 0.
        	indexes[0] = args.getInt("sample_index_1");
        	indexes[1] = args.getInt("sample_index_2");
        	int sample = requestCode;
        	mItem.setSampleIndexes(sample, indexes);
        	switch (sample) {
	        	case 0:
	        		sample1.setText(getString(R.string.sample_1) + ": "
	        				+ Samples.getSampleName(getActivity(),
	        				mItem.getSampleIndex(0, 0),
	        				mItem.getSampleIndex(0, 1)));
	        		break;
	        	case 1:
	        		sample2.setText(getString(R.string.sample_2) + ": "
	        				+ Samples.getSampleName(getActivity(),
	        				mItem.getSampleIndex(1, 0),
	        				mItem.getSampleIndex(1, 1)));
	        		break;
	        	case 2:
	        		sample3.setText(getString(R.string.sample_3) + ": "
		    				+ Samples.getSampleName(getActivity(),
		    				mItem.getSampleIndex(2, 0),
		    				mItem.getSampleIndex(2, 1)));
	        		break;
        	}
        }
    }

	@Override
	public void afterTextChanged(Editable s) { }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String formatted = FileManager.removeUnallowedChars(s.toString());
		if (formatted != null && !formatted.equals(s.toString())) {
			name.setText(formatted);
			// setText re-enters this method with the filtered text, which then compares equal and
			// stops the loop; the cursor is moved to the end.
			name.setSelection(formatted.length());
		}
	}
}
