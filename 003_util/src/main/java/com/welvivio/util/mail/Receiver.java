package com.welvivio.util.mail;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeBodyPart;

/**
 * Reads the POP3 inbox, turns each message into an InternetMailInfo, and deletes every message it
 * parsed.
 */
public class Receiver
{
	public static boolean TRACE = false;
	
	private static String HOST = "mail.company.example";
	private static String PORT = "110";
	
	public static boolean FIX_DOMAIN = true;
	public static String DEFAULT_DOMAIN = "company.example";
	
	public static String DEFAULT_USERNAME = "USERNAME_PLACEHOLDER";
	public static String DEFAULT_PASSWORD = "PASSWORD_PLACEHOLDER";

	/**
	 * Set the host of the POP3 server to read the mailbox from.
	 * 
	 * @param host	new host to read the emails from
	 */
	public static final void setHost(String host)
	{
		HOST = host;
	}
	
	/**
	 * Set the port of the POP3 server. Default value is 110
	 * 
	 * @param port	new port to read the emails from
	 */
	public static final void setPort(String port)
	{
		if (port != null)
			PORT = port;
	}

	public static Collection getEmails()
	{
		Collection emails = new ArrayList();
		// Errors are printed inside Receive, so a failure gives an empty or partial collection,
		// not an exception.
		Receive(emails);
		return emails;
	}
	

	private static Session CreateSession()
	{
		Properties props = new Properties();
		// The POP3 store is reached through the host and port given to connect.
		props.put("mail.pop3.host", HOST);
		props.put("mail.pop3.port", PORT);

		// A session of its own, so that these POP3 settings apply even when another part of the
		// JVM made the default session first.
		Session session = Session.getInstance(props, null);

		session.setDebug(TRACE);

		return session;
	}

	private static void Receive(Collection coll)
	{
		Folder folder = null;
		Store store = null;

		try
		{

			Session session = CreateSession();

			store = session.getStore("pop3");

			store.connect(HOST, Integer.parseInt(PORT), DEFAULT_USERNAME, DEFAULT_PASSWORD);

			folder = store.getFolder("INBOX");
			
			// READ_WRITE is needed so the DELETED flags can be set.
			folder.open(Folder.READ_WRITE);
			
			Message messages[] = folder.getMessages();
			
			for (int n=0; n<messages.length; n++)
			{
				InternetMailInfo mail = ParseMessage(messages[n]);
				
				if (mail != null)
				{
					coll.add(mail);
					// Only messages that parsed are flagged; those that failed stay on the server
					// for the next run.
					messages[n].setFlag(Flags.Flag.DELETED, true);
				}
			}
			
			
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		finally
		{
			try
			{
				// close(true) expunges, which actually removes the flagged messages. If connect
				// failed, folder is null and the NullPointerException lands in the catch below, so
				// store.close is skipped.
				folder.close(true);
				store.close();
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}

	}

	private static InternetMailInfo ParseMessage(Message msg)
	{
		try
		{
			InternetMailInfo info = new InternetMailInfo();
			
			// Takes only the first From address; a message without one throws here and is skipped.
			info.from = msg.getFrom()[0].toString();
			info.subject = msg.getSubject();
			
			Collection attachs = HandleAttachments(msg, info);
			// Null means a part could not be read or saved, so the message stays on the server.
			if (attachs == null) return null;
			
			// When files were saved, the text body is taken only from the multipart parts inside
			// HandleAttachments.
			if (attachs != null && !attachs.isEmpty())
			{
				info.files = (File[]) attachs.toArray(new File[attachs.size()]);
			}
			else if( msg.getContent() instanceof String)
			{
				info.message = (String) msg.getContent();
			}
			
			return info;
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		return null;
	}
	
	private static Collection HandleAttachments(Message msg, InternetMailInfo info)
	{
		// Retrieve the message content
		try
		{
			Collection c = new ArrayList();
			Object b = msg.getContent();
			System.out.println("Content type -> " + b.getClass().toString());
			if( b instanceof Multipart)
			{
				Multipart mp = (Multipart) b;
	           int n = mp.getCount();
	           for (int i = 0; i < n; ++i)
	           {
	              // Assumes every part is a MimeBodyPart; a nested multipart text body is read from its
	              // first part, the plainest form of an alternative.
	              MimeBodyPart part = (MimeBodyPart) mp.getBodyPart(i);
				String disposition = part.getDisposition();
				// Parts with no disposition or inline ones count as body text, and a later one
				// overwrites an earlier one.
				if ((disposition == null) ||
					((disposition != null) &&
					(disposition.equals(Part.INLINE) ||
					(disposition == null))))
				{
					Part body = part;
					while (body.isMimeType("multipart/*"))
						body = ((Multipart) body.getContent()).getBodyPart(0);
					info.message = getContent(body.getInputStream());
				}
				else if ((disposition != null) &&
					disposition.equals(Part.ATTACHMENT))
				{
					c.add(getFile(part));
				}
	           }
			}
			return c;
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Saves the attachment into the working directory, renaming it when the name is already taken.
	 */
	private static File getFile(Part part) throws MessagingException
		{
			// Keep only the last path element so the attachment stays in the working directory; an
			// attachment without a name is saved as "attachment".
			String name = part.getFileName();
			String filename = new File(name == null ? "attachment" : name).getName();

			File f = new File(filename);
			// On a clash the counter goes before the first dot: "a.b.txt" becomes "a0.b.txt", then
			// "a1.b.txt". A name without a dot gets the counter at its end.
			for (int i = 0; f.exists(); i++)
			{
				int pos = filename.indexOf('.');
				if (pos < 0) pos = filename.length();
				String left = filename.substring(0, pos);
				String right = filename.substring(pos);
				f = new File(left + i + right);
			}

			try
			{
				OutputStream out = new BufferedOutputStream(new FileOutputStream(f));

				InputStream in = part.getInputStream();
				int k;
				// Copies one byte at a time; the BufferedOutputStream keeps the writes batched.
				while ((k = in.read()) != -1)
					out.write(k);

				out.close();

				return f;
			}
			catch (Exception e)
			{
				throw new MessagingException("Cannot save the attachment " + f, e);
			}
		}

		private static String getContent(InputStream inputStream)
		{
			StringBuffer buffer = new StringBuffer();
			try
			{
				// Uses the platform default charset, and every line ends in "\n" whatever the
				// source line ending was.
				BufferedReader bis = new BufferedReader(new InputStreamReader(inputStream));
				String line = null;
				while ((line = bis.readLine()) != null)
				{
					buffer.append(line + "\n");
				}
				bis.close();
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
			return buffer.toString();
		}
	
}
