/*
 * Declares getters for an app name and package as strings and a version code as an int.
 */
package com.ss.android.socialbase.downloader.downloader;

public abstract interface AppInfoProvider
{
  public abstract String getAppName();
  
  public abstract int getAppVersionCode();
  
  public abstract String getAppPackage();
}
