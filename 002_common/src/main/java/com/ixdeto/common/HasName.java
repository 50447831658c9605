/*
 * Lets a type expose a display name as a String through getName.
 */
package com.ixdeto.common;

public interface HasName {

    String getName();
}
