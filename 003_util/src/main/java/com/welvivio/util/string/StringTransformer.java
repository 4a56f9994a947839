/*
 * Gathers static string helpers for quoting, case and separator conversion, glob matching,
 * replacement, pluralizing, console input and length clamping, plus detection and conversion of
 * RTF and HTML text. richToPlain and truncateMultiline pass text through RTFUtilities.rtfToPlain
 * and then htmlToPlain. htmlToPlain strips an XML header and DOCTYPE and either tidies the markup
 * through a lexer that feeds HTMLExtractor, or SAX-parses it with HTMLStripper. In first-line mode
 * both paths stop early by throwing, and the caller keeps whatever text was already collected. Two
 * reflective String handles are looked up once in static initializers and are shared by
 * get0HBBytes and get0HBString.
 */
package com.welvivio.util.string;

import com.welvivio.rtf.RTFUtilities;
import com.welvivio.util.object.Checker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.tidy.Configuration;
import org.w3c.tidy.ParserImpl;
import org.w3c.tidy.StreamInImpl;
import org.w3c.tidy.Tidy;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class StringTransformer {



	/**
	 * Handle to String.getBytes(int,int,byte[],int), which copies the low 8 bits of each char into
	 * a byte array. It stays null if the lookup throws.
	 */
	private static Method GET0HB;
	static {
		try {
			GET0HB = String.class.getMethod("getBytes", new Class[]{Integer.TYPE,Integer.TYPE,byte[].class,Integer.TYPE});
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handle to the String(byte[],int) constructor, which builds each char from a byte plus the
	 * given high byte. get0HBString passes 0 for the high byte.
	 */
	private static Constructor NEWSTRING;	
	static {
		 
				try {
					NEWSTRING = String.class.getConstructor(new Class[]{byte[].class,Integer.TYPE});
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
	}

    /**
     * Shared boxed zero, used as both a start offset and a high byte in the reflective calls.
     */
    private static final Integer ZERO = new Integer(0);

    /**
     * Orders strings longest first, so that reverseSubstitute tries longer keys before their
     * shorter prefixes. For example, compare("abc","ab") is 2-3 = -1, which places "abc" first.
     */
    private static final Comparator LONGEST_STRING_COMPARATOR
    	= new Comparator() {
    		public int compare(Object o1,Object o2) {
    			return ((String)o2).length()-((String)o1).length();
    		}
    	};
    	
    private StringTransformer() {
    }

	/**
	 * Doubles every single quote, so O'Hara becomes O''Hara. A null argument throws on length().
	 */
	public static String dupQuotes(String sz) {

		StringBuffer s = new StringBuffer();
		for (int i = 0; i < sz.length(); i++)
			if (sz.charAt(i) == '\'') s.append("''");
			else s.append(sz.charAt(i));
		return s.toString();

	}

	
	/**
	 * Wraps the text in double quotes without escaping any quotes inside it.
	 */
	public static String quote(String sz) {

		StringBuffer s = new StringBuffer("\"");
		s.append(sz);
		s.append("\"");
		return s.toString();

	}
	
	public static String richToHtml(String text) {
		return richToHtml(text,false);
	}
	
	/**
	 * Checks run in order: null is returned as is, blank text becomes "", and HTML passes through
	 * unchanged. RTF is flattened to plain text before HTMLBuilder converts the text.
	 */
	public static String richToHtml(String text, boolean forTextComponent) {
		
		if( text == null ) return text;

		if (text.trim().length() == 0)
			return "";

		 
		if( isHtml(text) ) return text;
		
		if( isRtf(text) ) {
			text = RTFUtilities.rtfToPlain(text);
		}
		
		return HTMLBuilder.TextToHTML(text);
	}

	public static boolean isRtf(String text) {

		if( text == null ) return false;
		
		// Does a case-insensitive prefix test for "{\rtf" at index 0, so leading whitespace makes
		// it false.
		return text.regionMatches(true,0,"{\\rtf",0,"{\\rtf".length());		 
	}
	
	/**
	 * Skips an optional "<?xml ... ?>" header and an optional DOCTYPE, each followed by
	 * whitespace, and returns the index of a case-insensitive "<html", or -1. The DOCTYPE end is
	 * the first '>' after the DOCTYPE start.
	 */
	public static int findHtmlStart(String text) {
		
		if( text == null ) return -1;
		
		int end;
		int start = 0;
		
		// The XML header is matched case-sensitively and only at index 0, while DOCTYPE and html
		// are matched case-insensitively. For "<?xml?> <HTML>", "?>" sits at 5, so end becomes 7,
		// the space is skipped to 8, and the method returns 8.
		if( text.startsWith("<?xml") ) {
			end = text.indexOf("?>");
			if( end < 0 ) return -1;
			end += 2;
			int l = text.length();
			while( end < l && Character.isWhitespace(text.charAt(end)) ) end++;
			start = end;
		}
		
		if( text.regionMatches(true,start,"<!DOCTYPE",0,"<!DOCTYPE".length()) ) {
			end = text.indexOf('>',start);
			if( end < 0 ) return -1;
			end += 1;
			int l = text.length();
			while( end < l && Character.isWhitespace(text.charAt(end)) ) end++;
			start = end;
		}
		
		return text.regionMatches(true,start,"<html",0,"<html".length()) ? start : -1;
	}
	
	public static boolean isHtml(String text) {
		
		if( findHtmlStart(text) >= 0 ) return true;
		
		return false;

	}

	public static String htmlToPlain(String html) {
		return htmlToPlain(html,false);
	}
	
	public static String htmlToPlain(String html,boolean firstLine) {
		return htmlToPlain(html,firstLine,true);
	}
	
	/**
	 * Unchecked signal that HTMLExtractor throws to abort the tidy parse once the first line is
	 * complete. htmlToPlain catches it and keeps the partial text.
	 */
	private static class LexerOverException extends RuntimeException {
		
	}
	
	/**
	 * Lexer listener that collects only the text inside body into _buf. It turns br and the ends
	 * of p and li into newlines, and collapses whitespace runs to single spaces.
	 */
	public static class HTMLExtractor implements HTMLListener {
		
		StringBuffer _buf = new StringBuffer();
		private boolean _inbody;
		boolean _firstLine;
		/**
		 * Records whether the last appended text ended in a space, so the next chunk drops its own
		 * leading space. Only the multi-line mode updates it.
		 */
		boolean _lastws;
		
		 
		public String getContent() {
			return _buf.toString();
		}

		/**
		 * Unlike emptyNode and nodeEnd, this does not check _inbody before handling br.
		 */
		public void nodeStart(String name) {
			if( "body".equals(name) ) {
				_inbody = true;
			}
			else if( "br".equals(name) ) {
				nl();
			}
		}
		
		public void nodeEnd(String name) {
			if( !_inbody ) {
				// skip, we are in head
			}
			else if( "body".equals(name) ) {
				_inbody = false;
			}
			else if( "p".equals(name) || "li".equals(name) ) {
				nl();
			}
		}
		
		/**
		 * In first-line mode, a break before any text is ignored, which skips leading blank lines.
		 * A later break ends the parse by throwing.
		 */
		private void nl() {
			if( _firstLine ) {
				if( _buf.length() == 0 ) return;
				throw new LexerOverException();
			}
			_buf.append('\n');
		}
		
		public void emptyNode(String name) {
			if( !_inbody ) {
				// skip, we are in head
			}
			else if( "br".equals(name) ) {
				nl();
			}
		}


		public void text(String content) {
             
			if( !_inbody ) {
				// skip, we are in head
				return;
			}
			
			// Any run of space, tab, CR or LF becomes one space, so "a\n\t b" becomes "a b".
			content = content.replaceAll("[ \t\r\n]+"," ");


			int len = content.length();
			if( len == 0 ) return;
			
			// At the start of output, or after text ending in a space, one leading space is
			// dropped. So " x" following "a " yields "a x".
			if( _buf.length() == 0 || _lastws ) {
				if( content.charAt(0) == ' ' ) {
					content = content.substring(1);
					len--;
				}
				if( len == 0 ) return;
			}
			
			
			if( _firstLine ) {
				int eol = content.indexOf('\n');
				if( eol >= 0 ) {
					content = content.substring(0,eol);
					_buf.append(content);
					throw new LexerOverException();
				}
				_buf.append(content);
			} else {
				_buf.append(content);
				_lastws = content.charAt(len-1)==' ';
			}
		}
		
	}
	
	/**
	 * Converts only content that starts with <html once the header and DOCTYPE are skipped. Every
	 * other input is returned without conversion.
	 */
	public static String htmlToPlain(String html,boolean firstLine,boolean dotidy) {
        
		if( html == null ) return html;
		
		// skip XML header, if present
		if( html.startsWith("<?xml") ) {
			int end = html.indexOf("?>");
			// A header with no closing "?>" makes the input return unchanged.
			if( end < 0 ) return html;
			end += 2;
			int l = html.length();
			while( end < l && Character.isWhitespace(html.charAt(end)) ) end++;
			html = html.substring(end);
		}
		
		// skip <!DOCTYPE> if present
		if( html.regionMatches(true,0,"<!DOCTYPE",0,"<!DOCTYPE".length()) ) {
			int end = html.indexOf('>');
			if( end < 0 ) return html;
			end += 1;
			int l = html.length();
			while( end < l && Character.isWhitespace(html.charAt(end)) ) end++;
			html = html.substring(end);
		}
		
		// only content starting with <html> is converted
		if( !html.regionMatches(true,0,"<html",0,"<html".length()) ) return html;
		
		// remove <meta> tags before tidying

		if( dotidy ) {
			// Removes each lowercase "<meta ...>" tag before tidying. For example, "<head><meta
			// a=b></head>" becomes "<head></head>". The loop stops when no "<meta" remains or when
			// one lacks a closing '>'.
			for(;;) {
				int meta = html.indexOf("<meta");
				if( meta < 0 ) break;
				int end = html.indexOf('>',meta+5);
				if( end < 0) break;
				html = 
					new StringBuffer(html.substring(0,meta))
						.append(html.substring(end+1)).toString();
			}
		}
		
		SAXParser parser;
		try {
			// The SAX parser is created up front in both modes. If creation fails, the method
			// returns the header-stripped html.
			parser=SAXParserFactory.newInstance().newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return html;
		} catch (SAXException e) {
			e.printStackTrace();
			return html;
		}
		
		// The markup is encoded as Cp1252 bytes for tidy's input stream. If that encoding is
		// rejected, the platform default charset is used instead.
		String encoding = "Cp1252";
		
		String tidied;
		
		if( dotidy ) {
			// Tidy options turn on Word 2000 cleanup and XHTML output, and disable the generator
			// mark and warnings. They also quote nbsp, keep attributes literal, and give images
			// the alt text "[[Image]]".
			Tidy tidy = new Tidy();
			Configuration configuration = tidy.getConfiguration();
			Properties props = new Properties();
			props.setProperty("word-2000","true");
			props.setProperty("output-xhtml","true");
			props.setProperty("tidy-mark","false");
			props.setProperty("quote-nbsp","true");
			props.setProperty("literal-attributes","true");
			props.setProperty("show-warnings","false");
			props.setProperty("alt-text", "[[Image]]");
			configuration.addProps(props);

			ByteArrayInputStream in;
			
			if( encoding == null ) in = new ByteArrayInputStream(html.getBytes());
			else {
				try {
					in = new ByteArrayInputStream(html.getBytes(encoding));
				} catch (Exception x) {
					in = new ByteArrayInputStream(html.getBytes());	
				}
			}
			
			// The lexer reads the byte stream and reports nodes and text to the extractor while
			// ParserImpl.parseDocument drives it.
			NotifyingLexer lexer = new NotifyingLexer(
					new StreamInImpl(in,1,8),
					configuration
			);
			HTMLExtractor extractor = new HTMLExtractor();
			extractor._firstLine = firstLine;
			lexer.setListener(extractor);
			try {
				// Catching LexerOverException here treats an early first-line stop as success.
				ParserImpl.parseDocument(lexer);
			} catch( LexerOverException x ) {
				
			}

            // getContent returns _buf.toString(), which is never null, so with dotidy set the
            // method returns the extractor's text here.
            String result = extractor.getContent();
            if( result != null) return result;
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			tidy.parse(in,out);
			

            if( encoding == null ) out.toString();
			else {
				try {
					out.toString(encoding);
				} catch (Exception x) {
					x.printStackTrace();
					tidied = out.toString();
				}
			}
            tidied = result;
		}
		else tidied = html;

		
		// The SAX path parses the header-stripped string as XML, with HTMLStripper as the handler
		// and firstLine passed through.
		Reader bin = new StringReader(tidied);
		InputSource is = 
			new InputSource(bin);
		
		if( encoding != null ) is.setEncoding(encoding);

		
		HTMLStripper stripper = new HTMLStripper(firstLine);
		try {
			parser.parse(
				is,
				stripper);
		} catch (SAXException e) {
			// A StoppedException wrapped in a SAXException counts as a normal early stop. Any
			// other parse error returns the header-stripped html.
			Throwable t = e.getException();
			if( t instanceof HTMLStripper.StoppedException );
			else {
				e.printStackTrace();
				return html;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return html;
		} catch( HTMLStripper.StoppedException x) {}

		String plain = stripper.getText();

		if( plain == null ) return html;
		
		return plain;
		
	}
	
	/**
	 * Every input goes through rtfToPlain first. htmlToPlain then returns anything not starting
	 * with <html after the header and DOCTYPE.
	 */
	public static String richToPlain(String s) {

		if( s == null ) return null;
		
		s = RTFUtilities.rtfToPlain(s);

		s = htmlToPlain(s);
		
		return s;
		
	}

	public static String truncateMultiline(String s) {
		
		if( s == null ) return null;
		
		s = RTFUtilities.rtfToPlain(s);


		s = htmlToPlain(s,true);
		
		// n is moved back past trailing newlines, so "a\n\n" keeps only "a".
		int n = s.length();			
		while( n>0){ 
			if( s.charAt(n-1)!='\n' ) break;
			n--;
		}
	
		int start = 0;
		// Skips leading newlines and whitespace-only lines. Setting start to nl points at the
		// newline, which the next pass skips.
		while( n>start ){
			if( s.charAt(start) == '\n' ) start++;
			else {
				int nl = s.indexOf('\n',start);
				if( nl != -1 && s.substring(start,nl).trim().length()==0 ){
					start = nl;
				} else {
					break;
				}
			}
		}
	
		// Worked example: for "\n  \nHi\nthere\n", n drops the last newline and start lands on
		// "Hi". The kept text is "Hi\nthere", which is then cut to "Hi".
		s = s.substring(start,n);


		int i = s.indexOf('\n');
		if( i >= 0 ) s = s.substring(0,i);
		// Text after the first '?' is dropped but the '?' stays, so "Why? Because" becomes "Why?".
		i = s.indexOf('?');
		if( i >= 0 ) s = s.substring(0,i+1);
		return s;
			
	}

	/**
	 * Each pass rescans from the start, so matches formed by a removal are removed too. For
	 * example, delete("aabb","ab") gives "ab" and then "".
	 */
	public static String delete(String sz,String toDelete) {
		String r = sz;
		int i = 0;
		while ((i = r.indexOf(toDelete)) != -1) {
			r = r.substring(0, i) + r.substring(i + toDelete.length());
		}

		return r;

	}
	/**
	 * A null src or oldS returns src unchanged, and a null newS counts as "".
	 */
	public static String replace(String src,String oldS,String newS) {
		
		if( src == null ) return src;
		if( oldS == null ) return src;
		if( newS == null ) newS = "";
		
		String output = src;
		int ol = oldS.length();
		int nl = newS.length();
		int i = 0;
		while( i >= 0 ) {
			i = output.indexOf(oldS,i);
			if( i >= 0 ) {
				output = 
					output.substring(0,i) +
					newS +
					output.substring(i+ol);
				// Scanning resumes after the inserted text, so replacements are never rescanned.
				// For example, replace("aa","a","aa") gives "aaaa".
				i += nl;	
			}
		}
		
		return output;
	
	}
	/**
	 * substitutes %c with given strings where c is replacement index
	 * starting with 1
	 * @param newS array of strings
	 * @return resulting string 
	 */
	public static String replace(String src,String[] newS) {
		
		if( src == null ) return src;
		if( newS == null || newS.length == 0 ) return src;

		// Placeholders go through replaceAll as regex patterns, and each value is escaped by
		// quoteReplacement. A null entry leaves its placeholder in place, so "x %1 %2" with {"y",
		// null} gives "x y %2".
		for( int i = 1; i <= newS.length; i++ ) {
			if( newS[i-1] != null )
				src = src.replaceAll("%"+i,quoteReplacement(newS[i-1]));
		}
		
		return src;
	
	}
		
	/**
	 * Returns false for null or when trim() leaves nothing, that is, when every char is at most a
	 * space.
	 */
	public final static boolean isValidString(String string){
	    if( string == null || string.trim().length() == 0){
	        return false;
	    }else{
	        return true;
	    }
	}
	
	public final static boolean isDummy(String string){
	    if( !isValidString(string)){
	        return true;
	    }else{
	        return false;
	    }
	}
	/**
	 * Uppercases the first char and lowercases the rest, so "hELLO" becomes "Hello". Strings
	 * shorter than 2 are returned unchanged.
	 */
	public final static String Harmony(String s) {
	 			
		if( s == null || s.length() < 2 ) return s;

		return Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase();	
	
	}
	
	/**
	 * Capitalizes the char after each space and lowercases the others. For example, "hELLO wORLD"
	 * gives "Hello World". A trailing space is dropped, so "ab " gives "Ab".
	 */
	public final static String HarmonyFirstWordUpperCase(String s) {
		
		if( s == null || s.length() < 2 ) return s;

		StringBuffer sb = new StringBuffer();
		sb.append(Character.toUpperCase(s.charAt(0)));
		s = s.substring(1);

		for(boolean next=true; next;  ) {
			int i = s.indexOf(' ');
			if( i == -1 ) {
				sb.append(s.toLowerCase());
				break;
			} else {
				sb.append(s.substring(0,i).toLowerCase());
				if( !(i+1 < s.length()) ) break;
				sb.append(' ');
				sb.append(Character.toUpperCase(s.charAt(i+1)));
				s = s.substring(i+2);
			}
		}
		return sb.toString();
	
	}	
	
	/**
	 * Requires non-empty text. The first char is uppercased, and each separator followed by a
	 * lowercase letter is replaced by that letter uppercased. For example, "my_field" with '_'
	 * gives "MyField", while "a_B" keeps "_B".
	 */
	public static String fromSeparatedToCapitalized(String text, char sep) {
		
		text = 
			new StringBuffer()
				.append(Character.toUpperCase(text.charAt(0)))
				.append(text.substring(1))
				.toString();
		
		Matcher matcher = 
			Pattern.compile("\\"+sep+"([a-z])").matcher(text);

		StringBuffer sb = new StringBuffer();
		boolean result = matcher.find();
		if (result) {
		    do {
		        String matched = matcher.group(1);
		        matcher.appendReplacement(sb, 
		        		matched.toUpperCase());
		        result = matcher.find();
		    } while (result);
		    matcher.appendTail(sb);
		    text = sb.toString();
		}
		
		return (text);
	}
	
	/**
	 * Requires non-empty text. The first char is lowercased first, so no separator leads the
	 * result. Each capital becomes the separator plus its lowercase form, so "MyField" gives
	 * "my_field" and "URL" gives "u_r_l".
	 */
	public static String fromCapitalizedToSeparated(String text, char sep) {
		
		text = 
			new StringBuffer()
				.append(Character.toLowerCase(text.charAt(0)))
				.append(text.substring(1))
				.toString();
		
		Matcher matcher = 
			Pattern.compile("([A-Z])").matcher(text);
		boolean result = matcher.find();
		if (result) {
		    StringBuffer sb = new StringBuffer();
		    do {
		        String matched = matcher.group(1);
		        matcher.appendReplacement(sb, 
		        	new StringBuffer()
		        		.append(sep)
		        		.append(matched.toLowerCase())
		        		.toString()
		        );
		        result = matcher.find();
		    } while (result);
		    matcher.appendTail(sb);
		    text = sb.toString();
		}
		
		return (text);
	}

	
	/**
	 * Any char in separator splits tokens, and the token at indexZeroBased is decoded. Long.decode
	 * accepts "0x", "#" and a leading-zero octal, so ("a,0x1F,3", 1, ",") gives 31. Too few tokens
	 * makes nextToken throw.
	 */
	public static final Long extractLong(
			String content,
			int indexZeroBased, 
			String separator) {
		StringTokenizer st = new StringTokenizer(content,separator);
		for(int i = 0; st.hasMoreTokens() && i < indexZeroBased; i++)
			st.nextToken();
		String t = st.nextToken();
		
		return Long.decode(t);
	}
		
	/**
	 * Keeps the text after the last dot, so a nested class name keeps its "$" part.
	 */
	public static final String getClassShortName(Class c) {
	    String name = c.getName();
	    int index;
	    if ((index= name.lastIndexOf(".")) >=0){
	        name = name.substring(index + 1);
	    }
	    return name;
	}
	public static final String getClassShortName(String name) {
	    int index;
	    if ((index= name.lastIndexOf(".")) >=0){
	        name = name.substring(index + 1);
	    }
	    return name;
	}
	
	public static final String getClassFriendlyName(Class c) {
		return getFriendlyName(c.getName());
	}
	
	/**
	 * Drops a trailing "MT" and the package, then inserts a space before each non-lowercase char
	 * that follows a lowercase one. "x.CustomerOrderMT" gives "Customer Order", while "HTMLPage"
	 * stays "HTMLPage".
	 */
	public static final String getFriendlyName(String name) {
		
		if( name.endsWith("MT") ) {
			name = name.substring(0,name.length()-2);
		}
		
	    int index;
	    if ((index= name.lastIndexOf(".")) >=0){
	        name = name.substring(index + 1);
	    }
	    char[] chars = name.toCharArray();
	    StringBuffer sb = new StringBuffer();
	    for(int i = 0; i<chars.length;i++) {
	    	if( (chars[i] >= 'a' && chars[i] <= 'z') || i == 0) sb.append(chars[i]);
	    	else {
	    		if( chars[i-1] >= 'a' && chars[i-1] <= 'z') sb.append(' ');
	    		sb.append(chars[i]);
	    	}
	    }
	    return sb.toString();
		
	}
		
	/**
	 * The whole name must match, and the comparison is case-sensitive. For example, ("report.txt",
	 * "*.t?t") is true.
	 */
	public static boolean wildCardMatches(String name, String pattern) {
		
		return wcmatch(name,0,pattern,0);
		
	}
		
	/**
	 * Recursive glob match: '*' tries to swallow one more name char, else moves past itself, so
	 * "*" matches the empty name too; '?' and a '[...]' class need exactly one char; '\\' makes the
	 * next pattern char literal. Index i == ln or j == lp reads as char 0, which only equals another
	 * 0, so both must end together.
	 */
	private static boolean wcmatch(String name, int i, String pattern,
			int j) {
		
		int ln = name.length();
		int lp = pattern.length();
		
	nameloop:	
		while ( i < ln || j < lp ) {
			
			char cn = (i==ln)?0:name.charAt(i);
			char cp = (j==lp)?0:pattern.charAt(j);
			
			switch(cp){
			case '*' :
				// The recursion lets the same '*' consume one more name char. If that fails, the
				// '*' is skipped, which backtracks through every split.
				if( 
					( i < ln && wcmatch(name,i+1,pattern,j) )
				) return true;
				j++;
				continue;
			case '?' :
				if( i == ln ) return false;
				i++;
				j++;
				continue;
			case '[':
				if( i == ln ) return false;
				if( ++j == lp ) return false;
				cp = pattern.charAt(j);
				// A '^' right after '[' negates the class. matched starts at neg and flips to !neg
				// on a hit, so "[^ab]" accepts 'c' but rejects 'a'.
				boolean neg = (cp == '^');
				if( neg ) {
					if( ++j == lp ) return false;
					cp = pattern.charAt(j);
				}
				boolean matched = neg;
				for(;;) {
					if( cp == ']' ) {
						i++;
						j++;
						if( matched ) continue nameloop;
						else return false;
					}
					// A backslash inside a class makes the next char literal, so "[\]]" accepts
					// ']'.
					if( cp == '\\' ) {
						if( ++j == lp ) return false;
						cp = pattern.charAt(j);
					}
					if( cp == cn ) { matched = !neg; }
					if( ++j == lp ) return false;
					cp = pattern.charAt(j);
				}
			case '\\' :
				// After an escape, execution falls through to the literal comparison below.
				cp = (++j==lp)?0:pattern.charAt(j);
			default:

					
			}
			
			if( cn == cp ) {
				i++;
				j++;
				continue;
			}
			
			return false;
		
		}
		
		return true;
	}
	

	/**
	 * Each char keeps only its low 8 bits, so 'é' (0xE9) becomes the byte 0xE9. If the reflective
	 * call fails, the array stays all zeros.
	 */
	public static byte[] get0HBBytes(String src) {
		int n = src.length();
		byte[] buf = new byte[n];
		
 		try {
			GET0HB.invoke(src,new Object[]{ZERO,new Integer(n),buf,ZERO});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return buf;
		
	}
	
	/**
	 * Each byte b becomes the char (b & 0xFF). The method returns null if construction fails.
	 */
	public static String get0HBString(byte[] buf) {
		try {
			return (String)NEWSTRING.newInstance(new Object[]{buf,ZERO});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}
	
    /**
     * A trailing s or S takes "es" only after a vowel that isVowel accepts, so "gas" gives "gases"
     * and "class" stays unchanged. A trailing i or y becomes "ies", so "city" gives "cities". Any
     * other word takes "s".
     */
    public static String toPlural(String src) {
        if( src.endsWith("s") || src.endsWith("S") )
            if( isVowel(src.charAt(src.length()-2)) ) return src+"es";
            else return src;
        if( 
            src.endsWith("i") 
            || src.endsWith("I") 
            || src.endsWith("y")
            || src.endsWith("Y")
        ) 
            return src.substring(0,src.length()-1) + "ies";
        else return src+"s";
    }

    /**
     * Chooses "an" when the first char passes isVowel, so "apple" gives "an apple". Empty input
     * throws.
     */
    public static String accord(String src) {
        if( isVowel(src.charAt(0)) ) {
            return "an " + src;
        } else {
            return "a " + src;
        }
    }
    
    /**
     * Returns true only for a, e, i and o, in either case.
     */
    private static boolean isVowel(char letter) {

        switch (letter) {
            case 'A' :
            case 'a' :
                return true;
            case 'E' :
            case 'e' :
                return true;
            case 'I' :
			case 'i' :
				return true;
            case 'O' :
			case 'o' :
				return true;
        }
		return false;
    }
	
	/**
	 * Each key of defns maps to a Hashtable of subkey-to-name pairs. Keys are tried longest first,
	 * keys without the prefix are skipped, and the prefix is stripped from the rest. For each key
	 * that starts the text, the longest matching subkey becomes "${name}". For example, prefix
	 * "p.", {"p.ab": {"cd": "X"}} and "abcdef" give "ab${X}ef".
	 */
	public static String reverseSubstitute(
		String text, 
		String prefix, 
		Hashtable defns) {
		
		if( text == null ) return null;
		int sl = text.length();
		if( sl == 0 ) return "";
		
		
		int n = defns.size();
		String[] prefixes = new String[n];
		int i = 0;
		for(Enumeration ks = defns.keys(); ks.hasMoreElements();) {
			prefixes[i++] = (String)ks.nextElement();
		}
		if( n > 1 ) {
			// Arrays.sort on objects is stable, so keys of equal length keep their enumeration
			// order.
			Arrays.sort(prefixes,LONGEST_STRING_COMPARATOR);
		}
		
		int pl = prefix == null ? 0 : prefix.length();
		
		for(i = 0; i < n; i++ ) {
			
			String key = prefixes[i];
			Hashtable pairs = (Hashtable)defns.get(key);
			
			if( pl > 0 ) {
				if( !key.startsWith(prefix) ) continue;
				key = key.substring(pl);
			}

			if( !text.startsWith(key) ) continue;

			String suf = text.substring(key.length());
			
			int k = pairs.size();
			String[] subkeys = new String[k];
			int j = 0;
			for(Enumeration ks = pairs.keys(); ks.hasMoreElements();) {
				subkeys[j++] = (String)ks.nextElement();
			}
			if( k > 1 ) {
				Arrays.sort(subkeys,LONGEST_STRING_COMPARATOR);
			}

			for(j = 0; j < k; j++ ) {
				
				String subkey = subkeys[j];
				if( suf.startsWith(subkey) ) {
					
					// text is rewritten in place, so later keys test the already substituted text.
					text = 
						key + 
						"${" + pairs.get(subkey) + "}" +
						suf.substring(subkey.length());
					
					break;					
					
				}
				
			}
			
		}
		
		return text;
		
	}	
		
	public static String getInputdLine(String prompt,boolean trimSpace) {

		try {

			if (!Checker.isDummy(prompt)) {
				 
				System.out.print(prompt);
			}
			StringBuffer answ = new StringBuffer();
			// Reads System.in byte by byte until end of stream or '\n'. A backspace or 255 removes
			// the last char, and trimSpace drops every whitespace char, including '\r'.
			for(;;) {
				int c = System.in.read();
				if( c<0 ) break;
				if( c == '\n' ) break;
				if( c == '\b' || c == 255 ) {
					if( !Checker.isDummy(answ) ) answ.setLength(answ.length()-1);
					continue;
				}				
				if( trimSpace && Character.isWhitespace((char)c) ) continue;
				answ.append((char)c);
			}
			
			// Without trimSpace, one trailing whitespace char is removed, such as the '\r' from a
			// CRLF ending.
			if( !trimSpace && answ.length() > 0 && 
			  Character.isWhitespace(answ.charAt(answ.length()-1)) ) {
				answ.setLength(answ.length()-1);
			}
			
			return Checker.isDummy(answ) ? null : answ.toString();

		} catch (Exception e) {
		}

		return null;

	}
	
	public static String simpleHTML(String html) {
		
		// Swaps the whole prefix up to the end of the first lowercase "<html" tag for a bare
		// "<html>". For example, "<!DOCTYPE x><html lang=en><body>" gives "<html><body>". isHtml
		// matches case-insensitively but indexOf does not, so "<HTML" input takes the unchanged
		// branch.
		if (isValidString(html) && isHtml(html)) {
			int htmlTagP = html.indexOf("<html");
			
			if( htmlTagP > -1 ) {
				int htmlEndP = html.indexOf('>', htmlTagP);
				return new StringBuffer()
								.append("<html>")
								.append(html.substring(htmlEndP + 1))
								.toString();
			} else {
				// does not have html tag 
				return html;
			}
		} else {
			return html;
		}
	}
	
	/**
	 * Puts a backslash before each backslash and dollar sign, so that replaceAll inserts them
	 * literally. For example, "$1" becomes "\$1". A string with neither is returned as the same
	 * instance.
	 */
	public static String quoteReplacement(String s) {
        if ((s.indexOf('\\') == -1) && (s.indexOf('$') == -1))
            return s;
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                sb.append('\\');
				sb.append('\\');
            } else if (c == '$') {
                sb.append('\\'); 
				sb.append('$'); 
	    } else {
                sb.append(c);
	    }
	}
        return sb.toString();
    }
	
	public final static String truncateToVarcharSize(String source) {
		if (source == null) return null;
		// Strings shorter than 4000 chars pass through unchanged. Longer ones keep their first
		// 3990 chars plus " ...", so 5000 chars become 3994.
		if (source.length() < 4000) {
			return source;
		} else {
			return new StringBuffer()
							.append(source.substring(0, 3990))
							.append(" ...")
							.toString();
		}
	}
}
