package com.welvivio.util.mail;

import com.welvivio.util.string.StringTransformer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.URLDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;

import org.apache.log4j.Logger;

/**
 * Use this class to send emails messages. It supports
 * both text and html content, attachments and files.
 * If the email is HTML, it also supports images within
 * the html email.
 */
public class Sender 
{
	/**
	 * Static settings shared by all callers; changes apply to every later send.
	 */
	private static Logger log = Logger.getLogger(Sender.class);
	
	public static boolean TRACE = false;
	
	private static final String OUR_HOST = "mail.provider.example";
	private static String _host = OUR_HOST;
	private static final String DEFAULT_PORT = "25";
	private static String _port = DEFAULT_PORT;

	private static boolean _fixDomain = true;
	
	/**
	 * Used whenever InternetMailInfo.charset is null.
	 */
	public static String Def_Charset = "Cp1252";

	private static final String OUR_DEFAULT_DOMAIN = "company.example";
	private static String _defaultDomain = OUR_DEFAULT_DOMAIN;
	
	private static long backgroundEmailCounter = 0;
	
	/**
	 * Set the host used to send the email message.
	 * 
	 * @param host	new host to use to send an email
	 */
	public static final void setHost(String host)
	{
		_host = host;
	}
	
	/**
	 * Set the port used to send the email message. Default value is 25
	 * 
	 * @param port	new port to use to send an email
	 */
	public static final void setPort(String port)
	{
		if (port != null)
			_port = port;
	}
	
	/**
	 * Set if the domain of the email should be always the default domain of the sender
	 * or if it should be the domain sent by the user
	 * 
	 * @param fix	true to always use the default domain
	 */
	public static final void setFixDomain(boolean fix)
	{
		_fixDomain = fix;
	}
	
	/**
	 * Set the default email address domain that should be used
	 * 
	 * @param domain	new domain value
	 */
	public static final void setDefaultDomain(String domain)
	{
		if (domain != null)
			_defaultDomain = domain;
	}
	
	
	private static String _username = null, _password = null;
	
	/**
	 * Use this method to set the user name identification to be used to send mail
	 * 
	 * @param username	the user name to use for identification
	 */
	public static final void setUsername(String username)
	{
		_username = username;
	}
	
	/**
	 * Use this method to set the password for the SMTP account identification
	 * 
	 * @param password	the password to use for identification
	 */
	public static final void setPassword(String password)
	{
		_password = password;
	}

	/**
	 * Create a mail session manager needed to send an email
	 * @return a valid session
	 */
	private static Session createSession()
	{
		Properties props = new Properties();
		props.put("mail.smtp.host", _host);
		props.put("mail.smtp.port", _port);
		
		Session session = null;
		
		// Authentication is enabled when either the username or the password is set.
		if (isEmpty(_username) && isEmpty(_password))
		{
			session = Session.getInstance(props, null);
		}
		else
		{
			props.put("mail.smtp.auth", "true");
			// A session of its own each time, so the current host, port and credentials apply
			// even when another part of the JVM made the default session first.
			session = Session.getInstance(props, new Authenticator() 
			{
				protected PasswordAuthentication getPasswordAuthentication() 
				{
				    return new PasswordAuthentication(_username, _password);
				}
			});
		}
		session.setDebug(TRACE);

		return session;
	}
	
	/**
	 * Check if a string is empty
	 * 
	 * @param value string to check
	 * @return true if the string is empty or null
	 */
	public static boolean isEmpty(String value)
	{
		// Strings of only blank characters count as empty too.
		if (value == null || "".equals(value.trim()))
			return true;
		return false;
	}

