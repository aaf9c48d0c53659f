/*
 * Hashes a file's bytes with MD5 and returns them as lowercase hex, or null if anything fails.
 */
package com.evnono.creditstore.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 计算文件MD5
 */
public class FileMD5CalcUtil {
    /**
     * @return 小写十六进制MD5，文件不存在或读取失败时为null
     */
    public static String calc(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // Reads in 8 KB chunks, so a large file is hashed without being loaded whole.
                while ((len = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                // The stream is closed even when a read throws; the exception then reaches the
                // outer catch.
                in.close();
            }
            StringBuilder result = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, printed as ff, so
                // each byte gives exactly two digits.
                result.append(String.format("%02x", b & 0xFF));
            }
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
