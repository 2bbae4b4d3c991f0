/*
 * Mutable holder for the logged-in member's ids, user name, identifier and signature, filled
 * through setters. Only cuserid and userno can be read back; the other three have setters alone.
 */
package com.telvinex.Util;

/**
 * The logged-in member, as the page hands it to AppInterace.login.
 */
public class BaseUser {
    private String cuserid;
    private String userno;
    private String username;
    private String identifier;
    private String usersig;

    public String getCuserid() {
        return cuserid;
    }

    public void setCuserid(String cuserid) {
        this.cuserid = cuserid;
    }

    public String getUserno() {
        return userno;
    }

    public void setUserno(String userno) {
        this.userno = userno;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setUsersig(String usersig) {
        this.usersig = usersig;
    }
}
