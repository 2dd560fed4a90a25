/*
 * Persists patterns, songs and playlists as text files in the app's private storage, keyed by a
 * type ID (0, 1 or 2) that selects the file extension and the external-storage subfolder. A name
 * becomes a file name by appending the extension, and listing works the other way: it filters
 * Context.fileList() by extension and strips it off. Loading goes from getSavedNames through the
 * private getSaved(Context, String) and get(File) to raw text, which the typed loaders hand to
 * each model's fromString. Saving runs back through the two private save overloads, and import,
 * export to external storage, deletion and the conversion of extension-less song files build on
 * the same helpers.
 */
package utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import metronome.Pattern;
import metronome.Playlist;
import metronome.Reproducible;
import metronome.Song;

public class FileManager {

	
	/**
	 * Characters that removeUnallowedChars replaces with '-'. The dot is not listed, so extensions
	 * survive sanitizing.
	 */
	final static char[] UNALLOWED_CHARS = {'|','\\','?','*','<','"','\'',':','>','/'
		,'+',',',';','=','[',']'};

	/**
	 * Writable only when the volume is fully mounted; a read-only mount returns false here but
	 * true in isExternalStorageReadable.
	 */
	public static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	public static boolean isExternalStorageReadable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * @return null for an unknown reproducible ID, the corresponding file extension otherwise
	 */
	
	public static String getFileExt (int reproducibleTypeID) {
		
		String toReturn = null;
		
		// IDs 0, 1 and 2 mean pattern, song and playlist throughout the class. getSDDir and
		// getImportableType use the same mapping, so all three must change together.
		switch (reproducibleTypeID) {
		
			case 0: 
				toReturn = ".pmn";
				break;
				
			case 1:
				toReturn = ".pms";
				break;
				
			case 2:
				toReturn = ".pmp";
				break;
				
			default: break;
		
		}
		
		return toReturn;
		
	}
	
	/**
	 * Subfolder under the external "Progressive Metronome" folder that saveToSD writes into; null
	 * for any ID other than 0, 1 or 2.
	 */
	public static String getSDDir (int reproducibleTypeID) {
		
		String toReturn = null;
		
		switch (reproducibleTypeID) {
		
			case 0: 
				toReturn = "Patterns";
				break;
				
			case 1:
				toReturn = "Songs";
				break;
				
			case 2:
				toReturn = "Playlists";
				break;
				
			default: break;
		
		}
		
		return toReturn;
		
	}
	
	/**
	 * 
	 * @param f File to be inspected
	 * @return Reproducible ID depending on the file extension, 
	 * <br><code>-1</code> if unknown extension or directory
	 */
	
	public static int getImportableType (File f) {
		
		int toReturn = -1;
		
		// Directories give -1 even if their name ends with a known extension. The match is
		// case-sensitive, so "beat.PMN" also gives -1.
		if ( !f.isDirectory() ) {
			
			String fileName = f.getName();
			
			if ( fileName.endsWith(".pmn") ) toReturn = 0;
			else if ( fileName.endsWith(".pms") ) toReturn = 1;
			else if ( fileName.endsWith(".pmp") ) toReturn = 2;
			
		}
		
		return toReturn;
		
	}
	
	/**
	 * Null or empty input gives null; otherwise every listed character becomes '-', e.g. "a/b:c"
	 * gives "a-b-c", while spaces and dots are kept.
	 */
	public static String removeUnallowedChars (String toBeTrimmed) {
		
		if (toBeTrimmed == null || toBeTrimmed.length() == 0) return null;
		
		String toReturn = toBeTrimmed;
		
		for (int i = 0; i < UNALLOWED_CHARS.length; i++) 
			if (toReturn.indexOf(UNALLOWED_CHARS[i]) > -1)
				toReturn = toReturn.replace(UNALLOWED_CHARS[i], '-');
			
		return toReturn;
	}
	
	/**
	 * Used to sort the list of saved file names alphabetically
	 * 		(case sensitive)
	 * @return the sorted ArrayList
	 */
	
	private static ArrayList<String> sort (ArrayList<String> toSort) {
		
        // In-place bubble sort: each pass moves the largest remaining name to index i-1, and a
        // pass with no swaps ends the loop early. String.compareTo orders uppercase letters before
        // lowercase.
        for (int i = toSort.size(); i > 1; i--) {

            boolean sorted = true;

            for (int j = 0; j < i - 1; j++)

                if ( toSort.get(j).compareTo(toSort.get(j + 1)) > 0 ) {

                    sorted = false;

                    // Swaps neighbours: removing index j shifts the next element into j, and
                    // reinserting at j+1 puts the removed one after it, so [b, a] becomes [a, b].
                    toSort.add(j + 1, toSort.remove(j));

                }
            
            if (sorted) break;

        }

        return toSort;
		
	}
	