	/**
	 * Create the mail message with its addresses, date and subject
	 * 
	 * @param mail	the information information about the email to send
	 * @return the message to be sent
	 * @throws MessagingException if the email message could not be created
	 * @throws UnsupportedEncodingException if a personal name can not be encoded
	 */
	private static Message createMessage(InternetMailInfo mail) throws MessagingException, UnsupportedEncodingException
	{
		Session session = createSession();
		Message msg = new MimeMessage(session);

		//from
		InternetAddress addressFrom = new InternetAddress(mail.from, mail.fromName);
		msg.setFrom(addressFrom);

		//date
		msg.setSentDate(new Date());

		//	to, cc and bcc
		if (mail.to != null)
		{
			InternetAddress[] addressTo = new InternetAddress[mail.to.length];
			for (int i=0;i<mail.to.length;i++)
			{
				// A names array shorter than its address array throws
				// ArrayIndexOutOfBoundsException.
				if (mail.toNames != null && mail.toNames[i]!=null)
				{
					addressTo[i] = new InternetAddress(mail.to[i], mail.toNames[i]);
				}
				else
				{				
					addressTo[i] = new InternetAddress(mail.to[i]);
				}
			}
			msg.setRecipients(Message.RecipientType.TO, addressTo);
		}

		if (mail.cc != null)
		{
			InternetAddress[] addressCC = new InternetAddress[mail.cc.length];
			for (int i=0;i<mail.cc.length;i++)
			{
				if (mail.ccNames != null && mail.ccNames[i]!=null)
				{
					addressCC[i] = new InternetAddress(mail.cc[i], mail.ccNames[i]);
				}
				else
				{				
					addressCC[i] = new InternetAddress(mail.cc[i]);
				}
			}
			msg.setRecipients(Message.RecipientType.CC, addressCC);
		}

		if (mail.bcc != null)
		{
			InternetAddress[] addressBCC = new InternetAddress[mail.bcc.length];
			for (int i=0;i<mail.bcc.length;i++)
			{
				if (mail.bccNames != null && mail.bccNames[i]!=null)
				{
					addressBCC[i] = new InternetAddress(mail.bcc[i], mail.bccNames[i]);
				}
				else
				{				
					addressBCC[i] = new InternetAddress(mail.bcc[i]);
				}
			}
			msg.setRecipients(Message.RecipientType.BCC, addressBCC);
		}
		
		if (mail.replyTo != null)
		{
			InternetAddress[] addressReply = new InternetAddress[mail.replyTo.length];
			for (int i=0;i<mail.replyTo.length;i++)
			{
				if (mail.replyToNames != null && mail.replyToNames[i]!=null)
				{
					addressReply[i] = new InternetAddress(mail.replyTo[i], mail.replyToNames[i]);
				}
				else
				{				
					addressReply[i] = new InternetAddress(mail.replyTo[i]);
				}
			}
			msg.setReplyTo(addressReply);
		}

		// This charset is not used here; the subject is set without it.
		String charset = mail.charset;
		if( charset == null )
		{
			charset = Def_Charset;
		}
		msg.setSubject( mail.subject);

		return msg;
	}

