/*
 * Shows playback of one song using the same message and update protocol as the playlist screen.
 * loadArgs parses mItem, onCreate binds views, and the pattern buttons and seek bar send numbered
 * messages through sendMessage. getPlaylist wraps the song in a one-song Playlist for the base
 * class. With a single song, updateLayForSong sets the total duration and seek range,
 * updateLayForPlaylist does nothing, and pattern navigation stops at the song's first and last
 * pattern.
 */
package play;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import metronome.Pattern;
import metronome.Playlist;
import metronome.Song;

import utils.Time;

public class SongPlayActivity extends PlayActivity<Song> implements
		OnSeekBarChangeListener {

	View nextLayout;
	TextView nextBpmText;
	TextView nextTimeSigText;
	TextView timeTotalText;
	TextView timeCurrentText;
	SeekBar timeSeek;
	TextView patternName;
	View patternNext;
	View patternPrevious;
	TextView patternCurrent;
	TextView repCurrent;
	TextView bpmCurrent;
	TextView timeSigCurrent;
	/**
	 * True only during a touch drag; blocks programmatic progress from sending seeks and keeps
	 * updateLayForTime off the thumb.
	 */
	boolean isHumanSeeking;

	@Override
	protected void loadArgs(Bundle arguments) {
		super.loadArgs(arguments);
		// Replaces mItem after super.loadArgs with the song parsed from the "item" string.
		mItem = Song.fromString(arguments.getString("item"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_song);

		// Only the title lives in the action bar here; the time views are in the body layout.
		TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
		String songName = mItem.getName();
		title.setText(getString(R.string.song) + ": " + songName);

		timeTotalText = (TextView) findViewById(R.id.song_time_total);
		timeCurrentText = (TextView) findViewById(R.id.song_time_current);
		timeSeek = (SeekBar) findViewById(R.id.song_time_seek);
		timeSeek.setOnSeekBarChangeListener(this);

		patternName = (TextView) findViewById(R.id.pattern_name);
		patternPrevious = findViewById(R.id.pattern_previous);
		patternPrevious.setOnClickListener(this);
		patternNext = findViewById(R.id.pattern_next);
		patternNext.setOnClickListener(this);
		patternCurrent = (TextView) findViewById(R.id.pattern_current);
		repCurrent = (TextView) findViewById(R.id.repetitions_current);
		bpmCurrent = (TextView) findViewById(R.id.bpm_current);
		timeSigCurrent = (TextView) findViewById(R.id.time_sig_current);

		dirRepetition = (TextView) findViewById(R.id.director_repetition);
		dirBeat = (TextView) findViewById(R.id.director_beat);

		nextLayout = findViewById(R.id.pattern_infos_next);
		nextBpmText = (TextView) findViewById(R.id.bpm_next);
		nextTimeSigText = (TextView) findViewById(R.id.time_sig_next);
	}

	@Override
	public void onClick(View v) {
		// Each pattern button sends message 2 then message 6 with "next?" marking direction; other
		// ids go to PlayActivity.onClick.
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.pattern_previous:
			sendMessage(2, null);
			b.putBoolean("next?", false);
			sendMessage(6, b);
			break;
		case R.id.pattern_next:
			sendMessage(2, null);
			b.putBoolean("next?", true);
			sendMessage(6, b);
			break;
		default:
			super.onClick(v);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Filters out changes caused by setProgress in updateLayForTime, so only drags send
		// message 8 with a millisecond position.
		if (isHumanSeeking) {
			Bundle b = new Bundle();
			b.putInt("progress", progress);
			sendMessage(8, b);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Raised before message 2 so the drag's progress changes are forwarded.
		isHumanSeeking = true;
		sendMessage(2, null);

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		isHumanSeeking = false;
		Bundle b = new Bundle();
		// The release position is sent even when no change fired during the drag.
		b.putInt("progress", seekBar.getProgress());
		sendMessage(8, b);
	}

	@Override
	public Playlist getPlaylist() {
		// Each call builds a new Playlist around mItem.
		return new Playlist(mItem);
	}

	@Override
	public void updateLayForPlaylist() {
	}

	@Override
	public void updateLayForSong(int currentSong) {
		// currentSong is not read since mItem is the only song; the seek max in milliseconds makes
		// progress values milliseconds.
		long timeTotal = mItem.getDurationInMillis();
		timeTotalText.setText(Time.semiAutoCrop(timeTotal));
		timeSeek.setMax((int) timeTotal);
	}

	@Override
	public void updateLayForPattern(int totalPatterns, int currentPattern,
			boolean thereIsNext, int nextBpm, String nextTimeSig) {
		Pattern cPattern = mItem.get(currentPattern);
		patternName.setText(cPattern.getName());

		// With 3 patterns, index 0 hides previous, index 2 hides next; one pattern hides both.
		boolean single = mItem.size() < 2;
		int pVisibility = single || currentPattern == 0 ? View.INVISIBLE : View.VISIBLE;
		int nVisibility = single || currentPattern + 1 == mItem.size() ? 
				View.INVISIBLE : View.VISIBLE;
		patternPrevious.setVisibility(pVisibility);
		patternNext.setVisibility(nVisibility);
		
		// Shown 1-based: index 0 of 3 reads "1 / 3".
		patternCurrent.setText(currentPattern + 1 + " / " + totalPatterns);
		bpmCurrent.setText(String.valueOf(cPattern.getBPM()));
		timeSigCurrent.setText(cPattern.getTimeSigString());

		// GONE drops the next-pattern block from the layout; its texts are still set.
		int nextLayoutVisibility = thereIsNext ? View.VISIBLE : View.GONE;
		nextLayout.setVisibility(nextLayoutVisibility);
		nextBpmText.setText(String.valueOf(nextBpm));
		nextTimeSigText.setText(nextTimeSig);
	}

	@Override
	public void updateLayForRepetition(int totalRepetitions,
			int currentRepetition) {
		dirRepetition.setText(String.valueOf(currentRepetition + 1));
		repCurrent.setText(currentRepetition + 1 + " / " + totalRepetitions);
	}

	@Override
	public void updateLayForABeat(int totalBeats, int currentBeat) {
		dirBeat.setText(String.valueOf(currentBeat + 1));
		// Beat 0 marks the repetition cell red, even beats mark it green, odd beats mark the beat
		// cell green; with the director off both are transparent.
		if (mItem.isDirectorOn()) {
			if (currentBeat == 0) {
				dirBeat.setBackgroundColor(dirTransparent);
				dirRepetition.setBackgroundDrawable(dirRed);
			} else {
				if (currentBeat % 2 == 0) {
					dirBeat.setBackgroundColor(dirTransparent);
					dirRepetition.setBackgroundDrawable(dirGreen);
				} else {
					dirBeat.setBackgroundDrawable(dirGreen);
					dirRepetition.setBackgroundColor(dirTransparent);
				}
			}
		} else {
			dirBeat.setBackgroundColor(dirTransparent);
			dirRepetition.setBackgroundColor(dirTransparent);
		}
	}

	@Override
	public void updateLayForTime(long timeTotal, long timeCurrent,
			long songTimeTotal, long songTimeCurrent) {
		// Only timeCurrent drives this screen's current-time text and seek bar.
		timeCurrentText.setText(Time.semiAutoCrop(timeCurrent));
		if (!isHumanSeeking) {
			timeSeek.setProgress((int) timeCurrent);
		}
	}
}
