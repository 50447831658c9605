/*
 * Spring Converter that parses text with the default-locale DateFormat date style; unparseable
 * text becomes an IllegalArgumentException naming the input.
 */
package com.ixdeto.common.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.springframework.core.convert.converter.Converter;

public class ExcelDateConvert implements Converter<String, Date> {

	@Override
	public Date convert(String source) {
		DateFormat df = DateFormat.getDateInstance();

		try {
			return df.parse(source);
		} catch (ParseException e) {
			throw new IllegalArgumentException(source + " can not be converted to date!");
		}
	}

}
