/*
 * Holds the old and new version strings of one update check and the kind of update chosen;
 * ManifestDiff.getChangedFiles reads both versions to tag the records it parses.
 */
package com.veldetra.core.manifest;

public class VersionInfo {

    private String oldVersion;
    private String newVersion;
    /**
     * Stays NOT_UPDATE until setUpgradeType is called.
     */
    private UpgradeType upgradeType = UpgradeType.NOT_UPDATE;

    public String getOldVersion() {
        return oldVersion;
    }

    public void setOldVersion(String oldVersion) {
        this.oldVersion = oldVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public UpgradeType getUpgradeType() {
        return upgradeType;
    }

    public void setUpgradeType(UpgradeType upgradeType) {
        this.upgradeType = upgradeType;
    }

    public enum UpgradeType {
        NOT_UPDATE,
        SUPPORT_UPDATE,
        FORCE_UPDATE
    }
}
