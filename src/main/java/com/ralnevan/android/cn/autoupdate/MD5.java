/*
 * Computes a file's MD5 digest as a hex string, reading the file in 8 KB chunks so memory use
 * stays fixed whatever the file size.
 */
package com.ralnevan.android.cn.autoupdate;

import com.ralnevan.android.utils.MLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {
    private static final String TAG = "MD5";

    /**
     * 檔案的MD5，小寫十六進位；讀取失敗時回傳null
     */
    public static String fileCheckSum(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff turns the signed byte into 0 to 255, so -1 prints as ff and 10 as 0a;
                // the 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            MLog.e(TAG, "checksum failed:" + path, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
