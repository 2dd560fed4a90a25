/*
 * Lists saved playlists under item type id 2. The base class asks createAdapter on every resume,
 * so the playlists are reloaded from FileManager each time. A plain tap, outside the action mode,
 * opens the playlist editor with the tapped playlist serialized by toString under the "item"
 * extra.
 */
package main;

import adapters.ListMultiChoiceAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.misopeth.progressivemetronome.R;

import edit.PlaylistEditActivity;

import java.util.ArrayList;

import metronome.Playlist;

import utils.FileManager;

public class PlaylistsListFragment extends ListMultiChoiceFragment<Playlist> {

	@Override
	protected int getEmptyStringId() {
		return R.string.no_saved_playlists;
	}

	@Override
	protected int getReproducibleId() {
		return 2;
	}

	@Override
	protected ListMultiChoiceAdapter<Playlist> createAdapter() {
		Context context = getActivity();
		ArrayList<Playlist> savedPlaylists = FileManager.getSavedPlaylists(context);
		return new ListMultiChoiceAdapter<Playlist>(context, savedPlaylists);
	}

	@Override
	public void onListItemClick(ListView l, View v, final int position, long id) {
		Playlist playlist = mAdapter.getItem(position);
		Intent intent = new Intent(getActivity(), PlaylistEditActivity.class);
		// The editor receives a text copy of the playlist, not the list's object.
		intent.putExtra("item", playlist.toString());
		startActivity(intent);
	}
}
