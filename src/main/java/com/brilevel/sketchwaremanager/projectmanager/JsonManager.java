package com.brilevel.sketchwaremanager.projectmanager;

/**
 * Same JSON helper as com.bralelio.code.two.managers.JsonManager, under this package's name.
 */
public class JsonManager extends com.bralelio.code.two.managers.JsonManager {
}
