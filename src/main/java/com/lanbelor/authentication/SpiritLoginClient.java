/*
 * Logs users in through JAAS and turns the authenticated subject into a SpiritUser, writing login
 * and logout audit records along the way. One shared instance, obtained from getInstance, keeps
 * the name of the JAAS configuration entry, an optional LDAP connection, and a map from each
 * user's DN to the LoginContext that logged them in. login decrypts the credentials, runs the JAAS
 * login, takes the user from a SpiritUserPrincipal or else looks it up through UserManager, and
 * stores the context. logout finds that context by DN and logs it out. The setters for the entry
 * name, configuration file and connection take effect only for logins made after they are called.
 */
package com.lanbelor.authentication;

import com.lanbelor.authentication.audit.LoginAudit;
import com.lanbelor.authentication.audit.LoginAuditParameter;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.user.dataobject.SpiritUser;
import com.lanbelor.user.exception.WrongUserException;
import com.lanbelor.user.manager.UserDecrypt;
import com.lanbelor.user.manager.UserManager;
import com.tmed.log.tables.General;

import java.io.IOException;
import java.security.Principal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * SpiritLoginClient.
 * 
 * a class to login the user, using the JAAS-Implementation
 * 
 */
public class SpiritLoginClient {

    // --------------------------------------------------------------------------+
    // Declaration
    // --------------------------------------------------------------------------+

    private LoginContext login_context = null;
    /**
     * Keyed by SpiritUser.getDN(). A later login for the same DN replaces the stored context, so
     * logout reaches only the most recent one.
     */
    private HashMap<String, LoginContext> login_context_map = null;
    /**
     * Name of the JAAS configuration entry. While it is null, both getLoginContext and
     * getJaasImplementation use "SpiritLogin".
     */
    private String jaas_login = null;

    // --> LDAPConnection for UserManager
    private LdapConnection connection = null;

    /**
     * volatile so that a thread reading a non-null instance outside the lock in getInstance also
     * sees the fully constructed object.
     */
    private static volatile SpiritLoginClient instance = null;

    // --------------------------------------------------------------------------+
    public static void main(String args[]) throws Exception {
        SpiritLoginClient client = getInstance();
        client.getJaasImplementation();
    }

