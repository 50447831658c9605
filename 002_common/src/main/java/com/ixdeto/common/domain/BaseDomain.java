package com.ixdeto.common.domain;

import com.ixdeto.common.converter.POVOConverter;

/***
 * 
 * @desc  xxx必须实现全字段的VO-PO转换
 */

public interface BaseDomain<VO,PO> extends POVOConverter<VO, PO>{

	
}
