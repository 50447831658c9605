/*
 * Builds Bean objects from JSON for fastjson. The parser's next object is read as a JSONObject,
 * the requested class is instantiated reflectively, and its a, b and c strings are copied in. The
 * main method wires this deserializer into a MyParserConfig for Bean.
 */
package com.ixdeto.common.validation;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.JavaBeanDeserializer;

import java.lang.reflect.Type;

public class BeanDeserializer extends JavaBeanDeserializer{

    public BeanDeserializer(ParserConfig config, Class<?> clazz) {
        super(config, clazz);
    }

    @Override
    protected <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName, Object object,
                               int features, int[] setFlags) {
        JSONObject obj = parser.parseObject();
        // A null value for the bean gives a null bean.
        if (obj == null) {
            return null;
        }

        // A generic type would fail this cast, and the class also needs an accessible no-arg
        // constructor.
        Class clazz = (Class) type;

        try {
            Object bean = clazz.newInstance();
            Bean b = (Bean) bean;
            // Absent keys give null values rather than errors.
            b.setA(obj.getString("a"));
            b.setB(obj.getString("b"));
            b.c(obj.getString("c"));
            System.out.println(bean);
            return (T) bean;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        MyParserConfig beanParserConfig = new MyParserConfig();
        BeanDeserializer beanDeserializer = new BeanDeserializer(beanParserConfig, Bean.class);
        // Registering through MyParserConfig also records Bean, so lookups for its subclasses
        // resolve to this deserializer.
        beanParserConfig.putDeserializer(Bean.class, beanDeserializer);

        OBJ obj = JSONObject.parseObject("{name: 'haha', bean: {a: 'aa', b: 'bb', c: 'cc'}}", OBJ.class, beanParserConfig);

        System.out.println(obj);
    }
}
