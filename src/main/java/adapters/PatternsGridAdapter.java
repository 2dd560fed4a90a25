/*
 * Grid adapter for Pattern items using the grid_item_pattern cell: the parent fills the position
 * number and name, then this class adds repetitions, BPM, time signature and beat subdivision
 * text.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import java.util.ArrayList;

import metronome.Pattern;

public class PatternsGridAdapter extends GridMultiChoiceAdapter<Pattern> {

	public PatternsGridAdapter(Context context, ArrayList<Pattern> patterns) {
		super(context, patterns);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.grid_item_pattern;
	}
	
	@Override
	protected void setFields(int position, View view) {
		// Calling super first keeps the shared position and name fields filled.
		super.setFields(position, view);
		Pattern pattern = mItems.get(position);
		((TextView) view.findViewById(R.id.repetitions)).setText(pattern.getStringRepetitions());
		((TextView) view.findViewById(R.id.bpm)).setText(String.valueOf(pattern.getBPM()));
		((TextView) view.findViewById(R.id.time_signature)).setText(pattern.getTimeSigString());
		((TextView) view.findViewById(R.id.beats_subdivision)).setText(pattern.getBeatDurationName());
	}
}
