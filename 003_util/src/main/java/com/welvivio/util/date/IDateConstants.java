package com.welvivio.util.date;

/**
 * Marker of the date constants shared by the date classes; it holds none of its own.
 */
public interface IDateConstants {
}
