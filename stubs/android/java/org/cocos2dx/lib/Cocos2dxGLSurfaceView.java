/*
 * Stand-in for Cocos2d-x's Java layer (org.cocos2dx.lib): the engine is not rebuilt here.
 * The engine's GL view: hands its renderer to GLSurfaceView and keeps its text field; keys get
 * the view's default handling.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private Cocos2dxEditText mEditText;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		setRenderer(renderer);
	}

	public void setCocos2dxEditText(Cocos2dxEditText editText) {
		mEditText = editText;
	}

	public Cocos2dxEditText getCocos2dxEditText() {
		return mEditText;
	}
}
