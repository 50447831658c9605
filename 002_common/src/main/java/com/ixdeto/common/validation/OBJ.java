/*
 * Object of the fastjson demo holding a name and a nested Bean.
 */
package com.ixdeto.common.validation;

public class OBJ {

    private String name;
    private Bean bean;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bean getBean() {
        return bean;
    }

    public void setBean(Bean bean) {
        this.bean = bean;
    }

    @Override
    public String toString() {
        return "OBJ{name=" + name + ", bean=" + bean + "}";
    }
}
