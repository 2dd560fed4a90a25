/*
 * Checks the main screen's three tabs: their titles, each page's list of saved items with name and
 * summary rows or an empty text, and that the selected tab survives a pause and resume.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import metronome.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import utils.FileManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * FragmentPagerAdapter tags each page it adds as android:switcher:<pager id>:<position>, so a
	 * page is found through the fragment manager without going through the pager.
	 */
	static ListFragment page(MainActivity activity, int position) {
		return (ListFragment) activity.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager + ":" + position);
	}

	@Test
	public void tabsListSavedItemsOrEmptyTextAndSelectedTabIsRemembered() {
		Pattern pattern = new Pattern("Groove", 4, 100, 3, 4);
		// Saved before the activity is built, so the patterns page lists it from the start.
		FileManager.save(RuntimeEnvironment.getApplication(), 0, "Groove", pattern.toString());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ActionBar bar = activity.getActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("Patterns", bar.getTabAt(0).getText());
		assertEquals("Songs", bar.getTabAt(1).getText());
		assertEquals("Playlists", bar.getTabAt(2).getText());

		bar.setSelectedNavigationItem(0);
		// Idling lets the tab change reach the pager and its pages.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.mViewPager.getCurrentItem());
		View row = page(activity, 0).getListAdapter().getView(0, null, null);
		assertEquals("Groove", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("4 repetitions, 100 BPM, 3 / 4",
				((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		assertEquals(0, page(activity, 1).getListAdapter().getCount());
		// With no songs the page shows its empty text in the view with AppStart's internal empty
		// id.
		assertEquals("No saved songs", ((TextView) page(activity, 1).getView()
				.findViewById(AppStart.INTERNAL_EMPTY_ID)).getText().toString());

		bar.setSelectedNavigationItem(2);
		// Pausing and resuming must keep tab 2 selected in both the action bar and the pager.
		controller.pause().resume();
		assertEquals(2, bar.getSelectedNavigationIndex());
		assertEquals(2, activity.mViewPager.getCurrentItem());
	}
}
