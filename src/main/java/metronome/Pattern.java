/*
 * Holds one metronome pattern: repetitions, tempo, time signature, the subdivision of each beat,
 * and a three-line grid that flags every slot as first, accented or unaccented. Setters keep these
 * consistent: a signature or subdivision change recomputes the allowed subdivisions, falls back to
 * the first one if needed, and on a real change rebuilds the default grid. toString and fromString
 * convert to and from labeled lines, and fromStringOfOldVersion reads tab-separated fields.
 */
package metronome;

import android.content.res.Resources;

import com.misopeth.progressivemetronome.R;

import java.util.ArrayList;
import java.util.Arrays;

import utils.Utils;

public class Pattern implements Reproducible
{
	private String name;
	private int repetitions;
	private int bpm;
	/**
	 * Slots per beat, 48 / (subdivision length * denominator); eighths (6) in x/4 give 2.
	 */
	private int accentedBeat;
	// beats[0]: first beat of the measure
	// beats[1]: accented beats: internal beats, non internal subdivisions 
	// beats[2]: unaccented beats: internal beats, non internal subdivisions 
	private int[][] beats;
	private int timeSigNum;
	private int timeSigDen;
	private BeatsSubdivision beatsSub;
	private ArrayList<BeatsSubdivision> possibleBeatsSub;

	// Constructors
	
	public Pattern(String name, int repetitions, int bpm, 
			int timeSigNum, int timeSigDen)
	{
		// setTimeSig runs while beatsSub is still null, so the first allowed subdivision is chosen
		// and the default grid is built from it.
		setName(name);
		setRepetitions(repetitions);
		setBPM(bpm);
		setTimeSig(timeSigNum, timeSigDen);
	}
	
	public Pattern(String name, int repetitions, int bpm, 
			int timeSigNum, int timeSigDen, int beatDurationValue)
	{
		this(name, repetitions, bpm, timeSigNum, timeSigDen);
		// An unknown or disallowed length falls back to the first allowed subdivision instead of
		// leaving beatsSub null.
		setBeatDuration(beatDurationValue);
	}
	
	public Pattern(String name, int repetitions, int bpm, 
			int timeSigNum, int timeSigDen, int beatDurationValue,
			int[][] beats)
	{
		this(name, repetitions, bpm, timeSigNum, timeSigDen, beatDurationValue);
		// setBeats writes into the grid the setters built and does nothing if the sizes differ,
		// which keeps the default beats.
		setBeats(beats);
	}
	
	public Pattern(Pattern other)
	{
		// The other grid is copied cell by cell into a fresh array, so the two patterns share no
		// beats.
		this(other.getName(), other.getRepetitions(), other.getBPM(), 
				other.getTimeSigNum(), other.getTimeSigDen(),
				other.getBeatDurationValue(), other.getBeats());
	}
	
	public Pattern(String name)
	{
		this(name, 1, 120, 4, 4);
	}

	public Pattern()
	{
		this(null, 1, 120, 4, 4);
	}
	
	// Getters/Setters

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getSum(Resources res)
	{
		String toReturn = 
				getStringRepetitions() +
				" " + res.getQuantityString(R.plurals.repetitions, repetitions);
		toReturn += ", " + getBPM() + " " + res.getString(R.string.bpm);
		return toReturn + ", " + getTimeSigString();
	}
	
	public boolean isInfinite()
	{
		return repetitions == 0;
	}

	public int getRepetitions()
	{
		return repetitions;
	}
	
	public String getStringRepetitions()
	{
		return isInfinite() ? "\u221E" : repetitions + "";
	}

	public void setRepetitions(int repetitions)
	{
		// Only the upper bound is enforced; 0 stays and marks endless play, see isInfinite.
		if (repetitions > 1000)
			this.repetitions = 1000;
		else
			this.repetitions = repetitions;
	}

	public int getBPM()
	{
		return bpm;
	}

	public void setBPM(int bpm)
	{
		if (bpm < 30)
			this.bpm = 30;
		else if (bpm > 300)
			this.bpm = 300;
		else
			this.bpm = bpm;
	}

	public int getTimeSigNum()
	{
		return timeSigNum;
	}

	public void setTimeSigNum(int timeSigNum)
	{
		int oldTSNum = this.timeSigNum;
		this.timeSigNum = timeSigNum;
		calculatePossible();
		// The grid is rebuilt only on a real change, so setting the same value keeps edited beats.
		if (oldTSNum != timeSigNum)
			setDefaultBeats();
	}

	public int getTimeSigDen()
	{
		return timeSigDen;
	}
	
	public void setTimeSigDen(int timeSigDen)
	{
		int oldTSDen = this.timeSigDen;
		this.timeSigDen = timeSigDen;
		calculatePossible();
		if (oldTSDen != timeSigDen)
			setDefaultBeats();
	}
	
