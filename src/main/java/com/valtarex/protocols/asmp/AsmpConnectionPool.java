/*
 * Keeps one process-wide keyed pool of ASMP sessions, with one sub-pool per AsmpKey, configured
 * once at class load from system properties. Callers borrow through
 * getInstance().borrowObject(key). When the pool yields an AsmpKey instead of a session, the
 * shared AsmpSessionFactory2 builds the session from it. If that build fails, the slot is handed
 * back before the error propagates. Two static maps, shared with the package through getters,
 * record which key each ThreadAsmpSession was opened with and which sessions are flagged to close;
 * clearByAddress copies matching entries from the first into the second.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * This class is a pool of ASMP session objects.
 */
public class AsmpConnectionPool extends GenericKeyedObjectPool
{
    /**
     * Each setting is read once at class load from a system property, falling back to the default
     * shown; for example -Dcom.valtarex.asmp.pool.maxActive=8 allows 8 sessions per key instead of
     * 4. A non-numeric value makes parsing throw, and class initialization fails.
     */
    private static final int maxActive = Integer.parseInt(System.getProperty("com.valtarex.asmp.pool.maxActive", Integer.toString(4)));
    private static final int maxIdle = Integer.parseInt(System.getProperty("com.valtarex.asmp.pool.maxIdle", Integer.toString(1)));
    /**
     * maxTotal caps sessions across all keys together, while maxActive and maxIdle apply to each
     * key separately.
     */
    private static final int maxTotal = Integer.parseInt(System.getProperty("com.valtarex.asmp.pool.maxTotal", Integer.toString(50)));
    /**
     * Milliseconds a borrow waits for a free session on an exhausted key, since the constructor
     * sets the pool to block.
     */
    private static final long maxWait = Long.parseLong(System.getProperty("com.valtarex.asmp.pool.maxWait", Long.toString(5000)));
    private static final long timeBetweenEvictionRunsMillis = Long.parseLong(System.getProperty("com.valtarex.asmp.pool.timeBetweenEvictionRuns", Long.toString(5000)));
    private static final long minEvictableIdleTimeMillis = Long.parseLong(System.getProperty("com.valtarex.asmp.pool.minEvictableIdleTime", Long.toString(60000)));
    /**
     * initialCount and pollInterval are not pool settings here; other package code reads them
     * through getInitialCount and getPollInterval.
     */
    private static final int initialCount = Integer.parseInt(System.getProperty("com.valtarex.asmp.pool.initialCount", Integer.toString(0)));
    private static final int pollInterval = Integer.parseInt(System.getProperty("com.valtarex.asmp.pool.pollInterval", Integer.toString(500)));

    private static AsmpSessionFactory2 sessionFactory = null;
    /**
     * Handed out by getSessionKeys; clearByAddress locks on this map while scanning it.
     */
    private static HashMap sessionKeys = new HashMap(); // maps ThreadAsmpSession -> AsmpKey
    /**
     * Filled by clearByAddress with sessions whose key address matches; read elsewhere through
     * getPendingClose.
     */
    private static HashMap pendingClose = new HashMap(); // maps ThreadAsmpSession -> AsmpKey
    /**
     * Must stay declared after sessionFactory. Static initializers run in text order, so if this
     * line came first, the later "= null" would overwrite the factory the constructor assigns.
     */
    private static AsmpConnectionPool instance = new AsmpConnectionPool();

    private AsmpConnectionPool()
    {
        // Kept in the static field as well as set on the pool, so borrowObject and the observer
        // methods can reach the factory directly.
        sessionFactory = new AsmpSessionFactory2(null);
        setFactory(sessionFactory);
        setMaxActive(maxActive);
        setMaxIdle(maxIdle);
        setMaxTotal(maxTotal);
        setMaxWait(maxWait);
        Trace.logInfo(decodeString(toXorChars("")), decodeString(toXorChars("")) + maxActive);
        Trace.logInfo(decodeString(toXorChars("")), decodeString(toXorChars("")) + maxIdle);
        Trace.logInfo(decodeString(toXorChars("")), decodeString(toXorChars("")) + maxTotal);
        Trace.logInfo(decodeString(toXorChars("")), decodeString(toXorChars("")) + maxWait);
        Trace.logInfo(decodeString(toXorChars("")), decodeString(toXorChars("")) + timeBetweenEvictionRunsMillis);
        Trace.logInfo(decodeString(toXorChars("")), decodeString(toXorChars("")) + minEvictableIdleTimeMillis);
        // Sessions are validated on borrow, on return and by the idle evictor. The evictor runs
        // every timeBetweenEvictionRunsMillis and drops sessions idle for at least
        // minEvictableIdleTimeMillis, 5 s and 60 s by default.
        setTestOnBorrow(true);
        setTestOnReturn(true);
        setTestWhileIdle(true);
        setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
        setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
        // With BLOCK, a borrow on an exhausted key waits up to maxWait ms and then fails with
        // NoSuchElementException, as commons-pool does.
        setWhenExhaustedAction(GenericKeyedObjectPool.WHEN_EXHAUSTED_BLOCK);
    }
   
    
    public static AsmpConnectionPool getInstance()
    {
        return instance;
    }