	/**
	 * Use this only in combination with getSaved(Context context, String name)
	 * @return an ArrayList of String representation of each reproducible
	 */
	
	public static ArrayList<String> getSaved (Context context, int reproducibleTypeID) {
		
		ArrayList<String> toReturn = new ArrayList<String>();
		
		ArrayList<String> names = getSavedNames(context,reproducibleTypeID);
		
		// Null, not an empty list, means nothing of this type is saved. Entries follow the sorted
		// name order, and an entry is null when its file could not be read or is empty.
		if (names == null || names.size() == 0) return null;
		
		for (String name : names) 
			toReturn.add( getSaved(context, name + getFileExt(reproducibleTypeID) ) );
		
		if (toReturn.size() == 0) toReturn = null;
		
		return toReturn;
	}
	
	public static String getSaved (Context context, int reproducibleTypeID, String name) {
		
		// The name comes without extension; for an unknown type ID getFileExt returns null, which
		// concatenation turns into the text "null".
		return getSaved(context, name + getFileExt(reproducibleTypeID) );
			
	}
	
	/**
	 * Use this only in combination with getSavedNames(Context context)
	 * @param fileName with its extension
	 * @return the String representation of the saved file, if saved,
	 * 		<br><code>null</code> otherwise
	 */
	
	private static String getSaved (Context context, String fileName) {
				
		String toReturn = null;
		
		// Names that removeUnallowedChars would alter are refused with null. Because save
		// sanitizes instead of refusing, an item saved as "a/b" is stored as "a-b" and can only be
		// read back under that name.
		if (fileName != null && fileName.length() != 0)
			if ( removeUnallowedChars(fileName).equals(fileName) ) {
		
				String filepath = context.getFileStreamPath(fileName).getPath();
	    
				toReturn = get(new File(filepath));
			}
		
		return toReturn;
		
	}
	
	/**
	 * Returns the content of the given file
	 * @return the content, <code>null</code> if empty or errors occur
	 */
	
	private static String get (File f) {
		
		String toReturn = null;
		
		String temp = "";
		
		// Any exception, such as a missing file, is printed and leaves the result null.
		try (BufferedReader br = new BufferedReader(new FileReader(f))) {
	      
	      
			String line;

			while ( (line = br.readLine()) != null ) temp += (line + "\n");
			
			br.close();
			
			// Drops the last appended newline: a file holding "a\nb\n" builds "a\nb\n" and returns
			// "a\nb". A file with no characters returns null.
			if (temp.length() != 0) toReturn = temp.substring(0,temp.length()-1);
	    
		} catch (Exception e) {
			e.printStackTrace();
	    }
		
		return toReturn;
		
	}
	
	/**
	 * 
	 * @return a sorted ArrayList containing the names of the saved reproducibles of the given type,
	 * <br/> without the ".pmn", ".pms" or ".pmp" suffix, <code>null</code> if there are none
	 */
	
	public static ArrayList<String> getSavedNames (Context appContext, int type) {
		
		ArrayList<String> toReturn = new ArrayList<String> ();
		
		// fileList() names every file in the app's private files directory, of all types and also
		// without extension.
		String[] allNames = appContext.fileList();
		
		if (allNames == null) return null;
		
		for (String s : allNames) {
			
			 // -1 marks a file with none of the three extensions, so asking for type -1 selects
			 // exactly those files, which convertOldToNew relies on.
			 int itsType = -1;
			 
			 if (s.endsWith(".pmn")) itsType = 0;
			 else if (s.endsWith(".pms")) itsType = 1;
			 else if (s.endsWith(".pmp")) itsType = 2;
			 
			 if (itsType == type) {
				 String name;
				 // All three extensions are four characters long, so "Rock.pms" becomes "Rock";
				 // extension-less names are kept whole.
				 if (itsType >= 0) 
					 name = s.substring(0, s.length() - 4);
				 else name = s;
				 toReturn.add(name);
			 }
			 
		}
		
		if (toReturn.size() == 0) return null;
		
		toReturn = sort(toReturn);
			
		return toReturn;
		
	}
	
	public static ArrayList<Pattern> getSavedPatterns (Context appContext) {
		
		ArrayList<Pattern> toReturn = new ArrayList<Pattern>();
		
		ArrayList<String> savedPatterns = getSaved(appContext, 0);
		
		// Null when nothing is saved; otherwise each stored text, including null entries from
		// unreadable files, goes to Pattern.fromString in name order.
		if (savedPatterns != null && savedPatterns.size() != 0)

			for (String toBeParsed:savedPatterns) toReturn.add( Pattern.fromString(toBeParsed) );
		
		else toReturn = null;
		
		return toReturn;
		
	}
	
