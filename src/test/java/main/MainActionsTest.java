/*
 * Drives the main screen's options menu and the list pages' contextual action mode. It checks
 * which editor each action starts and what is deleted, aggregated or exported. It also checks how
 * a first start converts files of the old format. Items are written straight through FileManager
 * before the activity opens, so each page lists them when it is created. Helpers open a tab, check
 * list rows, click menu or action items and confirm dialogs, then idle the main looper so posted
 * work has run before the asserts.
 */
package main;

import static main.Screens.clickMenu;
import static main.Screens.idle;
import static main.Screens.openStarted;
import static main.Screens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.content.Context;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.misopeth.progressivemetronome.R;

import edit.PatternEditActivity;
import edit.PlaylistEditActivity;
import edit.SongEditActivity;

import dialogfragments.AggregateDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import metronome.Pattern;
import metronome.Playlist;
import metronome.Song;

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
public class MainActionsTest {

	/**
	 * The Robolectric application is the context FileManager stores into, so items saved here are
	 * the ones the screen lists.
	 */
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Sets up a full activity, switches the action bar to the given tab and runs pending looper
	 * work so that page is in place before the test reads it.
	 */
	MainActivity open(int tab) {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.getActionBar().setSelectedNavigationItem(tab);
		idle();
		return activity;
	}

	ListView list(MainActivity activity, int tab) {
		return MainActivityTest.page(activity, tab).getListView();
	}

	/**
	 * Looks the dialog fragment up by the tag it was shown under and presses its positive button;
	 * the dialog must already be showing under that tag.
	 */
	static void confirm(android.support.v4.app.FragmentActivity activity, String tag) {
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the work the button posts, such as a toast or a started screen, happen
		// before the caller asserts.
		idle();
	}

	/**
	 * Stores the item's text form under a type index: the tests use 0 for patterns, 1 for songs
	 * and 2 for playlists, the same order as the tabs.
	 */
	void save(int type, String name, Object item) {
		FileManager.save(context, type, name, item.toString());
	}

	@Test
	public void addOpensTheEditorOfTheShownTabWithANewName() {
		// With NewSong #1 already saved, the song tab must take the next free number, #2, while
		// the pattern and playlist tabs start at #1.
		save(1, "NewSong #1", new Song("NewSong #1"));
		MainActivity activity = open(0);
		// clickMenu returns what onOptionsItemSelected returned, that is whether the activity
		// handled the item.
		assertTrue(clickMenu(activity, R.id.add));
		assertEquals("Pattern: NewPattern #1", title(openStarted(activity, PatternEditActivity.class)));
		activity.getActionBar().setSelectedNavigationItem(1);
		clickMenu(activity, R.id.add);
		assertEquals("Song: NewSong #2", title(openStarted(activity, SongEditActivity.class)));
		activity.getActionBar().setSelectedNavigationItem(2);
		clickMenu(activity, R.id.add);
		assertEquals("Playlist: NewPlaylist #1", title(openStarted(activity, PlaylistEditActivity.class)));
	}

	@Test
	public void tapOpensTheItemsEditor() {
		Pattern pattern = new Pattern("Waltz", 8, 90, 3, 4);
		save(0, "Waltz", pattern);
		MainActivity activity = open(0);
		ListView lv = list(activity, 0);
		// No row view is passed; position 0 is the only saved item, Waltz.
		lv.performItemClick(null, 0, 0);
		PatternEditActivity editor = openStarted(activity, PatternEditActivity.class);
		assertEquals("Pattern: Waltz", title(editor));
	}

	/** Long press: the list starts its contextual action mode with these items checked. */
	static ActionMode select(ListView lv, int... positions) {
		// In the modal multi-choice mode of AbsListView, the first checked item starts the
		// contextual action mode and later checks only add to it.
		for (int position : positions)
			lv.setItemChecked(position, true);
		// AbsListView keeps the running action mode in this private field; reading it gives the
		// test the mode's title and menu.
		return ReflectionHelpers.getField(lv, "mChoiceActionMode");
	}

