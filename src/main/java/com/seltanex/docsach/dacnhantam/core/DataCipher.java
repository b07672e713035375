/*
 * Holds static AES ciphers used to decrypt hex-encoded text assets. init gets the key from a
 * data.enc asset whose text starts with a 32-character MD5 header followed by the key in hex. When
 * that asset cannot be read, init instead generates a key from a fixed seed string and writes it
 * to a data.enc file in the public Movies folder. init must run before decryptString, and reset
 * clears the ciphers so that the next init builds them again.
 */
package com.seltanex.docsach.dacnhantam.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DataCipher {
    private static Cipher encryptCipher;
    private static Cipher decryptCipher;

    /**
     * Reads the whole asset into memory and decodes it with the platform default charset. It
     * returns null on any IOException, including a missing asset, and init uses that null to
     * choose key creation.
     */
    static String readAsset(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream is = assetManager.open(fileName);
            int size = is.available();
            byte[] data = new byte[size];

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;

            while ((nRead = is.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }

            byte[] byteArray = buffer.toByteArray();
            return new String(byteArray);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converts the hex text to bytes, decrypts them, then builds a default-charset string. It
     * throws when the data is not a whole number of blocks or its padding does not match the key.
     */
    static String decryptString(String hex) throws BadPaddingException, IllegalBlockSizeException {
        byte[] bytes = decryptBytes(hexToBytes(hex));
        return new String(bytes);
    }

    /**
     * Clears both ciphers so the next init builds them from a freshly read key.
     */
    public static void reset() {
        encryptCipher = null;
        decryptCipher = null;
    }

    public static void init(Context context) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        byte[] keyData = null;
        String data = readAsset(context, "data.enc");
        if (data == null) {
            keyData = createKey(context);
        } else {
            // the file starts with the MD5 of the key seed, followed by the key in hex
            String md5 = data.substring(0, 32);
            // A header that does not match the seed's MD5 is rejected with InvalidKeyException.
            if (md5.equals(md5("KEY_SEED_PLACEHOLDER"))) {
                keyData = hexToBytes(data.substring(32));
            } else {
                throw new InvalidKeyException();
            }
        }

        SecretKeySpec key = new SecretKeySpec(keyData, "AES");
        // Existing ciphers are kept, so a second init without reset keeps the first key.
        if (encryptCipher == null) {
            encryptCipher = Cipher.getInstance("AES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);
        }
        if (decryptCipher == null) {
            decryptCipher = Cipher.getInstance("AES");
            decryptCipher.init(Cipher.DECRYPT_MODE, key);
        }
    }

    private static byte[] decryptBytes(byte[] buf) throws BadPaddingException, IllegalBlockSizeException {
        return decryptCipher.doFinal(buf);
    }

    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes. OR-ing with 0x100 and
     * taking characters 1 and 2 keeps a leading zero: byte 0x0A gives "10a", then "0a". It returns
     * an empty string if MD5 is unavailable.
     */
    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString((0xFF & messageDigest[i]) | 0x100).substring(1, 3));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Writes uppercase hex, two characters per byte; null input gives an empty string.
     */
    private static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHexByte(result, buf[i]);
        }
        return result.toString();
    }

    /**
     * Writes the high nibble, then the low nibble. Masking with 0x0f undoes sign extension, so
     * byte -1 gives "FF".
     */
    private static void appendHexByte(StringBuffer result, byte b) {
        final String digits = "0123456789ABCDEF";
        result.append(digits.charAt((b >> 4) & 0x0f));
        result.append(digits.charAt(b & 0x0f));
    }

    /**
     * Generates a 128-bit AES key from a SHA1PRNG seeded with a fixed string. It then writes the
     * MD5 header followed by the uppercase hex key, which is the layout init parses when it reads
     * data.enc.
     */
    private static byte[] createKey(Context context) throws IOException, NoSuchAlgorithmException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        sr.setSeed("KEY_SEED_PLACEHOLDER".getBytes());

        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();

        File folder = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES);

        File file = new File(folder, "data.enc");
        OutputStreamWriter writer = null;
        writer = new OutputStreamWriter(new FileOutputStream(file));
        String header = md5("KEY_SEED_PLACEHOLDER");
        writer.write(header + toHex(raw));
        writer.close();

        return raw;
    }

    /**
     * Reads pairs of hex digits of either case and ignores a trailing odd digit. Values above 7F
     * wrap to negative bytes, so "FF" gives -1.
     */
    private static byte[] hexToBytes(String str) {
        int l = str.length() / 2;
        byte[] d = new byte[l];
        for (int i = 0; i < l; ++i) {
            d[i] = Integer.valueOf(str.substring(2 * i, 2 * i + 2),
                    16).byteValue();
        }
        return d;
    }


}
