/*
 * Downloads one URL into a file on a background thread and reports progress and outcome to a
 * Handler. The caller must call configDownload before start(), because run reads the URL,
 * directory, file name and handler that it stores. Download opens the stream, and opening it also
 * reports the total size. It then copies the stream to disk, reporting the running byte count
 * after each chunk, and finally sends a success message. Connection and file-creation failures are
 * not thrown to the caller; they go to the handler as messages carrying an UpdateError code and
 * text.
 */
package com.ixmevan.wulin.uc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader extends Thread 
{
	private static final String mLogTag = "downloader";
	private String mUrl;
	private Handler mHandler;
	private String mSaveDir;
	private String mFileName;

	/**
	 * Bytes written so far. It is reset to zero when Download starts and grows in
	 * addDownloadedSize after each chunk.
	 */
	private int mCurrentDownloadedSize = 0;
	/**
	 * Content length reported by the connection. getContentLength returns -1 when the response
	 * gives none, and that value is sent as is.
	 */
	private int mTotalSize = 0;
	
	/**
	 * These values go under the bundle key msgType. The Message's what field is never set, so
	 * receivers must read the bundle to tell messages apart.
	 */
	public static final int NOTIFY_DOWNLOAD_CURRENT_SIZE = 1;
	public static final int NOTIFY_DOWNLOAD_SUCCESS = 2;
	public static final int NOTIFY_DOWNLOAD_FAIL = 3;
	public static final int NOTIFY_DOWNLOAD_TOTAL_SIZE = 4;
	
	
	public void run() 
	{   
		Download();
	}
	
	/**
	 * Must be called before start(). The values are written on the caller's thread, and start()
	 * makes them visible to the new thread.
	 */
	public void configDownload(String url, String saveDir, String saveFileName, Handler handler)
	{
		mUrl = url;
		mSaveDir = saveDir;
		mFileName = saveFileName;
		mHandler = handler;
	}
	
	private void Download() 
	{
		try
		{
			MyLog.i(mLogTag, "Download begin");
			InputStream stream = null;
			mCurrentDownloadedSize = 0;
			try
			{
				// A malformed URL comes back as null and is handled below. Any other IOException
				// while connecting, including a timeout, lands in this catch as
				// FAIL_OPEN_CONNECTION.
				stream = getInputStream(mUrl);
			}
			catch (IOException e)
			{
				notifyDownloadFail(UpdateError.FAIL_OPEN_CONNECTION, String.format("无法打开下载连接:%s", mUrl));
				return;
			}
			
			if(stream == null) 
			{
				MyLog.e("testpatch","stream is null: " + mUrl);
				notifyDownloadFail(UpdateError.FAIL_OPEN_CONNECTION, String.format("无法打开下载连接:%s", mUrl));
			}
			else 
			{
				writeStreamToFile(stream, mSaveDir, mFileName);
				// Sends one last progress message with the final count before the success message.
				notifyDownloadCurrentSize();
				notifyDownloadSuccess();
				MyLog.i(mLogTag, "Download end");
			}
		}
		catch(VersionUpdateException e)
		{
			// Only file creation in writeStreamToFile throws this exception; its code and text go
			// to the handler unchanged.
			MyLog.e(mLogTag, String.format("下载文件遇到异常,errCode:%d, errMsg:%s", e.getErrorCode(), e.getErrorMsg()));
			notifyDownloadFail(e.getErrorCode(), e.getErrorMsg());
		}
	}
	
	/**
	 * Sends mTotalSize under the key totalSize. It is called from getInputStream once the
	 * connection is open.
	 */
	private void notifyDownloadTotalSize()
	{
		Bundle notifyData = new Bundle();
		notifyData.putString("from", "download");
		notifyData.putInt("msgType", NOTIFY_DOWNLOAD_CURRENT_SIZE);
		
		notifyData.putInt("totalSize", mTotalSize);

		Message msg = new Message();
		msg.setData(notifyData);
		mHandler.sendMessage(msg);
	}
	
	private void notifyDownloadCurrentSize()
	{
		Bundle notifyData = new Bundle();
		notifyData.putString("from", "download");
		notifyData.putInt("msgType", NOTIFY_DOWNLOAD_CURRENT_SIZE);
		
		notifyData.putInt("currentSize", mCurrentDownloadedSize);

		Message msg = new Message();
		msg.setData(notifyData);
		mHandler.sendMessage(msg);
	}
	
	private void notifyDownloadSuccess()
	{
		Bundle notifyData = new Bundle();
		notifyData.putString("from", "download");
		notifyData.putInt("msgType", NOTIFY_DOWNLOAD_SUCCESS);

		Message msg = new Message();
		msg.setData(notifyData);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Each failure path in this class reports through here, with the UpdateError code under
	 * errorCode and readable text under errorMsg.
	 */
	private void notifyDownloadFail(int errCode, String errorMsg)
	{
		Bundle notifyData = new Bundle();
		notifyData.putString("from", "download");
		notifyData.putInt("msgType", NOTIFY_DOWNLOAD_FAIL);
		
		notifyData.putInt("errorCode", errCode);
		notifyData.putString("errorMsg", errorMsg);
		
		Message msg = new Message();
		msg.setData(notifyData);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Adds one chunk's byte count and sends the new total at once, so each successful read
	 * produces one progress message.
	 */
	private void addDownloadedSize(int size)
	{
		mCurrentDownloadedSize += size;
		notifyDownloadCurrentSize();
	}

    private InputStream getInputStream(String urlString) throws IOException
    {
    	InputStream is = null;
    	try
    	{
    		URL url = new URL(urlString);
    		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
    		urlConn.setRequestProperty("User-Agent", "Snowdream Mobile");
    		//设置本次http请求所使用的网络参数  
    		urlConn.setRequestProperty("Connection", "Keep-Alive");  				//使用KeepAlive模式
    		urlConn.setRequestMethod("GET");
    		urlConn.setConnectTimeout(10000);  				//设置本次http请求的连接建立超时时间  
    		urlConn.setReadTimeout(10000);  						//设置本次http请求的读取超时时间

    		is = new BufferedInputStream(urlConn.getInputStream());
    		// Read only after getInputStream has connected. The value is an int and is -1 when the
    		// length is unknown.
    		mTotalSize = urlConn.getContentLength();
    		notifyDownloadTotalSize();
    	}
    	catch (MalformedURLException e)
    	{
    		//暂时不需要处理
    	}

    	// This is null only when the URL string was malformed.
    	return is;
    }
	
    private void writeStreamToFile(InputStream is, String saveDir, String saveFileName) throws VersionUpdateException
    {    
    	// An existing file is deleted first; otherwise its directory tree is created. The
    	// FileOutputStream below then opens the path for writing either way.
    	File file = new File(saveDir + "/" + saveFileName);
    	try
    	{
    		if(file.exists()) 
    		{
    			file.delete();
    		}
    		else
    		{
    			File dir = new File(saveDir);
    			dir.mkdirs();
    			file.createNewFile();
    		}
    	} 
    	catch (IOException e) 
    	{
    		MyLog.e(mLogTag, String.format("创建下载保存文件%s %s遇到异常： %s", saveDir, saveFileName, e.getMessage()));
			throw new VersionUpdateException(UpdateError.FAIL_CREATE_FILE_FOR_DOWNLOAD,
					String.format("无法创建文件%s %s用于保存下载%s", saveDir, saveFileName, mUrl));
    	}

    	// Chunks are 4 KB. A 10000-byte body read in full chunks reports counts of 4096, 8192 and
    	// 10000.
    	int buffer_size = 1024 * 4;      
    	FileOutputStream output = null;
    	try
    	{
    		output = new FileOutputStream(file);        
    		byte[] buffer = new byte[buffer_size];
    		int length;
    		// read returns -1 at end of stream, which ends the loop. A zero-byte read would also
    		// stop it.
    		while((length = (is.read(buffer, 0, buffer_size))) > 0)
    		{
    			output.write(buffer, 0, length);
    			addDownloadedSize(length);
    		}
    		output.flush();
    	} 
    	catch (IOException e) 
    	{
    		MyLog.e(mLogTag, String.format("下载文件%s遇到异常： %s", mUrl, e.getMessage()));
    		notifyDownloadFail(UpdateError.FAIL_DOWNLOAD_CONTENT, String.format("下载文件失败： %s", mUrl));
    	}
    	catch(Exception e)
    	{
    		MyLog.e(mLogTag, String.format("下载文件%s遇到未知异常： %s", mUrl, e.getMessage()));
    		notifyDownloadFail(UpdateError.FAIL_DOWNLOAD_CONTENT, String.format("下载文件失败： %s", mUrl));
    	}
    	finally 
    	{
    		try
    		{
    			// Runs on every path. Any exception from closing is printed and not rethrown.
    			output.close();
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    }
}