	static void clickAction(AbsListView.MultiChoiceModeListener listener, ActionMode mode, int itemId) {
		// The fragment is the list's multi-choice listener, so the action is handed to it
		// directly, as a tap on the action item would be.
		listener.onActionItemClicked(mode, mode.getMenu().findItem(itemId));
		idle();
	}

	@Test
	public void deleteTheSelectedItemsAfterTheDialog() {
		save(0, "A", new Pattern("A"));
		save(0, "B", new Pattern("B"));
		save(0, "C", new Pattern("C"));
		MainActivity activity = open(0);
		ListMultiChoiceFragment<?> fragment = (ListMultiChoiceFragment<?>) MainActivityTest.page(activity, 0);
		// Positions 0 and 2 hold A and C, so B is the one expected to remain.
		ActionMode mode = select(fragment.getListView(), 0, 2);
		assertEquals("2 selected", mode.getTitle().toString());
		clickAction(fragment, mode, R.id.delete);
		// Nothing is deleted until the dialog tagged delete_dialog is confirmed.
		confirm(activity, "delete_dialog");
		assertEquals("2 items deleted", ShadowToast.getTextOfLatestToast());
		assertEquals("[B]", FileManager.getSavedNames(context, 0).toString());
		// The page's adapter must drop the deleted rows as well as the files.
		assertEquals(1, list(activity, 0).getAdapter().getCount());
	}

	@Test
	public void selectAllAndAggregatePatternsIntoASongInTheChosenOrder() {
		save(0, "A", new Pattern("A", 1, 100, 4, 4));
		save(0, "B", new Pattern("B", 2, 120, 3, 4));
		MainActivity activity = open(0);
		ListMultiChoiceFragment<?> fragment = (ListMultiChoiceFragment<?>) MainActivityTest.page(activity, 0);
		ActionMode mode = select(fragment.getListView(), 0);
		// With one row checked the aggregate action stays hidden; once select all checks both rows
		// it is shown.
		assertFalse(mode.getMenu().findItem(R.id.aggregate).isVisible());
		clickAction(fragment, mode, R.id.all);
		assertEquals("2 selected", mode.getTitle().toString());
		assertTrue(mode.getMenu().findItem(R.id.aggregate).isVisible());
		clickAction(fragment, mode, R.id.aggregate);
		AggregateDialog dialog = (AggregateDialog) activity.getSupportFragmentManager().findFragmentByTag("aggregate_dialog");
		ListView items = (ListView) dialog.getDialog().findViewById(R.id.list);
		// getView builds the dialog's second row (B); its move-up button puts B ahead of A, so the
		// new song is expected as B then A.
		View second = items.getAdapter().getView(1, null, items);
		second.findViewById(R.id.move_up).performClick();
		((EditText) dialog.getDialog().findViewById(R.id.name)).setText("Medley");
		confirm(activity, "aggregate_dialog");
		SongEditActivity editor = openStarted(activity, SongEditActivity.class);
		assertEquals("Song: Medley", title(editor));
		// The editor receives the new song as its text form in the item extra.
		Song song = Song.fromString(editor.getIntent().getStringExtra("item"));
		assertEquals("B", song.get(0).getName());
		assertEquals("A", song.get(1).getName());
	}

