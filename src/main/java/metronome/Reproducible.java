package metronome;

import android.content.res.Resources;

/**
 * A named, timed item that can summarise itself for display.
 */
public interface Reproducible {
	public String getName();
	public void setName(String name);
	/**
	 * @param res used for plurals or other translations in language dependent texts
	 * @return the text describing the infos of the Reproducible
	 * (e.g. "3 songs, 11:20" for a Playlist)
	 */
	public String getSum(Resources res);
	public long getDurationInMillis();
	/**
	 * @return true if this Reproducible will loop forever
	 */
	public boolean isInfinite();
}
