/*
 * Extends the edit activity for items that hold a list of sub-items. It sets the shared edit
 * layout, takes the subtitle view from the custom action bar, and copies the names FileManager
 * lists for index 0 into savedPatterns, which stays null when that lookup returns null. The done
 * menu item goes to editItemDone, and subclasses open a sub-item editor through
 * showEditItemFragment. actualEditingId is saved next to the base class's item.
 */
package edit;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import dialogfragments.SongParamsDialog;

import java.util.ArrayList;

import metronome.ListedReproducible;
import metronome.Reproducible;
import metronome.Song;

import utils.FileManager;

public abstract class ListedEditActivity<T extends ListedReproducible<E>, E extends Reproducible> extends
	EditActivity<T> implements DialogInterface.OnClickListener, SongParamsDialog.SongParamsListener
{
	protected Song modifiedSong;
	protected int patternPos;
	protected String[] savedPatterns;
	protected boolean patternAddAsNew;
	protected TextView subtitle;
	protected SongEditFragment songFrag;
	protected int actualEditingId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// super.onCreate has already installed the custom action bar view and run loadArgs, so
		// getCustomView below is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);

		ActionBar bar = getActionBar();
		subtitle = (TextView) bar.getCustomView().findViewById(R.id.subtitle);

		ArrayList<String> savedPatternsList = FileManager.getSavedNames(this, 0);
		if (savedPatternsList != null)
			savedPatterns = savedPatternsList.toArray(new String[savedPatternsList.size()]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.done:
			editItemDone();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	protected abstract void showEditItemFragment(int index, boolean bottomMenuActions);

	protected abstract void editItemDone();

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("actual_editing_id", actualEditingId);
	}
}
