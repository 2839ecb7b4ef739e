/*
 * Keeps one process-wide keyed pool of ASMP sessions on top of commons-pool, with limits and
 * eviction timing read from system properties when the class loads. The private constructor gives
 * the pool an AsmpSessionFactory and sets its policies, and callers reach the pool only through
 * getInstance. When the pool yields a String, borrowObject turns it into a session through that
 * same factory, and the observer helpers register on that factory.
 */
package com.valtarex.protocols.asmp;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Observer;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

public class AnonymousAsmpConnectionPool extends GenericKeyedObjectPool
{
    /**
     * Each setting is parsed once when the class loads; a non-numeric property value makes the
     * parse throw, which fails class initialization. maxActive defaults to 4 sessions per key.
     */
    private static final int maxActive = Integer.parseInt(System.getProperty("com.valtarex.asmp.anonymousPool.maxActive",
                    Integer.toString(4)));

    private static final int maxIdle = Integer.parseInt(System.getProperty("com.valtarex.asmp.anonymousPool.maxIdle",
                    Integer.toString(1)));

    /**
     * The default of -1 leaves the total across all keys unbounded in commons-pool, so only the
     * per-key maxActive limits borrowing.
     */
    private static final int maxTotal = Integer.parseInt(System.getProperty("com.valtarex.asmp.anonymousPool.maxTotal",
                    Integer.toString(-1)));

    /**
     * With the block-when-exhausted action set below, a borrow on a key that already has 4 active
     * sessions waits up to 100 ms by default before the pool gives up.
     */
    private static final long maxWaitMillis = Long.parseLong(System.getProperty("com.valtarex.asmp.anonymousPool.maxWait",
                    Long.toString(100)));

    /**
     * By default the evictor runs every 10000 ms and removes sessions that have been idle for at
     * least 600000 ms, which is ten minutes.
     */
    private static final long timeBetweenEvictionRunsMillis = Long.parseLong(System.getProperty("com.valtarex.asmp.anonymousPool.timeBetweenEvictionRuns",
                    Long.toString(10000)));

    private static final long minEvictableIdleMillis = Long.parseLong(System.getProperty("com.valtarex.asmp.anonymousPool.minEvictableIdleTime",
                    Long.toString(600000)));

    /**
     * The pool itself does not use initialSize or retryDelayMillis; they are only exposed through
     * the package-level getters below.
     */
    private static final int initialSize = Integer.parseInt(System.getProperty("com.valtarex.asmp.anonymousPool.initialSize",
                    Integer.toString(0)));

    private static final int retryDelayMillis = Integer.parseInt(System.getProperty("com.valtarex.asmp.anonymousPool.retryDelay",
                    Integer.toString(500)));

    /**
     * factory must be declared before instance, because static initializers run in textual order.
     * Here the null assignment runs first, then the constructor sets factory. If the order were
     * reversed, the constructor's factory would be overwritten with null.
     */
    private static AsmpSessionFactory factory = null;

    private static AnonymousAsmpConnectionPool instance = new AnonymousAsmpConnectionPool();

    private AnonymousAsmpConnectionPool()
    {
        super();
        factory = new AsmpSessionFactory(null);
        this.setFactory(this.factory);
        this.setMaxActive(maxActive);
        this.setMaxIdle(maxIdle);
        this.setMaxTotal(maxTotal);
        this.setMaxWait(maxWaitMillis);
        this.setTestOnBorrow(true);
        this.setTestOnReturn(true);
        this.setTestWhileIdle(true);
        this.setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
        this.setMinEvictableIdleTimeMillis(minEvictableIdleMillis);
        this.setWhenExhaustedAction(GenericKeyedObjectPool.WHEN_EXHAUSTED_BLOCK);
    }

    public static AnonymousAsmpConnectionPool getInstance()
    {
        return instance;
    }

    /**
     * Any non-String object from the pool is returned unchanged. A String is passed to
     * factory.createSession, and the session it builds is returned in its place.
     */
    @Override
    public Object borrowObject(Object key) throws UnknownHostException,
            IOException, Exception
    {
        Object session = super.borrowObject(key);
        if (session instanceof String)
        {
            // On failure a null is handed back under the same key, then the original exception is
            // rethrown so the caller sees the real cause. UnknownHostException has to be caught
            // before IOException because it is a subclass; checked exceptions of other types pass
            // through without this step.
            try
            {
                session = factory.createSession((String) session);
            }
            catch (UnknownHostException e)
            {
                returnObject(key, null);
                throw e;
            }
            catch (IOException e)
            {
                returnObject(key, null);
                throw e;
            }
            catch (RuntimeException e)
            {
                returnObject(key, null);
                throw e;
            }
            catch (Error e)
            {
                returnObject(key, null);
                throw e;
            }
        }
        return session;
    }

    public static void addObserver(Observer o)
    {
        AnonymousAsmpConnectionPool.factory.addObserver(o);
    }

    public static void deleteObserver(Observer o)
    {
        AnonymousAsmpConnectionPool.factory.deleteObserver(o);
    }

    static int getInitialSize()
    {
        return initialSize;
    }

    static int getRetryDelayMillis()
    {
        return retryDelayMillis;
    }

    private static char[] toXorChars(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ 1);
        }
        return chars;
    }

    /**
     * XORs each character with a key that getXorValue picks by the character's index modulo 5,
     * then interns the result.
     */
    private static String xorDecode(char[] chars)
    {
        for (int ctr = 0, len = chars.length; ctr < len; ctr++)
        {
            chars[ctr] = (char) (chars[ctr] ^ getXorValue((char) ctr));
        }
        return new String(chars).intern();
    }

    private static int getXorValue(char argument)
    {
        switch (argument % 5)
        {
            case 0:
                return (char) 39;

            case 1:
                return (char) 94;

            case 2:
                return (char) 80;

            case 3:
                return (char) 37;

            case 4:
            default:
                return (char) 1;
        }
    }

}
