/*
 * Tests the playlist editor, which nests a song editor and, inside that, a pattern editor in the
 * same activity; the title and subtitle show the current level and its parents. done and up move
 * back out one level, with done keeping the child's edits and up dropping them, as the traced
 * names show. Other tests here check saving, playing, extracting, and the rule that an infinite
 * song may only stand alone.
 */
package edit;

import static edit.PatternEditTest.confirm;
import static edit.PatternEditTest.dialog;
import static edit.SongEditTest.cell;
import static edit.SongEditTest.field;
import static edit.SongEditTest.names;
import static edit.SongEditTest.subtitle;
import static main.Screens.clickMenu;
import static main.Screens.idle;
import static main.Screens.menu;
import static main.Screens.song;
import static main.Screens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import dialogfragments.EditNameDialog;
import dialogfragments.SongParamsDialog;

import java.util.Arrays;

import metronome.Pattern;
import metronome.Playlist;
import metronome.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import play.PatternPlayActivity;
import play.PlaylistPlayActivity;
import utils.FileManager;

@RunWith(RobolectricTestRunner.class)
public class PlaylistEditTest {

	/**
	 * The application context, for intents and FileManager.
	 */
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Serializes the playlist into the "item" extra and sets the activity up; null starts an empty
	 * playlist.
	 */
	PlaylistEditActivity open(Playlist playlist) {
		Intent intent = new Intent(context, PlaylistEditActivity.class);
		if (playlist != null)
			intent.putExtra("item", playlist.toString());
		PlaylistEditActivity activity = Robolectric.buildActivity(PlaylistEditActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	@Test
	public void editSongsAndTheirPatternsOnThreeLevels() {
		// Saves one song under kind 1, the index for songs, so load saved has something to offer.
		FileManager.save(context, 1, "Saved", song("Saved", new Pattern("X"), new Pattern("Y")).toString());
		Song a = song("A", new Pattern("P", 2, 120, 4, 4));
		a.setRepeat(true);
		PlaylistEditActivity activity = open(new Playlist("L", Arrays.asList(a)));
		View cell = cell(activity, 0);
		assertEquals("A", field(cell, R.id.name));
		// One pattern of 2 bars in 4/4 at 120 BPM: 8 beats of half a second each, 4 seconds.
		assertEquals("4 seconds", field(cell, R.id.length));
		assertEquals("1", field(cell, R.id.patterns));
		assertEquals("2", field(cell, R.id.bars));
		assertEquals("No", field(cell, R.id.pause_after));

		// add opens a new song inside the playlist editor, with the playlist named in the
		// subtitle.
		clickMenu(activity, R.id.add);
		assertEquals("Song: Unnamed", title(activity));
		assertEquals("from \"L\"", subtitle(activity));
		assertEquals("This song has no patterns: add one", ((TextView) activity.findViewById(R.id.empty)).getText());
		// add_child goes one level deeper, to a new pattern in that song; the subtitle names both
		// parents.
		clickMenu(activity, R.id.add_child);
		assertEquals("Pattern: Unnamed", title(activity));
		assertEquals("from \"Unnamed\" from \"L\"", subtitle(activity));
		activity.getActionBar().getCustomView().findViewById(R.id.bar).performClick();
		idle();
		assertTrue(dialog(activity, "edit_name_dialog") instanceof EditNameDialog);
		// Calls the activity's confirm callback directly rather than going through the dialog's
		// buttons.
		activity.onEditNameConfirm("Q", false);
		// done returns to the song with the renamed pattern in it.
		clickMenu(activity, R.id.done);
		assertEquals("Song: Unnamed", title(activity));
		assertEquals("[Q]", names(activity.songFrag.getItem()));
		activity.getActionBar().getCustomView().findViewById(R.id.bar).performClick();
		idle();
		// At the song level the same bar tap opens the song parameters dialog, not the name
		// dialog.
		assertTrue(dialog(activity, "song_params_dialog") instanceof SongParamsDialog);
		clickMenu(activity, R.id.done);
		assertEquals("Playlist: *L", title(activity));
		// The new song joins the playlist and marks it changed.
		assertEquals(2, activity.playlistFrag.getItem().size());

		// load a saved song into the song being edited, then up discards it
		cell(activity, 1).findViewById(R.id.sum).performClick();
		idle();
		assertTrue(menu(activity).findItem(R.id.load_saved).isVisible());
		// Loading entry 0 of the saved list replaces the song being edited with the saved one.
		clickMenu(activity, R.id.load_saved);
		activity.onClick(dialog(activity, "load_saved_dialog").getDialog(), 0);
		assertEquals("Song: *Saved", title(activity));
		assertEquals("[X, Y]", names(activity.songFrag.getItem()));
		// Up leaves the song without keeping the load: the playlist still holds the new song,
		// whose name reads null, with its pattern Q.
		activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
		assertEquals("[A, null]", names(activity.playlistFrag.getItem()));
		assertEquals("[Q]", names(activity.playlistFrag.getItem().get(1)));

		// Extract starts a separate song editor holding a copy of song 0.
		activity.playlistFrag.onOverflowMenuItemClick(R.id.extract, 0);
		Intent extracted = shadowOf(activity).getNextStartedActivity();
		assertEquals(SongEditActivity.class.getName(), extracted.getComponent().getClassName());
		assertEquals("A", Song.fromString(extracted.getStringExtra("item")).getName());

		clickMenu(activity, R.id.save);
		// The playlist is saved under kind 2 with both songs.
		assertEquals(2, Playlist.fromString(FileManager.getSaved(context, 2, "L")).size());
		clickMenu(activity, R.id.play);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlaylistPlayActivity.class.getName(), play.getComponent().getClassName());
		activity.onBackPressed();
		// Just saved, so back finishes without asking.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anInfiniteSongOnlyAsTheSingleSongAndBackAsksBeforeDiscarding() {
		// Zero repetitions make the pattern infinite, and so the song.
		Song infinite = song("Forever", new Pattern(null, 0, 100, 4, 4));
		PlaylistEditActivity activity = open(new Playlist("L", Arrays.asList(infinite)));
		// An infinite song must stay alone, so add is hidden.
		assertFalse(menu(activity).findItem(R.id.add).isVisible());
		clickMenu(activity, R.id.play);
		Intent play = shadowOf(activity).getNextStartedActivity();
		// A playlist of one infinite song plays in the pattern player.
		assertEquals(PatternPlayActivity.class.getName(), play.getComponent().getClassName());

		activity = open(new Playlist("L", Arrays.asList(song("A", new Pattern("P")))));
		clickMenu(activity, R.id.add);
		clickMenu(activity, R.id.add_child);
		// Once the playlist has another song, the new song's pattern cannot be made infinite.
		assertFalse(activity.findViewById(R.id.rep_infinite).isEnabled());
		clickMenu(activity, R.id.done);
		clickMenu(activity, R.id.done);
		assertEquals(2, activity.playlistFrag.getItem().size());
		activity.playlistFrag.toPaste = new java.util.ArrayList<Song>(Arrays.asList(infinite));
		// Pasting an infinite song into a playlist of several songs is refused.
		assertFalse(activity.playlistFrag.canPaste());
		activity.onBackPressed();
		idle();
		assertFalse(activity.isFinishing());
		confirm(activity, "discard_changes_dialog");
		assertTrue(activity.isFinishing());
	}
}
