/*
 * Runs Sender, Receiver and MailTools against one GreenMail server on loopback. The server offers
 * SMTP and POP3, is started before all tests on ports the system chooses, and is stopped after
 * them. Sender and Receiver are configured through static setters and fields, so each test sets
 * host, port and account itself before calling them. All tests share the server and can see each
 * other's messages, so received mail is picked out by subject rather than by position.
 * Receiver.getEmails both returns and deletes what it reads, which the tests check by calling it
 * again.
 */
package com.welvivio.util.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sending and receiving against a GreenMail server on loopback.
 */
class MailTest {

	private static GreenMail server;

	@BeforeAll
	static void start() {
		// Port 0 lets each protocol bind a free port; the real ports are read back later through
		// getSmtp and getPop3.
		server = new GreenMail(new ServerSetup[] {new ServerSetup(0, "127.0.0.1", "smtp"), new ServerSetup(0, "127.0.0.1", "pop3")});
		server.start();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	void sendsAMail() throws Exception { // job U43
		// These settings are static, so they stay in effect for every later Sender call in the
		// JVM.
		Sender.setHost("127.0.0.1");
		Sender.setPort(String.valueOf(server.getSmtp().getPort()));
		Sender.setFixDomain(false);
		InternetMailInfo mail = new InternetMailInfo();
		mail.from = "reports@garvera.example";
		mail.to = new String[] {"client@bank.example"};
		mail.subject = "Monthly report";
		mail.message = "Your report is ready.";
		Sender.PostMail(mail);
		MimeMessage received = null;
		// Scans everything the server has received, since mail from other tests sits on the same
		// server.
		for (MimeMessage m : server.getReceivedMessages()) if ("Monthly report".equals(m.getSubject())) received = m;
		assertEquals("client@bank.example", received.getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(received).contains("Your report is ready."));

		// an image of an HTML mail is found under the cid that the HTML names
		Path logo = Files.createTempFile("logo", ".png");
		mail.subject = "Report with logo";
		mail.messageFormat = "text/html";
		mail.message = "<html><body><img src=\"" + logo.toUri() + "\"></body></html>";
		Sender.PostMail(mail);
		for (MimeMessage m : server.getReceivedMessages()) if ("Report with logo".equals(m.getSubject())) received = m;
		// The message must be multipart: the HTML comes first with its src rewritten, and the
		// image comes second carrying the matching Content-ID in angle brackets.
		MimeMultipart parts = (MimeMultipart) received.getContent();
		assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("cid:image1.png"));
		assertEquals("<image1.png>", ((MimeBodyPart) parts.getBodyPart(1)).getContentID());
	}

	@Test
	void readsAndDeletesTheMailbox() throws Exception { // job U44
		// Creates the mailbox that the POP3 side logs into.
		server.setUser("inbox@bank.example", "reader", "secret");
		GreenMailUtil.sendTextEmail("inbox@bank.example", "ops@garvera.example", "Order 42", "Please confirm.",
				new ServerSetup(server.getSmtp().getPort(), "127.0.0.1", "smtp"));
		Receiver.setHost("127.0.0.1");
		Receiver.setPort(String.valueOf(server.getPop3().getPort()));
		Receiver.DEFAULT_USERNAME = "reader";
		Receiver.DEFAULT_PASSWORD = "secret";
		List<InternetMailInfo> mails = new ArrayList<>(Receiver.getEmails());
		assertEquals(1, mails.size());
		assertEquals("Order 42", mails.get(0).subject);
		assertTrue(mails.get(0).from.contains("ops@garvera.example"));
		assertTrue(mails.get(0).message.contains("Please confirm."));
		// The second read finds nothing, which shows the first read deleted the message from the
		// server.
		assertTrue(Receiver.getEmails().isEmpty());
	}

