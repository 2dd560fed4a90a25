/*
 * Grid editor for a list item's entries, driven by per-cell callbacks and by the grid's
 * multi-choice action mode. The adapter's list is the source of truth: notifyDataSetChanged copies
 * it into mItem, shows the empty view when nothing is left, and tells the host activity to
 * refresh. Copying fills toPaste, so the next add-before click pastes there instead of opening an
 * editor, and starting a selection drops the copy. onItemCheckedStateChanged mirrors the grid's
 * checks into the adapter, which is cleared when the action mode ends.
 */
package edit;

import adapters.GridMultiChoiceAdapter;
import adapters.OnGridItemListener;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.misopeth.progressivemetronome.R;

import java.util.ArrayList;

import metronome.ListedReproducible;
import metronome.Reproducible;

public abstract class ListedEditFragment<T extends ListedReproducible<E>, E extends Reproducible> extends
	EditFragment<T> implements OnGridItemListener, AbsListView.MultiChoiceModeListener
{
	protected GridView grid;
	protected GridMultiChoiceAdapter<E> mAdapter;
	protected ListedEditActivity<?, ?> mCallback;
	protected ArrayList<E> toPaste;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Assumes the host is a ListedEditActivity, and the cast fails otherwise.
		mCallback = (ListedEditActivity<?, ?>) getActivity();
	}

	@Override
	public void notifyDataSetChanged()
	{
		// mAdapter, mItem and the fragment view must all exist whenever this runs, including every
		// onResume and setItem call.
		mItem.set(mAdapter.getItems());

		int visibility = mItem.isEmpty() ? View.VISIBLE : View.GONE;
		getView().findViewById(R.id.empty).setVisibility(visibility);

		mCallback.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_edit_grid, container, false);

		grid = (GridView) view.findViewById(R.id.grid);
		grid.setScrollingCacheEnabled(false);
		grid.setMultiChoiceModeListener(this);

		return view;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Unchecks each cell, so no selection is left over when the fragment comes back.
		for (int i = 0; i < mAdapter.getCount(); i++)
			grid.setItemChecked(i, false);
	}

	protected boolean canAdd(E item)
	{
		// An entry fits only if the adapter exists and holds no infinite entry, and an infinite
		// entry further needs cannotInfinite false and an empty list. For example, an infinite
		// entry offered to a list with one finite entry returns false.
		return item != null && mAdapter != null && !mAdapter.isInfinite()
			&& (!item.isInfinite() || (!cannotInfinite && mAdapter.isEmpty()));
	}

	protected boolean canPaste()
	{
		if (toPaste == null)
			return false;

		// All or nothing: one entry that fails canAdd makes the whole copy unpasteable, and a null
		// copy also returns false.
		for (E item : toPaste)
			if (!canAdd(item))
				return false;

		return true;
	}

	@Override
	public void onAddBeforeClick(int position)
	{
		if (toPaste != null && toPaste.size() != 0)
			paste(position);
		else
			mCallback.showEditItemFragment(position, true);
	}

	public void paste(int position)
	{
		// Entries go in at position, position+1 and so on, in copy order. Each is checked against
		// the list as it grows, so earlier entries can cause later ones to be refused.
		if (toPaste != null)
			for (E item : toPaste)
				if (canAdd(item))
					mAdapter.addItem(position++, item);

		// Clears the copy and refreshes even when nothing was inserted.
		deleteCopy();
	}

	public void deleteCopy()
	{
		toPaste = null;
		notifyDataSetChanged();
	}

	@Override
	public void onSumClick(int position)
	{
		// While selecting, a tap toggles the cell's check instead of opening the editor.
		if (mAdapter.isInSelectionMode())
			grid.setItemChecked(position, !mAdapter.isSelected(position));
		else
			mCallback.showEditItemFragment(position, false);
	}

	@Override
	public void onOverflowMenuItemClick(int menuItemId, int position)
	{
		switch (menuItemId)
		{
		case R.id.copy:
			// Replaces any earlier copy with a list holding just this entry.
			toPaste = new ArrayList<E>();
			toPaste.add(mAdapter.getItem(position));
			notifyDataSetChanged();
			break;
		case R.id.extract:
			extract(mAdapter.getItem(position));
			break;
		case R.id.delete:
			mAdapter.removeItem(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onSumLongClick(int position)
	{
		boolean wasSelected = mAdapter.isSelected(position);
		grid.setItemChecked(position, !wasSelected);
	}

	protected abstract void extract(E item);

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		// Starting a selection discards any pending copy.
		deleteCopy();
		mCallback.getMenuInflater().inflate(R.menu.edit_listed_contextual, menu);
		return true;
	}

	protected void selectAll()
	{
		for (int i = 0; i < mAdapter.getCount(); i++)
			if (!grid.isItemChecked(i))
				grid.setItemChecked(i, true);
	}

	protected void extract(ArrayList<E> items)
	{
		if (items != null)
			for (E item : items)
				extract(item);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.delete:
			mAdapter.removeSelectedItems();
			notifyDataSetChanged();
			mode.finish();
			return true;

		case R.id.copy:
			toPaste = mAdapter.getSelectedItems();
			notifyDataSetChanged();
			mode.finish();
			return true;

		case R.id.extract:
			extract(mAdapter.getSelectedItems());
			mode.finish();
			break;

		case R.id.edit:
			// The editor opens only when exactly one cell is selected, and the mode closes either
			// way.
			if (mAdapter.getSelectionCount() == 1)
			{
				int position = mAdapter.getSelectedPositions().get(0);
				mCallback.showEditItemFragment(position, false);
			}
			mode.finish();
			return true;

		case R.id.all:
			selectAll();
			return true;

		default:
			break;
		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode)
	{
		mAdapter.clearSelection();
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
	{
		mAdapter.setSelection(position, checked);
		int n = mAdapter.getSelectionCount();
		// Shows the count with the plural form chosen for that number, so 3 gives "3 " plus the
		// quantity string for 3.
		mode.setTitle(n + " " + getResources().getQuantityString(R.plurals.selected, n));
	}
}
