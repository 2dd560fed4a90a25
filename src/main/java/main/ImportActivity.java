/*
 * Lets the user browse external storage and pick files to import. Tapping a directory calls
 * changeDir, which points the shared FileListAdapter at the new root and records whether that
 * folder holds importable files. Tapping an importable file toggles its check, which starts the
 * modal multi-choice action mode. Checked positions are copied into the adapter's selection, and
 * the save action passes that selection to FileManager.doImport. The current directory survives
 * recreation under the "directory_path" key.
 */
package main;

import adapters.FileListAdapter;

import android.app.ActionBar;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.misopeth.progressivemetronome.R;

import java.io.File;
import java.util.ArrayList;

import utils.FileManager;
import utils.Utils;

public class ImportActivity extends ListActivity implements
		AbsListView.MultiChoiceModeListener {

	/**
	 * Second line of the custom action bar; it shows the current directory path.
	 */
	TextView subtitle;

	private FileListAdapter mAdapter;
	private File mDir;

	/**
	 * Result of the last setRoot call; it decides whether the select-all menu item is shown.
	 */
	private boolean thereAreImportable;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreate reopen the same directory after recreation.
		outState.putString("directory_path", mDir.getPath());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionbar = getActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setCustomView(R.layout.actionbar);
		actionbar.setDisplayShowCustomEnabled(true);

		View customView = getActionBar().getCustomView();
		((TextView) customView.findViewById(R.id.title)).setText(R.string.activity_import);
		subtitle = (TextView) customView.findViewById(R.id.subtitle);
		// Truncating at the start keeps the deepest folder names of a long path visible.
		subtitle.setEllipsize(TextUtils.TruncateAt.START);
		subtitle.setVisibility(View.VISIBLE);

		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		getListView().setMultiChoiceModeListener(this);

		// The start directory comes from saved state first, then the intent extra, then the
		// external storage root.
		String dir;
		if (savedInstanceState != null)
			dir = savedInstanceState.getString("directory_path");
		else {
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.containsKey("directory_path"))
				dir = extras.getString("directory_path");
			else
				dir = Environment.getExternalStorageDirectory().getPath();
		}
		// The adapter must exist before changeDir runs, because changeDir calls setRoot on it.
		mAdapter = new FileListAdapter(this);
		changeDir(new File(dir));
		setListAdapter(mAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_import, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu != null && menu.findItem(R.id.all) != null)
			menu.findItem(R.id.all).setVisible(thereAreImportable);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.all:
			selectAll();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	protected void selectAll() {
		ListView lv = getListView();
		// In modal mode each setItemChecked call reports to onItemCheckedStateChanged, which keeps
		// non-importable rows out of the adapter selection.
		for (int i = 0; i < mAdapter.getCount(); i++)
			if (lv.isItemChecked(i) == false)
				lv.setItemChecked(i, true);
	}

	private void importFromSD(ArrayList<File> items) {
		int howMany = FileManager.doImport(this, items);
		String message;
		int duration;
		// doImport returns a count, or a negative value on failure. For example, a count of 3
		// gives "3 " followed by the import_done plural for 3, shown briefly.
		if (howMany > -1) {
			message = howMany
					+ " "
					+ (getResources()
							.getQuantityString(R.plurals.import_done, howMany));
			duration = Toast.LENGTH_SHORT;
		} else {
			message = getString(R.string.import_error);
			duration = Toast.LENGTH_LONG;
		}
		Utils.showToast(this, message, duration);
	}

	@Override
	public void onListItemClick(ListView l, View v, final int position, long id) {
		// getImportableType returns -1 for anything that cannot be imported. Only items with that
		// result are checked for being a directory to open.
		if (FileManager.getImportableType(mAdapter.getItem(position)) != -1)
			getListView().setItemChecked(position, !mAdapter.isSelected(position));
		else if (mAdapter.getItem(position).isDirectory())
			changeDir(mAdapter.getItem(position));
	}

	private void changeDir(File newDir) {
		mDir = newDir;
		subtitle.setText(mDir.getPath());
		thereAreImportable = mAdapter.setRoot(mDir);
		getListView().setSelection(0);
		// Rebuilds the options menu so onPrepareOptionsMenu shows or hides select-all for the new
		// directory.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.save:
			// The selection is read before finish, because finishing the mode calls
			// onDestroyActionMode, which clears it.
			importFromSD(mAdapter.getSelectedItems());
			mode.finish();
			return true;
		case R.id.all:
			selectAll();
			return true;

		default:
			return false;
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		getMenuInflater().inflate(R.menu.main_import_contextual, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mAdapter.clearSelection();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		// Non-importable rows, such as directories, stay unselected in the adapter even when the
		// list view reports them as checked.
		if (FileManager.getImportableType(mAdapter.getItem(position)) != -1)
			mAdapter.setSelection(position, checked);
		else
			mAdapter.setSelection(position, false);
		int selCount = mAdapter.getSelectionCount();
		mode.setTitle(selCount
				+ " "
				+ (getResources()
						.getQuantityString(R.plurals.selected, selCount)));
		// Closes the action mode as soon as nothing is selected.
		if (mAdapter.getSelectionCount() == 0)
			mode.finish();
	}
}
