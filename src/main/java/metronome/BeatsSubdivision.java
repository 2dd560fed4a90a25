/*
 * Names the note values a beat can be split into, each with a length in 48ths of a whole, and
 * finds them by label or by length. calculatePossible gives the values a denominator allows, in a
 * fixed order whose first entry Pattern uses as its fallback.
 */
package metronome;

import java.util.ArrayList;

public enum BeatsSubdivision
{
	// The durations are in 48th of a whole.
	// The names are measured in partitions of a whole.
	SEDICESIMITERZ("16T", 2), SEDICESIMI("16", 3),
	OTTAVITERZ("8T", 4), OTTAVI("8", 6),
	QUARTITERZ("4T", 8), QUARTI("4", 12);
			
	
	private BeatsSubdivision(String Name, int Duration)
	{
		name = Name;
		duration = Duration;
	}
	
	private String name;
	private int duration;
	
	public String getName()
	{
		return name;
	}
	
	public int getDuration()
	{
		return duration;
	}
	
	/**
	 * Returns null when no label matches.
	 */
	public static BeatsSubdivision calcBeatsSubdivision(String name)
	{
		for (BeatsSubdivision bs : values())
		{
			if (bs.getName().equals(name))
				return bs;
		}
		return null;
	}
	
	public static BeatsSubdivision calcBeatsSubdivision(int d)
	{
		for (BeatsSubdivision bs : values())
		{
			if (bs.getDuration() == d)
				return bs;
		}
		return null;
	}
	
	/**
	 * The result depends only on den, since num is not read. For den 8 it holds OTTAVI, SEDICESIMI
	 * and SEDICESIMITERZ, and for den 16 only SEDICESIMI.
	 */
	public static ArrayList<BeatsSubdivision> calculatePossible(int num,  int den)
	{
		ArrayList<BeatsSubdivision> possibili = new ArrayList<BeatsSubdivision>();
		if (den < 8)
			possibili.add(QUARTI);
		if (den < 4)
			possibili.add(QUARTITERZ);
		if (den < 16)
			possibili.add(OTTAVI);
		if (den < 8)
			possibili.add(OTTAVITERZ);
		possibili.add(SEDICESIMI);
		if (den < 16)
			possibili.add(SEDICESIMITERZ);		
		return possibili;
	}	
}
