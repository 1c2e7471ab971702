/*
 * Supplies fixed release metadata by overriding each ReleaseInfo getter to return a private static
 * value set when the class loads, and its main method opens a JReleaseInfoViewer over this class.
 * The getters read shared static fields, so every instance reports the same values.
 */
package selnerio;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Date(long) takes milliseconds since the epoch, and getBuildDate hands out this same mutable
     * Date object, so a caller that changes it changes what later calls see.
     */
    private static Date buildDate = new Date(1469397135366L);

    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "SelneRio";

    @Override
    public String getProject() {
        return project;
    }

    /**
     * This timestamp text is kept apart from buildDate, and no code here ties the two together.
     */
    private static String buildTimeStamp = "20160724-2352";

    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor GmbH.";

    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@vendor.example";

    @Override
    public String getMail() {
        return mail;
    }

    private static String version = "TS-3.2.0";

    @Override
    public String getVersion() {
        return version;
    }

    private static String buildRevision = "0";

    @Override
    public String getBuildRevision() {
        return buildRevision;
    }

    private static String company = "Example Vendor GmbH.";

    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "jenkins 10.10.8.68";

    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "99";

    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.vendor.example";

    @Override
    public String getHome() {
        return home;
    }

    /**
     * Checking args.length first keeps args[0] from throwing on an empty array. A first argument
     * of "-t" calls showText, while no arguments or any other first argument calls showInfo.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 0 && args[0].equals("-t")) {
            JReleaseInfoViewer view = new JReleaseInfoViewer (AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer (AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
