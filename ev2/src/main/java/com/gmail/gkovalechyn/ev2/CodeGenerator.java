package com.gmail.gkovalechyn.ev2;

import java.security.SecureRandom;

/**
 * Makes claim codes of 16 characters, the size of the Codes table's CHAR(16).
 */
public class CodeGenerator {

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final int LENGTH = 16;
	private SecureRandom random = new SecureRandom();

	public String[] generate(int count)
	{
		return generate(count, "", 1);
	}

	/**
	 * Each code holds match from the 1-based position startAt, where Claim.getCodeGroup reads it.
	 */
	public String[] generate(int count, String match, int startAt)
	{
		String[] codes = new String[count];
		
		for(int i = 0; i < count; i++)
		{
			codes[i] = randomChars(startAt - 1) + match + randomChars(LENGTH - (startAt - 1) - match.length());
		}
		
		return codes;
	}

	private String randomChars(int amount)
	{
		StringBuilder sb = new StringBuilder();
		
		for(int i = 0; i < amount; i++)
		{
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		
		return sb.toString();
	}
}
