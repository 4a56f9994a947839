/*
 * Receives tag starts, tag ends, empty tags and text while HTML is lexed.
 */
package com.welvivio.util.string;

public interface HTMLListener {
    public void nodeStart(String name);
    public void nodeEnd(String name);
    public void emptyNode(String name);
    public void text(String text);
}
