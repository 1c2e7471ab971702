package com.lanbelor.authentication.junit;

import com.lanbelor.authentication.SpiritLoginClient;
import com.lanbelor.authentication.audit.LoginAudit;
import com.lanbelor.ldap.junit.base.LdapTestConnection;
import com.lanbelor.user.exception.WrongUserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.naming.NamingException;
import javax.security.auth.login.LoginException;

import org.junit.After;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * LdapLoginConcurrentTest.
 * 
 * a test login verification by using the jaas.conf by calling ...
 * 
 */
public class LdapLoginConcurrentTest extends LdapTestConnection {

	// --------------------------------------------------------------------------+
	// Declarations
	private static SpiritLoginClient client = null;
	// what the login threads report, checked once they have ended
	private static final List<String> failures = Collections.synchronizedList(new ArrayList<String>());

	// --------------------------------------------------------------------------+
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {

		// Write jaas.conf to disk, as jaas could only access physical files
		byte[] jaas = getBytes(getInputStream("testData/jaas.conf"));
		FileOutputStream out = new FileOutputStream("jaas.conf");
		out.write(jaas);
		out.close();

		LoginAudit.setHost("localhost");
		LoginAudit.setPort(4000);

		client = SpiritLoginClient.getInstance();
		// Selects the "LDAPLogin" entry on the shared client.
		client.setJaasLogin("LDAPLogin");

	}

	// --------------------------------------------------------------------------+
	@After
	public void tearDown() throws Exception {

		// Delete jaas.conf from disk, as jaas should not be able to reaccess
		new File("jaas.conf").delete();
	}

	// --------------------------------------------------------------------------+
	/**
	 * Test if the audit could do the repeat action and did not crash into each other
	 */
	@Test
	public void loginThreaded() throws LoginException, IOException, WrongUserException, NamingException {
		// Three threads log in as the same user. Because login is synchronized, they run one at a
		// time, and each one overwrites the stored context for that DN.
		failures.clear();
		Thread t1 = new Thread() {
			@Override
			public void run() {
				try {
					client.login("admin", "a", "junit");
				} catch (Exception e) {
					failures.add("Login Thread1 failed! " + e.getMessage());
					e.printStackTrace();
				}

			}
		};

		Thread t2 = new Thread() {
			@Override
			public void run() {
				try {
					client.login("admin", "a", "junit");
				} catch (Exception e) {
					failures.add("Login Thread2 failed! " + e.getMessage());
					e.printStackTrace();
				}

			}
		};

		Thread t3 = new Thread() {
			@Override
			public void run() {
				try {
					client.login("admin", "a", "junit");
				} catch (Exception e) {
					failures.add("Login Thread3 failed! " + e.getMessage());
					e.printStackTrace();
				}

			}
		};

		t1.start();
		t2.start();
		t3.start();

		try {
			// The test waits for the threads to end, then fails with what they reported.
			t1.join();
			t2.join();
			t3.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Assert.assertTrue(failures.toString(), failures.isEmpty());
	}
}
