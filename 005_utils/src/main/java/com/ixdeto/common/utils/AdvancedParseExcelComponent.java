/*
 * Reads one xls sheet with jxl into beans of an annotated template class, checks them with a
 * Spring Validator, and sorts them into accepted and failed lists with row-numbered messages. Each
 * outer parse call builds a fresh inner Parser, whose own parse method sets the stream and runs
 * validateExcel. That method picks the sheet and maps header cells to annotated fields through
 * checkExcelHeader. It then looks up the optional error-message and row-number setters, converts
 * the rows below the header with the field readers, validates each bean, and moves beans that
 * repeat a unique column into the failed list. All state lives in the Parser's maps and lists,
 * filled in that order, so its getters only hold results after parse returns.
 */
package com.ixdeto.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jxl.Cell;
import jxl.DateCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.core.convert.ConversionService;
import org.springframework.stereotype.Component;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.validation.Validator;

/**
 * 功能说明:excel解析器
 * <ul>
 * <b>你需要做的是：</b>
 * <li>1、请认真设计excel数据模板，将所有的约束条件都写在类的注解上</li>
 * <li>2、excel的<b>第一行</b>永远是标题行，不能出现任何数据</li>
 * <li>3、标题行的列名将会被确保不能相同</li>
 * <li>4、当然还有各种验证注解，详情可以看注解文档</li>
 * <b>这个组件支持的功能：</b>
 * <li>1、解析xls格式的excel文件，基于jxl技术</li>
 * <li>2、将excel数据转换为标准java bean，参见{@link ExcelTemplate}</li>
 * <li>3、将转换后的数据进行数据正确性校验</li>
 * <li>4、还会检查你标记了的unique 的注解是否有重</li>
 * <li>5、提供了错误消息在excel中的行号</li>
 * </ul>
 */
@Component("advancedParseExcelComponent")
@Scope(value = "request", proxyMode = ScopedProxyMode.TARGET_CLASS)
public class AdvancedParseExcelComponent {

	/**
	 * Checks each bean read from the sheet; its field errors become row-numbered messages in
	 * validate.
	 */
	@Autowired
	protected Validator beanVidator;

	/**
	 * Turns trimmed cell text into the field type for every plain field that is neither String nor
	 * Date.
	 */
	@Autowired
	protected ConversionService myConversionService;

	/**
	 * A new Parser per call keeps results and messages of different files apart; parsing has
	 * finished by the time the Parser is returned.
	 */
	public <T> Parser<T> parse(File file, Class<T> clazz) {

		Parser<T> parser = new Parser<T>();
		parser.parse(file, clazz);

		return parser;
	}

	/**
	 * The stream is read but not closed by this code, so the caller keeps ownership of it.
	 */
	public <T> Parser<T> parse(InputStream is, Class<T> clazz) {

		Parser<T> parser = new Parser<T>();
		parser.parse(is, clazz);

		return parser;
	}
	
	/**
	 * A null or blank path throws IllegalArgumentException, while an unreadable file yields a
	 * Parser holding one error.
	 */
	public <T> Parser<T> parse(String fileName, Class<T> clazz) {

		Parser<T> parser = new Parser<T>();
		parser.parse(fileName, clazz);

		return parser;
	}

	/**
	 * Holds one parse run; its collections are filled during validateExcel and never reset, so a
	 * second parse on the same instance adds to the earlier results.
	 */
	public class Parser<T> {
		
		protected Class<T> clazz;
		protected InputStream is;
		/**
		 * Collects file and header problems as ObjectError, and cell format, validation and
		 * duplicate problems as FieldError; hasErrors and getErrorInfo read it.
		 */
		protected List<ObjectError> errorMessages = new ArrayList<ObjectError>();
		/**
		 * Only cell format errors land here, each also copied into errorMessages.
		 */
		protected List<String> warnMessages = new ArrayList<String>();
		/**
		 * Column names already matched in the header; a second match of the same name is reported
		 * as a duplicate.
		 */
		protected Set<String> headerColumn = new HashSet<String>();
		/**
		 * Header cell index to the field it fills; its size is the number of mapped columns used
		 * to decide whether a row is blank.
		 */
		protected Map<Integer, Field> columnMap = new HashMap<Integer, Field>();
		/**
		 * Field name to the label used in messages: the annotation name (possibly empty) for plain
		 * fields, the header text for list fields.
		 */
		protected Map<String,String> fieldNameMap = new HashMap<String,String>();
		/**
		 * Field name to its reader; a list field spread over several columns keeps only the reader
		 * of its last matched column, and all of them carry the same settings.
		 */
		private Map<String, FieldReader> fieldReaderMap = new HashedMap();
		// The 0-based sheet index each read bean came from.
		private Map<T, Integer> rowIndexes = new IdentityHashMap<T, Integer>();

