/*
 * Marker interface with no members, used only as a type.
 */
package com.welvivio.util.io;

public interface IUploadConnection
{}
