package com.brilevel.sketchwaremanager.projectmanager;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectsAnalysator {
	
	/**
	 * These are the strings Problem.TYPE takes.
	 */
	public static class TYPES {
		/*
		 non-exist: не найден файл, в котором хранятся размещены данные о проекте.
		 */
		public static String non_exist = "non_exist";
		/*
		 value list non exist: не найден хотябы один параметр в файле с данными о проекте.
		 */
		public static String value_list_file_non_exist = "value_list_file_non_exist";
	}
	
	public static class Problem {
		// путь, на котором строение проекта битое
		public String atPath;
		// идентификатор метода, который сможет восстановить проект.
		public String method;
		// идентификатор типа проблемы
		public String TYPE;
		public Problem (String atPath, String method, String TYPE) {
			this.atPath = atPath;
			this.method = method;
			this.TYPE = TYPE;
		}
	}
	
	/**
	 * Returns one Problem per project folder that has no "project" list file. It returns an empty
	 * list when all folders have one or there are none.
	 */
	public ArrayList<Problem> getProblems() {
		ArrayList<Problem> arr = new ArrayList<>();
		
		ArrayList<String> paths = new ArrayList<>();
		FileUtil.listDir(ProjectsManager.SKETCHWARE_PROJECTS_PATH, paths);
		for (String path : paths) {
			if (!FileUtil.isExistFile(path+"/project"))
				arr.add(new Problem(path+"/project", "CREATE_INPUT_LIST_FILE", TYPES.non_exist));
		}
		
		return arr;
	}
	
	// метод проверит наличие необходимых значений в файле с размещёнными значениями проекта.
	public boolean haveAllListFileValues(Project project) {
		try {
			HashMap<String, Object> list = JsonManager.toHashMap(ProjectsManager.Decryptor.decryptListFile(ProjectsManager.SKETCHWARE_PROJECTS_PATH+"/"+project.id+"/project"));
			// All twelve keys must be present. A key mapped to null still passes.
			if (!list.containsKey("sketchware_ver") || !list.containsKey("sc_id") || !list.containsKey("my_sc_pkg_name") || !list.containsKey("my_app_name") ||
			!list.containsKey("sc_ver_code") || !list.containsKey("sc_ver_name") || !list.containsKey("color_control_highlight") || !list.containsKey("my_sc_reg_dt")
			||
			!list.containsKey("color_control_normal") || !list.containsKey("color_primary_dark") || !list.containsKey("custom_icon") || !list.containsKey("my_ws_name"))
				return false;
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
}
