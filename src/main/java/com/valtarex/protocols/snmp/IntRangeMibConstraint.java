/*
 * Accepts integers within an inclusive low-to-high range, given either as a decimal string or as a
 * Number. Every other input fails.
 */
package com.valtarex.protocols.snmp;

public class IntRangeMibConstraint 
	implements MibConstraint
{
	private int low= 0;
	private int high= 0;
	
	public IntRangeMibConstraint(int l, int h)
	{
		low= l;
		high= h;
	}
	
	public int getLow()
	{
		return low;
	}

	public int getHigh()
	{
		return high;
	}
	
	public boolean isValid(Object o)
	{
		try
		{
			if (o instanceof String)
			{
				// With low 1 and high 10, "10" passes and "11" fails. Non-numeric text makes
				// parseInt throw, which is caught below.
				int value= Integer.parseInt((String) o);
				if (value < low)
				{
					return false;
				}	
				if (value > high)
				{
					return false;
				}
				return true;
			}
			else
			{
				if (!(o instanceof Number))
				{
					return false;
				}
				// intValue truncates before the comparison, so 10.7 passes when high is 10.
				if (((Number) o).intValue() < low)
				{
					return false;
				}	
				if (((Number) o).intValue() > high)
				{
					return false;
				}
				return true;
			}
		}
		catch (NumberFormatException nfe)
		{
			// a string that is not a number is never in range
			return false;
		}
	}

	/**
	 * The sum agrees with equals, though ranges such as 1–4 and 2–3 share a hash.
	 */
	public int hashCode()
	{
		return low + high;
	}
	
	public boolean equals(Object o)
	{
		return o instanceof IntRangeMibConstraint &&
			((IntRangeMibConstraint) o).low == low &&
			((IntRangeMibConstraint) o).high == high;
	}
}
