package com.ixmevan.wulin.platform.model;

/**
 * The "game" object of a request to UC's server.
 */
public class Game {
    /**
     * Each id stays 0 until its setter is called.
     */
    int cpId;
    int gameId;
    int serverId;

    public void setCpId(int mcpId) {
        cpId = mcpId;
    }

    public void setGameId(int mgameId) {
        gameId = mgameId;
    }

    public void setServerId(int mserverId) {
        serverId = mserverId;
    }
}
