/*
 * Jump types, each holding an Integer status and a description in public final fields; getDesc
 * looks up a description by status.
 */
package com.ixdeto.common.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum JumpTypeEnum {

    ARTICLE(1,"专题ID"), LIST(2,"列表ID"), CATEGORY(3,"分类ID"), BRAND(4,"品牌ID"), PRODUCT(5,"商品Code"), STORY(6, "封面故事"),
    GROUP(7, "团购"), MY(8,"我的"), PRIVILEGE(9, "我的特权"), POINT(10, "积分兑换");

    public final Integer status;
    public final String desc;

    public final static List<JumpTypeEnum> ALL = Collections.unmodifiableList(Arrays.asList(values()));
    JumpTypeEnum(Integer status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    /**
     * Scans ALL linearly, and the Integer status unboxes for the int comparison. An unknown status
     * such as 11 returns null.
     */
    public static String getDesc(int status) {
        for (JumpTypeEnum c : ALL) {
            if (c.getStatus() == status) {
                return c.desc;
            }
        }
        return null;
    }

    public Integer getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }
}
