/*
 * Groups the concurrent, plain and web login test classes so that JUnit's Suite runner executes
 * them together.
 */
package com.lanbelor.authentication.junit.suites;

import com.lanbelor.authentication.junit.LdapLoginConcurrentTest;
import com.lanbelor.authentication.junit.LdapLoginTest;
import com.lanbelor.authentication.junit.LdapLoginWebTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({ LdapLoginConcurrentTest.class, LdapLoginTest.class, LdapLoginWebTest.class })
public class LoginTests {}
