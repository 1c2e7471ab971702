package com.lanbelor.releaseinfo;

import java.util.Date;

/**
 * Stand-in for the release-info base of the host's libraries: the build fields that each
 * AppReleaseInfo overrides.
 */
public abstract class ReleaseInfo {

    public abstract String getProject();

    public abstract String getVersion();

    public abstract String getBuildNumber();

    public abstract Date getBuildDate();

    public abstract String getBuildTimeStamp();

    public abstract String getCompany();

    public abstract String getCopyright();

    public abstract String getMail();

    public abstract String getHome();

    public abstract String getBuildHost();

    public abstract String getBuildRevision();
}
