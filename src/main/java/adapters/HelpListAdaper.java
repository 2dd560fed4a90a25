package adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

public class HelpListAdaper extends BaseExpandableListAdapter {

	private String[] topics;
	private String[] texts;
	private LayoutInflater mInflater;

	public HelpListAdaper(Context context) {
		Resources res = context.getResources();
		topics = res.getStringArray(R.array.help_topics);
		texts = res.getStringArray(R.array.help_texts);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return topics.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public String getGroup(int groupPosition) {
		return topics[groupPosition];
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return texts[groupPosition];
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
		return false;
	}

	private View setText(View convertView, ViewGroup parent, int layoutId, String text) {
		TextView view = (TextView) (convertView != null ? convertView : mInflater.inflate(layoutId, parent, false));
		view.setText(text);
		return view;
	}
}