		/**
		 * Beans that passed both bean validation and the uniqueness check.
		 */
		protected List<T> availableResults = new ArrayList<T>();
		protected List<T> allResults = new ArrayList<T>();
		/**
		 * Beans that failed validation or a uniqueness check.
		 */
		protected List<T> failureResults = new ArrayList<T>();
		
		/**
		 * Accessors of the template field marked ErrorMessage; both stay null when no such field
		 * exists, and then no bean gets its own message text.
		 */
		protected Method setErrorMsgMethod;
		protected Method getErrorMsgMethod;
		
		/**
		 * Setter of the field marked ExcelColumnNumber, which receives the 1-based sheet row of
		 * each kept bean.
		 */
		private Method setColumnNumberMethod;
		
		/**
		 * The stream is only used inside validateExcel; everything is read before this method
		 * returns.
		 */
		public void parse(InputStream is, Class<T> clazz) {

			this.is = is;
			this.clazz = clazz;
			this.validateExcel();
		}

		public void parse(File file, Class<T> clazz) {
			if (file == null) {
				throw new IllegalArgumentException("the file is null!");
			}

			// The stream closes when the try block ends, after validateExcel has read the whole
			// workbook.
			try (InputStream in = new FileInputStream(file)) {
				// If the file cannot be opened, the parser is left with empty lists and an error,
				// so hasErrors() reports true.
				this.is = in;
				this.clazz = clazz;

				this.validateExcel();
			} catch (IOException e) {
				errorMessages.add(new ObjectError(clazz.getName(),"Excel文件不存在或无法读取!"));
			}

		}
		
		public void parse(String fileName, Class<T> clazz){
			if(fileName == null || fileName.trim().length() < 1){
				throw new IllegalArgumentException("the file path is empty");
			}
			File file = new File(fileName);
			
			try (InputStream in = new FileInputStream(file)) {
				this.is = in;
				this.clazz = clazz;

				this.validateExcel();
			} catch (IOException e) {
				errorMessages.add(new ObjectError(clazz.getName(),"Excel文件不存在或无法读取!"));
			}
		}

		public List<T> getAvailableResults() {
			return availableResults;
		}

		public List<ObjectError> getErrorMessages() {
			return errorMessages;
		}

		/**
		 * Joins all default messages, each followed by a break tag, for direct display; with no
		 * errors the result is the empty string.
		 */
		public String getErrorInfo() {
			StringBuffer stringBuffer = new StringBuffer();

			if (errorMessages != null && errorMessages.size() > 0) {
				for (ObjectError error : errorMessages) {
					stringBuffer.append(error.getDefaultMessage());
					stringBuffer.append("</br>");
				}
			}

			return stringBuffer.toString();
		}

		public List<T> getFailureResults() {
			return failureResults;
		}

		public List<T> getAllResults() {
			return allResults;
		}

		public boolean hasErrors() {
			return errorMessages.size() > 0;
		}

		public List<String> getWarnMessages() {
			return warnMessages;
		}

		public boolean hasWarns() {
			return warnMessages.size() > 0;
		}

		/**
		 * A non-empty sheet name in ExcelSheet wins over its index; a name not found in the
		 * workbook leaves the sheet null, which validateExcel reports as a format error.
		 */
		protected Sheet getSheet(Workbook wb) {

			ExcelSheet st = clazz.getAnnotation(ExcelSheet.class);
			String sheetName = st.value();
			if (StringUtils.isNotEmpty(sheetName)) { // 如果工作表名称不为空,则使用名称来配置
				return wb.getSheet(sheetName);
			}

			int index = st.index();
			return wb.getSheet(index);
		}

