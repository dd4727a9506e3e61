/*
 * Builds TLS socket factories that trust certificates given as PEM text or as input streams. Each
 * stream is read as one X.509 certificate into a fresh in-memory KeyStore. The platform's default
 * TrustManagerFactory turns that store into trust managers, and createSocketFactory wraps their
 * X509 ones in its own trust manager for an SSLContext. createTrustManagers and
 * createSocketFactoryFromPem return null on failure instead of throwing, while a missing TLS
 * algorithm or a failed context init becomes an AssertionError.
 */
package app.im2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 工具类，用于生成TLS连接的SocketFactory
 */
public class TlsSocketFactories {

    /**
     * 通过一串ca证书，生成SocketFactory
     *
     * @param pemData    表示ca证书
     * @return SocketFactory
     */
    public static SocketFactory createSocketFactoryFromPem(String pemData) {
        // The PEM text is encoded as UTF-8 and read as a single certificate stream. Any exception
        // from below is printed and turned into null, but an AssertionError still propagates.
        try {
            return createSocketFactory(new ByteArrayInputStream(pemData.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 通过ca证书的文件流，生成信任管理器
     *
     * @param causInputStreams    ca证书文件流
     * @return 信任管理器
     */
    public static TrustManager[] createTrustManagers(InputStream... causInputStreams) {
        // Null or zero streams give null, not an empty array.
        if (causInputStreams == null || causInputStreams.length <= 0) {
            return null;
        }
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, and setCertificateEntry fails on a store
            // that was never loaded.
            keyStore.load(null);
            int index = 0;
            for (InputStream causInputStream : causInputStreams) {
                // Aliases are the stream positions, so three streams give entries 0, 1 and 2. A
                // stream that does not hold a certificate throws CertificateException, and the
                // whole call then returns null.
                keyStore.setCertificateEntry(Integer.toString(index++), cf.generateCertificate(causInputStream));
                if (causInputStream != null) {
                    try {
                        causInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            //使用默认算法，创建信任管理者工厂
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            //提取信任管理者
            TrustManager[] trustManagers = tmf.getTrustManagers();
            return trustManagers;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (CertificateException e) {
            e.printStackTrace();
            return null;
        } catch (KeyStoreException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and on failure alike, so streams the loop never reached are closed
            // too.
            for (InputStream causInputStream : causInputStreams) {
                if (causInputStream != null) {
                    try {
                        causInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 通过ca证书的文件流，生成SocketFactory
     *
     * @param causInputStreams    ca证书文件流
     * @return SocketFactory
     */
    public static SocketFactory createSocketFactory(InputStream... causInputStreams) {
        try {
            TrustManager[] myTrustManagers = createTrustManagers(causInputStreams);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Trust managers from the factory that are not X509TrustManager are ignored.
            List<X509TrustManager> x509Managers = new ArrayList<>();
            for (TrustManager tm : myTrustManagers) {
                if (tm instanceof X509TrustManager) {
                    x509Managers.add((X509TrustManager) tm);
                }
            }
            sslContext.init(null,
                    new TrustManager[]{new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain,
                                String authType) throws CertificateException {
                            // Each extracted manager must accept the chain, and the first one that
                            // throws rejects the connection.
                            for (X509TrustManager tm : x509Managers) {
                                tm.checkServerTrusted(chain, authType);
                            }
                            try {
                                // The leaf certificate must also be within its validity period at
                                // the current time. An expired or not-yet-valid certificate is
                                // reported as a CertificateException.
                                chain[0].checkValidity();
                            } catch (Exception e) {
                                throw new CertificateException("Certificate not valid or trusted.");
                            }

                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }},
                    null);
            return sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            // TLS support and context setup are not expected to fail here, so these become errors
            // instead of a null return.
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        }
    }
}
