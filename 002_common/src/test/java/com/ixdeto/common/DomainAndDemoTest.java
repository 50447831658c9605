/*
 * Covers several pieces of the common module: AbstractBaseDomain conversions between a PO and a
 * VO, the message formats of the service exceptions, an @AfterCopyProperties hook on BeanUtil
 * copies, the fastjson deserializer demo and FileUploadResp. The tests are independent of each
 * other. The hook test builds its own Spring context, and the fastjson test builds its own parser
 * config and swaps System.out to capture what the demo prints.
 */
package com.ixdeto.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdeto.common.converter.AfterCopyProperties;
import com.ixdeto.common.enums.CommonErrorCode;
import com.ixdeto.common.exception.CodeEnumConvertException;
import com.ixdeto.common.fileupload.FileUploadResp;
import com.ixdeto.common.spring.BeanConverterManager;
import com.ixdeto.common.utils.BeanUtil;
import com.ixdeto.common.validation.Bean;
import com.ixdeto.common.validation.BeanA;
import com.ixdeto.common.validation.BeanDeserializer;
import com.ixdeto.common.validation.MyParserConfig;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class DomainAndDemoTest {

    public static class UserVO implements Serializable {
        private String name;
        private Integer age;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getAge() { return age; }
        public void setAge(Integer age) { this.age = age; }
    }

    /**
     * Has a secret field that the VO lacks, so a VO to PO conversion leaves it null.
     */
    public static class UserPO implements Serializable {
        private String name;
        private Integer age;
        private String secret;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getAge() { return age; }
        public void setAge(Integer age) { this.age = age; }
        public String getSecret() { return secret; }
        public void setSecret(String secret) { this.secret = secret; }
    }

    /**
     * Only the type arguments are given; the conversions below rely on them alone.
     */
    public static class UserDomain extends AbstractBaseDomain<UserVO, UserPO> {
    }

    private static UserPO po(String name, int age) {
        UserPO po = new UserPO();
        po.setName(name);
        po.setAge(age);
        po.setSecret("s");
        return po;
    }

    @Test
    public void domainBuildsVosAndPosInOrder() {
        UserDomain domain = new UserDomain();
        UserVO vo = domain.buildFromPO(po("a", 1));
        assertEquals("a", vo.getName());
        assertEquals(Integer.valueOf(1), vo.getAge());
        assertNull(domain.buildFromPO(null));
        // A null element maps to null at the same index, so the output stays aligned with the
        // input.
        List<UserVO> vos = domain.buildFromPOList(Arrays.asList(po("x", 2), null, po("y", 3)));
        assertEquals("x", vos.get(0).getName());
        assertNull(vos.get(1));
        assertEquals("y", vos.get(2).getName());
        List<UserPO> pos = domain.buildFromVOList(Collections.singletonList(vo));
        assertEquals("a", pos.get(0).getName());
        // secret has no source in UserVO, so it comes back null even though the original PO had
        // "s".
        assertNull(pos.get(0).getSecret());
    }

    @Test
    public void exceptionsCarryTheAppId() {
        com.ixdeto.common.exception.BaseServiceException e =
                new com.ixdeto.common.exception.BaseServiceException(CommonErrorCode.ILLEGAL_PARAM, "坏参数");
        // The message is prefixed with [appId:errorCode], and the test run is expected to have the
        // app id ixdeto-test.
        assertEquals("[ixdeto-test:CM0002]坏参数", e.getMessage());
        assertEquals("ixdeto-test", e.getAppId());
        // When a cause is given instead of a text, the error code's own message follows the
        // prefix.
        assertEquals("[ixdeto-test:CM0002]非法参数", new com.ixdeto.common.exception.BaseServiceException(
                CommonErrorCode.ILLEGAL_PARAM, new IllegalStateException()).getMessage());
        assertEquals("CM0011", CommonErrorCode.VALID_FAIL.getErrorCode());
        CodeEnumConvertException conversion = new CodeEnumConvertException("不能转换");
        assertEquals("CM0015", conversion.getErrorCode());
        assertEquals("[ixdeto-test:CM0015]不能转换", conversion.getMessage());

        BaseErrorCode notFound = new BaseErrorCode() {
            public String getPrefix() { return "T"; }
            public String getErrorCode() { return "T1"; }
            public String getMessage() { return "没找到"; }
        };
        // The BaseServiceException in this package adds no prefix: the error message and the extra
        // text are joined with a colon and a space, and with no text the message stands alone.
        assertEquals("没找到: id 7", new BaseServiceException(notFound, "id 7").getMessage());
        assertEquals("没找到", new BaseServiceException(notFound).getMessage());
        // With three arguments, the given text replaces the error code's message entirely.
        assertEquals("替换", new BaseServiceException(notFound, "替换", null).getMessage());
    }

    public static class Hooks {
        /**
         * No property name is given; the test expects the hook to run after each UserPO to UserVO
         * copy and to overwrite the copied name.
         */
        @AfterCopyProperties
        public void mark(UserPO po, UserVO vo) {
            vo.setName(po.getName() + "!");
        }
    }

    @Test
    public void afterCopyHookRunsOnBeanUtilCopies() {
        try (AnnotationConfigApplicationContext context =
                     new AnnotationConfigApplicationContext(BeanConverterManager.class, Hooks.class)) {
            assertEquals("z!", BeanUtil.buildFrom(po("z", 4), UserVO.class, false).getName());
        }
    }

    /**
     * Wraps a BeanA so that a nested object is parsed through the custom parser config.
     */
    public static class Holder {
        private BeanA item;

        public BeanA getItem() { return item; }
        public void setItem(BeanA item) { this.item = item; }
    }

    @Test
    public void fastjsonDemoFillsNestedBeans() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The demo prints its result, so stdout is redirected into a buffer and restored in
        // finally even if main throws.
        System.setOut(new PrintStream(buffer));
        try {
            BeanDeserializer.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The buffer text is also the failure message, so a mismatch shows what was actually
        // printed.
        assertTrue(buffer.toString(), buffer.toString().contains("OBJ{name=haha, bean=Bean{a=aa, b=bb, c=cc}}"));

        MyParserConfig config = new MyParserConfig();
        config.putDeserializer(Bean.class, new BeanDeserializer(config, Bean.class));
        // The input uses unquoted keys and single-quoted values; d has no place in BeanA's output
        // and b, being absent, stays null.
        Holder holder = JSONObject.parseObject("{item: {a: '1', c: '3', d: '4'}}", Holder.class, config);
        assertEquals("BeanA{a=1, b=null, c=3}", holder.getItem().toString());
        Holder empty = JSONObject.parseObject("{item: null}", Holder.class, config);
        // A null item stays null instead of becoming an empty BeanA.
        assertNull(empty.getItem());
    }

    @Test
    public void fileUploadRespIsABaseDO() {
        ByteArrayInputStream content = new ByteArrayInputStream(new byte[]{1});
        // Typed as BaseDO to prove that FileUploadResp extends it; the getters are then reached
        // through a cast.
        BaseDO resp = new FileUploadResp(content, "http://files/1");
        assertEquals(content, ((FileUploadResp) resp).getFileContent());
        assertEquals("http://files/1", ((FileUploadResp) resp).getFileUrl());
    }
}