		/**
		 * The steps depend on each other in order: header mapping fills columnMap and
		 * fieldReaderMap, which conversion needs, and the uniqueness check only looks at beans
		 * that validation accepted.
		 */
		private void validateExcel() {
			ExcelTemplate et = clazz.getAnnotation(ExcelTemplate.class);
			if (et == null) {
				throw new RuntimeException("the class is not a excel template data");
			}

			Workbook wb = null;
			try {
				WorkbookSettings workbooksetting = new WorkbookSettings();
				workbooksetting.setCellValidationDisabled(true); // 关闭单元格数据校验

				wb = Workbook.getWorkbook(is, workbooksetting);
				Sheet sheet = getSheet(wb);
				// A missing sheet or one with no rows gives the format error and no results.
				if (sheet == null || sheet.getRows() <= 0) {
					errorMessages.add(new ObjectError(clazz.getName(),"Excel文件格式不正确，请严格按照给定的格式生成excel文件!"));
					return;
				}

				Cell[] firstRow = sheet.getRow(0);
				if(firstRow.length < 1){
					errorMessages.add(new ObjectError(clazz.getName(),"Excel文件没有第一行，请严格按照给定的格式生成excel文件!"));
					return;
				}
				
				// 初始化我的columnMap，这个map是用来去获取java bean的field和excel中所对应的列的。
				this.checkExcelHeader(firstRow);

				// Duplicate column names stop the run here, before any data row is read.
				if (errorMessages.size() > 0) {
					return;
				}

				// An empty reader map means no header cell matched any annotated field, e.g. a
				// sheet made for another template.
				if (fieldReaderMap.keySet().size() < 1) {
					errorMessages.add(new ObjectError(clazz.getName(),"Excel文件第一行的列名与模板完全不符,请严格按照给定的格式生成excel文件!"));
					return;
				}
				
				// Must run before conversion, because convertToJavaBean stores each row number
				// through the setter found here.
				this.initErrorMessageAndColumnNumberMehtod();

				/**
				 * 第一步：将excel表格转换成java bean集合
				 */
				this.convertToJavaBean(sheet);

				/**
				 * 第二步：验证java bean validation
				 */
				// Each bean is validated under the sheet index it was read from; validate adds 1,
				// so the first data row is reported as row 2, and skipped blank rows still count.
				for (T t : allResults) {

					this.validate(t, rowIndexes.get(t));
				}
				
				/**
				 * 第三步：检查合法的数据集是否有重复
				 */
				this.checkUniqueConstrain();

			} catch (BiffException | IOException e) {
				// Any jxl read failure becomes this single user-facing error.
				errorMessages.add(new ObjectError(clazz.getName(),"Excel文件格式不正确，请严格按照给定的格式生成excel文件!"));
			}catch(SecurityException e){
				e.printStackTrace();
			} finally {
				// The workbook is closed on every path, including the early returns above.
				if (wb != null) {
					wb.close();
				}
			}

		}

