/*
 * Static entry points that hand calls on to MainActivity and updateActivity. Two helpers do their
 * own work: getCotype reads the cotype key from the cooperation raw resource, and browserOpen
 * opens a URL with an ACTION_VIEW intent on the UI thread.
 */
package com.ixmevan.wulin.jni;

import android.content.Intent;
import android.net.Uri;

import com.ixmevan.wulin.uc.MainActivity;
import com.ixmevan.wulin.uc.R;
import com.ixmevan.wulin.uc.updateActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CppUseJava {
	/**
	 * Each constructor call overwrites this, so getInstance returns the newest instance, or null
	 * before any instance is made.
	 */
	private static CppUseJava m_instance = null;

	public CppUseJava() {
		m_instance = this;
	}

	public static Object getInstance() {
		return m_instance;
	}

	public static void loadLibrary(final String soPath) {
		MainActivity.loadLibrary(soPath);		
	}

	public static void playVideo(final int id) {
		MainActivity.playVideo(id);
	}

	public static void lkLogin() {
		MainActivity.lkLogin();
	}

	public static void lkRecharge(final int serverID, final int price, final String payString) {
		MainActivity.lkRecharge(serverID, price, payString);
	}

	public static void gotRoleInfo(final String roleId, final String roleName, final String roleLevel, final String zoneId, final String zoneName) {
		MainActivity.gotRoleInfo(roleId, roleName, roleLevel, zoneId, zoneName);
	}
	
	/**
	 * Returns "" when loading fails and null when the key is absent; MainActivity.getInstance()
	 * must be non-null.
	 */
	public static String getCotype(){
		String cotype = "";
		
		InputStream is = MainActivity.getInstance().getResources().openRawResource(R.raw.cooperation);
		Properties pro = new Properties();
		try {
			pro.load(is);
			cotype = pro.getProperty("cotype");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return cotype;
	}
	
	public static String getResSearchPath(){
		return updateActivity.getOutterResDir();
	}
	
	/**
	 * Unlike the other members this is an instance method, so callers need an instance, such as
	 * the one getInstance returns.
	 */
	public void browserOpen(final String url){
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override  
			public void run() {
				System.out.println(url);
				Intent intent = new Intent();        
				intent.setAction(Intent.ACTION_VIEW);    
				Uri content_url = Uri.parse(url);   
				intent.setData(content_url);  
				MainActivity.getInstance().startActivity(intent);
			}
		});
	}
}