	public String getTimeSigString()
	{
		return timeSigNum + " / " + timeSigDen;
	}
	
	public void setTimeSig(int timeSigNum, int timeSigDen)
	{
		// Comparing the formatted strings catches a change in either part; a constructor's call
		// starts from "0 / 0" and so builds the default grid.
		String oldTS = getTimeSigString();
		this.timeSigNum = timeSigNum;
		this.timeSigDen = timeSigDen;
		calculatePossible();
		if (!oldTS.equals(getTimeSigString()))
			setDefaultBeats();
	}
	
	public void setTimeSig(String timeSig)
	{
		// Expects the " / " form written by getTimeSigString, e.g. "7 / 8"; other text throws.
		setTimeSig(Integer.parseInt(timeSig.split(" / ")[0]),
				Integer.parseInt(timeSig.split(" / ")[1]));
	}
	
	public int getBeatDurationValue()
	{
		return beatsSub.getDuration();
	}
	
	public String getBeatDurationName()
	{
		return beatsSub.getName();
	}
	
	public void setBeatDuration(int beatDuration)
	{
		// -1 is no subdivision length, so a missing beatsSub counts as changed; the check below
		// uses beatsSub after any fallback.
		int oldVal = beatsSub == null ? -1 : beatsSub.getDuration();
		beatsSub = BeatsSubdivision.calcBeatsSubdivision(beatDuration);
		calculatePossible();
		if (oldVal != beatsSub.getDuration()) 
			setDefaultBeats();
	}

	public void setBeatDuration(String beatDurationName)
	{
		String oldName = beatsSub == null ? null : beatsSub.getName();
		beatsSub = BeatsSubdivision.calcBeatsSubdivision(beatDurationName);
		calculatePossible();
		if (!beatsSub.getName().equals(oldName)) 
		setDefaultBeats();
	}
	
	public int getBeatDurationInMillis()
	{
		// Integer math: QUARTI (12) at 120 bpm gives 12 * 5000 / 120 = 500 ms.
		return beatsSub.getDuration() * 5000 / bpm ;
	}
	
	public long getDurationInMillis()
	{
		return getSinglePatternDurationInMillis() * repetitions;
	}
	
	public long getSinglePatternDurationInMillis()
	{
		// One measure in int math: 4/4 at 120 bpm gives 240000 * 4 / 480 = 2000 ms, and 7/8 at 100
		// gives 2100 ms.
		return 240000 * timeSigNum / (timeSigDen * bpm);
	}
	
	public static int calcNumFromIndex(int i)
	{
		return i + 1;
	}
	
	public static int calcIndexFromNum(int n)
	{
		return n - 1;
	}
	
	public static int calcDenFromIndex(int i)
	{
		int den = 1;
		while (i > 0)
		{
			den *= 2;
			i--;
		}
		return den;
	}
	
	public static int calcIndexFromDen(int d)
	{
		int den = d / 2;
		int i = 0;
		while (den != 0)
		{
			den /= 2;
			i++;
		}
		return i;
	}
	
