/*
 * Holds the user's id, name and access token. Fields start as empty strings rather than null; the
 * setters accept any value, null included.
 */
package vn.seldalia.sdk.tracking.game.model;

/**
 * The signed-in user. Before a user is known its fields are empty.
 */
public class UserInfoTracking {
    private String userId = "";
    private String userName = "";
    private String accessToken = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