		/**
		 * 检查excel标题行中是否含有重复的列名，包括java bean继承时的字段重复
		 * 
		 * @param firstRowCells
		 */
		protected void checkExcelHeader(Cell[] firstRowCells) {
			
			// 1、获得bean里面所有的field
			Class<? super T> temp = clazz;

			// Walks up from the template class while each class carries ExcelTemplate, so
			// annotated fields of annotated superclasses are mapped too; the first ancestor
			// without it ends the walk.
			List<Field> fieldsList = new ArrayList<Field>();
			while (temp != null && !temp.equals(Object.class) && temp.getAnnotation(ExcelTemplate.class) != null) {

				Field[] fs = temp.getDeclaredFields();
				for (int x = 0; x < fs.length; x++) {
					Field f = fs[x];
					ExcelColumn ec = f.getAnnotation(ExcelColumn.class);
					ExcelColumnList ecl = f.getAnnotation(ExcelColumnList.class);
					if (ec != null || ecl != null) {
						fieldsList.add(f);
					}
				}

				temp = temp.getSuperclass();
			}

			// 2、循环Excel标题行中的每一列，然后每个标题的字段是不是在fieldsList中
			// 如果是就放到columnMap中,这样方便以后读取字段
			for (int i = 0; i < firstRowCells.length; i++) {
				// Blank header cells are skipped, so they map to nothing, even inside a list
				// field's range.
				String content = firstRowCells[i].getContents();
				if (content != null && content.trim().length() >= 1) {
					content = content.trim();
				}else{
					continue;
				}

				for (int j = 0; j < fieldsList.size(); j++) {

					Field f = fieldsList.get(j);

					ExcelColumn ec = f.getAnnotation(ExcelColumn.class);
					ExcelColumnList ecl = f.getAnnotation(ExcelColumnList.class);

					// 这个字段是作映射用的，如果没有ExcelColumn注解不会作映射的
					if (ec != null || ecl != null) {

						FieldReader fieldReader = null;
						
						if(ecl != null){
							int from = ecl.from();
							int to = ecl.to();
							
							// from is inclusive, and a negative to counts back from the header
							// length. Example: with 10 header cells, from 2 and to -1 covers
							// columns 2 to 9, to -2 stops at 8, and to 5 covers 2 to 5.
							boolean between = (i >= from);
							
							if(between && to < 0){//表示含义直到n列之前的所有列
								between = i <= ( firstRowCells.length + to);
							}else if(between){
								between = (i<=to);
							}
							
							if(! between){//不在规定的列当中
								continue;
							}
							
							fieldReader = new ListFieldReader();
							ListFieldReader listFieldReader = (ListFieldReader)fieldReader;
							listFieldReader.setFrom(ecl.from());
							listFieldReader.setTo(ecl.to());
							listFieldReader.setItemClass(ecl.type());
							listFieldReader.setColumnFieldName(ecl.columnFiled());
							listFieldReader.setValueFieldName(ecl.valueField());
							
							columnMap.put(i, fieldsList.get(j));
							
							// For a list field the label is the header text, overwritten by each
							// later column of its range.
							fieldNameMap.put(fieldsList.get(j).getName(), content);
						}else{
							fieldReader = new FieldReader();
							
							// An empty name in ExcelColumn falls back to the field name for
							// matching; the map still stores the empty name, which validate and
							// checkUniqueConstrain turn back into the field name.
							String columnName = ec.name().equals("") ? fieldsList.get(j).getName() : ec.name();//未指定列名时使用字段名
							fieldNameMap.put(fieldsList.get(j).getName(), ec.name());
							// 判断标题行里面是否有
							if (content.equals(columnName)) {

								// 不可重复的列名字
								if (!headerColumn.add(columnName)) {// 在标题行里面有重复名子

									// Reached when two header cells carry the same name, or when
									// two fields resolve to the same column name, e.g. a field
									// named code and another annotated with name code.
									errorMessages.add(new ObjectError(clazz.getName(),"在模板中发现有重复的列名" + columnName));
								} else {

									// 将此字段作映射,省得每次读取excel都需重新去判断这个字段是否需要
									columnMap.put(i, fieldsList.get(j));
								}
							} else {
								// A header cell of another name gets no reader for this field.
								continue;
							}
						}

						// Reached only for a matched plain field or a column inside a list range.
						fieldReader.setField(f);
						fieldReader.setIndex(i);

						fieldReaderMap.put(f.getName(), fieldReader);
					}

				}
			}

		}


		/**
		 * 基本数据字段读取
		 *
		 */
		private class FieldReader {
			/**
			 * 中文含义
			 */
			protected String chineseName;
			/**
			 * 字段的定义类型
			 */
			protected Field field;
			
			/**
			 * Column index the reader was made for; reading uses the cell passed in, not this
			 * index.
			 */
			protected int index = 0;

			/**
			 * 读取excel中的字段,如果格式不对返回null
			 * 
			 * @param cell
			 * @param rowReader
			 *            行读取对象
			 * @return
			 * @throws NoSuchMethodException
			 * @throws InvocationTargetException
			 * @throws IllegalAccessException
			 * @throws NoSuchFieldException
			 * @throws InstantiationException
			 * 
			 */
			public Object read(Cell cell, RowReader<T> rowReader) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException,
					NoSuchFieldException, InstantiationException {
				
				// Formula cells give their computed value, as the other cells do.
				String content = this.getCellContent(cell);
				
				/**
				 * 为了保证数字不丢精度
				 */
				if(field.getType().getName().equals("java.math.BigDecimal") && cell instanceof NumberCell && cell != null){
					// getContents gives the text as the cell format shows it, so the number comes
					// from the cell's double value instead, e.g. 1.2345 shown as 1.23 is read as
					// 1.2345.
					content = ((NumberCell)cell).getValue() + "";
				}
				
				T instance = rowReader.getInstance();
				Object value = null;

				// A non-empty but badly formatted cell does not add to the blank count, so such a
				// row is still kept and goes on to validation.
				if (content.length() > 0) {
					
					// 处理普通字段
					Method method = clazz.getMethod(generateSetMethod(field.getName()), field.getType());

					if (!String.class.getName().equals(field.getType().getName())) {

						try {
							if(Date.class.getName().equals(field.getType().getName())){
								
								// A Date field needs a date cell; any other cell fails the cast
								// and is reported like a conversion failure.
								DateCell dc = (DateCell)cell;
								value = dc.getDate();
							}else{
								// Example: text 12 into an Integer field gives 12, while text abc
								// throws and yields a format message.
								value = myConversionService.convert(content, field.getType());
							}
							
							method.invoke(instance, value);
						} catch (Exception e) {
							// rowNumber is the 0-based sheet index, so sheet index 2 is reported
							// as row 3, followed by the header text.
							warnMessages.add("第" + (rowReader.getRowNumber() + 1) + "行中," + chineseName + "格式不正确");
							errorMessages.add(new FieldError(clazz.getName(), field.getName(), "第" + (rowReader.getRowNumber() + 1) + "行中," + chineseName
									+ "格式不正确"));
						}
					} else {

						// Strings are set as the trimmed text, without conversion.
						value = content;
						method.invoke(instance, value);
					}
				} else {
					rowReader.incNullCount();
				}

				// Returns null for empty cells and failed conversions; convertToJavaBean does not
				// use the return value.
				return value;
			}

