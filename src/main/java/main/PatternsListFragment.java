/*
 * Lists saved patterns under item type id 0. The base class asks createAdapter on every resume, so
 * the patterns are reloaded from FileManager each time. A plain tap, outside the action mode,
 * opens the pattern editor with the tapped pattern serialized by toString under the "item" extra.
 */
package main;

import adapters.ListMultiChoiceAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.misopeth.progressivemetronome.R;

import edit.PatternEditActivity;

import java.util.ArrayList;

import metronome.Pattern;

import utils.FileManager;

public class PatternsListFragment extends ListMultiChoiceFragment<Pattern> {

	@Override
	protected int getEmptyStringId() {
		return R.string.no_saved_patterns;
	}

	@Override
	protected int getReproducibleId() {
		return 0;
	}

	@Override
	protected ListMultiChoiceAdapter<Pattern> createAdapter() {
		Context context = getActivity();
		ArrayList<Pattern> savedPatterns = FileManager.getSavedPatterns(context);
		return new ListMultiChoiceAdapter<Pattern>(context, savedPatterns);
	}

	@Override
	public void onListItemClick(ListView l, View v, final int position, long id) {
		Pattern pattern = mAdapter.getItem(position);
		Intent intent = new Intent(getActivity(), PatternEditActivity.class);
		// The editor receives a text copy of the pattern, not the list's object.
		intent.putExtra("item", pattern.toString());
		startActivity(intent);
	}
}
