/*
 * JUnit tests that log in against the ADLogin JAAS entry through the shared SpiritLoginClient
 * instance. setUpBeforeClass copies the test jaas.conf into the working directory, where the
 * client's configuration property points. It also sends audits to localhost:4000 and selects the
 * entry, and each test then calls login or logout on that instance. The static user field carries
 * the last logged-in user from a login test to the logout test.
 */
package com.lanbelor.authentication.junit;

import com.lanbelor.authentication.SpiritLoginClient;
import com.lanbelor.authentication.audit.LoginAudit;
import com.lanbelor.ldap.junit.base.LdapTestConnection;
import com.lanbelor.user.dataobject.SpiritUser;
import com.lanbelor.user.exception.WrongUserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.naming.NamingException;
import javax.security.auth.login.LoginException;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.junit.After;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ADLoginTest.
 * 
 * a test login verification by using the jaas.conf by calling ...
 * 
 */
public class ADLoginTest extends LdapTestConnection {

	// --------------------------------------------------------------------------+
	// Declaration params
	private static SpiritLoginClient client = null;
	/**
	 * Shared between tests. logout uses whatever a login test left here; if none ran first, it is
	 * null and logout returns without doing anything.
	 */
	private static SpiritUser user = null;

	// --------------------------------------------------------------------------+
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		
		// Write jaas.conf to disk, as jaas could only access physical files
		byte[] jaas = getBytes(getInputStream("testData/jaas.conf"));
		// Written once for the class, while tearDown deletes it after every test.
		FileOutputStream out = new FileOutputStream("jaas.conf");
		out.write(jaas);
		out.close();

		// Audits from the three-argument logins go here. LoginAudit catches send failures, so the
		// tests do not need a listener on this port.
		LoginAudit.setHost("localhost");
		LoginAudit.setPort(4000);

		client = SpiritLoginClient.getInstance();
		// Changes the shared singleton, so other test classes in the same JVM see whichever entry
		// was set last.
		client.setJaasLogin("ADLogin");
	}

	//---------------------------------------------------------------------+
	@After
	public void tearDown() throws Exception {

		// Delete jaas.conf from disk, as jaas should not be able to reaccess
		new File("jaas.conf").delete();
	}

	//---------------------------------------------------------------------+
	@Test
	public void test() throws LoginException, IOException, WrongUserException, NamingException, InvalidCipherTextException {
		// doLog false means no audit record on success or failure.
		user = client.login("MaxMustermann", "spirit", "JUnit", false);
		System.out.println(user);
	}

	//---------------------------------------------------------------------+
	@Test
	public void loginNoAuditLog() throws LoginException, IOException, WrongUserException, NamingException, InvalidCipherTextException {
		user = client.login("user1", "user1-new", "JUnit", false);
		// The assertions expect a successful login for an account that isActiveUser reports as
		// inactive. login itself does not check that flag.
		Assert.assertEquals(user.getCN()[0], "Inactive User");
		Assert.assertFalse(user.isActiveUser());
	}

	//---------------------------------------------------------------------+
	@Test
	public void login() throws LoginException, IOException, WrongUserException, NamingException, InvalidCipherTextException {
		user = client.login("user2", "user2", "JUnit");
		Assert.assertEquals(user.getCN()[0], "Active User");
		Assert.assertTrue(user.isActiveUser());
		// For user2, the roles array is expected to be empty and the lookup for an unknown
		// organisation to return null.
		Assert.assertEquals(0, user.getOrganisationalRoles().length);
		Assert.assertNull(user.getPolicyModuleRolesForOrganisation("NotExisting"));

		// The second login stores its context under a different DN, so both contexts stay in the
		// client's map.
		user = client.login("user3", "user3", "JUnit");
		Assert.assertEquals(user.getCN()[0], "Active TransactionBroker-Policy User");
		Assert.assertTrue(user.isActiveUser());
		Assert.assertEquals(1, user.getOrganisationalRoles().length);
		Assert.assertEquals(user.getOrganisationalRoles()[0].getOrganisationName(), "junit");
		Assert.assertNotNull(user.getPolicyModuleRolesForOrganisation("junit"));
		Assert.assertEquals(user.getPolicyModuleRolesForOrganisation("junit")[0].getModule(), "TransactionBroker");
		Assert.assertEquals(user.getPolicyModuleRolesForOrganisation("junit")[0].getRoles()[0], "NoPermissions");
	}

	//---------------------------------------------------------------------+
	@Test
	public void logout() throws LoginException {
		// The application is null, so the logout audit carries the device name "unknown".
		client.logout(user, null);
	}

	//---------------------------------------------------------------------+
	@Test(expected = LoginException.class)
	public void loginWrongUser() throws LoginException, IOException, WrongUserException, NamingException, InvalidCipherTextException {
		// The JAAS login itself rejects the unknown user. Because doLog is true, a MINORFAILURE
		// record is attempted before the exception reaches the test.
		client.login("userWrong", "user1", "JUnit");
	}

	//---------------------------------------------------------------------+
	@Test(expected = LoginException.class)
	public void loginWrongPassword() throws LoginException, IOException, WrongUserException, NamingException, InvalidCipherTextException {
		// Same user as loginNoAuditLog, but with a password other than the one accepted there, so
		// the login must fail.
		client.login("user1", "user1", "JUnit");
	}
}