    @Override
    public Object borrowObject(Object key) throws UnknownHostException, IOException, Exception
    {
        Object obj = super.borrowObject(key);

        // The pool hands back either a ready session or the AsmpKey itself. The key means a new
        // slot was granted and the session still has to be built here, replacing obj.
        if (obj instanceof AsmpKey)
        {
            // borrowed new session; try to create it
            try
            {
                obj = sessionFactory.createSession((AsmpKey)obj);
            }
            catch(UnknownHostException e)
            {
                // Returning null under the key balances the borrow with a return, so a failed
                // connect does not go on counting against the key's limits; the same exception is
                // then rethrown. The next three catch blocks do the same.
                returnObject(key, null);
                throw e;
            }
            catch(IOException e)
            {
                returnObject(key, null);
                throw e;
            }
            catch(RuntimeException e)
            {
                returnObject(key, null);
                throw e;
            }
            catch(Error e)
            {
                returnObject(key, null);
                throw e;
            }
        }
        return obj;
    }

    public static void addObserver(Observer observer)
    {
        // Observers attach to the shared factory, which exists as soon as the class has loaded
        // because instance is built in a static initializer.
        sessionFactory.addObserver(observer);
    }

    public static void deleteObserver(Observer observer)
    {
        sessionFactory.deleteObserver(observer);
    }

    /**
     * Flags all sessions to the provided address for termination.
     *
     * @param address asmp address for the appliance that is going down. All pending sessions for this address are 
     * flagged for termination.
     */
    public static void clearByAddress(String address)
    {
        // Holding the sessionKeys lock keeps the map from changing during iteration. Entries are
        // copied, not removed, so a flagged session stays in sessionKeys.
        synchronized (sessionKeys)
        {
            for (Iterator i = sessionKeys.entrySet().iterator(); i.hasNext();)
            {
                Map.Entry entry = (Map.Entry)i.next();
                ThreadAsmpSession session = (ThreadAsmpSession)entry.getKey();
                AsmpKey key = (AsmpKey)entry.getValue();

                // The match is exact String equality. Flagging an address twice just re-puts the
                // same entries.
                if (key.getAddress().equals(address))
                {
                    pendingClose.put(session, key);
                }
            }
        }
    }

    static int getInitialCount()
    {
        return initialCount;
    }

    static int getPollInterval()
    {
        return pollInterval;
    }

    /**
     * Returns the shared map itself, not a copy, so changes made through it are seen by
     * clearByAddress.
     */
    static HashMap getSessionKeys()
    {
        return sessionKeys;
    }

    static HashMap getPendingClose()
    {
        return pendingClose;
    }
    
    // Decode the obfuscated string constants
    private static char[] toXorChars(String string) {
        // Returns the string's characters; only a one-character string has its single char XORed
        // with a fixed value.
        char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'J';
        }
        return result;
    }
    
    private static String decodeString(char[] name) {
        // XORs each char in place with one of five fixed values, chosen by index modulo 5, then
        // returns the interned String; the caller's array is altered.
        for (int cnt = 0; cnt < name.length; cnt++) {
            switch (cnt % 5) {
                case 0:
                    name[cnt] ^= 63;
                    break;

                case 1:
                    name[cnt] ^= 33;
                    break;

                case 2:
                    name[cnt] ^= 52;
                    break;

                case 3:
                    name[cnt] ^= 92;
                    break;

                default:
                    name[cnt] ^= 74;
                    break;
            }

        }
        return new String(name).intern();
    }

}
