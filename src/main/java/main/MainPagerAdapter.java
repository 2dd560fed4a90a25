/*
 * Supplies the main pager's three list fragments: index 0 for patterns, 1 for songs, 2 for
 * playlists.
 */
package main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MainPagerAdapter extends FragmentPagerAdapter {
	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment;
		switch (i) {
		case 0:
			fragment = new PatternsListFragment();
			break;
		case 1:
			fragment = new SongsListFragment();
			break;
		case 2:
			fragment = new PlaylistsListFragment();
			break;
		// Indices outside 0 to 2 yield null; getCount keeps the pager inside that range.
		default:
			fragment = null;
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}
}
