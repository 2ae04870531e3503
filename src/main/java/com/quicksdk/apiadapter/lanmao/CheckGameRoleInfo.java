/*
 * Stores the host's most recent GameRoleInfo in one static field and reads its fields back as
 * trimmed, non-null strings.
 */
package com.quicksdk.apiadapter.lanmao;

import com.quicksdk.entity.GameRoleInfo;

/**
 * Keeps the host's latest GameRoleInfo. A missing value comes back empty, a missing level as "0".
 */
public class CheckGameRoleInfo {
    /**
     * Shared by every caller in the process. Each setGameRoleInfo replaces the earlier role, and
     * null clears it.
     */
    private static GameRoleInfo gameRoleInfo;

    public static void setGameRoleInfo(GameRoleInfo info) {
        gameRoleInfo = info;
    }

    public static String getServerID() {
        return gameRoleInfo == null ? "" : orEmpty(gameRoleInfo.getServerID());
    }

    public static String getGameRoleID() {
        return gameRoleInfo == null ? "" : orEmpty(gameRoleInfo.getGameRoleID());
    }

    public static String getGameRoleName() {
        return gameRoleInfo == null ? "" : orEmpty(gameRoleInfo.getGameRoleName());
    }

    public static String getGameRoleLevel() {
        String level = gameRoleInfo == null ? "" : orEmpty(gameRoleInfo.getGameRoleLevel());
        return level.isEmpty() ? "0" : level;
    }

    private static String orEmpty(String value) {
        // Trimming means "  " reads as empty, so a level of "  " comes back as "0".
        return value == null ? "" : value.trim();
    }
}
