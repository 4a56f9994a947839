/*
 * Pins down the behaviour of the string helpers: text to HTML and back to plain text, RTF to plain
 * text, name and quote conversions, wildcard patterns with character classes, numbered
 * placeholders, reading a console line and writing XML. The console test swaps System.in and
 * System.out and restores both in a finally block so later tests see the real streams.
 */
package com.welvivio.util.string;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;

class TextTest {

	@Test
	void buildsHtmlFromText() { // job U16
		// Both < and & are escaped, and the text is wrapped in HTML and FONT tags carrying the
		// size argument.
		assertEquals("<HTML><FONT FACE=Tahoma SIZE=3 COLOR=NAVY>a&lt;b &amp; c</FONT></HTML>",
				HTMLBuilder.TextToHTML("a<b & c", 3, false));
		// Unlike TextToHTML, uuencode adds no wrapper; it only escapes markup and turns each
		// newline into a BR tag.
		assertEquals("a&lt;b<BR>c", HTMLBuilder.uuencode("a<b\nc"));
		assertTrue(HTMLBuilder.isHtmlText(HTMLBuilder.TextToHTML("x")));
	}

	@Test
	void turnsHtmlAndRtfIntoPlainText() throws Exception { // job U17
		// The result is trimmed because the conversion may add whitespace around block elements.
		assertEquals("Hello world", StringTransformer.htmlToPlain("<html><body><b>Hello</b> world</body></html>").trim());
		assertEquals("Hello RTF", StringTransformer.richToPlain("{\\rtf1\\ansi Hello \\b RTF\\b0}").trim());
		// Text without an RTF header comes back unchanged.
		assertEquals("plain text", StringTransformer.richToPlain("plain text"));
		// Leading blank lines are skipped, and the first line is cut after its first sentence, so
		// only Why? is left.
		assertEquals("Why?", StringTransformer.truncateMultiline("\n\nWhy? Because\nsecond line"));
		HTMLStripper stripper = new HTMLStripper();
		// HTMLStripper is used as a SAX handler, so the input must be well-formed XML.
		SAXParserFactory.newInstance().newSAXParser().parse(
				new ByteArrayInputStream("<html><body><p>One</p><p>Two</p></body></html>".getBytes()), stripper);
		assertTrue(stripper.getText().contains("One"));
		assertTrue(stripper.getText().contains("Two"));
		assertTrue(StringTransformer.isHtml("<?xml version=\"1.0\"?>\n<!DOCTYPE html>\n<html><body>x</body></html>"));
	}

	@Test
	void transformsStringsAndMatchesWildcards() { // job U18
		assertEquals("MyName", StringTransformer.fromSeparatedToCapitalized("my_name", '_'));
		assertEquals("my_name", StringTransformer.fromCapitalizedToSeparated("MyName", '_'));
		assertEquals("a-b-c", StringTransformer.replace("a.b.c", ".", "-"));
		assertEquals("\"it's\"", StringTransformer.quote("it's"));
		assertEquals("it''s", StringTransformer.dupQuotes("it's"));
		assertTrue(StringTransformer.wildCardMatches("abc", "a*c"));
		assertTrue(StringTransformer.wildCardMatches("abc", "a?c"));
		assertFalse(StringTransformer.wildCardMatches("abd", "a*c"));
		assertEquals("Segment", StringTransformer.getClassShortName("com.welvivio.util.segment.Segment"));
	}

	@Test
	void readsALineAtTheConsolePrompt() { // job U19
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream("yes please\r\nno\n".getBytes()));
			System.setOut(new PrintStream(printed));
			// The CRLF ending is dropped, and the prompt is printed before reading; a null prompt
			// prints nothing, which is why the output holds only the first prompt.
			assertEquals("yes please", StringTransformer.getInputdLine("Continue? ", false));
			assertEquals("no", StringTransformer.getInputdLine(null, true));
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		assertEquals("Continue? ", printed.toString());
	}

	@Test
	void writesXml() { // job U20
		XmlWriter xw = new XmlWriter();
		// A null value gives an empty-element tag, and the true flag wraps the value in CDATA
		// without escaping it.
		xw.beginTag("doc").tag("a", "x<y").tag("b", null).tag("c", "<raw>", true).endTag("doc");
		assertEquals("<doc><a>x&lt;y</a><b/><c><![CDATA[<raw>]]></c></doc>", xw.getReceiver().toString());
		xw = new XmlWriter();
		// The true flag escapes quotes and ampersands inside the attribute value.
		xw.beginTag("a", false).attribute("title", "\"R&D\"", true);
		assertEquals("<a title=\"&quot;R&amp;D&quot;\">", xw.getReceiver().toString());
	}

	@Test
	void wildcardClassesMatchTheirCharacters() {
		assertTrue(StringTransformer.wildCardMatches("bc", "[ab]c"));
		assertFalse(StringTransformer.wildCardMatches("dc", "[ab]c"));
		assertTrue(StringTransformer.wildCardMatches("dc", "[^ab]c"));
		// A backslash escapes the closing bracket inside a class.
		assertTrue(StringTransformer.wildCardMatches("x]", "x[\\]]"));
		// A negated class still has to consume one character, so the pattern fails when the text
		// ends first.
		assertFalse(StringTransformer.wildCardMatches("fund", "fund[^s]"));
		assertFalse(StringTransformer.wildCardMatches("fund", "fund[^s]x"));
	}

	@Test
	void wordsKeepTheSpaceBetweenThemAtAnElementsEdge() {
		// The space before the bold element must survive as the space between the two words.
		assertEquals("Hello world", StringTransformer.htmlToPlain(
				"<html><body><p>Hello <b>world</b></p></body></html>", false, false));
	}

	@Test
	void numberedReplacementsAreTakenLiterally() {
		// Dollar signs and backslashes in replacements are copied as they are, unlike in regex
		// replacement strings, where they refer to groups or escape characters.
		assertEquals("Total: $5.00", StringTransformer.replace("Total: %1", new String[] {"$5.00"}));
		assertEquals("in C:\\tmp", StringTransformer.replace("in %1", new String[] {"C:\\tmp"}));
	}
}
