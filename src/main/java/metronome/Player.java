/*
 * Plays a playlist as a metronome. It steps a five-level position (song, pattern, repetition,
 * accented beat, beat) on a timer and plays up to three SoundPool samples per beat. PlayerTask
 * ticks once per beat, advances the cursor and calls the change handler of the highest level that
 * moved. The song and pattern handlers reset the periods of the levels below them and pass a depth
 * count down, so timeChanged tells the listener only about the levels that changed.
 * LayoutUpdaterTask adds wall-clock time to the elapsed counters between beats, while song
 * changes, pauses and seeks recompute those counters from the cursor. Samples are loaded
 * asynchronously, and a play request made during loading waits until the last load completes.
 */
package metronome;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;

public class Player implements SoundPool.OnLoadCompleteListener {
	 /**
	  * timeChanged calls these in cascade order from playlist down to accented beat, then
	  * onTimeChanged.
	  */
	 public interface PlayerListener{
		 public void onSamplesLoadCompleted();
		 public void onPlaylistChanged(Playlist playlist);
		 public void onSongChanged(int index);
		 public void onPatternChanged(int patternPeriod,int patternIndex,boolean thereIsNext,
				 int nextBpm, String nextTimeSignature);
		 public void onRepetitionChanged(int repetitionPeriod,int repetitionIndex);
		 public void onABeatChanged(int beatsPerBar,int beatIndex);
		 public void onTimeChanged(long playlistDuration, 
				   	  long durationTillNow, 
				   	  long duration, 
				   	  long durationTillNowInCurrentSong);
		
	}
	
	/**
	 * Ticks once per beat; patternChanged sets its period for each pattern.
	 */
	private PlayerTask beatPlayer = new PlayerTask();
	/**
	 * Refreshes the elapsed time at the fixed 100 ms period set in the constructor.
	 */
	private LayoutUpdaterTask layoutUpdater = new LayoutUpdaterTask();
	private Playlist playlist;
	/**
	 * Sound ids for the current song's three sample slots, in the same order as the entries of
	 * getCurrentBeat's array.
	 */
	private int[] soundPoolSoundsIDs;
	private boolean playing;
	private long durationTillNow;
	private long currentSongDurationTillNow;
	/**
	 * SoundPool loads still outstanding; loadingSamples stays true until this falls back to zero.
	 */
	private int loadingQueue;
	/**
	 * Set when play is requested during loading, so that onLoadComplete starts playback
	 * afterwards.
	 */
	private boolean stoppedByLoading;
	private boolean loadingSamples;
	private PlayerListener mCallback;
	private Cursor cursor;
	private SoundPool soundPool;
	private ArrayList<Sample> samples;

	private Context mContext;

	public Player(Context context, Playlist playlist){
		this(context, playlist,null);
	}

	/**
	 * The listener is attached only after setPlaylist, so the initial change cascade sends no
	 * callbacks; setPlayerListener then pushes the whole state at once.
	 */
	public Player(Context context, Playlist playlist,PlayerListener callback){
		mContext = context;
		// cursor levels: 0 songs, 1 patterns, 2 repetitions, 3 accented beats, 4 beats
		cursor = new Cursor(5,true);
		setLayoutUpdaterPeriod(100);
		setPlaylist(playlist);
		setPlayerListener(callback);
	}

	public void setPlayerListener(PlayerListener callback) {
		mCallback = callback;

		if( mCallback != null ){
			// Depth 5 falls through every case of timeChanged, so a new listener receives
			// playlist, song, pattern, repetition, accented beat and time together.
			timeChanged(5);
		}
	}
	
	public void setPlaylist(Playlist playlist){
		// A null playlist is ignored and the previous one is kept.
		if(playlist != null){
			this.playlist = playlist;
			playlistChanged(0);
		}
	}
	
	/*
	 * Returns the pattern currently being played
	 */
	public Pattern getCurrentPattern(){
		return getCurrentSong().get(cursor.getI(1));
	}
		
