/*
 * Hands React Native the packages to register. Each getPackages call builds a new list holding one
 * MainReactPackage, configured with the config given at construction, or with null when a
 * one-argument constructor was used.
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.shell.MainPackageConfig;
import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The package list React Native's autolinking generates; this app autolinks no third-party
 * packages, so it holds React Native's own MainReactPackage only.
 */
public class PackageList {
  private Application application;
  private ReactNativeHost reactNativeHost;
  private MainPackageConfig mConfig;

  public PackageList(ReactNativeHost reactNativeHost) {
    this(reactNativeHost, null);
  }

  public PackageList(Application application) {
    this(application, null);
  }

  public PackageList(ReactNativeHost reactNativeHost, MainPackageConfig config) {
    this.reactNativeHost = reactNativeHost;
    mConfig = config;
  }

  public PackageList(Application application, MainPackageConfig config) {
    // The Application constructors leave reactNativeHost null, and getPackages reads neither the
    // host nor the application.
    this.reactNativeHost = null;
    this.application = application;
    mConfig = config;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(mConfig)
    ));
  }
}
