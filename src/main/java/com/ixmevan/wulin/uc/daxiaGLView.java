/*
 * Cocos2d-x GL surface view whose key handling offers the back key to the main activity first,
 * passing all other keys on to the default handling.
 */
package com.ixmevan.wulin.uc;

import android.content.Context;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class daxiaGLView extends Cocos2dxGLSurfaceView {

	public daxiaGLView(Context context) {
		super(context);
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {       
		System.out.println("onKeyDown" + keyCode);
		boolean ok = false;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A true result means the activity consumed the back key, so the superclass handler is
			// skipped.
			if (MainActivity.getInstance().onBackKeyDown()) {
				ok = true;
				break;
			}
			// not handled by the activity: fall through to the default handling
		default:
			ok = super.onKeyDown(keyCode, event);
		}
        return (ok);
    }

}
