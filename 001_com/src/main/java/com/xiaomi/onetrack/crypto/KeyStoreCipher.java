/*
 * Encrypts text with the public key of a key pair held under a fixed alias in a provider-backed
 * key store, returns the result as Base64, and decrypts such text with the matching private key.
 * Both encrypt and decrypt load the store and then call ensureKeyExists, which generates the pair
 * only when the alias is absent. It uses a KeyPairGeneratorSpec builder on API 18 to 22, a
 * reflective spec builder from API 23 on, and creates nothing below API 18. Generation failures
 * are logged and swallowed, so a later lookup may find no certificate or key. Both public methods
 * are synchronized on the class, so the check-then-generate sequence runs on one thread at a time.
 */
package com.xiaomi.onetrack.crypto;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import com.xiaomi.onetrack.util.OneTrackLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

import mimo_1011.strings.codec.StringDecoder;

/**
 * Encrypts and decrypts text with a key pair kept in the platform key store.
 * The key pair is created when the alias is missing.
 */
public class KeyStoreCipher {
    private static final String keyStoreProvider = StringDecoder.decode(new byte[]{},
            "");
    private static final String unusedLabel = StringDecoder.decode(new byte[]{},
            "");
    private static final String transformation = StringDecoder.decode(new byte[]{}, "");
    private static final String keyAlias = StringDecoder.decode(new byte[]{}, "");

    /**
     * Set once at class initialization through createEmptyString.
     */
    public static final String emptyText = createEmptyString();

