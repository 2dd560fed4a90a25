/*
 * Base activity for editing one Reproducible item. onCreate installs a custom action bar view:
 * clicks on its bar area reach this activity's onClick, and subclasses write into its title view.
 * It then hands loadArgs the launching intent's extras on first creation, or the saved state on
 * recreation. Back and the home button both go to navigateUp, and confirming the discard dialog
 * finishes the activity. The item is saved as its string form under "item", so loadArgs can
 * rebuild it.
 */
package edit;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import dialogfragments.DiscardChangesDialog;
import dialogfragments.EditNameDialog;

import metronome.Pattern;
import metronome.Reproducible;

public abstract class EditActivity<T extends Reproducible> extends FragmentActivity
	implements View.OnClickListener, DiscardChangesDialog.DiscardChangesListener, EditNameDialog.EditNameListener
{
	protected T mItem;
	protected TextView title;
	protected Pattern modifiedPattern;
	protected PatternEditFragment patternFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		bar.setCustomView(R.layout.actionbar);
		bar.setDisplayShowCustomEnabled(true);

		bar.getCustomView().findViewById(R.id.bar).setOnClickListener(this);
		title = (TextView) bar.getCustomView().findViewById(R.id.title);

		if (savedInstanceState == null)
			loadArgs(getIntent().getExtras());
		else
			loadArgs(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			navigateUp();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed()
	{
		navigateUp();
	}

	@Override
	public void onDiscardChangesConfirm()
	{
		finish();
	}

	public abstract void notifyDataSetChanged();

	protected abstract void loadArgs(Bundle args);

	protected abstract void navigateUp();

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// loadArgs must have set mItem before state is saved, since it is dereferenced here.
		outState.putString("item", mItem.toString());
	}
}
