/*
 * Stand-in for the app's servers (stubs/backend): one account of data/accounts.txt and the
 * state the stand-in keeps for it in memory (the device's push setting from push_active.asp,
 * a new password from find_newpasswd.asp). Accounts made by sign-up (student_receiveok.asp) live
 * in memory only. The password is held only as the app's DES hex (eSLSUtil.des_encrypt), made at
 * start, sent by sign-up or made for a new password.
 */
package backend;

import java.util.Map;

public final class Account {
    private final Map<String, String> fields;
    private volatile String passwordHex;
    private String pushActive;
    private String deviceId;
    private String deviceOs;

    Account(Map<String, String> fields, String passwordHex) {
        this.fields = fields;
        this.passwordHex = passwordHex;
    }

    /** A column of data/accounts.txt ("" when empty or absent). */
    public String field(String column) {
        String v = fields.get(column);
        return v == null ? "" : v;
    }

    public String site() { return field("site"); }
    public String userid() { return field("userid"); }
    public String membersn() { return field("membersn"); }
    public String curricode() { return field("curricode"); }
    public String coursecode() { return field("coursecode"); }
    public String bookconfirm() { return field("bookconfirm"); }
    public String usercorp() { return field("usercorp"); }
    public String name() { return field("name"); }

    /** The password as the app's DES hex. */
    public String passwordHex() { return passwordHex; }

    /** pushactive of the last push_active.asp for this account ("Y"/"N"), null before any. */
    public synchronized String pushActive() { return pushActive; }

    /** deviceid of the last push_active.asp for this account, null before any. */
    public synchronized String deviceId() { return deviceId; }

    /** deviceos of the last push_active.asp for this account, null before any. */
    public synchronized String deviceOs() { return deviceOs; }

    boolean passwordMatches(String hex) {
        return passwordHex.equalsIgnoreCase(hex);
    }

    void setPasswordHex(String hex) {
        passwordHex = hex;
    }

    synchronized void recordPush(String active, String device, String os) {
        pushActive = active;
        deviceId = device;
        deviceOs = os;
    }

    @Override
    public synchronized String toString() {
        return "Account" + fields + " push=" + pushActive + " device=" + deviceId;
    }
}