    // --------------------------------------------------------------------------+
    public static SpiritLoginClient getInstance() {

        // The first check skips the lock once the instance exists. The second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            // Double-Locking for ensuring only one Object
            synchronized (SpiritLoginClient.class) {
                if (instance == null) {
                    try {
                        instance = new SpiritLoginClient();
                    } catch (Exception e) {
                        // If the constructor throws, the trace is printed, instance stays null and
                        // this call returns null. The next call tries to construct again.
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    // --------------------------------------------------------------------------+
    /**
     * Constructor 1.
     * 
     * loading the JAAS implementation, uses the jaas.conf as login configuration
     */
    public SpiritLoginClient() {
        // The relative path "jaas.conf" resolves against the process working directory, which is
        // why the tests write that file there. It is a JVM-wide system property, not state of this
        // object.
        System.setProperty("java.security.auth.login.config", "jaas.conf");
        login_context_map = new HashMap<String, LoginContext>();
    }

    // --------------------------------------------------------------------------+
    // --------------------------------------------------------------------------+

    public void setLdapConnection(LdapConnection connection) {
        this.connection = connection;
    }

    // --------------------------------------------------------------------------+
    public void setJaasConfiguration(String jaas_configuration) {
        // Replaces the path set by the constructor. Like the constructor, it changes a JVM-wide
        // system property rather than a field.
        System.setProperty("java.security.auth.login.config", jaas_configuration);
    }
    // --------------------------------------------------------------------------+

    public void setJaasLogin(String jaas_login) {
        this.jaas_login = jaas_login;
    }

    // --------------------------------------------------------------------------+

    public String getJaasImplementation() {
        // Looks up the configured entry and returns the class name of its first login module, or
        // null when the entry is missing or empty. For example, with jaas_login set to "ADLogin"
        // it reads the first module listed under ADLogin.
        Configuration cfg = Configuration.getConfiguration();
        AppConfigurationEntry ace[] = null;
        if (jaas_login == null) {
            ace = cfg.getAppConfigurationEntry("SpiritLogin");
        } else {
            ace = cfg.getAppConfigurationEntry(jaas_login);
        }
        if ((ace == null) || (ace.length == 0)) {
            return null;
        }
        return ace[0].getLoginModuleName();
    }

    // --------------------------------------------------------------------------+

    /**
     * Method for a login with writing to the audit log
     */
    public SpiritUser login(String userid, String password, String application) throws LoginException, IOException, WrongUserException, NamingException, InvalidCipherTextException {
        // Same as the four-argument login with doLog true, so failures and the success are written
        // to the audit log.
        return login(userid, password, application, true);
    }

    // --------------------------------------------------------------------------+
    /**
     * login method. to do the user login, with calling the login method from jaas
     * 
     */
    public synchronized SpiritUser login(String userid, String password, String application, boolean doLog) throws LoginException, IOException, WrongUserException, NamingException,
            InvalidCipherTextException {

        // Initialization
        SpiritUser user = null;

        // decrypt user ID and password
        userid = UserDecrypt.decrypt(userid);
        // Both values arrive encrypted and are decrypted before use. The callback handler, the
        // UserManager lookup and the audit records therefore all get the decrypted user ID.
        password = UserDecrypt.decrypt(password);

        // ------------------------------------------------------------------------+

        try {

            // --> LoginContext returning CallBackHandler

            login_context = getLoginContext(new PassiveCallbackHandler(userid, password));
            // The new context is kept in the shared field and later put into login_context_map.
            // The method is synchronized, so another thread cannot replace the field between here
            // and that put.
            login_context.login();

            // ---------------------------------------------------------------------+
        } catch (LoginException e) {
            // A failed JAAS login is audited with the decrypted user ID, no user name, and the
            // application passed as the device name. The exception is then rethrown unchanged.
            if (doLog) {
                // audit the failed login
                LoginAudit.logLogin(new LoginAuditParameter(userid, null, application), General.EventOutcomeIndicator.MINORFAILURE.getCode());
            }
            throw e;
        }
        // ---------------------------------------------------------------------+
        // subject if you have a handle on the user you have a handle on the
        // subject
        // prinzipal
        // reprentation and you can check
        Subject subject = login_context.getSubject();
        // Scans every principal. If several are SpiritUserPrincipal, the last one wins, and each
        // one found gets the subject attached.
        Set<Principal> princs = subject.getPrincipals();
        Iterator<Principal> princs_iter = princs.iterator();
        while (princs_iter.hasNext()) {
            Object o = princs_iter.next();
            if (o instanceof SpiritUserPrincipal) {
                user = ((SpiritUserPrincipal) o).getSpiritUser();
                user.setSubject(subject);
            }
        }
        // of the private credentials only the types are printed, never their contents
        Set<?> privateCred = subject.getPrivateCredentials();
        Iterator<?> private_cred_iter = privateCred.iterator();
        while (private_cred_iter.hasNext()) {
            System.out.println("Private Credentials: \n" + private_cred_iter.next().getClass().getName());
        }
        // Unlike the private credentials, public credentials are printed with their toString.
        Set<?> publicCred = subject.getPublicCredentials();
        Iterator<?> public_cred_iter = publicCred.iterator();
        while (public_cred_iter.hasNext()) {
            System.out.println("Public Credentials: \n" + public_cred_iter.next());
        }
        System.out.println("\nSubject: \n" + subject.getPrincipals());

        // ---------------------------------------------------------------------+

        if (user == null) {
            // Reached only when no login module put a SpiritUserPrincipal on the subject; the user
            // is then read from the directory by user ID. Each of the three catches audits a
            // MINORFAILURE the same way as a failed JAAS login and rethrows, even though the JAAS
            // login itself has already succeeded.
            try {
                user = getUser(subject, userid, password);
            } catch (IOException e) {
                if (doLog) {
                    LoginAudit.logLogin(new LoginAuditParameter(userid, null, application), General.EventOutcomeIndicator.MINORFAILURE.getCode());
                }
                throw e;
            } catch (WrongUserException e) {
                if (doLog) {
                    LoginAudit.logLogin(new LoginAuditParameter(userid, null, application), General.EventOutcomeIndicator.MINORFAILURE.getCode());
                }
                throw e;
            } catch (NamingException e) {
                if (doLog) {
                    LoginAudit.logLogin(new LoginAuditParameter(userid, null, application), General.EventOutcomeIndicator.MINORFAILURE.getCode());
                }
                throw e;
            }
        }

        // The context is stored under the DN so that logout can find it from the SpiritUser alone.
        // The success record uses the DN and the full name, whereas failure records carry the
        // typed user ID and no name.
        login_context_map.put(user.getDN(), login_context);
        if (doLog) {
            LoginAudit.logLogin(new LoginAuditParameter(user.getDN(), user.getUserFullName(), application), General.EventOutcomeIndicator.SUCCESS.getCode());
        }

        // ---------------------------------------------------------------------+

        return user;
    }

    // --------------------------------------------------------------------------+
    private LoginContext getLoginContext(CallbackHandler callback) throws LoginException {
        // Picks the same entry name as getJaasImplementation: the set jaas_login, otherwise
        // "SpiritLogin".
        if (jaas_login == null) {
            return new LoginContext("SpiritLogin", callback);
        } else {
            return new LoginContext(jaas_login, callback);
        }
    }

    // --------------------------------------------------------------------------+
    /**
     * logout method, call the logout method of the login context
     * 
     */
    public synchronized void logout(SpiritUser user, String application) throws LoginException {

        // A null user is ignored: no logout happens and no audit record is written.
        if (user == null) {
            return;
        }

        // Initialization
        String user_name = user.getUserFullName();

        try {

            // ---------------------------------------------------------------------+
            LoginContext context = login_context_map.get(user.getDN());

            // With no stored context for the DN, for example for a user never logged in through
            // this instance, nothing is logged out. The removal and a SUCCESS logout record still
            // happen.
            if (context != null) {
                context.logout();
            }

            login_context_map.remove(user.getDN());

            LoginAudit.logLogout(new LoginAuditParameter(user.getDN(), user_name, application), General.EventOutcomeIndicator.SUCCESS.getCode());

            // ---------------------------------------------------------------------+

        } catch (LoginException e) {

            // If the JAAS logout throws, the map entry is not removed, a MINORFAILURE logout is
            // audited and the exception is rethrown.
            LoginAudit.logLogout(new LoginAuditParameter(user.getDN(), user_name, application), General.EventOutcomeIndicator.MINORFAILURE.getCode());

            throw e;
        } finally {
            user = null;
        }
    }

    // --------------------------------------------------------------------------+
    /**
     * getUser method, get full details of the user
     * 
     */
    private SpiritUser getUser(Subject subject, String userid, String password) throws IOException, WrongUserException, NamingException {

        // Initialization
        UserManager manager = null;

        // ------------------------------------------------------------------------+

        if (connection == null) {
            // Without an injected connection the no-argument UserManager constructor is used.
            // setLdapConnection switches every later lookup to the given connection.
            manager = new UserManager();
        } else {
            manager = new UserManager(connection);
        }

        // ---------------------------------------------------------------------+
        SpiritUser user = manager.getUserForUID(userid);

        // The directory lookup knows nothing of JAAS, so the subject is attached here, as the
        // principal path does in login.
        user.setSubject(subject);

        return user;
    }
}
