package com.brilevel.sketchwaremanager.projectmanager;

/**
 * Same file helper as com.bralelio.code.two.utils.FileUtil, under this package's name.
 */
public class FileUtil extends com.bralelio.code.two.utils.FileUtil {
}