			public String getChineseName() {
				return chineseName;
			}

			public void setChineseName(String chineseName) {
				this.chineseName = chineseName;
			}

			public Field getField() {
				return field;
			}

			public void setField(Field field) {
				this.field = field;
			}

			public int getIndex() {
				return index;
			}

			public void setIndex(int index) {
				this.index = index;
			}
			
			private String getCellContent(Cell cell){
				
				// Every cell, a formula cell too, is read as its displayed value, for a formula its
				// computed result.
				return cell.getContents().trim();
			}
		}

		/**
		 * Resolves the class behind a declared type: the i-th type argument of a parameterized
		 * type, the first bound of a type variable, or the type itself. Example: List<Size> with i
		 * 0 gives Size.
		 */
		private Class classFromType(Type type, int i) {
			if (type instanceof ParameterizedType) {
				return getGenericClass((ParameterizedType) type, i);
			} else if (type instanceof TypeVariable) {
				return classFromType(((TypeVariable) type).getBounds()[0], 0);
			} else {
				return (Class) type;
			}
		}

		/**
		 * A nested argument gives its raw type, e.g. List<Map<K,V>> gives Map, and a type variable
		 * gives its first bound, e.g. List<T> with T extends Size gives Size.
		 */
		private Class getGenericClass(ParameterizedType parameterizedType, int i) {
			Object genericClass = parameterizedType.getActualTypeArguments()[i];
			if (genericClass instanceof ParameterizedType) { // 处理多级泛型
				return (Class) ((ParameterizedType) genericClass).getRawType();
			} else if (genericClass instanceof GenericArrayType) { // 处理数组泛型
				return (Class) ((GenericArrayType) genericClass).getGenericComponentType();
			} else if (genericClass instanceof TypeVariable) { // 处理泛型擦拭法
				return classFromType(((TypeVariable) genericClass).getBounds()[0], 0);
			} else {
				return (Class) genericClass;
			}
		}

		/**
		 * Collects the integer cells of a column range into one List field, one item per cell,
		 * with the header text as the item's column value.
		 */
		private class ListFieldReader extends FieldReader {

			private int from = 0;// 列下标从0开始计算
			private int to = -1;// 列下标从0开始计算
			
			/**
			 * Resolved on the first read when given as Object, and kept for all later rows.
			 */
			private Class itemClass;
			/**
			 * Names of the item fields that receive the header text and the integer, each set
			 * through the setter derived from that name.
			 */
			private String columnFieldName;
			private String valueFieldName;

