/*
 * Manages project folders under sketchwarePath, where each project id owns one folder in each of
 * mysc, mysc/list, data, resources/fonts, resources/icons, resources/images, resources/sounds and
 * bak. Listing, copying, backup, export and deletion all walk that same set of folders. Imports
 * unpack an archive into the temp unzip folder. They then copy it under a fresh id, rewriting
 * sc_id in the project list file first. Cloud methods encrypt zipped projects with a random key
 * and iv, upload them on a ThreadLoader and post metadata, reporting back through the listener
 * interfaces. The static data and icon fields carry upload results from the background step to the
 * follow-up step.
 */
package com.brilevel.sketchwaremanager.projectmanager;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

@Deprecated
public class ProjectManager{
	/**
	 * Root of the project store; paths below append segments such as "mysc/list/" directly, so
	 * they rely on its trailing slash.
	 */
	public static String sketchwarePath =FileUtil.getExternalStorageDir().concat("/.sketchware/");
	/**
	 * Each backup lives in backupFolder plus the project id, and export zips that folder.
	 */
	public static String backupFolder = FileUtil.getExternalStorageDir().concat("/sketchcode/backups/");
	/**
	 * Scratch area; the importers unzip into temp plus "projects/unzip/", and export deletes this
	 * whole folder afterwards.
	 */
	public static String temp = FileUtil.getExternalStorageDir().concat("/.sketchcode/temp/");
	/**
	 * Filled by the background runnable in uploadEncodedProject and read by its second runnable;
	 * being static, overlapping uploads share it.
	 */
	private static HashMap<String,Object> data;
	/**
	 * Icon upload result, shared the same way as data and read only when data reports code 0.
	 */
	private static HashMap<String,Object> icon;
	
	/**
	 * Produces one map per folder in mysc/list, with keys id, icon, package and name. A folder
	 * with no build.gradle or APK still appears, carrying the fallback strings from getPackage and
	 * getName.
	 */
	public static ArrayList<HashMap<String,Object>> getList(){
		ArrayList<String> pathsList = new ArrayList<String>();
		ArrayList<HashMap<String,Object>> projects = new ArrayList<HashMap<String,Object>>();
		FileUtil.listDir(sketchwarePath.concat("mysc/list/"), pathsList);
		for(String path : pathsList){
			HashMap<String,Object> project = new HashMap<String,Object>();
			// The id is the folder's last path segment, e.g. ".../mysc/list/601" gives "601".
			project.put("id",Uri.parse(path).getLastPathSegment());
			project.put("icon",sketchwarePath.concat("resources/icons/").concat(project.get("id").toString()).concat("/icon.png"));
			project.put("package",getPackage(project.get("id").toString()));
			project.put("name",getName(project.get("id").toString()));
			projects.add(project);
		}
		return projects;
	}
	
	/**
	 * Must run before any import, because the unzip target lies inside temp and may not exist yet.
	 */
	public static void initFolders(){
		FileUtil.makeDir(temp.concat("projects/unzip/"));
		FileUtil.makeDir(backupFolder);
		FileUtil.makeDir(FileUtil.getExternalStorageDir().concat("/.sketchcode/"));
	}
	
	/**
	 * The archive's base name names the folder expected inside the zip. getBaseName already drops
	 * the last extension and removeExtension drops one more, so "/x/601.zip" gives "601" but
	 * "/x/a.b.zip" gives "a". Returns true only when unzip reports success and the copy into the
	 * store root does not throw; any exception is printed and yields false.
	 */
	public static boolean importByZip(String path){
		try {
			initFolders();

			String projectId = FilenameUtils.removeExtension(FilenameUtils.getBaseName(path));
			System.out.println(projectId);
			if(ZipUtils.unzip(new File(path), FileUtil.getExternalStorageDir().concat("/.sketchcode/temp/projects/unzip/"))){
				CopyManager.copyFolder(new File(FileUtil.getExternalStorageDir().concat("/.sketchcode/temp/projects/unzip/").concat(projectId)), new File(sketchwarePath));
				return true;
			}
		}catch(Exception e){System.out.println("ProjectManager: " + e);}
		return false;
	}
	
	
	/**
	 * Scans upward from 601 and returns the first id with no folder in mysc/list, e.g. 601 and 602
	 * present gives 603. The listing is read once before the loop.
	 */
	public static int nextFreeId(){
		boolean freeIdNotFound = true;
		int startId = 601;
		ArrayList<String> projects = new ArrayList<>();
		FileUtil.listDir(sketchwarePath.concat("mysc/list"),projects);
		System.out.println(projects);
		while(freeIdNotFound != false){
			System.out.println(sketchwarePath.concat("mysc/list/") + startId);
			// Matching compares whole path strings, so it depends on listDir returning entries
			// exactly as sketchwarePath + "mysc/list/" + id, with no trailing slash.
			if(projects.contains(sketchwarePath.concat("mysc/list/") + startId) == false){
				freeIdNotFound = false;
			}else{
				startId++;
			}
		}
		return startId;
	}
	
