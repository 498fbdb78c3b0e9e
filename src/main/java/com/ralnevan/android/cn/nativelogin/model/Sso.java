/*
 * Carries a token together with the id and name of its user, all set once in the constructor.
 * Utility writes and reads the three values together.
 */
package com.ralnevan.android.cn.nativelogin.model;

/**
 * The logged-in user's token, as Utility stores it.
 */
public class Sso {
    private String token;
    private String userId;
    private String userName;

    public Sso(String token, String userId, String userName) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
