/*
 * Keeps one process-wide keyed pool whose limits come from system properties read once at class
 * load, with a SessionFactory as its object factory. Borrowing under a key may yield an Adsap2Key,
 * which borrowObject turns into a live session through that same factory before handing it out.
 * Two static maps are shared with other classes of the package: clientKeys maps each Adsap2Client
 * to its Adsap2Key, and deadClients collects clients that clearByAddress has flagged because their
 * key names a given address.
 */
package com.valtarex.protocols.adsap2;

import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Pool of connections to ADSAP2 clients. This implementation is basically a
 * wrapper around GenericKeyedObjectPool from the Apache Commons.
 */
public class Adsap2ConnectionPool extends GenericKeyedObjectPool
{

    // pool settings, overridable through system properties

    private static final int maxActive=Integer.parseInt(System.getProperty("com.valtarex.adsap2.pool.maxActive", Integer.toString(4)));
    private static final int maxIdle=Integer.parseInt(System.getProperty("com.valtarex.adsap2.pool.maxIdle", Integer.toString(1)));
    /**
     * A negative maxTotal, the default here, places no overall cap across keys in
     * GenericKeyedObjectPool.
     */
    private static final int maxTotal=Integer.parseInt(System.getProperty("com.valtarex.adsap2.pool.maxTotal", Integer.toString(-1)));
    /**
     * With the blocking exhausted action set below, a borrow on a full key waits up to this many
     * milliseconds, 100 by default, and then fails.
     */
    private static final long maxWaitMillis=Long.parseLong(System.getProperty("com.valtarex.adsap2.pool.maxWait", Long.toString(100)));
    private static final long timeBetweenEvictionRunsMillis=Long.parseLong(System.getProperty("com.valtarex.adsap2.pool.timeBetweenEvictionRuns", Long.toString(10000)));
    /**
     * The default works out to 10*60*1000 = 600000 ms, so a session idle for ten minutes can be
     * evicted.
     */
    private static final long minEvictableIdleTimeMillis=Long.parseLong(System.getProperty("com.valtarex.adsap2.pool.minEvictableIdleTime", Long.toString(10*60*1000)));
    private static final int minIdle=Integer.parseInt(System.getProperty("com.valtarex.adsap2.pool.minIdle", Integer.toString(0)));
    private static final int reapIntervalMillis=Integer.parseInt(System.getProperty("com.valtarex.adsap2.pool.reapInterval", Integer.toString(500)));

    private static SessionFactory sessionFactory = null;
    private static HashMap clientKeys = new HashMap();
    private static HashMap deadClients = new HashMap();

    /**
     * Must stay below the other static fields, because static initializers run in text order;
     * declared earlier, the later "sessionFactory = null" initializer would overwrite the factory
     * the constructor assigns.
     */
    private static Adsap2ConnectionPool instance = new Adsap2ConnectionPool();

    private Adsap2ConnectionPool()
    {
        sessionFactory = new SessionFactory(null);
        setFactory(sessionFactory);

        // set configurable pool parameters

        setMaxActive(maxActive);
        setMaxIdle(maxIdle);
        setMinIdle(minIdle);
        setMaxTotal(maxTotal);
        setMaxWait(maxWaitMillis);
        // Testing on borrow, on return and while idle lets the factory check each session at each
        // hand-over.
        setTestOnBorrow(true);
        setTestOnReturn(true);
        setTestWhileIdle(true);
        setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
        setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
        setWhenExhaustedAction(WHEN_EXHAUSTED_BLOCK);
    }

    public static Adsap2ConnectionPool getInstance()
    {
        return instance;
    }

    @Override
    public Object borrowObject(Object key) throws java.net.UnknownHostException,
            java.io.IOException, com.valtarex.lib.exceptions.ExceptionRequestFailed, Exception
    {
        Object object = super.borrowObject(key);
        
        // a pooled key is turned into a live session
        if (object instanceof Adsap2Key)
        {
        	try
        	{
        		object=sessionFactory.createSession((Adsap2Key)object);
        	}
        	catch (Exception e)
        	{
        		// On failure, null is handed back under the same key before the exception is
        		// rethrown.
        		returnObject(key, null);
        		throw e;
        	}
        	catch (Error err)
        	{
        		returnObject(key, null);
        		throw err;
        	}
        	
        	
        }
        
        return object;
    }

    public static void addObserver(Observer aListener)
    {
        sessionFactory.addObserver(aListener);
    }

    public static void deleteObserver(Observer aListener)
    {
        sessionFactory.deleteObserver(aListener);
    }

    public static void clearByAddress(String address)
    {
    	// Read once, so one call uses a single mode throughout the loop.
    	boolean restrictEntries=Adsap2Message.singleEntryMode;
    	
        // The map is locked so the scan does not interleave with others that also lock clientKeys.
        synchronized (clientKeys)
        {
        	for (Map.Entry next : (Set<Map.Entry>)clientKeys.entrySet())
            {
                Adsap2Client client = (Adsap2Client) next.getKey();
                Adsap2Key adsap2Key = (Adsap2Key) next.getValue();
                
                if (adsap2Key.getAddress().equals(address)==true)
                {
                    deadClients.put(client, adsap2Key);
                }
                
                // In single-entry mode only the first entry in HashMap order is examined, whether
                // or not it matched.
                if (restrictEntries==true)
                {
                	break;
                }
            }
        }
    }

    static HashMap getClientKeys()
    {
        // Returns the shared map itself, so changes by callers are what clearByAddress scans.
        return clientKeys;
    }
    
    static HashMap getDeadClients()
    {
        return deadClients;
    }

    static private char[] toCharArrayXor(String data)
   	{
   		char[] charData = data.toCharArray();

   		// A one-character input gets an extra XOR here before the per-position pass in xorDecode.
   		if (charData.length == 1)
   		{
   			charData[0] = (char) (charData[0] ^ 44);
   		}

   		return charData;
   	}

   	static private String xorDecode(char[] inputData)
   	{
   		char[] tempData = inputData;

   		// Each character is XORed with one of five values chosen by its index modulo 5, changing
   		// the given array in place.
   		for (int i = 0, l = tempData.length; i < l; i++)
   		{
   			char nextChar = tempData[i];

   			switch (i % 5)
   			{
   			case 0:
   				nextChar = (char) (nextChar ^ 103);
   				break;
   			case 1:
   				nextChar = (char) (nextChar ^ 58);
   				break;
   			case 2:
   				nextChar = (char) (nextChar ^ 46);
   				break;
   			case 3:
   				nextChar = (char) (nextChar ^ 101);
   				break;
   			default:
   				nextChar = (char) (nextChar ^ 44);
   				break;
   			}

   			tempData[i] = nextChar;
   		}

   		return new String(tempData).intern();
   	}
}
