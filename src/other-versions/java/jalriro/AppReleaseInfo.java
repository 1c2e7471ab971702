/*
 * Supplies fixed release metadata for the JalriRo build by overriding each ReleaseInfo getter to
 * return a private static field set at class load. The main method passes this class to a
 * JReleaseInfoViewer and calls showText or showInfo depending on the first argument.
 */
package jalriro;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Built once from a fixed millisecond count, so every getBuildDate call returns this same Date
     * instance.
     */
    private static Date buildDate = new Date(1626359387509L);

    @Override
    public Date getBuildDate() {
        return AppReleaseInfo.buildDate;
    }

    private static String       project            = "JalriRo";
    
    @Override
    public String getProject() {
        return AppReleaseInfo.project;
    }
    

    /**
     * Kept as its own string and not derived from buildDate, so nothing in the code keeps the two
     * in step.
     */
    private static String buildTimeStamp = "20210715-1629";

    @Override
    public String getBuildTimeStamp() {
    	return AppReleaseInfo.buildTimeStamp;
    }

    private static String copyright = "Example Vendor Ltd.";

    @Override
    public String getCopyright() {
        return AppReleaseInfo.copyright;
    }

    private static String mail        = "office@vendor.example";

    @Override
    public String getMail() {
        return AppReleaseInfo.mail;
    }

    // Version of Build
    private static String version      = "TS-3.3.0-SNAPSHOT";

    @Override
    public String getVersion() {
        return AppReleaseInfo.version;
    }

    /**
     * Revision and build number are stored as strings and returned as stored, with no parsing.
     */
    private static String buildRevision = "0";

    @Override
    public String getBuildRevision() {
    	return AppReleaseInfo.buildRevision;
    }
    
    // Organization who made the product
    private static String company       = "Example Vendor Ltd.";

    @Override
    public String getCompany() {
    	return AppReleaseInfo.company;
    }
    
    private static String buildHost = "jenkins 10.10.8.68";

    @Override
    public String getBuildHost() {
        return AppReleaseInfo.buildHost;
    }

    private static String buildNumber = "1121";

    @Override
    public String getBuildNumber() {
    	return AppReleaseInfo.buildNumber;
    }

    
    private static String home          = "http://www.vendor.example";

    @Override
    public String getHome() {
        return AppReleaseInfo.home;
    }

    // ================================================================
    // Start of Application
    // ================================================================    
    public static void main(String args[]) throws Exception {        
        // The length check keeps args[0] from throwing on an empty array. Only an exact "-t" picks
        // showText, and any other first argument falls through to showInfo.
        if (args.length != 0 && args[0].equals("-t")) {
            // The viewer is given the class object, not an instance.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();            
        }
    }
}
