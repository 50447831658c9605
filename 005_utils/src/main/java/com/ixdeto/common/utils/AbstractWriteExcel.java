/*
 * Writes a list of @ExcelTemplate objects to an Excel file; failures are collected as error
 * messages instead of being thrown.
 */
package com.ixdeto.common.utils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public abstract class AbstractWriteExcel implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract void write(Class<?> clazz, List<?> datas);

    public abstract void write(Class<?> clazz, List<?> datas, String fileName);

    public abstract File getFile();

    public abstract List<String> getErrors();

    public abstract boolean hasError();
}
