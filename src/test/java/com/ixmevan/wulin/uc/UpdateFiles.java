/*
 * Builds the files an update server serves in the update tests: MD5 strings, plain files, zips
 * with a single entry, and the SimpleVersion_uc.xml index. Every writer creates the missing parent
 * folders first, so tests can name nested server paths directly.
 */
package com.ixmevan.wulin.uc;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes an update server's files, as the update tests need them. */
class UpdateFiles {
	static String md5(byte[] data) throws Exception {
		// Signum 1 keeps the digest positive, and %032x pads with leading zeros, so a digest that
		// starts with a zero byte still gives 32 lowercase digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}

	static void write(File file, byte[] data) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	static void zip(File zipFile, String entryName, byte[] data) throws Exception {
		zipFile.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			out.putNextEntry(new ZipEntry(entryName));
			out.write(data);
		}
	}

	/**
	 * Puts each argument into its attribute as given; both sizes are fixed at 100, and the format
	 * fills the ApkVersionFile md5 before the FullVersionFile one.
	 */
	static void simpleVersion(File server, String updateVersion, String apkVersionName, String fullVerMd5,
			String apkVerMd5) throws Exception {
		write(new File(server, "SimpleVersion_uc.xml"), String.format("<root UpdateVersion=\"%s\" "
				+ "ApkVersionCode=\"1\" ApkVersionName=\"%s\"><ApkVersionFile md5=\"%s\" size=\"100\"/>"
				+ "<FullVersionFile md5=\"%s\" size=\"100\"/></root>", updateVersion, apkVersionName, apkVerMd5,
				fullVerMd5).getBytes(StandardCharsets.UTF_8));
	}
}