	public String[] getBeatsSubdivisionsNames()
	{
		String[] names = new String[possibleBeatsSub.size()];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = possibleBeatsSub.get(i).getName();
		}
		return names;
	}
	
	private void calculatePossible()
	{
		// The first allowed value replaces a null or disallowed beatsSub, so callers may use
		// beatsSub right after this call.
		possibleBeatsSub = BeatsSubdivision.calculatePossible(timeSigNum, timeSigDen);
		for (BeatsSubdivision poss : possibleBeatsSub)
		{
			if (poss.equals(beatsSub))
				return;
		}
		beatsSub = possibleBeatsSub.get(0);
	}
	
	public int calcIndexForDuration()
	{
		for (int i = 0; i < possibleBeatsSub.size(); i++)
		{
			if (possibleBeatsSub.get(i).equals(beatsSub))
				return i;
		}
		return -1;
	}
	
	public int getAccentedBeat()
	{
		return accentedBeat;
	}
	
	public int[] getBeat(int index)
	{
		return new int[] { beats[0][index], beats[1][index], beats[2][index] };
	}
	
	public void setBeat(int line, int index, int value)
	{
		beats[line][index] = value;
	}
	
	public boolean setBeats(int[][] beats)
	{
		boolean result = false;
		// accentedBeat is recomputed first so the size check matches the current signature; only
		// the length of beats[0] is checked, and the values go into the existing grid.
		accentedBeat = 48 / (beatsSub.getDuration() * timeSigDen);
		if (beats != null && beats.length == 3 && beats[0].length == accentedBeat * timeSigNum)
		{
			for (int i = 0; i < beats.length; i++)
			{
				for (int j = 0; j < beats[i].length; j++)
				{
					setBeat(i, j, beats[i][j]);
				}
			}
			result = true;
		}
		return result;
	}
	
	public void setDefaultBeats()
	{
		accentedBeat = 48 / (beatsSub.getDuration() * timeSigDen);
		beats = new int[3][accentedBeat * timeSigNum];
		for (int i = 0; i < accentedBeat * timeSigNum; i++)
		{
			if (i == 0)
				beats[0][i] = 1;
			else if (i % accentedBeat == 0)
				beats[1][i] = 1;
			else
				beats[2][i] = 1;
		}
	}
	
	public int[][] getBeats()
	{
		// Returns the live array, so writes through it change this pattern.
		return beats;
	}
	
	public String toString()
	{
		String toReturn = "Name: " + name + "\n";
		toReturn += "Repetitions: " + repetitions + "\n";
		toReturn += "BPM: " + bpm + "\n";
		toReturn += "Time Signature: " + getTimeSigString() + "\n";
		toReturn += "Beats Subdivision: " + getBeatDurationName() + "\n";
		for (int i = 0; i < 3; i++)
		{
			toReturn += "Beats Line " + (i + 1) + ": " + Arrays.toString(beats[i]) + "\n";
		}
		// Drops the trailing newline; fromString reads these eight lines by position.
		return toReturn.substring(0, toReturn.length() - 1);
	}
	
	public static Pattern fromString(String s)
	{
		try
		{
			String[] lines = s.split("\n");
			for (int i = 0; i < lines.length; i++)
				lines[i] = lines[i].substring(lines[i].indexOf(":") + 2);
			
			String name = lines[0].equals("null") ? null : lines[0];
			int repetitions = Integer.parseInt(lines[1]);
			int bpm = Integer.parseInt(lines[2]);
			String timeSig = lines[3];
			String divisionName = lines[4];
			int[][] beats = Utils.parseMatrix(lines[5], lines[6], lines[7]);
			
			Pattern p = new Pattern();
			p.setName(name);
			p.setRepetitions(repetitions);
			p.setBPM(bpm);
			// The signature is set before the subdivision so the name is checked against the right
			// denominator, and beats come last because both setters may reset the grid.
			p.setTimeSig(timeSig);
			p.setBeatDuration(divisionName);
			p.setBeats(beats);
			return p;
			
		}
		catch (Exception e)
		{
			// Any parse failure, such as a missing line, prints a stack trace and yields null.
			e.printStackTrace();
		}
		return null;
	}
	
	public static Pattern fromStringOfOldVersion(String s)
	{
		try
		{
			String[] fields = s.split( "\t" );
			
			int repetitions = Integer.parseInt(fields[0]);
			int bpm = Integer.parseInt(fields[1]);
			int timeSigNum = Integer.parseInt(fields[2]);
			int timeSigDen = Integer.parseInt(fields[3]);
			int beatDuration = Integer.parseInt(fields[4]);
			
			Pattern toReturn = new Pattern(null, repetitions, bpm, timeSigNum, timeSigDen, beatDuration);
			// Sized from the built pattern after its subdivision fallback; more codes than slots
			// throw and yield null.
			int[][] beats = new int[3][toReturn.accentedBeat * toReturn.timeSigNum];
			// fields[5] is a bracketed list such as "[2, 0, 1, 0]", where code 2 marks the first
			// beat, 1 an accented beat and 0 an unaccented one.
			String[] oldBeats = fields[5].substring(1, fields[5].length() - 1).split(", ");
			
			for (int i = 0; i < oldBeats.length; i++)
			{
				switch (Integer.parseInt(oldBeats[i]))
				{
				case 0: 
					beats[2][i] = 1;
					break;
				case 1: 
					beats[1][i] = 1;
					break;
				case 2: 
					beats[0][i] = 1;
				}
			}
			toReturn.setBeats(beats);
			return toReturn;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public boolean equals(Object o)
	{
		return o instanceof Reproducible ? equals((Reproducible) o) : false;
	}
	
	@Override
	public int hashCode()
	{
		return name == null ? 0 : name.hashCode();
	}
	
	public boolean equals(Reproducible r)
	{
		if (r instanceof Pattern && (((Pattern)r).name != null &&
				((Pattern)r).name.equals(name) ||
				((Pattern)r).name == null && name == null))
			return equalsButName((Pattern)r);
		else
			return false;
	}
	
	public boolean equalsButName(Reproducible r)
	{
		if (r instanceof Pattern)
		{
			Pattern p = (Pattern)r;
			return p.repetitions == repetitions && p.bpm == bpm &&
					p.timeSigNum == timeSigNum && p.timeSigDen == timeSigDen &&
					p.beatsSub.getDuration() == beatsSub.getDuration() &&
					Arrays.deepEquals(p.beats, beats);
		}
		return false;
	}
}
