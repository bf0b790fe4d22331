/*
 * Stores a string, then computes its MD5 digest with MessageDigest and gives it back as hex;
 * processString must run before getStringDigest, since digest stays null until then.
 */
package org.w3c.tools.crypt;

import java.security.MessageDigest;
import java.util.HexFormat;

/**
 * The MD5 digest of a string, handed on to java.security.MessageDigest.
 */
public class Md5
{
	/* The string to digest. */
	private String input;

	/* The digest, once processString() has run. */
	private byte[] digest;

	/**
	 * Prepares the digest of the given string.
	 *
	 * @param input the string to digest
	 */
	public Md5(String input)
	{
		this.input = input;
	}

	/**
	 * Computes the MD5 digest of the string.
	 */
	public void processString()
	{
		try
		{
			// getBytes uses the platform default charset, so non-ASCII input may digest
			// differently between platforms.
			digest = MessageDigest.getInstance("MD5").digest(input.getBytes());
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			// Every Java platform must provide MD5, so this wrap is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the digest as 32 lowercase hexadecimal characters.
	 *
	 * @return the digest in hexadecimal
	 */
	public String getStringDigest()
	{
		return HexFormat.of().formatHex(digest);
	}
}
