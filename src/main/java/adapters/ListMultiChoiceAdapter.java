/*
 * Shows Reproducible items in the platform two-line list row, name on top and sum text below, with
 * selected rows on a blue background. Name and sum are also exposed by position so callers can
 * read them without a view.
 */
package adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import java.util.ArrayList;

import metronome.Reproducible;

public class ListMultiChoiceAdapter<T extends Reproducible> extends RepMultiChoiceAdapter<T> {

	/**
	 * Needed by getSum to build the sum text.
	 */
	private Resources res;
	
	public ListMultiChoiceAdapter(Context context) {
		super(context);
		res = context.getResources();
	}
	
	public ListMultiChoiceAdapter(Context context, ArrayList<T> items) {
		this(context);
		setItems(items);
	}
	
	public String getItemName(int position) {
		return mItems.get(position).getName();
	}
	
	public String getItemSum(int position) {
		return mItems.get(position).getSum(res);
	}
	
	@Override
	protected int getLayoutId() {
		return android.R.layout.simple_list_item_2;
	}

	@Override
	protected void setBackgroundForSelection(View view, int position) {
		// The unselected background is reapplied each bind, so a recycled row drops an old
		// highlight.
		if (isSelected(position)) {
			view.setBackgroundResource(R.color.blue);
		} else {
			view.setBackgroundResource(R.drawable.clickable_view_background);
		}
	}

	@Override
	protected void setFields(int position, View view) {
		((TextView) view.findViewById(android.R.id.text1)).setText(getItemName(position));
		((TextView) view.findViewById(android.R.id.text2)).setText(getItemSum(position));
	}

}
