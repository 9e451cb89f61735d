/*
 * Derives a device identifier by joining the Android ID, the build serial and a value built from
 * Build fields with "|". The joined text is hashed with SHA-1 and returned as 40 uppercase hex
 * digits. Each source returns an empty string instead of throwing. When nothing usable remains,
 * the method falls back to a random UUID, which differs on every call.
 */
package org.egret.java.MahjongAndroid.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class DeviceIdUtil {
    private static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
		
        for (int i = 0; i < buffer.length; i++) {
            String s = Integer.toHexString(buffer[i] & 0xFF);
            // Pads single-digit bytes so each byte takes two characters, e.g. 0x0A becomes "0A"
            // after upper-casing.
            if (s.length() == 1) sb.append("0");
            sb.append(s);
        }
        return sb.toString().toUpperCase(Locale.CHINA);
    }


    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return  "";
        }
    }

    public static String getDeviceId(Context context){
        StringBuilder sb = new StringBuilder();
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String hardwareId = getHardwareId();
        // The dashes of the UUID string are removed before it is joined.
        hardwareId = hardwareId.replace("-","");

        if(androidId != null && androidId.length() > 0){
            sb.append(androidId).append("|");
        }
        if(serial != null && serial.length() > 0){
            sb.append(serial).append("|");
        }
        if(hardwareId != null && hardwareId.length() > 0){
            sb.append(hardwareId);
        }

        // A failed hash yields an empty byte array from sha1, so hex is empty and control falls
        // through to the random UUID.
        if(sb.length() > 0){
            try {
                byte[] sha1 = sha1(sb.toString());
                String hex = toHex(sha1);
                if(hex != null && hex.length() > 0){
                    return hex;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Fallback of 32 lowercase hex digits; it is not stored, so a later call gives a different
        // value.
        UUID uuid = UUID.randomUUID();
	    return uuid.toString().replace("-","");

    }

    private static String getHardwareId(){

        try{
            // Each Build field contributes only the last digit of its length, e.g. a BOARD of 12
            // characters adds "2".
            String hardwareid1 =
                    "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.DEVICE.length() % 10 +
                            Build.HARDWARE.length() % 10 + Build.ID.length() % 10 + Build.MODEL.length() % 10 +
                            Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
            // Both int hash codes are widened to long, so a negative hash fills the upper 32 bits
            // of its half with ones.
            UUID deviceUuid = new UUID(
                    hardwareid1.hashCode(), Build.SERIAL.hashCode());
            return deviceUuid.toString();
        }
        catch (Exception e){
            return "";
        }
    }

    private static byte[] sha1(String message) {
        try {
            MessageDigest mMessageDigest = MessageDigest.getInstance("SHA1");
            mMessageDigest.reset();
            mMessageDigest.update(message.getBytes("UTF-8"));
            return mMessageDigest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    @SuppressWarnings("deprecation")
    private static String getSerial() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            return "";
        }
    }
}
