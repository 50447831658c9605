/*
 * Looks up enum constants by id, code, boolean value, name or any getter, mostly through
 * reflection on values(). getById, getByCode and getByBooleanValue build a lookup per enum class
 * on first use, holding a lock on the enum class, and keep it in a static ConcurrentHashMap.
 * getByName and toMap rebuild from values() on every call. getAll supplies the constants for the
 * lookups and rejects classes that are not enums.
 */
package com.ixdeto.common.utils;

import com.ixdeto.common.enums.BooleanValue;
import com.ixdeto.common.enums.CodeEnum;
import com.ixdeto.common.enums.IdEnum;
import com.ixdeto.common.validation.Validation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EnumUtil {

	/**
	 * Per enum class, maps getCode() values to constants; a later constant with a duplicate code
	 * replaces the earlier one.
	 */
	private static final ConcurrentHashMap<Class, Map<Object, Object>> enumCodeCache = new ConcurrentHashMap<>();

	private static final ConcurrentHashMap<Class, Map<Object, Object>> enumIdCache = new ConcurrentHashMap<>();

	/**
	 * Per enum class, a two-slot array: index 0 holds the constant whose toBooleanValue is true,
	 * index 1 the false one.
	 */
	private static final ConcurrentHashMap<Class, Object[]> booleanValueCache = new ConcurrentHashMap<>();


	// 通过静态方法 getEnumById 找到枚举，再调用对应属性的 getter
	public static <T,V> V getPropertyById(Integer id,Class<T> cls,String propertyName) {
		if(id == null){
			return  null;
		}
		Method method;
		try {
			method = cls.getMethod("getEnumById", Integer.class);
			if (method == null) { return null; }
			Object result = method.invoke(null, id);
			if (result ==  null) {
				return null;
			}
			String getterName = "get" +  (propertyName.charAt(0)+"").toUpperCase() +propertyName.substring(1);
			method = cls.getMethod(getterName);
			if(method == null){
				return null;
			}else{
				return (V)method.invoke(result);
			}

		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds a new map on each call, keyed by the result of the named no-arg method, or by name()
	 * when methodName is null or blank.
	 */
	public static <T extends Enum> Map<Object, T>  toMap(Class<T> clazz, String methodName) {
		return enumConstantDirectory(clazz,methodName);
	}

	private static <T extends Enum> Map<Object, T> enumConstantDirectory(Class<T> clazz, String methodName) {
		T[] universe = getEnumConstantsShared(clazz);
		if (universe == null)
			throw new IllegalArgumentException(clazz.getName() +
					" is not an jialiReportEnum type");
		Map<Object, T> m = new HashMap<>(2 * universe.length);
		// A key method that is missing or fails stops the build of the map with a
		// RuntimeException; with duplicate keys the last constant wins.
		for (T constant : universe) {
			try {
				Object key = null;
				if(methodName != null && methodName.trim().length() > 0){
					Method method=constant.getClass().getMethod(methodName);
					key=method.invoke(constant);
				}
				else{
					key = constant.name();
				}
				m.put(key, constant);

			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Enum> T[] getEnumConstantsShared(Class<T> clazz) {
		if (!clazz.isEnum())
			return null;
		try {
			// setAccessible runs inside a privileged block. A class that is not an enum, or a
			// failed values() call, gives null, which the caller turns into
			// IllegalArgumentException.
			final Method values = clazz.getMethod("values");
			AccessController.doPrivileged(
					new PrivilegedAction<Void>() {
						public Void run() {
							values.setAccessible(true);
							return null;
						}
					});
			return (T[])values.invoke(null);
		}
		// These can happen when users concoct enum-like classes
		// that don't comply with the enum spec.
		catch (InvocationTargetException | NoSuchMethodException |
				IllegalAccessException ex) { return null; }
	}



	public static  < T> String  getNameById(Integer id,Class<T> cls) {
		// Reads the name property through getName; a null id or no matching enum gives an empty
		// string instead of null.
		String result = getPropertyById(id,cls,"name");
		return result == null ?"": result;
	}

	/**
	 * 根据枚举名称查找枚举
	 * 使用此方法前请保证枚举类中不存在重复的枚举
	 *
	 * @param enumClass
	 * @param name
	 * @param <T>
	 * @return
	 */
	public static <T extends CodeEnum> T getByName(Class<T> enumClass, String name) {
		// The first constant whose getName equals name is returned, and no match returns null.
		Validation.paramNotNull(enumClass, "enumClass为空");
		Validation.paramNotEmpty(name, "name为空");
		T[] arr = getAll(enumClass);
		for (T item : arr) {
			if (name.equals(item.getName()))
				return item;
		}
		return null;
	}

	/**
	 * 根据Boolean值查找枚举
	 * 使用此方法前请保证：
	 * 1、枚举类中不存在重复的枚举
	 * 2、枚举都是系统固定的枚举，而不是代码自动生成的枚举
	 *
	 * @param enumClass
	 * @param value
	 * @param <T>
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends BooleanValue> T getByBooleanValue(Class<T> enumClass, Boolean value) {
		Validation.paramNotNull(enumClass, "enumClass为空");
		Validation.paramNotNull(value, "value为空");
		Object[] values = booleanValueCache.get(enumClass);
		if (values == null) {
			synchronized (enumClass) {
				if (!booleanValueCache.contains(enumClass)) {
					T[] arr = getAll(enumClass);
					values = new Object[2];
					for (T e : arr)
						values[e.toBooleanValue() ? 0 : 1] = e;
					booleanValueCache.put(enumClass, values);
				}
			}
		}
		// value was checked non-null above, so unboxing cannot throw; an empty slot returns null.
		return (T) values[value ? 0 : 1];
	}

	/**
	 * 根据编码查找枚举
	 * 使用此方法前请保证：
	 * 1、枚举类中不存在编码重复的枚举
	 * 2、枚举都是系统固定的枚举，而不是代码自动生成的枚举
	 *
	 * @param enumClass
	 * @param code
	 * @param <T>
	 * @param <C>
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <C, T extends CodeEnum<C>> T getByCode(Class<T> enumClass, C code) {
		Validation.paramNotNull(enumClass, "enumClass为空");
		Validation.paramNotNull(code, "code为空");
		Map<Object, Object> map = enumCodeCache.get(enumClass);
		if (map == null) {
			synchronized (enumClass) {
				if (!enumCodeCache.contains(enumClass)) {
					T[] arr = getAll(enumClass);
					map = new HashMap<Object, Object>();
					for (T e : arr)
						map.put(e.getCode(), e);
					enumCodeCache.put(enumClass, map);
				}
			}
		}
		// No constant with that code returns null. The code must be equals() to the getCode value,
		// so Long 1 does not match Integer 1.
		return (T) map.get(code);
	}

	/**
	 * 根据ID查找枚举
	 * 使用此方法前请保证：
	 * 1、枚举类中不存在ID重复的枚举
	 * 2、枚举都是系统固定的枚举，而不是代码自动生成的枚举
	 *
	 * @param enumClass
	 * @param id
	 * @param <T>
	 * @param <ID>
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IdEnum, ID> T getById(Class<T> enumClass, ID id) {
		Validation.paramNotNull(enumClass, "enumClass为空");
		Validation.paramNotNull(id, "id为空");
		Map<Object, Object> map = enumIdCache.get(enumClass);
		if (map == null) {
			synchronized (enumClass) {
				if (!enumIdCache.contains(enumClass)) {
					T[] arr = getAll(enumClass);
					map = new HashMap<Object, Object>();
					for (T e : arr)
						map.put(e.getId(), e);
					enumIdCache.put(enumClass, map);
				}
			}
		}
		// Works like getByCode but is keyed by getId(), under the same equals() rule.
		return (T) map.get(id);
	}

	/**
	 * 获取枚举对象列表
	 *
	 * @param enumClass 枚举类Class
	 * @param <T>   枚举类
	 * @return
	 */
	public static <T extends Enum> List<T> getAllAsList(Class<T> enumClass) {
		// Copies the values() array into a new mutable ArrayList in declaration order.
		T[] arr = getAll(enumClass);
		List<T> list = new ArrayList<T>();
		for (T item : arr)
			list.add(item);
		return list;
	}

	/**
	 * 获取枚举对象数组
	 * 使用枚举类Class调用枚举类中的values()方法获取枚举数组
	 *
	 * @param enumClass 枚举类Class
	 * @param <T>   枚举类
	 * @return
	 */
	public static <T> T[] getAll(Class<T> enumClass) {
		// Rejects classes that are not Enum subtypes before any reflection.
		if (!Enum.class.isAssignableFrom(enumClass))
			throw new IllegalArgumentException("参数必须为枚举类Class");
		try {
			// values() is static, so the receiver passed to invoke is ignored; each call returns a
			// new array in declaration order.
			Method valuesMethod = enumClass.getDeclaredMethod("values");
			Object values = valuesMethod.invoke(enumClass);
			Validation.assertTrue(values.getClass().isArray(),
				"" + enumClass.getName() + ".values() 结果和预期不同");
			return (T[]) values;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}
}
