/*
 * Packs a file or folder tree into a zip archive and extracts an archive into a folder.
 * zipFileAtPath writes a single file as one entry named after its last path segment. A folder goes
 * to zipSubFolder instead, which recurses and names each entry by cutting a fixed prefix length
 * off its path. Both directions report failure by returning false instead of throwing.
 */
package com.brilevel.sketchwaremanager.projectmanager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ZipUtils {
	public static boolean zipFileAtPath(String sourcePath, String toLocation) {
		final int BUFFER = 2048;

		File sourceFile = new File(sourcePath);
		try {
			BufferedInputStream origin = null;
			FileOutputStream dest = new FileOutputStream(toLocation);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));
			if (sourceFile.isDirectory()) {
				// Cutting off the parent's path length keeps the folder's own name in entry names:
				// for /sdcard/proj the parent /sdcard has length 7, so /sdcard/proj/a.txt becomes
				// /proj/a.txt.
				zipSubFolder(out, sourceFile, sourceFile.getParent().length());
			} else {
				byte data[] = new byte[BUFFER];
				FileInputStream fi = new FileInputStream(sourcePath);
				origin = new BufferedInputStream(fi, BUFFER);
				ZipEntry entry = new ZipEntry(getLastPathComponent(sourcePath));
				entry.setTime(sourceFile.lastModified());
				out.putNextEntry(entry);
				int count;
				// Data is copied in 2048-byte chunks until read returns -1 at the end of the file.
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static void zipSubFolder(ZipOutputStream out, File folder,
			int basePathLength) throws IOException {

		final int BUFFER = 2048;

		// listFiles gives null for a folder it cannot read, which makes the loop throw; through
		// zipFileAtPath that becomes a false result.
		File[] fileList = folder.listFiles();
		BufferedInputStream origin = null;
		for (File file : fileList) {
			// Folders get no entry of their own, so an empty folder does not appear in the
			// archive.
			if (file.isDirectory()) {
				zipSubFolder(out, file, basePathLength);
			} else {
				String unmodifiedFilePath = file.getPath();
				String relativePath = unmodifiedFilePath
						.substring(basePathLength);
				FileInputStream fi = new FileInputStream(unmodifiedFilePath);
				origin = new BufferedInputStream(fi, BUFFER);
				ZipEntry entry = new ZipEntry(relativePath);
				entry.setTime(file.lastModified()); // to keep modification time
													// after unzipping
				out.putNextEntry(entry);
				int count;
				byte data[] = new byte[BUFFER];
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}
		}
	}

	public static String getLastPathComponent(String filePath) {
		// split drops trailing empty strings, so "a/b/" gives "b", while "/" gives no segments and
		// so "".
		String[] segments = filePath.split("/");
		if (segments.length == 0)
			return "";
		return segments[segments.length - 1];
	}

	public static boolean unzip(File file, String dest) {
		try {
			ZipFile zipfile = new ZipFile(file);
			try {
				Enumeration<? extends ZipEntry> entries = zipfile.entries();
				String destinationPath = new File(dest).getCanonicalPath();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					File outputFile = new File(dest, entry.getName());
					// skip entries that would be written outside the destination folder
					String outputPath = outputFile.getCanonicalPath();
					if (!outputPath.equals(destinationPath)
							&& !outputPath.startsWith(destinationPath + File.separator)) {
						continue;
					}
					if (entry.isDirectory()) {
						outputFile.mkdirs();
						continue;
					}
					// Parent folders are created because a file entry may come before, or without,
					// the entry for its folder.
					outputFile.getParentFile().mkdirs();
					InputStream inputStream = zipfile.getInputStream(entry);
					OutputStream outputStream = new FileOutputStream(outputFile);
					IOUtils.copy(inputStream, outputStream);
					IOUtils.closeQuietly(inputStream);
					outputStream.close();
				}
			} catch (Throwable e) {
				// A failure partway through (a full disk, an entry that cannot be written) gives false.
				zipfile.close();
				// Files written before the failure stay on disk.
				return false;
			}
			zipfile.close();
			return true;
		} catch (Exception e) {
			System.out.println(e);
			return false;
		}
	}
}