			/**
			 * 读取excel中的列表字段,非整数的内容不会加入列表
			 * 
			 * @param cell
			 * @param rowReader
			 *            行读取对象
			 * @return
			 * @throws NoSuchMethodException
			 * @throws InvocationTargetException
			 * @throws IllegalAccessException
			 * @throws NoSuchFieldException
			 * @throws InstantiationException
			 * 
			 */
			public Object read(Cell cell, RowReader<T> rowReader) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException,
					NoSuchFieldException, InstantiationException {

				// Unlike the plain reader, the text is taken without the BigDecimal handling and
				// without the conversion service.
				String content = cell.getContents().trim();

				T instance = rowReader.getInstance();
				List value = null;

				if (content.length() > 0) {
					
					// 处理列表字段
					Method getter = clazz.getMethod(generateGetMethod(field.getName()));
					
					// The list is created once per bean, on the first non-empty cell of the range,
					// and reused for later cells of the same row.
					value = (List) getter.invoke(instance);
					
					Method setter = clazz.getMethod(generateSetMethod(field.getName()), field.getType());
					if(value == null){
						value = new ArrayList();
						setter.invoke(instance, value);
					}
					
					Integer num = null;
					try{
						// Text that is not an integer, e.g. 2.5 or n/a, is skipped: no item, no
						// error and no blank count.
						num = Integer.parseInt(content);
					}catch(Exception e){
					}
					
					if(num != null){
						if(itemClass.equals(Object.class)){
							// ItemClass Object means "not given". The item type is then taken from
							// the type argument of the field's declared type, e.g. Size in List<Size>.
							itemClass = classFromType(field.getGenericType(), 0);
						}

						// The item class needs a public no-argument constructor; its fields and
						// setters are looked up as declared on itemClass itself, not on its
						// superclasses.
						Object itemObj = itemClass.newInstance();
						if(itemObj != null){
							Field columnField = itemClass.getDeclaredField(this.columnFieldName);
							Field valueField = itemClass.getDeclaredField(this.valueFieldName);

							String columnSetterName = generateSetMethod(columnField.getName());
							String valueSetterName = generateSetMethod(valueField.getName());

							Method columnSetter = itemClass.getDeclaredMethod(columnSetterName, columnField.getType());
							Method valueSetter = itemClass.getDeclaredMethod(valueSetterName, valueField.getType());

							// Example: header S with cell 3 adds an item whose column field is S
							// and value field is 3, so the column field must accept a String and
							// the value field an Integer.
							columnSetter.invoke(itemObj, chineseName);
							valueSetter.invoke(itemObj, num);
							
							value.add(itemObj);
						}
					}
				} else {
					// Empty cells count toward the row's blank-column total, as for plain fields.
					rowReader.incNullCount();
				}

				// Returns the bean's list, or null for an empty cell.
				return value;
			}

			public String getColumnFieldName() {
				return columnFieldName;
			}

			public void setColumnFieldName(String columnFieldName) {
				this.columnFieldName = columnFieldName;
			}

			public String getValueFieldName() {
				return valueFieldName;
			}

			public void setValueFieldName(String valueFieldName) {
				this.valueFieldName = valueFieldName;
			}

			public Class getItemClass() {
				return itemClass;
			}

			public void setItemClass(Class itemClass) {
				this.itemClass = itemClass;
			}

			public int getFrom() {
				return from;
			}

			public void setFrom(int from) {
				this.from = from;
			}

			public int getTo() {
				return to;
			}

			public void setTo(int to) {
				this.to = to;
			}
			
		}

		/**
		 * 行读取对象,记录行号、当前行的实例以及空列数
		 *
		 */
		private class RowReader<T> {
			/**
			 * 0-based sheet index of the row, turned into 1-based numbers only in messages.
			 */
			private int rowNumber = 0;
			
			private T instance;
			
			/**
			 * Cells of mapped columns that were empty or missing, compared with columnMap's size
			 * to drop blank rows.
			 */
			private int nullCount = 0;

			public int getRowNumber() {
				return rowNumber;
			}

			public void setRowNumber(int rowNumber) {
				this.rowNumber = rowNumber;
			}

			public T getInstance() {
				return instance;
			}

			public void setInstance(T instance) {
				this.instance = instance;
			}

			public int getNullCount() {
				return nullCount;
			}

			public void setNullCount(int nullCount) {
				this.nullCount = nullCount;
			}

			public int incNullCount() {
				return ++this.nullCount;
			}

		}

		/**
		 * 将excel转换为java bean
		 * 
		 * @param sheet
		 */
		protected void convertToJavaBean(Sheet sheet) {

			try {
				// getRows can include rows shorter than the header, which are handled below.
				int row = sheet.getRows();

				// 从第二行开始读
				for (int i = 1; i < row; i++) {
					Cell[] cells = sheet.getRow(i);
					
					RowReader<T> rowReader = new RowReader<T>();
					rowReader.setRowNumber(i);
					// The template needs a public no-argument constructor; a failure here ends the
					// loop and is reported once.
					rowReader.setInstance(clazz.newInstance());
					rowReader.setNullCount(0);

					// 循环解析excel每一行
					for (Integer j : columnMap.keySet()) {
						Field field = columnMap.get(j);

						if (field == null) {
							rowReader.incNullCount();
							continue;
						}

						// 该列在本行中存在时才读取，否则计为空列
						if (j < cells.length) {
							
							// get title row name
							Cell[] firstRow = sheet.getRow(0);
							// The header text becomes the reader's label for this column, so
							// messages and list items name the column as the sheet does.
							String chineseName = firstRow[j].getContents();
							
							FieldReader fieldReader = fieldReaderMap.get(field.getName());
							fieldReader.setChineseName(chineseName);
							
							Cell cell = cells[j];
							// The reader writes into the row's bean and counts blank cells on the
							// row reader.
							fieldReader.read(cell, rowReader);

						} else {
							// Columns beyond the cells jxl returned for this row count as blank.
							rowReader.incNullCount();
						}
					}

					// 不是空行就将这行数据添加到临时数据集
					if (columnMap.size() > rowReader.getNullCount() ) { 
						
						// Example: with 3 mapped columns, 3 blank cells give a count of 3, which
						// is not below 3, so the row is dropped; with 2 blank cells it is kept,
						// and for the first data row i+1 is 2.
						this.setExcelColumnNumber(rowReader.getInstance(), i+1);
						// rowIndexes is keyed by identity, so beans with equal contents, exactly
						// what the uniqueness check looks for, still keep their own rows.
						rowIndexes.put(rowReader.getInstance(), i);
						
						allResults.add(rowReader.getInstance());
					}
				}

			} catch (Exception e) {
				// A template that cannot be filled stops the reading; the rows not read are
				// reported.
				e.printStackTrace();
				errorMessages.add(new ObjectError(clazz.getName(),"Excel文件读取失败，请严格按照给定的格式生成excel文件!"));
			}

		}

