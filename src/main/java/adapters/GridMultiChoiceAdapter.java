/*
 * Base for grid adapters of Reproducible items whose cells carry add-before, sum and overflow
 * controls, each reported with the cell position to an OnGridItemListener. getView lets the parent
 * class build and fill the cell, then attaches listeners and hides controls while multi-selection
 * is active. The overflow button opens a popup menu; the position it was opened for is stored in
 * managingPosition until this adapter, as the menu's listener, passes the chosen item to the
 * callback. Every notifyDataSetChanged is also forwarded to the callback.
 */
package adapters;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import java.util.ArrayList;

import metronome.Reproducible;

public abstract class GridMultiChoiceAdapter<T extends Reproducible> 
									extends RepMultiChoiceAdapter<T> implements PopupMenu.OnMenuItemClickListener {

	protected OnGridItemListener mCallback;
	protected Context mContext;
	/**
	 * Only one popup position is held; opening another overflow menu overwrites it.
	 */
	protected int managingPosition;
	
	public GridMultiChoiceAdapter(Context context) {
		super(context);
		mContext = context;
	}
	
	public GridMultiChoiceAdapter(Context context, ArrayList<T> items) {
		this(context);
		setItems(items);
	}
	
	public void setOnGridItemListener(OnGridItemListener onGridItemListener) {
		mCallback = onGridItemListener;
		// Lets a newly set listener sync with the current data straight away.
		if(mCallback != null) mCallback.notifyDataSetChanged();
	}
	
	/** Notify callback to do the same */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if(mCallback != null) mCallback.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilt on every bind so the captured position matches the cell now shown.
	 */
	protected void setListeners(final int position, final View view) {
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.add_before:
					if(mCallback != null) mCallback.onAddBeforeClick(position);
					break;
				case R.id.overflow:
					managingPosition = position;
					View anchor = view.findViewById(R.id.overflow);
					PopupMenu popup = new PopupMenu(mContext, anchor);
			        popup.inflate(R.menu.grid_item_overflow);
			        popup.setOnMenuItemClickListener(GridMultiChoiceAdapter.this);
			        popup.show();
					break;
				case R.id.sum:
					if(mCallback != null) mCallback.onSumClick(position);
					break;
				}
			}
		};
		view.findViewById(R.id.add_before).setOnClickListener(ocl);
		view.findViewById(R.id.sum).setOnClickListener(ocl);
		view.findViewById(R.id.overflow).setOnClickListener(ocl);
		
		View.OnLongClickListener olcl = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(mCallback != null) mCallback.onSumLongClick(position);
				// Returning true marks the long press as handled even when no callback is set.
				return true;
			}
		};
		view.findViewById(R.id.sum).setOnLongClickListener(olcl);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent class produces the cell first; listeners and control visibility are applied
		// on top of it.
		View view = super.getView(position, convertView, parent);
		setListeners(position, view);
		adjustForMultiSelection(view);
		return view;
	}
	
	protected void adjustForMultiSelection(View view) {
		// Overflow is hidden during selection; add-before is also hidden when any item is
		// infinite.
		int visibility = isInSelectionMode()? View.INVISIBLE : View.VISIBLE;
		view.findViewById(R.id.overflow).setVisibility(visibility);
		visibility = (isInSelectionMode() || isInfinite())? View.INVISIBLE : View.VISIBLE;
		view.findViewById(R.id.add_before).setVisibility(visibility);
	}
	
	@Override
	protected void setBackgroundForSelection(View view, int position) {
		// Only the sum view is tinted for selection, not the whole cell.
		View sum = view.findViewById(R.id.sum);
		if (isSelected(position)) {
			sum.setBackgroundResource(R.color.blue);
		} else {
			sum.setBackgroundResource(R.drawable.clickable_view_background);
		}
	}
	
	@Override
	protected void setFields(int position, View view) {
		TextView posTV = (TextView)view.findViewById(R.id.position_indicator); 
		// Shown 1-based: position 0 displays "1".
		posTV.setText(String.valueOf(position + 1));
		
		String name = getItem(position).getName();
		TextView nameTV = (TextView)view.findViewById(R.id.name);
		nameTV.setText(name);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if(mCallback != null) {
			// The id is that of the chosen entry from the grid_item_overflow menu.
			mCallback.onOverflowMenuItemClick(item.getItemId(), managingPosition);
		}
		return true;
	}
}
