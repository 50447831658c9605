package com.ixdeto.common.domain;

import com.ixdeto.common.converter.POJOConverter;

/***
 * 
 * @desc  xxx可根据实际情况选择性实现POJO或VO2PO
 * @param <VO> 对外
 * @param <PO> 对应数据表
 * @param <DTO> 对内
 */

public interface BasePOJODomain<VO,PO,DTO> extends BaseDomain<VO, PO>,POJOConverter<VO, PO, DTO>{

	
}
