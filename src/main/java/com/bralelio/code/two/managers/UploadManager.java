package com.bralelio.code.two.managers;

/**
 * Same uploader as com.brilevel.sketchwaremanager.projectmanager.UploadManager, under this
 * package's name.
 */
public class UploadManager {
    /**
     * Adds nothing to the parent class; it only makes the uploader reachable under this package.
     */
    public static class Uploader extends com.brilevel.sketchwaremanager.projectmanager.UploadManager.Uploader {
    }
}
