package com.brilevel.sketchwaremanager.projectmanager;

import java.util.HashMap;

/**
 * A local project of the builder, as read from its decrypted list file.
 */
public class Project {
	public int id;
	public String name;
	public String pkg;
	public String iconPath;

	/**
	 * projectJson is accepted but never stored; only the four fields are kept.
	 */
	public Project(int id, String name, String pkg, String iconPath, HashMap<String, Object> projectJson) {
		this.id = id;
		this.name = name;
		this.pkg = pkg;
		this.iconPath = iconPath;
	}
}
