/*
 * Pairs an int hint code with an object, both set by the constructor and exposed through getters.
 */
package com.valtarex.lib.util;

public class ObserverHint
{
	int hint;
	Object hintObject;

	public ObserverHint(int hint, Object hintObject)
	{
		this.hint = hint;
		this.hintObject = hintObject;
	}

	public int getHint()
	{
		return hint;
	}

	public Object getHintObject()
	{
		return hintObject;
	}
}
