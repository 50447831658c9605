/*
 * Test enums for the converter tests. Color implements both CodeEnum with an Integer code and
 * IdEnum with a Long id, and the two values differ. YesNo maps to a Boolean through BooleanValue.
 */
package com.ixdeto.common;

import com.ixdeto.common.enums.BooleanValue;
import com.ixdeto.common.enums.CodeEnum;
import com.ixdeto.common.enums.IdEnum;

/**
 * Enums made for the tests: a code enum, an id enum and a boolean-valued enum.
 */
public class Enums {

    public enum Color implements CodeEnum<Integer>, IdEnum<Long> {
        RED(1, "红"), BLUE(2, "蓝");

        private final Integer code;
        private final String name;

        Color(Integer code, String name) {
            this.code = code;
            this.name = name;
        }

        public Integer getCode() {
            return code;
        }

        public Long getId() {
            // The id is ten times the code: RED gives 10L and BLUE gives 20L, so a conversion that
            // used the id instead of the code would produce different numbers.
            return code * 10L;
        }

        public String getName() {
            return name;
        }

        /**
         * Matches on code, not id: getEnumById(2) returns BLUE. An unknown or null argument
         * returns null.
         */
        public static Color getEnumById(Integer id) {
            for (Color color : values()) {
                if (color.code.equals(id)) {
                    return color;
                }
            }
            return null;
        }
    }

    public enum YesNo implements BooleanValue {
        YES, NO;

        public Boolean toBooleanValue() {
            // Only YES yields true; NO yields false.
            return this == YES;
        }
    }
}