		/**
		 * Files the bean under failureResults or availableResults; row is the 0-based sheet index,
		 * reported plus 1.
		 */
		protected void validate(T obj, int row) {

			BindException errors = new BindException(obj, clazz.getSimpleName());
			beanVidator.validate(obj, errors);

			// 如果出现验证错误，说明数据有误，记录在临时验证错误消息集合里面
			if (errors.hasErrors()) {

				for (FieldError error : errors.getFieldErrors()) {
					
					// Errors on fields without a label, i.e. fields with no mapped column
					// annotation, add no message and no bean text, though the bean still counts as
					// failed.
					if(fieldNameMap.get(error.getField()) == null){
						continue;
					}
					
					// An empty label, from ExcelColumn without a name, falls back to the field
					// name.
					String chineseName = fieldNameMap.get(error.getField()).length() < 1 ? 
							error.getField() : fieldNameMap.get(error.getField());
					errorMessages.add(new FieldError(error.getObjectName(), error.getField(), "第" + (row + 1) + "行中," + chineseName
							+ error.getDefaultMessage()));
					
					// Each failure is also appended to the bean's own error-message field when the
					// template has one.
					this.setErrorMessage(obj, chineseName + error.getDefaultMessage());
				}

				// 收集不合格行
				failureResults.add(obj);
			} else {// 正常行收集

				availableResults.add(obj);
			}
		}

