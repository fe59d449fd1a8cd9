/*
 * File helpers that find a download cache directory, check a cached APK by MD5, copy and clear
 * files, and change permissions through the chmod shell command. Storage is looked up in two
 * places: a tmpDownload folder under PackageName on each external storage root from
 * getAvailableSDCards, then a tmpDownload folder under the given FilesDir. getCachedApk and
 * getFreeStorageOfSize both try the external roots in list order before the inner folder.
 * Free-space checks go through getAvaibleSizeOf, whose isValidStoragePath check rejects missing or
 * symlinked directories.
 */
package com.ixmevan.wulin.uc;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

public class FileUtils {

    private final String FileAccessMode = "775";

    /**
     * Runs chmod as a separate process and returns true once the process starts; the exit status
     * is not read, so true does not mean the mode changed. Only a failure to start the process is
     * logged and gives false.
     */
    public boolean chmod(String mode, String filePath) {
        boolean chmodResult = false;
        try {
            String command = "chmod " + mode + " " + filePath;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
            return true;
        } catch (IOException e) {
            DebugLog(e.toString());
        } catch (Exception e) {
            DebugLog(e.toString());
        }
        return chmodResult;
    }

    public boolean chmodDirRecursively(String mode, String filePath) {
        boolean chmodResult = false;
        try {
            String command = "chmod -R " + mode + " " + filePath;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
            return true;
        } catch (IOException e) {
            DebugLog(e.toString());
        } catch (Exception e) {
            DebugLog(e.toString());
        }
        return chmodResult;
    }

    public boolean makeFileAccessable(String filePath) {
        return chmod(FileAccessMode, filePath);
    }

    /**
     * Changes the directory ending at the first occurrence of rootParentName recursively, then the
     * file itself. Example: "/data/app/game/lib/a.so" with "game" gives prefix "/data/app/", so
     * "/data/app/game" gets chmod -R. If rootParentName is absent, indexOf returns -1 and
     * substring throws.
     */
    public boolean makeFileAccessable(String filePath, String rootParentName) {
        String prefix = filePath.substring(0, filePath.indexOf(rootParentName));
        chmodDirRecursively(FileAccessMode, prefix + rootParentName);
        return chmod(FileAccessMode, filePath);
    }

    public String getCachedApk(String PackageName, String FilesDir, String newApkName, String newMd5) {
        // A blank expected MD5 cannot be matched, so no lookup is made.
        if (newMd5.trim().length() == 0) {
            return null;
        } else {
            String storagePath = null;

            // 找outterstorage
            ArrayList<String> avaibleSDCards = getAvailableSDCards();
            // External roots are tried in the order getAvailableSDCards returns them; the first
            // readable file whose MD5 matches (case-insensitively, since getFileMD5 yields
            // upper-case hex) is made accessible and returned.
            for (int i = 0; i < avaibleSDCards.size(); i++) {
                storagePath = getOuterTmpDownload(avaibleSDCards.get(i),PackageName) + "/" + newApkName;
                File tmpFile = new File(storagePath);
                if (tmpFile.exists() && tmpFile.canRead() && tmpFile.isFile()){
                    String curMd5 = getFileMD5(storagePath);
                    if (curMd5 != null && curMd5.length() > 0 && curMd5.equalsIgnoreCase(newMd5)){
                        chmod(FileAccessMode, storagePath);
                        return storagePath;
                    }
                }
                     
            }
            // 找innerstorage
            storagePath = getInnerTmpDownload(FilesDir) + "/" + newApkName;
            // Reached only when no external copy matched; a null result means no matching cached
            // APK was found in either place.
            File tmpFile = new File(storagePath);
            if (tmpFile.exists() && tmpFile.canRead() && tmpFile.isFile()){
                String curMd5 = getFileMD5(storagePath);
                if (curMd5 != null && curMd5.length() > 0 && curMd5.equalsIgnoreCase(newMd5)){
                    chmod(FileAccessMode, storagePath);
                    return storagePath;
                }
            }

            return null;
        }
    }

