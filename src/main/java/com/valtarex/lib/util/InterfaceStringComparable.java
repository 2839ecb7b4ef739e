package com.valtarex.lib.util;

/**
 * Interface to declare whether or not an object is able to be compared as a String.
 */
public interface InterfaceStringComparable extends Comparable {

    /**
     * Is this object able to be compared as a String.
     */
    boolean isStringComparable();
}
