/*
 * Shows a song's patterns in a grid for editing. loadArgs picks the song from "modified_item",
 * else "item", else an empty song, and reads cannot_infinite. setItem swaps the song and rebinds
 * the grid adapter, and extract opens a pattern in PatternEditActivity.
 */
package edit;

import adapters.PatternsGridAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import metronome.Pattern;
import metronome.Song;

public class SongEditFragment extends ListedEditFragment<Song, Pattern> {
	@Override
	public void setItem(Song item) {
		mItem = item;

		// When infinite songs are not allowed, every pattern of an infinite song is reset to one
		// repetition.
		if (cannotInfinite && item.isInfinite())
			for (Pattern p : mItem)
				p.setRepetitions(1);
		
		mAdapter = new PatternsGridAdapter(mCallback, mItem);
		mAdapter.setOnGridItemListener(this);
		grid.setAdapter(mAdapter);
		
		notifyDataSetChanged();
	}
	
	@Override
	protected void loadArgs(Bundle args) {
		if (args != null) {
			if (args.containsKey("modified_item"))
				mItem = Song.fromString(args.getString("modified_item"));
			else if (args.containsKey("item"))
				mItem = Song.fromString(args.getString("item"));
			else
				mItem = new Song();
			
			if (args.containsKey("cannot_infinite"))
				cannotInfinite = args.getBoolean("cannot_infinite");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		TextView empty = (TextView) view.findViewById(R.id.empty);
		empty.setText(R.string.empty_song);
		
		return view;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The adapter is rebuilt on each start so the grid is bound to the current mItem.
		mAdapter = new PatternsGridAdapter(mCallback, mItem);
		mAdapter.setOnGridItemListener(this);
		grid.setAdapter(mAdapter);
	}
	
	@Override
	protected void extract(Pattern item) {
		Intent i = new Intent(mCallback, PatternEditActivity.class);
		i.putExtra("item", item.toString());
		startActivity(i);
	}
}
