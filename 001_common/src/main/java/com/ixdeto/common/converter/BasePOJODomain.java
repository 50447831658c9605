/*
 * Adds the DTO conversions to the PO/VO domain contract.
 */
package com.ixdeto.common.converter;

public interface BasePOJODomain<VO,PO,DTO> extends BaseDomain<VO, PO>, POJOConverter<VO,PO,DTO> {

	
}
