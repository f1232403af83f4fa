/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB blocks and returns the hex
 * string. Any exception is logged and yields null.
 */
package com.ixtalor.sdjjradio.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Tool {
	//文件的MD5，32位小写十六进制；读取失败返回null
	public static String getFileMD5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
			// The signum 1 keeps the value positive, and %032x restores leading zeros that
			// BigInteger would drop.
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (Exception e) {
			PrintLog.printError("MD5Tool", e.getMessage());
			return null;
		}
	}
}