	/**
	 * After unpacking, accepts either a top-level "project/" folder or one named after id, and
	 * returns false when neither exists. Both branches pass id plus "/" as the project id, so
	 * copyExportedToSw looks for folders named by the market id inside the unpacked tree.
	 */
	public static boolean importFromMarket(String path,String id){
		try {
			initFolders();

			String projectId = FilenameUtils.removeExtension(FilenameUtils.getBaseName(path));
			System.out.println(projectId);
			if(ZipUtils.unzip(new File(path), FileUtil.getExternalStorageDir().concat("/.sketchcode/temp/projects/unzip/"))){
				if(FileUtil.isExistFile(FileUtil.getExternalStorageDir().concat("/.sketchcode/temp/projects/unzip/").concat("project/"))){
					copyExportedToSw(FileUtil.getExternalStorageDir().concat("/.sketchcode/temp/projects/unzip/").concat("project/"),id.concat("/"),id);
				}else if(FileUtil.isExistFile(FileUtil.getExternalStorageDir().concat("/.sketchcode/temp/projects/unzip/").concat(id))){
					copyExportedToSw(FileUtil.getExternalStorageDir().concat("/.sketchcode/temp/projects/unzip/").concat(id).concat("/"),id.concat("/"),id);
				}else{
					return false;
				}
				return true;
			}
		}catch(Exception e){System.out.println("ProjectManager: " + e);}
		return false;
	}
	
	/**
	 * Deletes the build output folders bin and gen under the given root. The parameter shadows the
	 * static sketchwarePath field, unlike the static overload, which always uses the field.
	 */
	public void optimizeProject(String sketchwarePath, String projectId){
		FileUtil.deleteFile(sketchwarePath.concat("mysc/").concat(projectId).concat("/bin"));
		FileUtil.deleteFile(sketchwarePath.concat("mysc/").concat(projectId).concat("/gen"));
	}
	
