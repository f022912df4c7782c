/*
 * Holds the signed-in user's uid and token and the role fields the game sets. loadFromRsp parses
 * the login JSON, and it and setIsLogined are the only writers of the login flag.
 */
package com.evdelix.union.dl_base.channelapi.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, loaded from the channel's login data, and the role the game reports.
 */
public class DLUserInfo {
    public String uid;
    public String sessionID;

    /**
     * Starts false; loadFromRsp only ever sets it true, so only setIsLogined can clear it.
     */
    private boolean isLogined = false;
    private String roleName;
    private String roleLevel;
    private String roleId;
    private String serverID;

    public boolean isLogined() {
        return isLogined;
    }

    public void setIsLogined(boolean isLogined) {
        this.isLogined = isLogined;
    }

    /**
     * Takes the login data, {"uid": ..., "token": ...}. Without a uid nothing changes and false
     * is returned.
     */
    public boolean loadFromRsp(String rsp) {
        try {
            JSONObject json = new JSONObject(rsp);
            String newUid = json.optString("uid");
            // optString gives an empty string for a missing uid, so both a missing and an empty
            // uid leave the earlier uid, token and flag untouched.
            if (newUid.isEmpty()) {
                return false;
            }
            uid = newUid;
            // A missing token is stored as an empty string, not null.
            sessionID = json.optString("token");
            isLogined = true;
            return true;
        } catch (JSONException e) {
            // Text that is not a JSON object changes nothing.
            return false;
        }
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }
}
