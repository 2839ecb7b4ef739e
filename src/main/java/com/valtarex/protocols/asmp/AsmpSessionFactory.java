package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

class AsmpSessionFactory extends Observable implements KeyedPoolableObjectFactory
{
	private static final String[] messages = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            "could not start the ASMP session",
            decodeString(encodeChars(""))};

	AsmpSessionFactory(java.util.Observer observer)
	{
		if (observer != null)
		{
			addObserver(observer);
		}
	}

	/**
	 * Currently doing nothing
	 * 
	 * @param obj
	 *            passed object
	 * @return obj the passed object
	 */
	public Object makeObject(Object obj)
	{
		return obj;
	}

	/*
	 * Creates the session for the passed hostname
	 * 
	 * @param hostname the host name of the host to connect to
	 * @return client the asmp session to talk to the host
	 * @throws UnknownHostException thrown when the host cannot be resolved
	 * @throws IOException thrown when the session cannot be started
	 */
	public ThreadAsmpSession createSession(String hostname) throws UnknownHostException, IOException
	{
		ThreadAsmpSession client = null;
		Trace.logInfo(messages[8], messages[10] + hostname + "");
		InetAddress addr = InetAddress.getByName(hostname);
		client = new ThreadAsmpSession(addr, false, 30000,
				AnonymousAsmpConnectionPool.getInitialSize(), AnonymousAsmpConnectionPool
						.getRetryDelayMillis());
		try
		{
			if (!client.startSession())
			{
				throw new IOException(messages[9]);
			}
		}
		catch (IOException e)
		{
			closeSession(client);
			throw e;
		}
		return client;
	}

	/**
	 * Destroy the passed session
	 * 
	 * @param key
	 *            the pool key
	 * @param obj
	 *            the AsmpSession
	 */
	public void destroyObject(Object key, Object obj)
	{
		if (obj == null || obj instanceof String)
		{
			return;
		}
		ThreadAsmpSession session = (ThreadAsmpSession) obj;
		Trace.logInfo(messages[2], messages[3] + (String) key + "");
		closeSession(session);
	}

	/**
	 * Validates the passed session, check if the session is null and if the
	 * sessionStatus is valid; an invalid session is reported to the observers
	 * 
	 * @param key
	 *            the pool key
	 * @param obj
	 *            the AsmpSession
	 * @return false if the session is invalid
	 */
	public boolean validateObject(Object key, Object obj)
	{
		if (obj == null || obj instanceof String)
		{
			// A string is not a session; it only has to be present.
			return (obj != null);
		}
		ThreadAsmpSession session = (ThreadAsmpSession) obj;
		if (session == null || key == null)
		{
			Trace.logInfo(messages[5], messages[4]);
			return false;
		}
		// Status 2 is the only one accepted as valid.
		if (session.getSessionStatus() != ThreadAsmpSession.STATUS_ACTIVE)
		{
			Trace.logInfo(messages[6], messages[7] + session.getTargetAddress().getHostAddress()
					+ "");
			notifyObservers(session);
			return false;
		}
		return true;
	}

	/**
	 * Activate Object, does nothing
	 * 
	 * @param key
	 *            the pool key
	 * @param obj
	 *            the AsmpSession
	 */
	public void activateObject(Object key, Object obj)
	{
	}

	/**
	 * Passivate Object, clears the username of the session
	 * 
	 * @param key
	 *            the pool key
	 * @param obj
	 *            the AsmpSession
	 */
	public void passivateObject(Object key, Object obj)
	{
		if (obj == null || obj instanceof String)
		{
			return;
		}
		ThreadAsmpSession session = (ThreadAsmpSession) obj;
		// Clear the username so the session is handed out clean.
		session.setUsername(null);
	}

	/**
	 * Notifies Observers of a change, called from validateObject if the session is
	 * invalid
	 * 
	 * @param arg
	 *            the AsmpSession
	 */
	@Override
	public void notifyObservers(Object arg)
	{
		setChanged();
		super.notifyObservers(arg);
	}

	/**
	 * Closes the passed session
	 * 
	 * @param session
	 *            the given session
	 */
	private static void closeSession(ThreadAsmpSession session)
	{
		if (session == null)
		{
			return;
		}
		try
		{
			session.logout();
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logInfo(messages[1], messages[0]);
		}
		finally
		{
			session.stopThread();
		}
	}
	
    private static char[] encodeChars(String s) {
        char[] cA = s.toCharArray();
        if (cA.length != 1) {
            return cA;
        }
        cA[0] ^= 'F';
        return cA;
    }

    private static String decodeString(char[] cA) {
        int nL = cA.length;
        for (int i = 0; i < nL; i++) {
            cA[i] ^= (char)(i % 5 == 0 ? 'x' :
                  (i % 5 == 1 ? 'i' :
                   (i % 5 == 2 ? '\f' :
                    (i % 5 == 3 ? '_' : 'F'))));
        }
        return new String(cA).intern();
    }

}