	public static ArrayList<Song> getSavedSongs (Context appContext) {
		
		ArrayList<Song> toReturn = new ArrayList<Song>();
		
		ArrayList<String> savedSongs = getSaved(appContext, 1);
	
		// Same flow as getSavedPatterns, with type 1 and Song.fromString.
		if (savedSongs != null && savedSongs.size() != 0)
		
			for (String toBeParsed:savedSongs) toReturn.add( Song.fromString(toBeParsed) );
		
		else toReturn = null;
		
		return toReturn;
		
	}
	
	public static ArrayList<Playlist> getSavedPlaylists (Context appContext) {
		
		ArrayList<Playlist> toReturn = new ArrayList<Playlist>();
		
		ArrayList<String> savedPlaylists = getSaved(appContext, 2);
		
		// Same flow as getSavedPatterns, with type 2 and Playlist.fromString.
		if (savedPlaylists != null && savedPlaylists.size() != 0)
		
			for (String toBeParsed:savedPlaylists) toReturn.add( Playlist.fromString(toBeParsed) );
		
		else toReturn = null;
		
		return toReturn;
		
	}
	
	public static boolean checkDataExist (Context appContext, int reproducibleTypeID, String name) {
		
		if (name == null || name.length() == 0) return false;
		
		ArrayList<String> savedNames = getSavedNames(appContext, reproducibleTypeID);
		
		if (savedNames == null || savedNames.size() == 0) return false;
		
		// Compares against names without extension, case-sensitively.
		return (savedNames.contains(name));
		
	}
	
	public static String newName (Context appContext, int reproducibleTypeID, String name) {
		
		if (name == null || name.length() == 0) return null;
			
		ArrayList<String> names = getSavedNames(appContext,reproducibleTypeID);
		
		// A counter is always appended, even when the bare name is free; with nothing saved of
		// this type the result is name + " #1".
		if (names == null || names.size() == 0) return name + " #1";
		
		String toReturn = null;
		
		// Tries " #1", " #2" and so on up to the first unused one, so with "Beat #1" and "Beat #2"
		// saved, "Beat" yields "Beat #3".
		for (int i = 1;; i++) {
			
			toReturn = name + " #" + i;
			
			if (!names.contains(toReturn)) break;
			
		}	
		
		return toReturn;
		
	}	
	
	/**
	 * FileWriter truncates an existing file, so this overwrites it. The result is true only when
	 * write and flush finished without an exception; an exception is printed.
	 */
	private static boolean save (File dest, String content) {
		
		boolean toReturn = false;
		
    	try (BufferedWriter bw = new BufferedWriter(new FileWriter(dest))) {
    				
    		
    		bw.write(content);
    		
    		bw.flush();
    		
    		bw.close();
    		
    		toReturn = true;
    		
		} catch (Exception e) { e.printStackTrace(); }
    	
    	return toReturn;
		
	}
	
	/**
	 * 
	 * @param context The application context
	 * @param fileName The name of the file with its extension, 
	 * 		must not contain the filepath or any backslash character
	 * @param item String representation of a reproducible object
	 * @return <code>true</code> if saved correctly, <code>false</code> otherwise
	 */
	
	private static boolean save (Context context, String fileName, String item) {
		
		boolean toReturn = false;
		
		if (fileName != null && fileName.length() != 0) {
		
			// Unlike getSaved, this sanitizes the name rather than refusing it, so a '/' in the
			// name becomes '-' before the path is resolved.
			String filepath = context.getFileStreamPath(removeUnallowedChars(fileName)).getPath();
		    			
	    	File dest = new File(filepath);
    		
    		toReturn = save(dest, item);

		}
    	
    	return toReturn;
		
	}
	
	public static boolean save (Context context, int reproducibleTypeID, String name, String item) {
		
		// The caller passes the bare name; the type's extension is appended before sanitizing, and
		// an existing file of that name and type is replaced.
		return save ( context, name + getFileExt(reproducibleTypeID), item);
		
	}

