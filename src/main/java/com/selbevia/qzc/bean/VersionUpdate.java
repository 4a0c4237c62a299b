/*
 * Holds the result of the version check (newest version text, availability flag and download URL)
 * with plain getters and setters; it is Serializable, so it can be passed in an Intent extra.
 */
package com.selbevia.qzc.bean;

import java.io.Serializable;

/**
 * Others/version 的 info; passed to UpdateService as the "versionUpdate" extra.
 */
public class VersionUpdate implements Serializable {
    private String newVer;
    /**
     * "false" when this version may no longer be used.
     */
    private String available;
    private String downloadUrl;

    public VersionUpdate() {
    }

    public String getNewVer() {
        return newVer;
    }

    public void setNewVer(String newVer) {
        this.newVer = newVer;
    }

    /**
     * Text, not a boolean: test with "false".equals(getAvailable()), so that a null value does not
     * count as blocked.
     */
    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
