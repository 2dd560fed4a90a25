/*
 * Serves a fixed two-level list to an expandable list view from two arrays paired by index, where
 * children[i] are the texts shown under groups[i]. The public constructor fills it with help
 * topics, each having its text as the single child, and subclasses pass their own arrays through
 * the protected constructor. Every row, group or child, is a single TextView from a platform
 * layout, filled by setText.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

public class HelpListAdaper extends BaseExpandableListAdapter {

	private String[] groups;
	private String[][] children;
	private LayoutInflater mInflater;

	/**
	 * Topics and texts are paired by index, so help_texts needs at least as many entries as
	 * help_topics, or getChildrenCount fails for the unmatched groups.
	 */
	public HelpListAdaper(Context context) {
		this(context, context.getResources().getStringArray(R.array.help_topics),
				oneEach(context.getResources().getStringArray(R.array.help_texts)));
	}

	/** Each topic has its text as its only child */
	private static String[][] oneEach(String[] texts) {
		String[][] children = new String[texts.length][];
		for (int i = 0; i < texts.length; i++)
			children[i] = new String[] { texts[i] };
		return children;
	}

	/** A list of groups of texts: children[i] are the texts of groups[i] */
	protected HelpListAdaper(Context context, String[] groups, String[][] children) {
		this.groups = groups;
		this.children = children;
		// Fetched once and reused for every row that has no recycled view.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children[groupPosition].length;
	}

	@Override
	public String getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return children[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are unique only within their group, since they are just the child position.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Positions can serve as stable ids because the arrays are private and set only in the
		// constructor.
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
		// The cast holds because both layouts used here have a TextView as their root, so any
		// recycled view is one too.
		TextView view = (TextView) (convertView != null ? convertView : mInflater.inflate(layoutId, parent, false));
		view.setText(text);
		return view;
	}
}
