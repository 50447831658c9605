package com.ixdeto.common.code;

import java.util.Map;

/**
 * 编码生成器
 */
public interface CodeGenerator {

    /**
     * 根据模板生成唯一编码
     */
    public String generate(String templateName,String prefix,Map<String,Object> params);
	
}
