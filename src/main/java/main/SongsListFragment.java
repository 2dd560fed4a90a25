/*
 * Shows the songs returned by FileManager as a multi-choice list and opens the song editor when
 * one is tapped. The tapped position selects the song from mAdapter, the adapter that
 * createAdapter fills.
 */
package main;

import adapters.ListMultiChoiceAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.misopeth.progressivemetronome.R;

import edit.SongEditActivity;

import java.util.ArrayList;

import metronome.Song;

import utils.FileManager;

public class SongsListFragment extends ListMultiChoiceFragment<Song>
{
	protected int getEmptyStringId()
	{
		return R.string.no_saved_songs;
	}

	@Override
	protected int getReproducibleId()
	{
		return 1;
	}

	@Override
	protected ListMultiChoiceAdapter<Song> createAdapter()
	{
		Context context = getActivity();
		ArrayList<Song> savedSongs = FileManager.getSavedSongs(context);
		return new ListMultiChoiceAdapter<>(context, savedSongs);
	}

	public void onListItemClick(ListView listView, View v, int position, long id)
	{
		Song song = mAdapter.getItem(position);
		Intent intent = new Intent(getActivity(), SongEditActivity.class);
		// The editor gets the song as its text form under the "item" key, not as an object.
		intent.putExtra("item", song.toString());
		startActivity(intent);
		
	}
}
