/*
 * Sends a local file to the app's upload endpoint as a multipart form and returns the parsed JSON
 * reply. The three public entry points all delegate to one shared private method, which uses the
 * same request shape and one shared HTTP client.
 */
package com.brilevel.sketchwaremanager.projectmanager;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadManager {

    /**
     * Blocking uploads to the app's file server; run them off the UI thread. Each sends the file
     * with the account's email and password and returns the server's answer: "code" (a Double,
     * 0 = stored) with "url" on success or "message" on failure.
     */
    public static class Uploader {
        /**
         * Every upload, whether image, file or project, goes to this single endpoint.
         */
        private static final String UPLOAD_URL = "https://api.example/api/sketchcode/files/upload.php";
        /**
         * In milliseconds: 15 s to connect, and 25 s for each read and each write.
         */
        private static final int SOCKET_TIMEOUT = 15000;
        private static final int READ_TIMEOUT = 25000;

        /**
         * One static client for all calls, so OkHttp can reuse its connection pool and threads
         * between uploads.
         */
        private static final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();

        /**
         * Identical to uploadFile and uploadProject; the kind of upload is not sent to the server.
         */
        public static HashMap<String, Object> uploadImage(String localPath, String email, String password) throws IOException {
            return upload(localPath, email, password);
        }

        public static HashMap<String, Object> uploadFile(String localPath, String email, String password) throws IOException {
            return upload(localPath, email, password);
        }

        public static HashMap<String, Object> uploadProject(String localPath, String email, String password) throws IOException {
            return upload(localPath, email, password);
        }

        /**
         * execute() blocks the calling thread until the reply arrives or a timeout hits, and both
         * of those surface as IOException.
         */
        private static HashMap<String, Object> upload(String localPath, String email, String password) throws IOException {
            File file = new File(localPath);
            // The content type is guessed from the file extension, for example "pic.png" gives
            // image/png. A name with no known extension falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            // String.valueOf turns a null email or password into the text "null" rather than
            // failing. The file is read only when the request is sent, so a missing file fails in
            // execute(), not here.
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("email", String.valueOf(email))
                    .addFormDataPart("password", String.valueOf(password))
                    .addFormDataPart("file", file.getName(),
                            RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file))
                    .build();
            Request request = new Request.Builder().url(UPLOAD_URL).post(body).build();
            // Try-with-resources closes the response, and with it the connection, even when
            // parsing throws.
            try (Response response = client.newCall(request).execute()) {
                return JsonManager.toHashMap(response.body().string());
            }
        }
    }
}
