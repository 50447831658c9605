package com.ixdeto.common.enums;

import com.ixdeto.common.HasCode;
import com.ixdeto.common.HasName;

/**
 * Code 枚举, 有额外的业务数值，不能用做主键ID
 *
 * @see IdEnum
 */
public interface CodeEnum<T> extends HasCode<T>, HasName {
}
