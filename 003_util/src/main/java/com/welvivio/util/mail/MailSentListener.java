package com.welvivio.util.mail;

/**
 * Callback used by Sender.PostMail; in background mode its methods run on the sender thread.
 */
public abstract class MailSentListener 
{
	/**
	 * See {@link Sender#PostMail} description
	 * 
	 * @param sent	indicates if the email was sent successfully or not
	 */
	public abstract void mailSentAction(boolean sent);
	
	/**
	 * See {@link Sender#PostMail} description
	 */
	public abstract void mailNotSentWillRetry();
	
	/**
	 * See {@link Sender#PostMail} description
	 */
	public abstract void mailBeforeSentAction();
}
