/*
 * Playlist-level edit fragment that shows the songs of its playlist in a grid through
 * SongsGridAdapter. loadArgs prefers an in-progress "modified_item" over the original "item" and
 * falls back to an empty playlist. setItem and onStart both rebuild the adapter around mItem, so a
 * replaced item or a restarted fragment shows the current playlist. Extracting a song opens it in
 * a separate SongEditActivity.
 */
package edit;

import adapters.SongsGridAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import metronome.Playlist;
import metronome.Song;

public class PlaylistEditFragment extends ListedEditFragment<Playlist, Song> {

    @Override
    public void setItem(Playlist item) {
        mItem = item;
        mAdapter = new SongsGridAdapter(mCallback, mItem);
        mAdapter.setOnGridItemListener(this);
        grid.setAdapter(mAdapter);
        // Refreshes whatever depends on the new item once the grid has its adapter.
        notifyDataSetChanged();
    }

    @Override
    protected void loadArgs(Bundle args) {
        if (args != null) {
            if (args.containsKey("modified_item"))
                mItem =
                        Playlist.fromString(args.getString("modified_item"));
            else if (args.containsKey("item"))
                mItem = Playlist.fromString(args.getString("item"));
            else
                mItem = new Playlist();
            // cannot_infinite is read only when present; otherwise the inherited value stays.
            if (args.containsKey("cannot_infinite"))
                cannotInfinite =
                        args.getBoolean("cannot_infinite");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =
                super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.empty)).setText(R.string.empty_playlist);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mAdapter = new SongsGridAdapter(mCallback, mItem);
        mAdapter.setOnGridItemListener(this);
        grid.setAdapter(mAdapter);
    }

    @Override
    protected void extract(Song item) {
        Intent intent =
                new Intent(mCallback, SongEditActivity.class);
        // Passes the song's text form as the "item" extra, the key the other edit activities read.
        intent.putExtra("item", item.toString());
        startActivity(intent);
    }
}
