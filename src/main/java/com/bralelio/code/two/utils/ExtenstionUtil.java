package com.bralelio.code.two.utils;

import org.apache.commons.io.FilenameUtils;

public class ExtenstionUtil {
    public static int TYPE_UNNAMED = 0;
    public static int TYPE_IMAGE = 1;
    public static int TYPE_ARCHIVE = 2;
    public static int TYPE_GIF;

    public static int getExtensionType(String filePath){
        String filename = FilenameUtils.getExtension(filePath);
        if(filename.contains("png") || filename.contains("jpg") || filename.contains("jpeg")){
            return TYPE_IMAGE;
        } else if(filename.contains("gif")){
            return TYPE_GIF;
        } else if (filename.contains("rar") || filename.contains("zip") || filename.contains("7zip")
                || filename.contains("rar4")){
            return TYPE_ARCHIVE;
        } else {
            return TYPE_UNNAMED;
        }
    }
}