	public static int doImport (Context context, ArrayList<File> toBeImported) {
		
		// -1 means a null or empty list; otherwise the result counts files parsed and saved.
		// Directories, unknown extensions and files that fail to parse are skipped without error.
		int toReturn = -1;
		
		if (toBeImported == null || toBeImported.size() == 0) return toReturn;
		
		toReturn = 0;
		
		Reproducible tempReproducible;
		
		for (File f : toBeImported) {
		
			tempReproducible = null;
			
			switch (getImportableType(f)) {
			
				case 0: 
					tempReproducible = Pattern.fromString( get(f) );
					break;
					
				case 1:
					tempReproducible = Song.fromString( get(f) );
					
					// Song text the current format cannot parse is retried with the older format,
					// which carries no name, so the file name without extension is used, e.g.
					// "Rock.pms" gives "Rock". Each get(f) call reads the file again.
					if (tempReproducible == null) {
						tempReproducible = Song.fromStringOfOldVersion( get(f) );
						String name = f.getName();
						if (tempReproducible != null) tempReproducible.setName(name.substring(0, name.lastIndexOf('.')));
					}
					break;
					
				case 2:
					tempReproducible = Playlist.fromString( get(f) );
					break;
					
				default: break;
			
			}
			
			if (tempReproducible != null) {
				
				String itemToSave = tempReproducible.toString();
				
				// Saved under the item's own name rather than the imported file's name, replacing
				// any private file with that name and type.
				boolean saved = save(context, getImportableType(f), tempReproducible.getName(), itemToSave);
				
				if (saved) toReturn++;
				
			}
			
		}
		
		return toReturn;
		
	}

	private static boolean saveToSD (int reproducibleTypeID, String name, String item) {
		
		boolean toReturn = false;

		// Null or empty names fail before storage is checked; valid names are sanitized as for
		// private saves.
		if (name == null || name.length() == 0) return false;

		String s = removeUnallowedChars(name);

		// Nothing is written and false returned when external storage is not mounted writable.
		if (isExternalStorageWritable()) {
		
		    File sd = Environment.getExternalStorageDirectory();
		   
		    File myDir = new File(sd,"Progressive Metronome");
		    
		    // mkdir results are not checked; if a folder is missing, FileWriter throws inside
		    // save, which then returns false.
		    if (!myDir.exists() || !myDir.isDirectory()) {
		    		
				myDir.mkdir();
				
			}
		    
	    	// Target layout is <external root>/Progressive
	    	// Metronome/<Patterns|Songs|Playlists>/<name><extension>.
	    	File mySubDir = new File(myDir, FileManager.getSDDir(reproducibleTypeID));
			
			if (!mySubDir.exists() || !mySubDir.isDirectory()) {
				
				mySubDir.mkdir();
				
			}
		   
		    String saveDestinationName = s + FileManager.getFileExt(reproducibleTypeID);
		    
		    File saveDestination = new File(mySubDir, saveDestinationName);
		    
		    // An earlier export of the same name is deleted first, so the new content replaces it.
		    if (saveDestination.exists()) saveDestination.delete();
		    
		    toReturn = save(saveDestination, item);
		    
		}
		
		return toReturn;
		
	}

	public static int saveToSD (int reproducibleTypeID, ArrayList<String> names, ArrayList<String> representations) {
		
		int toReturn = -1;
		
		if (names == null || representations == null) return toReturn;
		// Names and texts pair up by index, so both lists must be the same size or -1 is returned
		// with nothing written. The result counts successful writes: three pairs with one failure
		// give 2.
		if (names.size() != representations.size()) return toReturn;
		
		toReturn = 0;
		
		for (int i = 0; i < names.size(); i++) 
			if ( saveToSD(reproducibleTypeID, names.get(i), representations.get(i)) )
				toReturn++;
				
		return toReturn;
	}
	
	public static int delete (Context context, int reproducibleTypeID, ArrayList<String> names) {
		
		int toReturn = -1;
		
		// -1 means a null or empty list; otherwise the result counts files Context.deleteFile
		// reported removed. Names come without extension, and files that do not exist do not
		// count.
		if (names == null || names.size() == 0) return toReturn;
		
		toReturn = 0;
		
		String fileExt = getFileExt(reproducibleTypeID);
		
		for (String name:names) 
			if (context.deleteFile(name + fileExt))
				toReturn++;
		
		return toReturn;		
		
	}

	/**
	 * We are going to convert all PMS saved with old version of the program, so that
	 * they can be read properly with this one
	 */
	
	public static void convertOldToNew (Context context) {
		
		// Type -1 lists the private files with none of the three extensions, under their full
		// names.
		ArrayList<String> names = FileManager.getSavedNames(context, -1);
		
		if (names != null)
		
			for (String name : names) {
				
				// name is a String, so this calls the private reader that takes a complete file
				// name.
				String unparsedSongData = FileManager.getSaved(context, name);
				
				Song tempSong = Song.fromStringOfOldVersion(unparsedSongData);
				
				// Files that do not parse as an old-format song stay untouched.
				if (tempSong != null) {
					
					tempSong.setName(name);
					
					boolean saved = FileManager.save( context, name + ".pms", tempSong.toString() );
					
					// The extension-less original is deleted only after the .pms copy was written,
					// so a failed save keeps it for a later run.
					if (saved) context.deleteFile(name);
					
				}
				
			}
		
		
	}
	
}
