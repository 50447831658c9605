package com.ixdeto.common.enums;

import com.ixdeto.common.HasId;
import com.ixdeto.common.HasName;

/**
 * ID 枚举，值在Enum与数据库间一一对应
 *
 * @see CodeEnum
 */
public interface IdEnum<T> extends HasId<T>, HasName {
}
