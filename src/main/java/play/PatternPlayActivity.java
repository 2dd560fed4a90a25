package play;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import metronome.Pattern;
import metronome.Playlist;
import metronome.Song;

/**
 * Interface for displaying and controlling the playing of the current pattern.
 *
 */
public class PatternPlayActivity extends PlayActivity<Pattern> {

    /** Layout element representing the current repetition of the pattern. */
    TextView repCurrent ;

    /** Layout element representing the BPM of the pattern. */
    TextView bpmCurrent ;

    /** Layout element representing the time signature of the pattern. */
    TextView timeSigCurrent ;

    /** Song containing the pattern, handed to the player. */
    Song mSong;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadArgs(Bundle arguments) {
        // The base call reads the fullscreen flag first. The "item" key exists both in the
        // launching extras and in the saved state, so either bundle can be passed here.
        super.loadArgs(arguments);
        mItem = Pattern.fromString(arguments.getString("item")) ;
        // The song is always read from the launching intent, even when the activity is rebuilt
        // from saved state.
        if(getIntent().hasExtra("song")){
            mSong = Song.fromString(getIntent().getStringExtra("song")) ;
        }else{
            mSong=new Song() ;
        }
        // The pattern is added to the song, so the playlist handed to the player always contains
        // this pattern.
        mSong.add(mItem);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base onCreate has already called requestWindowFeature, which must come before
        // setContentView, so this call has to stay after super.onCreate.
        setContentView(R.layout.activity_play_pattern);

        // Set the title of this activity to the current pattern name.
        TextView title = (TextView) getActionBar().getCustomView().findViewById(R.id.title) ;
        // The action bar's custom view is installed by the base onCreate, so this lookup only
        // works after super.onCreate.
        String patternName = mItem.getName() ;
        title.setText(getString(R.string.pattern)+": "+patternName) ;

        View repetitions = findViewById(R.id.repetitions);

        // If the pattern is infinite, hide the repetitions data
        if( mItem.isInfinite() ){
            repetitions.setVisibility(View.GONE);
        }

        repCurrent = (TextView) findViewById(R.id.repetitions_current) ;
        bpmCurrent = (TextView) findViewById(R.id.bpm_current) ;
        timeSigCurrent = (TextView) findViewById(R.id.time_sig_current) ;

        // These base fields must be set here, because the beat and repetition updates below write
        // to them.
        dirRepetition = (TextView) findViewById(R.id.director_repetition) ;
        dirBeat = (TextView) findViewById(R.id.director_beat) ;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Playlist getPlaylist() {
        return new Playlist(mSong);
    }

    /**
     * {@inheritDoc}
     */
    @Override
   	public void onClick(View v) {

   	    // On this screen the director sends 5 (play or stop) instead of the base class's 4 (play
   	    // or pause). All other views fall through to the base handler.
   	    switch(v.getId()){
   		    case R.id.director:
   	            //play or stop
   	            sendMessage(5, null);
                break ;
            default:
                super.onClick(v);
                break;
   	    }
   	}

    /**
     * {@inheritDoc}
     * This implementation does nothing.
     */
    @Override
    public void updateLayForPlaylist() {
        //nothing

    }

    /**
     * {@inheritDoc}
     * This implementation does not do anything as there are no songs.
     */
    @Override
    public void updateLayForSong(int currentSong) {
        //nothing to do

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateLayForPattern(int totalPatterns, int currentPattern,
            boolean thereIsNext, int nextBpm, String nextTimeSig) {

        // As it is not a songs, the only values relevant are bpm and timeSignature
        bpmCurrent.setText(String.valueOf(mItem.getBPM())) ;
        timeSigCurrent.setText(mItem.getTimeSigString()) ;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateLayForRepetition(int totalRepetitions,
            int currentRepetition) {
        // Repetitions arrive zero-based and are shown one-based, so index 0 of 4 reads "1 / 4".
        dirRepetition.setText(String.valueOf(currentRepetition+1)) ;
        repCurrent.setText((currentRepetition+1)+" / "+totalRepetitions) ;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateLayForABeat(int totalBeats, int currentBeat) {

        // Beats arrive zero-based and are shown one-based.
        dirBeat.setText(String.valueOf(currentBeat+1)) ;

        // Set the current beat to director
        if(currentBeat==0){
            dirBeat.setBackgroundColor(dirTransparent);
            dirRepetition.setBackgroundDrawable(dirRed);
        }else if(currentBeat%2==0){
            dirBeat.setBackgroundColor(dirTransparent);
            dirRepetition.setBackgroundDrawable(dirGreen);
        }else{
            dirBeat.setBackgroundDrawable(dirGreen);
            dirRepetition.setBackgroundColor(dirTransparent);
        }

    }

    /**
     * {@inheritDoc}
     * This implementation does not do anything as there are no songs.
     */
    @Override
    public void updateLayForTime(long timeTotal, long timeCurrent,
            long songTimeTotal, long songTimeCurrent) {

    }

}
