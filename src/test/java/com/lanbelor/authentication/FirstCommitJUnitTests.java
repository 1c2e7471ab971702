package com.lanbelor.authentication;

import com.lanbelor.authentication.junit.ADLoginTest;
import com.lanbelor.authentication.junit.suites.LoginTests;
import com.lanbelor.identityassertion.TestIdentityAssertionParser;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * The JUnit classes that the first commit keeps in its main source, run by the build's tests.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ LoginTests.class, ADLoginTest.class, TestIdentityAssertionParser.class })
public class FirstCommitJUnitTests {
}
