/*
 * Holds an identifier, a numeric type, a state and an object reference; ObjectManager builds one
 * per registerObject call and selects entries by type and identifier. The state is the only value
 * with a setter, and that setter is synchronized.
 */
package com.valtarex.lib.util;

/**
 * Meant to be used by code using the ObjectManager class.
 */
public class ObjectDefinition
{
	//---Public constants:
	//--Types:
	public static final int TYPE_UNDEFINED = 0;
	/**
	 * Type codes from this value upward are free for custom use.
	 */
	public static final int TYPE_CUSTOM_START = 1000;
	//--States:
	public static final int STATE_UNDEFINED = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_PENDING = 2;
	public static final int STATE_CUSTOM_START = 1000;

	//---Private members:
	private String identifier = null;
	private int type = 0;
	private int state = 0;
	private Object object = null;

	//---Public methods:
	public ObjectDefinition(String identifier, int type, int state, Object object)
	{
		this.identifier = identifier;
		this.type = type;
		this.state = state;
		this.object = object;
	}

	public String getIdentifier()
	{
		return identifier;
	}

	public int getType()
	{
		return type;
	}

	public int getState()
	{
		return state;
	}

	public synchronized void setState(int state)
	{
		this.state = state;
	}

	public Object getObject()
	{
		return object;
	}
}
