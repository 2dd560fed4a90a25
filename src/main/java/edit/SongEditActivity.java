/*
 * Edits a song, a list of patterns, by swapping a song fragment and a pattern fragment in one
 * container, with actualEditingId set to 1 for the song and 0 for a pattern. Opening a pattern
 * copies the song into modifiedSong; editItemDone writes the pattern back into that copy at
 * patternPos, and the song fragment is then rebuilt from it. mItem holds the last saved song and
 * is compared with the fragment's song to mark unsaved changes and to decide whether leaving needs
 * a discard dialog. onSaveInstanceState writes the same keys that loadArgs reads.
 */
package edit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.misopeth.progressivemetronome.R;

import dialogfragments.DiscardChangesDialog;
import dialogfragments.EditNameDialog;
import dialogfragments.LoadSavedDialog;
import dialogfragments.SongParamsDialog;

import metronome.Pattern;
import metronome.Song;

import play.PatternPlayActivity;
import play.SongPlayActivity;

import utils.FileManager;
import utils.Utils;

public class SongEditActivity extends ListedEditActivity<Song, Pattern> {

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("actual_editing_id", actualEditingId);
		
		// While a pattern is shown, the song fragment is gone, so the song's unsaved edits live
		// only in modifiedSong and must be stored next to the pattern.
		switch (actualEditingId) {
		case 0: //pattern
			outState.putString("modified_pattern", patternFrag.getItem().toString());
			outState.putInt("pattern_position", patternPos);
			outState.putBoolean("pattern_add_as_new", patternAddAsNew);
			outState.putString("modified_song", modifiedSong.toString());
			break;
		case 1: //song
			outState.putString("modified_song", songFrag.getItem().toString());
			break;
		}
	}
	
	@Override
	protected void loadArgs(Bundle args) {
		// With no arguments, start a new song with a name from FileManager.newName and show the
		// song view.
		if (args == null) {
			mItem = new Song(FileManager.newName(this, 1, "NewSong"));
			actualEditingId = 1;
		} else {
			if (args.containsKey("item"))
				mItem = Song.fromString(args.getString("item"));
			else
				mItem = new Song(FileManager.newName(this, 1, "NewSong"));
			
			// A missing id defaults to 1 so onCreate opens on the song.
			if (args.containsKey("actual_editing_id"))
				actualEditingId = args.getInt("actual_editing_id");
			else
				actualEditingId = 1;

			if (args.containsKey("modified_song"))
				modifiedSong = Song.fromString(args.getString("modified_song"));
			
			if (args.containsKey("modified_pattern"))
				modifiedPattern = Pattern.fromString(args.getString("modified_pattern"));

			if (args.containsKey("pattern_position"))
				patternPos = args.getInt("pattern_position");

			if (args.containsKey("pattern_add_as_new"))
				patternAddAsNew = args.getBoolean("pattern_add_as_new");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int previousEditingId = actualEditingId; //memorize it because the setter will overwrite
		// The song fragment must exist first because switchToPatternFrag copies
		// songFrag.getItem(); here it is built from the restored modifiedSong, then the pattern
		// view is reopened on top.
		switchToSongFrag();
		 //this will also set actualEditingId as expected
		
		if (previousEditingId == 0) //previous was pattern
			switchToPatternFrag();
	}
	
	/**
	 * Passes the saved song as "item" and any pattern-edited copy as "modified_item", which
	 * SongEditFragment prefers.
	 */
	protected void switchToSongFrag() {
		actualEditingId = 1;
		
		final FragmentManager fm = getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		final Bundle args = new Bundle();
		
		songFrag = new SongEditFragment();
		if (modifiedSong != null)
			args.putString("modified_item", modifiedSong.toString());
		args.putString("item", mItem.toString());
		songFrag.setArguments(args);
		
		ft.replace(R.id.fragment, songFrag);
		ft.commit();
		// Runs the replace at once so the new fragment is in place before notifyDataSetChanged
		// reads its item.
		fm.executePendingTransactions();
		notifyDataSetChanged();
		// From here the song fragment holds the edits, so the copy is dropped.
		modifiedSong = null;
	}
	
	protected void switchToPatternFrag() {
		// This copy is what editItemDone changes and what notifyDataSetChanged compares the
		// pattern against.
		modifiedSong = new Song(songFrag.getItem());
		actualEditingId = 0;

		
		final FragmentManager fm = getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		final Bundle args = new Bundle();
		
		patternFrag = new PatternEditFragment();
		if (modifiedPattern != null)
			args.putString("modified_item", modifiedPattern.toString());
		
		// Adding at 0 starts from a blank pattern; adding elsewhere copies the pattern before it
		// with its name cleared, e.g. adding to a 3-pattern song gives patternPos 3 and copies
		// index 2; editing loads the pattern at patternPos.
		if (patternAddAsNew) {
			if (patternPos == 0)
				args.putString("item", new Pattern().toString());
			else {
				final Pattern toAdd = new Pattern(modifiedSong.get(patternPos - 1));
				toAdd.setName(null); //copy it sets the same name
				args.putString("item", toAdd.toString());
			}
		} else
			args.putString("item", modifiedSong.get(patternPos).toString());

		//assure that the user can't create infinite patterns inside an infinite song
		args.putBoolean("cannot_infinite", 
				!(modifiedSong.size() == 0 || modifiedSong.size() == 1 && !patternAddAsNew));
		
		// cannot_infinite is false only for an empty song or when editing its only pattern; adding
		// to a 1-pattern song gives true.
		patternFrag.setArguments(args);
		
		ft.replace(R.id.fragment, patternFrag);
		ft.commit();
		fm.executePendingTransactions();
		notifyDataSetChanged();
		// Used once, just after a state restore.
		modifiedPattern = null;
	}
	
	
	//menu controller
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int menuId;

		// The three menus hold different items, so onPrepareOptionsMenu checks each item before
		// using it.
		if (actualEditingId == 0) //pattern
			menuId = R.menu.edit_listed_child;
		else if (actualEditingId == 1 && songFrag.toPaste != null) //song + pasting
			menuId = R.menu.edit_listed_pasting;
		else //song, editing
			menuId = R.menu.edit_listed;
			
		getMenuInflater().inflate(menuId, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu != null) {
			if (menu.findItem(R.id.load_saved) != null) {
				// Load saved is shown only if there is a savedPatterns list.
				boolean hasSaved = savedPatterns != null;
				menu.findItem(R.id.load_saved).setVisible(hasSaved);
			}
			
			if (menu.findItem(R.id.add_child) != null) { //pattern
				menu.findItem(R.id.add_child).setVisible(false);
			}
			
			if (menu.findItem(R.id.add) != null) { //song
				// A one-repetition pattern is passed to ask the fragment whether one more pattern
				// could be added.
				Pattern p = new Pattern(); p.setRepetitions(1); //dummy pattern
				boolean canAdd = songFrag.canAdd(p);
				menu.findItem(R.id.add).setVisible(canAdd);
			}
			
			if (menu.findItem(R.id.paste) != null) { //song
				boolean canPaste = songFrag.canPaste();
				menu.findItem(R.id.paste).setVisible(canPaste);
			}
			
			if (menu.findItem(R.id.save) != null) {
				// Save and play are hidden while the song is empty.
				boolean empty = songFrag.getItem().isEmpty();
				menu.findItem(R.id.save).setVisible(!empty);
			}

			if (menu.findItem(R.id.play) != null) {
				boolean empty = songFrag.getItem().isEmpty();
				menu.findItem(R.id.play).setVisible(!empty);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add:
			// Position size with addAsNew appends a pattern at the end.
			showEditItemFragment(songFrag.getItem().size(), true);
			return true;
		case R.id.save:
			String newName = songFrag.getItem().getName();
			// An empty or already used name opens the name dialog with hasToSave true, and
			// onEditNameConfirm then saves.
			if (newName == null || newName.length() == 0 || FileManager.checkDataExist(this, 1, newName))
				EditNameDialog.newInstance(songFrag.getItem().getName(), true, 1).show(getSupportFragmentManager(), "edit_name_dialog");
			else
				saveChanges();
			return true;
		case R.id.play:
			Song s = songFrag.getItem();
			
			Intent i;
			// An infinite song plays as its first pattern, given "Infinite Pattern" as its name if
			// it has none, with the whole song sent too.
			if (s.isInfinite()) {
				i = new Intent(this, PatternPlayActivity.class);
				Pattern p = new Pattern(s.get(0));
				if (p.getName() == null || p.getName().length() == 0)
					p.setName("Infinite Pattern");
				i.putExtra("item", p.toString());
				i.putExtra("song", s.toString());
			} else {
				i = new Intent(this, SongPlayActivity.class);
				i.putExtra("item", s.toString());
			}
			startActivity(i);
			return true;
		case R.id.load_saved:
			LoadSavedDialog lsDia =  LoadSavedDialog.newInstance(savedPatterns);
			lsDia.show(getSupportFragmentManager(), "load_saved_dialog");
			return true;
		case R.id.paste:
			songFrag.paste(songFrag.getItem().size());
			return true;
		case R.id.dont_paste:
			songFrag.deleteCopy();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	//received events
	
	@Override
	public void onSongParamsConfirm(Song song) {
		// Song parameters apply only while the song is shown, and a copy is stored.
		if (actualEditingId == 1) //song
			songFrag.setItem(new Song(song));
	}
	
	@Override
	public void onEditNameConfirm(String newName, boolean hasToSave) {
		switch (actualEditingId) {
		case 0: //pattern
			patternFrag.getItem().setName(newName);
			notifyDataSetChanged();
			break;
		case 1: //song
			songFrag.getItem().setName(newName);
			if (hasToSave) {
				saveChanges();
			} else
				notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (actualEditingId) {
		case 0: //pattern
			final DialogFragment dialog = EditNameDialog.newInstance(patternFrag.getItem().getName(), false);
			dialog.show(getSupportFragmentManager(), "edit_name_dialog");
			break;
		case 1: //song
			SongParamsDialog oDia = SongParamsDialog.newInstance(songFrag.getItem(), true);
			oDia.show(getSupportFragmentManager(), "song_params_dialog");
			break;
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes savedPatterns; the chosen saved pattern replaces the one in the pattern
		// fragment.
		String sp = FileManager.getSaved(this, 0, savedPatterns[which]);
		Pattern p = Pattern.fromString(sp);
		patternFrag.setItem(p);
	}
	
	
	//other methods
	
	@Override
	protected void showEditItemFragment(int position, boolean addAsNew) {
		// Both values are read by switchToPatternFrag and later by editItemDone.
		patternPos = position;
		patternAddAsNew = addAsNew;
		switchToPatternFrag();
	}
	
	@Override
	protected void editItemDone() {
		final Pattern edited = new Pattern(patternFrag.getItem());
		// Editing removes the old pattern and inserts at the same index; adding inserts at
		// patternPos, shifting later patterns.
		if (!patternAddAsNew)
			modifiedSong.remove(patternPos);
		modifiedSong.add(patternPos, edited);
		// Going back rebuilds the song fragment from modifiedSong, now holding the pattern.
		navigateUp();
	}
	
	@Override
	protected void navigateUp() {
		switch (actualEditingId) {
	    case 0: //pattern
	    	// switchToSongFrag does not read patternFrag, so leaving without editItemDone drops
	    	// the pattern's changes.
	    	switchToSongFrag();
	    	break;
	    case 1: //song
			// An empty song or one equal to the saved mItem closes at once; otherwise a discard
			// dialog is shown.
			if (songFrag.getItem().isEmpty() || mItem.equals(songFrag.getItem()))
				finish();
			else {
				final DiscardChangesDialog dialog = new DiscardChangesDialog();
				dialog.show(getSupportFragmentManager(), "discard_changes_dialog");
			}
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		String modified = "";
		switch (actualEditingId) {
		case 0: //pattern, top bar
			// A newly added pattern has no original to compare against, so it is never marked with
			// "*".
			if (!patternAddAsNew) {
				if (modifiedSong.get(patternPos).equals(patternFrag.getItem()))
					modified = "";
				else
					modified = "*";
			}
			
			String patternName = patternFrag.getItem().getName();
			if (patternName == null || patternName.length() == 0) patternName = getString(R.string.unnamed);
			String songName = modifiedSong.getName();
			if (songName == null || songName.length() == 0) songName = getString(R.string.unnamed);
			
			title.setText(getString(R.string.pattern) + ": " + modified + patternName);
			subtitle.setVisibility(View.VISIBLE);
			subtitle.setText(getString(R.string.from) + " \"" + songName +"\"");
			break;
		case 1: //song, top bar
			// The star shows when the song differs from the last saved copy in mItem.
			if (mItem.equals(songFrag.getItem()))
				modified = "";
			else
				modified = "*";

			songName = songFrag.getItem().getName();
			if (songName == null || songName.length() == 0) songName = getString(R.string.unnamed);

			title.setText(getString(R.string.song) + ": " + modified + songName);
			subtitle.setVisibility(View.GONE);
			break;
		}
		invalidateOptionsMenu(); //update saved/not saved menu items
	}
	
	protected void saveChanges() {
		// mItem is updated even if the write fails, so the title loses its "*" either way.
		mItem = new Song(songFrag.getItem());
		if (FileManager.save(this, 1, mItem.getName(), mItem.toString()))
			Utils.showToast(this, R.string.saved, Toast.LENGTH_SHORT);
		else
			Utils.showToast(this, R.string.not_saved, Toast.LENGTH_LONG);


		notifyDataSetChanged();
	}
}
