/*
 * Accepts a value only when it equals one fixed integer, given either as a decimal string or as
 * any Number.
 */
package com.valtarex.protocols.snmp;

public class IntMibConstraint 
	implements MibConstraint
{
	private int value= 0;
	
	public IntMibConstraint(int v)
	{
		value= v;
	}
	
	public int getValue()
	{
		return value;
	}
	
	public boolean isValid(Object o)
	{
		if (o instanceof String)
		{
			// Compares the exact text, so with value 5 the string "5" passes but "05" fails.
			return (o.equals(value + "")); //$NON-NLS-1$
		}
		else if (o instanceof Number)
		{
			// intValue truncates, so 5.9 matches 5.
			return (((Number) o).intValue() == value);
		}
		else
		{
			// Null and any other type fail.
			return false;
		}
	}
	
	public int hashCode()
	{
		return value;
	}

	public boolean equals(Object o)
	{
		return o instanceof IntMibConstraint &&
			((IntMibConstraint) o).value == value;
	}
}
