/*
 * Declares a comparison of two strings that returns an int.
 */
package com.ss.android.socialbase.downloader.downloader;

public abstract interface FileChecker
{
  public abstract int compareVersion(String first, String second);
}
