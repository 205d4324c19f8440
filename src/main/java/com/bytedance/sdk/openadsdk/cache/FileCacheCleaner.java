/*
 * Deletes files from a given list once their combined size reaches maxSize, with trimFiles
 * choosing one of two strategies by lruMode. In the default strategy, files are deleted in list
 * order until the remaining total falls below half of maxSize. In the other, files are deleted
 * from the oldest modification time upward until the total is at most 18 MiB. Both strategies
 * first compare the total from getTotalSize against maxSize through isUnderCountLimit and delete
 * nothing when it is smaller. Every log call passes strings built by xorDecode.
 */
package com.bytedance.sdk.openadsdk.cache;

import com.bytedance.sdk.openadsdk.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FileCacheCleaner extends com.bytedance.sdk.openadsdk.cache.AbstractCacheManager {
   /**
    * Picks the strategy in trimFiles and is set only by the constructors shown here.
    */
   private volatile boolean lruMode;
   /**
    * Limit in bytes; the constructors replace zero or negative values with 83886080, which is 80
    * MiB.
    */
   protected long maxSize;

   @Override
   protected boolean shouldKeep(File file, long totalSize, int count) {
      LogUtils.debug(xorDecode("").intern(), xorDecode("").intern() + this.maxSize);
      // Stop rule for evictFiles: with the default 80 MiB limit, deletion ends once fewer than
      // 41943040 bytes (40 MiB) remain.
      return totalSize < this.maxSize / 2L;
   }

   private void evictOldestFirst(List<File> files) {
      // Any Throwable raised while sizing, sorting or deleting is swallowed, which ends the pass
      // with no error reported.
      try {
         if (files != null && files.size() != 0) {
            long totalSize = this.getTotalSize(files);
            boolean underLimit = this.isUnderCountLimit(totalSize, files.size());
            // When the total is below maxSize, nothing is deleted.
            if (underLimit) {
               LogUtils.info(xorDecode("").intern(), xorDecode("").intern() + underLimit);
               return;
            }

            // Sorted by last modification time, so the oldest files are deleted first.
            Map map = new TreeMap<>();

            for (File file : files) {
               // Files sharing a timestamp share one key, so the file put later replaces the
               // earlier one and only it can be deleted.
               map.put(file.lastModified(), file);
            }

            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
               if (entry == null || underLimit) {
                  continue;
               }

               long lastModified = (Long)entry.getKey();
               LogUtils.debug(xorDecode("").intern(), xorDecode("").intern() + lastModified);
               File file = (File)entry.getValue();
               long length = file.length();
               // A failed delete leaves totalSize unchanged, but the threshold is still checked
               // and the next file is tried.
               if (file.delete()) {
                  totalSize -= length;
                  LogUtils.info(
                     xorDecode("").intern(), xorDecode("").intern() + totalSize / 1024.0F / 1024.0F + xorDecode("").intern()
                  );
               } else {
                  LogUtils.debug(xorDecode("").intern(), xorDecode("").intern() + file + xorDecode("").intern());
               }

               // This threshold is fixed at 18 MiB rather than tied to maxSize; with maxSize 80
               // MiB and 100 MiB of files, deletion goes on past 40 MiB down to 18 MiB.
               boolean withinThreshold = this.isWithinTrimThreshold(totalSize);
               if (withinThreshold) {
                  LogUtils.info(
                     xorDecode("").intern(),
                     xorDecode("").intern()
                        + totalSize / 1024.0F / 1024.0F
                        + xorDecode("").intern()
                        + this.maxSize / 1024.0F / 1024.0F
                        + xorDecode("").intern()
                        + withinThreshold
                  );
                  return;
               }
            }
         }
      } catch (Throwable ignored) {
      }
   }

   private void evictFiles(List<File> files) {
      if (files != null && files.size() != 0) {
         long totalSize = this.getTotalSize(files);
         LogUtils.info(xorDecode("").intern(), xorDecode("").intern() + totalSize / 1024L / 1024L + xorDecode("").intern());
         int count = files.size();
         boolean underLimit = this.isUnderCountLimit(totalSize, count);
         if (underLimit) {
            LogUtils.info(xorDecode("").intern(), xorDecode("").intern() + underLimit);
         } else {
            LogUtils.info(xorDecode("").intern(), xorDecode("").intern() + underLimit);
         }

         // Files are deleted in the list's own order; when underLimit is true, every iteration is
         // skipped.
         for (File file : files) {
            if (underLimit) {
               continue;
            }

            LogUtils.info(xorDecode("").intern(), xorDecode("").intern());
            long length = file.length();
            if (file.delete()) {
               // count drops only on a successful delete and is passed to shouldKeep, which does
               // not use it here.
               count--;
               totalSize -= length;
               LogUtils.info(
                  xorDecode("").intern(),
                  xorDecode("").intern() + totalSize / 1024L / 1024L + xorDecode("").intern()
               );
            } else {
               LogUtils.debug(
                  xorDecode("").intern(),
                  xorDecode("").intern() + file + xorDecode("").intern()
               );
            }

            // Checked after every attempt, failed ones included; for example, with maxSize 80 MiB
            // and ten 9 MiB files (90 MiB), six deletes leave 36 MiB, which is below 40 MiB, so
            // the loop breaks.
            boolean keep = this.shouldKeep(file, totalSize, count);
            if (keep) {
               LogUtils.info(
                  xorDecode("").intern(),
                  xorDecode("").intern()
                     + totalSize / 1024L / 1024L
                     + xorDecode("").intern()
                     + this.maxSize / 1024L / 1024L
                     + xorDecode("").intern()
                     + keep
               );
               break;
            }
         }
      }
   }

   @Override
   public void trimFiles(List<File> files) {
      // lruMode is volatile, so this read sees the latest value written by any thread.
      if (this.lruMode) {
         this.evictOldestFirst(files);
      } else {
         this.evictFiles(files);
      }
   }

   // True once the total size has dropped to 18 MiB or less.
   protected boolean isWithinTrimThreshold(long totalSize) {
      LogUtils.debug(xorDecode("").intern(), xorDecode("").intern() + this.maxSize + xorDecode("").intern() + "");
      return totalSize <= 18874368L;
   }

   @Override
   public File getFile(String key, File file) throws IOException {
      // Always returns null and uses neither argument.
      return null;
   }

   @Override
   protected boolean isUnderCountLimit(long totalSize, int count) {
      // Only the total size is compared; count is ignored.
      return totalSize < this.maxSize;
   }

   public FileCacheCleaner() {
      this.maxSize = 83886080L;
      this.lruMode = false;
   }

   public FileCacheCleaner(long maxSize, boolean lruMode) {
      this.maxSize = maxSize;
      if (maxSize <= 0L) {
         this.maxSize = 83886080L;
      }

      this.lruMode = lruMode;
   }

   // Decodes an obfuscated string by XOR-ing or inverting each char depending on its position.
   private static String xorDecode(String str) {
      StringBuilder __str = new StringBuilder();
      char[] value = str.toCharArray();

      for (int i = 0; i < value.length; i++) {
         // Each char is transformed according to its index modulo 4: three positions XOR it with a
         // constant and the fourth takes its bitwise complement, and the cast keeps only the low
         // 16 bits of each result.
         switch (i % 4) {
            case 0:
               __str.append((char)(value[i] ^ 0x36d1b));
               break;
            case 1:
               __str.append((char)(value[i] ^ 0x582b56e7));
               break;
            case 2:
               __str.append((char)(value[i] ^ 0x50d2e367));
               break;
            default:
               __str.append((char)(~value[i]));
         }
      }

      return __str.toString();
   }
}