	/**
	 * Copies a project from an unpacked tree into the store under an id from
	 * ProjectsManager.nextFreeId. For example, source project 601 with 605 free becomes mysc/605,
	 * data/605 and so on. Here the boolean from writeEncodedListFile is not checked, so a failed
	 * rewrite still continues with the copy.
	 */
	public static void copyExportedToSw(String source, String projectId,String notNewId) throws IOException {
		String newId = String.valueOf(ProjectsManager.nextFreeId());
		System.out.println("new Id" + projectId);
        // The project list file is decoded, parsed, given the new sc_id, re-serialised with Gson
        // and written back into the source before copying. That way the copied mysc/list folder
        // already carries the new id.
        HashMap<String,Object> projectInfo = JsonManager.toHashMap(ProjectsManager.Decryptor.decryptListFile(source + "mysc/list/" + projectId+ "/project"));
        projectInfo.put("sc_id",newId);
        String projectInfoJson = new Gson().toJson(projectInfo);
        ProjectsManager.Decryptor.writeEncodedListFile(projectInfoJson,source + "mysc/list/" + projectId + "/project");
		// All eight destination folders are created up front, so each exists even when the source
		// lacks that folder.
		FileUtil.makeDir(sketchwarePath.concat("mysc/").concat(newId));
		FileUtil.makeDir(sketchwarePath.concat("mysc/list/").concat(newId));
		FileUtil.makeDir(sketchwarePath.concat("data/").concat(newId));
		FileUtil.makeDir(sketchwarePath.concat("resources/fonts/").concat(newId));
		FileUtil.makeDir(sketchwarePath.concat("resources/icons/").concat(newId));
		FileUtil.makeDir(sketchwarePath.concat("resources/images/").concat(newId));
		FileUtil.makeDir(sketchwarePath.concat("resources/sounds/").concat(newId));
		FileUtil.makeDir(sketchwarePath.concat("bak/").concat(newId));
		// Source folders are optional; a missing one is skipped and its empty destination folder
		// remains.
		if(FileUtil.isExistFile(source.concat("resources/icons/").concat(projectId))){
			CopyManager.copyFolder(new File(source.concat("resources/icons/").concat(projectId)),new File(sketchwarePath.concat("/resources/icons/").concat(newId)));
		}
		if(FileUtil.isExistFile(source.concat("resources/images/").concat(projectId))){
			CopyManager.copyFolder(new File(source.concat("resources/images/").concat(projectId)),new File(sketchwarePath.concat("/resources/images/").concat(newId)));
		}
		if(FileUtil.isExistFile(source.concat("resources/sounds/").concat(projectId))){
			CopyManager.copyFolder(new File(source.concat("resources/sounds/").concat(projectId)),new File(sketchwarePath.concat("/resources/sounds/").concat(newId)));
		}
		if(FileUtil.isExistFile(source.concat("resources/fonts/").concat(projectId))){
			CopyManager.copyFolder(new File(source.concat("resources/fonts/").concat(projectId)),new File(sketchwarePath.concat("/resources/fonts/").concat(newId)));
		}
		if(FileUtil.isExistFile(source.concat("mysc/").concat(projectId))){
			CopyManager.copyFolder(new File(source.concat("mysc/").concat(projectId)),new File(sketchwarePath.concat("/mysc/").concat(newId)));
		}
		if(FileUtil.isExistFile(source.concat("data/").concat(projectId))){
			CopyManager.copyFolder(new File(source.concat("data/").concat(projectId)),new File(sketchwarePath.concat("/data/").concat(newId)));
		}
		if(FileUtil.isExistFile(source.concat("bak/").concat(projectId))){
			CopyManager.copyFolder(new File(source.concat("bak/").concat(projectId)),new File(sketchwarePath.concat("/bak/").concat(newId)));
		}
		if(FileUtil.isExistFile(source.concat("mysc/list/").concat(projectId))){
			CopyManager.copyFolder(new File(source.concat("mysc/list/").concat(projectId)),new File(sketchwarePath.concat("/mysc/list/").concat(newId)));
		}
	}
	
	/**
	 * Same copy as the three-argument version, but a false result from writeEncodedListFile
	 * throws. That stops the import before any destination folder is created.
	 */
	public static void copyExportedToSw(String source, String projectId) throws IOException {
		System.out.println(source + ":" + projectId + ":" + projectId);
		String newId = String.valueOf(ProjectsManager.nextFreeId());
		System.out.println("new Id" + newId);
        HashMap<String,Object> projectInfo = JsonManager.toHashMap(ProjectsManager.Decryptor.decryptListFile(source + "mysc/list/" + projectId+ "/project"));
        projectInfo.put("sc_id",newId);
        String projectInfoJson = new Gson().toJson(projectInfo);
        if(ProjectsManager.Decryptor.writeEncodedListFile(projectInfoJson,source + "mysc/list/" + projectId + "/project") == false)throw new RuntimeException("Import error: encrypt failed");
		FileUtil.makeDir(sketchwarePath.concat("mysc/").concat(newId));
		FileUtil.makeDir(sketchwarePath.concat("mysc/list/").concat(newId));
		FileUtil.makeDir(sketchwarePath.concat("data/").concat(newId));
		FileUtil.makeDir(sketchwarePath.concat("resources/fonts/").concat(newId));
		FileUtil.makeDir(sketchwarePath.concat("resources/icons/").concat(newId));
		FileUtil.makeDir(sketchwarePath.concat("resources/images/").concat(newId));
		FileUtil.makeDir(sketchwarePath.concat("resources/sounds/").concat(newId));
		FileUtil.makeDir(sketchwarePath.concat("bak/").concat(newId));
		if(FileUtil.isExistFile(source.concat("resources/icons/").concat(projectId))){
			CopyManager.copyFolder(new File(source.concat("resources/icons/").concat(projectId)),new File(sketchwarePath.concat("/resources/icons/").concat(newId)));
		}
		if(FileUtil.isExistFile(source.concat("resources/images/").concat(projectId))){
			CopyManager.copyFolder(new File(source.concat("resources/images/").concat(projectId)),new File(sketchwarePath.concat("/resources/images/").concat(newId)));
		}
		if(FileUtil.isExistFile(source.concat("resources/fonts/").concat(projectId))){
			CopyManager.copyFolder(new File(source.concat("resources/fonts/").concat(projectId)),new File(sketchwarePath.concat("/resources/fonts/").concat(newId)));
		}
		if(FileUtil.isExistFile(source.concat("resources/sounds/").concat(projectId))){
			CopyManager.copyFolder(new File(source.concat("resources/sounds/").concat(projectId)),new File(sketchwarePath.concat("/resources/sounds/").concat(newId)));
		}
		if(FileUtil.isExistFile(source.concat("mysc/").concat(projectId))){
			CopyManager.copyFolder(new File(source.concat("mysc/").concat(projectId)),new File(sketchwarePath.concat("/mysc/").concat(newId)));
		}
		if(FileUtil.isExistFile(source.concat("data/").concat(projectId))){
			CopyManager.copyFolder(new File(source.concat("data/").concat(projectId)),new File(sketchwarePath.concat("/data/").concat(newId)));
		}
		if(FileUtil.isExistFile(source.concat("bak/").concat(projectId))){
			CopyManager.copyFolder(new File(source.concat("bak/").concat(projectId)),new File(sketchwarePath.concat("/bak/").concat(newId)));
		}
		if(FileUtil.isExistFile(source.concat("mysc/list/").concat(projectId))){
			CopyManager.copyFolder(new File(source.concat("mysc/list/").concat(projectId)),new File(sketchwarePath.concat("/mysc/list/").concat(newId)));
		}
	}
	
