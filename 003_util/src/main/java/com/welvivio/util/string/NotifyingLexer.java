/*
 * Extends the Tidy lexer so that each node it creates is also reported to an HTMLListener as text,
 * start tag, end tag or empty tag. The constructor uses reflection to read the lexer's private
 * node list and the configuration's tag table. The newNode overloads then create ObserverNode
 * objects and hand them to registerNode, which adds them to that list and notifies the listener.
 * If the node list cannot be read, the overloads fall back to the superclass and nothing is
 * reported. setListener has to be called before lexing, since earlier nodes are not replayed.
 */
package com.welvivio.util.string;

import com.welvivio.util.reflect.Privileged;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Vector;

import org.w3c.tidy.Configuration;
import org.w3c.tidy.Lexer;
import org.w3c.tidy.Node;
import org.w3c.tidy.StreamIn;
import org.w3c.tidy.TagTable;

public class NotifyingLexer extends Lexer {
  /**
   * Looked up once per class; either may be null when its field cannot be found.
   */
  private static final Field NODELIST, TT;
  static {
    NODELIST = Privileged.getDeclaredFieldNoThrow(Lexer.class, "nodeList");
    TT = Privileged.getDeclaredFieldNoThrow(Configuration.class, "tt");
  }

  private Vector _nodeList;

  private Configuration _configuration;

  private TagTable _tt;

  private Node _document;

  private HTMLListener _listener;

  public NotifyingLexer(StreamIn in, Configuration configuration) {
    super(in, configuration);
    // Lexer error output goes to standard error with autoflush.
    this.errout = new PrintWriter(System.err, true);
    // Links the input stream back to this lexer instance.
    in.lexer = this;
    _configuration = configuration;

    if (NODELIST != null) {
    // The Vector read here is the one held by the superclass, so nodes added in registerNode land
    // in the lexer's own list. The read runs inside doPrivileged, and any failure is printed and
    // leaves the field null.
    _nodeList = (Vector)AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
           try {
            return NotifyingLexer.NODELIST.get(NotifyingLexer.this);
          } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
          } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
          } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
          } catch (LinkageError e) {
            e.printStackTrace();
            return null;
          }
        }
      });
      }
    if (TT != null){
    _tt = (TagTable)AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
          try {
            // The tag table lets ObserverNode resolve element names; if it cannot be read, null is
            // passed to the node constructor.
            return NotifyingLexer.TT.get(NotifyingLexer.this._configuration);
          } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
          } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
          } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
          } catch (LinkageError e) {
            e.printStackTrace();
            return null;
          }
        }
      });
    }
  }

  private Node registerNode(ObserverNode node){
    _nodeList.addElement(node);
    // The first node created is treated as the document root; it is kept but never reported.
    if (_document == null)
      _document = node;
    if (_listener != null && node != _document) {
      String name = node.getName();
      switch (node.getType()) {
        case 4: // text node
          {
            String content = node.getContent();
            if (content != null)
              _listener.text(content);
          }
          break;
        case 5: // start tag
          _listener.nodeStart(name);
          break;
        case 6: // end tag
          _listener.nodeEnd(name);
          break;
        case 7: // start-end tag
          _listener.emptyNode(name);
          break;
      }
    }
    return node;
  }

  public Node newNode() {
    if (_nodeList != null) {
      ObserverNode node = new ObserverNode();
      return registerNode(node);
    }
    return super.newNode();
  }

  public Node newNode(short type, byte[] textarray, int start, int end, String element) {
    if (_nodeList != null) {
      ObserverNode node = new ObserverNode(type, textarray, start, end, element, _tt);
      return registerNode(node);
    }
    return super.newNode(type, textarray, start, end, element);
  }

  public Node newNode(short type, byte[] textarray, int start, int end) {
    if (_nodeList != null) {
      ObserverNode node = new ObserverNode(type, textarray, start, end);
      return registerNode(node);
    }
    return super.newNode(type, textarray, start, end);
  }

  public void setListener(HTMLListener listener){
    _listener = listener;
  }
}
