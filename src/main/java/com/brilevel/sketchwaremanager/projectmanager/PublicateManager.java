/*
 * Publishes a project: on a ThreadLoader thread it exports the project to a zip in
 * SKETCHCODE_TEMP_PATH, encrypts that zip in place with DESCrypt under a fresh key and IV, uploads
 * the icon and the zip through UploadManager, then POSTs the metadata, upload links, key and IV to
 * a fixed HTTP endpoint. Every outcome reaches the caller through UploadInterface on the
 * activity's UI thread.
 */
package com.brilevel.sketchwaremanager.projectmanager;

import android.app.Activity;
import android.util.Base64;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

public class PublicateManager {
	
	public interface UploadInterface {
		public void onError(String e);
		public void onUploaded();
	}
	
	/**
	 * Static, so these are shared by all calls of uploadToCloud.
	 */
	private static HashMap<String, Object> icon, file;
	private static DESCrypt desCrypt;
	
	public static void uploadToCloud(final String email, final String password, final int project_id, final Activity activity, final UploadInterface uploadInterface) {
		// Runs on the calling thread, so an unreadable project throws here before any background
		// work starts.
		final Project project = ProjectsManager.getInfo(project_id);
		
		// The key and IV are created once per call and sent with the metadata alongside the
		// encrypted zip.
		final byte[] iv = ProjectManager.generateIv();
		final String key = ProjectManager.generateKey();
		new ThreadLoader(new Runnable() {
				public void run() {
					try {
						ProjectsManager.exportProjectAsZip(String.valueOf(project_id), ProjectsManager.SKETCHCODE_TEMP_PATH+"/"+project_id+".zip");
						
						desCrypt = new DESCrypt(key, iv);
						// Reads the exported zip and overwrites the same file with its encrypted
						// bytes, so the file uploaded next is the encrypted one.
						FileUtils.writeByteArrayToFile(new File(ProjectsManager.SKETCHCODE_TEMP_PATH+"/"+project_id+".zip"), desCrypt.encrypt(FileUtils.readFileToByteArray(new File(ProjectsManager.SKETCHCODE_TEMP_PATH+"/"+project_id+".zip"))).encrypted);
						
						icon = UploadManager.Uploader.uploadImage(project.iconPath, email, password);
						file = UploadManager.Uploader.uploadFile(ProjectsManager.SKETCHCODE_TEMP_PATH+"/"+project_id+".zip", email, password);
						
						HashMap<String, Object> params = new HashMap<>();
						params.put("email", email);
						params.put("password", password);
						params.put("package", project.pkg);
						params.put("name", project.name);
						params.put("project_id", project_id);
						params.put("ivKey", Base64.encodeToString(iv, Base64.DEFAULT));
						params.put("key", key);
						params.put("date", new Date().toString());
						
						// Only the file upload is required: without a url in its result the call
						// fails, while an icon upload whose code is not 0 is just logged and the
						// icon field is left out.
						if (file.containsKey("url")) {
							params.put("link", file.get("url").toString());
							if (Double.valueOf(icon.get("code").toString()) == 0) {
								params.put("icon", icon.get("url").toString());
							} else System.out.println("Icon upload error: ".concat(icon.get("message").toString()));
							
							
							RequestNetwork network = new RequestNetwork(activity);
							network.setParams(params, 0);
							network.startRequestNetwork("POST", "https://projects.example/api/sketchcode/projects/private/add.php", "", new RequestNetwork.RequestListener() {
								@Override
								public void onResponse(String tag, String response) {
									try {
										final HashMap<String, Object> responseParams = JsonManager.toHashMap(response);
										// A code of 0 means success; a missing or non-Double code
										// makes this line throw, and that is reported through
										// onError.
										if (((Double) responseParams.get("code")) == 0)
											activity.runOnUiThread(new Runnable() {
												public void run() {
													uploadInterface.onUploaded();
												}
											});
										else
											activity.runOnUiThread(new Runnable() {
												public void run() {
													uploadInterface.onError(String.valueOf(responseParams.get("message")));
												}
											});
									} catch (final Exception e) {
										activity.runOnUiThread(new Runnable() {
											public void run() {
												uploadInterface.onError(e.toString());
											}
										});
									}
								}
								
								@Override
								public void onErrorResponse(String tag, final String message) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											uploadInterface.onError(message);
										}
									});
								}
							});
						} else
							activity.runOnUiThread(new Runnable() {
									public void run() {
										uploadInterface.onError("Upload file error: "+file.get("message"));
									}
								});
					} catch (final Exception e) {
						activity.runOnUiThread(new Runnable() {
								public void run() {
									uploadInterface.onError(e.getMessage());
								}
							});
					}
				}
			}, new Runnable() {
				public void run() {
				}
			});
	}
	
}
