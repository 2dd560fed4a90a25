/*
 * Base fragment for the item being edited. onCreate passes the arguments to loadArgs, and
 * notifyDataSetChanged runs on each resume and each setItem call, so subclasses refresh their
 * views from mItem.
 */
package edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import metronome.Reproducible;

public abstract class EditFragment<T extends Reproducible> extends Fragment
{
	protected T mItem;
	protected boolean cannotInfinite;

	public T getItem()
	{
		return mItem;
	}

	public void setItem(T item)
	{
		mItem = item;
		notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadArgs(getArguments());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		notifyDataSetChanged();
	}

	public abstract void notifyDataSetChanged();

	protected abstract void loadArgs(Bundle args);
}