	/*
	 * Returns the beat currently being played
	 */
	public int[] getCurrentBeat(){
		// Beat index within a repetition is the accented-beat index times the beats per accented
		// beat, plus the beat index; with 2 beats per accented beat, accented beat 1 and beat 1
		// give index 3.
		return getCurrentPattern().getBeat(cursor.getI(3)*cursor.getPeriod(4)+cursor.getI(4));
	}

	/*
	 * Returns the current Song
	 */
	public Song getCurrentSong(){
		return playlist.get(cursor.getI(0));
	}
	
	public Song getNextSong(){
		int songs = cursor.getPeriod(0);

		return playlist.get((cursor.getI(0) + 1) % songs);
	}

	public Song getPreviousSong(){
		int songs = cursor.getPeriod(0);

		// Adding the song count before subtracting keeps the operand non-negative: index 0 of 3
		// songs gives (0+3-1)%3 = 2.
		return playlist.get((cursor.getI(0) + songs - 1) % songs);
	}
	
	/*
	 * Returns the pattern that will be played next
	 */
	public Pattern getNextPattern(){
		int patterns = cursor.getPeriod(1);
		int patternIndex = cursor.getI(1) ;

		patternIndex++;

		// Past the last pattern, the first pattern of the next song is used, wrapping to the first
		// song.
		if(patternIndex == patterns)
			return getNextSong().get(0);
		else
			return getCurrentSong().get(patternIndex);
	}
	
	/**
	 * False for an infinite playlist; otherwise true, except on a song's last pattern, where the
	 * result follows that song's repeat flag.
	 */
	public boolean thereIsNext(){
		boolean toReturn = true;
		if(playlist.isInfinite()){
			toReturn = false;
		}else{
			if(cursor.getI(1)==cursor.getPeriod(1)-1){
				toReturn = getCurrentSong().isRepeat();
			}
		}
		return toReturn;
	}
	
	/**
	 * Each handler passes child+1 down, so the depth reaching timeChanged counts the changed
	 * levels: playlistChanged(0) ends in timeChanged(5), patternChanged(0) in timeChanged(3),
	 * beatChanged(0) in timeChanged(0).
	 */
	private void playlistChanged(int child){
		// Must run first because it creates soundPoolSoundsIDs, which loadCurrentSamples in
		// songChanged fills.
		loadAllSamples();
		cursor.setPeriod(0, playlist.size());
		songChanged(child + 1);
	}

	private void songChanged(int child){
		updateDurationsTillNow();
		loadCurrentSamples();
		// getPreviousSong reads the cursor, so after a move it names the song just left; playback
		// pauses when that song does not repeat.
		if(!getPreviousSong().isRepeat())
			pause();

		cursor.setPeriod(1, getCurrentSong().size());
		patternChanged(child + 1);
	}
	
	private void patternChanged(int child){

		// The beat interval is scaled by the song rate and truncated: 500 ms beats at rate 1.25
		// give 400 ms ticks. A running task uses the new value at its next postDelayed.
		beatPlayer.setPeriod((int) (getCurrentPattern().getBeatDurationInMillis() / getCurrentSong().getRate()));
		if(getCurrentPattern().isInfinite()){
			// An infinite pattern gets 1001 as its repetition period.
			cursor.setPeriod(2,1001);
		}else{
			cursor.setPeriod(2, getCurrentPattern().getRepetitions());
		}
		cursor.setPeriod(3, getCurrentPattern().getTimeSigNum());
		cursor.setPeriod(4, getCurrentPattern().getAccentedBeat());

		repetitionChanged(child + 1);
	}
	
	private void repetitionChanged(int child){
		abeatChanged(child + 1);
	}
	
	private void abeatChanged(int child){
		beatChanged(child + 1);
	}
	
	private void beatChanged(int child){
		// Restarts the tasks at the first beat of a pattern's first repetition while playing;
		// start does nothing on a task that is already running.
		if(playing && cursor.getI(2) == 0 && cursor.getI(3)==0
				&& cursor.getI(4)==0) {
			playerPeriodChanged();
		}

		timeChanged(child);
	}
	

