/*
 * Name with a numeric rank: compareTo orders by rank alone, while equals and hashCode use only the
 * name.
 */
package com.welvivio.util.key;

public class SortedName implements Comparable
{
	public final String _name;
	public final int _sorting;

	public SortedName(String name, int sorting)
	{
		_name = name;
		_sorting = sorting;
	}

	public String toString()
	{
		return _name;
	}

	public int compareTo(Object o)
	{
		return _sorting - ((SortedName) o)._sorting;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof SortedName))
		{
			return false;
		}
		SortedName that = (SortedName) obj;
		return this._name.equals(that._name);
	}

	public int hashCode()
	{
		return _name.hashCode();
	}
}
