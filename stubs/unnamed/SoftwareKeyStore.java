/*
 * STAND-IN for the device key store: an "AndroidKeyStore" java.security.Provider in software,
 * which Robolectric lacks. It serves KeyStore.getInstance("AndroidKeyStore") (load, containsAlias,
 * getKey, getCertificate) and KeyPairGenerator.getInstance("RSA", "AndroidKeyStore") initialized
 * with a KeyGenParameterSpec, as KeyCipher uses them. Key pairs are ordinary RSA keys kept in this
 * process's memory; nothing is protected by hardware and user authentication is not enforced.
 * Tests call install(); no production path installs it.
 */
package unnamed;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every Store reads and writes the one static ENTRIES map, so a pair made by any RsaGenerator is
 * seen by every KeyStore instance until it is deleted.
 */
public final class SoftwareKeyStore extends Provider {
    public static final String NAME = "AndroidKeyStore";

    static final Map<String, KeyPair> ENTRIES = new ConcurrentHashMap<>();

    public SoftwareKeyStore() {
        super(NAME, "1.0", "Software stand-in for the Android key store");
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store();
            }
        });
        putService(new Service(this, "KeyPairGenerator", "RSA", RsaGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new RsaGenerator();
            }
        });
    }

    /**
     * Adds the stand-in (last, as the platform lists its key store) when no "AndroidKeyStore" is
     * present; one left by an earlier Robolectric sandbox is replaced by this sandbox's class.
     */
    public static void install() {
        Provider present = Security.getProvider(NAME);
        if (present != null && (present.getClass() == SoftwareKeyStore.class
                || !present.getClass().getName().equals(SoftwareKeyStore.class.getName()))) {
            return;
        }
        Security.removeProvider(NAME);
        Security.addProvider(new SoftwareKeyStore());
    }

    /** Carries only the public key of an entry, as the key store's self-signed certificate would. */
    static final class PublicKeyCertificate extends Certificate {
        private final PublicKey publicKey;

        PublicKeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }

        @Override
        public byte[] getEncoded() {
            // Returns the public key's own encoding, not the DER form of an X.509 certificate as
            // the platform key store's certificate gives.
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) {
            // Throws here, while the platform key store's self-signed certificate can be verified
            // with its own public key.
            throw new UnsupportedOperationException("stand-in certificate has no signature");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
            throw new UnsupportedOperationException("stand-in certificate has no signature");
        }

        @Override
        public String toString() {
            return "PublicKeyCertificate[" + publicKey.getAlgorithm() + "]";
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = ENTRIES.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = ENTRIES.get(alias);
            return pair == null ? null : new PublicKeyCertificate(pair.getPublic());
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[] {certificate};
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Throws, unlike the platform key store, which reports when the entry was created.
            throw new UnsupportedOperationException("not kept by the stand-in");
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Throws, unlike the platform key store, which can import keys.
            throw new UnsupportedOperationException("keys are made by the key pair generator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by the key pair generator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("keys are made by the key pair generator");
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            throw new UnsupportedOperationException("not kept by the stand-in");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the device key store is not exported");
        }
    }

    /** Makes an RSA pair (software) of the spec's size and keeps it under the spec's alias. */
    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("KeyGenParameterSpec required");
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                KeyPair pair = generator.generateKeyPair();
                // Only the spec's alias and key size are used; its purposes, paddings, digests and
                // validity are not enforced on the stored keys, as the platform key store would
                // enforce them.
                ENTRIES.put(spec.getKeystoreAlias(), pair);
                return pair;
            } catch (NoSuchAlgorithmException | java.security.NoSuchProviderException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
