package main;

import adapters.ListMultiChoiceAdapter;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches main.MainActivity under Robolectric, the app's host here,
 * and prints what the main screen shows. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/** The id of the support ListFragment's empty text. */
	static final int INTERNAL_EMPTY_ID = 0x00ff0001;

	@Test
	public void start() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Runs posted work so the pager has created its fragments.
		shadowOf(Looper.getMainLooper()).idle();
		ActionBar bar = activity.getActionBar();
		// The selected tab is printed in brackets.
		for (int i = 0; i < bar.getTabCount(); i++)
			System.out.println((i == bar.getSelectedNavigationIndex() ? "[" : " ") + bar.getTabAt(i).getText()
					+ (i == bar.getSelectedNavigationIndex() ? "]" : " "));
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
		// is how the page on screen is found.
		ListFragment shown = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager + ":" + activity.mViewPager.getCurrentItem());
		ListMultiChoiceAdapter<?> list = (ListMultiChoiceAdapter<?>) shown.getListAdapter();
		// An empty list prints its empty text instead of items.
		if (list.isEmpty())
			System.out.println(((TextView) shown.getView().findViewById(INTERNAL_EMPTY_ID)).getText());
		for (int i = 0; i < list.getCount(); i++)
			System.out.println(list.getItemName(i) + "  (" + list.getItemSum(i) + ")");
	}
}
