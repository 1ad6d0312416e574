/*
 * Stand-in for the maker's library class de.torrono.core.crypt.GDICryptUtils, which no registry
 * serves. Own code, written from the callers only.
 *
 * - The AES helpers (key and IV from a string, encrypt/decrypt with key and IV, byte encoding) encode
 *   the password field of Mandant*.txt files: AES/CBC/PKCS5Padding, Base64 text. They work and
 *   round-trip.
 * - decrypt(String) / encrypt(String) serve only hidden strings and the licence key file. There is
 *   no decoder here: both throw UnsupportedOperationException, which the callers catch (the hidden
 *   user names stay unset and login attempts with them are refused; no key file is read).
 */
package de.torrono.core.crypt;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class GDICryptUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /** {from, to}: cipher bytes are read as text in "from" and stored as bytes in "to" before Base64. */
    private static final ThreadLocal<Charset[]> BYTE_ENCODING = new ThreadLocal<>();

    private GDICryptUtils() {
    }

    /** Until disableByteEncoding, this thread stores cipher bytes as text of {@code from} re-encoded in {@code to}. */
    public static void enableByteEncoding(final Charset from, final Charset to) {
        BYTE_ENCODING.set(new Charset[]{from, to});
    }

    public static void disableByteEncoding() {
        BYTE_ENCODING.remove();
    }

    /** A 256-bit key: the SHA-256 digest of the string's UTF-8 bytes. */
    public static SecretKey generateKeyFromString(final String value, final String algorithm) throws NoSuchAlgorithmException {
        return new SecretKeySpec(sha256(value), algorithm);
    }

    /** A 16-byte IV: the first half of the SHA-256 digest of the string's UTF-8 bytes. */
    public static IvParameterSpec generateIVFromString(final String value) throws NoSuchAlgorithmException {
        return new IvParameterSpec(Arrays.copyOf(sha256(value), 16));
    }

    public static String encrypt(final String plain, final SecretKey key, final IvParameterSpec iv) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] bytes = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        final Charset[] encoding = BYTE_ENCODING.get();
        if (encoding != null) {
            bytes = new String(bytes, encoding[0]).getBytes(encoding[1]);
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static String decrypt(final String encrypted, final SecretKey key, final IvParameterSpec iv) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] bytes = Base64.getDecoder().decode(encrypted);
        final Charset[] encoding = BYTE_ENCODING.get();
        if (encoding != null) {
            bytes = new String(bytes, encoding[1]).getBytes(encoding[0]);
        }
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }

    /** Hidden strings and key files: no decoder in this stand-in. */
    public static String decrypt(final String encrypted) {
        throw new UnsupportedOperationException("GDICryptUtils.decrypt ist in diesem Ersatz nicht verfügbar");
    }

    /** Hidden strings and key files: no encoder in this stand-in. */
    public static String encrypt(final String plain) {
        throw new UnsupportedOperationException("GDICryptUtils.encrypt ist in diesem Ersatz nicht verfügbar");
    }

    private static byte[] sha256(final String value) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
    }
}
