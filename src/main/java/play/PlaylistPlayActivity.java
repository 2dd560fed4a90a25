/*
 * Shows playback of a whole playlist. loadArgs parses the serialized playlist into mItem, onCreate
 * binds the action-bar and body views, and the updateLayFor* callbacks refresh them at playlist,
 * song, pattern, repetition, beat and time level. Button clicks and seek-bar drags become numbered
 * messages passed to sendMessage. currentSong is set by updateLayForSong and read by the pattern
 * and beat updates, so a new song's index must arrive before its patterns and beats are drawn.
 */
package play;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import metronome.Pattern;
import metronome.Playlist;
import metronome.Song;

import utils.Time;

public class PlaylistPlayActivity extends PlayActivity<Playlist> implements
		OnSeekBarChangeListener {

	View nextLayout;
	TextView nextBpmText;
	TextView nextTimeSigText;
	TextView timeTotalText;
	TextView timeCurrentText;
	ProgressBar timeProgress;
	TextView songName;
	TextView songTimeTotalText;
	TextView songTimeCurrentText;
	SeekBar songTimeSeek;
	TextView patternName;
	View patternNext;
	View patternPrevious;
	TextView patternCurrent;
	TextView repCurrent;
	TextView bpmCurrent;
	TextView timeSigCurrent;
	View songNext;
	View songPrevious;
	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch; it gates seek messages in
	 * onProgressChanged and stops updateLayForTime from moving the thumb under the finger.
	 */
	boolean isHumanSeeking;
	/**
	 * Index into mItem of the song on screen; updateLayForPattern and updateLayForABeat look their
	 * Song up with it.
	 */
	int currentSong;

	@Override
	protected void loadArgs(Bundle arguments) {
		super.loadArgs(arguments);
		// Runs after super.loadArgs and replaces mItem with the playlist parsed from the "item"
		// string, so that argument must be in the form Playlist.fromString reads.
		mItem = Playlist.fromString(arguments.getString("item"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_playlist);

		// The title and the overall time widgets live in the action bar's custom view, so they are
		// found through cv, and the hidden time block is made visible.
		View cv = getActionBar().getCustomView();

		TextView title = (TextView) cv.findViewById(R.id.title);
		String playlistName = mItem.getName();
		title.setText(getString(R.string.playlist) + ": " + playlistName);
		cv.findViewById(R.id.time).setVisibility(View.VISIBLE);
		timeTotalText = (TextView) cv.findViewById(R.id.time_total);
		timeCurrentText = (TextView) cv.findViewById(R.id.time_current);
		timeProgress = (ProgressBar) cv.findViewById(R.id.time_progress);

		songName = (TextView) findViewById(R.id.song_name);

		songPrevious = findViewById(R.id.song_previous);
		songPrevious.setOnClickListener(this);
		songNext = findViewById(R.id.song_next);
		songNext.setOnClickListener(this);
		songTimeTotalText = (TextView) findViewById(R.id.song_time_total);
		songTimeCurrentText = (TextView) findViewById(R.id.song_time_current);
		songTimeSeek = (SeekBar) findViewById(R.id.song_time_seek);
		songTimeSeek.setOnSeekBarChangeListener(this);

		patternName = (TextView) findViewById(R.id.pattern_name);
		patternPrevious = findViewById(R.id.pattern_previous);
		patternPrevious.setOnClickListener(this);
		patternNext = findViewById(R.id.pattern_next);
		patternNext.setOnClickListener(this);
		patternCurrent = (TextView) findViewById(R.id.pattern_current);
		repCurrent = (TextView) findViewById(R.id.repetitions_current);
		bpmCurrent = (TextView) findViewById(R.id.bpm_current);
		timeSigCurrent = (TextView) findViewById(R.id.time_sig_current);

		// dirRepetition and dirBeat are inherited fields; they must be bound here before
		// updateLayForRepetition or updateLayForABeat touch them.
		dirRepetition = (TextView) findViewById(R.id.director_repetition);
		dirBeat = (TextView) findViewById(R.id.director_beat);

		nextLayout = findViewById(R.id.pattern_infos_next);
		nextBpmText = (TextView) findViewById(R.id.bpm_next);
		nextTimeSigText = (TextView) findViewById(R.id.time_sig_next);
	}
	
	@Override
	public Playlist getPlaylist(){
		return mItem;
	}

	@Override
	public void onClick(View v) {
		// Every navigation case sends message 2 first, then 7 for songs or 6 for patterns, with
		// "next?" true for forward and false for backward; other ids go to PlayActivity.onClick.
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.song_previous:
			sendMessage(2, null);
			b.putBoolean("next?", false);
			sendMessage(7, b);
			break;
		case R.id.song_next:
			sendMessage(2, null);
			b.putBoolean("next?", true);
			sendMessage(7, b);
			break;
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
		// setProgress from updateLayForTime also fires this callback; the flag lets only drags
		// send message 8, whose progress is in milliseconds because the bar's max is the song
		// duration in milliseconds.
		if (isHumanSeeking) {
			Bundle b = new Bundle();
			b.putInt("progress", progress);
			sendMessage(8, b);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The flag is raised before message 2 so later progress changes from the drag are
		// forwarded.
		isHumanSeeking = true;
		sendMessage(2, null);

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		isHumanSeeking = false;
		Bundle b = new Bundle();
		// The release position is sent even if no progress change fired during the drag.
		b.putInt("progress", seekBar.getProgress());
		sendMessage(8, b);
	}

	@Override
	public void updateLayForPlaylist() {
		long timeTotal = mItem.getDurationInMillis();
		timeTotalText.setText(Time.semiAutoCrop(timeTotal));
		timeProgress.setMax((int) timeTotal);
	}

	@Override
	public void updateLayForSong(int currentSong) {
		this.currentSong = currentSong;
		Song cSong = mItem.get(currentSong);
		songName.setText(cSong.getName());
		long songTimeTotal = cSong.getDurationInMillis();
		songTimeTotalText.setText(Time.semiAutoCrop(songTimeTotal));
		songTimeSeek.setMax((int) songTimeTotal);

		// With 3 songs, index 0 hides previous and index 2 hides next; with one song both are
		// hidden.
		boolean single = mItem.size() < 2;
		int pVisibility = single || currentSong == 0 ? View.INVISIBLE : View.VISIBLE;
		int nVisibility = single || currentSong + 1 == mItem.size() ? 
				View.INVISIBLE : View.VISIBLE;
		
		songPrevious.setVisibility(pVisibility);
		songNext.setVisibility(nVisibility);
	}

	@Override
	public void updateLayForPattern(int totalPatterns, int currentPattern,
			boolean thereIsNext, int nextBpm, String nextTimeSig) {
		Song cSong = mItem.get(currentSong);
		Pattern cPattern = cSong.get(currentPattern);
		patternName.setText(cPattern.getName());

		// Pattern buttons cross song boundaries: previous hides only at the first pattern of the
		// first song, next only at the last pattern of the last song. With 2 songs of 3 patterns,
		// song 1 pattern 0 shows both.
		boolean single = mItem.size() < 2 && cSong.size() < 2;
		int pVisibility = single || (currentSong == 0 && currentPattern == 0) ? 
				View.INVISIBLE : View.VISIBLE;
		int nVisibility = single || (currentSong + 1 == mItem.size()
				&& currentPattern + 1 == cSong.size()) ? 
				View.INVISIBLE : View.VISIBLE;
		patternPrevious.setVisibility(pVisibility);
		patternNext.setVisibility(nVisibility);
		
		// Indexes are 0-based but shown 1-based: pattern 1 of 4 reads "2 / 4".
		patternCurrent.setText(currentPattern + 1 + " / " + totalPatterns);
		bpmCurrent.setText(String.valueOf(cPattern.getBPM()));
		timeSigCurrent.setText(cPattern.getTimeSigString());

		// GONE removes the next-pattern block from the layout; its texts are still written.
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
		// With the director on, beat 0 marks the repetition cell red, even beats mark it green and
		// odd beats mark the beat cell green: for 4 beats, red, beat, repetition, beat. Off, both
		// stay transparent.
		if (mItem.get(currentSong).isDirectorOn()) {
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
		// Totals are set in updateLayForPlaylist and updateLayForSong; this only moves the current
		// positions.
		timeCurrentText.setText(Time.semiAutoCrop(timeCurrent));
		timeProgress.setProgress((int)timeCurrent);
		
		songTimeCurrentText.setText(Time.semiAutoCrop(songTimeCurrent));
		// Skipped while dragging so the thumb stays where the user holds it.
		if (!isHumanSeeking) {
			songTimeSeek.setProgress((int) songTimeCurrent);
		}
	}
}
