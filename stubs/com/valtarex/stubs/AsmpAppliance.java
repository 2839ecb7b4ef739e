/*
 * STAND-IN: a managed appliance's ASMP service (TCP, 127.0.0.1), for tests and tries where
 * no appliance is at hand. It is not a product part: it answers session setup (then TLS on the
 * same socket), version, login for one configured user, keep-alive, SNMP get / get-next / set on
 * a table of OIDs it holds, and logout; it can send a broadcast and drop its connections.
 * Start it with: java ... com.valtarex.stubs.AsmpAppliance [port [user password]]
 */
package com.valtarex.stubs;

import com.valtarex.lib.security.PKIHelper;
import com.valtarex.protocols.snmp.AsnObject;
import com.valtarex.protocols.snmp.AsnObjectIdentifier;
import com.valtarex.protocols.snmp.AsnOctetString;
import com.valtarex.protocols.snmp.AsnSequence;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLSocket;

public class AsmpAppliance
{
    private final int port;
    private final String user;
    private final String password;
    private final PrivateKey key;
    private final X509Certificate[] chain;
    private final X509Certificate[] trustedClients;
    private final TreeMap<int[], AsnObject> values = new TreeMap<int[], AsnObject>(Arrays::compare);
    private final Set<String> writable = new HashSet<String>();
    private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    private ServerSocket server;
    /** What the appliance saw: keep-alive requests, and the user of the last SNMP request. */
    public final AtomicInteger keepAlives = new AtomicInteger();
    public volatile String lastSnmpUser;

    /**
     * @param key, chain the appliance's TLS credentials
     * @param trustedClients client certificates accepted in TLS sessions (client authentication is required)
     */
    public AsmpAppliance(int port, String user, String password, PrivateKey key, X509Certificate[] chain,
                         X509Certificate[] trustedClients)
    {
        this.port = port;
        this.user = user;
        this.password = password;
        this.key = key;
        this.chain = chain;
        this.trustedClients = trustedClients;
    }

    /** Adds an object to the appliance's OID table. */
    public void setValue(String oid, AsnObject value, boolean isWritable)
    {
        synchronized (values)
        {
            values.put(parse(oid), value);
            if (isWritable)
                writable.add(oid);
        }
    }

    public AsnObject getValue(String oid)
    {
        synchronized (values)
        {
            return values.get(parse(oid));
        }
    }

