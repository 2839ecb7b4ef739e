/*
 * Wraps a comparator and calls it with the two arguments swapped, so every ordering it defines
 * comes out reversed.
 */
package com.valtarex.lib.util;

import java.util.Comparator;

/**
 * Reverses the sense of a comparator.
 */
public class ReverseComparator implements Comparator {

	private Comparator delegate;

	public ReverseComparator(Comparator delegate) {
		assert delegate != null;
		this.delegate = delegate;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return delegate.compare(o2, o1);
	}
}
