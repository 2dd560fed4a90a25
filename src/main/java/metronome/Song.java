/*
 * Holds an ordered list of patterns, inherited from ListedReproducible, together with playback
 * settings: three sample index rows, mute, repeat, a director flag and a rate. setRate clamps the
 * rate to the range 0.25 to 2. Duration and summary text come from the patterns' totals, scaled by
 * that rate. toString writes a labeled text form that fromString parses back, and
 * fromStringOfOldVersion reads an older one-pattern-per-line format.
 */
package metronome;

import android.content.res.Resources;

import com.misopeth.progressivemetronome.R;

import java.util.Arrays;
import java.util.Collection;

import utils.Time;
import utils.Utils;

public class Song extends ListedReproducible<Pattern> {
	public static final int DEFAULT_SAMPLES_INDEXES[][] = new int[][] { new int[] { 0, 0 }, new int[] { 0, 1 }, new int[] { 0, 2 } };
	
	private int[][] samplesIndexes;
	private boolean mute;
	private boolean repeat;
	private boolean directorOn;
	private double rate;
	
	public Song() {
		super();
		// clone copies only the outer array, so the inner rows stay shared with
		// DEFAULT_SAMPLES_INDEXES. Replacing a row with setSampleIndexes is independent of the
		// constant, but writing into a row element is not.
		setSamplesIndexes(DEFAULT_SAMPLES_INDEXES.clone());
		setDirectorOn(true);
		setRate(1);
	}
	
	public Song(String name) {
		this();
		setName(name);
	}
	
	public Song(String name, Collection<Pattern> coll) {
		this(name);
		addAll(coll);
	}
	
	/**
	 * this(name, other) already appends all of other's patterns. The settings are then copied one
	 * by one, and the index matrix is cloned shallowly.
	 */
	public Song(Song other) {
		this(other.getName(), other);
		setSamplesIndexes(other.getSamplesIndexes().clone());
		setDirectorOn(other.isDirectorOn());
		setMute(other.isMute());
		setRepeat(other.isRepeat());
		setRate(other.getRate());
	}
	
	public int getSampleIndex(int sample, int index) {
		return samplesIndexes[sample][index];
	}
	
	public int[] getSampleIndexes(int sample) {
		return samplesIndexes[sample];
	}
	
	public int[][] getSamplesIndexes() {
		return samplesIndexes;
	}
	
	public void setSampleIndexes(int sample, int[] indexes) {
		samplesIndexes[sample] = indexes;
	}
	
	public void setSamplesIndexes(int[][] indexes) {
		samplesIndexes = indexes;
	}
	
	public boolean isDirectorOn() {
		return directorOn;
	}
	
	public void setDirectorOn(boolean directorOn) {
		this.directorOn = directorOn;
	}
	
	public boolean isMute() {
		return mute;
	}
	
	public void setMute(boolean mute) {
		this.mute = mute;
	}
	