	/**
	 * Returns the text between "applicationId" and "minSdkVersion" with the prefix and all double
	 * quotes stripped. For example, 'applicationId "com.a.b"' followed by a newline and
	 * 'minSdkVersion 21' gives "com.a.b" plus the newline and indentation. A missing marker makes
	 * indexOf return -1, so substring throws and the catch returns "No package".
	 */
	public static String getPackage(String projectId){
		if(FileUtil.isExistFile(FileUtil.getExternalStorageDir().concat("/.sketchware/mysc/").concat(projectId).concat("/app/build.gradle"))){
			try{
				String buildGradleString = FileUtil.readFile(FileUtil.getExternalStorageDir().concat("/.sketchware/mysc/").concat(projectId).concat("/app/build.gradle"));
				return buildGradleString.substring(buildGradleString.indexOf("applicationId"), buildGradleString.indexOf("minSdkVersion")).replace("applicationId \"","").replace("\"","");
			}catch(Exception e){
				return "No package";
			}
		}else{
			return "No package";
		}
	}
	
	/**
	 * Takes the name from APK file names in mysc/<id>/bin/, e.g. "MyApp.apk" gives "MyApp". When
	 * several match, the last one in listing order wins, and "Unnamed name" is returned when there
	 * is none. replaceAll treats ".apk" as a regular expression.
	 */
	public static String getName(String projectId){
		String appName = "Unnamed name";
		ArrayList<String> bin = new ArrayList<String>();
		FileUtil.listDir(sketchwarePath.concat("mysc/").concat(projectId).concat("/bin/"), bin);
		for(String apk : bin){
			if(apk.endsWith(".apk")){
				appName = Uri.parse(apk).getLastPathSegment().replaceAll(".apk","");
			}
		}
		return appName;
	}
	