		/**
		 * Moves beans that share a value of a unique column with another accepted bean from
		 * availableResults to failureResults.
		 */
		protected void checkUniqueConstrain() {
			/**
			 * 检查数据集是否有重复
			 */
			Set<Field> fields = new HashSet<Field>();
			// Only fields with ExcelColumn can be unique; fields mapped through ExcelColumnList
			// alone are never checked, and the set holds each field once.
			for (int i : columnMap.keySet()) {

				Field field = columnMap.get(i);

				ExcelColumn ec = field.getAnnotation(ExcelColumn.class);
				if (ec != null && ec.unique()) {// 字段是唯一的,那么其对应列就不能有重复

					fields.add(field);
				}
			}

			if (fields.size() < 1) {// 说明没有唯一字段,不用做唯一性验证
				return;
			}

			try {
				
				List<T> needToRemove = new ArrayList<T>();

				// Each unique field is checked on its own, and its matches are removed before the
				// next field is checked.
				for (Field f : fields) {

					Method method = clazz.getMethod(generateGetMethod(f
							.getName()));

					for (int i = 0; i < availableResults.size(); i++) {

						T t = availableResults.get(i);
						Object obj = method.invoke(t);
						
						// Rows are reported by the sheet index they were read from, plus 1 for
						// 1-based numbering.
						boolean hasIt = false;
						
						String chineseName = fieldNameMap.get(f.getName()).length() < 1 ? 
								f.getName() : fieldNameMap.get(f.getName());

						// Example: accepted beans A, B and C share a code. At A, B and C are
						// reported as duplicates of A and marked, then A is marked; at B and C
						// every partner is already marked, so nothing more is reported.
						for (int j = 0; j < availableResults.size(); j++) {

							T sub = availableResults.get(j);
							if (j != i && !needToRemove.contains(sub)) {

								Object sobj = method.invoke(sub);

								// A null value never matches, so several empty cells in a unique
								// column are not duplicates.
								if (obj != null && obj.equals(sobj)) {
									this.errorMessages.add(new FieldError(clazz.getName(), "multiple_"+f.getName(), "第" + (rowIndexes.get(t) + 1) + "行和第" + (rowIndexes.get(sub) + 1)
											+ "行中的" + chineseName + "数据重复!"));
									this.setErrorMessage(sub, chineseName + "数据重复!");
									
									needToRemove.add(sub);
									hasIt = true;									
								}
							}

						}
						
						if(hasIt){
							
							needToRemove.add(t);
							this.setErrorMessage(t, chineseName + "数据重复!");
						}
					}

					// Beans are moved only after the field's full scan, so indices i and j stay
					// valid during it.
					if (needToRemove.size() > 0) {

						this.availableResults.removeAll(needToRemove);
						this.failureResults.addAll(needToRemove);
					}
					
					needToRemove.clear();
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				// A missing public getter for a unique field is only printed, and the beans
				// checked through that field stay accepted.
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Looks only at fields declared on the template class itself, not on its superclasses; the
		 * first field with each annotation wins.
		 */
		protected void initErrorMessageAndColumnNumberMehtod(){
			Field[] fields = clazz.getDeclaredFields();
			
			try {
				for(int i = 0 ; i < fields.length ; i++){
					ErrorMessage em = fields[i].getAnnotation(ErrorMessage.class);
					ExcelColumnNumber ecn = fields[i].getAnnotation(ExcelColumnNumber.class);
					if(em != null){
						if(setErrorMsgMethod == null){
							// A missing accessor is printed and ends the scan, so later
							// annotations in the class are not seen.
							setErrorMsgMethod = clazz.getMethod(generateSetMethod(fields[i].getName()),fields[i].getType());
							getErrorMsgMethod = clazz.getMethod(generateGetMethod(fields[i].getName()));
						}
					}
					
					if(ecn != null){
						if(setColumnNumberMethod == null){
							setColumnNumberMethod = clazz.getMethod(generateSetMethod(fields[i].getName()),fields[i].getType());
						}
					}
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Does nothing when the template has no ExcelColumnNumber field.
		 */
		private void setExcelColumnNumber(T obj,Integer number){
			if (setColumnNumberMethod != null) {
				try {
					setColumnNumberMethod.invoke(obj, number);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Appends with a semicolon, e.g. earlier text A plus message B gives A;B, while blank or
		 * null earlier text is replaced by the message.
		 */
		private void setErrorMessage(T obj, String message) {
			if (setErrorMsgMethod != null) {
				try {
					String em = this.getErrorMessage(obj);
					if(em != null && em.trim().length() > 0){
						setErrorMsgMethod.invoke(obj, em+";"+message);
					}else{
						setErrorMsgMethod.invoke(obj, message);
					}
					
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Returns null when there is no error-message field or the getter fails, which
		 * setErrorMessage treats as no earlier text.
		 */
		private String getErrorMessage(T obj) {
			if (getErrorMsgMethod != null) {
				try {
					return (String) getErrorMsgMethod.invoke(obj);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return null;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					return null;
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					return null;
				}
			}else{
				return null;
			}
		}

		/**
		 * 方法描述： 根据字段名构造set方法
		 * 
		 * @param fieldName
		 *            字段名
		 * @return
		 */
		private String generateSetMethod(String fieldName) {
			// An empty name gives an empty method name, which the getMethod lookups then fail to
			// find.
			if(fieldName == null || fieldName.length() < 1){
				return "";
			}
			
			// 方法名称统一使用大写，如setName，getName等
			String firstChar = String.valueOf(fieldName.toUpperCase().charAt(0));
			// Example: name gives setName; only the first character is upper-cased, and the rest
			// stays as declared.
			String restChar = fieldName.substring(1);

			return "set" + firstChar + restChar;
		}

		/**
		 * 方法描述： 根据字段名构造get方法
		 * 
		 * @param fieldName
		 *            字段名
		 * @return
		 */
		private String generateGetMethod(String fieldName) {
			if(fieldName == null || fieldName.length() < 1){
				return "";
			}
			
			// 方法名称统一使用大写，如setName，getName等
			String firstChar = String.valueOf(fieldName.toUpperCase().charAt(0));
			// Example: code gives getCode; an is prefix is never tried, so boolean fields also
			// need a get accessor.
			String restChar = fieldName.substring(1);

			return "get" + firstChar + restChar;
		}
	}

}
