/*
 * Opens song and playlist play screens on sample content and checks the text and visibility of
 * their pattern, song and time views. It then moves through them with the next and previous
 * buttons, the seek bar and the director button, and advances playback time to see where play goes
 * or ends. The expected times follow from each pattern's repetitions, tempo and beats per bar. For
 * example, one 4-beat bar at 120 bpm lasts 2 s.
 */
package play;

import static main.Screens.idle;
import static main.Screens.song;
import static main.Screens.text;
import static main.Screens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static play.PatternPlayTest.advance;
import static play.PatternPlayTest.loadSamples;
import static play.PatternPlayTest.service;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import java.util.Arrays;

import metronome.Pattern;
import metronome.Playlist;
import metronome.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SongPlayTest {

	/**
	 * The helper is generic over any PlayActivity, so both tests can share it. The item travels as
	 * its toString() under the "item" extra, the same key the player service test uses.
	 */
	static <A extends PlayActivity<?>> A open(Class<A> type, Object item) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("item", item.toString());
		A activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		loadSamples(activity);
		return activity;
	}

	static int visibility(PlayActivity<?> activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void songPlayShowsPatternsNextPatternTimeAndSeeks() {
		SongPlayActivity activity = open(SongPlayActivity.class,
				song("S", new Pattern("A", 1, 120, 4, 4), new Pattern("B", 2, 60, 3, 4)));
		assertEquals("Song: S", title(activity));
		assertEquals("A", text(activity, R.id.pattern_name));
		assertEquals("1 / 2", text(activity, R.id.pattern_current));
		assertEquals("1 / 1", text(activity, R.id.repetitions_current));
		assertEquals("120", text(activity, R.id.bpm_current));
		assertEquals("60", text(activity, R.id.bpm_next));
		assertEquals("3 / 4", text(activity, R.id.time_sig_next));
		// A is one 4-beat bar at 120 bpm, which lasts 2 s. B is two 3-beat bars at 60 bpm, which
		// last 6 s. Together that makes 8 s.
		assertEquals("00:08", text(activity, R.id.song_time_total));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.pattern_previous));
		assertEquals(View.VISIBLE, visibility(activity, R.id.pattern_next));

		activity.findViewById(R.id.pattern_next).performClick();
		idle();
		assertEquals("B", text(activity, R.id.pattern_name));
		assertEquals("2 / 2", text(activity, R.id.pattern_current));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.pattern_next));
		// On the last pattern there is no next one, so its info row is removed from layout rather
		// than only made invisible.
		assertEquals(View.GONE, visibility(activity, R.id.pattern_infos_next));
		assertEquals("00:02", text(activity, R.id.song_time_current));

		SeekBar seek = (SeekBar) activity.findViewById(R.id.song_time_seek);
		// B runs from 2 s to 8 s and its second repetition starts at 5 s, so 5500 lands in
		// repetition 2 and shows as 00:05.
		seek.setProgress(5500);
		activity.onStopTrackingTouch(seek);
		idle();
		assertEquals("2 / 2", text(activity, R.id.repetitions_current));
		assertEquals("00:05", text(activity, R.id.song_time_current));

		// played to its end, a song that does not repeat stops at its start
		activity.findViewById(R.id.pattern_previous).performClick();
		activity.findViewById(R.id.director).performClick();
		idle();
		assertTrue(service(activity).getPlayer().isPlaying());
		// 8100 goes just past the song's 8 s end.
		advance(8100);
		assertFalse(service(activity).getPlayer().isPlaying());
		assertEquals("A", text(activity, R.id.pattern_name));
	}

	@Test
	public void playlistPlayAddsSongsAndThePlaylistsTime() {
		Song first = song("S1", new Pattern("A", 1, 120, 4, 4), new Pattern("B", 1, 120, 4, 4));
		first.setRepeat(true);
		Playlist playlist = new Playlist("L", Arrays.asList(first, song("S2", new Pattern("C", 1, 60, 4, 4))));
		PlaylistPlayActivity activity = open(PlaylistPlayActivity.class, playlist);
		View bar = activity.getActionBar().getCustomView();
		assertEquals("Playlist: L", ((TextView) bar.findViewById(R.id.title)).getText().toString());
		// S1 is two 2 s patterns, 4 s in all, and S2 is one 4-beat bar at 60 bpm, also 4 s, so the
		// playlist totals 8 s.
		assertEquals("00:08", ((TextView) bar.findViewById(R.id.time_total)).getText().toString());
		assertEquals("S1", text(activity, R.id.song_name));
		assertEquals("00:04", text(activity, R.id.song_time_total));
		assertEquals(View.INVISIBLE, visibility(activity, R.id.song_previous));
		assertEquals(View.VISIBLE, visibility(activity, R.id.song_next));

		// a repeating song goes on into the next one
		activity.findViewById(R.id.director).performClick();
		idle();
		// 4100 passes S1's 4 s end and stays well inside S2's own 4 s.
		advance(4100);
		assertTrue(service(activity).getPlayer().isPlaying());
		assertEquals("S2", text(activity, R.id.song_name));
		assertEquals("C", text(activity, R.id.pattern_name));
		// C is S2's only pattern, so no next pattern is offered.
		assertEquals(View.INVISIBLE, visibility(activity, R.id.pattern_next));

		activity.findViewById(R.id.song_previous).performClick();
		idle();
		assertFalse(service(activity).getPlayer().isPlaying());
		assertEquals("S1", text(activity, R.id.song_name));
		// Two pattern steps from A pass B and cross into S2, so the playlist clock reads S1's full
		// 4 s.
		activity.findViewById(R.id.pattern_next).performClick();
		activity.findViewById(R.id.pattern_next).performClick();
		idle();
		assertEquals("S2", text(activity, R.id.song_name));
		assertEquals("00:04", ((TextView) bar.findViewById(R.id.time_current)).getText().toString());
	}
}
