/*
 * Bean of the fastjson demo: a and b have setters, c is set through c(String).
 */
package com.ixdeto.common.validation;

public class Bean {

    private String a;
    private String b;
    private String c;

    public void setA(String a) {
        this.a = a;
    }

    public void setB(String b) {
        this.b = b;
    }

    public void c(String c) {
        this.c = c;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{a=" + a + ", b=" + b + ", c=" + c + "}";
    }
}
