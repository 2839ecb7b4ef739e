/*
 * Keeps strings in a private Vector and forwards each call to it, casting returned elements back
 * to String; the String-typed parameters are what keep other types out. Most methods also
 * synchronize on this wrapper, but capacity, contains, isEmpty, size, addElement and the
 * one-argument lastIndexOf do not, so those rely only on the Vector's own locking.
 */
package com.valtarex.lib.util;

import java.util.Enumeration;
import java.util.Vector;

public class StringArray {

	private Vector items;

	public StringArray() {

		items = new Vector();

	}

	public StringArray(int initialCapacity) {

		items = new Vector(initialCapacity);

	}

	/**
	 * capacityIncrement sets how much the Vector grows when full; zero or less makes it double
	 * instead.
	 */
	public StringArray(int initialCapacity, int capacityIncrement) {

		items = new Vector(initialCapacity, capacityIncrement);

	}

	public void addElement(String element) {
		items.addElement(element);
	}

	public final int capacity() {
		return items.capacity();
	}

	public final boolean contains(String element) {
		return items.contains(element);
	}

	public final synchronized void copyInto(String[] anArray) {
		items.copyInto(anArray);
	}

    /**
     * An index outside 0 to size-1 makes the Vector throw ArrayIndexOutOfBoundsException.
     */
    public final synchronized String elementAt(int index) {
        return (String) items.elementAt(index);
    }

    public final synchronized Enumeration elements() {
		return items.elements();
	}

	public final synchronized void ensureCapacity(int minCapacity) {
		items.ensureCapacity(minCapacity);
	}

    /**
     * firstElement and lastElement throw NoSuchElementException when the array is empty.
     */
    public final synchronized String firstElement() {
        return (String) items.firstElement();
    }

	public final synchronized int indexOf(String elem, int index) {
		return items.indexOf(elem, index);
	}

	public final synchronized int indexOf(String elem) {
		return items.indexOf(elem);
	}

	public final synchronized void insertElementAt(String obj, int index) {
		items.insertElementAt(obj, index);
	}

	public final boolean isEmpty() {
		return items.isEmpty();
	}

    public final synchronized String lastElement() {
        return (String) items.lastElement();
    }

	public final int lastIndexOf(String elem) {
		return items.lastIndexOf(elem);
	}

	public final synchronized int lastIndexOf(String elem, int index) {
		return items.lastIndexOf(elem, index);
	}

	public final synchronized void removeAllElements() {
		items.removeAllElements();
	}

	public final synchronized boolean removeElement(String obj) {
		return items.removeElement(obj);
	}

	public final synchronized void removeElementAt(int index) {
		items.removeElementAt(index);
	}

	public final synchronized void setElementAt(String obj, int index) {
		items.setElementAt(obj, index);
	}

	/**
	 * Growing pads the array with null entries, which elementAt then returns as null; shrinking
	 * drops the tail.
	 */
	public final synchronized void setSize(int newSize) {
		items.setSize(newSize);
	}

	public final int size() {
		return items.size();
	}

	@Override
	public final synchronized String toString() {
		return items.toString();
	}

	public final synchronized void trimToSize() {
		items.trimToSize();
	}
}
