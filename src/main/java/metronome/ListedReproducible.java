/*
 * Keeps an ordered list of Reproducible items and acts as one Reproducible itself, with the items'
 * durations summed and the summary counting them. add takes an infinite item only into an empty
 * list and then refuses everything else, so an infinite list is described by its first element.
 * Equality needs matching names (both null or equal) and equal elements in order.
 */
package metronome;

import android.content.res.Resources;

import com.misopeth.progressivemetronome.R;

import java.util.ArrayList;
import java.util.Collection;

import utils.Time;

public abstract class ListedReproducible<E extends Reproducible> extends ArrayList<E> implements Reproducible
{
	protected String name;
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getSum(Resources res)
	{
		return isEmpty() ? res.getString(R.string.empty) : 
			isInfinite() ? get(0).getSum(res) :
			size() + " " + res.getQuantityString(R.plurals.elements, size()) + ", " +
			Time.labeledAutoCrop(res, getDurationInMillis());
	}

	@Override
	public void add(int i, E r)
	{
		if (!isInfinite() && (isEmpty() || !r.isInfinite()))
			super.add(i, r);
	}
	
	@Override
	public boolean add(E r)
	{
		// Reports whether the item was taken by comparing sizes, because add(int, E) returns
		// nothing when it refuses.
		int before = size();
		add(before, r);
		return size() > before;
	}
	
	public void set(Collection<E> collection)
	{
		clear();
		addAll(collection);
	}
	
	public boolean isInfinite()
	{
		for (E r : this)
		{
			if (r.isInfinite())
				return true;
		}
		return false;
	}
	
	public long getDurationInMillis()
	{
		long millis = 0;
		for (E r : this)
		{
			millis += r.getDurationInMillis();
		}
		return millis;
	}
	
	public String getStringDuration(Resources res)
	{
		return isInfinite() ? "\u221E" :
			Time.labeledAutoCrop(res, getDurationInMillis());
	}
	
	@Override
	public boolean equals(Object o)
	{
		return o instanceof Reproducible ? equals((Reproducible) o) : false;
	}
	
	public boolean equals(Reproducible r)
	{	
		if (r instanceof ListedReproducible<?> && (((ListedReproducible<?>)r).name != null &&
				((ListedReproducible<?>)r).name.equals(name) ||
				((ListedReproducible<?>)r).name == null && name == null))
			return equalsButName((ListedReproducible<?>)r);
		else
			return false;
	}
	
	public boolean equalsButName(Reproducible r)
	{
		return r instanceof ListedReproducible ? super.equals((ListedReproducible<?>)r) : false;
	}
}