	/**
	 * <p>Converts HTML contents such that the src attributes of the img tags
	 * point to the content passed in via the imgs vector.</p>
	 *
	 * @param contents html contents
	 * @param imgs empty vector to receive generated URLDataSources, generated
	 *	for all tags matching &lt;img.*[\s]src="..."&gt;
	 * @param prefix prefix for img names
	 *
	 * @return properly formed HTML content
	 */
	public static String convertHtmlWithImages(String contents, Vector imgs, String prefix)
	{
		// Case sensitive, so "<IMG" tags stay as they are.
		boolean hasimages = contents.indexOf("<img") >= 0;

		if (!hasimages) {
			return contents;
		}

		/**
		 * for all occurrences of &lt;img.*[\s]src=&quote;...&quote;&gt;
		 *	replace "..." with the corresponding cid:prefixX
		 */
		StringBuffer buf = new StringBuffer();

		String imgtag = "<img";
		String srctag = "src=";
		int taglen = imgtag.length();
		int srclen = srctag.length();
		int start = 0, img = 0, len = contents.length();

		while (start < len) {
			int stmp, imgpos, endtag, quoteIndex;

			// ensure there's an img tag...
			imgpos = contents.indexOf(imgtag, start);
			if (imgpos < 0) {
				break;
			}

			stmp = imgpos + taglen;
			// A tag cut off at the end or followed by no blank space, as in "<imgx", stops the
			// scan; the rest is copied after the loop.
			if (stmp == len ||
				!Character.isWhitespace(contents.charAt(stmp)))
			{
				break;
			}

			// find the image src attribute, if there is one
			stmp++;
			endtag = contents.indexOf(
				(int)'>', stmp);
			if (endtag < 0) {
				break;
			}
			// The src= search runs only inside the current tag, up to the first '>'.
			int srcoff = contents.substring(stmp, endtag).indexOf(srctag);
			if (srcoff < 0) {
				buf.append(
					contents.substring(start, endtag + 1));
				start = endtag + 1;
				continue;
			}
			srcoff += stmp;

			// scan for search quote
			int quote_type = 0;
			// Finds the opening quote; any other character after src= gives quote_type -1.
			for (stmp = srcoff + srclen; stmp < endtag; stmp++) {
				char at = contents.charAt(stmp);

				if (at == '\"' || at == '\'') {
					quote_type = at;
					break;
				}
				else if (Character.isWhitespace(at)) {
					continue;
				}
				// invalid syntax
				quote_type = -1;
				break;
			}

			// missing opening or closing quote
			quoteIndex = quote_type == 0?
				-1:
				contents.substring(stmp + 1, endtag).indexOf(quote_type);
			// When there is no usable quote, the tag is copied as it is and nothing is added to
			// imgs.
			if (quoteIndex < 0) {
				// to next <img>, if any
				buf.append(
					contents.substring(start,
						endtag + 1));
				start = endtag + 1;
				continue;
			}

			// Turns the offset relative to stmp+1 into an absolute index of the closing quote.
			quoteIndex += stmp + 1;

			// image file source
			String imgpath = contents.substring(stmp + 1, quoteIndex);

			URL imgurl = null;
			if (imgpath.startsWith("url(") && imgpath.endsWith(")"))
			{
				System.out.println("Unwanted explicit url() syntax in img tag");
				imgpath = imgpath.substring(4, imgpath.length() - 1);
			}
			try 
			{
				imgurl = new URL(imgpath);
			}
			catch(MalformedURLException mue)
			{
				mue.printStackTrace();
				// keep the tag unchanged and go on with the next one
				buf.append(contents.substring(start, endtag + 1));
				start = endtag + 1;
				continue;
			}

			URLDataSource imgsrc = new URLDataSource(imgurl);
			// May connect to the URL to find out its content type.
			String ct = imgsrc.getContentType();

			imgs.add(imgsrc);

			// update output
			buf.append(contents.substring(start, stmp + 1));
			buf.append("cid:");
			buf.append(prefix);

			//add number if valid, to ensure unique names
			if (StringTransformer.isValidString(ct)) {
				buf.append(++img);
				buf.append('.');

				int slash = ct.indexOf('/');
				ct = ct.substring(slash + 1);
				buf.append(ct);
			}

			buf.append(contents.substring(quoteIndex, endtag + 1));
			start = endtag + 1;
		}
		if (start < len) {
			buf.append(contents.substring(start));
		}

		return buf.toString();
	}
	
