/*
 * Holds the module's version string in one public static field.
 */
package com.wellebex.gmubase.manager;

/**
 * 功能描述：模块版本，用于记录当前模块的版本
 */

public class ModuleVersion {
	public static String version = "3.00.25.20241030";
}
