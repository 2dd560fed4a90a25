/*
 * Shows a metronome pattern in a form and lets the user edit its repetitions, tempo, time
 * signature, beat subdivision and the on/off state of each beat. Every control writes straight
 * into mItem through one of the change methods, which also refreshes the related views and tells
 * the hosting EditActivity that the data changed. notifyDataSetChanged pushes the whole pattern
 * into the views at once. Views and the tap list are built in onCreateView, and mCallback is set
 * in onAttach, so both must run before any change method.
 */
package edit;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import java.util.ArrayList;

import metronome.Pattern;

/**
 * Fragment for editing patterns. Belongs to EditActivity.
 * @see EditFragment
 */
public class PatternEditFragment extends EditFragment<Pattern> implements
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Checked means the pattern repeats forever, which the pattern stores as zero repetitions.
	 */
	CheckBox infinite;
	LinearLayout repControls;
	TextView repText;
	Button repPlus;
	Button repPlus5;
	Button repMinus;
	Button repMinus5;
	TextView bpmText;
	Button bpmTap;
	Button bpmPlus;
	Button bpmPlus5;
	Button bpmMinus;
	Button bpmMinus5;
	SeekBar bpmSB;
	Spinner timesigNum;
	Spinner timesigDen;
	Spinner beatsSub;
	TableRow row1;
	TableRow row2;
	TableRow row3;
	/**
	 * Beat toggles indexed [line][index], rebuilt from the pattern's beat matrix on every
	 * resetBeats.
	 */
	CheckBox beats[][];
	
	//BPM tap
	long tap_time = 0;
	/**
	 * Time of the last counted tap in milliseconds; zero means no tap has been seen yet.
	 */
	long tap_timeold = 0;
	/**
	 * Holds at most the three latest gaps between taps, in milliseconds.
	 */
	ArrayList<Long> tap_intervals;
	
	/**
	 * Serves as the Context for adapters and beat checkboxes, and receives every change
	 * notification.
	 */
	protected EditActivity<?> mCallback;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails unless the host activity is an EditActivity.
		mCallback = (EditActivity<?>) getActivity();
	}

	@Override
	protected void loadArgs(Bundle bundle) {
		// A null bundle leaves mItem as it was.
		if(bundle != null) {
			// A pending edit wins over the stored item, so a recreated fragment keeps unsaved
			// changes.
			if(bundle.containsKey("modified_item"))
				mItem = Pattern.fromString(bundle.getString("modified_item"));
			else if(bundle.containsKey("item"))
				mItem = Pattern.fromString(bundle.getString("item"));
			else {
				mItem = new Pattern();
			}
			if(bundle.containsKey("cannot_infinite"))
				cannotInfinite = bundle.getBoolean("cannot_infinite");
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// The infinite check runs first so changeRep below sees an unchecked box when infinity is
		// not allowed.
		checkRepCanBeInfinite();
		changeRep(mItem.getRepetitions());
		changeBPM(mItem.getBPM());
		changeTimeSig(mItem.getTimeSigNum(), mItem.getTimeSigDen());
		changeBeatsSubdivision(mItem.getBeatDurationName());
		// Called directly because changeTimeSig and changeBeatsSubdivision only rebuild beats when
		// a value actually changes.
		resetBeats();
		mCallback.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						Bundle savedInstanceState) {
		View pef = inflater.inflate(R.layout.fragment_edit_pattern,
						container, false);
		infinite = (CheckBox) pef.findViewById(R.id.rep_infinite);
		repControls = (LinearLayout) pef.findViewById(R.id.rep_controls);
		repText = (TextView) pef.findViewById(R.id.repetitions);
		repPlus = (Button) pef.findViewById(R.id.rep_plus);
		repPlus5 = (Button) pef.findViewById(R.id.rep_plus5);
		repMinus = (Button) pef.findViewById(R.id.rep_minus);
		repMinus5 = (Button) pef.findViewById(R.id.rep_minus5);
		bpmText = (TextView) pef.findViewById(R.id.bpm);
		bpmTap = (Button) pef.findViewById(R.id.bpm_tap);
		bpmPlus = (Button) pef.findViewById(R.id.bpm_plus);
		bpmPlus5 = (Button) pef.findViewById(R.id.bpm_plus5);
		bpmMinus = (Button) pef.findViewById(R.id.bpm_minus);
		bpmMinus5 = (Button) pef.findViewById(R.id.bpm_minus5);
		bpmSB = (SeekBar) pef.findViewById(R.id.bpm_seekbar);
		timesigNum = (Spinner) pef.findViewById(R.id.timesig_num);
		timesigDen = (Spinner) pef.findViewById(R.id.timesig_den);
		beatsSub = (Spinner) pef.findViewById(R.id.beatssub);
		row1 = (TableRow) pef.findViewById(R.id.row1);
		row2 = (TableRow) pef.findViewById(R.id.row2);
		row3 = (TableRow) pef.findViewById(R.id.row3);
		
		infinite.setOnCheckedChangeListener(this);
		repPlus.setOnClickListener(this);
		repPlus5.setOnClickListener(this);
		repMinus.setOnClickListener(this);
		repMinus5.setOnClickListener(this);
		bpmTap.setOnClickListener(this);
		bpmPlus.setOnClickListener(this);
		bpmPlus5.setOnClickListener(this);
		bpmMinus.setOnClickListener(this);
		bpmMinus5.setOnClickListener(this);
		bpmSB.setOnSeekBarChangeListener(this);
		timesigNum.setOnItemSelectedListener(this);
		timesigDen.setOnItemSelectedListener(this);
		beatsSub.setOnItemSelectedListener(this);
		
		// Progress 0 to 270 maps to 30 to 300 BPM through the +30 offset used below and in
		// changeBPM.
		bpmSB.setMax(270);
		timesigNum.setAdapter(createNumAdapter());
		timesigDen.setAdapter(createDenAdapter());
		// The beats spinner gets no adapter here; changeTimeSig builds it once the pattern's
		// signature is known.
		tap_intervals = new ArrayList<Long>();

		return pef;
	}
	
	private void checkRepCanBeInfinite() {
		// Unchecking a checked box also fires onCheckedChanged, which sets one repetition before
		// the line below runs.
		infinite.setEnabled(!cannotInfinite);
		if(cannotInfinite) {
			infinite.setChecked(false);
			changeRep(mItem.isInfinite()? 1 : mItem.getRepetitions() );
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int position,
			long id) {
		switch(spinner.getId()) {
		case R.id.timesig_num:
			// Spinner positions are turned into signature values by Pattern, and changeTimeSig
			// turns them back when it selects the item.
			changeTimeSig(Pattern.calcNumFromIndex(position), mItem.getTimeSigDen());
			break;
		case R.id.timesig_den:
			changeTimeSig(mItem.getTimeSigNum(), Pattern.calcDenFromIndex(position));
			break;
		case R.id.beatssub:
			changeBeatsSubdivision((String) beatsSub.getSelectedItem());
			break;
		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onCheckedChanged(CompoundButton container, boolean isChecked) {
		// Repetition buttons are hidden while infinite; unchecking restarts the count at one.
		repControls.setVisibility(isChecked? View.GONE : View.VISIBLE);
		changeRep(isChecked? 0 : 1);
	}

	@Override
	public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
		// changeBPM calls setProgress itself; skipping non-user updates stops that call from
		// setting the tempo a second time.
		if(fromUser) {
			// For example, progress 90 gives 120 BPM.
			changeBPM(progress+30);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar sb) {}

	@Override
	public void onStopTrackingTouch(SeekBar sb) {}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.rep_plus:
			changeRep(mItem.getRepetitions()+1);
			break;
		case R.id.rep_minus:
			changeRep(mItem.getRepetitions()-1);
			break;
		case R.id.rep_plus5:
			changeRep(mItem.getRepetitions()+5);
			break;
		case R.id.rep_minus5:
			changeRep(mItem.getRepetitions()-5);
			break;
		case R.id.bpm_tap:
			bpmTap();
			break;
		case R.id.bpm_plus:
			changeBPM(mItem.getBPM()+1);
			break;
		case R.id.bpm_minus:
			changeBPM(mItem.getBPM()-1);
			break;
		case R.id.bpm_plus5:
			changeBPM(mItem.getBPM()+5);
			break;
		case R.id.bpm_minus5:
			changeBPM(mItem.getBPM()-5);
			break;
		default:
			break;
		}
	}
	
	private ArrayAdapter<Integer> createNumAdapter() {
		ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(
				mCallback, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Numerators 1 to 32.
		for(int i = 1; i < 33; ++i) {
			adapter.add(i);
		}
		return adapter;
	}
	
	private ArrayAdapter<Integer> createDenAdapter() {
		ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(mCallback,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add(1);
		adapter.add(2);
		adapter.add(4);
		adapter.add(8);
		adapter.add(16);
		return adapter;
	}
	
	/**
	 * The names come from the pattern, so this must run after the new signature is stored in
	 * mItem.
	 */
	private ArrayAdapter<String> createBeatsAdapter() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				mCallback, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		String[] s = mItem.getBeatsSubdivisionsNames();
		for(int i = 0; i < s.length; ++i)
			adapter.add(s[i]);
		return adapter;
	}
	
	private void changeRep(int newrep) {
		// Zero repetitions is the infinite state, so the checkbox follows the value.
		infinite.setChecked(newrep==0);
		mItem.setRepetitions(newrep);
		repText.setText(String.valueOf(newrep));
		// Buttons stay enabled only while the step keeps the count within 1 to 1000; for example,
		// 6 still allows minus five down to 1, and 995 allows plus five up to 1000.
		repMinus.setEnabled(newrep > 1);
		repMinus5.setEnabled(newrep > 5);
		repPlus.setEnabled(newrep < 1000);
		repPlus5.setEnabled(newrep < 996);
		mCallback.notifyDataSetChanged();
	}
	
	private void changeBPM(int nbpm) {
		mItem.setBPM(nbpm);
		bpmText.setText(String.valueOf(nbpm));
		// Same limits as the seek bar: minus five is enabled down to 35, reaching 30, and plus
		// five is enabled up to 295, reaching 300.
		bpmMinus.setEnabled(nbpm > 30);
		bpmMinus5.setEnabled(nbpm > 34);
		bpmPlus.setEnabled(nbpm < 300);
		bpmPlus5.setEnabled(nbpm < 296);
		bpmSB.setProgress(nbpm-30);
		mCallback.notifyDataSetChanged();
	}
	
	private void changeTimeSig(int num, int den) {
		// The old values are saved before the setters so the beat grid is rebuilt only on a real
		// change.
		int oldnum = mItem.getTimeSigNum();
		int oldden = mItem.getTimeSigDen();
		mItem.setTimeSigNum(num);
		mItem.setTimeSigDen(den);
		timesigNum.setSelection(Pattern.calcIndexFromNum(num));
		timesigDen.setSelection(Pattern.calcIndexFromDen(den));
		// The adapter is replaced each time because the subdivision names depend on the new
		// signature.
		beatsSub.setAdapter(createBeatsAdapter());
		beatsSub.setSelection(mItem.calcIndexForDuration());
		if(oldnum != num || oldden != den) resetBeats();
		mCallback.notifyDataSetChanged();
	}
	
	private void changeBeatsSubdivision(String bsname) {
		String oldbsname = mItem.getBeatDurationName();
		mItem.setBeatDuration(bsname);
		beatsSub.setSelection(mItem.calcIndexForDuration());
		// Rebuilding only on a real change keeps the beats the user has toggled when the same
		// subdivision is chosen again.
		if(!oldbsname.equals(bsname)) resetBeats();
		mCallback.notifyDataSetChanged();
	}
	
	private void resetBeats() {
		//clear rows (not removing the prompt)
		row1.removeViews(1, row1.getChildCount()-1);
		row2.removeViews(1, row2.getChildCount()-1);
		row3.removeViews(1, row3.getChildCount()-1);
		//create beats array
		int[][] patternBeats = mItem.getBeats();
		beats = new CheckBox[patternBeats.length][patternBeats[0].length];
		//populate rows again
		int line;
		int index;
		for(line = 0; line < beats.length; ++line) {
			for(index = 0; index < beats[line].length; ++index) {
				beats[line][index] = new CheckBox(mCallback);
				
				// With an accent every 3 beats, for example, indices 0, 3 and 6 use the accented
				// drawable.
				if(index % mItem.getAccentedBeat() == 0) //accented beats
					beats[line][index].setButtonDrawable(R.drawable.beat_a);
				else //non-accented beats
					beats[line][index].setButtonDrawable(R.drawable.beat);

				beats[line][index].setChecked(patternBeats[line][index] == 1);
				//listener to set this beat active or inactive
				final int fline = line;
				final int findex = index;
				CompoundButton.OnCheckedChangeListener occl = new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						mItem.setBeat(fline, findex, isChecked?1:0);
						mCallback.notifyDataSetChanged();
					}
				};
				beats[line][index].setOnCheckedChangeListener(occl);
				//add this beat to the correct row
				switch(line) {
				case 0:
					row1.addView(beats[line][index]);
					break;
				case 1:
					row2.addView(beats[line][index]);
					break;
				case 2:
					row3.addView(beats[line][index]);
					break;
				default:
					break;
				}
			}
		}
	}
	
	private void bpmTap() {
		// A first tap, or one after more than 5 seconds, only starts a new measurement and leaves
		// the tempo as it was.
		if(tap_timeold == 0 || System.currentTimeMillis()-tap_timeold > 5000)
		{
			tap_timeold = System.currentTimeMillis();
			tap_intervals.clear();
		}
		else {
			tap_time = System.currentTimeMillis();
			tap_intervals.add(tap_time-tap_timeold);
			// Only the last three intervals are averaged, so the estimate follows tempo changes
			// quickly.
			while(tap_intervals.size() > 3)
				tap_intervals.remove(0);
			tap_timeold = tap_time;
			
			int tap_x = 0;
			for(long l : tap_intervals)
				tap_x += l;
			// BPM is 60000 times the interval count divided by their sum in milliseconds; taps 500
			// ms apart give 60000*3/1500 = 120.
			int tap_bpm = Math.round(60000*tap_intervals.size()/tap_x);
			// The result is clamped to the 30 to 300 range that the other controls use.
			if(tap_bpm < 30) tap_bpm = 30;
			else if(tap_bpm > 300) tap_bpm = 300;
			changeBPM(tap_bpm);
		}
	}
}
