/*
 * Background thread that copies listed entries out of an APK (a zip file) into a target directory
 * and reports success or failure through a Handler. config must be called before start, because
 * run reads the handler, paths and entry list that config stores. Each entry is written to
 * targetPath/entryName, replacing any existing file. The result goes to the handler as a Bundle
 * whose "from" is "FirstRun" and whose "result" is FIRST_RUN_UNZIP_SUCCESS or
 * FIRST_RUN_UNZIP_FAIL.
 */
package com.ixmevan.wulin.uc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class FirstRunThread extends Thread {

    public static final int FIRST_RUN_UNZIP_SUCCESS = 0;
    public static final int FIRST_RUN_UNZIP_FAIL = 1;

    private Handler mHandler;
    private LinkedList<String> mNeedUnzipPaths;
    private String mTargetPath;
    private String mApkPath;
    private String mLogTag = "unzip";

    @Override
    public void run() {
        unzipAllSo(mTargetPath, mApkPath, mNeedUnzipPaths);
    }

    public void config(Handler handler, String targetPath, String apkPath, LinkedList<String> needUnzipPaths) {
        mHandler = handler;
        mTargetPath = targetPath;
        mApkPath = apkPath;
        // Copies the list, so later changes to the caller's list do not change what this thread
        // extracts.
        mNeedUnzipPaths = new LinkedList<String>(needUnzipPaths);
    }

    private void notifyUnzipResult(int unzipResult) {
        Bundle notifyData = new Bundle();
        notifyData.putString("from", "FirstRun");
        notifyData.putInt("result", unzipResult);
        Message msg = new Message();
        msg.setData(notifyData);
        // The message's what field is left at its default, so receivers tell this message apart by
        // the "from" key in its data.
        mHandler.sendMessage(msg);
    }

    private void unzipAllSo(String targetPath, String zipFilePath, LinkedList<String> needUnzipPaths) {
        try {
            MyLog.i(mLogTag, String.format("开始解压 : %s", zipFilePath));
            long startTime = System.currentTimeMillis();

            byte[] buffer = new byte[2048];
            ZipFile zipFile = new ZipFile(new File(zipFilePath));

            // The first exception ends the loop; files already written stay on disk, and the
            // handler gets FIRST_RUN_UNZIP_FAIL instead of success.
            for (String zipPath : needUnzipPaths) {
                InputStream is = zipFile.getInputStream(zipFile.getEntry(zipPath));
                if (is != null) {
                    File createFile = new File(targetPath + "/" + zipPath);
                    if (createFile.exists()) {
                        createFile.delete();
                    }
                    // Parent directories are created so entry paths with subfolders, such as
                    // lib/armeabi/x.so, land under targetPath.
                    File pathDir = createFile.getParentFile();
                    pathDir.mkdirs();
                    createFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(createFile);
                    int len;
                    while ((len = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                }
                is.close();
                System.out.println("unzip end");
            }
            long endTime = System.currentTimeMillis();
            MyLog.i(mLogTag, String.format("Total unzip Time used: %d", endTime - startTime));
            // The count logged is the size of the requested list.
            MyLog.i(mLogTag, String.format("解压成功结束， 解压%d个文件", needUnzipPaths.size()));
            zipFile.close();

            notifyUnzipResult(FIRST_RUN_UNZIP_SUCCESS);
        } catch (ZipException e) {
            e.printStackTrace();
            MyLog.e(mLogTag, String.format("遇到ZipException异常: %s", e.getMessage()));
            notifyUnzipResult(FIRST_RUN_UNZIP_FAIL);
        } catch (IOException e) {
            e.printStackTrace();
            MyLog.e(mLogTag, String.format("遇到io异常: %s", e.getMessage()));
            notifyUnzipResult(FIRST_RUN_UNZIP_FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e(mLogTag, String.format("遇到未知异常: %s", e.getMessage()));
            notifyUnzipResult(FIRST_RUN_UNZIP_FAIL);
        }
    }

}
