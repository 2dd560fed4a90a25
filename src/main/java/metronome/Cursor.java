/*
 * Chains counters into nested levels, with level 0 the outermost, so that moveNext steps the
 * innermost and carries each rollover outward. Every level needs a nonzero period before moveNext
 * runs, because i % period divides by it.
 */
package metronome;

public class Cursor
{
	private int i;
	private int period;
	private Cursor son;
	
	public Cursor() {}
	
	/**
	 * With intIsLevels true the int is the chain length and all periods start at 0; otherwise it
	 * is the period of a single level.
	 */
	public Cursor(int levels, boolean intIsLevels)
	{
		if (intIsLevels)
		{
			if (levels > 1)
			{
				son =  new Cursor(levels - 1, true);
			}
		}
		else
		{
			setPeriod(levels);
		}
	}
	
	public int getPeriod()
	{
		return period;
	}
	
	public void setPeriod(int period)
	{
		synchronized (this)
		{
			this.period = period;
		}
	}
	
	public int getI()
	{
		return i;
	}
	
	public void setI(int i)
	{
		synchronized (this)
		{
			this.i = i;
		}
	}
	
	public int levels()
	{
		return son == null  ? 1 : son.levels() + 1;
	}
	
	public int getPeriod(int level)
	{
		return level == 0 ? getPeriod() : son.getPeriod(level - 1);
	}
	
	public void setPeriod(int level, int period)
	{
		synchronized (this)
		{
			if (level == 0)
				setPeriod(period);
			else
				son.setPeriod(level - 1, period);
		}
	}
	
	public int getI(int level)
	{
		return level == 0 ? getI() : son.getI(level - 1);
	}
	
	public void setI(int level, int i)
	{
		synchronized (this)
		{
			if (level == 0)
				setI(i);
			else
				son.setI(level - 1, i);
		}
	}
	
	/**
	 * Returns how many levels wrapped. With a leaf of period 4 under a root of period 3, call 4
	 * returns 1 and call 12 returns 2.
	 */
	protected int moveNext()
	{
		synchronized (this)
		{
			int toReturn;
			if (son == null)
			{
				i++;
				if (i % period == 0)
				{
					i %= period;
					toReturn = 1;
				} 
				else
				{
					toReturn = 0;
				}
			}
			else
			{
				toReturn = son.moveNext();
				if (toReturn == levels() - 1)
				{
					i ++;
					if (i % period == 0)
					{
						i %= period;
						toReturn ++;
					}
				}
			}
			return toReturn;
		}
	}
}
