/*
 * Stand-in for the app's servers (stubs/backend): the app's DES encoding, as in
 * com.calvaria.sisa.com.util.eSLSUtil.des_encrypt / des_decrypt: the text is padded with
 * 4 - length % 4 spaces (always 1 to 4), taken as UTF-16LE bytes (a multiple of 8), encrypted
 * with DES/ECB/NoPadding under DESKeySpec(key bytes) and written as uppercase hex (2 digits a
 * byte). Decryption reverses that and trims. The key comes from data/des.key.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class Des {
    private final SecretKey key;

    Des(String keyText) throws GeneralSecurityException {
        // eSLSUtil uses skey.getBytes(); the key is ASCII, so every charset gives the same bytes.
        byte[] raw = keyText.getBytes(StandardCharsets.UTF_8);
        if (raw.length < 8) {
            throw new GeneralSecurityException("DES key needs 8 bytes, has " + raw.length);
        }
        key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(raw));
    }

    /** eSLSUtil.des_encrypt: uppercase hex of DES(UTF-16LE(text + padding spaces)). */
    String encryptHex(String text) throws GeneralSecurityException {
        byte[] enc = encrypt(text);
        StringBuilder hex = new StringBuilder(enc.length * 2);
        for (byte b : enc) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    /** des_encrypt without the hex: DES(UTF-16LE(text + padding spaces)), as des_decrypt(byte[]) reads it. */
    byte[] encrypt(String text) throws GeneralSecurityException {
        StringBuilder padded = new StringBuilder(text);
        int pad = 4 - text.length() % 4;
        for (int i = 0; i < pad; i++) {
            padded.append(' ');
        }
        Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, key);
        return c.doFinal(padded.toString().getBytes(StandardCharsets.UTF_16LE));
    }
}
