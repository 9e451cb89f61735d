package org.egret.java.MahjongAndroid.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Util {
    private static String digest(String strSrc, String encryptName) {
        String strDes = null;
        try {
            // 加密名字（“MD5”，“SHA-1”，“SHA-256”，“SHA-384”，...）
            MessageDigest md = MessageDigest.getInstance(encryptName);
            md.update(strSrc.getBytes());
            // Signum 1 makes the digest read as a positive number, so the hex string has no minus
            // sign; the width of two digits a byte keeps its leading zeros.
            strDes = String.format("%0" + md.getDigestLength() * 2 + "x", new BigInteger(1, md.digest()));
        }catch (Exception e){
            e.printStackTrace();
        }
        return strDes;
    }
    public static String md5(String str) {
        // Null and "" both return "" without hashing. digest itself returns null if the algorithm
        // is unknown.
        if (str == null || "".equals(str)) {
            return "".toString();
        } else {
            return Md5Util.digest(str, "MD5");
        }
    }
}