	/**
	 * Mirrors the project's eight folders into destination under the same id, creating every
	 * destination folder first and skipping absent sources. backup and zipProject both build on
	 * it.
	 */
	public static void copyProjectTo(String projectId, String destination) throws IOException{
		if(!FileUtil.isDirectory(destination))FileUtil.makeDir(destination);
		FileUtil.makeDir(destination.concat("/mysc/").concat(projectId));
		FileUtil.makeDir(destination.concat("/mysc/list/").concat(projectId));
		FileUtil.makeDir(destination.concat("/data/").concat(projectId));
		FileUtil.makeDir(destination.concat("/resources/fonts/").concat(projectId));
		FileUtil.makeDir(destination.concat("/resources/icons/").concat(projectId));
		FileUtil.makeDir(destination.concat("/resources/images/").concat(projectId));
		FileUtil.makeDir(destination.concat("/resources/sounds/").concat(projectId));
		FileUtil.makeDir(destination.concat("/bak/").concat(projectId));
		if(FileUtil.isExistFile(sketchwarePath.concat("resources/fonts/").concat(projectId))){
			CopyManager.copyFolder(new File(sketchwarePath.concat("resources/fonts/").concat(projectId)),new File(destination.concat("/resources/fonts/").concat(projectId)));
		}
		if(FileUtil.isExistFile(sketchwarePath.concat("resources/icons/").concat(projectId))){
			CopyManager.copyFolder(new File(sketchwarePath.concat("resources/icons/").concat(projectId)),new File(destination.concat("/resources/icons/").concat(projectId)));
		}
		if(FileUtil.isExistFile(sketchwarePath.concat("resources/images/").concat(projectId))){
			CopyManager.copyFolder(new File(sketchwarePath.concat("resources/images/").concat(projectId)),new File(destination.concat("/resources/images/").concat(projectId)));
		}
		if(FileUtil.isExistFile(sketchwarePath.concat("resources/sounds/").concat(projectId))){
			CopyManager.copyFolder(new File(sketchwarePath.concat("resources/sounds/").concat(projectId)),new File(destination.concat("/resources/sounds/").concat(projectId)));
		}
		if(FileUtil.isExistFile(sketchwarePath.concat("mysc/").concat(projectId))){
			CopyManager.copyFolder(new File(sketchwarePath.concat("mysc/").concat(projectId)),new File(destination.concat("/mysc/").concat(projectId)));
		}
		if(FileUtil.isExistFile(sketchwarePath.concat("data/").concat(projectId))){
			CopyManager.copyFolder(new File(sketchwarePath.concat("data/").concat(projectId)),new File(destination.concat("/data/").concat(projectId)));
		}
		if(FileUtil.isExistFile(sketchwarePath.concat("bak/").concat(projectId))){
			CopyManager.copyFolder(new File(sketchwarePath.concat("bak/").concat(projectId)),new File(destination.concat("/bak/").concat(projectId)));
		}
		if(FileUtil.isExistFile(sketchwarePath.concat("mysc/list/").concat(projectId))){
			CopyManager.copyFolder(new File(sketchwarePath.concat("mysc/list/").concat(projectId)),new File(destination.concat("/mysc/list/").concat(projectId)));
		}
	}
	
	/**
	 * Removes all eight folders of the project without checking whether they exist first.
	 */
	public static void deleteProject(String projectId){ 
		FileUtil.deleteFile(sketchwarePath.concat("resources/icons/").concat(projectId));
		FileUtil.deleteFile(sketchwarePath.concat("resources/images/").concat(projectId));
		FileUtil.deleteFile(sketchwarePath.concat("resources/sounds/").concat(projectId));
		FileUtil.deleteFile(sketchwarePath.concat("resources/fonts/").concat(projectId));
		FileUtil.deleteFile(sketchwarePath.concat("data/").concat(projectId));
		FileUtil.deleteFile(sketchwarePath.concat("bak/").concat(projectId));
		FileUtil.deleteFile(sketchwarePath.concat("mysc/").concat(projectId));
		FileUtil.deleteFile(sketchwarePath.concat("mysc/list/").concat(projectId));
	}
	
	/**
	 * True when any entry in backupFolder has the id as its last segment; the loop does not stop
	 * early, which leaves the result unchanged.
	 */
	public static boolean isBackuped(String projectId){
		ArrayList<String> backups = new ArrayList<>();
		FileUtil.listDir(backupFolder,backups);
		boolean existBackup = false;
		for(String path : backups){
			if(Uri.parse(path).getLastPathSegment().equals(projectId)){
				existBackup = true;
			}
		}
		return existBackup;
	}
	
	/**
	 * Same check as isBackuped, but against the folders in mysc/list.
	 */
	public static boolean isProjectExist(String projectId){
		ArrayList<String> projects = new ArrayList<>();
		FileUtil.listDir(sketchwarePath.concat("mysc/list"),projects);
		boolean exist = false;
		for(String path : projects){
			if(Uri.parse(path).getLastPathSegment().equals(projectId)){
				exist = true;
			}
		}
		return exist;
	}
	