	public void timeChanged(int child){
        if( mCallback != null ) {
            // Cases fall through, so a depth reports its own level and every level below it down
            // to accented beat. Depth 0 reports only the time, and any other value returns without
            // a callback.
            switch (child) {
                case 0:
                    break;
                case 5:
                    mCallback.onPlaylistChanged(playlist);
                case 4:
                    mCallback.onSongChanged(cursor.getI(0));
                case 3:
                    mCallback.onPatternChanged(cursor.getPeriod(1), cursor.getI(1),
                            thereIsNext(), getNextPattern().getBPM(), getNextPattern().getTimeSigString());
                case 2:
                    mCallback.onRepetitionChanged(cursor.getPeriod(2), cursor.getI(2));
                case 1:
                    mCallback.onABeatChanged(cursor.getPeriod(3), cursor.getI(3));
                    break;
                default:
                    return;
            }

            mCallback.onTimeChanged(playlist.getDurationInMillis(),
                    getDurationTillNow(),
                    getCurrentSong().getDurationInMillis(),
                    getCurrentSongDurationTillNow());
        }
	}

	
	private void playSamples(){
		// No sound plays while samples are loading or after release has cleared the pool.
		if(!loadingSamples && soundPool!=null){
			int[] beat = getCurrentBeat();
			// Each non-zero entry among the beat's first three plays the matching sample at full
			// volume, without looping, at normal speed.
			for(int j=0;j<3;j++){
				if(!(beat[j]==0)){
				soundPool.play(soundPoolSoundsIDs[j], 1f, 1f, Integer.MAX_VALUE, 0, 1f);
				}
			}
		}
	}
	
