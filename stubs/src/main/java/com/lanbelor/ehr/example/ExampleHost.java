package com.lanbelor.ehr.example;

import com.lanbelor.authentication.SpiritLoginClient;
import com.lanbelor.authentication.audit.LoginAudit;
import com.lanbelor.authentication.plugin.JalriRoPluginConfiguration;
import com.lanbelor.authentication.plugin.JalriRoPluginCreator;
import com.lanbelor.authentication.plugin.access.JalriRoPluginAccess;
import com.lanbelor.authentication.plugin.handler.JalriRoPluginHandler;
import com.lanbelor.authentication.plugin.request.SpiritSimpleLoginRequest;
import com.lanbelor.authorization.plugin.SpiritAuthorizationManagementPluginCreator;
import com.lanbelor.authorization.plugin.SpiritAuthorizationPluginConfiguration;
import com.lanbelor.authorization.plugin.SpiritAuthorizationPluginCreator;
import com.lanbelor.authorization.plugin.SpiritEhrAuthorizationPluginCreator;
import com.lanbelor.authorization.plugin.handler.SpiritAuthorizationManagementPluginHandler;
import com.lanbelor.authorization.plugin.handler.SpiritAuthorizationPluginHandler;
import com.lanbelor.authorization.plugin.handler.SpiritEhrAuthorizationPluginHandler;
import com.lanbelor.configuration.jboss.JBossConfigDir;
import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ldap.server.InMemoryLdapServer;
import com.lanbelor.organisation.plugin.SpiritOrganisationManagementPluginConfiguration;
import com.lanbelor.organisation.plugin.SpiritOrganisationManagementPluginCreator;
import com.lanbelor.organisation.plugin.handler.SpiritOrganisationManagementPluginHandler;
import com.lanbelor.user.plugin.SelneRioConfiguration;
import com.lanbelor.user.plugin.SelneRioCreator;
import com.lanbelor.user.plugin.handler.SelneRioHandler;
import com.tmed.archive.log.transaction.Transaction;
import com.tmed.log.base.Action;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the EHR application server's part, in one short start: it starts the directory,
 * hands the login client its JAAS configuration and audit repository from the settings folder,
 * creates the application, registers the plugin creators with their handlers and configurations,
 * tells them that the application started, then opens a session and logs the user given on the
 * command line in (uid, password, organisation, role) and out, and stops the directory.
 */
public class ExampleHost {

    @SuppressWarnings("rawtypes")
    private static void register(EhrApplication application, String name, EhrBasePluginCreator creator, EhrConfigBase configuration, String handlerName,
            Class<? extends EhrBasePluginHandler> handler) {
        creator.setConfiguration(configuration);
        creator.addHandler(handlerName, handler);
        application.registerPlugin(name, creator);
    }

    public static void registerPlugins(EhrApplication application) {
        register(application, JalriRoPluginCreator.PLUGIN_NAME, new JalriRoPluginCreator(), new JalriRoPluginConfiguration(), JalriRoPluginHandler.HANDLER_NAME,
                JalriRoPluginHandler.class);
        register(application, SelneRioCreator.PLUGIN_NAME, new SelneRioCreator(), new SelneRioConfiguration(), SelneRioHandler.HANDLER_NAME, SelneRioHandler.class);
        register(application, SpiritOrganisationManagementPluginCreator.PLUGIN_NAME, new SpiritOrganisationManagementPluginCreator(),
                new SpiritOrganisationManagementPluginConfiguration(), SpiritOrganisationManagementPluginHandler.HANDLER_NAME, SpiritOrganisationManagementPluginHandler.class);
        register(application, SpiritAuthorizationPluginCreator.PLUGIN_NAME, new SpiritAuthorizationPluginCreator(), new SpiritAuthorizationPluginConfiguration(),
                SpiritAuthorizationPluginHandler.HANDLER_NAME, SpiritAuthorizationPluginHandler.class);
        register(application, SpiritEhrAuthorizationPluginCreator.PLUGIN_NAME, new SpiritEhrAuthorizationPluginCreator(), new SpiritAuthorizationPluginConfiguration(),
                SpiritEhrAuthorizationPluginHandler.HANDLER_NAME, SpiritEhrAuthorizationPluginHandler.class);
        register(application, SpiritAuthorizationManagementPluginCreator.PLUGIN_NAME, new SpiritAuthorizationManagementPluginCreator(),
                new SpiritAuthorizationPluginConfiguration(), SpiritAuthorizationManagementPluginHandler.HANDLER_NAME, SpiritAuthorizationManagementPluginHandler.class);
    }

    public static void main(String[] args) throws Exception {
        InMemoryDirectoryServer directory = InMemoryLdapServer.start(false);
        try {
            run(args);
        } finally {
            directory.shutDown(true);
        }
    }

    /**
     * Hands the login client its JAAS configuration and the login audit its repository, from the
     * settings folder.
     */
    public static void configureLogin() throws IOException {
        Properties audit = new Properties();
        try (InputStream in = new FileInputStream(new File(JBossConfigDir.getJBossConfigDir(), "audit.properties"))) {
            audit.load(in);
        }
        LoginAudit.setHost(audit.getProperty("host"));
        LoginAudit.setPort(Integer.parseInt(audit.getProperty("port")));
        SpiritLoginClient.getInstance().setJaasConfiguration(new File(JBossConfigDir.getJBossConfigDir(), "jaas.conf").getPath());
    }

    private static void run(String[] args) throws Exception {
        configureLogin();
        EhrApplication application = EhrApplication.getInstance();
        registerPlugins(application);
        Transaction t = new Transaction(new Action("ExampleHost"), "application start", EhrApplication.getApplicationName());
        application.start(t);
        t.log();

        EhrSessionBase session = application.createEhrSession();
        JalriRoPluginAccess jalriRo = (JalriRoPluginAccess) session.getPluginAccess(JalriRoPluginCreator.PLUGIN_NAME);
        if (args.length < 4) {
            System.out.println("autoLogin without a user: " + jalriRo.autoLogin());
            return;
        }
        SpiritSimpleLoginRequest login = new SpiritSimpleLoginRequest();
        login.setUser(args[0]);
        login.setPwd(args[1]);
        login.setOrg(args[2]);
        login.setRole(args[3]);
        System.out.println(jalriRo.loginUserOrgRole(login));
        System.out.println(jalriRo.getLoggedInUser());
        jalriRo.logout();
    }
}