    public void start() throws IOException
    {
        server = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed())
            {
                try
                {
                    Connection connection = new Connection(server.accept());
                    connections.add(connection);
                    connection.start();
                }
                catch (IOException e)
                {
                    // closed
                }
            }
        }, "AsmpAppliance " + port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException
    {
        server.close();
        dropConnections();
    }

    /** Sends a broadcast (type 1, connection terminated) with a message code to every session. */
    public void broadcast(int messageCode) throws IOException
    {
        for (Connection connection : connections)
        {
            try
            {
                connection.send(0, 0xFF, fields(1, u16(1), 2, "appliance message".getBytes(StandardCharsets.UTF_8), 3, u16(messageCode)));
            }
            catch (IOException e)
            {
                connection.close(); // it ended: the others still hear the broadcast
            }
        }
    }

    /** Closes every session's connection, as a failing appliance would. */
    public void dropConnections()
    {
        for (Connection connection : connections)
            connection.close();
        connections.clear();
    }

    private class Connection extends Thread
    {
        private Socket socket;
        private DataInputStream in;
        private DataOutputStream out;

        Connection(Socket socket) throws IOException
        {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            setDaemon(true);
        }

        public void run()
        {
            try
            {
                while (true)
                {
                    if (in.readUnsignedByte() != 0x01)
                        continue;
                    byte[] signature = new byte[4];
                    in.readFully(signature);
                    int sequence = in.readUnsignedShort();
                    int command = in.readUnsignedByte();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    if (in.readUnsignedByte() != 0x0D || !"ASMP".equals(new String(signature, StandardCharsets.US_ASCII)))
                        continue;
                    if (!handle(sequence, command, data))
                        break;
                }
            }
            catch (Exception e)
            {
                // the session ended
            }
            close();
        }

        /** Answers one request; false ends the session. */
        private boolean handle(int sequence, int command, byte[] data) throws Exception
        {
            List<byte[]> request = parse(data);
            switch (command)
            {
            case 0x30: // session setup: 1 = TLS on this socket, 2 = plain TCP
                send(sequence, 0xB0, fields(1, u16(0)));
                if (toInt(request.get(1)) == 1)
                {
                    SSLSocket tls = (SSLSocket) SSLHelper.getSSLSocketFactory(key, chain, trustedClients)
                            .createSocket(socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
                    tls.setUseClientMode(false);
                    tls.setNeedClientAuth(trustedClients != null);
                    tls.startHandshake();
                    socket = tls;
                    in = new DataInputStream(tls.getInputStream());
                    out = new DataOutputStream(tls.getOutputStream());
                }
                return true;
            case 0x31: // version
                send(sequence, 0xB1, fields(1, u16(0), 2, "2.0".getBytes(StandardCharsets.UTF_8)));
                return true;
            case 0x01: // login
                boolean ok = user.equals(text(request.get(1))) && password.equals(text(request.get(3)));
                send(sequence, 0x81, fields(1, u16(ok ? 0 : 0x103)));
                return true;
            case 0x26: // keep-alive
                keepAlives.incrementAndGet();
                send(sequence, 0xA6, fields(1, u16(0)));
                return true;
            case 0x10:
            case 0x11:
            case 0x12:
                send(sequence, command | 0x80, snmp(command, request));
                return true;
            case 0x02: // logout
                send(sequence, 0x82, fields(1, u16(0)));
                return false;
            default:
                send(sequence, command | 0x80, fields(1, u16(0x100)));
                return true;
            }
        }

        synchronized void send(int sequence, int command, byte[] data) throws IOException
        {
            out.writeByte(0x01);
            out.writeBytes("ASMP");
            out.writeShort(sequence);
            out.writeByte(command);
            out.writeInt(data.length);
            out.write(data);
            out.writeByte(0x0D);
            out.flush();
        }

        void close()
        {
            connections.remove(this);
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                // closed
            }
        }
    }

    /** Get, get-next or set of the request's varbinds against the OID table. */
    private byte[] snmp(int command, List<byte[]> request) throws Exception
    {
        List<Object> reply = new ArrayList<Object>();
        int status = 0;
        int index = 0;
        List<byte[]> varbinds = new ArrayList<byte[]>();
        Map<int[], AsnObject> sets = new LinkedHashMap<int[], AsnObject>();
        for (int i = 0; i < request.size(); i += 2)
        {
            int id = toInt(request.get(i));
            if (id == 2)
                lastSnmpUser = text(request.get(i + 1));
            else if (id == 1)
                varbinds.add(request.get(i + 1));
        }
        synchronized (values)
        {
            for (int i = 0; i < varbinds.size(); i++)
            {
                DataInputStream ber = new DataInputStream(new ByteArrayInputStream(varbinds.get(i)));
                AsnObject.decodeTag(ber);
                AsnSequence varbind = new AsnSequence();
                varbind.decodeValue(ber, AsnObject.decodeLength(ber));
                int[] oid = ((AsnObjectIdentifier) varbind.asnobjectAt(0, 6)).getOidValue();
                AsnObject value = varbind.asnobjectAt(1, 0);
                if (command == 0x11)
                {
                    Map.Entry<int[], AsnObject> next = values.higherEntry(oid);
                    if (next != null)
                    {
                        oid = next.getKey();
                        value = next.getValue();
                    }
                    else if (status == 0)
                    {
                        status = 2;
                        index = i + 1;
                    }
                }
                else if (!values.containsKey(oid))
                {
                    if (status == 0)
                    {
                        status = 2;
                        index = i + 1;
                    }
                }
                else if (command == 0x12 && !writable.contains(new AsnObjectIdentifier(oid).getStringValue()))
                {
                    if (status == 0)
                    {
                        status = 4;
                        index = i + 1;
                    }
                }
                else if (command == 0x12)
                    sets.put(oid, value);
                else
                    value = values.get(oid);
                AsnSequence answer = new AsnSequence();
                answer.add(new AsnObjectIdentifier(oid));
                answer.add(value);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                answer.encode(new DataOutputStream(bytes));
                reply.add(3);
                reply.add(bytes.toByteArray());
            }
            // a set is all or nothing: applied only when every varbind passed
            if (status == 0)
                values.putAll(sets);
        }
        List<Object> all = new ArrayList<Object>(List.of(1, u16(status), 2, u16(index)));
        all.addAll(reply);
        return fields(all.toArray());
    }

    private static int[] parse(String oid)
    {
        return Arrays.stream(oid.split("\\.")).mapToInt(Integer::parseInt).toArray();
    }

    private static byte[] u16(int value)
    {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    private static String text(byte[] value)
    {
        return new String(value, StandardCharsets.UTF_8);
    }

    private static int toInt(byte[] value)
    {
        int result = 0;
        for (byte b : value)
            result = (result << 8) | (b & 0xff);
        return result;
    }

    /** [id][u16 length][value]... 0xFF from ids and byte[] values. */
    private static byte[] fields(Object... idsAndValues) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < idsAndValues.length; i += 2)
        {
            byte[] value = (byte[]) idsAndValues[i + 1];
            out.writeByte((Integer) idsAndValues[i]);
            out.writeShort(value.length);
            out.write(value);
        }
        out.writeByte(0xFF);
        return bytes.toByteArray();
    }

    /** The fields of a field list as id (1-byte array), value, id, value ... */
    private static List<byte[]> parse(byte[] data) throws IOException
    {
        List<byte[]> result = new ArrayList<byte[]>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        for (int id = in.read(); id != -1 && id != 0xFF; id = in.read())
        {
            byte[] value = new byte[in.readUnsignedShort()];
            in.readFully(value);
            result.add(new byte[] {(byte) id});
            result.add(value);
        }
        return result;
    }

    /** Runs an appliance with a fresh self-signed certificate and a few system-group objects. */
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3211;
        KeyPair keys = PKIHelper.getKeyPairFor2048();
        X509Certificate cert = PKIHelper.generateCertificate("CN=appliance", keys);
        AsmpAppliance appliance = new AsmpAppliance(port, args.length > 2 ? args[1] : "admin",
                args.length > 2 ? args[2] : "secret", keys.getPrivate(), new X509Certificate[] {cert}, null);
        appliance.setValue("1.3.6.1.2.1.1.1.0", new AsnOctetString("ASMP stand-in appliance"), false);
        appliance.setValue("1.3.6.1.2.1.1.5.0", new AsnOctetString("appliance"), true);
        appliance.start();
        System.out.println("ASMP stand-in appliance on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
