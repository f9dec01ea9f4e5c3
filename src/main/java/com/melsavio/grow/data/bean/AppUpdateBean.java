package com.melsavio.grow.data.bean;

/**
 * The server's answer to the update check. update is true when a newer version than the installed
 * one exists; force_update "1" leaves no way to skip.
 */
public class AppUpdateBean {
    public String version;
    public boolean update;
    public String force_update;
    public String changelogs;

    @Override
    public String toString() {
        return version + " update=" + update + " force=" + force_update + " " + changelogs;
    }
}
