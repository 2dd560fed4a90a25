/*
 * Tests importing files from external storage and the help screen. Storage is marked mounted
 * before each test, and the tests write files under its root, then open ImportActivity, either
 * from the main screen or on its own. They browse folders in its list, select files and import
 * them, then check the saved names through FileManager. The last test opens help from the main
 * menu and checks its topic list.
 */
package main;

import static main.Screens.clickMenu;
import static main.Screens.idle;
import static main.Screens.menu;
import static main.Screens.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.ActionMode;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import metronome.Pattern;
import metronome.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import utils.FileManager;

@RunWith(RobolectricTestRunner.class)
public class ImportAndHelpTest {

	File root;

	@Before
	public void mountStorage() {
		// Robolectric reports external storage as unmounted unless told otherwise, so it is marked
		// mounted before each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
	}

	/**
	 * Creates the folder if needed and writes the text as the whole file.
	 */
	static File write(File dir, String name, String content) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		FileWriter writer = new FileWriter(file);
		writer.write(content);
		writer.close();
		return file;
	}

	static String label(ListAdapter adapter, int position) {
		// Builds the row at that position with no parent and reads it as a TextView.
		return ((TextView) adapter.getView(position, null, null)).getText().toString();
	}

	@Test
	public void importSelectedFilesFromTheShownTabsFolder() throws IOException {
		// The folder the importer opens for the songs tab, selected below as tab 1.
		File songs = new File(root, "Progressive Metronome/Songs");
		write(songs, "Rock.pms", new Song("Rock").toString());
		write(songs, "Old.pms", "4\t120\t4\t4\t12\t[2, 0, 0, 0]");
		write(songs, "notes.txt", "not a song");
		write(songs, ".hidden.pms", new Song("Hidden").toString());
		new File(songs, "More").mkdirs();

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.getActionBar().setSelectedNavigationItem(1);
		idle();
		assertTrue(menu(main).findItem(R.id.import_sd).isVisible());
		clickMenu(main, R.id.import_sd);
		ImportActivity importer = openStarted(main, ImportActivity.class);
		ListView lv = importer.getListView();
		ListAdapter adapter = lv.getAdapter();
		// The hidden file is not listed; ".." leads, since this folder is below the storage root.
		assertEquals(5, adapter.getCount());
		assertEquals("..", label(adapter, 0));
		assertEquals("More", label(adapter, 1));
		assertEquals("notes.txt", label(adapter, 2));
		assertEquals("Old.pms", label(adapter, 3));
		assertEquals("Rock.pms", label(adapter, 4));
		assertTrue(menu(importer).findItem(R.id.all).isVisible());

		// The view and id arguments are unused by the list; positions 2 to 4 are notes.txt,
		// Old.pms and Rock.pms.
		lv.performItemClick(null, 2, 2); // another kind of file: nothing happens
		lv.performItemClick(null, 3, 3);
		lv.performItemClick(null, 4, 4);
		// Only the two .pms files were selected.
		ActionMode mode = ReflectionHelpers.getField(lv, "mChoiceActionMode");
		assertEquals("2 selected", mode.getTitle().toString());
		importer.onActionItemClicked(mode, mode.getMenu().findItem(R.id.save));
		assertEquals("2 items imported", ShadowToast.getTextOfLatestToast());
		assertEquals("[Old, Rock]", FileManager.getSavedNames(RuntimeEnvironment.getApplication(), 1).toString());
		// The first saved song, read from the one-line file, holds a single pattern.
		assertEquals(1, FileManager.getSavedSongs(RuntimeEnvironment.getApplication()).get(0).size());

		// A fresh main screen shows the two imported songs on its songs page.
		main = Robolectric.setupActivity(MainActivity.class);
		idle();
		assertEquals(2, MainActivityTest.page(main, 1).getListAdapter().getCount());
	}

	@Test
	public void foldersAreEnteredAndLeftAndSelectAllNeedsSomethingImportable() throws IOException {
		File other = new File(root, "Other");
		write(other, "a.txt", "");
		write(root, "b.pmn", new Pattern("b").toString());

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		clickMenu(main, R.id.import_sd);
		ImportActivity importer = openStarted(main, ImportActivity.class);
		ListView lv = importer.getListView();
		// At the storage root there is no ".." entry.
		assertEquals("Other", label(lv.getAdapter(), 0)); // the storage root: no ".."
		// Select all is shown because b.pmn can be imported.
		assertTrue(menu(importer).findItem(R.id.all).isVisible());

		// Clicking a folder enters it; inside, only a.txt is offered, so select all is hidden.
		lv.performItemClick(null, 0, 0);
		assertEquals("..", label(lv.getAdapter(), 0));
		assertEquals("a.txt", label(lv.getAdapter(), 1));
		assertFalse(menu(importer).findItem(R.id.all).isVisible());

		// Clicking ".." goes back up to the root's two entries.
		lv.performItemClick(null, 0, 0);
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void withNoFolderGivenItOpensTheStorageRootAndLeavesOutASongNoFormatReads() throws IOException {
		write(root, "Empty.pms", "");
		write(root, "Good.pms", new Song("Good").toString());
		// Built without an intent extra, the importer opens the storage root.
		ImportActivity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
		ListView lv = importer.getListView();
		assertEquals("Empty.pms", label(lv.getAdapter(), 0));
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 1, 1);
		ActionMode mode = ReflectionHelpers.getField(lv, "mChoiceActionMode");
		importer.onActionItemClicked(mode, mode.getMenu().findItem(R.id.save));
		// Both files were selected, but the empty one is not imported.
		assertEquals("1 item imported", ShadowToast.getTextOfLatestToast());
		assertEquals("[Good]", FileManager.getSavedNames(RuntimeEnvironment.getApplication(), 1).toString());
	}

	@Test
	public void helpListsATopicForEachPartAndOpensItsText() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		clickMenu(main, R.id.help);
		HelpActivity help = openStarted(main, HelpActivity.class);
		ExpandableListAdapter topics = help.getExpandableListAdapter();
		// Five topic groups, starting with Patterns.
		assertEquals(5, topics.getGroupCount());
		assertEquals("Patterns", topics.getGroup(0));
		help.getExpandableListView().expandGroup(3);
		assertTrue(help.getExpandableListView().isGroupExpanded(3));
		assertTrue(((String) topics.getChild(3, 0)).contains("director"));
	}
}
