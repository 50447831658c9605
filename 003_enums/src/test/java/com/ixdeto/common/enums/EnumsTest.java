/*
 * Checks enum lookups: the description for a code, and the code and name getters. Codes with no
 * entry give an empty string from EcpPushErrorTypeEnum but null from JumpTypeEnum and
 * ShareTypeEnum.
 */
package com.ixdeto.common.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EnumsTest {

    @Test
    public void looksUpDescriptionsAndMessages() {
        assertEquals("正常", EcpPushErrorTypeEnum.getDesc(10));
        assertEquals("异常详细收货地址", EcpPushErrorTypeEnum.getDesc(6));
        assertEquals("", EcpPushErrorTypeEnum.getDesc(99));
        assertEquals("积分兑换", JumpTypeEnum.getDesc(10));
        // Zero here and two below match no entry, so getDesc returns null.
        assertNull(JumpTypeEnum.getDesc(0));
        assertEquals("商品Code", ShareTypeEnum.getDesc(5));
        assertNull(ShareTypeEnum.getDesc(2));
        assertEquals(2, ClearanceWayTypeEnum.CC.getCode());
        assertEquals("个人", ClearanceWayTypeEnum.CC.getName());
        assertEquals(4, PackagePushStatusEnum.PUSHING.getCode());
        assertEquals("推送失败", PackagePushStatusEnum.PUSH_FAILED.getName());
    }
}
