package com.welvivio.rtf;

import java.io.StringReader;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * RTF helpers.
 */
public class RTFUtilities {
	/**
	 * The plain text of an RTF document; text that is not RTF comes back unchanged.
	 */
	public static String rtfToPlain(String text) {
		// Only text starting with "{\rtf", in any case, is parsed; any other text, and null, comes
		// back as is.
		if (text == null || !text.regionMatches(true, 0, "{\\rtf", 0, 5)) return text;
		try {
			DefaultStyledDocument doc = new DefaultStyledDocument();
			new RTFEditorKit().read(new StringReader(text), doc, 0);
			String plain = doc.getText(0, doc.getLength());
			// One trailing newline is dropped from the extracted text.
			return plain.endsWith("\n") ? plain.substring(0, plain.length() - 1) : plain;
		} catch (Exception e) {
			// Unreadable RTF comes back as the raw text rather than an error.
			return text;
		}
	}
}
