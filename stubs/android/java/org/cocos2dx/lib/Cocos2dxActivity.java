/*
 * Stand-in for Cocos2d-x's Java layer (org.cocos2dx.lib): the engine is not rebuilt here.
 * The game's activity base: a plain Activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
