package com.valtarex.protocols.adsap2;

import java.net.InetAddress;
import java.util.Observable;
import java.util.Observer;
import org.apache.commons.pool.KeyedPoolableObjectFactory;

/**
 * The factory of Adsap2ConnectionPool (built like asmp's AsmpSessionFactory): the pool holds
 * Adsap2Key placeholders until a borrow turns one into a connected Adsap2Client.
 * Observers hear of each session made and of each one found dead.
 */
class SessionFactory extends Observable implements KeyedPoolableObjectFactory
{
    SessionFactory ( Observer observer )
    {
        if ( observer != null )
        {
            addObserver ( observer );
        }
    }

    /** The key itself: a placeholder for the session that borrowObject makes. */
    public Object makeObject ( Object key )
    {
        return key;
    }

    /** Connects a client to the key's address on the ADSAP2 port with the key's credentials. */
    Object createSession ( Adsap2Key key ) throws Exception
    {
        Adsap2Client client = new Adsap2Client ( InetAddress.getByName ( key.getAddress ( ) ), key.getPrivateKey ( ),
                key.getClientCertificateChain ( ), key.getTrustedCertificateChain ( ) );
        try
        {
            client.establishSession ( );
        }
        catch ( Exception e )
        {
            client.stopSession ( );
            throw e;
        }
        synchronized ( Adsap2ConnectionPool.getClientKeys ( ) )
        {
            Adsap2ConnectionPool.getClientKeys ( ).put ( client, key );
        }
        notifyObservers ( client );
        return client;
    }

    public void destroyObject ( Object key, Object obj ) throws Exception
    {
        if ( !( obj instanceof Adsap2Client ) )
        {
            return;
        }
        synchronized ( Adsap2ConnectionPool.getClientKeys ( ) )
        {
            Adsap2ConnectionPool.getClientKeys ( ).remove ( obj );
            Adsap2ConnectionPool.getDeadClients ( ).remove ( obj );
        }
        ( ( Adsap2Client ) obj ).stopSession ( );
    }

    public boolean validateObject ( Object key, Object obj )
    {
        if ( !( obj instanceof Adsap2Client ) )
        {
            return obj != null;
        }
        Adsap2Client client = ( Adsap2Client ) obj;
        boolean dead;
        synchronized ( Adsap2ConnectionPool.getClientKeys ( ) )
        {
            dead = Adsap2ConnectionPool.getDeadClients ( ).containsKey ( client );
        }
        if ( dead || !client.isSessionActive ( ) )
        {
            notifyObservers ( client );
            return false;
        }
        return true;
    }

    public void activateObject ( Object key, Object obj )
    {
    }

    public void passivateObject ( Object key, Object obj )
    {
    }

    @Override
    public void notifyObservers ( Object arg )
    {
        setChanged ( );
        super.notifyObservers ( arg );
    }
}
