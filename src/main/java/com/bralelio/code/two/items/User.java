/*
 * Public user record holding a name, avatar, uid, a verification flag and a moderator flag.
 */
package com.bralelio.code.two.items;

public class User {

    public boolean moderator;
    public String name;
    public String avatar;
    public String uid;
    public boolean verification;

    /**
     * This form leaves moderator at its default of false; use the five-argument form to set it.
     */
    public User(String name, String avatar, String uid, boolean varification) {
        this.name = name;
        this.avatar = avatar;
        this.uid = uid;
        this.verification = varification;
    }

    public User(String name, String avatar, String uid, boolean varification, boolean moderator) {
        this.name = name;
        this.avatar = avatar;
        this.uid = uid;
        this.verification = varification;
        this.moderator = moderator;
    }

}
