/*
 * Names the PO/VO converter contract as a domain type.
 */
package com.ixdeto.common.converter;

public interface BaseDomain<VO,PO> extends POVOConverter<VO, PO> {

	
}
