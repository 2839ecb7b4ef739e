/*
 * Checks that a byte array's length lies within inclusive minimum and maximum bounds; two
 * constraints are equal when both bounds match.
 */
package com.valtarex.protocols.snmp;

public class ByteArrayLengthMibConstraint 
	implements MibConstraint
{
	private int minLength= 0;
	private int maxLength= 0;
	
	public ByteArrayLengthMibConstraint(int min, int max)
	{
		minLength= min;
		maxLength= max;
	}
	
	public int getMinLength()
	{
		return minLength;
	}
	
	public int getMaxLength()
	{
		return maxLength;
	}
	
	public boolean isValid(Object o)
	{
		// The cast fails for anything other than a byte array. With min 2 and max 4, lengths 2, 3
		// and 4 pass.
		byte[] array= (byte[]) o;
		return array.length >= getMinLength() && array.length <= getMaxLength();	
	}	
	
	public int hashCode()
	{
		// The sum of the bounds agrees with equals, since equal bounds give equal sums.
		return minLength + maxLength;
	}
	
	public boolean equals(Object o)
	{
		return o instanceof ByteArrayLengthMibConstraint &&
			((ByteArrayLengthMibConstraint) o).minLength == minLength &&
			((ByteArrayLengthMibConstraint) o).maxLength == maxLength;
	}
}
