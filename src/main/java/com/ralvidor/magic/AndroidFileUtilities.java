/*
 * Reads, writes and deletes whole files as byte arrays, either under a directory in app-private or
 * external storage or in the activity's cache folder. getFile and getCacheFile resolve a File, and
 * getFile also creates its directory; the read, write and delete methods build on them and catch
 * IOExceptions, reporting failure as null or false. App-private and cache paths need the activity
 * returned by Magic.getActivity, so they yield nothing while none is available. Reads and writes
 * are bounded by a size limit because content is held in memory as one array.
 */
package com.ralvidor.magic;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AndroidFileUtilities {

    /**
     * Default limit of 10 * 1024 * 1024 = 10,485,760 bytes; reads refuse files at or above their
     * max_size and writes refuse arrays at or above this value.
     */
    public static final int DEFAULT_MAX_FILE_SIZE = 10 * 1024 * 1024; //10 MB.

    public static boolean isExternalStorageWritable() {
        Magic.Log(Log.DEBUG, "AndroidFileUtilities.isExternalStorageWritable", "", null);
        String state = Environment.getExternalStorageState();
        // Only a fully mounted volume counts as writable, so MEDIA_MOUNTED_READ_ONLY gives false
        // here.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean isExternalStorageReadable() {
        Magic.Log(Log.DEBUG, "AndroidFileUtilities.isExternalStorageReadable", "", null);
        String state = Environment.getExternalStorageState();
        // Readable covers both read-write and read-only mounts.
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static String getExternalDirectory(String fileDir) {
        File externalDir = Environment.getExternalStorageDirectory();
        // Joins the storage root path and fileDir as plain strings, so fileDir must bring its own
        // leading separator: a root of /storage/x with "/data/" gives /storage/x/data/.
        return externalDir+fileDir;
    }

    public static File getFile(String fileName, String fileDir, boolean isExternal) {
        Magic.Log(Log.DEBUG, "AndroidFileUtilities.getFile", "", null);
        File localDir, localFile;
        localDir = localFile = null;

        // A null name or directory leaves both values null, so the method returns null and creates
        // no directory.
        if (fileName != null && fileDir != null) {
            if (isExternal) {
                String externalDirectory =  getExternalDirectory(fileDir);
                localDir = new File(externalDirectory);
                // The file path is also built by string concatenation, so fileDir needs a trailing
                // separator for fileName to land inside it.
                localFile = new File(externalDirectory+fileName);
            } else {
                //Retrieve the main activity.
                Activity activity = Magic.getActivity();
                // With no activity the internal case also returns null.
                if (activity != null) {
                    localDir = new File(activity.getFilesDir(), fileDir);
                    localFile = new File(localDir, fileName);
                }
            }
        }

        // Creates the whole directory chain on first use so a later FileOutputStream can open the
        // file; a mkdirs failure is only logged and the File is still returned.
        if (localDir != null &&
            !localDir.exists()) {
            if (!localDir.mkdirs()) {
                Log.e("Magic.AndFileUtilities", "Directory not created");
            }
        }
        return localFile;
    }

    public static File getCacheFile(String fileName) {
        Magic.Log(Log.DEBUG, "AndroidFileUtilities.getCacheFile", "", null);
        File localFile = null;

        //Retrieve the main activity.
        Activity activity = Magic.getActivity();
        // Rejects an empty name as well as null, unlike getFile; only the path is built, and no
        // file is created.
        if (fileName != null &&
            !fileName.isEmpty() &&
            activity != null) {
            //retrieve a file in the cache folder to write cache items to.
            localFile = new File(activity.getCacheDir(), fileName);
        }

        if (localFile == null) {
            Log.e("Magic.AndFileUtilities", "Error retrieving cache file");
        }

        return localFile;
    }

    public static byte[] getBytesFromFile(String fileName, String filePath, boolean isExternal) {
        Magic.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile", "", null);
        // Delegates with the default 10 MB limit.
        return getBytesFromFile(fileName, filePath, isExternal, DEFAULT_MAX_FILE_SIZE);
    }

    public static byte[] getBytesFromFile(String fileName, String filePath, boolean isExternal, int max_size) {
        Magic.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.start", "", null);
        byte[] fileBytes = null;
        // getFile may create the directory as a side effect even when the file itself is absent.
        File file = getFile(fileName, filePath, isExternal);

        // A missing file returns null without logging an error.
        if (file != null && file.exists()) {
            InputStream inputStream = null;

            try {
                inputStream = new FileInputStream(file);
                // The size test is inclusive: with the default limit a 10,485,760-byte file is
                // refused while a 10,485,759-byte file is read.
                int length = (int) file.length();
                //Refuse files too big to read into memory.
                if (length >= max_size) {
                    // Thrown into the catch below so an oversize file takes the same null-return
                    // path as a read error.
                    throw new IOException("File size >= 10 MB");
                }
                fileBytes = new byte[length];
                inputStream.read(fileBytes);
            } catch (IOException e) {
                e.printStackTrace();
                // Reset to null so a partly filled array is never returned after a failure.
                fileBytes = null;
            } finally {
                // Closes the stream on every path; a close failure is printed but does not change
                // the result.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Magic.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.end", "", null);
        return fileBytes;
    }

    public static byte[] getBytesFromCacheFile(String fileName) {
        Magic.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.getBytesFromCacheFile", "", null);
        return getBytesFromCacheFile(fileName, DEFAULT_MAX_FILE_SIZE);
    }

    /**
     * Same size rule and read steps as getBytesFromFile, but the path comes from getCacheFile, so
     * a null or empty name or a missing activity returns null.
     */
    public static byte[] getBytesFromCacheFile(String fileName, int max_size) {
        Magic.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.getBytesFromCacheFile.start", "", null);
        byte[] fileBytes = null;
        File file = getCacheFile(fileName);

        if (file != null && file.exists()) {
            InputStream inputStream = null;

            try {
                inputStream = new FileInputStream(file);
                int length = (int) file.length();
                //Refuse files too big to read into memory.
                if (length >= max_size) {
                    throw new IOException("File size >= 10 MB");
                }
                fileBytes = new byte[length];
                inputStream.read(fileBytes);
            } catch (IOException e) {
                e.printStackTrace();
                fileBytes = null;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Magic.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.getBytesFromCacheFile.end", "", null);
        return fileBytes;
    }

    public static boolean writeBytesToFile(String fileName, String filePath, boolean isExternal, byte arBytes[]) {
        Magic.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.writeBytesToFile.start", "", null);
        boolean success = false;
        File file;
        OutputStream outputStream = null;

        try {
            // The size check comes before resolving the file, so an oversize array never creates a
            // directory or truncates an existing file.
            if (arBytes.length < DEFAULT_MAX_FILE_SIZE) {
                file = getFile(fileName, filePath, isExternal);

                // A null File, from bad arguments or no activity, returns false without an
                // exception.
                if (file != null) {
                    // Opening without append truncates any existing content, so the write replaces
                    // the previous file.
                    outputStream = new FileOutputStream(file);
                    outputStream.write(arBytes);
                    success = true;
                }
            } else {
                // The message computes 10 * 1024 * 1024 / (1024 * 1024) = 10.
                throw new IOException("File size >= " + DEFAULT_MAX_FILE_SIZE / (1024 * 1024) + " MB");
            }

        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Magic.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.writeBytesToFile.end", "", null);
        return success;
    }

    public static boolean writeBytesToCacheFile(String fileName, byte arBytes[]) {
        Magic.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.writeBytesToCacheFile.start", "", null);
        boolean success = false;
        File file;
        OutputStream outputStream = null;

        //return false if the file name is not present
        if (fileName == null ||
            fileName.isEmpty()) {
            Magic.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.writeBytesToCacheFile.end", "", null);
            return success;
        }

        try {
            if (arBytes.length < DEFAULT_MAX_FILE_SIZE) {
                file = getCacheFile(fileName);

                if (file != null) {
                    outputStream = new FileOutputStream(file);
                    outputStream.write(arBytes);
                    success = true;
                } else {
                    Log.e("Magic.AndFileUtilities", "Cache file not created");
                }
            } else {
                throw new IOException("File size >= " + DEFAULT_MAX_FILE_SIZE / (1024 * 1024) + " MB");
            }

        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Magic.Log(Log.DEBUG, "AndroidFileUtilities.getBytesFromFile.writeBytesToCacheFile.end", "", null);
        return success;
    }

    public static boolean deleteCacheFile(String fileName) {
        Magic.Log(Log.DEBUG, "AndroidFileUtilities.deleteFile : " + fileName, "", null);
        File file;
        boolean success = false;

        if (fileName == null ||
            fileName.isEmpty()) {
            Magic.Log(Log.ERROR, "AndroidFileUtilities.deleteFile error - filename is null or empty.", "", null);
        } else {
            file = getCacheFile(fileName);
            // The name was already checked, so a null File here comes from no activity being
            // available.
            if (file != null) {
                // delete returns false for a file that does not exist, so false covers both a
                // missing file and a failed deletion.
                success = file.delete();
            } else {
                Magic.Log(Log.WARN, "AndroidFileUtilities.deleteFile - file:" + fileName + " does not exist.", "", null);
            }
        }

        return success;
    }
}
