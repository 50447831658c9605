/*
 * Combines an identifier of type T and a name into one contract.
 */
package com.ixdeto.common.enums;

public interface IdEnum<T> extends HasId<T>, HasName {
}
