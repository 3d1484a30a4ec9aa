// Stand-in TLS for the servers that run on this machine: a self-signed certificate for 127.0.0.1 and
// localhost, made once per JVM with the JDK's keytool, and made trusted by this JVM (default SSLContext,
// HttpsURLConnection's default socket factory, and the trust store that new default TrustManagers read).
package stubs.backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class LocalTls {
    private static final String JVM_KEY = "stubs.localtls.keystore";
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static SSLContext context;

    private LocalTls() {
    }

    /** The server and client context of this JVM's stand-in certificate (made and trusted on first use). */
    public static synchronized SSLContext context() {
        if (context == null) {
            try {
                context = load(keyStoreFile());
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("stand-in certificate could not be made", e);
            }
            trust(context);
        }
        return context;
    }

    // The key store path is kept in a system property, so that every class loader of the JVM (Robolectric
    // gives each sandbox its own) shares one certificate.
    private static File keyStoreFile() throws IOException {
        String known = System.getProperty(JVM_KEY);
        if (known != null && new File(known).isFile()) {
            return new File(known);
        }
        File dir = Files.createTempDirectory("stub-tls").toFile();
        File store = new File(dir, "localhost.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        try {
            byte[] output = process.getInputStream().readAllBytes();
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0 || !store.isFile()) {
                throw new IOException("keytool failed: " + new String(output));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("keytool was interrupted", e);
        }
        store.deleteOnExit();
        dir.deleteOnExit();
        System.setProperty(JVM_KEY, store.getPath());
        return store;
    }

    private static SSLContext load(File store) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);

        Certificate certificate = keys.getCertificate("localhost");
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, PASSWORD);
        trusted.setCertificateEntry("localhost", certificate);
        File trustFile = new File(store.getParentFile(), "trust.p12");
        try (java.io.OutputStream out = new java.io.FileOutputStream(trustFile)) {
            trusted.store(out, PASSWORD);
        }
        trustFile.deleteOnExit();
        // Default TrustManagers made from now on (OkHttp's among them) read this trust store.
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ssl;
    }

    private static void trust(SSLContext ssl) {
        SSLContext.setDefault(ssl);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }
}