	/**
	 * Repeated backups of one id all target the same folder, backupFolder plus the id.
	 */
	public static void backup(String projectId) throws IOException {
		FileUtil.makeDir(backupFolder.concat(projectId));
		copyProjectTo(projectId,backupFolder.concat(projectId));
	}
	
	/**
	 * Backs up first, then zips that backup folder into /sketchcode/export/<id>.zip and returns
	 * the zip result. The backup folder is kept while temp is deleted. Any exception, including
	 * one from backup, yields false.
	 */
	public static boolean export(String projectId){
		try {
			backup(projectId);
			FileUtil.makeDir(FileUtil.getExternalStorageDir().concat("/sketchcode/export/"));
			boolean zipped = ZipUtils.zipFileAtPath(backupFolder.concat(projectId), FileUtil.getExternalStorageDir().concat("/sketchcode/export/").concat(projectId).concat(".zip"));
			FileUtil.deleteFile(temp);
			return zipped;
		}catch (Exception e){
			return false;
		}
		
	}
	
	/**
	 * Zips /sketchcode/temp/projects/<tempPath> through zipProject, then encrypts the resulting
	 * zip's bytes. success is always true here, because any failure propagates as an exception
	 * instead.
	 */
	@Deprecated
	public static EncryptData encrypt(String tempPath, String key, byte[] iv) throws Exception {
		zipProject(tempPath);
		DESCrypt desCrypt = new DESCrypt(key, iv);
		DESCrypt.EncryptResult result = desCrypt.encrypt(FileUtils.readFileToByteArray(new File(FileUtil.getExternalStorageDir().concat("/sketchcode/temp/projects/").concat(tempPath).concat(".zip"))));
		return new EncryptData(true, key,iv,result.encrypted);
	}
	
	/**
	 * Writes the ciphertext to projectsPath as well as returning it. On failure it returns success
	 * false with encrypted null, still carrying the key and iv that were used.
	 */
	public static EncryptData encrypt(String zipPath,String projectsPath,String key, byte[] iv){
		try {
			DESCrypt desCrypt = new DESCrypt(key, iv);
			DESCrypt.EncryptResult result = desCrypt.encrypt(FileUtils.readFileToByteArray(new File(zipPath)));
			FileUtils.writeByteArrayToFile(new File(projectsPath),result.encrypted);
			return new EncryptData(true,key,iv,result.encrypted);
		}catch(Exception e){
			System.out.println("Encrypt error:".concat(e.toString()));
			return new EncryptData(false,key,iv,null);
		}
	}
	
	/**
	 * Unlike encrypt, which takes raw iv bytes, this expects the iv as Base64 text, so bytes from
	 * generateIv must be Base64-encoded before being stored or sent. The whole array is decrypted.
	 */
	public static byte[] decrypt(String key, String iv, byte[] data) throws Exception {
		return new DESCrypt(key, Base64.decode(iv, Base64.DEFAULT)).decrypt(data, data.length);
	}
	
	/**
	 * Zips the folder into a sibling file with ".zip" appended; the boolean from zipFileAtPath is
	 * discarded.
	 */
	@Deprecated
	public static void zipProject(String tempPath){
		FileUtil.makeDir(FileUtil.getExternalStorageDir().concat("/sketchcode/temp/projects/"));
		String zipPath = FileUtil.getExternalStorageDir().concat("/sketchcode/temp/projects/").concat(tempPath);
		ZipUtils.zipFileAtPath(zipPath,zipPath.concat(".zip"));
	}
	
	/**
	 * Deleting bin also removes the APKs that getName reads, so afterwards getName returns
	 * "Unnamed name" for this project.
	 */
	public static void optimizeProject(String projectId){
		FileUtil.deleteFile(sketchwarePath.concat("mysc/").concat(projectId).concat("/bin"));
		FileUtil.deleteFile(sketchwarePath.concat("mysc/").concat(projectId).concat("/gen"));
	}
	