	/**
	 * Create an email message. This method will create a basic
	 * message but will not send it. 
	 * 
	 * @param mail	the information information about the email to send
	 * @return the message to be sent
	 * @throws MessagingException if the email message could not be created
	 * @throws UnsupportedEncodingException if a personal name can not be encoded
	 */
	public static final Message createMailMessage(InternetMailInfo mail) throws MessagingException, UnsupportedEncodingException
	{
		// Check if the minimum required fields are sent
		if (mail.from == null)
		{
			throw new MessagingException("The 'from' address is not set : the email can not be sent.");
		}
		if (mail.to == null)
		{
			throw new MessagingException("The 'to' address is not set : the email can not be sent.");
		}
		
		// Replaces everything after the first '@' with the default domain and changes the caller's
		// mail.to array in place. Addresses with no '@' or one at position 0 stay as they are.
		if (_fixDomain && mail.to != null)
		{
			//The application wants to always set the default domain
			for (int i=0;i<mail.to.length;i++)
			{
				String addressTo = mail.to[i];
				int at = addressTo.indexOf('@');
				if (at > 0)
				{
					mail.to[i] = addressTo.substring(0,at+1) + _defaultDomain;
				}
			}
		}
				
		Message msg = createMessage(mail);

		boolean ishtml =
			mail.messageFormat != null &&
			mail.messageFormat.startsWith("text/html");

		String contents = mail.message;
		Vector images = new Vector();
		if (ishtml) {
			// Only the converted contents go to the multipart branch; the single part branch below
			// sends mail.message unchanged.
			contents = convertHtmlWithImages(contents, images, IMAGE_PREFIX);
		}

		String charset = mail.charset;
		if( charset == null )
		{
			charset = Def_Charset;
		}
		// Now create the message part
		if ((images.isEmpty() && (mail.attachedFiles == null)))
		{
			// No attachment, just set the message content
			if (mail.messageFormat != null)
			{
				msg.setContent(mail.message, mail.messageFormat + "; charset="+charset);
			}
			else
			{
				msg.setContent(mail.message, "text/plain; charset="+charset);
			}
		}
		else
		{
			// Create a multi-part message and set the attachment files
			MimeMultipart mp = new MimeMultipart();
			
			//message body
			MimeBodyPart text = new MimeBodyPart();
			
			// Disposition
			text.setDisposition(MimePart.INLINE);
			
			// Set the message based on the given format
			if (mail.messageFormat == null)
			{
				text.setContent(contents, "text/plain; charset="+charset);
			}
			else
			{
				text.setContent(contents, mail.messageFormat + "; charset="+charset);
			}
			mp.addBodyPart(text);

			// Also, adding images for html
			int nimgs = images.size();
			if (nimgs > 0) {
				for (int img = 0; img < nimgs; img++) {
					URLDataSource imgsrc = (URLDataSource)images.elementAt(img);

					MimeBodyPart image_part = new MimeBodyPart();
					image_part.setDataHandler(new DataHandler(imgsrc));
					image_part.setDisposition(MimePart.INLINE);

					String ct = imgsrc.getContentType();
					int slash = ct.indexOf('/');
					ct = ct.substring(slash + 1);

					// Must match the cid written into the HTML for the same image, as
					// "<image1.png>" for "cid:image1.png".
					image_part.setHeader("Content-ID",
						"<" + IMAGE_PREFIX + (img + 1) + "." + ct + ">");

					mp.addBodyPart(image_part);
				}
			}

			// Now looking for the attachments
			if (mail.attachedFiles != null)
			{
				// We have attached files
				for (int i=0;i<mail.attachedFiles.length;i++)
				{
					//each attachment...
					MimeBodyPart file_part = new MimeBodyPart();
					// Find the file for the attachment
					File file = new File(mail.attachedFiles[i]);
					
					// Set the datahandler to this file
					FileDataSource fds = new FileDataSource(file);
					DataHandler dh = new DataHandler(fds);
					
					// Set the file content stuff
					file_part.setFileName(file.getName());
					file_part.setDisposition(MimePart.ATTACHMENT);
					file_part.setDescription("Attached file: " + file.getName());
					file_part.setDataHandler(dh);
	
					// Add the file to the message
					mp.addBodyPart(file_part);
				}
			}
			msg.setContent(mp);
		}
		
		return msg;
	}
	
	/**
	 * @see #PostMail(InternetMailInfo, long, int, boolean, MailSentListener)
	 */
	public static final void PostMail(InternetMailInfo mail) throws MessagingException, UnsupportedEncodingException
	{
		PostMail(mail,0,0,false,null);
	}
	
