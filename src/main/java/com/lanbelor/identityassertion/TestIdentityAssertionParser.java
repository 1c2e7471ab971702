/*
 * Unit test that reads a stored assertion XML file into memory, passes its bytes to
 * IdentityAssertionParser.processXUAPPResponse, and checks that the returned identity has both a
 * user UID and an id.
 */
package com.lanbelor.identityassertion;

import com.lanbelor.authentication.plugin.handler.IdentityAssertionParser;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.junit.Assert;
import org.junit.Test;

public class TestIdentityAssertionParser {

	@Test
	public void test() throws Exception {
		
		File file = new File("test/testData/assertion.xml");
		FileInputStream fis = new FileInputStream(file);
		FileChannel channel = fis.getChannel();
		
		ByteBuffer bb = ByteBuffer.allocate((int) file.length());
		
		channel.read(bb);
		// flip sets the limit to the number of bytes read and the position to zero; array() below
		// still returns the whole backing array.
		bb.flip();
		fis.close();
		
		if (bb.hasArray()) {
			byte[] fileAsArray = bb.array();
			IdentityAssertionParser iap = new IdentityAssertionParser(); 
			IdentityAssertionParser.Identity back = iap.processXUAPPResponse(fileAsArray);
			
			Assert.assertNotNull(back.userUID);
			Assert.assertNotNull(back.id);
			System.out.println(back.userUID);
		} else {
			throw new Exception("Don't know what to do");
		}
	}

}
