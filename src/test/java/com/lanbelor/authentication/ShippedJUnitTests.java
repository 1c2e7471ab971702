package com.lanbelor.authentication;

import com.lanbelor.authentication.junit.ADLoginTest;
import com.lanbelor.authentication.junit.suites.LoginTests;
import com.lanbelor.ehr.web.EhrWebFrontEnd;
import com.lanbelor.identityassertion.TestIdentityAssertionParser;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * The JUnit classes that ship in the main code, run by the build's tests, with
 * the EHR web front end that LdapLoginWebTest logs in to.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ LoginTests.class, ADLoginTest.class, TestIdentityAssertionParser.class })
public class ShippedJUnitTests {

    private static HttpServer frontEnd;

    @BeforeClass
    public static void startFrontEnd() throws IOException {
        frontEnd = EhrWebFrontEnd.start();
    }

    @AfterClass
    public static void stopFrontEnd() {
        frontEnd.stop(0);
    }
}