	/**
	 * Send an email message to the SMTP server. The message can be sent in the current
	 * thread (by setting <code>asBackgroundProcess</code> to false) or as a new thread depending
	 * on your needs. The <code>callback</code> can also take care of specific action after
	 * the email was sent.
	 * <br><br>
	 * The method will retry to send the email a specific amount of time (<code>retryAmount</code>) waiting
	 * a specific amount delay (<code>retryTimeOut</code>) between each email try to send.
	 * 
	 * @param mail	the information information about the email to send
	 * @param retryTimeOut	waiting delay between each send retry
	 * @param retryAmount	the total amount of resend we can do if we can't send the email
	 * @param asBackgroundProcess	if true, will send the email using an independant thread.
	 * @param callback	listener object that will receive information about the result of the email sent
	 * @throws MessagingException if the email message could not be created
	 * @throws UnsupportedEncodingException if a personal name can not be encoded
	 */
	public static final void PostMail(
		final InternetMailInfo mail,
		final long retryTimeOut,
		final int retryAmount,
		boolean asBackgroundProcess,
		final MailSentListener callback) throws MessagingException, UnsupportedEncodingException
	{
		// The message is built here in the calling thread, so building errors are thrown to the
		// caller even in background mode.
		final Message msg = createMailMessage(mail);

		Runnable runMe = 
			new Runnable()
			{
				public void run()
				{
					// Makes up to retryAmount + 1 attempts. For example retryAmount 2 gives three
					// sends before mailSentAction(false).
					int currTry = 0;
					boolean keepGoing = true;
					
					while(keepGoing)
					{
						try
						{
							// mailBeforeSentAction runs before every attempt, including retries.
							if (callback != null)
								callback.mailBeforeSentAction();
								
							Transport.send(msg);
						}
						catch(Exception e)
						{
							log.warn("PostMail - email fialed to send");
							if (retryAmount > 0 && currTry < retryAmount)
							{
								currTry++;
								//try again...
								if (callback != null)
									callback.mailNotSentWillRetry();
								
								if (retryTimeOut > 0)
								{
									try 
									{
										Thread.sleep(retryTimeOut);
									}
									catch(InterruptedException e1) {}
								}
							}
							else
							{
								log.error("PostMail - after all retries an email still failed to send.");
								keepGoing = false;
								//notify we failed
								if (callback != null)
									callback.mailSentAction(false);
							}
							
							continue;
						}
						
						//notify we succeed
						keepGoing = false;
						if (callback != null)
							callback.mailSentAction(true);
					}
				}
			};
			
		//Now send the email
		if (asBackgroundProcess)
		{
			// The counter is static and is increased without synchronization; it only feeds the
			// thread name.
			Thread thread  = new Thread(runMe,"Background email sender - "+ backgroundEmailCounter++);
			thread.start();
		}
		else
		{
			runMe.run();
		}

	}
	
	/**
	 * Send an email message to the SMTP server without attachment or image attached. The message 
	 * can not be sent using a specific thread but instead will use the caller thread. 
	 * No image or attachment are tried to be resolved.
	 * 
	 * @param mail	the information information about the email to send
	 * @throws MessagingException if email message could not be sent
	 * @throws UnsupportedEncodingException if a personal name can not be encoded
	 */
	public static void PostMailWithoutAttachments(InternetMailInfo mail) throws MessagingException, UnsupportedEncodingException
	{
		// Unlike createMailMessage, this does not check for a null from or to and does not apply
		// the fixed domain.
		Message m = createMessage(mail);
		String charset = mail.charset;
		if( charset == null )
		{
			charset = Def_Charset;
		}
		if (mail.messageFormat != null)
		{
			m.setContent(mail.message, mail.messageFormat + "; charset="+charset);
		}
		else
		{
			m.setContent(mail.message, "text/plain; charset="+charset);
		}

		Transport.send(m);
	}
	
	/**
	 * This prefix is used for cid: url to images
	 */
	private final static String IMAGE_PREFIX = "image";
}
