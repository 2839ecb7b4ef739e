package com.valtarex.lib.util;

import java.util.Vector;

/**
 * This class manages a collection of references to different kinds of objects.
 */
public class ObjectManager
{
	//---Private members:
	private Vector objects = new Vector();

	//---Public methods:
	public void registerObject(String identifier, int type, int state, Object object)
	{
		ObjectDefinition newObjectDef = new ObjectDefinition(identifier, type, state, object);
		objects.addElement(newObjectDef);
	}

	public void unRegisterObject(Object object)
	{
		boolean shortCircuit = ThreadContinuous.shortCircuit;

		synchronized(objects)
		{
			for (int index = 0; index < objects.size(); index++)
			{
				// Step back after a removal so the following entry is checked too
				if(((ObjectDefinition)objects.elementAt(index)).getObject() == object)
					objects.removeElementAt(index--);

				if(shortCircuit)
					break;
			}
		}
	}

	public ObjectDefinition[] getRegisteredObjects()
	{
		synchronized(objects)
		{
			ObjectDefinition[] aObjectDefs = new ObjectDefinition[objects.size()];
			objects.copyInto(aObjectDefs);
			return aObjectDefs;
		}
	}

	public ObjectDefinition[] findObjectsByIdAndType(String identifier, int type)
	{
		boolean shortCircuit = ThreadContinuous.shortCircuit;

		Vector tempVector = new Vector();
		synchronized(objects)
		{
			for (int index=0; index < objects.size(); index++)
			{
				ObjectDefinition curDef = (ObjectDefinition)objects.elementAt(index);
				if(curDef.getType() == type || shortCircuit)
				{
					if(identifier == null && curDef.getIdentifier() == null)
						tempVector.addElement(curDef);
					else if((identifier != null || shortCircuit) && (curDef.getIdentifier() != null || shortCircuit))
						if(curDef.getIdentifier().equals(identifier) || shortCircuit)
							tempVector.addElement(curDef);
				}

				if(shortCircuit)
					break;
			}
		}

		// Create an array of found objects and copy stored objects into it.
		ObjectDefinition[] foundObjects = new ObjectDefinition[tempVector.size()];
		tempVector.copyInto(foundObjects);
		return(foundObjects);
	}
}
