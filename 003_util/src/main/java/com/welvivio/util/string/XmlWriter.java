package com.welvivio.util.string;

import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;

public class XmlWriter {
	
	private StringBuffer sb;
	private OutputStream os;
	private boolean _compact, _escape;
	
	/**
	 * Simple interface to walk collections
	 * 
	 */
	public interface IWalker {
		public boolean walkOn(XmlWriter xw, Object on, int th);
	}
	
	/**
	 * Simple utility to walk collections
	 * 
	 * @param c
	 * @param walker
	 * @param xw
	 */
	public static void walkOn(Collection c, IWalker walker, XmlWriter xw) {
		walkOn(c, walker, xw, 0);
	}
	
	/**
	 * Simple utility to walk collections
	 * 
	 * @param c
	 * @param walker
	 * @param xw
	 */
	public static void walkOn(Collection c, IWalker walker, XmlWriter xw, int baseIndex) {
		// A null collection writes nothing.
		if(c == null) return;
		Iterator it = c.iterator();
		int i = baseIndex;
		while(it.hasNext()) {
			// Stops at the first element for which the walker returns true; indexes count up from
			// baseIndex, one per element, including null elements.
			if(walker.walkOn(xw, it.next(), i++))
				return;
		}
	}
	
	public static class DefWalker implements IWalker {

		public static final String ITEM = "Item";
		public static final String INDEX = "Index";
		
		protected String tagName;
		protected int indent;
		
		public DefWalker() {
			this(null, 0);
		}

		/**
		 * A null or empty tag falls back to "Item".
		 */
		public DefWalker(String tag, int in) {
			if(tag == null || tag.length() == 0)
				tagName = ITEM;
			else
				tagName = tag;
			indent = in;
		}
		
		public boolean walkOn(XmlWriter xw, Object on, int th) {
			if(canWalk(on, th))
				doWalk(xw, on, th);
			return stopWalk(on, th);
		}
		
		protected boolean canWalk(Object on, int th) {
			if(on != null)
				return true;
			return false;
		}
		
		protected void doWalk(XmlWriter xw, Object on, int th) {
			// The start tag is left open so it can become either "<Item/>" or "<Item>" below.
			xw.newIndentLine(indent).beginTag(tagName, false);
			String at = getIndexTag();
			boolean hasAt = at != null && at.length() > 0;
			if (hasAt) {
				// With an index tag the element is closed at once and the index goes inside it as
				// a child, e.g. "<Index>3</Index>" for th = 3.
				xw.close(false);
				xw.newIndentLine(indent + 1).tag(at, Integer.toString(th), false);
			}
			// A null value with an index tag still needs an explicit end tag, because the start
			// tag was already closed with '>'; without an index tag it collapses to "<Item/>".
			if (on == null)
				if (hasAt ) xw.newIndentLine(indent).endTag(tagName); 
				else xw.close(true);
			else {
				if(!hasAt)
					xw.close(false);
				// Children of the value are written one level deeper; indent is restored
				// afterwards, so a subclass walkIn that throws leaves it incremented.
				indent++;
				walkIn(xw, on);
				indent--;
				xw.newIndentLine(indent).endTag(tagName);
			}
		}
		
		protected void walkIn(XmlWriter xw, Object on) {
			xw.newIndentLine(indent).value(on, false);
		}

		/**
		 * Returning true here ends walkOn after the current element.
		 */
		protected boolean stopWalk(Object on, int th) { return false; }
		
		/**
		 * Return null or empty from an override to drop the index child.
		 */
		protected String getIndexTag() { return INDEX; }
		
	}
	
	/**
	 * Blank constructor
	 *
	 */
	public XmlWriter() {
		this(null, false, false);
	}
	
	/**
	 * Set escape value
	 * 
	 * @param escape
	 */
	public XmlWriter(boolean escape) {
		this(null, false, escape);
	}
	
	/**
	 * Construct with receiver
	 *
	 */
	public XmlWriter(Object receiver) {
		this(receiver, false, false);
	}
	
	/**
	 * Construct with receiver and escape
	 *
	 */
	public XmlWriter(Object receiver, boolean escape) {
		this(receiver, false, escape);
	}
	
	/**
	 * Construct with receiver and escape and
	 * compact flags
	 *
	 */
	public XmlWriter(Object receiver, boolean compact, boolean escape) {
		setReceiver(receiver);
		_compact = compact;
		_escape = escape;
	}
	
	/**
	 * Begin normal tag (ends with '>')
	 * 
	 * @param tagName
	 */
	public XmlWriter beginTag(String tagName) {
		return beginTag(tagName, true);
	}
	