    public GetStorageResult getFreeStorageOfSize(String PackageName, String FilesDir, long fileSize) {
        GetStorageResult outterResult = getOuterFreeStorage(PackageName, fileSize);
        // Any non-zero outer result is replaced by the inner one, so callers get 0 or 2 here,
        // never 1.
        if (outterResult.result != 0) {
            outterResult = getInnerFreeStorage(FilesDir, fileSize);
        }
        return outterResult;
    }

    /**
     * Streams the file through MD5 in 1024-byte reads and returns 32 upper-case hex digits, or
     * null if the path is not an existing regular file or reading fails.
     */
    public String getFileMD5(String fullFilePath) {
        String MD5Value = null;
        File file = new File(fullFilePath);
        if (file.exists() && file.isFile()) {
            MessageDigest MD5Digest;
            byte buffer[] = new byte[1024];
            int len;
            try {
                MD5Digest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    MD5Digest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                return MD5Value;
            }

            MD5Value = byteArrayToHex(MD5Digest.digest());
        } else {
            DebugLog("getFileMD5, file not exists: " + fullFilePath);
        }

        return MD5Value;
    }
    
    /**
     * Deletes every regular file under path at any depth but keeps the directories, so the tree is
     * emptied rather than removed.
     */
    public void deleteFileInDir(String path) {
        File targetFile = new File(path);
        if (targetFile.exists() && targetFile.isDirectory()) {
            File[] subFiles = targetFile.listFiles();
            for (File f : subFiles) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    deleteFileInDir(f.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Result of a storage search: 0 means success with storagePath set, 1 means no external
     * storage is available, and 2 means no candidate has enough free space.
     */
    class GetStorageResult {
        public String storagePath;
        int result;
        // 0:succc 1:noavaiblesdcard 2: nosdcardenoughavaiblespace
    }

    private GetStorageResult getOuterFreeStorage(String PackageName, long fileSize) {
        ArrayList<String> avaibleSDCards = getAvailableSDCards();
        GetStorageResult result = new GetStorageResult();
        result.result = 2;
        if (avaibleSDCards.size() == 0) {
            result.result = 1;
        } else {
            for (int i = 0; i < avaibleSDCards.size(); i++) {
                String storagePath = getOuterTmpDownload(avaibleSDCards.get(i),PackageName);
                File file = new File(storagePath);
    
                // Creates the tmpDownload folder when needed and skips a root where that fails.
                // Free space must exceed fileSize strictly, so a 100-byte file needs at least 101
                // bytes free.
                if (file.exists() || file.mkdirs()) {
                    long avaibleSize = getAvaibleSizeOf(storagePath);
                    if (avaibleSize > fileSize) {
                        result.result = 0;
                        result.storagePath = storagePath;
                        chmod(FileAccessMode, storagePath);
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Never returns 1: a missing or full inner folder gives 2.
     */
    private GetStorageResult getInnerFreeStorage(String FilesDir, long fileSize) {
        GetStorageResult result = new GetStorageResult();
        result.result = 2;
        String storagePath = getInnerTmpDownload(FilesDir);
        File file = new File(storagePath);
        if (file.exists() || file.mkdirs()) {
            long avaibleSize = getAvaibleSizeOf(storagePath);
            if (avaibleSize > fileSize) {
                result.result = 0;
                result.storagePath = storagePath;
                chmod(FileAccessMode, storagePath);
            }
        }
        return result;
    }

    private String getOuterTmpDownload(String outerStorage,String PackageName) {
        String storagePath = outerStorage + "/" + PackageName +  "/tmpDownload";
        return storagePath;
    }

    private String getInnerTmpDownload(String FilesDir) {
        String storagePath = FilesDir + "/tmpDownload";
        return storagePath;
    }

    /**
     * Returns an empty list unless external storage is mounted, read-write or read-only. Otherwise
     * the primary external directory comes first, followed by each readable, non-empty sibling
     * directory in its parent, skipping the primary so it is not listed twice.
     */
    private ArrayList<String> getAvailableSDCards() {
        String state = Environment.getExternalStorageState();

        ArrayList<String> SDCardPathArr = new ArrayList<String>();

        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return SDCardPathArr;
        }

        File primaryExternalStorage = Environment.getExternalStorageDirectory();
        String externalStorageRootDir = primaryExternalStorage.getParent();

        if (externalStorageRootDir == null) {
            SDCardPathArr.add(primaryExternalStorage.getAbsolutePath());
        } else {
            SDCardPathArr.add(primaryExternalStorage.getAbsolutePath());
            File externalStorageRoot = new File(externalStorageRootDir);
            File[] files = externalStorageRoot.listFiles();

            for (File file : files) {
                if (file.isDirectory() && file.canRead() && (file.listFiles().length > 0)) {
                    if (!file.getAbsolutePath().equals(primaryExternalStorage.getAbsolutePath())) {
                        SDCardPathArr.add(file.getAbsolutePath());
                    }
                }
            }
        }

        for (int i = 0; i < SDCardPathArr.size(); i++) {
            DebugLog("External Storage: " + SDCardPathArr.get(i));
        }
        return SDCardPathArr;
    }

    @SuppressWarnings("deprecation")
    public long getTotalSizeOf(String storagePath) {
        if (!isValidStoragePath(storagePath)) {
            return 0;
        } else {
            // Size is blocks times block size, so 1000 blocks of 4096 bytes give 4,096,000 bytes;
            // an invalid path gives 0.
            StatFs stat = new StatFs(storagePath);
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return (totalBlocks * blockSize);
        }
    }

    @SuppressWarnings("deprecation")
    public long getAvaibleSizeOf(String storagePath) {
        if (!isValidStoragePath(storagePath)) {
            return 0;
        } else {
            // Counts only blocks available to applications; an invalid path gives 0, which fails
            // every free-space check against a non-negative fileSize.
            StatFs stat = new StatFs(storagePath);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return (availableBlocks * blockSize);
        }
    }

    /**
     * Resolves the parent to its canonical form first, so the canonical and absolute paths differ
     * only when the final name itself is a link. A file with no parent is compared as given.
     */
    private boolean isSymlink(File file) throws IOException {
        if (file == null) {
            throw new NullPointerException("File must not be null");
        } else {
            File canon;
            if (file.getParent() == null) {
                canon = file;
            } else {
                File canonDir = file.getParentFile().getCanonicalFile();
                canon = new File(canonDir, file.getName());
            }
            return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
        }
    }

    private boolean isValidStoragePath(String storagePath) {
        // Accepts only a non-empty path naming an existing directory that is not a symlink; if the
        // symlink check throws, the error is logged and the path is treated as not a link.
        if (!TextUtils.isEmpty(storagePath)) {
            File file = new File(storagePath);
            boolean isSymLink = false;
            try {
                isSymLink = isSymlink(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file.exists() && file.isDirectory() && !isSymLink) {
                return true;
            }
        }
        return false;
    }

    // 下面的函数是md5文件时用到的
    private String byteArrayToHex(byte[] byteArray) {
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        char[] resultCharArray = new char[byteArray.length * 2];
        int index = 0;
        for (byte b : byteArray) {
            // High nibble first; >>> binds tighter than &, so for byte 0xAB (-85) the high digit
            // is (0xFFFFFFAB >>> 4) & 0xf = 0xA and the low one is 0xB, giving "AB".
            resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[b & 0xf];
        }
        return new String(resultCharArray);
    }

    /**
     * Replaces newPath with a byte copy of oldPath read through a 1444-byte buffer. Returns false
     * if the new file can't be created or oldPath doesn't exist, and in that second case an empty
     * newPath file is left behind; any exception is logged and also gives false.
     */
    public boolean copyFile(String oldPath, String newPath) {
        try {
            File newfile = new File(newPath);
            if (newfile.exists()) {
                newfile.delete(); // delete the existing file
            }
            if (newfile.createNewFile()) {
                File oldfile = new File(oldPath);
                if (oldfile.exists()) { // file exists
                    InputStream inStream = new FileInputStream(oldPath); // read in
                    FileOutputStream fs = new FileOutputStream(newPath);
                    byte[] buffer = new byte[1444];
                    int byteread = 0;
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                    fs.close();
                    inStream.close();
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog("copy one file fail");
            DebugLog(e.toString());
        }
        return false;
    }

    private void DebugLog(String logContent) {
        Log.d("FileUtils", logContent);
    }

}
