/*
 * Hosts the three item lists as ViewPager pages, each paired by index with an action bar tab:
 * patterns, songs, playlists. The tab and page listeners call each other's setters so both stay in
 * step, and the selected index is saved on pause and restored on resume. The options menu starts
 * the editors, the import browser, a feedback email and help. The activity also receives
 * confirmations from the delete and aggregate dialogs. Deletion runs through FileManager and
 * rebuilds the pager, while aggregation builds a new Song or Playlist and opens its editor.
 */
package main;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.misopeth.progressivemetronome.R;

import dialogfragments.AggregateDialog;
import dialogfragments.DeleteDialog;

import edit.PatternEditActivity;
import edit.PlaylistEditActivity;
import edit.SongEditActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import metronome.Pattern;
import metronome.Playlist;
import metronome.Reproducible;
import metronome.Song;

import utils.FileManager;
import utils.Utils;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener,
		ViewPager.OnPageChangeListener, AggregateDialog.AggregateListener,
		DeleteDialog.DeleteListener {

	MainPagerAdapter mAdapter;
	ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mAdapter = new MainPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tabs are added in the same order as MainPagerAdapter's pages, so a tab's position equals
		// its page index.
		actionBar.addTab(actionBar.newTab().setText(R.string.patterns)
				.setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.songs)
				.setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.playlists)
				.setTabListener(this));

		boolean firstStart = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("first_start_10", true);
		// FileManager.convertOldToNew runs only once. The flag defaults to true, and after
		// conversion all default preferences are cleared, including the saved tab, before the flag
		// is stored as false.
		if (firstStart) {
			FileManager.convertOldToNew(this);
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(this).edit();
			editor.clear();
			editor.putBoolean("first_start_10", false);
			editor.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Falls back to index 1, the songs tab, when no tab has been saved.
		int previousSelectedItem = PreferenceManager
				.getDefaultSharedPreferences(this).getInt(
						"selected_navigation_item", 1);
		getActionBar().setSelectedNavigationItem(previousSelectedItem);
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences.Editor spe = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		spe.putInt("selected_navigation_item", getActionBar()
				.getSelectedNavigationIndex());
		spe.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// Import is offered only while external storage is readable.
		if (menu != null && menu.findItem(R.id.import_sd) != null)
			menu.findItem(R.id.import_sd).setVisible(
					FileManager.isExternalStorageReadable());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add:
			addActionClicked();
			return true;
		case R.id.import_sd:
			importActionClicked();
			return true;
		case R.id.contact:
			contactActionClicked();
			return true;
		case R.id.help:
			startActivity(new Intent(this, HelpActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void addActionClicked() {
		final ActionBar actionBar = getActionBar();
		// The tab index picks the editor: 0 for patterns, 1 for songs, 2 for playlists. Any other
		// index starts nothing.
		switch (actionBar.getSelectedNavigationIndex()) {
		case 0:
			startActivity(new Intent(this, PatternEditActivity.class));
			break;
		case 1:
			startActivity(new Intent(this, SongEditActivity.class));
			break;
		case 2:
			startActivity(new Intent(this, PlaylistEditActivity.class));
			break;
		}
	}

	private void importActionClicked() {
		int reproducibleId;
		// The page index is passed through as the item type id, with 1 used for any unexpected
		// page.
		switch (mViewPager.getCurrentItem()) {
		case 0:
			reproducibleId = 0;
			break;
		case 1:
			reproducibleId = 1;
			break;
		case 2:
			reproducibleId = 2;
			break;
		default:
			reproducibleId = 1;
			break;
		}
		File dir = Environment.getExternalStorageDirectory();
		File baseDir = new File(dir.getPath(), "Progressive Metronome");
		// If the app folder is missing, browsing starts at its parent, the external storage root.
		// Otherwise it starts at the type's subfolder from getSDDir, or at the app folder itself
		// when that subfolder is missing.
		if (!baseDir.exists())
			dir = baseDir.getParentFile();
		else {
			File destDir = new File(baseDir.getPath(),
					FileManager.getSDDir(reproducibleId));
			if (!destDir.exists())
				destDir = destDir.getParentFile();
			dir = destDir;
		}

		Intent intent = new Intent(this, ImportActivity.class);
		intent.putExtra("directory_path", dir.getPath());
		startActivity(intent);
	}

	private void contactActionClicked() {
		final Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("application/octet-stream");
		email.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "feedback@metronome-app.example" });
		email.putExtra(Intent.EXTRA_SUBJECT,
				"Progressive Metronome 2.0 - Help and Suggestions");

		String info1 = "Android: " + Build.VERSION.RELEASE + ",  API level "
				+ Build.VERSION.SDK_INT;
		String info2 = "Device: " + Build.MODEL + " (" + Build.DEVICE + ", "
				+ Build.PRODUCT + ")";
		String stroke = "";
		// The asterisk line is as long as the longer info line. For example, info lines of 30 and
		// 42 characters give 42 asterisks above and below them.
		for (int i = 0; i < (info1.length() > info2.length() ? info1.length()
				: info2.length()); i++)
			stroke += "*";
		String text = stroke + "\n" + info1 + "\n" + info2 + "\n" + stroke
				+ "\n\n";
		email.putExtra(Intent.EXTRA_TEXT, text);

		List<ResolveInfo> activities = getPackageManager()
				.queryIntentActivities(email, 0);
		// Checking for a handler first avoids starting an intent that nothing can receive; without
		// one, a long toast says email cannot be sent.
		boolean isIntentSafe = activities.size() > 0;
		if (isIntentSafe)
			startActivity(email);
		else
			Utils.showToast(this, R.string.cant_send_email, Toast.LENGTH_LONG);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Works with onPageSelected: each one moves the other side to the same index.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		getActionBar().setSelectedNavigationItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onDeleteConfirm(int reproducibleId, ArrayList<String> itemsNames) {
		// FileManager.delete returns the number of items removed, or a negative value on error,
		// which selects the error toast.
		int howMany = FileManager.delete(this, reproducibleId, itemsNames);
		String message;
		int duration;
		if (howMany > -1) {
			message = howMany
					+ " "
					+ (getResources()
							.getQuantityString(R.plurals.delete_done, howMany));
			duration = Toast.LENGTH_SHORT;
		} else {
			message = getString(R.string.delete_error);
			duration = Toast.LENGTH_LONG;
		}
		Utils.showToast(this, message, duration);

		// A fresh adapter is set after deleting. Setting it moves the pager to its first page, so
		// the selected tab's page is restored afterwards.
		mAdapter = new MainPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(getActionBar()
				.getSelectedNavigationIndex());
	}

	@Override
	public void onAggregateConfirm(int reproducibleId, String name,
			boolean random, ArrayList<Reproducible> toAggregate) {
		// Shuffle by moving random items to random positions
		if (random) {
			// The loop runs ten times the list size. Each round removes a random item and
			// reinserts it at a random index from 0 to size - 1, which is still valid for the
			// shortened list. An empty list skips the loop.
			int size = toAggregate.size();
			for (int i = 0; i < size * 10; i++) {
				Reproducible r = toAggregate.get((int) (Math.random() * size));
				toAggregate.remove(r);
				toAggregate.add((int) (Math.random() * size), r);
			}
		}
		// Type 0 means patterns were chosen, and they become the parts of a new song. Types 1 and
		// 2 build a playlist whose items are cast to songs.
		switch (reproducibleId) {
		case 0:
			String newName;
			// With no name given, FileManager.newName derives one from a prefix that depends on
			// whether shuffling was requested.
			if (name == null || name.length() == 0)
				newName = FileManager.newName(this, 1,
						random ? "RandomSong" : "NewSong");
			else
				newName = name;
			Song newSong = new Song(newName);
			for (Reproducible r : toAggregate)
				newSong.add((Pattern) r);
			Intent songEdit = new Intent(this, SongEditActivity.class);
			// The editor receives the new song in toString form under "item"; nothing is saved
			// here.
			songEdit.putExtra("item", newSong.toString());
			startActivity(songEdit);
			break;
		case 1:
		case 2:
			if (name == null || name.length() == 0)
				newName = FileManager.newName(this, 2,
						random ? "RandomPlaylist" : "NewPlaylist");
			else
				newName = name;
			Playlist newPlaylist = new Playlist(newName);
			for (Reproducible r : toAggregate) {
				Song item = (Song) r;
				// Each song is reset to fixed playback settings before it joins the playlist:
				// director on, repeat on, unmuted, rate 1.0.
				item.setDirectorOn(true);
				item.setRepeat(true);
				item.setMute(false);
				item.setRate(1.0);
				newPlaylist.add(item);
			}
			Intent playlistEdit = new Intent(this, PlaylistEditActivity.class);
			playlistEdit.putExtra("item", newPlaylist.toString());
			startActivity(playlistEdit);
			break;
		}
	}
}
