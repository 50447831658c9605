/*
 * Converts between a view object and a persistence object by creating an empty instance of the
 * target class and copying same-named bean properties onto it with Spring BeanUtils. Both classes
 * are resolved once per instance, when the fields are initialised, from the type arguments of the
 * runtime class's generic superclass. Single and list conversions all go through the two
 * class-taking helpers.
 */
package com.ixdeto.common;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

@SuppressWarnings("unchecked")
public abstract class AbstractBaseDomain<VO, PO> implements BaseDomain<VO, PO> {

	protected final Logger log = LoggerFactory.getLogger(getClass());

	private final Class<VO> voClass = this.<VO>getGenericClazz(0);
	private final Class<PO> poClass = this.<PO>getGenericClazz(1);

	/**
	 * Reads the type argument at the given index from the runtime class's generic superclass. A
	 * concrete subclass must therefore extend this class directly with type arguments, or the cast
	 * to ParameterizedType fails. A type-variable argument resolves to its first bound.
	 */
	private <T> Class<T> getGenericClazz(int index) {
		Type superClass = getClass().getGenericSuperclass();
		Type type = ((ParameterizedType) superClass).getActualTypeArguments()[index];
		if (type instanceof TypeVariable<?>) {
			return (Class<T>) ((TypeVariable<?>) type).getBounds()[0];
		}
		return (Class<T>) type;
	}

	protected VO buildFromPO(PO record, Class<VO> voClass) {
		if (record == null) {
			return null;
		}

		VO vo = null;
		try {
			// Needs an accessible no-arg constructor; without one a RuntimeException is thrown.
			vo = voClass.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

		BeanUtils.copyProperties(record, vo);
		return vo;
	}

	protected PO buildFromVO(VO vo, Class<PO> poClass) {
		if (vo == null) {
			return null;
		}

		PO record = null;
		try {
			record = poClass.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		BeanUtils.copyProperties(vo, record);
		return record;
	}

	@Override
	public VO buildFromPO(PO record) {
		return buildFromPO(record, voClass);
	}

	@Override
	public PO buildFromVO(VO vo) {
		return buildFromVO(vo, poClass);
	}

	@Override
	public List<PO> buildFromVOList(List<VO> voList) {
		List<PO> results = new ArrayList<>();
		// A null element becomes a null entry, and a null list throws NullPointerException when
		// the loop starts.
		for (VO vo : voList) {
			results.add(buildFromVO(vo));
		}
		return results;
	}

	@Override
	public List<VO> buildFromPOList(List<PO> poList) {
		List<VO> results = new ArrayList<>();
		for (PO po : poList) {
			results.add(buildFromPO(po));
		}
		return results;
	}

}
