/*
 * Stand-in for UC's game SDK (cn.uc.gamesdk), a sign-in and payment service that is not
 * rebuilt here: only the members that the game calls.
 */
package cn.uc.gamesdk.info;

public class FeatureSwitch {
	final boolean payHistoryEnabled;
	final boolean logoutEnabled;

	public FeatureSwitch(boolean payHistoryEnabled, boolean logoutEnabled) {
		this.payHistoryEnabled = payHistoryEnabled;
		this.logoutEnabled = logoutEnabled;
	}
}
