package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ObserverHint;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.snmp.AsnObject;
import com.valtarex.protocols.snmp.AsnObjectIdentifier;
import com.valtarex.protocols.snmp.AsnSequence;
import com.valtarex.protocols.snmp.GetResponse;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;
import com.valtarex.protocols.socket.SSLHelper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

/**
 * An ASMP session to a managed appliance (TCP 3211): it connects, sets the session up
 * (plain TCP, or TLS layered on the same socket), exchanges versions, logs in when asked,
 * keeps the session alive and carries SNMP requests. The session thread hands each
 * received frame to the request with the same sequence, and tells its observers
 * (ObserverHint with AsmpHint codes) of appliance broadcasts and of a lost connection.
 */
public class ThreadAsmpSession extends ThreadContinuous
{
    /** Texts of the connection-lost notifications. */
    static ResourceBundle messages = ResourceBundle.getBundle("com.valtarex.protocols.asmp.AsmpMessages");

    /** Session states; 2 is the only usable one. */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_ACTIVE = 2;
    public static final int STATUS_CLOSED = 3;

    private final InetAddress targetAddress;
    private final boolean sslConnection;
    private final int timeoutMillis;
    private PrivateKey privateKey;
    private X509Certificate[] certificateChain;
    private X509Certificate[] trustedCertificates;

    private volatile int sessionStatus = STATUS_NEW;
    private volatile boolean sessionSetupComplete = false;
    private volatile String username;
    private Socket socket;
    private ThreadAsmpRx rx;
    private ThreadAsmpTx tx;
    private ThreadAsmpKeepAlive keepAlive;
    private int sequence = 0;
    private final Map<Integer, AsmpRequest> pending = new HashMap<Integer, AsmpRequest>();
    private final Observable observers = new Observable()
    {
        @Override
        public void notifyObservers(Object arg)
        {
            setChanged();
            super.notifyObservers(arg);
        }
    };

    /**
     * @param address the appliance
     * @param ssl true for a TLS session (see setCredentials), false for plain TCP
     * @param timeoutMillis connect and request timeout
     * @param initialSize not used by the session itself (the pools' initial size)
     * @param pollMillis not used by the session itself (the pools' poll interval); the session thread
     *        waits on the reader's queue instead
     */
    public ThreadAsmpSession(InetAddress address, boolean ssl, int timeoutMillis, int initialSize, int pollMillis)
    {
        super(0L);
        this.targetAddress = address;
        this.sslConnection = ssl;
        this.timeoutMillis = timeoutMillis;
        setName("ThreadAsmpSession " + address.getHostAddress());
        setDaemon(true);
    }

    /** The client key and chain shown in the TLS handshake, and the appliance certificates trusted. */
    public void setCredentials(PrivateKey key, X509Certificate[] chain, X509Certificate[] trusted)
    {
        privateKey = key;
        certificateChain = chain;
        trustedCertificates = trusted;
    }

