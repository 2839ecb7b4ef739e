/*
 * Runs an ADSAP2 server and a client in one process and drives one session from end to end. Each
 * side gets its own key pair and a certificate for that key. The server holds its private key and
 * certificate plus a handler that answers preauthorize and authorize requests. The client holds
 * its own key and certificate and trusts only the server's certificate. The server must be
 * listening before the client establishes its session, and requests follow only an established
 * session; each reply is printed, then the client session and the server are stopped in that
 * order.
 */
import com.valtarex.lib.security.PKIHelper;
import com.valtarex.protocols.adsap2.AbstractAdsap2RequestHandler;
import com.valtarex.protocols.adsap2.Adsap2AuthorizeReply;
import com.valtarex.protocols.adsap2.Adsap2AuthorizeRequest;
import com.valtarex.protocols.adsap2.Adsap2Client;
import com.valtarex.protocols.adsap2.Adsap2PreauthorizeReply;
import com.valtarex.protocols.adsap2.Adsap2PreauthorizeRequest;
import com.valtarex.protocols.adsap2.Adsap2Server;

import java.net.InetAddress;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

/**
 * The library's example: an ADSAP2 server and client over TLS on 127.0.0.1, each with a
 * key and certificate made by PKIHelper. Run it as the README says.
 */
public class Adsap2Example {
    public static void main(String[] args) throws Exception {
        // Both certificates come from PKIHelper for the two generated key pairs; the subject names
        // matter only to the handler, which reads the common name back as the user name.
        KeyPair serverKeys = PKIHelper.getKeyPairFor2048();
        X509Certificate serverCert = PKIHelper.generateCertificate("CN=appliance", serverKeys);
        KeyPair clientKeys = PKIHelper.getKeyPairFor2048();
        X509Certificate clientCert = PKIHelper.generateCertificate("CN=manager", clientKeys);

        // the server trusts the client's certificate and answers two of the requests
        AbstractAdsap2RequestHandler handler = new AbstractAdsap2RequestHandler() {
            public X509Certificate[] getCertificates(String clientAddress) {
                return new X509Certificate[] {clientCert};
            }

            protected Adsap2PreauthorizeReply handlePreAuthorizeRequest(String client, Adsap2PreauthorizeRequest request) {
                try {
                    // The user name in the reply is the common name of the certificate the request
                    // carries; for the client's certificate made for CN=manager that is manager.
                    String user = PKIHelper.getCertificateSubjectCommonName(request.getSessionCertificate());
                    return Adsap2PreauthorizeReply.createPreauthorizeReply(NOERROR, user, 1, PRE_AUTHORIZE_REPLY_VALUE_NOT_SHAREABLE);
                } catch (Exception e) {
                    // Null stands for no reply; Adsap2Session.processRequest throws
                    // ExceptionRequestFailed on a null reply instead of writing one.
                    return null;
                }
            }

            protected Adsap2AuthorizeReply handleAuthorizeRequest(String client, Adsap2AuthorizeRequest request) {
                try {
                    // Comparing from the literal side keeps a null user name or password from
                    // throwing; any mismatch yields a reply holding only the UNAUTHORIZED status.
                    boolean ok = "admin".equals(request.getUsername()) && "secret".equals(request.getPassword());
                    // The success reply fills all six fields: preemption level 2, the admin role
                    // value, the two rights values 7 and 3, and the token string the client
                    // prints.
                    return ok ? Adsap2AuthorizeReply.createAuthorizeReply(NOERROR, 2, AUTHORIZE_REPLY_VALUE_USER_ADMIN, 7, 3, "token-1")
                              : Adsap2AuthorizeReply.createAuthorizeReply(UNAUTHORIZED);
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // The server gets its private key, a one-element chain with its certificate, and the
        // handler; its port must match the client's server port below.
        Adsap2Server server = new Adsap2Server(serverKeys.getPrivate(), new X509Certificate[] {serverCert}, handler);
        server.setPort(38710);
        server.startService();
        System.out.println("server active: " + server.isServiceActive());

        // The client's arguments are the server address, its own private key and certificate
        // chain, and the certificates it accepts from the server, here only the server's own.
        Adsap2Client client = new Adsap2Client(InetAddress.getByName("127.0.0.1"), clientKeys.getPrivate(),
                new X509Certificate[] {clientCert}, new X509Certificate[] {serverCert});
        client.setServerPort(38710);
        client.setTimeout(5000);
        // The session must be established before any request below is sent.
        client.establishSession();
        System.out.println("session active: " + client.isSessionActive());

        Adsap2PreauthorizeReply pre = client.preAuthorize(clientCert);
        System.out.println("preAuthorize: status " + pre.getStatus() + ", user " + pre.getUsername());
        // Passes a session key and no extension OIDs; with the right pair the handler's full reply
        // carries the role and token read here.
        Adsap2AuthorizeReply auth = client.authorize("admin", "secret", "session-key", null);
        System.out.println("authorize: status " + auth.getStatus() + ", role " + auth.getApplianceRole()
                + ", token " + auth.getAuthenticationToken());
        // A wrong password gets the status-only reply, so only getStatus is read from it.
        System.out.println("authorize with a wrong password: status "
                + client.authorize("admin", "wrong", "session-key", null).getStatus());
        // The handler above overrides no clear certificates method, so this answer comes from
        // AbstractAdsap2RequestHandler itself.
        System.out.println("clearCertificates (default handler): status " + client.clearCertificates().getStatus());

        client.stopSession();
        server.stopService();
        System.out.println("server active: " + server.isServiceActive());
    }
}
