/*
 * SAX handler that gathers the readable text of an HTML-like document into one buffer. It takes
 * image alt text as text and ends lines at paragraphs, breaks and list items. Whitespace runs
 * collapse to single spaces. In first-line mode it aborts the parse with StoppedException at the
 * first line end after some text, and getText returns what was collected up to then.
 */
package com.welvivio.util.string;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HTMLStripper extends DefaultHandler {

    public static class StoppedException extends RuntimeException {

    }

    private StringBuffer _content = new StringBuffer();

    private boolean _stopAfterFirstLine;

    private boolean _needsNL;

    private boolean _notEmpty;

    public HTMLStripper(boolean stopAfterFirstLine) {
        _stopAfterFirstLine = stopAfterFirstLine;
    }

    public HTMLStripper() {
        this(false);
    }

    public String getText() {
        if (_content != null)
            return _content.toString();
        return null;
    }

    private void appendNL() {
        _content.append('\n');
        _needsNL = false;
    }

    //
    // SAX Interface
    //

    public void startDocument() throws SAXException {
        super.startDocument();
    }

    public void endDocument() throws SAXException {
        super.endDocument();
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // Text seen before the body, such as a head title, is discarded when body starts.
        if ("body".equals(qName)) {
            int len = _content.length();

            if (len > 0)
                _content.replace(0, len, "");
        } else if ("img".equals(qName)) {
            String alt = attributes.getValue("alt");
            if (alt != null) {
                characters(alt);
            }
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("p".equals(qName)) {
            // A paragraph end only marks a pending newline, written just before the next non-blank
            // text, so a final paragraph adds none and several empty ones add just one.
            if (!_needsNL) {
                _needsNL = true;
            }
        } else if ("br".equals(qName)) {
            appendNL();
        } else if ("li".equals(qName)) {
            appendNL();
        } else if ("ul".equals(qName) || "ol".equals(qName)) {
            appendNL();
        } else
            return;
        // Reached only for the element kinds handled above; any other end tag has already
        // returned.
        if (_notEmpty && _stopAfterFirstLine)
            throw new StoppedException();
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        String text = new String(ch, start, length);
        characters(text);
    }

    private void characters(String text) throws SAXException {
        // Example: "  a\n\tb " becomes " a b ". Chunks that are blank after trimming are dropped
        // and do not set _notEmpty.
        text = text.replaceAll("[ \t\f\r\n]+", " ");
        if (text.trim().length() > 0) {
            if (_needsNL) {
                appendNL();
            }
            _content.append(text);
            _notEmpty = true;
        }
    }
}
