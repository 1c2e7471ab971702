/*
 * Supplies fixed build and vendor metadata to ReleaseInfo by overriding each getter to return a
 * private static value, and offers a main entry that hands this class to JReleaseInfoViewer for
 * display. Because the values are static, every instance in one class loader reports the same
 * data, and nothing here changes them after the class is initialized.
 */
package selnerio;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * All declared attributes are of type static (i.e. there can be only one for
 * a single class loader).
 * 
 * This is a derived class which provides build information.
 * 
 */

public class AppReleaseInfo extends ReleaseInfo {

	
    /**
     * Milliseconds since the epoch, as taken by the Date constructor.
     */
    private static Date buildDate = new Date(1603192435393L);
    @Override
    public Date getBuildDate() {
        return buildDate ;
    }
    
    
    private static String  project = "SelneRio";
    @Override
    public String getProject() {
        return project;
    }
    
    
    private static String buildTimeStamp = "20201020-1313";
    @Override
    public String getBuildTimeStamp() {
		return buildTimeStamp;
	}
    
  
    private static String  copyright = "Example Vendor GmbH.";
    @Override
    public String getCopyright() {
        return copyright ;
    }
    

    private static String  mail = "office@vendor.example";
    @Override
    public String getMail() {
        return mail ;
    }
    
    
    private static String  version = "TS-3.2.0";
    @Override
    public String getVersion() {
        return version ;
    }
    
    
    /**
     * Kept as a string, so callers get "0" rather than a number.
     */
    private static String  buildRevision = "0";
    @Override
    public String getBuildRevision() {
        return buildRevision ;
    }
    
    
    private static String  company = "Example Vendor GmbH.";
    @Override
    public String getCompany() {
        return company;
    }
    
    
    private static String  buildHost = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost() {
        return buildHost;
    }

    
    private static String  buildNumber = "1141";
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }
    
    
    private static String  home = "http://www.vendor.example";
    @Override
    public String getHome() {
        return home;
    }
        
    
    public static void main (String[] args) throws Exception {
        // Only an exact first argument of "-t" selects the text output, and any further arguments
        // are ignored. With no arguments, or any other first argument such as "-T" or "--t", the
        // info view opens instead.
        if (args.length == 0 || !args[0].equals("-t")) {
	        JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
	        view.showInfo();
        } else {
	        JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
	        view.showText();
        }
    }   
}