	private boolean sampleAlreadyPresent(int i1,int i2){
		for(Sample sample : samples){
			if(sample.index1==i1 && sample.index2==i2)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns -1 when the pair is not in the cache.
	 */
	private int getSampleSoundId(int i1,int i2){
		for(Sample sample : samples){
			if(sample.index1==i1 && sample.index2==i2)
				return sample.soundId;
		}
		return -1;
	}
	
	private void loadAllSamples(){
		// Each call rebuilds the cache and replaces the SoundPool, releasing the old one.
		samples = new ArrayList<Sample>();
		soundPoolSoundsIDs = new int[3];
		loadingQueue = 0;
		loadingSamples = true;
		if(soundPool!=null){
			soundPool.release();
			soundPool = null;
		}
		// Allows up to 12 simultaneous streams on the music stream.
		soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(this);
		
		for(Song song : playlist){
			for(int i=0;i<3;i++){
				int sampleIndex1 = song.getSampleIndex(i, 0);
				int sampleIndex2 = song.getSampleIndex(i, 1);
				// Each distinct index pair across all songs' three slots loads once, so
				// loadingQueue counts distinct samples.
				if(!sampleAlreadyPresent(sampleIndex1,sampleIndex2)){
					loadingQueue++;
					int resID = Samples.samplesIds[sampleIndex1][sampleIndex2];
					// load returns the sound id before decoding finishes, so ids can be cached and
					// mapped while loading is still in progress.
					int id = soundPool.load(mContext, resID, 1);
					samples.add(new Sample(sampleIndex1, sampleIndex2, id));
				}
			}
		}
	}
	
	/**
	 * When the last outstanding load finishes, this clears the loading flag, starts any play
	 * request that was deferred, then notifies the listener.
	 */
	@Override
	public void onLoadComplete(SoundPool pool, int sampleId, int status) {
		loadingQueue--;
		if(loadingQueue==0){
			loadingSamples = false;
			if(stoppedByLoading){
				stoppedByLoading = false;
				play();
			}

			if( mCallback != null ){
				mCallback.onSamplesLoadCompleted();
			}
		}
	}

	/**
	 * Maps the current song's three slots to cached ids; a pair missing from the cache maps to -1.
	 */
	private void loadCurrentSamples(){
		Song song = getCurrentSong();
		for(int i=0;i<3;i++){
			int sampleIndex1 = song.getSampleIndex(i, 0);
			int sampleIndex2 = song.getSampleIndex(i, 1);
			soundPoolSoundsIDs[i] = getSampleSoundId(sampleIndex1, sampleIndex2);
		}
	}

	public void setLayoutUpdaterPeriod(int period){
		layoutUpdater.setPeriod(period);
	}
	
	
	/**
	 * @return the time elapsed since the start of the playlist
	 */
	public long getDurationTillNow(){
		return durationTillNow;
	}

	public long getCurrentSongDurationTillNow() {
		return currentSongDurationTillNow;
	}

	/**
	 * Recomputes elapsed time from the cursor instead of accumulating it; if any song is infinite,
	 * it returns and leaves the old values unchanged.
	 */
	private void updateDurationsTillNow(){
		for(Song song:playlist){
			if(song.isInfinite()){
				return;
			}
		}
		long duration = 0;
		Song cSong = getCurrentSong();
		//all the patterns in the current song, before the current pattern
		for (int i=0; i<cursor.getI(1);i++) {
			duration += cSong.get(i).getDurationInMillis();
		}

		Pattern cPattern = getCurrentPattern();
		//all the repetitions of the current pattern, before the current repetition
		duration += cPattern.getSinglePatternDurationInMillis()*cursor.getI(2);
		//all the abeats in the current repetition, before the current abeat
		duration = (long) ((duration + cPattern.getBeatDurationInMillis()*(cursor.getI(3)*cursor.getPeriod(4)+cursor.getI(4)))/cSong.getRate());

		currentSongDurationTillNow = duration;

		//all the songs before the current one
		for (int i=0; i<cursor.getI(0);i++) {
			duration += playlist.get(i).getDurationInMillis();
		}
		durationTillNow = duration;

		timeChanged(0);
	}

	/**
	 * Advances both counters by measured wall-clock time between recomputations.
	 */
	private void incrementDurationsBy(long inc){
		durationTillNow += inc;
		currentSongDurationTillNow += inc;
		timeChanged(0);
	}

	/**
	 * On the first tick the cursor is not advanced, so the beat at the current position sounds
	 * first.
	 */
	private void playingSeek(boolean firstTime){
		if(!firstTime){
		// The value returned by moveNext selects the handler to run; 4 and 5 both lead to
		// songChanged.
		switch(cursor.moveNext()){
		case 0:
			beatChanged(0);
			break;
		case 1:
			abeatChanged(0);
			break;
		case 2:
			repetitionChanged(0);
			break;
		case 3:
			patternChanged(0);
			break;
		case 4:
			songChanged(0);
			break;
		case 5:
            songChanged(0);
			break;
		}
		}
	}
	
	/**
	 * Levels are compared top-down. When one differs, all lower indices are zeroed before the new
	 * index is set and its handler recomputes the periods, so a lower level runs its handler only
	 * when its target is non-zero.
	 */
	public void seekTo(int song, int pattern, int repetition,int abeat, int beat){
		if(cursor.getI(0)!=song){
			cursor.setI(1, 0);
			cursor.setI(2, 0);
			cursor.setI(3, 0);
			cursor.setI(4, 0);
			cursor.setI(0, song);
			songChanged(0);
		}
		if(cursor.getI(1)!=pattern){
			cursor.setI(2, 0);
			cursor.setI(3, 0);
			cursor.setI(4, 0);
			cursor.setI(1,pattern);
			patternChanged(0);
		}
		if(cursor.getI(2)!=repetition){
			cursor.setI(3, 0);
			cursor.setI(4, 0);
			cursor.setI(2, repetition);
			repetitionChanged(0);
		}
		if(cursor.getI(3)!=abeat){
			cursor.setI(4, 0);
			cursor.setI(3, abeat);
			abeatChanged(0);
		}
		if(cursor.getI(4)!=beat){
			cursor.setI(4, beat);
			beatChanged(0);
		}
		// Always recomputes the times, even when the position did not change.
		updateDurationsTillNow();
	}
	
	/**
	 * Sums song, pattern and repetition durations while the next unit still ends before millis.
	 * Accented beat and beat stay 0, so the result is rounded down to the start of a repetition.
	 */
	public void seekTo(long millis){
		long surpassed = 0;
		int song = 0;
		int pattern = 0;
		int repetition = 0;
		int abeat = 0;
		int beat = 0;
		// The strict comparison keeps an exact boundary in the earlier unit: with a 60000 ms first
		// song, 60000 stays in song 0 and 60001 moves to song 1.
		while(surpassed+playlist.get(song).getDurationInMillis()<millis){
			surpassed += playlist.get(song).getDurationInMillis();
			song++;
		}
		Song cSong = playlist.get(song);
		double rate = cSong.getRate();
		while(surpassed+cSong.get(pattern).getDurationInMillis()/rate<millis){
			// The compound assignment narrows the double to long, dropping fractional milliseconds
			// at each step.
			surpassed += cSong.get(pattern).getDurationInMillis()/rate;
			pattern++;
		}
		Pattern cPattern = cSong.get(pattern);
		while(surpassed+cPattern.getSinglePatternDurationInMillis()/rate<millis){
			surpassed += cPattern.getSinglePatternDurationInMillis()/rate;
			repetition++;
		}
		seekTo(song, pattern, repetition, abeat, beat);
	}
	
	public void seekToInCurrentSong(int pattern, int repetition,int abeat, int beat){
		int song = cursor.getI(0);
		seekTo(song,pattern,repetition, abeat, beat);
	}

	/**
	 * The same walk as seekTo(long), limited to the current song and measured from its start.
	 */
	public void seekToInCurrentSong(long millis){
		long surpassed = 0;
		int pattern = 0;
		int repetition = 0;
		int abeat = 0;
		int beat = 0;
		Song cSong = getCurrentSong();
		double rate = cSong.getRate();
		while(surpassed+cSong.get(pattern).getDurationInMillis()/rate<millis){
			surpassed += cSong.get(pattern).getDurationInMillis()/rate;
			pattern++;
		}
		while(surpassed+cSong.get(pattern).getSinglePatternDurationInMillis()/rate<millis){
			surpassed += cSong.get(pattern).getSinglePatternDurationInMillis()/rate;
			repetition++;
		}
		seekToInCurrentSong(pattern, repetition, abeat, beat);
	}

	public void seekToNextPattern(){
		int patterns = cursor.getPeriod(1);
		int patternIndex = (cursor.getI(1) + 1);
		// True when the current pattern is the last one.
		if( patternIndex % patterns == 0 ){
			seekToNextSong();
		}else{
			int song = cursor.getI(0);
			seekTo(song, patternIndex,0,0,0);
		}
	}
	public void seekToPreviousPattern(){
		int songIndex;
        int patternIndex;
		// From the first pattern, this moves to the previous song first, so getPeriod(1) then
		// gives that song's pattern count and its last pattern is chosen.
		if(cursor.getI(1)==0){
            seekToPreviousSong();
			songIndex = cursor.getI(0);
			patternIndex = cursor.getPeriod(1)-1;
		}else{
			songIndex = cursor.getI(0);
			patternIndex = cursor.getI(1)-1;
		}
		seekTo(songIndex,patternIndex,0,0,0);
	}
    public void seekToNextSong(){
        int songsLength = cursor.getPeriod(0);
        int songsIndex = cursor.getI(0);

        songsIndex++;
        songsIndex = songsIndex % songsLength;

        seekTo(songsIndex, 0,0,0,0);
    }
    public void seekToPreviousSong(){
        int songsLength = cursor.getPeriod(0);
        int songsIndex = cursor.getI(0);

        // Adding the length before the modulo keeps the index non-negative.
        songsIndex = songsIndex - 1 + songsLength;
        songsIndex = songsIndex % songsLength;

        seekTo(songsIndex,0,0,0,0);
    }

	private void playerPeriodChanged(){
        if( playing ){
        	beatPlayer.start();
        	layoutUpdater.start();
		}
	}

	public boolean isPlaying(){
		return playing;
	}

	public void play(){
		if( !playing ){
			if(loadingSamples){
				// onLoadComplete calls play again once loading ends.
				stoppedByLoading = true;
			}else{
				playing = true;
				playerPeriodChanged();
			}
		}
	}

	public void pause(){
		if( playing ) {
			playing = false;
			beatPlayer.stop();
			layoutUpdater.stop();
			// Replaces the accumulated wall-clock time with the exact value from the cursor.
			updateDurationsTillNow();
		}
	}

	public void playPause(){
		if( playing ){
			pause();
		}else{
			play();
		}
	}

	public void stop(){
		pause();
		// Zero millis resolves to index 0 at every level.
		seekTo(0L);
	}

	public void playStop(){
		if( playing ){
			stop();
		}else{
			play();
		}
	}

	private class LayoutUpdaterTask implements Runnable{
		private int period;
		private long newTime;
		/**
		 * A Handler created without a looper argument binds to the thread that constructs the
		 * Player, so ticks and callbacks run there.
		 */
		private Handler handler = new Handler();
		private boolean keepPlaying;
		private long oldTime;

		public void setPeriod(int period){
			this.period = period;
		}

		public void start(){
			if(!keepPlaying ) {
				// A zero oldTime marks the first tick, which reports the time without adding to
				// it.
				newTime = 0;
				oldTime = 0;
				keepPlaying = true;
				handler.post(this);
			}
		}
		public void stop(){
			if(keepPlaying){
				keepPlaying = false;
				handler.removeCallbacks(this);
			}
		}

		@Override
		public void run(){
			if(keepPlaying){
				oldTime = newTime;
				newTime = System.currentTimeMillis();

				if (oldTime != 0){
					incrementDurationsBy(newTime - oldTime);
				}else{
					timeChanged(0);
				}

				// Checked again because the listener, reached through timeChanged, may have
				// stopped the task.
				if(keepPlaying)
					handler.postDelayed(this, period);
			}
		}
	}

	private class PlayerTask implements Runnable{
		private int period;
		private Handler handler = new Handler();
		private boolean keepPlaying;
		private boolean firstRun;

		public void setPeriod(int period){
			this.period = period;
		}

		public void start(){
			if(!keepPlaying ) {
				// The first run plays the current position without advancing.
				firstRun = true;
				keepPlaying = true;
				handler.post(this);
			}
		}
		public void stop(){
			if(keepPlaying){
				keepPlaying = false;
				handler.removeCallbacks(this);
			}
		}

		@Override
		public void run(){
			if(keepPlaying){
				playingSeek(firstRun);
				firstRun = false;
				// playingSeek can reach songChanged, which pauses after a song that does not
				// repeat; that stops this task, so nothing is re-posted and no sound plays.
				if(keepPlaying) {
					handler.postDelayed(this, period);
					// Mute songs still advance, only silently.
					if(!getCurrentSong().isMute()){
						playSamples();
					}
				}
			}
		}
	}

	/**
	 * After this, playSamples does nothing until setPlaylist creates a new pool through
	 * loadAllSamples.
	 */
	public void release(){
		pause();
		if(soundPool!=null){
			soundPool.release();
			soundPool = null;
		}
	}

	/**
	 * Cache entry tying a sample index pair to its SoundPool sound id.
	 */
	private class Sample{
		int index1;
		int index2;
		int soundId;
		public Sample(int index1, int index2, int soundId ) {
			this.index1 = index1;
			this.index2 = index2;
			this.soundId = soundId;
		}
	}
}
