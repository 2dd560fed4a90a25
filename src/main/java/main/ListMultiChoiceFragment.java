/*
 * Base class for the saved-item lists. A subclass supplies the item type id, the empty-list text
 * and an adapter loaded from storage, and this class runs the modal multi-choice action mode on
 * top of them. Checks reported by the list view are copied into the adapter's selection, which the
 * contextual actions read to delete, aggregate or save the chosen items. Delete and aggregate only
 * open dialogs that carry the type id plus item names or serialized items. The adapter is rebuilt
 * on every resume, so the list matches storage after returning from other screens.
 */
package main;

import adapters.ListMultiChoiceAdapter;
import adapters.RepMultiChoiceAdapter;

import android.support.v4.app.ListFragment;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.misopeth.progressivemetronome.R;

import dialogfragments.AggregateDialog;
import dialogfragments.DeleteDialog;

import java.util.ArrayList;

import metronome.Reproducible;

import utils.FileManager;
import utils.Utils;

public abstract class ListMultiChoiceFragment<T extends Reproducible> extends
		ListFragment implements AbsListView.MultiChoiceModeListener {

	protected ListMultiChoiceAdapter<T> mAdapter;

	@Override
	public void onStart() {
		super.onStart();
		ListView lv = getListView();
		lv.setScrollingCacheEnabled(false);
		lv.setFastScrollEnabled(true);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		lv.setMultiChoiceModeListener(this);

		// The text comes from the subclass and is shown when the adapter has no rows.
		setEmptyText(getString(getEmptyStringId()));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Building a new adapter each time reloads items that were saved or changed while the
		// fragment was not visible.
		mAdapter = createAdapter();
		setListAdapter(mAdapter);
	}

	protected void selectAll() {
		ListView lv = getListView();
		// Each setItemChecked call reports back through onItemCheckedStateChanged, which updates
		// the adapter selection and the title.
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.isItemChecked(i) == false)
				lv.setItemChecked(i, true);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		getActivity().getMenuInflater().inflate(R.menu.main_contextual, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		((RepMultiChoiceAdapter<?>) getListAdapter()).clearSelection();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Saving to external storage is offered only while storage is writable.
		if (menu != null && menu.findItem(R.id.save_to_sd) != null)
			menu.findItem(R.id.save_to_sd).setVisible(
					FileManager.isExternalStorageWritable());
		return true;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		RepMultiChoiceAdapter<?> adapter = ((RepMultiChoiceAdapter<?>) getListAdapter());
		adapter.setSelection(position, checked);
		int selCount = mAdapter.getSelectionCount();
		mode.setTitle(selCount
				+ " "
				+ (getResources()
						.getQuantityString(R.plurals.selected, selCount)));

		// Select-all is shown only when the list has more than one row.
		mode.getMenu().findItem(R.id.all).setVisible(adapter.getCount() > 1);
		mode.getMenu().findItem(R.id.aggregate)
				.setVisible(multipleSelectionNonInfinite());
	}

	protected boolean multipleSelectionNonInfinite() {
		ArrayList<T> selectedItems = mAdapter.getSelectedItems();
		// Aggregating needs at least two items and no infinite one. For example, two selected
		// items where one is infinite give false.
		if (selectedItems.size() < 2)
			return false;
		else {
			for (T selectedItem : selectedItems)
				if (selectedItem.isInfinite())
					return false;
			return true;
		}
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.all:
			selectAll();
			return true;
		case R.id.delete:
			// Each action reads the selection before finish, because onDestroyActionMode clears
			// it.
			showDeleteConfirmDialog(mAdapter.getSelectedItems());
			mode.finish();
			return true;
		case R.id.aggregate:
			showAggregateDialog(mAdapter.getSelectedItems());
			mode.finish();
			return true;
		case R.id.save_to_sd:
			saveToSD(mAdapter.getSelectedItems());
			mode.finish();
			return true;
		default:
			return false;
		}
	}

	protected void saveToSD(ArrayList<T> items) {
		// names and sItems are filled in the same order, so index i in each list refers to the
		// same item.
		ArrayList<String> names = new ArrayList<String>();
		for (T item : items)
			names.add(item.getName());

		ArrayList<String> sItems = new ArrayList<String>();
		for (T item : items)
			sItems.add(item.toString());

		// A negative count means failure and produces the longer error toast instead.
		int howMany = FileManager.saveToSD(getReproducibleId(), names, sItems);
		String message;
		int duration;
		if (howMany > -1) {
			message = howMany
					+ " "
					+ (getResources().getQuantityString(
							R.plurals.save_to_sd_done, howMany));
			duration = Toast.LENGTH_SHORT;
		} else {
			message = getString(R.string.save_to_sd_error);
			duration = Toast.LENGTH_LONG;
		}
		Utils.showToast(getActivity(), message, duration);

		mAdapter.notifyDataSetChanged();
	}

	protected void showAggregateDialog(ArrayList<T> selectedItems) {
		ArrayList<String> stringItems = new ArrayList<String>();
		for (T item : selectedItems)
			stringItems.add(item.toString());
		// The dialog gets serialized copies of the items, not the items themselves.
		AggregateDialog dialog = AggregateDialog.newInstance(
				getReproducibleId(), stringItems);
		dialog.show(getFragmentManager(), "aggregate_dialog");
	}

	protected void showDeleteConfirmDialog(ArrayList<T> selectedItems) {
		ArrayList<String> itemsNames = new ArrayList<String>();
		for (T item : selectedItems)
			itemsNames.add(item.getName());
		DeleteDialog dialog = DeleteDialog.newInstance(getReproducibleId(),
				itemsNames);
		dialog.show(getFragmentManager(), "delete_dialog");
	}
	
	protected abstract int getReproducibleId();

	protected abstract int getEmptyStringId();

	protected abstract ListMultiChoiceAdapter<T> createAdapter();
}
