/*
 * Times 100 HTTP logins against endpoints read from junit.properties and prints the minimum,
 * maximum and average in milliseconds. JUnit runs setUpBeforeClass once before any test, so the
 * static URLs are set first. The web test keeps its timings in local variables, while the EHR test
 * adds to the instance fields through the private getters and setters. Both tests read responses
 * through getBytes, which drains and closes each stream.
 */
package com.lanbelor.authentication.junit;

import com.lanbelor.junit.TestTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import junit.framework.Assert;

import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

public class LdapLoginWebTest extends TestTools {

	/**
	 * Null until setUpBeforeClass fills them from the properties file.
	 */
	private static String login_web_url = null;
	private static String login_ehr_url = null;
			
	/**
	 * Starts high so that the first duration under 100000 ms replaces it; max starts at 0 for the
	 * same reason.
	 */
	long min = 100000;
	long max = 0;
	long total = 0;
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		Properties properties = readJUnitProperties("junit.properties");
		login_web_url = properties.getProperty("spirit.web.login.url");
		login_ehr_url = properties.getProperty("spirit.ehr.login.url");		
	}
			
	@Ignore
	@Test
	public void loginSpiritWeb100Times() throws IOException {
		long min = 100000;
		long max = 0;
		long total = 0;
		
		URL url = new URL(login_web_url);
			
		// Each timed span covers opening the stream, reading the whole body and checking for the
		// success text.
		for (int i = 0; i < 100; i++) {	
			long start = System.currentTimeMillis();
			byte[] response = getBytes(url.openStream(), new ByteArrayOutputStream());
			Assert.assertTrue(new String(response).contains("Success"));			
			long duration = System.currentTimeMillis()-start;
			total += duration;
			if (duration < min)
				min = duration;
			if (max < duration)
				max = duration;								
		}
		
		System.out.println("Min: " + min);
		System.out.println("Max: " + max);
		// Integer division by the fixed count of 100, so fractions of a millisecond are dropped.
		System.out.println("Av: " + total/100);	
	}	
	
	@Test
	public void loginSpiritEHR100Times() throws IOException {	
		for (int i = 0; i < 100; i++) {
			try {			
				long start = System.currentTimeMillis();
				
		        // login
				URL url = new URL(login_ehr_url+"/SpiritEHR");
				URLConnection connection = url.openConnection();
		        byte[] response = getBytes(connection.getInputStream(), new ByteArrayOutputStream());
		        String response_string = new String(response);
				// Skips the 7 characters of action= plus the opening quote; for a page containing
				// action="/app;x=1" this leaves /app;x=1" followed by the rest of the page.
				String after_action = response_string.substring(response_string.indexOf("action=") + 8, response_string.length()) ;
				String action_url = after_action.substring(0, after_action.indexOf("\""));
				// The text after the first semicolon is upper-cased and sent as the cookie, so
				// /app;jsessionid=ab1 gives JSESSIONID=AB1; with no semicolon, indexOf gives -1
				// and the whole action URL is used.
				String cookie = action_url.substring(action_url.indexOf(";") + 1, action_url.length()).toUpperCase();
								
				// Restarts the clock so that only the form post and its response are timed, not
				// the fetch of the login page.
				start = System.currentTimeMillis(); 
								
		        url = new URL(login_ehr_url+action_url); 		        
	            connection = url.openConnection();
	            connection.setDoOutput(true);
	            connection.setDoInput(true);
	            connection.setAllowUserInteraction(false);
	            connection.setRequestProperty("Cookie", cookie+"; $Path=/");
	            connection.setRequestProperty("Cookie2", "$Version=1");            
	            
	            String val = "form1:fpasswd=a&form1:fuser1=admin&form1:button1=login&form1_hidden=form1_hidden";              
	            OutputStream poster = connection.getOutputStream();
	            poster.write(val.getBytes());
	            poster.close();
	                	            
	            response = getBytes(connection.getInputStream(), new ByteArrayOutputStream());   
	            response_string = new String(response);  
				Assert.assertTrue(new String(response).contains("<title>SpiritEHR</title>"));			
				
				long duration = System.currentTimeMillis()-start;
				// Adds to instance fields; JUnit creates a fresh instance for each test method, so
				// these totals cover only this test's iterations.
				setTotal(getTotal() + duration);
				if (duration < getMin())
					setMin(duration);
				if (getMax() < duration)
					setMax(duration);	
				
			} catch (Exception e) {
				// A failed iteration fails the test.
				e.printStackTrace();
				// Reports the 1-based iteration number; the thrown failure ends the loop at the
				// first error.
				Assert.fail("Login " + (i + 1) + " failed! " + e);
			}
		}
		
		System.out.println("Min: " + min);
		System.out.println("Max: " + max);
		System.out.println("Av: " + total/100);	
	}	
	
	/**
	 * Reads input to end of stream in 64 KiB chunks, closes it and returns everything appended to os.
	 */
	private byte[] getBytes(InputStream input, ByteArrayOutputStream os) throws IOException {
	    byte[] buffer = new byte[65536];
	    int bytes=0;
	    // copy the stream into the output buffer chunk by chunk
	    try {
	    	while((bytes=input.read(buffer)) != -1) {
	    		os.write(buffer, 0, bytes);
	    	}
	    } finally {
	    	input.close();
	    }

	    return os.toByteArray();
	}	
	
	private void setMin(long min) {
		this.min = min;
	}
	
	private void setMax(long max) {
		this.max = max;		
	}
	
	private void setTotal(long total) {
		this.total = total;		
	}
	
	private long getMin() {
		return min;
	}
	
	private long getMax() {
		return max;
	}
	
	private long getTotal() {
		return total;
	}	
}
