/*
 * Holds one game character for reporting: server, game-side UID, nickname, level and free-form
 * extra data. Strings start empty and the level starts at 0, so an unset field reads as empty
 * rather than null. Setters store whatever they are given, null included.
 */
package com.brilebex.sdk;

/**
 * 游戏内角色信息
 */
public class CharacterInfo {
    private String serverID = "";
    private String gameUID = "";
    private String gameNickname = "";
    private int gameLevel = 0;
    private String extraData = "";

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getGameUID() {
        return gameUID;
    }

    public void setGameUID(String gameUID) {
        this.gameUID = gameUID;
    }

    public String getGameNickname() {
        return gameNickname;
    }

    public void setGameNickname(String gameNickname) {
        this.gameNickname = gameNickname;
    }

    public int getGameLevel() {
        return gameLevel;
    }

    public void setGameLevel(int gameLevel) {
        this.gameLevel = gameLevel;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
