/*
 * Derives a device id that is the same on every call by hashing the Android id together with the
 * brand, model and manufacturer.
 */
package com.le.qubox.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

public class DeviceUtils {

    /**
     * @return this device's stable id: the MD5 of its Android id and build, as 32 lowercase hex digits
     */
    public static String getUniqueId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = androidId + Build.BRAND + Build.MODEL + Build.MANUFACTURER;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0 to 255, so each byte becomes exactly two digits, e.g. -1 gives
                // ff; the 16 MD5 bytes give 32 digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Turns the checked errors of the digest or charset lookup into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
