/*
 * Hosts the Cocos2d-x game on a GL surface, layers WebViews above it, and bridges the game to a
 * login and payment SDK. Static methods such as playVideo, lkLogin and lkRecharge post numbered
 * messages to mMyHandler. onCreate builds that handler on the main thread, so the video activity,
 * login and pay calls run there. loginState passes login results on through JavaUseCpp. Web views
 * are kept in a map by integer index, and every change to them runs on the UI thread.
 */
package com.ixmevan.wulin.uc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ixmevan.wulin.jni.JavaUseCpp;
import com.ixmevan.wulin.login.ILkLogin;
import com.ixmevan.wulin.login.ILkLoginListener;
import com.ixmevan.wulin.login.ILkPayListener;
import com.ixmevan.wulin.login.LkAccountInfo;
import com.ixmevan.wulin.login.LkAppInfo;
import com.ixmevan.wulin.login.LkErrorCode;
import com.ixmevan.wulin.login.LkPayInfo;
import com.ixmevan.wulin.login.LkRoleInfo;
import com.ixmevan.wulin.platform.LkLoginBuilder;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class MainActivity extends Cocos2dxActivity implements OnCompletionListener, ILkLoginListener, ILkPayListener
{
	/**
	 * Set in onCreate. The static methods reach the activity through this field, so they need
	 * onCreate to have run.
	 */
	public static MainActivity instance;
	private Cocos2dxGLSurfaceView mGLView;
	/**
	 * Created only when OpenGL ES 2.0 is available. Before onCreate, or on devices without it,
	 * this stays null.
	 */
	static Handler mMyHandler;
	
	private FrameLayout mFramelayout;
	
	/**
	 * Maps the index given to displayWebView to its WebView. It is read and changed only inside
	 * UI-thread runnables.
	 */
	private Map<Integer, WebView> m_mapWebView;
	private AbsoluteLayout m_webLayout;
	
	/**
	 * Passed to every LkLoginBuilder.build call in this class.
	 */
	public int m_loginType = 0;
	/**
	 * True from the login request until loginState answers. onPause reads it to keep the GL view
	 * running while a login is pending.
	 */
	private boolean m_isLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;

		// The SDK is initialised before the GL check, so this happens even on devices that are
		// then finished.
		ILkLogin lkLogin = LkLoginBuilder.build(m_loginType);
	    LkAppInfo appInfo = LkLoginBuilder.getAppInfo();
	    lkLogin.init(this, appInfo);
	    
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (detectOpenGLES20())
		{
			ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			mFramelayout = new FrameLayout(this);
			mFramelayout.setLayoutParams(framelayout_params);

			ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			Cocos2dxEditText edittext = new Cocos2dxEditText(this);
			edittext.setLayoutParams(edittext_layout_params);

			mFramelayout.addView(edittext);
			
			mGLView = new daxiaGLView(this);
			
			// Red, green, blue and alpha get 8 bits each, with a 16-bit depth buffer and an 8-bit
			// stencil buffer, matching the RGBA_8888 surface format set next.
			mGLView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
			mGLView.getHolder().setFormat(PixelFormat.RGBA_8888);
			mFramelayout.addView(mGLView);
			mGLView.setEGLContextClientVersion(2);
			mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
			mGLView.setCocos2dxEditText(edittext);
			
			m_mapWebView = new HashMap<Integer, WebView>();
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			
			m_webLayout = new AbsoluteLayout(this);
			

			// Added after the GL view, so this full-screen layer and its WebViews draw on top of
			// the game.
			mFramelayout.addView(m_webLayout, new AbsoluteLayout.LayoutParams(width, height, 0, 0));
			
			setContentView(mFramelayout);
			
			mMyHandler = new Handler()
			{
				//Handler的这个方法运行在主线程
				@Override
				public void handleMessage(Message msg)
				{
					// Codes are 1 for video, 100 for login, 101 for pay and 102 for video
					// finished. Any other code is ignored.
					switch(msg.what)
					{
					case 1:
						// Input and the GL view are hidden before the video activity starts;
						// onCompletion undoes both.
						mGLView.getCocos2dxEditText().setEnabled(false);
						mGLView.setVisibility(SurfaceView.INVISIBLE);
						Intent mainIntent = new Intent(MainActivity.this,VideoViewActivity.class);
		                startActivity(mainIntent);
						break;
					case 100:
						// Set before the login call, so an onPause during the login flow does not
						// pause the GL view.
						m_isLogin = true;
						ILkLogin lkLogin = LkLoginBuilder.build(m_loginType);
					       lkLogin.login(instance,instance);
						break;
					case 101:
						Bundle bndl = msg.getData();
						int serverID = bndl.getInt("serverID");
						int price = bndl.getInt("price");
						String payString = bndl.getString("payString");
						
						LkPayInfo payInfo = new LkPayInfo();
						payInfo.money = price;
						payInfo.orderId = payString;
						payInfo.serverNo = serverID;
						// Example: price 6, payString "abc" and serverID 3 give money 6, orderId
						// "abc", payDes "6元宝" and outTradeNo "abc,3".
						payInfo.payDes = String.valueOf(price) + "元宝";
						payInfo.outTradeNo = payString + "," + String.valueOf(serverID);
						
						ILkLogin lkLoginPay = LkLoginBuilder.build(m_loginType);
						lkLoginPay.pay(instance, payInfo, instance);
						break;
					case 102:
						// Runs the same restore path as the end of video playback, without a
						// MediaPlayer.
						MainActivity.this.onCompletion(null);
						break;
					}
					super.handleMessage(msg);
				}
			};
		}
		else
		{
			Log.d("activity", "don't support gles2.0");
			this.finish();
		}
	}
	
    public static  void loadLibrary( String soPath )
    {
    	System.out.println("loadLibrary:" + soPath);
    	// Unlike System.loadLibrary, System.load needs an absolute path to the library file.
    	System.load(soPath);
    }
    
    public static void playVideo(int id)
    {
       // The id is only printed; the message always opens the same video activity.
       System.out.println("playVideo id:" + id);
       
       Message message = new Message();
       message.what = 1;
       mMyHandler.sendMessage(message);
    }
    
    public static void lkLogin()
    {
    	Message message = new Message();
        message.what = 100;
        mMyHandler.sendMessage(message);
    }
    
    public static void lkRecharge(int serverID, int price, String payString)
    {
    	System.out.println("serverID:" + serverID);
    	System.out.println("price:" + price);
    	System.out.println("payString:" + payString);
    	
        Bundle bndl = new Bundle();
        bndl.putInt("serverID", serverID);
        bndl.putInt("price", price);
        bndl.putString("payString", payString);
        
        Message message = new Message();
        message.what = 101;
        message.setData(bndl);
        // Sent to the main thread, where case 101 turns these values into an LkPayInfo.
        mMyHandler.sendMessage(message);
    }
    
    public static void gotRoleInfo(String roleId, String roleName, String roleLevel, String zoneId, String zoneName)
    {
    	System.out.print("gotRoleInfo");
    	// Unlike the other static methods, this one calls the SDK directly on the caller's thread.
    	ILkLogin lkLogin = LkLoginBuilder.build(MainActivity.getInstance().m_loginType);
    	LkRoleInfo roleInfo = new LkRoleInfo();
    	roleInfo.roleId = roleId;
    	roleInfo.roleName = roleName;
    	roleInfo.roleLevel = roleLevel;
    	roleInfo.zoneId = zoneId;
    	roleInfo.zoneName = zoneName;
    	
    	lkLogin.onGotRoleInfo(roleInfo);
    }

	@Override
	public void payState(int err_code)
	{
		// Both branches do nothing, so pay results are not acted on here.
		switch(err_code){
		case 0:
			break;
		default:
			break;
		}
	}

	@Override
	public void loginState(int err_code, LkAccountInfo account_info)
	{
		// Cleared first, so onPause goes back to normal pausing whatever the result.
		m_isLogin = false;
		switch (err_code) {
			case LkErrorCode.LK_ERROR_SUCCESS: // 成功
				// The numeric uid is sent as a string along with the nickname and session id.
				// Codes other than success and failure are ignored.
				JavaUseCpp.lkLoginRes( String.valueOf(account_info.uid),account_info.nickName,account_info.sessionId );
				break;
			case LkErrorCode.LK_ERROR_LOGIN_FAILURE: // 失败
				JavaUseCpp.lkFailRes();
				break;
		}
	}
    
    private boolean detectOpenGLES20()
    {
    	ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    	ConfigurationInfo info = am.getDeviceConfigurationInfo();
    	// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means 2.0, and
    	// any later version also passes.
    	return (info.reqGlEsVersion >= 0x20000);
    }

    public static Object getJavaActivity() {
        return instance;
    }

    public static MainActivity getInstance(){
        return instance;
    }
    
    /**
     * Each call makes a new WebView at the given position and size. A later call with the same
     * index replaces the map entry.
     */
    public void displayWebView(final int index, final int x, final int y, final int width, final int height)
    {
    	 runOnUiThread(new Runnable() {
             @Override
             public void run() {
            	 System.out.println("x:" + x + "  y:" + y);
            	WebView webView = new WebView(MainActivity.getInstance());
                m_mapWebView.put(index, webView);
            	
            	AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, x, y);
            	webView.setLayoutParams(params);
            	
            	m_webLayout.addView(webView);
            	webView.setBackgroundColor(Color.TRANSPARENT);
            	// With no cache, each load fetches fresh content.
            	webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            	webView.getSettings().setAppCacheEnabled(false);
            	webView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        // Returning false lets links load inside this WebView rather than in
                        // another app.
                        return false;
                    }
                });
             }
    	 });
    }

    public void hideWebView(final int index)
    {
    	runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			// The index must name a view that displayWebView created and that has not been
    			// removed; otherwise get returns null.
    			WebView webView = m_mapWebView.get(index);
    			webView.setVisibility(View.INVISIBLE); 
    			// Focus goes back to the game so its input keeps working.
    			mGLView.requestFocus();
    		}
   	 	});
    }
    
    public void showWebView(final int index)
    {
    	runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			WebView webView = m_mapWebView.get(index);
    			// Removing and re-adding the view moves it to the end of the child list, so it
    			// draws above the other web views.
    			m_webLayout.removeView(webView);
    			m_webLayout.addView(webView);
    			webView.setVisibility(View.VISIBLE);
    			webView.requestFocus();
    		}
   	 	});
    }
    
    public void updateURL(final int index, final String url){
    	runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			WebView webView = m_mapWebView.get(index);
    			webView.loadUrl(url); 
    		}
   	 	});
    }
    
    public void removeWebView(final int index)
    {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			WebView webView = m_mapWebView.get(index);
    			m_webLayout.removeView(webView);
    			// Removed from both the layout and the map before destroy, so neither keeps the
    			// destroyed view.
    			m_mapWebView.remove(index);
    			webView.destroy();
    		}
   	 	});
    }
    
	@Override
	public void onCompletion(MediaPlayer mp) {
		System.out.println("onCompletion");
		Cocos2dxEditText edittext = mGLView.getCocos2dxEditText();  
		edittext.setEnabled(true);
		edittext.setVisibility(EditText.VISIBLE);
		edittext.setFocusable(true);
		edittext.setFocusableInTouchMode(true);
		edittext.requestFocus();
		
		mGLView.setVisibility(SurfaceView.VISIBLE);
		mGLView.setFocusable(true);
		mGLView.setFocusableInTouchMode(true);
		mGLView.requestFocus();
        
		JavaUseCpp.titleVideoFinish();
	}
	
    @Override
    protected void onPause() {
    	// While a login is pending, the GL view is resumed instead of paused and kept visible, and
    	// the SDK pause is skipped.
    	if (m_isLogin) {
			super.onPause();
			mGLView.onResume();
			System.out.println("onPause_login");
			mGLView.setVisibility(View.VISIBLE);
		}
	    else
	    {
	    	super.onPause();
	    	mGLView.onPause();
	    	ILkLogin lkLogin = LkLoginBuilder.build(m_loginType);
		    lkLogin.pause();  
	    }
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	mGLView.onResume();
    	
    	ILkLogin lkLogin = LkLoginBuilder.build(m_loginType);
	    lkLogin.resume();  
    }
    
	@Override
    protected void onDestroy()
    {
		ILkLogin lkLogin = LkLoginBuilder.build(m_loginType);
	    // The SDK is shut down before the activity's own teardown.
	    lkLogin.destory();  
		super.onDestroy();
    }
	
	public boolean onBackKeyDown()
	{
		ILkLogin lkLogin = LkLoginBuilder.build(m_loginType);
	    // The SDK's exit result becomes this method's result.
	    return lkLogin.exit();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ILkLogin lkLogin = LkLoginBuilder.build(m_loginType);
        // Results are forwarded so the SDK can handle activity results it asked for.
        lkLogin.onActivityResult(requestCode, resultCode, data);
    }
}
