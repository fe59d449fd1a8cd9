/*
 * Stand-in for Cocos2d-x's Java layer (org.cocos2dx.lib): the engine is not rebuilt here.
 * The engine's text field: a plain EditText.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {
	public Cocos2dxEditText(Context context) {
		super(context);
	}
}
