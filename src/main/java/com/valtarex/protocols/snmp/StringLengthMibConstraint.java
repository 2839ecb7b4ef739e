/*
 * Accepts a value only if it is a String whose length lies between the inclusive minimum and
 * maximum. equals and hashCode both depend on the two bounds.
 */
package com.valtarex.protocols.snmp;

/**
 * Defines a string length constraint for the sizes of OCTET STRINGs.
 */
public class StringLengthMibConstraint implements MibConstraint
{
  private int minLength = 0;
  private int maxLength = 0;

  public StringLengthMibConstraint(int minLength, int maxLength)
  {
    this.minLength = minLength;
    this.maxLength = maxLength;
  }

  public int getMinLength()
  {
    return minLength;
  }

  public int getMaxLength()
  {
    return maxLength;
  }

  public boolean isValid(Object obj)
  {
    // For bounds (2, 5), "abc" passes, while "a" and "abcdef" fail. Null or any non-String fails
    // through the instanceof check.
    return obj instanceof String && ((String)obj).length() >= getMinLength() && ((String)obj).length() <= getMaxLength();
  }

  public int hashCode()
  {
    // Equal bounds give equal sums, which keeps this consistent with equals. Pairs such as (1,4)
    // and (2,3) share a hash but are still unequal.
    return minLength + maxLength;
  }

  public boolean equals(Object obj)
  {
    return obj instanceof StringLengthMibConstraint && ((StringLengthMibConstraint)obj).minLength == minLength &&
        ((StringLengthMibConstraint)obj).maxLength == maxLength;
  }
}
