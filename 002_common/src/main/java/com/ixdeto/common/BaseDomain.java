/*
 * Contract for converting single objects and lists between a VO type and a PO type.
 */
package com.ixdeto.common;

import java.util.List;

/**
 * built for VO convert
 */
public interface BaseDomain<VO, PO> {

	public VO buildFromPO(PO record);

	public PO buildFromVO(VO vo);

	public List<PO> buildFromVOList(List<VO> vo);

	public List<VO> buildFromPOList(List<PO> poList);

}
