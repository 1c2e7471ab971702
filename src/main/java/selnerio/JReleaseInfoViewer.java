package selnerio;

import com.lanbelor.releaseinfo.ReleaseInfo;

/**
 * The same viewer as jalriro's, for the SelneRio release info.
 */
public class JReleaseInfoViewer extends jalriro.JReleaseInfoViewer {

    public JReleaseInfoViewer(Class<? extends ReleaseInfo> releaseInfoClass) throws Exception {
        super(releaseInfoClass);
    }
}
