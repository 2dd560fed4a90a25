/*
 * Tests Player and its Cursor without a device: multi-level counting, seeking by time, pattern or
 * song, and beat timing against BPM and song rate. It also covers muting and a play started after
 * the samples load. Player sounds beats through a SoundPool whose load callbacks the load helper
 * fires by hand. Beats are posted to the main looper, which the tests advance in virtual
 * milliseconds, and cursor levels are read from the player's private cursor field.
 */
package metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static main.Screens.song;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/** A playlist of S1 (A: 2 s, B: 2 x 3 s) and S2 (C: 4 s at rate 2). */
	static Playlist playlist() {
		// C is one 4/4 bar at 60 BPM, 4000 ms, which lasts 2000 ms at rate 2.
		Song second = song("S2", new Pattern("C", 1, 60, 4, 4));
		second.setRate(2);
		return new Playlist("L", Arrays.asList(song("S1", new Pattern("A", 1, 120, 4, 4),
				new Pattern("B", 2, 60, 3, 4)), second));
	}

	static Player loaded(Playlist playlist) {
		return load(new Player(RuntimeEnvironment.getApplication(), playlist), playlist);
	}

	/** Plays the device's part: each sample of the playlist finishes loading, once. */
	public static Player load(Player player, Playlist playlist) {
		// Player keeps its SoundPool private; its Robolectric shadow lets the test report each
		// load as finished.
		SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
		// Each song names one sample for each of its three sound lines; the set reports a resource
		// only once even when songs share it.
		Set<Integer> resources = new HashSet<Integer>();
		for (Song song : playlist)
			for (int i = 0; i < 3; i++)
				resources.add(Samples.samplesIds[song.getSampleIndex(i, 0)][song.getSampleIndex(i, 1)]);
		// Reports success for each resource, as the pool would once the resource finished loading
		// on a device.
		for (int resource : resources)
			shadowOf(pool).notifyResourceLoaded(resource, true);
		return player;
	}

	static int cursor(Player player, int level) {
		// The tests read level 2 as the repetition and level 3 as the beat within the current
		// pattern.
		return ((Cursor) ReflectionHelpers.getField(player, "cursor")).getI(level);
	}

	static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void cursorCarriesFromTheLowestLevelUp() {
		// Three levels with periods 2, 3 and 2 count like a mixed-radix number. moveNext returns
		// how many levels wrapped, so the 12th step, after 2*3*2 positions, wraps all three and
		// returns 3, leaving every index at 0.
		Cursor cursor = new Cursor(3, true);
		cursor.setPeriod(0, 2);
		cursor.setPeriod(1, 3);
		cursor.setPeriod(2, 2);
		int[] carries = new int[12];
		for (int i = 0; i < carries.length; i++)
			carries[i] = cursor.moveNext();
		assertEquals("[0, 1, 0, 1, 0, 2, 0, 1, 0, 1, 0, 3]", Arrays.toString(carries));
		assertEquals(0, cursor.getI(0) + cursor.getI(1) + cursor.getI(2));
		assertEquals(3, cursor.levels());
	}

	@Test
	public void seekingByTimeNextAndPreviousAtTheEnds() {
		Player player = loaded(playlist());
		// S1 plays A from 0 to 2000 ms, then B in 3000 ms bars. 5500 ms lies in B's second bar, so
		// the repetition index is 1 and the time so far is that bar's start, 5000 ms.
		player.seekToInCurrentSong(5500);
		assertEquals("B", player.getCurrentPattern().getName());
		assertEquals(1, cursor(player, 2));
		assertEquals(5000, player.getDurationTillNow());

		// B is S1's last pattern, so the next one opens S2 at 2000 + 6000 = 8000 ms.
		player.seekToNextPattern();
		assertEquals("S2", player.getCurrentSong().getName());
		assertEquals(8000, player.getDurationTillNow());
		assertFalse(player.thereIsNext());
		// Past the playlist's last pattern, seeking wraps round to the first.
		player.seekToNextPattern();
		assertEquals("A", player.getCurrentPattern().getName());
		// Going back from the first pattern wraps round to the last, C.
		player.seekToPreviousPattern();
		assertEquals("C", player.getCurrentPattern().getName());
		// One step back from S2 reaches S1 and the next wraps round to the last song.
		player.seekToPreviousSong();
		player.seekToPreviousSong();
		assertEquals("S2", player.getCurrentSong().getName());
		// 3000 ms lies in B's first bar, which starts at 2000 ms.
		player.seekTo(3000L);
		assertEquals("B", player.getCurrentPattern().getName());
		assertEquals(2000, player.getDurationTillNow());
	}

	@Test
	public void beatsFollowBpmAndRateAndSoundTheMarkedLinesUnlessMuted() {
		Playlist playlist = playlist();
		playlist.get(0).setRepeat(true);
		Player player = loaded(playlist);
		SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
		player.play();
		advance(0);
		assertTrue(shadowOf(pool).wasResourcePlayed(Samples.samplesIds[0][0]));
		assertFalse(shadowOf(pool).wasResourcePlayed(Samples.samplesIds[0][1]));
		advance(500); // a quarter at 120 BPM
		assertEquals(1, cursor(player, 3));
		assertTrue(shadowOf(pool).wasResourcePlayed(Samples.samplesIds[0][1]));
		assertFalse(shadowOf(pool).wasResourcePlayed(Samples.samplesIds[0][2]));
		advance(1500 + 6000); // into S2, whose rate 2 halves its beats
		assertEquals("S2", player.getCurrentSong().getName());
		advance(500);
		assertEquals(1, cursor(player, 3));

		// Muting S2 while it plays is expected to silence its later beats.
		playlist.get(1).setMute(true);
		// Clearing the record makes the next check see only the beats played after muting.
		shadowOf(pool).clearPlayed();
		advance(500);
		// At rate 2 a quarter at 60 BPM lasts 500 ms, so one more step reaches beat index 2.
		assertEquals(2, cursor(player, 3));
		assertFalse(shadowOf(pool).wasResourcePlayed(Samples.samplesIds[0][1]));
		// S2 does not repeat: at its end the player pauses
		advance(1000);
		assertFalse(player.isPlaying());
		// Once S2 ends and play pauses, the current song is S1 again.
		assertEquals("S1", player.getCurrentSong().getName());
	}

	@Test
	public void aPlaylistSetWhileLoadingPlaysOnceItsSamplesLoadAndReleaseStopsTheBeats() {
		Player player = new Player(RuntimeEnvironment.getApplication(), playlist());
		Playlist other = playlist();
		// The playlist is swapped before any sample has loaded; only the new playlist's samples
		// are then reported.
		player.setPlaylist(other);
		load(player, other);
		player.play();
		advance(0);
		assertTrue(player.isPlaying());

		player.release();
		assertFalse(player.isPlaying());
		// After release the main looper must hold no scheduled task, so no further beat can fire.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
