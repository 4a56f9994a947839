package com.welvivio.util.mail;

import com.welvivio.util.text.RE;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class MailTools
{
	private static String REGEXEMAIL = null;
	
	private static RE EMAIL = null;
	
	/**
	 * Loads the optional email.regex entry once. With no bundle or no entry, EMAIL stays null and
	 * every address is accepted.
	 */
	static
	{
		try
		{
			//Initialize the values from the bundle file	
			Properties bundle = new Properties();
			InputStream in = MailTools.class.getResourceAsStream("MailTools.bundle");
			if (in != null)
			{					
				bundle.load(in);
				
				Enumeration keys = bundle.keys();
				while (keys.hasMoreElements())
				{
					String key = keys.nextElement().toString();
					
					if (key.equals("email.regex"))
						REGEXEMAIL = bundle.getProperty(key);										
				}
				
				if (REGEXEMAIL != null)
					EMAIL = new RE(REGEXEMAIL);
			}
		}
		catch(Exception e)
		{
			// A failed load is only printed, so the class still loads and validation stays off.
			e.printStackTrace();
		}
		
	}
	
	private MailTools()
	{
		super();
	}
	
	/**
	 * Check if an email address is valid
	 * 
	 * @param email	Email address to check
	 * 
	 * @return	true if the email address is valid
	 */
	public static boolean isValid(String email)
	{
		// No pattern configured means no validation, so any address, even null, passes.
		if (EMAIL == null)
			return true;
		return EMAIL.isMatch(email);
	}
	
	/**
	 * Extract the domain of an email address
	 * 
	 * @param email Email address to process
	 * @return	the email address domain
	 */
	public static String extractDomain(String email)
	{
		if (email == null)
			return null;
		// Uses the first '@': for "a@b@c" the result is "b@c".
		int p = email.indexOf('@');
		if (p == -1)
			return null;
			
		return email.substring(p + 1);
	}
	
	public static void main(String[] args) 
	{
		for (int i=0;i<args.length;i++)
		{
			System.out.println(args[i].toString()  + (isValid(args[i].toString()) ? " is valid" : " is invalid."));
		}
	}

}
