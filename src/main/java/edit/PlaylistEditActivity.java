/*
 * Edits a playlist through three nested levels, each shown as one fragment in R.id.fragment: the
 * playlist, one of its songs, and one pattern in that song. actualEditingId holds the level (2
 * playlist, 1 song, 0 pattern). Going down copies the parent's live item into modifiedPlaylist or
 * modifiedSong and records the child's position and whether it is a new insert. editItemDone
 * writes the child back into that copy, and navigateUp rebuilds the parent fragment from it. The
 * same fields go into the saved-state bundle, and onCreate replays the switches to reach the saved
 * level. Title, menu layout and item visibility follow the current level, and saving stores the
 * playlist fragment's item through FileManager.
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

import java.util.ArrayList;

import metronome.Pattern;
import metronome.Playlist;
import metronome.Song;

import play.PatternPlayActivity;
import play.PlaylistPlayActivity;

import utils.FileManager;
import utils.Utils;

public class PlaylistEditActivity extends ListedEditActivity<Playlist, Song> {

    /**
     * Working copy of the playlist while a song or pattern is open. switchToPlaylistFrag passes it
     * to the new fragment as "modified_item" and then sets it back to null.
     */
    protected Playlist modifiedPlaylist;
    /**
     * Index of the song being edited in the playlist, or the insertion index when songAddAsNew is
     * set.
     */
    protected int songPos;
    /**
     * True when the song level was opened to insert a new song at songPos rather than replace the
     * one already there.
     */
    protected boolean songAddAsNew;
    protected PlaylistEditFragment playlistFrag;
    /**
     * Names of saved songs (FileManager kind 1) for the load-saved dialog at song level. It stays
     * null when no list is returned, which hides that menu item.
     */
    protected String[] savedSongs;

    /**
     * Writes the current level's live fragment item plus the snapshots of every level above it. At
     * pattern level all three levels are stored, so each can be rebuilt. The keys match those read
     * in loadArgs.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        switch (actualEditingId) {
            case 0:
                outState.putString("modified_pattern",
                        patternFrag.getItem().toString());
                outState.putInt("pattern_position", patternPos);
                outState.putBoolean("pattern_add_as_new", patternAddAsNew);
                outState.putString("modified_song",
                        modifiedSong.toString());
                outState.putInt("song_position", songPos);
                outState.putBoolean("song_add_as_new", songAddAsNew);
                outState.putString("modified_playlist",
                        modifiedPlaylist.toString());
                break;
            case 1:
                outState.putString("modified_song",
                        songFrag.getItem().toString());
                outState.putInt("song_position", songPos);
                outState.putBoolean("song_add_as_new", songAddAsNew);
                outState.putString("modified_playlist",
                        modifiedPlaylist.toString());
                break;
            case 2:
                outState.putString("modified_playlist",
                        playlistFrag.getItem().toString());
                break;
        }
    }

    @Override
    protected void loadArgs(Bundle args) {
        // With no bundle, or no "item" key, a new playlist is started with a free name from
        // FileManager kind 2, and the level defaults to 2 (playlist).
        if (args == null) {
            mItem = new Playlist(FileManager.newName(this, 2, "NewPlaylist"));
            actualEditingId = 2;
        } else {
            if (args.containsKey("item"))
                mItem = Playlist.fromString(args.getString("item"));
            else
                mItem =
                        new Playlist(FileManager.newName(this, 2, "NewPlaylist"));
            if (args.containsKey("actual_editing_id"))
                actualEditingId = args.getInt("actual_editing_id");
            else
                actualEditingId = 2;
            // Restore state
            if (args.containsKey("modified_playlist"))
                modifiedPlaylist =
                        Playlist.fromString(args.getString("modified_playlist"));
            // Each nesting value is read only when its key is present, so a bundle saved at
            // playlist level leaves the song and pattern fields at their defaults.
            if (args.containsKey("modified_song"))
                modifiedSong =
                        Song.fromString(args.getString("modified_song"));
            if (args.containsKey("song_position"))
                songPos = args.getInt("song_position");
            if (args.containsKey("song_add_as_new"))
                songAddAsNew = args.getBoolean("song_add_as_new");
            if (args.containsKey("modified_pattern"))
                modifiedPattern =
                        Pattern.fromString(args.getString("modified_pattern"));
            if (args.containsKey("pattern_position"))
                patternPos = args.getInt("pattern_position");
            if (args.containsKey("pattern_add_as_new"))
                patternAddAsNew = args.getBoolean("pattern_add_as_new");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedSongs is filled only here, so the load dialog lists the songs that were saved when
        // the activity was created.
        ArrayList<String> savedSongsList = FileManager.getSavedNames(this, 1);
        if (savedSongsList != null)
            savedSongs = savedSongsList.toArray(new String[savedSongsList.size()]);
        int previousEditingId =
                actualEditingId;// Saved before
        // switchToPlaylistFrag replaces it
        switchToPlaylistFrag();
        // switchToSongFrag and switchToPatternFrag each read a snapshot loaded by loadArgs and
        // then set it to null. The levels must therefore be rebuilt top-down in this order.
        if (previousEditingId != 2)// Restore the song editing level
            switchToSongFrag();
        if (previousEditingId == 0)// Restore the pattern editing level
            switchToPatternFrag();
    }

    /**
     * Shows a fresh PlaylistEditFragment. It receives the last saved or loaded playlist mItem as
     * "item" and any working copy as "modified_item", which the fragment loads in preference. The
     * working copy is cleared afterwards because the fragment now holds the live playlist.
     */
    protected void switchToPlaylistFrag() {
        actualEditingId = 2;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle args = new Bundle();
        playlistFrag = new PlaylistEditFragment();
        if (modifiedPlaylist != null)
            args.putString("modified_item", modifiedPlaylist.toString());
        args.putString("item", mItem.toString());
        playlistFrag.setArguments(args);
        ft.replace(R.id.fragment, playlistFrag);
        ft.commit();
        // Runs the replacement now, so the new fragment is attached before notifyDataSetChanged
        // and the menu read from it.
        fm.executePendingTransactions();
        notifyDataSetChanged();
        modifiedPlaylist = null;// Reset
    }

    /**
     * Opens the song level. Coming from the playlist level, it first copies the fragment's live
     * playlist into modifiedPlaylist. Coming back up from a pattern, the existing copy is kept.
     * The item is a blank Song when adding, otherwise the song at songPos. A pending modifiedSong
     * is passed as "modified_item" and then cleared.
     */
    protected void switchToSongFrag() {
        if (actualEditingId == 2)
            modifiedPlaylist = new Playlist(playlistFrag.getItem());
        actualEditingId = 1;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle args = new Bundle();
        songFrag = new SongEditFragment();
        if (modifiedSong != null)
            args.putString("modified_item", modifiedSong.toString());
        if (songAddAsNew)
            args.putString("item", new Song().toString());
        else
            args.putString("item", modifiedPlaylist.get(songPos).toString());
        // A song may be infinite only if it would be the playlist's only song. That holds when the
        // playlist is empty, or when it has one song and that song is being replaced. For example,
        // size 1 while editing gives false (allowed), and size 1 while adding gives true (not
        // allowed).
        args.putBoolean(
                "cannot_infinite",
                !(modifiedPlaylist.size() == 0
                        || (modifiedPlaylist.size() == 1 && !songAddAsNew)));
        songFrag.setArguments(args);
        ft.replace(R.id.fragment, songFrag);
        ft.commit();
        fm.executePendingTransactions();
        notifyDataSetChanged();
        modifiedSong = null;// Reset
    }

    /**
     * Opens the pattern level. It is reached only from the song level, so it always snapshots the
     * song fragment's live item into modifiedSong first.
     */
    protected void switchToPatternFrag() {
        modifiedSong = new Song(songFrag.getItem());
        actualEditingId = 0;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle args = new Bundle();
        patternFrag = new PatternEditFragment();
        if (modifiedPattern != null)
            args.putString("modified_item", modifiedPattern.toString());
        // A new pattern at position 0 starts blank. At a later position it copies the pattern just
        // before it, with the name cleared. For example, adding at position 3 starts from pattern
        // 2's settings.
        if (patternAddAsNew) {
            if (patternPos == 0)
                args.putString("item", new Pattern().toString());
            else {
                Pattern toAdd =
                        new Pattern(modifiedSong.get(patternPos - 1));
                toAdd.setName(null);
                args.putString("item", toAdd.toString());
            }
        } else
            args.putString("item", modifiedSong.get(patternPos).toString());
        // If the song itself cannot be infinite, none of its patterns can be. Otherwise the same
        // only-child rule used for songs applies to patterns.
        args.putBoolean(
                "cannot_infinite",
                songFrag.cannotInfinite || !(modifiedSong.size() == 0 || (modifiedSong
                        .size() == 1 && !patternAddAsNew)));
        patternFrag.setArguments(args);
        ft.replace(R.id.fragment, patternFrag);
        ft.commit();
        fm.executePendingTransactions();
        notifyDataSetChanged();
        modifiedPattern = null;// Reset
    }

    /**
     * Chooses one of three layouts. The child menu is used for patterns, and for songs when
     * nothing is copied. The pasting menu is used when a copied item waits at song or playlist
     * level. The plain listed menu is used at playlist level with nothing copied.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        int menuId;
        if (actualEditingId == 0 || (actualEditingId == 1 && songFrag.toPaste == null))
            menuId = R.menu.edit_listed_child;
        else if ((actualEditingId == 2 && playlistFrag.toPaste != null)
                || (actualEditingId == 1 && songFrag.toPaste != null))
            menuId = R.menu.edit_listed_pasting;
        else
            menuId = R.menu.edit_listed;
        getMenuInflater().inflate(menuId, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each item is looked up first because only some of the three layouts contain it.
        if (menu != null) {
            if (menu.findItem(R.id.load_saved) != null) {
                boolean visible =
                        (actualEditingId == 0 && savedPatterns != null)
                                || (actualEditingId == 1 && savedSongs != null);
                menu.findItem(R.id.load_saved).setVisible(visible);
            }
            if (menu.findItem(R.id.add_child) != null) {
                // Probes canAdd with a one-repetition pattern. The add-child item shows only at
                // song level when the song would accept it.
                Pattern p = new Pattern();
                p.setRepetitions(1);
                boolean visible =
                        (actualEditingId == 1 && songFrag.canAdd(p));
                menu.findItem(R.id.add_child).setVisible(visible);
            }
            if (menu.findItem(R.id.done) != null) {
                boolean visible =
                        (actualEditingId == 0
                                || (actualEditingId == 1 && songFrag.getItem().size() != 0));
                menu.findItem(R.id.done).setVisible(visible);
            }
            if (menu.findItem(R.id.add) != null) {
                // Probes the playlist with a minimal song holding one single-repetition pattern.
                Pattern p = new Pattern();
                p.setRepetitions(1);
                Song s = new Song();
                s.add(p);
                boolean visible =
                        (playlistFrag.canAdd(s));
                menu.findItem(R.id.add).setVisible(visible);
            }
            if (menu.findItem(R.id.paste) != null) {
                boolean visible =
                        (actualEditingId == 1 && songFrag.canPaste())
                        || (actualEditingId == 2 && playlistFrag.canPaste());
                menu.findItem(R.id.paste).setVisible(visible);
            }
            // Save and play depend only on whether the playlist fragment's item is empty.
            if (menu.findItem(R.id.save) != null) {
                boolean visible =
                        !playlistFrag.getItem().isEmpty();
                menu.findItem(R.id.save).setVisible(visible);
            }
            if (menu.findItem(R.id.play) != null) {
                boolean visible =
                        !playlistFrag.getItem().isEmpty();
                menu.findItem(R.id.play).setVisible(visible);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.add:
                // Opens the song level with the insertion index at the end of the playlist.
                showEditItemFragment(playlistFrag.getItem().size(), true);
                return true;
            case R.id.save:
                String newName = playlistFrag.getItem().getName();
                // An empty name, or one already saved under kind 2, opens the name dialog with
                // hasToSave set, so saving continues in onEditNameConfirm. Re-saving a playlist
                // loaded under its own name therefore also asks for a name.
                if (newName == null || newName.length() == 0 ||
                        FileManager.checkDataExist(this, 2, newName)) {
                    EditNameDialog enDialog =
                            EditNameDialog.newInstance(
                                    playlistFrag.getItem().getName(), true, 2);
                    enDialog.show(getSupportFragmentManager(), "edit_name_dialog");
                } else {
                    saveChanges();
                }
                return true;
            case R.id.play:
                Intent intent;
                Playlist playlist = playlistFrag.getItem();
                // An infinite playlist plays its first song's first pattern in the pattern player,
                // with the song passed along. An unnamed pattern gets a fixed label. Any other
                // playlist goes whole to the playlist player.
                if (playlist.isInfinite()) {
                    intent = new Intent(this, PatternPlayActivity.class);
                    Song s = new Song(playlist.get(0));
                    Pattern p = new Pattern(s.get(0));
                    if (p.getName() == null || p.getName().length() == 0)
                        p.setName("Infinite Pattern");
                    intent.putExtra("item", p.toString());
                    intent.putExtra("song", s.toString());
                } else {
                    intent = new Intent(this, PlaylistPlayActivity.class);
                    intent.putExtra("item", playlist.toString());
                }
                startActivity(intent);
                return true;
            case R.id.add_child:
                showEditItemFragment(songFrag.getItem().size(), true);
                return true;
            case R.id.load_saved:
                LoadSavedDialog lsDialog = null;
                // The list depends on the level. onClick(DialogInterface, int) later indexes the
                // same array with the chosen position.
                switch (actualEditingId) {
                    case 0:
                        lsDialog = LoadSavedDialog.newInstance(savedPatterns);
                        break;
                    case 1:
                        lsDialog = LoadSavedDialog.newInstance(savedSongs);
                        break;
                }
                lsDialog.show(getSupportFragmentManager(), "load_saved_dialog");
                return true;
            case R.id.paste:
                // Paste appends at the end of the current level's list.
                if (actualEditingId == 1)
                    songFrag.paste(songFrag.getItem().size());
                else
                    playlistFrag.paste(playlistFrag.getItem().size());
                return true;
            case R.id.dont_paste:
                if (actualEditingId == 1)
                    songFrag.deleteCopy();
                else
                    playlistFrag.deleteCopy();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSongParamsConfirm(Song song) {
        // Applies the parameters dialog result only at song level, replacing the fragment item
        // with a copy of the returned song.
        if (actualEditingId == 1)
            songFrag.setItem(new Song(song));
    }

    /**
     * Renames the current level's item. At playlist level with hasToSave, as sent by the save
     * action, saveChanges follows and refreshes the title itself.
     */
    @Override
    public void onEditNameConfirm(String newName, boolean hasToSave) {
        switch (actualEditingId) {
            case 0:
                patternFrag.getItem().setName(newName);
                notifyDataSetChanged();
                break;
            case 1:
                songFrag.getItem().setName(newName);
                notifyDataSetChanged();
                break;
            case 2:
                playlistFrag.getItem().setName(newName);
                if (hasToSave)
                    saveChanges();
                else
                    notifyDataSetChanged();
                break;
        }
    }

    /**
     * Header click. At pattern and playlist level it opens the name dialog without saving. At song
     * level it opens the parameters dialog for the current song.
     */
    @Override
    public void onClick(View v) {
        switch (actualEditingId) {
            case 0:
                String name = patternFrag.getItem().getName();
                DialogFragment dialog =
                        EditNameDialog.newInstance(name, false);
                dialog.show(getSupportFragmentManager(), "edit_name_dialog");
                break;
            case 1:
                dialog = SongParamsDialog.newInstance(songFrag.getItem(), true);
                dialog.show(getSupportFragmentManager(), "song_params_dialog");
                break;
            case 2:
                name = playlistFrag.getItem().getName();
                dialog = EditNameDialog.newInstance(name, false);
                dialog.show(getSupportFragmentManager(), "edit_name_dialog");
                break;
        }
    }

    /**
     * Handles the load-saved choice. which indexes savedPatterns (kind 0) or savedSongs (kind 1),
     * the same array the dialog was built from. The stored text replaces the fragment's item.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (actualEditingId) {
            case 0:
                String sp = FileManager.getSaved(this, 0,
                        savedPatterns[which]);
                Pattern p = Pattern.fromString(sp);
                patternFrag.setItem(p);
                break;
            case 1:
                String ss =
                        FileManager.getSaved(this, 1, savedSongs[which]);
                Song s = Song.fromString(ss);
                songFrag.setItem(s);
                break;
        }
    }

    /**
     * Descends one level: from song level to the pattern at position, or from playlist level to
     * the song at position. At pattern level nothing happens.
     */
    @Override
    protected void showEditItemFragment(int position, boolean addAsNew) {
        switch (actualEditingId) {
            case 1:
                patternPos = position;
                patternAddAsNew = addAsNew;
                switchToPatternFrag();
                break;
            case 2:
                songPos = position;
                songAddAsNew = addAsNew;
                switchToSongFrag();
                break;
        }
    }

    /**
     * Writes a copy of the child back into the parent snapshot. Replacing removes the old entry
     * before inserting; adding only inserts. For example, editing position 2 of 4 keeps size 4,
     * and adding at 4 makes 5. navigateUp then rebuilds the parent from the updated snapshot.
     */
    @Override
    protected void editItemDone() {
        switch (actualEditingId) {
            case 0:
                Pattern editedP = new Pattern(patternFrag.getItem());
                if (!patternAddAsNew)
                    modifiedSong.remove(patternPos);
                modifiedSong.add(patternPos, editedP);
                break;
            case 1:
                Song editedS = new Song(songFrag.getItem());
                if (!songAddAsNew)
                    modifiedPlaylist.remove(songPos);
                modifiedPlaylist.add(songPos, editedS);
                break;
        }
        navigateUp();
    }

    /**
     * Going up from a child leaves its snapshot as it was, so unconfirmed child edits are dropped.
     * At the top level, a non-empty playlist that differs from mItem opens DiscardChangesDialog;
     * otherwise the activity finishes.
     */
    @Override
    protected void navigateUp() {
        switch (actualEditingId) {
            case 0:
                switchToSongFrag();
                break;
            case 1:
                switchToPlaylistFrag();
                break;
            case 2:
                if (!playlistFrag.getItem().isEmpty() &&
                        !mItem.equals(playlistFrag.getItem())) {
                    DiscardChangesDialog dialog = new DiscardChangesDialog();
                    dialog.show(getSupportFragmentManager(), "discard_changes_dialog");
                }
                else
                    finish();
                break;
        }
    }

    /**
     * Rebuilds the title and subtitle for the current level, then the menu. A "*" prefix marks an
     * item that differs from its starting point. For a child, that is the entry at its position in
     * the parent snapshot; for the playlist, it is mItem. New children never get the mark. Null or
     * empty names show the unnamed string.
     */
    @Override
    public void notifyDataSetChanged() {
        String modified = "";
        switch (actualEditingId) {
            case 0:
                if (!patternAddAsNew) {
                    if ((modifiedSong.get(patternPos)).equals(patternFrag
                            .getItem()))
                        modified = "";
                    else
                        modified = "*";
                }
                String patternName = patternFrag.getItem().getName();
                if (patternName == null || patternName.length() == 0)
                    patternName = getString(R.string.unnamed);
                String songName = modifiedSong.getName();
                if (songName == null || songName.length() == 0)
                    songName = getString(R.string.unnamed);
                String playlistName = modifiedPlaylist.getName();
                if (playlistName == null || playlistName.length() == 0)
                    playlistName = getString(R.string.unnamed);
                title.setText(getString(R.string.pattern) + ": " + modified
                        + patternName);
                subtitle.setVisibility(View.VISIBLE);
                // The subtitle reads, for example, from "Song A" from "List B".
                subtitle.setText(getString(R.string.from) + " \"" + songName
                        + "\" " + (getString(R.string.from)) + " \"" + playlistName
                        + "\"");
                break;
            case 1:
                if (!songAddAsNew) {
                    if (modifiedPlaylist.get(songPos).equals(songFrag.getItem()))
                        modified = "";
                    else
                        modified = "*";
                }
                songName = songFrag.getItem().getName();
                if (songName == null || songName.length() == 0)
                    songName = getString(R.string.unnamed);
                playlistName = modifiedPlaylist.getName();
                if (playlistName == null || playlistName.length() == 0)
                    playlistName = getString(R.string.unnamed);
                title.setText(getString(R.string.song) + ": " + modified
                        + songName);
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(getString(R.string.from) + " \""
                        + playlistName + "\"");
                break;
            case 2:
                if (mItem.equals(playlistFrag.getItem()))
                    modified = "";
                else
                    modified = "*";
                playlistName = playlistFrag.getItem().getName();
                if (playlistName == null || playlistName.length() == 0)
                    playlistName = getString(R.string.unnamed);
                title.setText(getString(R.string.playlist) + ": " + modified
                        + playlistName);
                subtitle.setVisibility(View.GONE);
                break;
        }
        // Makes onCreateOptionsMenu run again, so the layout follows changes of level and paste
        // state.
        invalidateOptionsMenu();
    }

    protected void saveChanges() {
        // Copying the fragment's playlist into mItem makes the "*" mark clear and navigateUp treat
        // the playlist as unchanged. A short toast reports success and a long one reports failure.
        mItem = new Playlist(playlistFrag.getItem());
        if (FileManager.save(this, 2, mItem.getName(), mItem.toString()))
            Utils.showToast(this, R.string.saved, Toast.LENGTH_SHORT);
        else
            Utils.showToast(this, R.string.not_saved, Toast.LENGTH_LONG);
        notifyDataSetChanged();
    }
}
