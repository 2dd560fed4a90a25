/*
 * Checks the item model without screens: text round trips of patterns, songs and playlists, and
 * parsing of the old tab-separated format. It also covers durations and summaries, time labels,
 * and FileManager's name and type helpers. Robolectric provides the context whose resources hold
 * the summary strings and whose internal storage holds saved items.
 */
package metronome;

import static main.Screens.song;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.FileManager;
import utils.Time;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	Context context = RuntimeEnvironment.getApplication();
	Resources res = context.getResources();

	@Test
	public void itemsSurviveToStringAndFromString() {
		// The non-default constructor arguments and an edited beat make the round trip cover more
		// than default values.
		Pattern odd = new Pattern("Odd: 7", 3, 140, 7, 8, 2);
		odd.setBeat(2, 5, 0);
		Song first = song("S1", odd, new Pattern());
		first.setRate(0.75);
		first.setMute(true);
		// One pair per sound line; the player uses each pair as the row and column into
		// Samples.samplesIds.
		first.setSamplesIndexes(new int[][] { { 2, 23 }, { 7, 35 }, { 0, 16 } });
		// A null song name must survive the text form as well.
		Song unnamed = song(null, new Pattern("P"));
		unnamed.setDirectorOn(false);
		Playlist playlist = new Playlist("L", Arrays.asList(first, unnamed));
		assertEquals(playlist, Playlist.fromString(playlist.toString()));
		// Comparing the texts too checks that parsing loses nothing that equals might not compare.
		assertEquals(playlist.toString(), Playlist.fromString(playlist.toString()).toString());
		assertEquals(odd, Pattern.fromString(odd.toString()));
		// Zero repetitions mark an infinite pattern, which must survive both a song and a playlist
		// round trip.
		Song infinite = song("Forever", new Pattern(null, 0, 30, 1, 16));
		assertEquals(infinite, Song.fromString(infinite.toString()));
		assertEquals(new Playlist(infinite), Playlist.fromString(new Playlist(infinite).toString()));

		// a sample set on one song changes no other song
		new Song().setSampleIndexes(0, new int[] { 3, 4 });
		// If fresh songs shared one array of sample indexes, setting it on one would show up here.
		assertEquals(0, new Song().getSampleIndex(0, 1));
		new Song(first).setSampleIndexes(1, new int[] { 0, 0 });
		// first's second pair was set to {7, 35} above, so reading 7 shows that editing the copy
		// left the original alone.
		assertEquals(7, first.getSampleIndex(1, 0));
	}

	@Test
	public void oldVersionsParse() {
		// The assertions read 4 repetitions and a 6/8 time signature from this line. Each mark in
		// the list puts its beat in one row: 2 in row 0, 1 in row 1 and 0 in row 2.
		Pattern pattern = Pattern.fromStringOfOldVersion("4\t120\t6\t8\t6\t[2, 0, 0, 1, 0, 0]");
		assertEquals(4, pattern.getRepetitions());
		assertEquals("6 / 8", pattern.getTimeSigString());
		assertEquals("8", pattern.getBeatDurationName());
		assertArrayEquals(new int[][] { { 1, 0, 0, 0, 0, 0 }, { 0, 0, 0, 1, 0, 0 }, { 0, 1, 1, 0, 1, 1 } }, pattern.getBeats());
		// The first line repeats once and the second has 0 repetitions.
		Song song = Song.fromStringOfOldVersion("1\t60\t4\t4\t12\t[2, 1, 1, 1]\n0\t90\t4\t4\t12\t[2, 0, 1, 0]");
		assertEquals(1, song.size()); // an infinite pattern only as the single one
		// The parser for the current format returns null for old-format text.
		assertNull(Song.fromString("1\t60\t4\t4\t12\t[2, 1, 1, 1]"));
	}

	@Test
	public void durationsSummariesAndTimeLabels() {
		Pattern pattern = new Pattern("P", 3, 100, 7, 8);
		// 240000 divided by BPM times denominator gives one beat in ms: 240000 / 800 = 300 ms,
		// times 7 beats and 3 repetitions gives 6300 ms.
		assertEquals(3 * 240000 * 7 / (8 * 100), pattern.getDurationInMillis());
		assertEquals(240000 / 100 / 8, pattern.getBeatDurationInMillis()); // an eighth
		assertEquals("3 repetitions, 100 BPM, 7 / 8", pattern.getSum(res));
		Song song = song("S", new Pattern("A", 1, 120, 4, 4), new Pattern("B", 2, 60, 3, 4));
		// A is one 4/4 bar at 120 BPM, 2000 ms; B is two 3/4 bars at 60 BPM, 6000 ms; together
		// that is 3 bars and 8 seconds.
		assertEquals("2 patterns, 3 bars, 8 seconds", song.getSum(res));
		song.setRate(2);
		// Rate 2 halves the 8000 ms.
		assertEquals(4000, song.getDurationInMillis());
		song.setRate(5);
		// A rate of 5 is read back as 2, so the rate is capped at 2.
		assertEquals(2.0, song.getRate(), 0);
		Playlist playlist = new Playlist("L", Arrays.asList(song, song));
		// The song's rate is 2 by now, so each copy lasts 4 s and the two copies make 8 seconds.
		assertEquals("2 songs, 8 seconds", playlist.getSum(res));
		assertEquals("Empty", new Playlist().getSum(res));
		Song infinite = song("I", new Pattern(null, 0, 100, 4, 4));
		// A playlist holding only one infinite song shows that pattern's own summary, with the
		// infinity sign as its repetition count.
		assertEquals("\u221E repetitions, 100 BPM, 4 / 4", new Playlist(infinite).getSum(res));
		assertEquals("\u221e", infinite.getStringDuration(res));

		// 1500 ms is cut down to whole seconds; from a minute on the label becomes m:ss, and from
		// an hour h:mm:ss.
		assertEquals("1 second", Time.labeledAutoCrop(res, 1500));
		assertEquals("1:05 minutes", Time.labeledAutoCrop(res, 65000));
		assertEquals("10:00 minutes", Time.labeledAutoCrop(res, 600000));
		assertEquals("1:00:01 hours", Time.labeledAutoCrop(res, 3601000));
		// semiAutoCrop pads the minutes to two digits without a unit: 65000 ms gives 01:05.
		assertEquals("01:05", Time.semiAutoCrop(65000));
	}

	@Test
	public void fileManagerNamesAndTypes() {
		// Path and wildcard characters are each replaced by a hyphen.
		assertEquals("a-b-c-d-e", FileManager.removeUnallowedChars("a/b:c*d?e"));
		assertNull(FileManager.removeUnallowedChars(""));
		assertEquals("NewSong #1", FileManager.newName(context, 1, "NewSong"));
		FileManager.save(context, 1, "NewSong #1", new Song("NewSong #1").toString());
		FileManager.save(context, 1, "NewSong #3", new Song("NewSong #3").toString());
		FileManager.save(context, 1, "Apple", new Song("Apple").toString());
		FileManager.save(context, 0, "Apple", new Pattern("Apple").toString());
		// With #1 and #3 taken, newName fills the lowest gap, #2.
		assertEquals("NewSong #2", FileManager.newName(context, 1, "NewSong"));
		// Names are kept per type and listed in sorted order; the pattern named Apple does not
		// appear among the songs.
		assertEquals("[Apple, NewSong #1, NewSong #3]", FileManager.getSavedNames(context, 1).toString());
		assertEquals(0, FileManager.getImportableType(new File("x.pmn")));
		assertEquals(2, FileManager.getImportableType(new File("x.pmp")));
		assertEquals(-1, FileManager.getImportableType(new File("x.txt")));
		// The extension picks the type index (.pmn gives 0, .pmp gives 2); any other file, or a
		// directory, gives -1.
		assertEquals(-1, FileManager.getImportableType(context.getFilesDir()));
	}
}
