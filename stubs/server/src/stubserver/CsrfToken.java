// Part of the stand-in for the vendor's back-end, which can't be had here.
package stubserver;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;

/**
 * The app's x-csrf-token: hex of AES/CBC/PKCS5Padding over deviceUID + "~~" + utcMillis, with
 * the key and IV that MZNetworkManagerImpl uses.
 */
final class CsrfToken {
    private static final byte[] KEY = "REPLACE_WITH_32_BYTE_CODEC_KEY__".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "REPLACE_16B_IV__".getBytes(StandardCharsets.UTF_8);

    private CsrfToken() {
    }

    /** The device part of a token, or null when the token does not decrypt. */
    static String deviceOf(String hexToken) {
        try {
            if (hexToken == null || hexToken.length() % 2 != 0) {
                return null;
            }
            byte[] data = new byte[hexToken.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hexToken.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            String plain = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
            int sep = plain.indexOf("~~");
            return sep < 0 ? null : plain.substring(0, sep);
        } catch (Exception e) {
            return null;
        }
    }

    /** Builds a token the way the app does (for tests). */
    static String of(String deviceUID, long utcMillis) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            byte[] out = cipher.doFinal((deviceUID + "~~" + utcMillis).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : out) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
