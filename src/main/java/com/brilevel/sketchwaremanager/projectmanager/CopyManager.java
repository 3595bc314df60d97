/*
 * Copies a file or a directory tree: a directory is created at the destination and each child is
 * copied by a recursive call, while a regular file is streamed across in 1024-byte chunks.
 */
package com.brilevel.sketchwaremanager.projectmanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyManager {

	public static void copyFolder(File src, File destination) throws IOException {
                FileUtil.makeDir(src.getPath());
				if (src.isDirectory()) {
						// An existing destination directory is reused, so any files already in it
						// under other names are kept.
						if (!destination.exists()) {
								destination.mkdirs();
								System.out.println("Directory copied from "+src+"  to "+destination);
							
							}

							String files[] = src.list();
							for (String file : files) {
									File srcFile = new File(src, file);
									File destFile = new File(destination, file);

									copyFolder(srcFile, destFile);

								}

					} else {
					   
								InputStream in = new FileInputStream(src);
								// FileOutputStream truncates an existing destination file before
								// the copy writes to it.
								OutputStream out = new FileOutputStream(destination);
								byte[] buffer = new byte[1024];

								int length;
								while ((length = in.read(buffer)) > 0) {
										out.write(buffer, 0, length);
									}
                            in.close();
                            out.close();
							System.out.println("File copied from " + src + " to " + destination);
						}
        
			}
	}
