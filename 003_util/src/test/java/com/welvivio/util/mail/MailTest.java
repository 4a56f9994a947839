package com.welvivio.util.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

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
		// Port 0 lets the system pick free ports; they are read back with getPort().
		server = new GreenMail(new ServerSetup[] {new ServerSetup(0, "127.0.0.1", "smtp"), new ServerSetup(0, "127.0.0.1", "pop3")});
		server.start();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	void sendsAMail() throws Exception { // job U43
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
		// The server keeps the messages of every test, so the one wanted is picked by subject.
		for (MimeMessage m : server.getReceivedMessages()) if ("Monthly report".equals(m.getSubject())) received = m;
		assertEquals("client@bank.example", received.getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(received).contains("Your report is ready."));

		// an image of an HTML mail is found under the cid that the HTML names
		Path logo = Files.createTempFile("logo", ".png");
		mail.subject = "Report with logo";
		mail.messageFormat = "text/html";
		// The image is a local file URI; the sent mail carries it as part 1 under content ID
		// image1.png and the HTML refers to it as cid:image1.png.
		mail.message = "<html><body><img src=\"" + logo.toUri() + "\"></body></html>";
		Sender.PostMail(mail);
		for (MimeMessage m : server.getReceivedMessages()) if ("Report with logo".equals(m.getSubject())) received = m;
		MimeMultipart parts = (MimeMultipart) received.getContent();
		assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("cid:image1.png"));
		assertEquals("<image1.png>", ((MimeBodyPart) parts.getBodyPart(1)).getContentID());
	}

	@Test
	void readsAndDeletesTheMailbox() throws Exception { // job U44
		// The mailbox of this address is read with the login "reader".
		server.setUser("inbox@bank.example", "reader", "secret");
		GreenMailUtil.sendTextEmail("inbox@bank.example", "ops@garvera.example", "Order 42", "Please confirm.",
				new ServerSetup(server.getSmtp().getPort(), "127.0.0.1", "smtp"));
		Receiver.setHost("127.0.0.1");
		Receiver.setPort(String.valueOf(server.getPop3().getPort()));
		// These are static defaults and stay set for the rest of the JVM.
		Receiver.DEFAULT_USERNAME = "reader";
		Receiver.DEFAULT_PASSWORD = "secret";
		List<InternetMailInfo> mails = new ArrayList<>(Receiver.getEmails());
		assertEquals(1, mails.size());
		assertEquals("Order 42", mails.get(0).subject);
		assertTrue(mails.get(0).from.contains("ops@garvera.example"));
		assertTrue(mails.get(0).message.contains("Please confirm."));
		// Reading removed the mail, so a second read finds none.
		assertTrue(Receiver.getEmails().isEmpty());
	}

	@Test
	void validatesAnAddressAndFindsItsDomain() { // job U45
		assertTrue(MailTools.isValid("client@bank.example"));
		assertFalse(MailTools.isValid("garbage"));
		// A second @ makes the address invalid.
		assertFalse(MailTools.isValid("two@@signs.example"));
		assertEquals("bank.example", MailTools.extractDomain("client@bank.example"));
	}
}
