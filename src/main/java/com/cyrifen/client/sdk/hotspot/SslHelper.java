package com.cyrifen.client.sdk.hotspot;

import android.content.Context;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

/**
 * TLS settings for the three kinds of server: the cloud (a strict hostname check), a hub on the
 * LAN (its certificate names the hub's serial, its bsid, so the check is pinned to that) and a hub
 * in setup mode on its own hotspot (reached by a fixed address before its bsid is known, so the
 * hostname is not checked). Certificates are always checked against the platform's trust store;
 * a hub's certificate is trusted only when the store holds it or its issuer.
 */
public class SslHelper {

    /**
     * Only for the hub's own hotspot. The certificate chain is still checked by the socket
     * factory.
     */
    public static final HostnameVerifier ALLOW_ALL_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    public static final HostnameVerifier STRICT_VERIFIER = new StrictHostnameVerifier();

    private SslHelper() {
    }

    /**
     * The platform's standard hostname check.
     */
    public static class StrictHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Accepts a hub whose certificate's common name is the expected serial (bsid), whatever
     * address it was reached by. Case is ignored, as in hostnames.
     */
    public static class PinnedHostnameVerifier implements HostnameVerifier {
        private final String serial;

        public PinnedHostnameVerifier(String serial) {
            this.serial = serial;
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            try {
                Certificate[] chain = session.getPeerCertificates();
                String subject = ((X509Certificate) chain[0]).getSubjectX500Principal().getName(X500Principal.RFC2253);
                for (String part : subject.split(",")) {
                    if (part.startsWith("CN=")) {
                        return serial != null && serial.equalsIgnoreCase(part.substring(3));
                    }
                }
            } catch (Exception e) {
                // no peer certificate
            }
            return false;
        }
    }

    /**
     * For the cloud, whose certificate chains through an intermediate to a root in the trust
     * store.
     */
    public static SSLSocketFactory createIntermediateSocketFactory() throws Exception {
        return createSocketFactory();
    }

    /**
     * For a hub, on the LAN or on its hotspot. The context is the app's, whose trust store (with
     * its network security configuration) decides which hub certificates are trusted.
     */
    public static SSLSocketFactory createBasestationSocketFactory(Context context) throws Exception {
        return createSocketFactory();
    }

    private static SSLSocketFactory createSocketFactory() throws Exception {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }
}
