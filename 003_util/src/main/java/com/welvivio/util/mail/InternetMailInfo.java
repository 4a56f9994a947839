/*
 * Holds one email's addresses, names, subject, body, charset, format and attachments, either for
 * sending or after POP3 reading.
 */
package com.welvivio.util.mail;

import java.io.File;
import java.io.Serializable;

public class InternetMailInfo implements Serializable
{
	public String from, fromName;
	/**
	 * A names array, when set, pairs by index with its address array and must be at least as long;
	 * a null entry means a bare address.
	 */
	public String[] to, toNames;
	public String[] replyTo, replyToNames;
	public String[] cc, ccNames;
	public String[] bcc, bccNames;
	public String subject;
	public String message;
	public String charset;
	public String messageFormat;
	public String[] attachedFiles;
	public File[] files;

public InternetMailInfo() {
	super();
	}

public InternetMailInfo(String characterset) 
{
	charset = characterset;
}
}
