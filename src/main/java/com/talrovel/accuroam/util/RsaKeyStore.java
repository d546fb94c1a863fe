package com.talrovel.accuroam.util;

import android.content.Context;

import com.talrovel.accuroam.AppPreferences;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Utility class that generates, restores and stores RSA key pairs in app data directory.
 */
public final class RsaKeyStore {

    /**
     * Retrieves saved key or generates new if they are not found in app data directory.
     * @param context the context
     * @param currentImsi the current IMSI
     * @return the RSA key pair retrieved or generated
     */
    public static KeyPair getOrCreateKeyPair(Context context, String currentImsi)
            throws NoSuchAlgorithmException {
        try {
            // check if there are any saved keys and current IMSI matches the last saved IMSI
            if (currentImsi.equals(AppPreferences.getString(context, "lastImsi"))) {
                try {
                    // try to load it
                    return loadKeyPair(context);
                } catch (Exception e) {
                    // ignore, new keys are generated below
                }
            }

            // we are still here, this means that keys were not found, are invalid or the IMSI has changed, so we are
            // deleting what is in there just to be safe and paranoid
            context.deleteFile("my_private.key");
            context.deleteFile("my_public.key");
            context.deleteFile("server_public.key");

            // generate and return the key pair
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048, SecureRandom.getInstance("SHA1PRNG"));
            return gen.generateKeyPair();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads the keypair from the given stream and returns it.
     * @param publicIn input stream for public key
     * @param privateIn input stream for private key
     * @return the key pair
     */
    public static KeyPair readKeyPair(InputStream publicIn, InputStream privateIn) {
        try {
            // read all data from the streams
            byte[] privateKeyBytes = StreamUtils.readAll(privateIn);
            byte[] publicKeyBytes = StreamUtils.readAll(publicIn);

            // initialize key factory
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            // get public key
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));

            // get private key
            PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));

            return new KeyPair(publicKey, privateKey);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns keys saved on system disk.
     *
     * @param context - application Context, used to open private files
     * @return keys saved on system disk
     * @throws FileNotFoundException in case any of the keys cannot be retrieved
     */
    public static KeyPair loadKeyPair(Context context) throws FileNotFoundException {
        return readKeyPair(context.openFileInput("my_public.key"),
                           context.openFileInput("my_private.key"));
    }

    /**
     * Saves key pair and server public key to system private disk for later use.
     *
     * @param context - application Context, used to open private files
     * @param keyPair - key pair to save
     * @param serverPublicKey - server public key to save 
     * @param imsi - IMSI of the subscriber that owns the key pair
     */
    public static void saveKeyPair(Context context, KeyPair keyPair, PublicKey serverPublicKey, String imsi)
            throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        try {
            PrivateKey privateKey = keyPair.getPrivate();
            PublicKey publicKey = keyPair.getPublic();

            // first write private key
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKey.getEncoded());
            FileOutputStream outputStream = context.openFileOutput("my_private.key",
                                                                   Context.MODE_PRIVATE);
            outputStream.write(keySpec.getEncoded());
            outputStream.close();

            // next write public key
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicKey.getEncoded());
            outputStream = context.openFileOutput("my_public.key",
                                                  Context.MODE_PRIVATE);
            outputStream.write(pubKeySpec.getEncoded());
            outputStream.close();

            // next write server public key
            X509EncodedKeySpec serverPubKeySpec = new X509EncodedKeySpec(serverPublicKey.getEncoded());
            outputStream = context.openFileOutput("server_public.key",
                                                  Context.MODE_PRIVATE);
            outputStream.write(serverPubKeySpec.getEncoded());
            outputStream.close();
            
            // save current imsi into preferences
            AppPreferences.setString(context, "lastImsi", imsi);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
