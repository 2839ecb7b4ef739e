package com.valtarex.protocols.asmp;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.Observable;
import java.util.Observer;
import org.apache.commons.pool.KeyedPoolableObjectFactory;

/**
 * The factory of AsmpConnectionPool, keyed by AsmpKey: a user and password key logs in,
 * a certificate key sets up TLS with the key's certificate. It keeps the pool's
 * session-to-key and pending-close maps, and passes its sessions' notifications on
 * to its observers.
 */
class AsmpSessionFactory2 extends Observable implements KeyedPoolableObjectFactory, Observer
{
    AsmpSessionFactory2(Observer observer)
    {
        if (observer != null)
        {
            addObserver(observer);
        }
    }

    /** The key itself: a placeholder for the session that borrowObject makes. */
    public Object makeObject(Object key)
    {
        return key;
    }

    ThreadAsmpSession createSession(AsmpKey key) throws UnknownHostException, IOException
    {
        ThreadAsmpSession session = new ThreadAsmpSession(InetAddress.getByName(key.getAddress()), key.isCertificateBased(),
                30000, AsmpConnectionPool.getInitialCount(), AsmpConnectionPool.getPollInterval());
        if (key.isCertificateBased())
        {
            session.setCredentials(key.getPrivateKey(), new X509Certificate[] {key.getClientCertificate()},
                    new X509Certificate[] {key.getTrustedCertificate()});
        }
        try
        {
            if (!session.startSession())
            {
                throw new IOException("the appliance refused the ASMP session");
            }
            if (!key.isCertificateBased() && session.login(key.getUsername(), key.getPassword()) != 0)
            {
                throw new IOException("login refused");
            }
        }
        catch (IOException | ExceptionRequestFailed e)
        {
            session.stopThread();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        session.addObserver(this);
        synchronized (AsmpConnectionPool.getSessionKeys())
        {
            AsmpConnectionPool.getSessionKeys().put(session, key);
        }
        return session;
    }

    public boolean validateObject(Object key, Object obj)
    {
        if (!(obj instanceof ThreadAsmpSession))
        {
            return obj != null;
        }
        ThreadAsmpSession session = (ThreadAsmpSession) obj;
        synchronized (AsmpConnectionPool.getSessionKeys())
        {
            if (AsmpConnectionPool.getPendingClose().remove(session) != null)
            {
                AsmpConnectionPool.getSessionKeys().remove(session);
                return false;
            }
        }
        if (session.getSessionStatus() != ThreadAsmpSession.STATUS_ACTIVE)
        {
            notifyObservers(session);
            return false;
        }
        return true;
    }

    public void destroyObject(Object key, Object obj)
    {
        if (!(obj instanceof ThreadAsmpSession))
        {
            return;
        }
        ThreadAsmpSession session = (ThreadAsmpSession) obj;
        synchronized (AsmpConnectionPool.getSessionKeys())
        {
            AsmpConnectionPool.getSessionKeys().remove(session);
            AsmpConnectionPool.getPendingClose().remove(session);
        }
        try
        {
            session.logout();
        }
        catch (ExceptionRequestFailed e)
        {
            // the session is gone already
        }
        finally
        {
            session.stopThread();
        }
    }

    public void activateObject(Object key, Object obj)
    {
    }

    /** Clears the user on whose behalf SNMP requests were sent. */
    public void passivateObject(Object key, Object obj)
    {
        if (obj instanceof ThreadAsmpSession)
        {
            ((ThreadAsmpSession) obj).setUsername(null);
        }
    }

    /** A session's broadcast or lost connection, passed on to the pool's observers. */
    public void update(Observable session, Object hint)
    {
        notifyObservers(hint);
    }

    @Override
    public void notifyObservers(Object arg)
    {
        setChanged();
        super.notifyObservers(arg);
    }
}
