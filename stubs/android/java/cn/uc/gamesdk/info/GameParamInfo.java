/*
 * Stand-in for UC's game SDK (cn.uc.gamesdk), a sign-in and payment service that is not
 * rebuilt here: only the members that the game calls.
 */
package cn.uc.gamesdk.info;

public class GameParamInfo {
	FeatureSwitch featureSwitch;
	int gameId;
	int cpId;
	int serverId;

	public void setFeatureSwitch(FeatureSwitch featureSwitch) {
		this.featureSwitch = featureSwitch;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setCpId(int cpId) {
		this.cpId = cpId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	@Override
	public String toString() {
		return "gameId=" + gameId + " cpId=" + cpId + " serverId=" + serverId;
	}
}