	/**
	 * tempPath is used as a project id. The project is copied into the zipPath folder, then zipped
	 * to zipPath plus ".zip", and the copied folder is left in place. Any exception yields false.
	 */
	public static boolean zipProject(String tempPath,String zipPath){
		System.out.println(zipPath);
		try{
			copyProjectTo(tempPath,zipPath);
			if(ZipUtils.zipFileAtPath(zipPath,zipPath.concat(".zip"))){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Posts the id and credentials to the delete endpoint and reports through deleteListener. A
	 * response code of 0 calls onDeleted; any other code passes the server's message to onError.
	 */
	public static void deleteProjectFromCloud(String id, String email, String password, Activity activity, DeleteListener deleteListener){
		HashMap<String, Object> projectInfo = new HashMap<>();
		projectInfo.put("email",email);
		projectInfo.put("password",password);
		projectInfo.put("id",id);
		RequestNetwork deleteRequest = new RequestNetwork(activity);
		String apiDeleteUrl = "https://projects.example/api/sketchcode/projects/private/delete.php";
		deleteRequest.setParams(projectInfo,0);
		deleteRequest.startRequestNetwork("POST", apiDeleteUrl,"Delete",new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String tag, String response) {
				try{
					HashMap<String,Object> toHashMap = JsonManager.toHashMap(response);
					// The cast requires code to parse as a Double. A missing or differently typed
					// value throws, and the catch reports the exception text instead.
					if(((Double) toHashMap.get("code")).doubleValue() == 0.0){
						deleteListener.onDeleted();
					}else{
						deleteListener.onError(toHashMap.get("message").toString());
					}
				}catch(Exception e){
					deleteListener.onError(e.toString());
				}
			}
			
			@Override
			public void onErrorResponse(String tag, String message) {
				deleteListener.onError(message);
			}
		});
	}
	
	/**
	 * Result of encrypt: encrypted holds the ciphertext, or null when success is false.
	 */
	public static class EncryptData{
		public byte[] iv;
		public String key;
		public boolean success;
		public byte[] encrypted;
		public EncryptData(boolean success, String key, byte[] iv,byte[] encrypted){
			this.iv = iv;
			this.success = success;
			this.key = key;
			this.encrypted = encrypted;
		}
	}
	
	// Mixes the output of a second generator into every draw
	static class Random96 extends Random {
		ExposedRandom extra48bits; int count = 0;
		/**
		 * The first call lazily creates the second generator. Each draw then XORs this generator's
		 * bits with the second generator's bits shifted left by one.
		 */
		protected int next(int numbits) {
			if (count++ == 0) extra48bits = new ExposedRandom();
			int first48bits = super.next(numbits);
			int lower48bits = extra48bits.next(numbits);
			return (lower48bits << 1) ^ first48bits;
		}
		
		/**
		 * Re-declares next as public so the enclosing class can draw from it directly.
		 */
		class ExposedRandom extends Random {
			public int next(int numbits) { return super.next(numbits); } } }
	
			/**
			 * Builds an eight-character key, each character picked independently by SecureRandom
			 * from the chars string, so repeats are possible.
			 */
			public static String generateKey(){
				String chars="123456789ABCDEFG-HIJKLMNOPQRSTUVWXYZ_wopfwjfnp=-$^%zc()&/*+.#@!?<>";
				Random random = new SecureRandom();
				String key = "";
				for(int i = 0; i < 8; i++){
					key = key.concat(String.valueOf(chars.charAt(random.nextInt(chars.length()))));
				}
				return key;
			}
	
			/**
			 * Eight bytes from SecureRandom, returned raw; decrypt expects them Base64-encoded.
			 */
			public static byte[] generateIv(){
				SecureRandom random = new SecureRandom();
				byte[] bytes = new byte[8]; random.nextBytes(bytes);
				return bytes;
			}
	
			/**
			 * The first runnable uploads the file and the project icon, and the second reads the
			 * static data and icon it filled, so the second must run only after the first
			 * finishes. An exception from either upload replaces data with code -5 and the
			 * message. The icon is therefore read only when both upload calls returned.
			 */
			public static void uploadEncodedProject(final Activity activity, final String file, final String projectId, final String email, final String password, final String key, final String iv, final UploadListener uploadListener) throws IOException {
				new ThreadLoader(new Runnable() {
					@Override
					public void run() {
						//Start upload files
						try {
							data = UploadManager.Uploader.uploadFile(file, email, password);
							icon = UploadManager.Uploader.uploadImage(sketchwarePath.concat("resources/icons/".concat(projectId).concat("/icon.png")), email, password);
						}catch(Exception e){
							data = new HashMap<>();
							data.put("code", -5);
							data.put("message", e.getMessage());
							System.out.println(e.getCause());
						}
					}}, new Runnable() {
					@Override
					public void run() {
						System.out.println(new Gson().toJson(data));
						// Parsing via toString accepts both the Integer -5 set locally and a
						// Double code from a parsed response.
						if (Double.valueOf(data.get("code").toString()) == 0) {
							//Upload info about project
							HashMap<String, Object> project = new HashMap<>();
							project.put("email", email);
							project.put("password", password);
							project.put("link", data.get("url").toString());
							project.put("key", key);
							project.put("ivKey", iv);
							// A failed icon upload is only printed, and the project info is posted
							// without an icon entry.
							if (Double.valueOf(icon.get("code").toString()) == 0) {
								project.put("icon", icon.get("url").toString());
							} else {
								System.out.println("Icon upload error: ".concat(icon.get("message").toString()));
							}
							project.put("package", getPackage(projectId));
							project.put("name", getName(projectId));
							project.put("project_id", projectId);
							project.put("date", new Date().toString());
							RequestNetwork apiUploadInfo = new RequestNetwork(activity);
							String apiUrlUploadInfo = "https://projects.example/api/sketchcode/projects/private/add.php";
							apiUploadInfo.setParams(project, 0);
							apiUploadInfo.startRequestNetwork("POST", apiUrlUploadInfo, "add project", new RequestNetwork.RequestListener() {
								@Override
								public void onResponse(String tag, String response) {
									try {
										HashMap<String, Object> toHashMap = JsonManager.toHashMap(response);
										// A server code of 0 calls onUploaded with the server's
										// message. Other codes pass through to onError, while
										// network errors and parse failures here use -2.
										if (Double.valueOf(toHashMap.get("code").toString()) == 0) {
											uploadListener.onUploaded(toHashMap.get("message").toString());
										} else {
											uploadListener.onError(Double.valueOf(toHashMap.get("code").toString()), toHashMap.get("message").toString());
										}
									} catch (Exception e) {
										uploadListener.onError(-2, e.toString());
									}
								}
					
								@Override
								public void onErrorResponse(String tag, String message) {
									uploadListener.onError(-2, message);
								}
							});
						} else {
							// Upload failures forward data's own code, for example -5 after a
							// local exception.
							uploadListener.onError(Double.valueOf(data.get("code").toString()), data.get("message").toString());
						}
					}
				});
			}
	
			/**
			 * Posts the credentials and expects a JSON array of project maps. A parse failure
			 * passes the exception message, which may be null, to onError.
			 */
			public static void getListPrivateProjects(Activity activity, String email, String password,final onArrayLoadedListener onArrayLoadedListener){
				RequestNetwork getList = new RequestNetwork(activity);
				HashMap<String,Object> params = new HashMap<>();
				params.put("email",email);
				params.put("password",password);
				String apiUrl = "https://projects.example/api/sketchcode/projects/private/list.php";
				getList.setParams(params,0);
				getList.startRequestNetwork("POST",apiUrl,"Get list",new RequestNetwork.RequestListener() {
					@Override
					public void onResponse(String tag, String response) {
						try {
							ArrayList<HashMap<String,Object>> toArrayList = JsonManager.toArrayList(response);
							onArrayLoadedListener.onSuccess(toArrayList);
						}catch(Exception e) {
							onArrayLoadedListener.onError(e.getMessage());
							System.out.println(e.getCause());
							System.out.println(response);
						}
					}
		
					@Override
					public void onErrorResponse(String tag, String message) {
						onArrayLoadedListener.onError(message);
					}
				});
			}
	
			public interface onArrayLoadedListener{
				public void onSuccess(ArrayList<HashMap<String, Object>> arrayList);
				public void onError(String message);
			}
	
			/**
			 * onError receives -5 for a local upload exception, -2 for a network or parse failure
			 * while posting info, or otherwise the server's own code.
			 */
			public interface UploadListener{
				public void onUploaded(String url);
				public void onError(double code, String message);
			}
	
			public interface DeleteListener{
				public void onDeleted();
				public void onError(String message);
			}

}