    public synchronized static String encrypt(Context context, String text) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        KeyStore localKeyStore = KeyStore.getInstance(keyStoreProvider);
        // The store has to be loaded before any lookup; a null parameter loads it without an input
        // stream, and an unloaded KeyStore throws KeyStoreException on containsAlias.
        localKeyStore.load(null);
        // Must run before the certificate lookup so that a first call finds the newly generated
        // alias.
        ensureKeyExists(context, localKeyStore);
        Certificate localCertificate = localKeyStore.getCertificate(keyAlias);
        // A null certificate, as when generation failed or the API level is below 18, makes
        // encrypt return null instead of throwing.
        if (localCertificate != null) {
            cipher.init(Cipher.ENCRYPT_MODE, localCertificate.getPublicKey());
            byte[] result = cipher.doFinal(text.getBytes(
                    StringDecoder.decode(new byte[]{}, "")));
            // Base64.DEFAULT may insert line breaks in long output; decrypt decodes with the same
            // flag, so those breaks are accepted on the way back.
            return Base64.encodeToString(result, Base64.DEFAULT);
        }
        return null;
    }

    public synchronized static String decrypt(Context context, String text) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        KeyStore localKeyStore = KeyStore.getInstance(keyStoreProvider);
        localKeyStore.load(null);
        ensureKeyExists(context, localKeyStore);

        // Errors from the key store or cipher propagate through the throws clause;
        // RemoteConfig.loadFromStorage catches them.
        PrivateKey privateKey = (PrivateKey) localKeyStore.getKey(keyAlias, null);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // Input must be Base64 text produced by encrypt with this same key pair, otherwise doFinal
        // fails.
        byte[] bytes = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(bytes, StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Decoding zero bytes yields no characters, and a rejected charset name leaves the initial
     * value, so the result is empty either way; only the failure is logged.
     */
    private static String createEmptyString() {
        byte[] emptyArray = new byte[]{};
        String result = "";
        try {
            result = new String(emptyArray, StringDecoder.decode(new byte[]{}, ""));
        } catch (Exception e) {
            OneTrackLogger.error(keyStoreProvider, e.getMessage());
        }
        return result;
    }

    /**
     * Any Throwable, including LinkageError and reflection errors, is logged and swallowed, so
     * callers go on and see a missing key only as a null certificate or a failed decryption.
     */
    private static void ensureKeyExists(Context context, KeyStore keyStore) {
        try {
            if (!keyStore.containsAlias(keyAlias)) {
                // Below API 18 nothing is generated at all.
                if (Build.VERSION.SDK_INT >= 18) {
                    if (Build.VERSION.SDK_INT < 23) {
                        createRsaKeyPair(context);
                    } else {
                        createKeyPairReflectively();
                    }
                }
            }
        } catch (Throwable e) {
            OneTrackLogger.error(keyStoreProvider,
                    StringDecoder.decode(new byte[]{}, ""), e);
        }
    }

    // requires API 18
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static void createRsaKeyPair(Context context) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // The self-signed certificate is valid from the current time until one calendar year
        // later, using a second calendar moved ahead by one year.
        GregorianCalendar start = new GregorianCalendar();
        GregorianCalendar end = new GregorianCalendar();
        end.add(Calendar.YEAR, 1);
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(keyAlias)
                .setSubject(new X500Principal(StringDecoder.decode(new byte[]{}, "")))
                .setSerialNumber(BigInteger.valueOf(1337))
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();
        KeyPairGenerator generator = KeyPairGenerator.getInstance(
                StringDecoder.decode(new byte[]{}, ""), keyStoreProvider);
        // initialize must precede generateKeyPair; the generator stores the pair under the spec's
        // alias in the key store named by keyStoreProvider.
        generator.initialize(spec);
        generator.generateKeyPair();
    }

    // builds the key pair spec through reflection; used from API level 23 on
    private static void createKeyPairReflectively() throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchMethodException, InvalidAlgorithmParameterException, NoSuchProviderException, NoSuchAlgorithmException, LinkageError {
        // get the spec builder class
        Class<?> specBuilderClass = Class.forName(
                StringDecoder.decode(new byte[]{}, ""));
        if (specBuilderClass == null) {
            return;
        }
        // The builder is constructed from the alias and an int made by OR-ing two flag constants
        // read below.
        Constructor<?> specBuilderConstructor = specBuilderClass.getConstructor(String.class, int.class);

        // get the class holding the constants
        Class<?> constantsClass = Class.forName(StringDecoder.decode(new byte[]{}, ""));
        Field firstFlagField = constantsClass.getDeclaredField(StringDecoder.decode(new byte[]{}, ""));
        // Static fields are read with a null receiver.
        int firstFlag = firstFlagField.getInt(null);
        Field secondFlagField = constantsClass.getDeclaredField(StringDecoder.decode(new byte[]{}, ""));
        int secondFlag = secondFlagField.getInt(null);

        // create the spec builder for the key alias
        Object specBuilder = specBuilderConstructor.newInstance(keyAlias, secondFlag | firstFlag);

        // Each setter takes a String[], so the array is wrapped in an Object[] to stop invoke from
        // spreading it into separate arguments.
        Method firstSetter = specBuilderClass.getMethod(StringDecoder.decode(new byte[]{}, ""),
                new Class[]{String[].class});
        // The first setter receives two constant values read from the constants class, and the
        // second setter receives one.
        firstSetter.invoke(specBuilder, new Object[]{new String[]{
                (String) constantsClass.getDeclaredField(StringDecoder.decode(new byte[]{}, "")).get(null),
                (String) constantsClass.getDeclaredField(StringDecoder.decode(new byte[]{}, "")).get(null)
        }});

        Method secondSetter = specBuilderClass.getMethod(StringDecoder.decode(new byte[]{}, ""),
                new Class[]{String[].class});
        secondSetter.invoke(specBuilder, new Object[]{new String[]{
                (String) constantsClass.getDeclaredField(StringDecoder.decode(new byte[]{}, "")).get(null)
        }});

        // build the spec from the configured builder
        Object spec = specBuilderClass.getMethod(StringDecoder.decode(new byte[]{}, "")).invoke(specBuilder);

        Class<?> generatorClass = Class.forName(StringDecoder.decode(new byte[]{}, ""));
        if (generatorClass == null) {
            return;
        }

        // get the generator for the key store provider
        KeyPairGenerator generator = (KeyPairGenerator) generatorClass.getMethod(StringDecoder.decode(new byte[]{}, ""),
                new Class[]{String.class, String.class}).invoke(null,
                StringDecoder.decode(new byte[]{}, ""), keyStoreProvider);

        // set the specification parameters
        generatorClass.getMethod(StringDecoder.decode(new byte[]{}, ""), new Class[]{AlgorithmParameterSpec.class})
                .invoke(generator, spec);

        // generate the key pair, which the key store keeps
        generator.generateKeyPair();
    }
}
