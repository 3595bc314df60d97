/*
 * Maps a file path to a type code by its extension, using substring tests that run in order:
 * image, then gif, then archive, with anything else unnamed.
 */
package com.bralelio.code.two.utils;

import org.apache.commons.io.FilenameUtils;

public class ExtenstionUtil {
    public static int TYPE_UNNAMED = 0;
    public static int TYPE_IMAGE = 1;
    public static int TYPE_ARCHIVE = 2;
    public static int TYPE_GIF;

    public static int getExtensionType(String filePath){
        String extension = FilenameUtils.getExtension(filePath);
        // Tests are case-sensitive, so "PNG" falls through to TYPE_UNNAMED.
        if(extension.contains("png") || extension.contains("jpg") || extension.contains("jpeg")){
            return TYPE_IMAGE;
        } else if(extension.contains("gif")){
            return TYPE_GIF;
        } else if (extension.contains("rar") || extension.contains("zip") || extension.contains("7zip")
                || extension.contains("rar4")){
            return TYPE_ARCHIVE;
        } else {
            return TYPE_UNNAMED;
        }
    }
}