	@Test
	void keepsTheBodyAndEveryAttachmentOrLeavesTheMail() throws Exception {
		server.setUser("archive@bank.example", "archiver", "secret");
		Receiver.setHost("127.0.0.1");
		Receiver.setPort(String.valueOf(server.getPop3().getPort()));
		Receiver.DEFAULT_USERNAME = "archiver";
		Receiver.DEFAULT_PASSWORD = "secret";
		// a plain and an HTML body, an attachment named without a dot whose name is taken, and one
		// without a name
		String name = "statement" + System.nanoTime();
		// The attachment's name gets a unique suffix, and a file with that exact name is created
		// in the working directory, so saving the attachment under its own name would collide.
		File taken = new File(name);
		taken.createNewFile();
		MimeMultipart body = new MimeMultipart("alternative");
		body.addBodyPart(part("Plain body", "text/plain", null));
		body.addBodyPart(part("<p>HTML body</p>", "text/html", null));
		MimeBodyPart alternative = new MimeBodyPart();
		alternative.setContent(body);
		MimeBodyPart named = part("first", "text/plain", Part.ATTACHMENT);
		named.setFileName(name);
		// The mixed message holds the alternative part with both bodies, then the named
		// attachment, then the unnamed one.
		send("Statement", alternative, named, part("second", "text/plain", Part.ATTACHMENT));
		List<InternetMailInfo> mails = new ArrayList<>(Receiver.getEmails());
		List<File> files = Arrays.asList(mails.get(0).files);
		// Saved attachments land in the working directory and are removed when the JVM exits.
		for (File file : files) file.deleteOnExit();
		taken.delete();
		// Only the plain alternative becomes the message, with a newline appended.
		assertEquals("Plain body\n", mails.get(0).message);
		// The taken dotless name is saved with 0 appended, and the nameless attachment is saved as
		// attachment, in part order.
		assertEquals(Arrays.asList(name + "0", "attachment"), files.stream().map(File::getName).collect(Collectors.toList()));
		assertEquals("second", Files.readString(files.get(1).toPath()));

		// an attachment that can't be saved keeps the mail on the server
		MimeBodyPart unsaved = part("third", "text/plain", Part.ATTACHMENT);
		// A 300-character name exceeds the 255-byte name limit of common file systems, so saving
		// this attachment fails.
		unsaved.setFileName("x".repeat(300) + ".txt");
		send("Unsaved", part("Body", "text/plain", null), unsaved);
		assertTrue(Receiver.getEmails().isEmpty());
		boolean kept = false;
		// The server's received list shows the message is still held after the failed read.
		for (MimeMessage m : server.getReceivedMessages()) kept |= "Unsaved".equals(m.getSubject());
		assertTrue(kept);
	}

	/**
	 * Builds a body part with the given text and MIME type; a null disposition sets no
	 * Content-Disposition header.
	 */
	private static MimeBodyPart part(String text, String type, String disposition) throws MessagingException {
		MimeBodyPart part = new MimeBodyPart();
		part.setContent(text, type);
		part.setDisposition(disposition);
		return part;
	}

	/**
	 * Sends a multipart/mixed message to the archive account through the server's own SMTP
	 * session, without going through Sender.
	 */
	private static void send(String subject, MimeBodyPart... parts) throws MessagingException {
		MimeMessage message = new MimeMessage(server.getSmtp().createSession());
		message.setFrom("ops@garvera.example");
		message.setRecipients(Message.RecipientType.TO, "archive@bank.example");
		message.setSubject(subject);
		MimeMultipart mixed = new MimeMultipart();
		for (MimeBodyPart part : parts) mixed.addBodyPart(part);
		message.setContent(mixed);
		Transport.send(message);
	}

	@Test
	void validatesAnAddressAndFindsItsDomain() { // job U45
		assertTrue(MailTools.isValid("client@bank.example"));
		// Strings without an @, or with two in a row, are rejected, and the domain is the text
		// after the @.
		assertFalse(MailTools.isValid("garbage"));
		assertFalse(MailTools.isValid("two@@signs.example"));
		assertEquals("bank.example", MailTools.extractDomain("client@bank.example"));
	}
}
