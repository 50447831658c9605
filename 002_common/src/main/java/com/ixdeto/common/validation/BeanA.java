/*
 * Declares a subclass of Bean that adds no members.
 */
package com.ixdeto.common.validation;

public class BeanA extends Bean{
}