	/**
	 * Begin tag (ends with '>' only if close is set)
	 * 
	 * @param tagName
	 * @param close
	 */
	public XmlWriter beginTag(String tagName, boolean close) {
		// A null from the conditional appends nothing, leaving the tag open for attributes.
		return append("<").append(tagName, false).append(close ? ">" : null);
	}
	
    public XmlWriter attribute(String attrName, Object val) {
        // With a null name or value this closes the open tag with '>' instead of writing an
        // attribute.
        if (val == null || attrName == null)
            return append(">");
        return attribute(attrName, val, false);
    }

    public XmlWriter attribute(String attrName, Object val, boolean close) {
        if (val == null || attrName == null) return this;
        return
        	this.append(" ").append(attrName, false).
        		append("=\"").append(val.toString(), true).
        			append("\"").append(close ? ">" : null);
    }
    
    /**
     * Add value
     * @param val
     * @param bCD whether to tag output as CDATA or not
     */
    public XmlWriter value(Object val, boolean bCD) {
    	    	
        // Only non-CDATA text is escaped, since CDATA content must stay literal.
        if (val == null) return this;    	
        return
        	this.append(bCD ? "<![CDATA[" : null).
        		append(val.toString(), !bCD).
        			append(bCD ?  "]]>" : null);
    }
    
    /**
     * Insert single tag with value
     * 
     * @param tagName
     * @param val
     */
    public XmlWriter tag(String tagName, Object val) {
    	return tag(tagName, val, false);
    }

    /**
     * Insert single tag with value
     * 
     * @param tagName
     * @param val
     */
    public XmlWriter tag(String tagName, Object val, boolean bCD) {
    	    	
        // A null value becomes a self-closing tag such as "<Name/>".
        if (val == null) return append("<").append(tagName, false).append("/>");         
        return
        	beginTag(tagName).
        			value(val, bCD).
        				endTag(tagName);
    }
    
    /**
     * Write tag end
     * @param tagName
     */
    public XmlWriter endTag(String tagName) {
    	return append("</").append(tagName, false).append(">");
    }

    /**
     * Write tag close
     * @param tag whether to close as an empty tag ("/>") or not (">")
     */    
    public XmlWriter close(boolean tag) {    	
    	return append(tag ? "/>" : ">");
    }

    /**
     * Terminate line
     *
     */
    public XmlWriter newline() {
    	// Compact mode writes no newline or indent, so the output is a single line.
    	return append(_compact ? null : "\n");
    }
    
    /**
     * Insert indent spaces
     *
     */
    public XmlWriter indent(int by) {
        if(!_compact)
		    while(by-- > 0)
		    	append(" ");
        return this;
    }

    /**
     * Terminate line, insert indent spaces
     *
     */
    public XmlWriter newIndentLine(int by) {
    	return newline().indent(by);
    }
    
    public XmlWriter append(String val) {
        return append(val, _escape);
    }

    /**
     * Tag names and attribute names are passed with escape false so their characters are written
     * as given.
     */
    public XmlWriter append(String val, boolean escape) {
        if (val != null) {
            if(escape)
            	val = HTMLBuilder.uuencode(val, null);
            try {
                if (os != null)
                    os.write(val.getBytes());
                else {
                    // The buffer is created lazily, so getReceiver returns null until something
                    // has been written when no receiver was given.
                    if (sb == null)
                        sb = new StringBuffer();
                    sb.append(val);
                }
            } catch (Exception e) { throw new RuntimeException(e); }
        }
        return this;
    }
    
    public Object getReceiver() {
    	if (os == null)
    		return sb;
    	return os;
    }
    
    public void setReceiver(Object r) {
    	sb = null;
    	os = null;
    	
    	// Any receiver that is neither an OutputStream nor a StringBuffer is ignored and output
    	// goes to a new internal buffer.
    	if (r instanceof OutputStream)
    		os = (OutputStream)r;
    	else if (r instanceof StringBuffer)
    		sb = (StringBuffer)r;
    }
    
    /**
     * Gets the compact value
     */
    public boolean isCompact() { return _compact; }
    
    /**
     * Sets the compact value
     * @param bCompact
     */
    public void setCompact(boolean bCompact) { _compact = bCompact; }
    
    /**
     * Gets the escape value
     */
    public boolean isEscape() { return _escape; }
    
    /**
     * Sets the escape value
     * 
     * @param escape
     */
    public void setEscape(boolean escape) { _escape = escape; }

}
