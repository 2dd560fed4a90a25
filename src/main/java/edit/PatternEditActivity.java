/*
 * Edits one Pattern. mItem holds the last saved copy and the PatternEditFragment holds the working
 * copy, and comparing the two with equals decides both the title asterisk and whether leaving asks
 * for a discard confirmation. Play starts PatternPlayActivity with the working copy as a string
 * extra. Save writes it through FileManager under its name, after first asking for a name with
 * EditNameDialog when the name is empty or already stored. Tapping the action bar opens the same
 * dialog for renaming only.
 */
package edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.misopeth.progressivemetronome.R;

import dialogfragments.DiscardChangesDialog;
import dialogfragments.EditNameDialog;

import metronome.Pattern;

import play.PatternPlayActivity;

import utils.FileManager;
import utils.Utils;

public class PatternEditActivity extends EditActivity<Pattern>
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pattern);

		patternFrag = (PatternEditFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
		// loadArgs ran inside super.onCreate, so modifiedPattern is set only on recreation, and
		// the restored working copy wins. Otherwise a fragment with no item gets a copy of mItem,
		// keeping the working and saved objects separate.
		if (modifiedPattern != null)
			patternFrag.setItem(new Pattern(modifiedPattern));
		else if (patternFrag.getItem() == null)
			patternFrag.setItem(new Pattern(mItem));
	}

	@Override
	protected void loadArgs(Bundle args)
	{
		// With no extras, or no "item" key, a new pattern gets a name FileManager derives from
		// "NewPattern".
		if (args == null)
			mItem = new Pattern(FileManager.newName(this, 0, "NewPattern"));
		else
		{
			if (args.containsKey("item"))
				mItem = Pattern.fromString(args.getString("item"));
			else
				mItem = new Pattern(FileManager.newName(this, 0, "NewPattern"));

			// if fragment is being recreated, we get the last item
			if (args.containsKey("modified_pattern"))
				modifiedPattern = Pattern.fromString(args.getString("modified_pattern"));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.edit_pattern, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.play:
			Pattern pattern = patternFrag.getItem();
			Intent intent = new Intent(this, PatternPlayActivity.class);
			intent.putExtra("item", pattern.toString());
			startActivity(intent);
			return true;

		case R.id.save:
			String name = patternFrag.getItem().getName();
			// Re-saving a loaded pattern under its own name also shows the dialog, because that
			// name already exists.
			if (name == null || name.length() == 0 || FileManager.checkDataExist(this, 0, name))
			{
				EditNameDialog dialog = EditNameDialog.newInstance(patternFrag.getItem().getName(), true, 0);
				dialog.show(getSupportFragmentManager(), "edit_name_dialog");
			}
			else
				saveChanges();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onEditNameConfirm(String name, boolean saveAfter)
	{
		patternFrag.getItem().setName(name);
		notifyDataSetChanged();

		if (saveAfter)
			saveChanges();
	}

	@Override
	public void onClick(View v)
	{
		EditNameDialog dialog = EditNameDialog.newInstance(patternFrag.getItem().getName(), false);
		dialog.show(getSupportFragmentManager(), "edit_name_dialog");
	}

	@Override
	public void notifyDataSetChanged()
	{
		String asterisk = mItem.equals(patternFrag.getItem()) ? "" : "*";
		String name = patternFrag.getItem().getName();
		if (name == null || name.length() == 0)
			name = getString(R.string.unnamed);
		title.setText(getString(R.string.pattern) + ": " + asterisk + name);
	}

	protected void saveChanges()
	{
		// mItem becomes a copy of the working pattern before writing, so from here on the working
		// copy counts as unchanged.
		mItem = new Pattern(patternFrag.getItem());
		if (FileManager.save(this, 0, mItem.getName(), mItem.toString()))
			Utils.showToast(this, R.string.saved, Toast.LENGTH_SHORT);
		else
			Utils.showToast(this, R.string.not_saved, Toast.LENGTH_LONG);

		notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Lets loadArgs restore unsaved edits as modifiedPattern after recreation.
		outState.putString("modified_pattern", patternFrag.getItem().toString());
	}

	@Override
	protected void navigateUp()
	{
		if (mItem.equals(patternFrag.getItem()))
			finish();
		else
		{
			DiscardChangesDialog dialog = new DiscardChangesDialog();
			dialog.show(getSupportFragmentManager(), "discard_changes_dialog");
		}
	}
}
