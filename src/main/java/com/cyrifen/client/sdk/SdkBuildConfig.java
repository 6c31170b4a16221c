/*
 * Holds fixed build constants. SddSdk reads DEBUG and VERSION_NAME, and VERSION_NAME also goes
 * into the HTTP user agent.
 */
package com.cyrifen.client.sdk;

public final class SdkBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.cyrifen.client.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "1.3.0";
}
