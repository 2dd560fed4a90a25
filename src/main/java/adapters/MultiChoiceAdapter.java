/*
 * Base list adapter whose items can be picked several at a time, keeping the items in mItems and
 * the picked positions in a sorted set. Subclasses give the row layout, fill a row's fields and
 * mark its selected state; getView inflates or reuses a row, then calls setFields and then
 * setBackgroundForSelection. Selection is held by position, so setItems clears it, while addItem
 * and removeItem leave the stored positions as they are.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.TreeSet;

public abstract class MultiChoiceAdapter<T> extends BaseAdapter {

	protected ArrayList<T> mItems = new ArrayList<T>();
	protected LayoutInflater mInflater;
	/**
	 * Sorted so selected items come out in list order and removal can run from the highest
	 * position down.
	 */
	private TreeSet<Integer> selection = new TreeSet<Integer>();

	protected MultiChoiceAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns the live list, so edits made through it reach the adapter without a redraw.
	 */
	public ArrayList<T> getItems() {
		return mItems;
	}

	/**
	 * Replaces the current list of items with a copy of the specified list.
	 */
	public void setItems(ArrayList<T> items) {
		// Null becomes an empty list; copying keeps later changes to the caller's list out of the
		// adapter.
		mItems = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
		selection.clear();
	}

	public void addItem(int position, T item) {
		mItems.add(position, item);
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		mItems.remove(position);
		notifyDataSetChanged();
	}

	public void removeSelectedItems() {
		// Removing from the highest position down keeps lower indices valid: with {1, 3}, index 3
		// goes first, then 1. The int loop variable picks the remove-by-index overload rather than
		// remove(Object).
		for (int position : selection.descendingSet())
			mItems.remove(position);
		clearSelection();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isSelected(int position) {
		return selection.contains(position);
	}

	public void setSelection(int position, boolean selected) {
		if (selected)
			selection.add(position);
		else
			selection.remove(position);
		// redraw only: the items are the same
		super.notifyDataSetChanged();
	}

	public void clearSelection() {
		selection.clear();
		super.notifyDataSetChanged();
	}

	public int getSelectionCount() {
		return selection.size();
	}

	public boolean isInSelectionMode() {
		return !selection.isEmpty();
	}

	public ArrayList<Integer> getSelectedPositions() {
		return new ArrayList<Integer>(selection);
	}

	public ArrayList<T> getSelectedItems() {
		ArrayList<T> selectedItems = new ArrayList<T>();
		// Items come out in ascending position order.
		for (int position : selection)
			selectedItems.add(mItems.get(position));
		return selectedItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fields are set before the selection background, so selection styling is applied last.
		View view = convertView != null ? convertView : mInflater.inflate(getLayoutId(), parent, false);
		setFields(position, view);
		setBackgroundForSelection(view, position);
		return view;
	}

	protected abstract int getLayoutId();

	protected abstract void setFields(int position, View view);

	protected abstract void setBackgroundForSelection(View view, int position);
}
