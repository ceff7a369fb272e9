/*
 * Stand-in for the book website's trust path: Android's system CA key store "AndroidCAStore", which
 * helper.Navigator copies its trusted certificates from, does not exist on this JVM. This provider
 * offers KeyStore.AndroidCAStore holding the certificate entries of the local trust store
 * (javax.net.ssl.trustStore, its Password and Type; the JDK's cacerts when unset), so the app trusts the
 * stand-in server. It is appended after the other providers: moving Conscrypt would change OkHttp's platform.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AndroidCaStoreProvider extends Provider {
    private AndroidCaStoreProvider() {
        super("AndroidCAStore", "1.0", "Stand-in for Android's system CA store, read from the local trust store");
        put("KeyStore.AndroidCAStore", Spi.class.getName());
    }

    /** Adds the provider once per JVM (Security.addProvider keeps the first one of a name). */
    public static void install() {
        Security.addProvider(new AndroidCaStoreProvider());
    }

    /** Read-only: load(null, null) reads the trust store; the members Navigator's copy uses answer. */
    public static final class Spi extends KeyStoreSpi {
        private final Map<String, Certificate> certs = new LinkedHashMap<>();
        private final Date loaded = new Date();

        @Override
        public void engineLoad(InputStream ignored, char[] unused) throws IOException {
            String path = System.getProperty("javax.net.ssl.trustStore",
                    Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toString());
            try (InputStream in = Files.newInputStream(Paths.get(path))) {
                KeyStore store = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType()));
                String password = System.getProperty("javax.net.ssl.trustStorePassword");
                store.load(in, password == null ? null : password.toCharArray());
                for (String alias : Collections.list(store.aliases())) {
                    if (store.isCertificateEntry(alias)) certs.put(alias, store.getCertificate(alias));
                }
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(certs.keySet());
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return certs.get(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return certs.containsKey(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return certs.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return certs.size();
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return certs.entrySet().stream().filter(e -> e.getValue().equals(cert)).map(Map.Entry::getKey).findFirst().orElse(null);
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return certs.containsKey(alias) ? loaded : null;
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return false;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("read-only");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("read-only");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("read-only");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            throw new UnsupportedOperationException("read-only");
        }

        @Override
        public void engineStore(OutputStream out, char[] password) {
            throw new UnsupportedOperationException("read-only");
        }
    }
}
