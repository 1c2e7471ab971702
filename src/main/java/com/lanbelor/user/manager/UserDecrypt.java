package com.lanbelor.user.manager;

import com.lanbelor.ldap.connection.config.LdapConfigurationReader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Decrypts a login value (user ID or password). A client sends it encrypted as "{AES}" followed
 * by the Base64 of a 12 byte nonce and the AES-GCM ciphertext with its 128 bit tag, under the key
 * "loginKey" (Base64) of the LDAP settings. Any other value is plain and comes back unchanged.
 */
public class UserDecrypt {

	public static final String PREFIX = "{AES}";
	private static final int NONCE_LENGTH = 12;

	public static String decrypt(String value) throws InvalidCipherTextException, IOException {
		if (value == null || !value.startsWith(PREFIX)) {
			return value;
		}
		String key = LdapConfigurationReader.getInstance().readLdapConfiguration().getProperty("loginKey");
		if (key == null) {
			throw new InvalidCipherTextException("No loginKey set to decrypt the login value");
		}
		byte[] data;
		try {
			data = Base64.getDecoder().decode(value.substring(PREFIX.length()));
		} catch (IllegalArgumentException e) {
			throw new InvalidCipherTextException("The login value is not Base64");
		}
		if (data.length < NONCE_LENGTH) {
			throw new InvalidCipherTextException("The login value is too short");
		}
		GCMBlockCipher cipher = new GCMBlockCipher(new AESEngine());
		cipher.init(false, new AEADParameters(new KeyParameter(Base64.getDecoder().decode(key)), 128, Arrays.copyOf(data, NONCE_LENGTH)));
		byte[] plain = new byte[cipher.getOutputSize(data.length - NONCE_LENGTH)];
		int length = cipher.processBytes(data, NONCE_LENGTH, data.length - NONCE_LENGTH, plain, 0);
		length += cipher.doFinal(plain, length);
		return new String(plain, 0, length, StandardCharsets.UTF_8);
	}
}
