/*
 * Provides static TLS settings for the license client. One method builds an optional context that
 * trusts the Windows root certificate store. The other sets a system property that turns off host
 * name checks in the JDK HTTP client.
 */
package de.torrono.license.client.http;

import java.security.KeyStore;
import java.util.Optional;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL settings of the HTTP client.
 */
public class SSL {

    private SSL() {
    }

    /**
     * On Windows the certificate authorities are taken from the system certificate store
     * (Windows-ROOT). Elsewhere, or if that store can't be loaded, the result is empty and the
     * JDK default context is used.
     */
    public static Optional<SSLContext> buildSSLContext() {
        if (!System.getProperty("os.name", "").startsWith("Windows")) {
            return Optional.empty();
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("Windows-ROOT");
            // The Windows-ROOT store reads from the system, so it takes no stream and no password.
            keyStore.load(null, null);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // selects the default one.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return Optional.of(sslContext);
        } catch (Exception e) {
            System.err.println(e.getLocalizedMessage());
            return Optional.empty();
        }
    }

    /**
     * Must be called before the first HTTP client is built, since the JDK reads the property once.
     */
    public static void disableHostnameVerification() {
        System.setProperty("jdk.internal.httpclient.disableHostnameVerification", "true");
    }
}
