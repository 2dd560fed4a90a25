/*
 * Builds the kit list for HelpListAdaper: each name in the samples_kits array is a group, and its
 * children are read from the string-array resource at the same index in Samples.samplesNames, so
 * both must list kits in the same order.
 */
package adapters;

import android.content.Context;
import android.content.res.Resources;

import com.misopeth.progressivemetronome.R;

import metronome.Samples;

/** The sample kits (metronome.Samples), each with its samples' names */
public class BeatsListAdapter extends HelpListAdaper {

	public BeatsListAdapter(Context context) {
		super(context, context.getResources().getStringArray(R.array.samples_kits), samplesNames(context.getResources()));
	}

	private static String[][] samplesNames(Resources res) {
		String[][] names = new String[Samples.samplesNames.length][];
		for (int i = 0; i < names.length; i++)
			names[i] = res.getStringArray(Samples.samplesNames[i]);
		return names;
	}

	/**
	 * Joins the kit and sample names with a colon, e.g. group "A" and child "B" give "A: B".
	 */
	public String getLabel(int groupPosition, int childPosition) {
		return getGroup(groupPosition) + ": " + getChild(groupPosition, childPosition);
	}
}
