/*
 * Crypto helpers: AES in CBC mode with PKCS5 padding, whose ciphertext travels as unwrapped
 * Base64, and an HMAC-SHA256 signature over sorted request parameters. The one-argument overloads
 * read the key, IV and signing key from app string resources by name, then delegate to the
 * explicit-key overloads. Every failure path returns "" instead of throwing, so callers must treat
 * an empty result as an error.
 */
package com.lorlabex.giftstore.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    private final static String UTF_8 = "UTF-8";

    public static String aesCBCEncrypt(String sSrc) {
        // Strings become bytes in the platform default charset. The key must be 16, 24 or 32 bytes
        // and the IV 16 bytes, or init throws and "" comes back.
        String key = UIUtil.getString(KGTools.getAppContext(), "kg_gift_store__aes_key");
        String IV = UIUtil.getString(KGTools.getAppContext(), "kg_gift_store__IV");
        return aesCBCEncrypt(sSrc.getBytes(), key.getBytes(), IV.getBytes());
    }

    public static String aesCBCDecrypt(String sSrc) {
        String key = UIUtil.getString(KGTools.getAppContext(), "kg_gift_store__aes_key");
        String IV = UIUtil.getString(KGTools.getAppContext(), "kg_gift_store__IV");
        // sSrc must be the Base64 text that the encrypt overload produces.
        return aesCBCDecrypt(sSrc.getBytes(), key.getBytes(), IV.getBytes());
    }

    public static String aesCBCEncrypt(byte[] sSrc, byte[] key, byte[] IV) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            //"算法/模式/补码方式"
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(IV);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            //此处使用BASE64做转码功能。
            byte[] encrypted = cipher.doFinal(sSrc);
            KGLog.e("[sdk-log-gift-store]", "Base64前： " + new String(encrypted));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String aesCBCDecrypt(byte[] sSrc, byte[] key, byte[] IV) {

        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(IV);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            // Base64 is decoded before decryption, so malformed text, a wrong key or bad padding
            // all end in the catch.
            byte[] decryptedByte = cipher.doFinal(Base64.decode(sSrc,Base64.NO_WRAP));
            return new String(decryptedByte);
        } catch (Exception ex) {
            return "";
        }
    }

    public static String createSign(TreeMap<String, String> treeMap) {
        return createSign(treeMap, UIUtil.getString(KGTools.getAppContext(), "kg_gift_store__sign_key"));
    }

    /**
     * Pairs come out in ascending key order because of the TreeMap. Only values are URL-encoded. A
     * null map gives "", and an empty map signs the empty string.
     */
    public static String createSign(TreeMap<String, String> treeMap, String key) {
        if (treeMap == null) return "";
        try {
            Iterator<Map.Entry<String, String>> iterator = treeMap.entrySet()
                                                                  .iterator();
            StringBuilder param = new StringBuilder();
            Map.Entry<String, String> entry;
            String name;
            String value;
            while (iterator.hasNext()) {
                entry = iterator.next();
                name = entry.getKey();
                value = entry.getValue();
                // A null value makes URLEncoder throw, so the whole signature becomes "".
                value = URLEncoder.encode(value, "UTF-8");
                param.append(name)
                     .append("=")
                     .append(value)
                     .append("&");
            }

            String str = param.toString();
            if (!TextUtils.isEmpty(str)) {
                // Example: {a:"x y", b:"1"} builds "a=x+y&b=1&", which trims to "a=x+y&b=1".
                str = str.substring(0, str.length() - 1); // remove last '&'
            }

            // URLEncoder writes spaces as '+', so this yields "a=x%20y&b=1". A literal plus was
            // already encoded as %2B and is left untouched.
            str = str.replaceAll("\\+", "%20");
            return hmacSha256(str, key);
        } catch (Exception e) {
            return "";
        }
    }

    public static String hmacSha256(String data, String key) {
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA256");
            sha256_HMAC.init(secret_key);

            // Key and data are encoded as UTF-8 here, unlike the AES path. The 32-byte MAC is
            // returned as unwrapped Base64.
            String encryption = Base64.encodeToString(sha256_HMAC.doFinal(data.getBytes(UTF_8)), Base64.NO_WRAP);
            return encryption;
        } catch (Exception e) {
            KGLog.e("[sdk-log-gift-store]", "hmacSha256 error==> ", e);
            return "";
        }
    }
}
