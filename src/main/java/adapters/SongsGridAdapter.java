/*
 * Grid adapter for Song items using the grid_item_song cell, adding to the shared position and
 * name fields the song's duration, pattern count, bars and a yes or no pause-after label.
 */
package adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.misopeth.progressivemetronome.R;

import java.util.ArrayList;

import metronome.Song;

public class SongsGridAdapter extends GridMultiChoiceAdapter<Song> {
	
	/**
	 * Used to build the duration and bars strings from resources.
	 */
	Resources res;
	
	public SongsGridAdapter(Context context, ArrayList<Song> items) {
		super(context, items);
		res = context.getResources();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.grid_item_song;
	}
	
	@Override
	protected void setFields(int position, View view) {
		super.setFields(position, view);
		// The pause-after label reads yes when the song does not repeat and no when it does.
		Song song = mItems.get(position);
		((TextView) view.findViewById(R.id.length)).setText(song.getStringDuration(res));
		((TextView) view.findViewById(R.id.patterns)).setText(String.valueOf(song.size()));
		((TextView) view.findViewById(R.id.bars)).setText(song.getStringBars(res));
		((TextView) view.findViewById(R.id.pause_after)).setText(song.isRepeat()?
																	R.string.no : R.string.yes);
	}

}