    /**
     * Connects and sets the session up. Returns false when the appliance refuses the
     * session setup or the version.
     */
    public boolean startSession() throws IOException
    {
        sessionStatus = STATUS_CONNECTING;
        socket = new Socket();
        socket.connect(new InetSocketAddress(targetAddress, Asmp.ASMP_PORT), timeoutMillis);
        socket.setSoTimeout(timeoutMillis);
        String host = targetAddress.getHostAddress();
        // the setup runs before any reader thread, so no thread reads the plain stream once TLS starts
        ThreadAsmpRx setupRx = new ThreadAsmpRx(this, new DataInputStream(socket.getInputStream()));
        ThreadAsmpTx setupTx = new ThreadAsmpTx(host, socket.getOutputStream());
        int connectionType = sslConnection ? Asmp.SESSION_SETUP_SSL_CONNECTION : Asmp.SESSION_SETUP_TCP_CONNECTION;
        AsmpRequest setup = new AsmpRequest(fields(new Object[] {Asmp.SESSION_SETUP_REQUEST_FIELD_CONN_TYPE, connectionType}),
                Asmp.SESSION_SETUP_REQUEST, nextSequence(this));
        setupTx.enqueue(setup);
        setupTx.performTask();
        setupRx.performTask();
        try
        {
            if (statusOf(setupRx.takeRequest().getData()) != 0)
            {
                closeSocket();
                return false;
            }
        }
        catch (ExceptionNoValue e)
        {
            closeSocket();
            throw new IOException("no session setup reply");
        }
        Socket streams = socket;
        if (sslConnection)
        {
            try
            {
                streams = SSLHelper.createSSLSocket(socket, host, Asmp.ASMP_PORT, timeoutMillis, null,
                        SSLHelper.getSSLSocketFactory(privateKey, certificateChain, trustedCertificates));
            }
            catch (ExceptionRequestFailed e)
            {
                closeSocket();
                throw new IOException(e);
            }
            socket = streams;
        }
        streams.setSoTimeout(0);
        sessionSetupComplete = true;
        rx = new ThreadAsmpRx(this, new DataInputStream(streams.getInputStream()));
        tx = new ThreadAsmpTx(host, streams.getOutputStream());
        rx.setDaemon(true);
        tx.setDaemon(true);
        rx.start();
        tx.start();
        start();
        try
        {
            if (statusOf(exchange(Asmp.VERSION_REQUEST, new Object[] {Asmp.VERSION_REQUEST_FIELD_CLIENT_VERSION, Asmp.ASMP_VERSION})) != 0)
            {
                stopThread();
                return false;
            }
        }
        catch (ExceptionRequestFailed e)
        {
            stopThread();
            throw new IOException(e);
        }
        sessionStatus = STATUS_ACTIVE;
        keepAlive = new ThreadAsmpKeepAlive(this);
        keepAlive.setDaemon(true);
        keepAlive.start();
        return true;
    }

    /** Logs the user in; returns the appliance's status (0 = logged in). */
    public int login(String user, String password) throws ExceptionRequestFailed
    {
        int status = statusOf(exchange(Asmp.LOGIN_REQUEST, new Object[] {
                Asmp.LOGIN_REQUEST_FIELD_USERNAME, user, Asmp.LOGIN_REQUEST_FIELD_PASSWORD, password}));
        if (status == 0)
        {
            username = user;
        }
        return status;
    }

