/*
 * Extends the PO/VO converter with DTO conversions: single objects to and from DTOs, and the
 * matching list forms.
 */
package com.ixdeto.common.converter;

import java.util.List;

public interface POJOConverter<VO, PO, DTO> extends POVOConverter<VO, PO> {

    Class<DTO> getDTOClass();

    PO poFromDTO(DTO dto);

    VO voFromDTO(DTO dto);

    DTO dtoFromObject(Object obj);

    List<PO> poListFromDTOList(List<DTO> dtoList);

    List<DTO> dtoListFromPOList(List<PO> poList);

    List<DTO> dtoListFromList(List<?> objList);

}
