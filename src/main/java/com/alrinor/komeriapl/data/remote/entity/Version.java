/*
 * Carries a result status and an app version string.
 */
package com.alrinor.komeriapl.data.remote.entity;

public class Version {

    private String resStat;
    private String appVer;

    public boolean isSuccess() {
        // True only for exactly "00"; a null resStat throws NullPointerException.
        return getResStat().equals("00");
    }

    public String getAppVer() {
        return this.appVer;
    }

    private String getResStat() {
        return this.resStat;
    }

}
