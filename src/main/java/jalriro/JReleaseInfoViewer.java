/*
 * Builds a release-info object from the class it is given, then prints that object's fields, one
 * labelled line each. The output goes either to standard output or to an information dialog titled
 * with the project and version.
 */
package jalriro;

import com.lanbelor.releaseinfo.ReleaseInfo;

import javax.swing.JOptionPane;

/**
 * Shows the fields of a release-info class, as text on standard output or in a dialog.
 */
public class JReleaseInfoViewer {

  private final ReleaseInfo info;

  /**
   * The class needs a no-argument constructor that reflection can call; any reflection failure, or
   * an exception thrown by that constructor, reaches the caller through the declared Exception.
   */
  public JReleaseInfoViewer(Class<? extends ReleaseInfo> releaseInfoClass) throws Exception {
    info = releaseInfoClass.getDeclaredConstructor().newInstance();
  }

  private String getText() {
    StringBuffer sb = new StringBuffer();
    sb.append("Project: " + info.getProject() + "\n");
    sb.append("Version: " + info.getVersion() + "\n");
    sb.append("Build number: " + info.getBuildNumber() + "\n");
    sb.append("Build date: " + info.getBuildDate() + "\n");
    sb.append("Build time stamp: " + info.getBuildTimeStamp() + "\n");
    sb.append("Company: " + info.getCompany() + "\n");
    sb.append("Copyright: " + info.getCopyright() + "\n");
    sb.append("Mail: " + info.getMail() + "\n");
    sb.append("Home: " + info.getHome() + "\n");
    sb.append("Build host: " + info.getBuildHost() + "\n");
    sb.append("Revision: " + info.getBuildRevision() + "\n");
    return sb.toString();
  }

  public void showText() {
    System.out.print(getText());
  }

  /**
   * The null parent lets the modal dialog stand on its own, and the call blocks until the dialog
   * is closed.
   */
  public void showInfo() {
    JOptionPane.showMessageDialog(null, getText(), info.getProject() + " " + info.getVersion(), JOptionPane.INFORMATION_MESSAGE);
  }
}
