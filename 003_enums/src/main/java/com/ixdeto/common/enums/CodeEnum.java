/*
 * Combines a code of type T and a name into one contract.
 */
package com.ixdeto.common.enums;

public interface CodeEnum<T> extends HasCode<T>, HasName {

}
