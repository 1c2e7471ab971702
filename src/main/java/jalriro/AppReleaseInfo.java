/*
 * Supplies fixed build and vendor metadata by overriding the ReleaseInfo getters, each of which
 * returns one private static constant. The main method builds a JReleaseInfoViewer for this class
 * and chooses between its text output and its info display depending on the first command-line
 * argument.
 */
package jalriro;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

  /**
   * Milliseconds since the epoch, kept as a Date object.
   */
  private static Date buildDate = new Date(1603192406774L);

  public Date getBuildDate() {
    return AppReleaseInfo.buildDate;
  }

  private static String project = "JalriRo";

  public String getProject() {
    return AppReleaseInfo.project;
  }

  private static String buildTimeStamp = "20201020-1313";

  public String getBuildTimeStamp() {
    return AppReleaseInfo.buildTimeStamp;
  }

  private static String copyright = "Example Vendor GmbH.";

  public String getCopyright() {
    return AppReleaseInfo.copyright;
  }

  private static String mail = "office@vendor.example";

  public String getMail() {
    return AppReleaseInfo.mail;
  }

  private static String version = "TS-3.2.0";

  public String getVersion() {
    return AppReleaseInfo.version;
  }

  private static String buildRevision = "0";

  public String getBuildRevision() {
    return AppReleaseInfo.buildRevision;
  }

  private static String company = "Example Vendor GmbH.";

  public String getCompany() {
    return AppReleaseInfo.company;
  }

  private static String buildHost = "jenkins 10.10.8.68";

  public String getBuildHost() {
    return AppReleaseInfo.buildHost;
  }

  private static String buildNumber = "1141";

  public String getBuildNumber() {
    return AppReleaseInfo.buildNumber;
  }

  private static String home = "http://www.vendor.example";

  public String getHome() {
    return AppReleaseInfo.home;
  }

  public static void main(String[] args) throws Exception {
    // Checking the length first keeps args[0] from being read when no arguments are given; only an
    // exact "-t" selects showText, and anything else falls through to showInfo.
    if ((args.length != 0) && (args[0].equals("-t"))) {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    } else { 
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class); 
      view.showInfo();
    }
  }
}
