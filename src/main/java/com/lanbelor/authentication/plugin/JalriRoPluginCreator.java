/*
 * Builds one JalriRoPlugin for each session and, when the application starts, prepares state
 * shared by all sessions. notifyAppStarted first initializes the USER DTO group and registers its
 * creator factory. It then installs EhrBaseUserSetterImpl as the application's user setter and
 * loads the organization and user value sets once. Finally it registers a monitor listener that
 * reloads those value sets every hour.
 */
package com.lanbelor.authentication.plugin;

import com.lanbelor.ehr.base.monitor.EhrBaseMonitorThreadListener;
import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrBaseMonitorThread;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.user.listener.EhrBaseUserSetterImpl;
import com.tmed.archive.log.transaction.Transaction;
import com.tmed.cldto.base.creator.DtoGroupCreatorFacCl;
import com.tmed.cldtouser.creator.DtoCreatorFacClUSER;
import com.tmed.cldtouser.shared.DtoInfoFacUSER;

import org.apache.log4j.Logger;

/**
 * Creates a JalriRoPlugin per session and prepares the application-wide user DTOs and
 * value sets on start.
 */
public class JalriRoPluginCreator extends EhrBasePluginCreator
{
	private static final Logger logger = Logger.getLogger(JalriRoPluginCreator.class.getName());
	/**
	 * Must match JalriRoPlugin.getPluginName().
	 */
	public static final String PLUGIN_NAME = "JalriRoPlugin";
	
	@Override
	protected JalriRoPlugin createPlugin(EhrSessionBase session) throws EhrException, Exception
	{
		// A new plugin instance is returned for every session; nothing is shared between the
		// instances.
		return new JalriRoPlugin(session);
	}

  protected void notifyAppStarted(Transaction t) throws EhrException, Exception
  {
    logger.debug("notifyAppStarted: doing INIT of ClientDtoGroup USER");
    //  init Dto-Group
    DtoInfoFacUSER.getInstance();
    //  registers DTO Group USER Creator
    DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClUSER());    
    logger.debug("notifyAppStarted: setting EhrBaseUserSetter to EhrApplication (for doing nasty 'setUsr' in broadcastSession via SpiritGroups)");
    EhrApplication.getInstance().setUserSetter(new EhrBaseUserSetterImpl());
    
    // Loaded synchronously here, so the UserOrgs code system is already in the store when startup
    // returns rather than appearing only after the first scheduled reload.
    OrgUserValueSetUtil.initOrgUserValueSet(t);
    
    // reloads the organization and user value sets periodically
    EhrBaseMonitorThread.getNullAbleInstance().addListener(new EhrBaseMonitorThreadListener()
    { 
      public void run(Transaction t) throws Exception
      {
        // Each run rebuilds the value sets from the current organization and user data, so changes
        // show up within one interval.
        OrgUserValueSetUtil.initOrgUserValueSet(t);
      }
      
      public String getName()
      {
          return "OrgUserValueSetUtilReloader";
      }
      
      public int getDesiredSleepInSec()
      {
          // 1 * 60 * 60 = 3600 seconds, which is one hour between reloads.
          return 1 * 60 * 60;
      }
      
    });
  }
}
