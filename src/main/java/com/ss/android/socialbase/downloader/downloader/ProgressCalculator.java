/*
 * Turns a byte count given as a long into an int.
 */
package com.ss.android.socialbase.downloader.downloader;

public abstract interface ProgressCalculator
{
  public abstract int computeProgress(long bytes);
}