	@Test
	public void aggregateIsNotOfferedWithAnInfiniteItemAndPlaylistsAggregateTheirSongs() {
		Song a = new Song("A");
		a.add(new Pattern());
		Song infinite = new Song("Endless");
		// Zero repetitions make this pattern infinite, and with such a song in the selection the
		// aggregate action must stay hidden.
		infinite.add(new Pattern(null, 0, 100, 4, 4));
		save(1, "A", a);
		save(1, "Endless", infinite);
		MainActivity activity = open(1);
		ListMultiChoiceFragment<?> fragment = (ListMultiChoiceFragment<?>) MainActivityTest.page(activity, 1);
		ActionMode mode = select(fragment.getListView(), 0, 1);
		assertFalse(mode.getMenu().findItem(R.id.aggregate).isVisible());
		// Ending the mode clears the selection before the playlist part reuses the same variables.
		mode.finish();

		// P holds song A twice and Q holds it once, so the aggregate playlist is expected to hold
		// three songs.
		save(2, "P", new Playlist("P", java.util.Arrays.asList(a, a)));
		save(2, "Q", new Playlist("Q", java.util.Arrays.asList(a)));
		activity = open(2);
		fragment = (ListMultiChoiceFragment<?>) MainActivityTest.page(activity, 2);
		mode = select(fragment.getListView(), 0, 1);
		clickAction(fragment, mode, R.id.aggregate);
		// Confirmed without a typed name, the new playlist takes the first free default name.
		confirm(activity, "aggregate_dialog");
		PlaylistEditActivity editor = openStarted(activity, PlaylistEditActivity.class);
		Playlist playlist = Playlist.fromString(editor.getIntent().getStringExtra("item"));
		assertEquals("NewPlaylist #1", playlist.getName());
		assertEquals(3, playlist.size());
	}

	@Test
	public void saveToSDWritesEachItemAsAFileWhenStorageIsWritable() throws Exception {
		save(1, "Tune", new Song("Tune"));
		MainActivity activity = open(1);
		ListMultiChoiceFragment<?> fragment = (ListMultiChoiceFragment<?>) MainActivityTest.page(activity, 1);
		ActionMode mode = select(fragment.getListView(), 0);
		// Until the storage state is set to mounted, the save-to-SD action is hidden.
		assertFalse(mode.getMenu().findItem(R.id.save_to_sd).isVisible());
		mode.finish();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mode = select(fragment.getListView(), 0);
		assertTrue(mode.getMenu().findItem(R.id.save_to_sd).isVisible());
		clickAction(fragment, mode, R.id.save_to_sd);
		assertEquals("1 item saved to SD", ShadowToast.getTextOfLatestToast());
		// The song is expected in the Songs folder under the app's folder on external storage,
		// named after the item with the .pms extension and holding its text form.
		File file = new File(Environment.getExternalStorageDirectory(), "Progressive Metronome/Songs/Tune.pms");
		assertEquals(new Song("Tune").toString(), new String(java.nio.file.Files.readAllBytes(file.toPath())));
	}

	@Test
	public void contactSendsAnEmailOrSaysNoAppCan() {
		MainActivity activity = open(1);
		clickMenu(activity, R.id.contact);
		// With no app resolving the send intent, a toast reports it and no activity is started.
		assertEquals(activity.getString(R.string.cant_send_email), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Registers a fake mail app for a send intent of this type, so the activity's own send
		// intent resolves on the second click.
		Intent email = new Intent(Intent.ACTION_SEND).setType("application/octet-stream");
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "mail";
		app.activityInfo.name = "mail.Send";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(email, app);
		clickMenu(activity, R.id.contact);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The body carries device details; only their labels are checked.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Android: "));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Device: "));
	}

	@Test
	public void firstStartTurnsOldSongsIntoNewOnes() throws Exception {
		// Writes a file in the old tab-separated format straight into internal storage, one
		// pattern per line, with no type folder.
		FileWriter old = new FileWriter(context.getFileStreamPath("Old tune"));
		old.write("4\t120\t4\t4\t12\t[2, 0, 0, 0]\n2\t90\t3\t4\t12\t[2, 1, 0]");
		old.close();
		// Opening the activity runs the conversion: the old file is removed and saved again as a
		// song under the same name.
		open(1);
		assertFalse(context.getFileStreamPath("Old tune").exists());
		Song song = Song.fromString(FileManager.getSaved(context, 1, "Old tune"));
		assertEquals("Old tune", song.getName());
		assertEquals(2, song.size());
		assertEquals(3, song.get(1).getTimeSigNum());
		// The second line's marks 2, 1, 0 become one row per sound line, each beat set in the row
		// its mark picks: 2 in row 0, 1 in row 1, 0 in row 2.
		assertEquals("[[1, 0, 0], [0, 1, 0], [0, 0, 1]]", Arrays.deepToString(song.get(1).getBeats()));
	}
}
