/*
 * Reads and writes small text files: a first-line splitter, whole-file readers, an appender of
 * timestamped records, a JSON record writer with a matching parser, and file and directory
 * deletion. writeJsonInfo builds a JSONObject and hands it to writeString, and parseJsonInfo reads
 * a file back through readFileContent into a ReportData. Every JSON key and delimiter comes from
 * the private qry transform. Readers and writers close their streams through
 * DownloadUtils2.closeQuietly in finally blocks, so a stream is released even when reading or
 * writing throws.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

    /**
     * Reads only the first line and returns null on any exception. An empty file makes readLine
     * return null, so indexOf throws and the method still returns null.
     */
    public static String[] readSplitFirstLine(String path) {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(
                    new InputStreamReader(
                            new FileInputStream(path)), 1000);

            final String srcLine = bufferedReader.readLine();
            final String key = qry("").intern();
            final int indexOf = srcLine.indexOf(key);
            String fixedSrcLine;
            // The test is > 0, so a match at index 0 leaves the line whole. The fixed skip of 2
            // counts from the match start whatever the key's length, so a match at index 5 keeps
            // the text from index 7 on.
            if (indexOf > 0) {
                fixedSrcLine = srcLine.substring(indexOf + 2);
            } else {
                fixedSrcLine = srcLine;
            }
            // String.split treats its argument as a regular expression and drops trailing empty
            // fields.
            return fixedSrcLine.split(qry("").intern());
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            DownloadUtils2.closeQuietly(bufferedReader);
        }
        return null;
    }


    /**
     * Appends one record: the current epoch millis, then calName and lastName, each preceded by a
     * qry separator, then a closing qry value; a null name is replaced by another qry value. The
     * record always holds the timestamp, so writeString never skips it, and an IOException is
     * printed and swallowed.
     */
    public static void writeTimestampedLog(final Context context, final String calName, final String lastName) {
        try {
            FileUtils.writeString(
                    StoragePathUtils.getStorageFile2(context),
                    new StringBuilder()
                            .append(System.currentTimeMillis())
                            .append(qry("").intern())
                            .append(calName == null ? qry("").intern() : calName)
                            .append(qry("").intern()).append(lastName == null ? qry("").intern() : lastName)
                            .append(qry("").intern())
                            .toString(),
                    true
            );
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Null or empty data writes nothing and creates no directories. mode true appends and false
     * truncates; bytes use the platform default charset, and an IOException reaches the caller
     * only after the stream is closed.
     */
    public static void writeString(final File file, final String data, final boolean mode) throws IOException {
        if (TextUtils.isEmpty(data)) return;
        file.getParentFile().mkdirs();
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file, mode);
            outputStream.write(data.getBytes());
            outputStream.flush();
        } finally {
            DownloadUtils2.closeQuietly(outputStream);
        }
    }


    /**
     * A regular file, or any path when deleteRoot is false, goes straight to deleteFile, and
     * File.delete fails on a non-empty directory. With deleteRoot true a directory is emptied
     * depth-first and then removed, and a path that is neither file nor directory returns true.
     */
    public static boolean deleteRecursive(final File file, final boolean deleteRoot) {
        if (deleteRoot && !file.isFile()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                boolean deleteRet = true;
                // Results are ANDed, so one failure yields false but the loop still tries every
                // remaining entry; a null listFiles result skips the loop and goes on to delete
                // the directory.
                for (int i = 0; files != null && i < files.length; ++i) {
                    File currFile = files[i];
                    if (currFile.isFile()) {
                        deleteRet &= deleteFile(currFile);
                    } else {
                        deleteRet &= deleteRecursive(currFile, true);
                    }
                }
                deleteRet &= deleteFile(file);
                return deleteRet;
            } else {
                return true;
            }
        } else {
            return deleteFile(file);
        }
    }


    /**
     * Passes a null processName, which the full overload writes as an empty string.
     */
    public static String writeJsonInfo(final File dir, final String name, final String tag, final JSONObject data, final boolean sync) {
        return writeJsonInfo(dir, name, tag, data, null, sync);
    }

    /**
     * Missing keys fall back to the opt defaults: "" for the strings, null for the object and
     * false for the flag. Any Throwable, such as a missing file, bad JSON, or a null returned for
     * an empty path, yields null.
     */
    public static ReportData parseJsonInfo(final String path) {
        try {
            final String data = FileUtils.readFileContent(path);
            JSONObject jsonObject = new JSONObject(data);
            ReportData reportData = new ReportData();
            reportData.setName(jsonObject.optString(qry("").intern()));
            reportData.setData(jsonObject.optJSONObject(qry("").intern()));
            reportData.setTag(jsonObject.optString(qry("").intern()));
            reportData.setEnabled(jsonObject.optBoolean(qry("").intern(), false));
            return reportData;
        } catch (final Throwable ignored) {
        }
        return null;
    }

    /**
     * Line terminators are dropped and lines are joined with nothing between them, so "a" and "b"
     * become "ab".
     */
    public static String readFileContent(String path) throws IOException {
        return readFileWithSeparator(path, null);
    }


    /**
     * Returns null for a null or empty path, and a missing file throws FileNotFoundException to
     * the caller. A non-null separator follows every line, including the last, so lines "a" and
     * "b" with "\n" give "a\nb\n".
     */
    public static String readFileWithSeparator(String path, String separator) throws IOException {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        String line;
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                if (separator != null) {
                    stringBuilder.append(separator);
                }
            }

            return stringBuilder.toString();
        } finally {
            DownloadUtils2.closeQuietly(bufferedReader);
        }
    }


    /**
     * Creates dir when absent, ignoring the mkdirs result, then overwrites dir/name with a JSON
     * object of tag, data, processName and sync. The absolute path is returned even when writing
     * failed, because JSON and I/O exceptions are only printed.
     */
    public static String writeJsonInfo(final File dir, final String name, final String tag, final JSONObject data, final String processName, final boolean sync) {

        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(qry("").intern(), tag);
            jsonObject.put(qry("").intern(), data);
            jsonObject.put(qry("").intern(), processName == null ? "" : processName);
            jsonObject.put(qry("").intern(), sync);
            FileUtils.writeString(file, jsonObject.toString(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns false for an empty path or a path that does not exist; otherwise it returns
     * File.delete's result, which is false for a non-empty directory.
     */
    public static boolean deletePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

  
    /**
     * The exists check runs first, so a missing file gives false without calling delete.
     */
    public static boolean deleteFile(final File file) {
        return file.exists() && file.delete();
    }

    // Decodes an obfuscated string constant.
    private static String qry(String cp) {
    	StringBuilder stringBuilder = new StringBuilder();
    	char[] value = cp.toCharArray();
    	
    	// Each char is XORed with a mask picked by its index mod 4, and every fourth char (index
    	// 3, 7, …) is bitwise inverted. The (char) cast keeps only the low 16 bits of each result,
    	// so 0x0041 at index 3 becomes 0xFFBE; the output is exactly as long as the input.
    	for(int i = 0; i < value.length;++i) {
    		switch(i%4) {
			case 0:
				stringBuilder.append((char)(value[i]^0x495e2));
				break;
			case 1:
				stringBuilder.append((char)(value[i]^0x59c22ec5));
				break;
			case 2:
				stringBuilder.append((char)(value[i]^0x44e9229c));
				break;
			default:
				stringBuilder.append((char)(~value[i]));
				break;
    		}
    	}
    	
    	return stringBuilder.toString();
    }
}
