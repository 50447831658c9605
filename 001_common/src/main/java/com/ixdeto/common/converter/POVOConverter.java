/*
 * Declares conversion between PO and VO both ways, from arbitrary objects, and for lists, on top
 * of the generic BeanConverter methods; implementations also expose both class tokens.
 */
package com.ixdeto.common.converter;

import java.util.List;

public interface POVOConverter<VO, PO> extends BeanConverter {

    Class<VO> getVOClass();

    Class<PO> getPOClass();

    VO voFromPO(PO p);

    PO poFromVO(VO vo);

    VO voFromObject(Object obj);

    PO poFromObject(Object obj);

    List<VO> voListFromPOList(List<PO> poList);

    List<PO> poListFromVOList(List<VO> voList);

    List<VO> voListFromList(List<?> objList);

    List<PO> poListFromList(List<?> objList);
}
