/*
 * Stand-in for UC's game SDK (cn.uc.gamesdk), a sign-in and payment service that is not
 * rebuilt here: only the members that the game calls.
 */
package cn.uc.gamesdk;

public enum UCLoginFaceType {
	USE_WIDGET
}
