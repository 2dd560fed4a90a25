/*
 * Holds a named, ordered list of songs, summarises it for display and converts it to text that
 * fromString reads back into a Playlist.
 */
package metronome;

import android.content.res.Resources;

import com.misopeth.progressivemetronome.R;

import java.util.Collection;

import utils.Time;

public class Playlist extends ListedReproducible<Song>{
	public Playlist(){
		super();
	}
	
	public Playlist(String name){
		super();
		setName(name);
	}

	public Playlist(Song song){
		super();
		add(song);
	}

	public Playlist(String name, Collection<Song> c){
		super();
		setName(name);
		addAll(c);
	}

	public Playlist(Playlist playlist){
		this(playlist.getName(), playlist);
	}

	@Override
	public String getSum(Resources res){
		// Empty or infinite playlists fall back to the superclass summary.
		if(!isEmpty() && !isInfinite()){
			return size()+" "+res.getQuantityString(R.plurals.songs, size())+", "+Time.labeledAutoCrop(res, getDurationInMillis());
		}
		return super.getSum(res);
	}
	
	@Override
	public String toString(){
		String toReturn = "";
		toReturn += "Name: "+name+"\n";
		for(int i=0;i<size();i++){
			toReturn += "Song "+(i+1)+":\n";
			toReturn += "\t"+get(i).toString().replace("\n", "\n\t")+"\n";
		}
		// Drops the final newline; with no songs, this is the one after the name.
		toReturn = toReturn.substring(0, toReturn.length()-1);
		return toReturn;
	}
	
	/**
	 * @param str
	 * @return the Playlist corresponding to str (returned from Playlist.toString() )
	 */
	public static Playlist fromString(String str){
		try{
			// Splits at each "Song N:" header, including newlines before it; the first piece is
			// the name line.
			String[] strs = str.split("\n*Song [0-9]*:\n");
			// Skips the colon and the following space.
			strs[0] = strs[0].substring(strs[0].indexOf(":")+2);
			// toString writes a null name as "null", so that text is read back as null.
			String name = strs[0].equals("null")?null:strs[0];
			Playlist playlist = new Playlist(name);
			for(int i=1;i<strs.length;i++){
				playlist.add(Song.fromString(strs[i]));
			}
			return playlist;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
