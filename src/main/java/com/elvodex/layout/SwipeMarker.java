/*
 * Empty marker interface; it declares no methods for implementors.
 */
package com.elvodex.layout;

public interface SwipeMarker {
}
