package com.wellebex.jsnative;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  
  // This field is deprecated.
  // @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
  @Deprecated
  public static final String APPLICATION_ID = "com.wellebex.jsnative";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "3.00.23.20240925";
  // Fields from default config.
  public static final boolean ENABLE_TRACE = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.wellebex.jsnative";
}