    public void logout() throws ExceptionRequestFailed
    {
        if (sessionStatus != STATUS_ACTIVE)
        {
            throw new ExceptionRequestFailed();
        }
        if (statusOf(exchange(Asmp.LOGOUT_REQUEST, new Object[0])) != 0)
        {
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Sends an SNMP get (0xA0), get-next (0xA1) or set (0xA3) with the request's varbinds
     * (BER-encoded, one field each) and fills the request with the reply.
     *
     * @return the reply's error status (0 = no error)
     */
    public int snmpRequest(SnmpRequest request) throws ExceptionRequestFailed
    {
        int command;
        switch (request.getRequestType())
        {
        case 0xA0:
            command = Asmp.SNMP_GET_REQUEST;
            break;
        case 0xA1:
            command = Asmp.SNMP_GETNEXT_REQUEST;
            break;
        case 0xA3:
            command = Asmp.SNMP_SET_REQUEST;
            break;
        default:
            throw new ExceptionRequestFailed();
        }
        List<Object> requestFields = new ArrayList<Object>();
        try
        {
            VarBindList list = request.getVarBindList();
            for (int i = 0; i < list.size(); i++)
            {
                AsnSequence varbind = new AsnSequence();
                varbind.add(list.varbindAt(i).getOidName());
                varbind.add(list.varbindAt(i).getAsnObject());
                ByteArrayOutputStream ber = new ByteArrayOutputStream();
                varbind.encode(new DataOutputStream(ber));
                requestFields.add(Asmp.SNMP_REQUEST_FIELD_VARBIND);
                requestFields.add(ber.toByteArray());
            }
            String user = request.getUsername() != null ? request.getUsername() : username;
            if (user != null)
            {
                requestFields.add(Asmp.SNMP_REQUEST_FIELD_USERNAME);
                requestFields.add(user);
            }
            int status = 0;
            int index = 0;
            VarBindList replyList = new VarBindList();
            for (Object[] field : parseFields(exchange(command, requestFields.toArray())))
            {
                int id = (Integer) field[0];
                byte[] value = (byte[]) field[1];
                if (id == Asmp.SNMP_REPLY_FIELD_ERROR_STATUS)
                    status = toInt(value);
                else if (id == Asmp.SNMP_REPLY_FIELD_ERROR_INDEX)
                    index = toInt(value);
                else if (id == Asmp.SNMP_REPLY_FIELD_VARBIND)
                {
                    DataInputStream ber = new DataInputStream(new ByteArrayInputStream(value));
                    AsnObject.decodeTag(ber);
                    AsnSequence varbind = new AsnSequence();
                    varbind.decodeValue(ber, AsnObject.decodeLength(ber));
                    replyList.addVarBind(new VarBind((AsnObjectIdentifier) varbind.asnobjectAt(0, 6), varbind.asnobjectAt(1, 0)));
                }
            }
            request.setResponse(new GetResponse(replyList, request.getRequestId(), status, index));
            return status;
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }
        catch (Exception e)
        {
            Trace.logError("", "", e);
            throw new ExceptionRequestFailed();
        }
    }

    /** Sends a request and returns the data of its reply. */
    private byte[] exchange(int command, Object[] fieldsAndValues) throws ExceptionRequestFailed
    {
        AsmpRequest request = new AsmpRequest(fields(fieldsAndValues), command, nextSequence(this));
        if (sendRequest(this, request, timeoutMillis) != 0)
        {
            throw new ExceptionRequestFailed();
        }
        return request.getData();
    }

    /** The next sequence number, 1 to 0xFFFF. */
    static int nextSequence(ThreadAsmpSession session)
    {
        synchronized (session.pending)
        {
            session.sequence = session.sequence % Asmp.MAX_SEQUENCE + 1;
            return session.sequence;
        }
    }

    /**
     * Sends the request and waits for the reply with its sequence (the request then holds the reply).
     *
     * @return 0 when answered, AsmpErrorStatus.REQUEST_TIMEOUT when not within the timeout
     */
    static int sendRequest(ThreadAsmpSession session, AsmpRequest request, int timeoutMillis) throws ExceptionRequestFailed
    {
        ThreadAsmpTx tx = session.tx;
        if (tx == null)
        {
            throw new ExceptionRequestFailed();
        }
        synchronized (session.pending)
        {
            session.pending.put(request.getSequence(), request);
        }
        try
        {
            tx.enqueue(request);
            long end = System.currentTimeMillis() + timeoutMillis;
            synchronized (session.pending)
            {
                for (long left = timeoutMillis; request.getState() != AsmpRequest.STATE_DONE && left > 0;
                     left = end - System.currentTimeMillis())
                {
                    session.pending.wait(left);
                }
                return request.getState() == AsmpRequest.STATE_DONE ? 0 : AsmpErrorStatus.REQUEST_TIMEOUT;
            }
        }
        catch (IOException e)
        {
            throw new ExceptionRequestFailed();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new ExceptionRequestFailed();
        }
        finally
        {
            synchronized (session.pending)
            {
                session.pending.remove(request.getSequence());
            }
        }
    }

    int getIntProperty(String name, String defaultValue)
    {
        return Integer.parseInt(System.getProperty(name, defaultValue));
    }

    /** Hands each received frame to the request waiting for it; broadcasts go to the observers. */
    @Override
    protected void performTask()
    {
        try
        {
            AsmpRequest frame = rx.takeRequest();
            if (frame.getCommandID() == Asmp.BROADCAST)
            {
                handleBroadcast(frame.getData());
                return;
            }
            synchronized (pending)
            {
                AsmpRequest request = pending.get(frame.getSequence());
                if (request != null && frame.getCommandID() == (request.getCommandID() | 0x80))
                {
                    request.setResponse(frame);
                    pending.notifyAll();
                }
            }
        }
        catch (ExceptionNoValue e)
        {
            // idle
        }
    }

    private void handleBroadcast(byte[] data)
    {
        int type = 0;
        int code = 0;
        for (Object[] field : parseFields(data))
        {
            if ((Integer) field[0] == Asmp.BROADCAST_FIELD_TYPE)
                type = toInt((byte[]) field[1]);
            else if ((Integer) field[0] == Asmp.BROADCAST_FIELD_MESSAGE_CODE)
                code = toInt((byte[]) field[1]);
        }
        if (type == Asmp.BROADCAST_TYPE_CONN_TERMINATED)
        {
            sessionStatus = STATUS_CLOSED;
            observers.notifyObservers(new ObserverHint(AsmpHint.BCAST_CONNECTION_TERMINATED,
                    AsmpMessageCode.getErrorStatusMessage(code)));
        }
    }

    /** Marks the session unusable and tells the observers, once. */
    void notifyObserverConnectionLost(String message)
    {
        synchronized (this)
        {
            if (sessionStatus == STATUS_CLOSED)
            {
                return;
            }
            sessionStatus = STATUS_CLOSED;
        }
        observers.notifyObservers(new ObserverHint(AsmpHint.BCAST_CONNECTION_LOST, message));
    }

    /** Ends the session: its threads stop and the connection closes. */
    @Override
    public void stopThread()
    {
        sessionStatus = STATUS_CLOSED;
        super.stopThread();
        for (ThreadContinuous thread : new ThreadContinuous[] {keepAlive, tx, rx})
        {
            if (thread != null)
            {
                thread.stopThread();
            }
        }
        closeSocket();
    }

    private void closeSocket()
    {
        try
        {
            if (socket != null)
            {
                socket.close();
            }
        }
        catch (IOException e)
        {
            // closed already
        }
    }

    public int getSessionStatus()
    {
        return sessionStatus;
    }

    public InetAddress getTargetAddress()
    {
        return targetAddress;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getUsername()
    {
        return username;
    }

    public boolean isSslConnection()
    {
        return sslConnection;
    }

    /** This client always sets the session up first, so it never falls back for older appliances. */
    public boolean isBackwardCompatible()
    {
        return false;
    }

    public boolean isSessionSetupComplete()
    {
        return sessionSetupComplete;
    }

    public void addObserver(Observer observer)
    {
        observers.addObserver(observer);
    }

    public void deleteObserver(Observer observer)
    {
        observers.deleteObserver(observer);
    }

    /** Field list data: [id][u16 length][value]... 0xFF; values are u16 numbers, text or bytes. */
    static byte[] fields(Object[] idsAndValues)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < idsAndValues.length; i += 2)
            {
                Object value = idsAndValues[i + 1];
                byte[] data = value instanceof Integer ? new byte[] {(byte) ((Integer) value >> 8), (byte) (int) (Integer) value}
                        : value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : (byte[]) value;
                out.writeByte((Integer) idsAndValues[i]);
                out.writeShort(data.length);
                out.write(data);
            }
            out.writeByte(Asmp.FIELD_TERM);
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The fields of a field list, in order, as {Integer id, byte[] value}. */
    static List<Object[]> parseFields(byte[] data)
    {
        List<Object[]> fields = new ArrayList<Object[]>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data == null ? new byte[0] : data));
        try
        {
            for (int id = in.read(); id != -1 && id != Asmp.FIELD_TERM; id = in.read())
            {
                byte[] value = new byte[in.readUnsignedShort()];
                in.readFully(value);
                fields.add(new Object[] {id, value});
            }
        }
        catch (IOException e)
        {
            // a truncated list ends here
        }
        return fields;
    }

    private static int statusOf(byte[] data)
    {
        for (Object[] field : parseFields(data))
        {
            if ((Integer) field[0] == 1)
            {
                return toInt((byte[]) field[1]);
            }
        }
        return AsmpErrorStatus.BAD_REPLY;
    }

    private static int toInt(byte[] value)
    {
        int result = 0;
        for (byte b : value)
        {
            result = (result << 8) | (b & 0xff);
        }
        return result;
    }
}
