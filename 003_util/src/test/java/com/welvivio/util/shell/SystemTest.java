/*
 * Exercises utility classes against real system resources: a loopback HTTP server that demands
 * Basic authentication, operating-system commands, command-line option parsing, searches over a
 * parsed DOM, reflection that names the calling class, and a classpath scan for implementations of
 * an interface. Each test builds its own objects, and the HTTP test stops its server in a finally
 * block. The command test needs a Unix-like system where true, false and seq exist.
 */
package com.welvivio.util.shell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;
import com.welvivio.util.net.MulticastAuthenticator;
import com.welvivio.util.reflect.Privileged;
import com.welvivio.util.reflect.Tools;
import com.welvivio.util.script.ScriptUtilities;
import com.welvivio.util.script.StartupArguments;
import com.welvivio.util.subclassfinder.SubClassesFinder;
import com.welvivio.util.weight.IWeighted;
import com.welvivio.util.weight.Weight;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class SystemTest {

	@Test
	void answersBasicCredentials() throws Exception { // job U46
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		HttpContext context = server.createContext("/secret", exchange -> {
			// A length of -1 sends no body, so the 200 status alone answers the request.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		// The realm here must match the one passed to register below, or the client has no
		// credentials to offer.
		context.setAuthenticator(new BasicAuthenticator("reports") {
			public boolean checkCredentials(String user, String password) {
				return user.equals("ann") && password.equals("s3cret");
			}
		});
		server.start();
		try {
			MulticastAuthenticator.register("ann", "s3cret".toCharArray(), "basic", "reports", null, "http");
			URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/secret");
			// The 200 can only come after the client answers the server's 401 challenge with ann's
			// password; a failed lookup leaves the status at 401.
			assertEquals(200, ((HttpURLConnection) url.openConnection()).getResponseCode());
			// a request that names no scheme is still looked up
			MulticastAuthenticator.register("bob", "pw".toCharArray(), null, "proxy", null, "http");
			assertEquals("bob", Authenticator.requestPasswordAuthentication("127.0.0.1", null, 80, "http", "proxy", null)
					.getUserName());
		} finally {
			// Stopping with no delay frees the port at once, even when an assertion above has
			// failed.
			server.stop(0);
		}
	}

	@Test
	void runsOperatingSystemCommands() { // job U47
		ShellTools shell = ShellTools.getSingleton();
		// Runs of spaces separate tokens, and a quoted token keeps its quotes.
		assertArrayEquals(new String[] {"a", "\"b c\"", "d"}, shell.parseCommandLine("a  \"b c\" d"));
		// POSIX true exits 0 and false exits 1, so each maps to a different result code; an
		// unknown program fails to start at all.
		assertEquals(ShellTools.SUCCESS, shell.ShellExecute("true", 10000));
		assertEquals(ShellTools.BADEXITVALUE, shell.ShellExecute("false", 10000));
		assertEquals(ShellTools.EXCEPTION, shell.ShellExecute("no-such-command-here", 10000));
		// more output than a pipe holds
		assertEquals(ShellTools.SUCCESS, shell.ShellExecute("seq 1 100000", 10000));
	}

	@Test
	void readsStartupArguments() { // job U48
		// A null default leaves the option without a value until it is given; port keeps 8080
		// because the parsed arguments never name it.
		StartupArguments args = new StartupArguments(new String[][] {{"port", "8080"}, {"host", null}, {"mode", null}});
		ByteArrayOutputStream messages = new ByteArrayOutputStream();
		// Both the -name=value and the -name value forms are accepted, and an unknown option is
		// reported to the stream instead of thrown.
		args.parse(new String[] {"-host=db", "-mode", "fast", "-color=red"}, new PrintStream(messages, true));
		assertEquals("db", args.getValue("host"));
		assertEquals("fast", args.getValue("mode"));
		assertEquals("8080", args.getValue("port"));
		assertNull(args.getValue("color"));
		assertTrue(messages.toString().contains("Option -color=red unknown."));
		// The one-argument parse returns the names of unknown options; port is known, so only
		// color comes back.
		assertArrayEquals(new String[] {"color"}, args.parse(new String[] {"-color=red", "-port=1"}));
	}

	@Test
	void findsElementsOfADomScript() throws Exception { // job U49
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
				"<root><item name='a'/><group><item name='b'/></group><other name='b'/></root>".getBytes()))
				.getDocumentElement();
		// The whole subtree is searched, so both items are found, while the child search sees only
		// the item directly under root.
		assertEquals(2, ScriptUtilities.findElements(root, new ScriptUtilities.TagPredicate("item")).size());
		assertEquals(1, ScriptUtilities.findChildren(root, new ScriptUtilities.TagPredicate("item")).size());
		// Both predicates must hold, so the nested item named b is chosen over the other element
		// named b.
		Element b = ScriptUtilities.findElement(root, ScriptUtilities.and(new ScriptUtilities.TagPredicate("item"),
				new ScriptUtilities.AttrValuePredicate("name", "b")));
		assertEquals("group", b.getParentNode().getNodeName());
		Element script = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
				"<root><if value='false'><x color='red'/></if><else><x color='blue'/></else></root>".getBytes()))
				.getDocumentElement();
		// Only blue is acceptable, so the lookup must skip the if branch whose value is false and
		// read from the else branch.
		assertEquals("blue", ScriptUtilities.getAttribute(script, "color", null));
	}

	@Test
	void reflectsWithPrivilegesAndNamesTheCaller() throws Exception { // job U50
		// The field is private, so the read succeeds only if Privileged makes it accessible.
		assertEquals("secret", Privileged.getDeclaredField(Probe.class, "secret").get(new Probe()));
		assertNull(Privileged.getDeclaredFieldNoThrow(Probe.class, "noSuchField"));
		assertThrows(NoSuchFieldException.class, () -> Privileged.getDeclaredField(Probe.class, "noSuchField"));
		// Depth 0 names the class of the method calling getCallerClass; Probe passes 1 to skip its
		// own frame and reach the test.
		assertSame(SystemTest.class, Tools.getCallerClass(0));
		assertSame(SystemTest.class, new Probe().askPrivileged());
		assertSame(SystemTest.class, new Probe().askTools());
	}

	/** Asks who called it, as a library method does. */
	static class Probe {
		private final String secret = "secret";

		Class<?> askPrivileged() {
			return Privileged.getCallerClass();
		}

		Class<?> askTools() {
			return Tools.getCallerClass(1);
		}
	}

	@Test
	void findsImplementations() { // job U51
		// Comparing with a one-element list requires the scan to find exactly Weight and no other
		// implementation.
		Collection<?> found = SubClassesFinder.getAllImplementationClasses(null, IWeighted.class);
		assertEquals(java.util.List.of(Weight.class), new java.util.ArrayList<>(found));
		assertEquals(java.util.List.of(Weight.class.getName()), new java.util.ArrayList<>(
				SubClassesFinder.getAllImplementationNames(null, IWeighted.class)));
	}
}
