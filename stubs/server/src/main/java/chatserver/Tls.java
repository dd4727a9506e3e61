// Stand-in for the chat service's servers: the certificate of the MQTT-over-wss endpoint. On Android 6 and later
// the SDK connects only to the gate's wss:// address, with the platform's trust store, so the stand-in makes a
// self-signed certificate for the loopback address (with the JDK's keytool) and a trust store holding it.
package chatserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;

public class Tls {

    static final String PASSWORD = "chatserver";
    static final String ALIAS = "chatserver";

    /** PKCS12 key store with the server's key and certificate (for the broker). */
    public final File keyStore;
    /** PKCS12 trust store with only the server's certificate (for clients). */
    public final File trustStore;

    private Tls(File keyStore, File trustStore) {
        this.keyStore = keyStore;
        this.trustStore = trustStore;
    }

    /** Makes (or reuses) the key store and the trust store in the directory. */
    public static Tls create(File dir) throws IOException {
        File keyStore = new File(dir, "chatserver-key.p12");
        File trustStore = new File(dir, "chatserver-trust.p12");
        if (!keyStore.isFile()) {
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                    "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            byte[] out = readAll(p.getInputStream());
            try {
                if (p.waitFor() != 0) {
                    throw new IOException("keytool failed: " + new String(out));
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            trustStore.delete();
        }
        if (!trustStore.isFile()) {
            try (InputStream in = new FileInputStream(keyStore); OutputStream out = new FileOutputStream(trustStore)) {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                keys.load(in, PASSWORD.toCharArray());
                Certificate cert = keys.getCertificate(ALIAS);
                KeyStore trust = KeyStore.getInstance("PKCS12");
                trust.load(null, null);
                trust.setCertificateEntry(ALIAS, cert);
                trust.store(out, PASSWORD.toCharArray());
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return new Tls(keyStore, trustStore);
    }

    /**
     * Makes this JVM trust the server's certificate (what installing it in a device's trust store does): the
     * SDK's MQTT client then accepts the wss:// endpoint. For an SDK in another process, start that JVM with the
     * same three javax.net.ssl.trustStore* properties.
     */
    public void trustInThisJvm() {
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }
}
