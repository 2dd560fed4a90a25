/*
 * Adds to the multi-choice adapter a check of whether any held Reproducible item is infinite,
 * returning false when there are none.
 */
package adapters;

import android.content.Context;

import metronome.Reproducible;

public abstract class RepMultiChoiceAdapter<T extends Reproducible> extends MultiChoiceAdapter<T>{
	
	protected RepMultiChoiceAdapter(Context context) {
		super(context);
	}
	
	public boolean isInfinite() {
		if(getCount() == 0) return false;
		for(T item : mItems) {
			if(item.isInfinite()) return true;
		}
		return false;
	}

}
