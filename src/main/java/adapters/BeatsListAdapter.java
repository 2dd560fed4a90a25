package adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import metronome.Samples;

public class BeatsListAdapter extends BaseExpandableListAdapter {

	private String[] kits;
	private String[][] samples;
	private LayoutInflater mInflater;

	public BeatsListAdapter(Context context) {
		Resources res = context.getResources();
		kits = res.getStringArray(R.array.samples_kits);
		samples = new String[Samples.samplesNames.length][];
		for (int i = 0; i < samples.length; i++)
			samples[i] = res.getStringArray(Samples.samplesNames[i]);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public String getLabel(int groupPosition, int childPosition) {
		return getGroup(groupPosition) + ": " + getChild(groupPosition, childPosition);
	}

	@Override
	public int getGroupCount() {
		return samples.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return samples[groupPosition].length;
	}

	@Override
	public String getGroup(int groupPosition) {
		return kits[groupPosition];
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return samples[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return setText(convertView, parent, android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition));
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return setText(convertView, parent, android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition));
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private View setText(View convertView, ViewGroup parent, int layoutId, String text) {
		TextView view = (TextView) (convertView != null ? convertView : mInflater.inflate(layoutId, parent, false));
		view.setText(text);
		return view;
	}
}
