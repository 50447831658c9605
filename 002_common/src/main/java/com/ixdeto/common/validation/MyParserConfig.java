/*
 * Extends fastjson's ParserConfig so that a deserializer registered for a class also serves its
 * subclasses. putDeserializer records each registered type in order. Class-based lookup swaps the
 * requested class for the first recorded supertype before delegating.
 */
package com.ixdeto.common.validation;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.util.FieldInfo;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class MyParserConfig extends ParserConfig {

    private List<Class> types = new LinkedList<Class>();

    @Override
    public void putDeserializer(Type type, ObjectDeserializer deserializer) {
        super.putDeserializer(type, deserializer);
        // This cast runs after the parent registration, so a non-Class type such as a
        // parameterized type is registered and then throws ClassCastException.
        types.add((Class) type);
    }

    @Override
    public ObjectDeserializer getDeserializer(Type type) {
        return super.getDeserializer(type);
    }

    @Override
    public ObjectDeserializer getDeserializer(Class<?> clazz, Type type) {
        // With Bean recorded, a lookup for BeanA matches Bean and returns Bean's deserializer.
        for (Class t : types) {
            if (t.isAssignableFrom(clazz)) {
                clazz = t;
                type = t;
                break;
            }
        }
        return super.getDeserializer(clazz, type);
    }

    @Override
    public ObjectDeserializer getDeserializer(FieldInfo fieldInfo) {
        return super.getDeserializer(fieldInfo);
    }
}
