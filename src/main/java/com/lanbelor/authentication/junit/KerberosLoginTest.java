/*
 * Manual checks run from main. They read the Kerberos configuration through the JDK-internal
 * sun.security.krb5.Config, copy its default realm into java.security.krb5.realm, then log in
 * through the KRB5Login JAAS entry of the shared SpiritLoginClient. ldapTest prints every
 * directory user found through the no-argument UserManager.
 */
package com.lanbelor.authentication.junit;

import com.lanbelor.authentication.SpiritLoginClient;
import com.lanbelor.user.dataobject.SpiritUser;
import com.lanbelor.user.manager.UserManager;

import java.io.IOException;

import javax.naming.NamingException;

import sun.security.krb5.Config;
import sun.security.krb5.KrbException;

/**
 * KerberosLoginTest.
 * 
 * a test login verification by using the krb5.conf and jaas.conf by calling ...
 * 
 */
public class KerberosLoginTest {

	// ---------------------------------------------------------------------------------------+

	public static void main(String args[]) throws Exception {
		krb5ConfigTest();
		loginTest();
	}

	// ---------------------------------------------------------------------------------------+
	public static void krb5ConfigTest() throws KrbException {
		Config cfg = Config.getInstance();
		System.out.println(cfg.getDefaultRealm());
		System.out.println(cfg.getKDCList(null));

		// Sets the realm as a system property so it is in place before loginTest creates the
		// LoginContext; main calls the two in that order.
		System.setProperty("java.security.krb5.realm", cfg.getDefaultRealm());
	}

	// ---------------------------------------------------------------------------------------+
	/**
	 * krb5Login, using for the Kerberos connection
	 */
	public static void loginTest() throws Exception {
		SpiritLoginClient lc = SpiritLoginClient.getInstance();
		// The password used below is empty. The three-argument login still decrypts both values
		// and writes audit records.
		lc.setJaasLogin("KRB5Login");

		// key stone to be the hostname + the domainname, using user UID
		SpiritUser user = lc.login("arch1@REALM.EXAMPLE", "", "JUnit");
		System.out.println("User -> " + user);
	}

	// ---------------------------------------------------------------------------------------+
	/**
	 * LDAP- / JNDITest, using for the LDAP connection
	 */
	public static void ldapTest() throws NamingException, IOException {
		SpiritUser u = new SpiritUser("JNDITest", new String[] { "JNDI" }, "jane.doe@mail.example", "passwd", "plain");
		u.setUid(new String[] { "pwd" });
		u.setDisplayName("HUGO");

		UserManager m = new UserManager();

		// Prints each user that the no-argument UserManager returns from getUserList.
		SpiritUser users[] = m.getUserList();

		for (int i = 0; i < users.length; i++) {
			System.out.println(users[i]);
		}
	}
}
