/*
 * Tidy node that exposes its protected type, element name and text so NotifyingLexer can report
 * it.
 */
package com.welvivio.util.string;

import org.w3c.tidy.Lexer;
import org.w3c.tidy.Node;
import org.w3c.tidy.TagTable;

public class ObserverNode extends Node {
  public ObserverNode(){}

  public ObserverNode(short type, byte[] textarray, int start, int end) {
    super(type, textarray, start, end);
  }

  public ObserverNode(short type, byte[] textarray, int start, int end, String element, TagTable tt) {
    super(type, textarray, start, end, element, tt);
  }

  public short getType(){
    return type;
  }

  public String getName(){
    return element;
  }

  /**
   * Decodes the bytes from start to end with Lexer.getString; returns null when the node holds no
   * text array.
   */
  public String getContent(){
    if (textarray==null)
      return null;
    return Lexer.getString(textarray, start, end - start);
  }
}