	public boolean isRepeat() {
		return repeat;
	}
	
	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}
	
	public double getRate() {
		return rate;
	}
	
	/**
	 * Clamps rather than rejects. For example, 0.1 becomes 0.25, 3 becomes 2, and 1.5 is kept.
	 */
	public void setRate(double rate) {
		if(rate < .25) {
			this.rate = .25;
		} else if(rate > 2) {
			this.rate = 2;
		} else {
			this.rate = rate;
		}
	}
	
	/**
	 * Sums each pattern's repetitions, so an empty song has 0 bars.
	 */
	public int getBars() {
		int bars = 0;
		for(Pattern pattern: this) {
			bars += pattern.getRepetitions();
		}
		return bars;
	}
	
	public String getStringBars(Resources res) {
		return this.isInfinite()? "\u221e": String.valueOf(getBars());
	}

	/**
	 * A higher rate shortens playback. 60000 ms at rate 2 gives 30000, and at 0.25 it gives
	 * 240000. The cast truncates any fraction.
	 */
	@Override
	public long getDurationInMillis() {
		return (long) (super.getDurationInMillis() / rate);
	}
	
	@Override
	public String getStringDuration(Resources res) {
		return isInfinite()? "\u221e": Time.labeledAutoCrop(res, getDurationInMillis());
	}
	
	/**
	 * Builds a count, bars and duration summary only when there are patterns and playback is
	 * finite. Otherwise it defers to the parent.
	 */
	@Override
	public String getSum(Resources res) {
		return !isEmpty() && !isInfinite()?
			size() +" "+res.getQuantityString(R.plurals.patterns, size())+", "+
			getStringBars(res)+" "+res.getQuantityString(R.plurals.bars, getBars())+", "+
			Time.labeledAutoCrop(res, getDurationInMillis()):
		    super.getSum(res);
	}
	
	@Override
	public boolean equals(Reproducible obj) {
		if(obj instanceof Song) {
			Song other = (Song) obj;
			// rate is compared exactly with ==. deepEquals compares the index rows by content, not
			// by reference.
			return  other.directorOn == this.directorOn &&
					other.rate == this.rate &&
					other.mute == this.mute &&
					other.repeat == this.repeat &&
					Arrays.deepEquals(other.samplesIndexes, this.samplesIndexes) &&
					super.equals(other);
		}
		return false;
	}
	
	@Override
	public String toString() {
		String toReturn = "Name: "+name+"\n";
		toReturn += "Director On: "+directorOn+"\n";
		// The value written under this label is the mute flag, and fromString reads the same
		// position back into mute.
		toReturn += "Sound On: "+mute+"\n";
		toReturn += "Repeat: "+repeat+"\n";
		toReturn += "Rate: "+rate+"\n";
		toReturn += "Sample 1 Indexes: "+Arrays.toString(getSampleIndexes(0))+"\n";
		toReturn += "Sample 2 Indexes: "+Arrays.toString(getSampleIndexes(1))+"\n";
		toReturn += "Sample 3 Indexes: "+Arrays.toString(getSampleIndexes(2))+"\n";
		for(int i = 0; i < size(); i++) {
			toReturn += "Pattern "+(i+1)+":"+"\n";
			// Tab-indenting each pattern line keeps pattern bodies apart from the header lines.
			// The final substring removes the trailing newline.
			toReturn += "\t"+get(i).toString().replace("\n", "\n\t")+"\n";
		}
		return toReturn.substring(0, toReturn.length()-1);
	}
	
	public static Song fromString(String str) {
		try {
			// First fragment holds the song header, the rest one pattern each
			String[] fragments = str.split("\n*Pattern [0-9]*:\n");
			String[] song = fragments[0].split("\n");
			for (int i = 0; i < song.length; i++) {
				// Keeps the text after the first ": " on each header line, relying on the labels
				// written by toString.
				song[i] = song[i].substring(song[i].indexOf(":")+2);
			}
			
			// toString writes a null name as the literal "null", so that literal is mapped back to
			// null here.
			String name = song[0].equals("null") ? null : song[0];
			boolean directorOn = Boolean.parseBoolean(song[1]);
			boolean mute = Boolean.parseBoolean(song[2]);
			boolean repeat = Boolean.parseBoolean(song[3]);
			double rate = Double.parseDouble(song[4]);
			// The three "Sample N Indexes" lines become the rows of the index matrix.
			int[][] samplesIndexes = Utils.parseMatrix(song[5], song[6], song[7]);
			
			Song toReturn = new Song(name);
			toReturn.setSamplesIndexes(samplesIndexes);
			toReturn.setDirectorOn(directorOn);
			toReturn.setMute(mute);
			toReturn.setRepeat(repeat);
			toReturn.setRate(rate);
			
			// Fragment 0 is the header, so patterns start at index 1.
			for (int i = 1; i < fragments.length; i++) {
				toReturn.add(Pattern.fromString(fragments[i]));
			}
			return toReturn;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Each line holds one pattern in the old format, and all song settings keep their defaults.
	 * Any failure returns null.
	 */
	public static Song fromStringOfOldVersion(String str) {
		try {
			String[] lines = str.split("\n");
			Song toReturn = new Song();
			for (int i = 0; i < lines.length; i++) {
				toReturn.add(Pattern.fromStringOfOldVersion(lines[i]));
			}
			return toReturn;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
