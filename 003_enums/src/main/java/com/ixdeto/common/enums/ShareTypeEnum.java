/*
 * Share types whose statuses match the same-named JumpTypeEnum constants, each with its own
 * description; getDesc looks one up by status.
 */
package com.ixdeto.common.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum ShareTypeEnum {
	
	ARTICLE(1,"专题ID"), PRODUCT(5,"商品Code"), STORY(6, "封面故事ID"),
	GROUP(7, "团购CODE"), POINT(10, "积分兑换商城");

    public final Integer status;
    public final String desc;

    public final static List<ShareTypeEnum> ALL = Collections.unmodifiableList(Arrays.asList(values()));
    ShareTypeEnum(Integer status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    /**
     * Statuses are sparse, so getDesc(2) returns null even though JumpTypeEnum maps 2. The first
     * match in declaration order wins.
     */
    public static String getDesc(int status) {
        for (ShareTypeEnum c : ALL) {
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
