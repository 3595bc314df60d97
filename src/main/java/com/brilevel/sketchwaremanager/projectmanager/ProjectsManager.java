/*
 * Manages projects stored under the .sketchware folders of external storage, each keyed by a
 * numeric id that names its folder in mysc/list, data, bak and the four resources subfolders. The
 * nested Decryptor reads and writes the encrypted per-project list file, whose JSON supplies the
 * app name, package and sc_id used to build Project objects. Export copies those folders plus an
 * info.scinfo file into a temp data folder and zips it. Import unzips into a random temp folder
 * and picks a layout with getCompatibility; for the default layout it copies everything under a
 * fresh id from nextFreeId and rewrites sc_id to match.
 */
package com.brilevel.sketchwaremanager.projectmanager;

import android.net.Uri;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ProjectsManager {
	
	/**
	 * Layout of an unzipped archive as classified by getCompatibility; importProject handles
	 * Default and Old_233 and rejects ProjectMarket_233.
	 */
	public static enum Compatibility {
		Default,
		Old_233,
		ProjectMarket_233
	}
	
	/**
	 * Written into info.scinfo as project_manager_version on export.
	 */
	public static int VERSION = 2;
	
	/**
	 * Holds one subfolder per project id, each containing the encrypted list file named project.
	 */
	public static String SKETCHWARE_PROJECTS_PATH = FileUtil.getExternalStorageDir().
	concat("/.sketchware/mysc/list");
	
	public static String SKETCHWARE_RESOURCES_PATH = FileUtil.getExternalStorageDir().
	concat("/.sketchware/resources");
	
	public static String SKETCHWARE_DATA_PATH = FileUtil.getExternalStorageDir().
	concat("/.sketchware/data");
	
	public static String SKETCHWARE_BAK_PATH = FileUtil.getExternalStorageDir().
	concat("/.sketchware/bak");
	
	public static String SKETCHWARE_MYSC_PATH = FileUtil.getExternalStorageDir().
	concat("/.sketchware/mysc");
	
	/**
	 * Scratch folder for upload zips and for the unzip done by getCompatibilityFromZip.
	 */
	public static String SKETCHCODE_TEMP_PATH = FileUtil.getExternalStorageDir().
	concat("/.sketchcode/temp");
	
	/**
	 * Reads and writes the list file with AES/CBC/PKCS5Padding, using one fixed 16-byte value both
	 * as key and as IV.
	 */
	public static class Decryptor {
		/**
		 * Reads the whole file into memory and returns the decrypted bytes as a String in the
		 * platform charset; any failure, such as a missing file or bad padding, is rethrown as a
		 * RuntimeException naming the path.
		 */
		public static String decryptListFile(String path) {
			try {
				Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
				byte[] secretKey = "sketchwaresecure".getBytes();
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey, "AES"), new IvParameterSpec(secretKey));
				
				RandomAccessFile f = new RandomAccessFile(path, "r");
				byte[] bufData = new byte[(int) f.length()];
				f.readFully(bufData);
				f.close();
				return new String(c.doFinal(bufData));
			} catch (Exception e) {
				throw new RuntimeException("Error at "+path+". Invalid project. Exception: "+e.getMessage());
			}
		}
		
		/**
		 * Encrypts src with the same key and IV that decryptListFile uses, so its output can be
		 * read back by it; returns false instead of throwing on any error.
		 */
		public static boolean writeEncodedListFile(String src, String dest) {
			try {
				Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
				byte[] secretKey = "sketchwaresecure".getBytes();
				c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secretKey, "AES"), new IvParameterSpec(secretKey));
				byte[] blob = c.doFinal(src.getBytes());
				
				RandomAccessFile f = new RandomAccessFile(dest, "rw");
				// Truncates first so that a shorter new blob leaves no trailing bytes of the old
				// file, which would break the padding on decryption.
				f.setLength(0);
				f.write(blob);
				f.close();
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		
	}
	
	/**
	 * Builds a Project for each folder in the list directory whose list file decrypts and parses.
	 */
	public static ArrayList<Project> getListProjects() {
		ArrayList<Project> arr = new ArrayList<>();
		
			ArrayList<String> projectsPaths = new ArrayList<>();
			FileUtil.listDir(SKETCHWARE_PROJECTS_PATH, projectsPaths);
			
			for (String path : projectsPaths) {
				// Each project has its own try, so a folder with a missing or unreadable list
				// file, or an sc_id that does not parse as an integer, is printed and skipped
				// while the others still load.
				try {
					HashMap<String, Object> projectInfo = JsonManager.toHashMap(Decryptor.decryptListFile(path+"/project"));
					
					Project p = new Project(Integer.valueOf(projectInfo.get("sc_id").toString()).intValue(),
					projectInfo.get("my_app_name").toString(),
					projectInfo.get("my_sc_pkg_name").toString(),
					getIconPath(Integer.valueOf(projectInfo.get("sc_id").toString()).intValue()),
					projectInfo);
					arr.add(p);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return arr;
	}
	
	/**
	 * For id 601 this gives SKETCHWARE_RESOURCES_PATH + "/icons/601/icon.png".
	 */
	public static String getIconPath(int id) {
		return SKETCHWARE_RESOURCES_PATH+"/icons/"+id+"/icon.png";
	}
	
	/**
	 * Returns the lowest id from 601 upward with no folder in the list directory: with folders 601
	 * and 602 present it returns 603, even if 604 exists, and ids below 601 are never returned. It
	 * compares full paths built as SKETCHWARE_PROJECTS_PATH + "/" + id, so only entries listed in
	 * that form count.
	 */
	public static int nextFreeId() {
		
		ArrayList<String> projectsPaths = new ArrayList<>();
		FileUtil.listDir(SKETCHWARE_PROJECTS_PATH, projectsPaths);
		
		int next = 601;
		boolean nextIdNotFree = true;
		while (nextIdNotFree) {
			if (!projectsPaths.contains(SKETCHWARE_PROJECTS_PATH+"/"+next)) {
				nextIdNotFree = false;
			} else next++;
		}
		
		return next;
	}
	
	
	public static void exportProjectAsZip(String id, String zipPath) throws IOException {
		
		// Deletes the previous staging folder first so files from an earlier export do not end up
		// in this zip.
		FileUtil.deleteFile(ProjectManager.temp.concat("data"));
		FileUtil.makeDir(ProjectManager.temp.concat("data"));
		FileUtil.makeDir(ProjectManager.temp.concat("data").concat("/project/resources/images/"));
		FileUtil.makeDir(ProjectManager.temp.concat("data").concat("/project/resources/icons/"));
		FileUtil.makeDir(ProjectManager.temp.concat("data").concat("/project/resources/fonts/"));
		FileUtil.makeDir(ProjectManager.temp.concat("data").concat("/project/resources/sounds/"));
		FileUtil.makeDir(ProjectManager.temp.concat("data").concat("/project/data/"));
		FileUtil.makeDir(ProjectManager.temp.concat("data").concat("/project/bak/"));
		
		CopyManager.copyFolder(new File(ProjectManager.sketchwarePath.concat("bak/")+id), new File(ProjectManager.temp.concat("data").concat("/project/bak")));
		CopyManager.copyFolder(new File(ProjectManager.sketchwarePath.concat("data/")+id), new File(ProjectManager.temp.concat("data").concat("/project/data")));
		CopyManager.copyFolder(new File(ProjectManager.sketchwarePath.concat("resources/images/")+id), new File(ProjectManager.temp.concat("data").concat("/project/resources/images")));
		CopyManager.copyFolder(new File(ProjectManager.sketchwarePath.concat("resources/icons/")+id), new File(ProjectManager.temp.concat("data").concat("/project/resources/icons")));
		CopyManager.copyFolder(new File(ProjectManager.sketchwarePath.concat("resources/fonts/")+id), new File(ProjectManager.temp.concat("data").concat("/project/resources/fonts")));
		CopyManager.copyFolder(new File(ProjectManager.sketchwarePath.concat("resources/sounds/")+id), new File(ProjectManager.temp.concat("data").concat("/project/resources/sounds")));
		FileUtil.copyFile(ProjectManager.sketchwarePath.concat("mysc/list/")+id+"/project", ProjectManager.temp.concat("data").concat("/project/project"));
		
		// Создаю инфо файл
		HashMap<String, Object> projectInfo = JsonManager.toHashMap(Decryptor.decryptListFile(SKETCHWARE_PROJECTS_PATH+"/"+id+"/project"));
		HashMap<String, Object> info = new HashMap<String, Object>();
		
		// id must be numeric after trimming or Integer.valueOf throws; on import this value is
		// read back with a Double cast and only printed, because the project gets a new id there.
		info.put("project_id", Integer.valueOf(id.trim()));
		info.put("project_package", projectInfo.get("my_sc_pkg_name"));
		info.put("project_manager_version", VERSION);
		
		FileUtil.writeFile(ProjectManager.temp.concat("data").concat("/info.scinfo"), new Gson().toJson(info));
		
		// A failed zip is reported as an IOException rather than a false return.
		if (!ZipUtils.zipFileAtPath(ProjectManager.temp.concat("data"), zipPath))
			throw new IOException("Cannot write ".concat(zipPath));
	}
	
	/**
	 * The checks are ordered: a data folder wins over a project folder, and a folder with neither,
	 * even an empty one, counts as Old_233.
	 */
	public static Compatibility getCompatibility(String path) {
		
		if (FileUtil.isDirectory(path.concat("/data")))
			return Compatibility.Default;
		
		else if (FileUtil.isDirectory(path.concat("/project")))
			return Compatibility.ProjectMarket_233;
		
		else
			return Compatibility.Old_233;
	}
	
	public static boolean importByZip(String zipPath) {
		// Unzips into a temp folder named by a random number from 0 to 9998.
		String path = ProjectManager.temp.concat("/").concat(String.valueOf(new Random().nextInt(9999)));
		FileUtil.makeDir(path);
		// Returns false if unzip fails or importProject throws IOException; RuntimeExceptions from
		// importProject, such as an unsupported layout, pass through to the caller.
		if (ZipUtils.unzip(new File(zipPath), path)) {
			try {
				importProject(path, getCompatibility(path));
				
				return true;
			} catch (IOException e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * An unreadable list file throws RuntimeException, and a missing my_app_name or my_sc_pkg_name
	 * key throws when toString is called on null.
	 */
	public static Project getInfo(int id) {
		HashMap<String, Object> projectInfo = JsonManager.toHashMap(Decryptor.decryptListFile(SKETCHWARE_PROJECTS_PATH.
		concat("/").
		concat(String.valueOf(id)).
		concat("/project")));
		return new Project(id, projectInfo.get("my_app_name").toString(), projectInfo.get("my_sc_pkg_name").toString(), getIconPath(id), projectInfo);
	}
	
	/**
	 * Compares each entry's last path segment with the id, so a path ending in /601 matches 601;
	 * the listing is also printed.
	 */
	public static boolean isProjectExist(int id) {
		ArrayList<String> paths = new ArrayList<>();
		
		FileUtil.listDir(SKETCHWARE_PROJECTS_PATH + "/", paths);
		System.out.println(paths);
		boolean exist = false;
		for (String path : paths)
			if (Uri.parse(path).getLastPathSegment().equals(String.valueOf(id)))
				exist = true;
		
		return exist;
	}
	
	/**
	 * Copies an unzipped archive at path into the Sketchware folders according to compatibility.
	 */
	public static void importProject(String path, Compatibility compatibility) throws IOException {
		
		if (compatibility == Compatibility.Default) {
			
			String projectPath = path.concat("/data");
			ProjectManager.initFolders();
			
			HashMap<String, Object> project = JsonManager.toHashMap(FileUtil.readFile(projectPath.concat("/info.scinfo")));
			System.out.println(String.valueOf(((Double) project.get("project_id")).intValue()));
			
			// The archive's project_id is not used; the project takes the next free id so it does
			// not collide with a folder in the list directory.
			int id = nextFreeId();
			System.out.println(id);
			CopyManager.copyFolder(new File(projectPath.concat("/project/resources/images")), new File(ProjectManager.sketchwarePath.concat("resources/images/")+id));
			CopyManager.copyFolder(new File(projectPath.concat("/project/resources/icons")), new File(ProjectManager.sketchwarePath.concat("resources/icons/")+id));
			CopyManager.copyFolder(new File(projectPath.concat("/project/resources/fonts")), new File(ProjectManager.sketchwarePath.concat("resources/fonts/")+id));
			CopyManager.copyFolder(new File(projectPath.concat("/project/resources/sounds")), new File(ProjectManager.sketchwarePath.concat("resources/sounds/")+id));
			FileUtil.copyFile(projectPath.concat("/project/project"), ProjectManager.sketchwarePath.concat("mysc/list/")+id+"/project");
			CopyManager.copyFolder(new File(projectPath.concat("/project/bak")), new File(ProjectManager.sketchwarePath.concat("bak/")+id));
			CopyManager.copyFolder(new File(projectPath.concat("/project/data")), new File(ProjectManager.sketchwarePath.concat("data/")+id));
			
			// создаю файл с правильным id проекта
			HashMap<String, Object> list = JsonManager.toHashMap(Decryptor.decryptListFile(ProjectManager.sketchwarePath.concat("mysc/list/")+id+"/project"));
			// Sets sc_id to the new id, since the copied list file still carries the id from the
			// archive; this must follow the list file copy above, which puts the file in place.
			list.put("sc_id", String.valueOf(id));
			Decryptor.writeEncodedListFile(new Gson().toJson(list),ProjectManager.sketchwarePath.concat("mysc/list/")+id+"/project");
			
		}
		else if (compatibility == Compatibility.Old_233) {
			System.out.println("Compaliblity Old_233");
			// This layout must hold exactly one top-level entry; its path and its last segment are
			// both passed to copyExportedToSw.
			ArrayList<String> data = new ArrayList<>();
			FileUtil.listDir(path, data);
			
			if (data.size()==1) // проверка на то, сколько папок находится во временной папке импорта
				ProjectManager.copyExportedToSw(path.concat("/").concat(Uri.parse(data.get(0)).getLastPathSegment()) + "/", Uri.parse(data.get(0)).getLastPathSegment());
			else
				throw new RuntimeException("Import error: invalid project: have ".concat(String.valueOf(data.size())).concat(" positions in root folder. Must be 1"));
		}
		else if (compatibility == Compatibility.ProjectMarket_233) {
			// Archives with a project folder but no data folder are refused with a
			// RuntimeException.
			throw new RuntimeException("Project cannot be imported. This compatibility not support.");
		}
	}
	
	/**
	 * Clears the previous check folder, unzips zipPath into a folder whose name ends in temp.zip
	 * and classifies it with getCompatibility; an unreadable zip throws RuntimeException.
	 */
	public static ProjectsManager.Compatibility getCompatibilityFromZip(String zipPath) {
		FileUtil.deleteFile(SKETCHCODE_TEMP_PATH.concat("/unzip/optionalcheck"));
		if (ZipUtils.unzip(new File(zipPath), SKETCHCODE_TEMP_PATH.concat("/unzip/optionalcheck/temp.zip"))) {
			return getCompatibility(SKETCHCODE_TEMP_PATH.concat("/unzip/optionalcheck/temp.zip"));
		}
		else throw new RuntimeException("Invalid project: zip file is unreadable.");
	}
	
	/**
	 * Removes the id's list folder, its icons, images, fonts and sounds resources, and its data
	 * and bak folders; mysc/<id>, which clearCache deletes, is not touched here.
	 */
	public static void deleteProject(int id) {
		FileUtil.deleteFile(SKETCHWARE_PROJECTS_PATH.concat("/").concat(String.valueOf(id)));
		FileUtil.deleteFile(SKETCHWARE_RESOURCES_PATH.concat("/icons/").concat(String.valueOf(id)));
		FileUtil.deleteFile(SKETCHWARE_RESOURCES_PATH.concat("/images/").concat(String.valueOf(id)));
		FileUtil.deleteFile(SKETCHWARE_RESOURCES_PATH.concat("/fonts/").concat(String.valueOf(id)));
		FileUtil.deleteFile(SKETCHWARE_RESOURCES_PATH.concat("/sounds/").concat(String.valueOf(id)));
		
		FileUtil.deleteFile(SKETCHWARE_DATA_PATH.concat("/").concat(String.valueOf(id)));
		FileUtil.deleteFile(SKETCHWARE_BAK_PATH.concat("/").concat(String.valueOf(id)));
	}
	
	/**
	 * Deletes only mysc/<id>, leaving the list file, resources, data and bak in place.
	 */
	public static void clearCache(int id) {
		FileUtil.deleteFile(SKETCHWARE_MYSC_PATH.concat("/").concat(String.valueOf(id)));
	}
	
}
