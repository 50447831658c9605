/*
 * Reads the first sheet of an .xls workbook through jxl into beans of a class marked with
 * ExcelTemplate, then validates them and sorts them into usable and failed rows. A parse overload
 * stores the stream and class and calls validateExcel, which buffers the input and checks its
 * size, then runs in order: checkExcelHeader maps header cells to ExcelColumn fields,
 * initErrorMessageAndColumnNumberMehtod finds optional setters, convertToJavaBean fills
 * allResults, validate splits each bean into availableResults or failureResults, and
 * checkUniqueConstrain moves duplicates into failureResults. Errors and warnings pile up in
 * instance lists that are never cleared, so each instance should parse once; request scope gives
 * each HTTP request its own instance.
 */
package com.ixdeto.common.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.core.convert.ConversionService;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.validation.Validator;

/**
 * Request scope with a class-based proxy lets singletons hold this bean while each call reaches
 * the instance of the current request.
 */
@Component("parseExcelComponent")
@Scope(value = "request", proxyMode = ScopedProxyMode.TARGET_CLASS)
public class ParseExcelComponent<T> {

	/**
	 * Target bean type; validateExcel rejects it unless it carries ExcelTemplate.
	 */
	private Class<T> clazz;

	private InputStream is;

	private List<ObjectError> errorMessages = new ArrayList<ObjectError>();

	private List<String> warnMessages = new ArrayList<String>();

	/**
	 * Column names already matched in the header row; a failed add marks a duplicate column.
	 */
	private Set<String> headerColumn = new HashSet<String>();
	
	/**
	 * Keys made of display name plus 1-based row, for example "Price5", for cells rejected as
	 * formulas; validate skips validator errors under the same key so one cell is not reported
	 * twice.
	 */
	private Set<String> warnMessagesSet = new HashSet<String>();

	/**
	 * Zero-based sheet column index to the field it fills.
	 */
	private Map<Integer, Field> columnMap = new HashMap<Integer, Field>();

	/**
	 * Field name to the raw ExcelColumn name, which may be empty; readers then fall back to the
	 * field name for display.
	 */
	private Map<String, String> fieldNameMap = new HashMap<String, String>();

	/** The 1-based sheet row each read bean came from. */
	private Map<T, Integer> rowNumbers = new IdentityHashMap<T, Integer>();

	/**
	 * Beans that passed validation and were not removed as duplicates.
	 */
	private List<T> availableResults = new ArrayList<T>();



	/**
	 * One bean per data row with at least one non-empty mapped cell, in sheet order.
	 */
	private List<T> allResults = new ArrayList<T>();

	/**
	 * Beans with validator errors, followed by duplicates moved out of availableResults.
	 */
	private List<T> failureResults = new ArrayList<T>();

	/**
	 * Found from the first ErrorMessage or ExcelColumnNumber field declared on the class; each
	 * stays null when no such field exists, and the helpers then do nothing.
	 */
	private Method setErrorMsgMethod;

	private Method getErrorMsgMethod;

	private Method setColumnNumberMethod;

	@Autowired
	private Validator beanVidator;

	@Autowired
	private ConversionService myConversionService;

	/**
	 * The stream is read to its end but not closed here; the caller keeps ownership of it.
	 */
	public void parse(InputStream is, Class<T> clazz) {
		this.is = is;
		this.clazz = clazz;
		validateExcel();

	}

	/**
	 * Only failures opening or closing the file become an error entry; exceptions thrown from
	 * validateExcel still propagate.
	 */
	public void parse(File file, Class<T> clazz) {
		if (file == null) {
			throw new IllegalArgumentException("the file is null!");
		}
		try (InputStream in = new FileInputStream(file)) {
			this.is = in;
			this.clazz = clazz;
			this.validateExcel();
		} catch (IOException e) {
			errorMessages.add(new ObjectError(clazz.getName(), "Excel文件不存在或无法读取!"));
		}
	}

	public void parse(String fileName, Class<T> clazz) {
		if (fileName == null || fileName.trim().length() < 1) {
			throw new IllegalArgumentException("the file path is empty");
		}
		File file = new File(fileName);
		try (InputStream in = new FileInputStream(file)) {
			this.is = in;
			this.clazz = clazz;
			this.validateExcel();
		} catch (IOException e) {
			errorMessages.add(new ObjectError(clazz.getName(), "Excel文件不存在或无法读取!"));
		}
	}

	public List<T> getAvailableResults() {
		return availableResults;
	}

	public List<ObjectError> getErrorMessages() {
		return errorMessages;
	}

	/**
	 * Joins every default message, each followed by a line-break tag for HTML display; returns an
	 * empty string when there are no errors.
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

	/**
	 * True after any header, conversion, validation or duplicate error.
	 */
	public boolean hasErrors() {
		return errorMessages.size() > 0;
	}

	public List<String> getWarnMessages() {
		return warnMessages;
	}

	public boolean hasWarns() {
		return warnMessages.size() > 0;
	}

	private void validateExcel() {
		ExcelTemplate et = this.clazz.getAnnotation(ExcelTemplate.class);
		if (et == null) {
			throw new RuntimeException("the class is not a excel template data");
		}
		try {
			// The whole stream is read first, so its real size is checked even where available()
			// cannot tell it; the limit is 2 MB (2 * 1024 * 1024 bytes).
			byte[] data = StreamUtils.copyToByteArray(this.is);
			// A file of exactly 2097152 bytes is accepted; one more byte is rejected with an
			// exception rather than an error entry.
			if (data.length > 2097152) {
				throw new RuntimeException("文件大小不能超过2MB！");
			}
			// jxl then reads the buffered copy, because the original stream has already been
			// consumed.
			this.is = new ByteArrayInputStream(data);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}
		Workbook wb = null;
		try {
			WorkbookSettings workbooksetting = new WorkbookSettings();
			// Turns off jxl's handling of cell validation settings while the workbook is read.
			workbooksetting.setCellValidationDisabled(true);
			wb = Workbook.getWorkbook(this.is,workbooksetting);
			Sheet sheet = wb.getSheet(0);
			// At least a header row and one data row are required.
			if (sheet.getRows() <= 1) {
				errorMessages.add(new ObjectError(clazz.getName(), "Excel文件格式不正确，请严格按照给定的格式生成excel文件!"));
				return;
			}
			Cell[] firstRowCells = sheet.getRow(0);
			if (firstRowCells.length < 1) {
				errorMessages.add(new ObjectError(clazz.getName(), "Excel文件没有第一行，请严格按照给定的格式生成excel文件!"));
				return;
			}
			this.checkExcelHeader(firstRowCells);

			// Duplicate header errors stop the run before any rows are read.
			if (errorMessages.size() > 0) {
				return;
			}

			if (headerColumn.size() < 1) {
				errorMessages.add(new ObjectError(clazz.getName(), "Excel文件第一行的列名与模板完全不符,请严格按照给定的格式生成excel文件!"));
				return;
			}
			// Must run before convertToJavaBean, which stores row numbers through the setter found
			// here.
			this.initErrorMessageAndColumnNumberMehtod();
			this.convertToJavaBean(sheet);
			// Each bean is validated under the sheet row it was read from (row 1 is the header).
			for (T t : allResults) {
				this.validate(t, rowNumbers.get(t));
			}
			// Runs last because it only looks at beans that validation left in availableResults.
			this.checkUniqueConstrain();
		} catch (BiffException | IOException e) {
			errorMessages.add(new ObjectError(clazz.getName(), "Excel文件格式不正确，请严格按照给定的格式生成excel文件!"));
		} catch (SecurityException e) {
			e.printStackTrace();
		} finally {
			// The workbook is closed on every path, including the early returns.
			if (wb != null) {
				wb.close();
			}
		}
	}

	/**
	 * Collects ExcelColumn fields from the class and its superclasses, subclass fields first, then
	 * maps each non-blank header cell to the field whose column name equals its trimmed text;
	 * cells matching no field are ignored.
	 */
	private void checkExcelHeader(Cell[] firstRowCells) {
		Class<? super T> temp = this.clazz;

		List<Field> fieldsList = new ArrayList<Field>();
		while (true) {
			// The walk stops at the first superclass without ExcelTemplate, so fields above it are
			// never mapped.
			if (temp == null || temp.equals(Object.class) || temp.getAnnotation(ExcelTemplate.class) == null) {
				break;
			}
			Field[] fs = temp.getDeclaredFields();
			for (int x = 0; x < fs.length; x++) {
				ExcelColumn ec = fs[x].getAnnotation(ExcelColumn.class);
				if (ec != null) {
					fieldsList.add(fs[x]);
				}
			}
			temp = temp.getSuperclass();
		}

		for (int i = 0; i < firstRowCells.length; i++) {
			String content = firstRowCells[i].getContents();
			if (content == null || content.trim().length() < 1) {
				continue;
			}
			content = content.trim();
			for (int j = 0; j < fieldsList.size(); j++) {

				ExcelColumn ec = fieldsList.get(j).getAnnotation(ExcelColumn.class);
				if (ec != null) {
					String columnName = ec.name().equals("") ? fieldsList.get(j).getName() : ec.name();
					// Stores the raw name even when empty, and repeats for each header cell with
					// the same value.
					fieldNameMap.put(fieldsList.get(j).getName(), ec.name());
					if (content.equals(columnName)) {
						// With headers "Name", "Age", "Name", column 0 is mapped and column 2 adds
						// an error; two fields with the same column name also fail here on a
						// single header cell.
						if (!headerColumn.add(columnName)) {
							errorMessages.add(new ObjectError(clazz.getName(), "在模板中发现有重复的列名" + columnName));
						} else {
							columnMap.put(i, fieldsList.get(j));
						}
					}
				}
			}
		}

	}

	/**
	 * Row 0 is the header, so data rows start at index 1, and i + 1 is the 1-based row shown in
	 * messages.
	 */
	private void convertToJavaBean(Sheet sheet) {
		try {
			int row = sheet.getRows();
			for (int i = 1; i < row; i++) {
				T obj = clazz.newInstance();
				Cell[] cells = sheet.getRow(i);
				// rows whose mapped cells are all empty are skipped
				int nullCount = 0;
				// nullCount counts mapped columns with no value: a short row, an empty or error
				// cell, or blank text.
				for (int j : columnMap.keySet()) {
					Field field = columnMap.get(j);
					if (field == null) {
						nullCount++;
						continue;
					}
					// jxl can return a row shorter than the header when its trailing cells are
					// blank.
					if (j >= cells.length) {
						nullCount++;
						continue;
					}
					// The lookup cannot be null because checkExcelHeader stored every mapped field
					// in fieldNameMap before matching it.
					String chineseName=fieldNameMap.get(field.getName()).length()<1?field.getName():fieldNameMap.get(field.getName());
					if (CellType.EMPTY.equals(cells[j].getType()) || CellType.ERROR.equals(cells[j].getType())) {
						nullCount++;
						continue;
					}
					
					Cell cell = cells[j];
					CellType cellType=cell.getType();
					// Formula cells are refused: a warning, a formula key and an error are
					// recorded, and the column does not count as empty.
					if (CellType.NUMBER_FORMULA.equals(cellType) || CellType.STRING_FORMULA.equals(cellType)
							|| CellType.BOOLEAN_FORMULA.equals(cellType) || CellType.DATE_FORMULA.equals(cellType)
							|| CellType.FORMULA_ERROR.equals(cellType)) {
						warnMessages.add("第" + (cell.getRow() + 1) + "行中," + chineseName+ "存在公式，无法上传");
						warnMessagesSet.add(chineseName+(i+1));
						errorMessages.add(new FieldError(clazz.getName(), field.getName(), "第" + (cell.getRow() + 1) + "行中," + chineseName+ "存在公式，无法上传"));
						continue;
					}
					String content = cell.getContents().trim();
					
					//用double类型转换成BigDicimal,会丢失精度,这里做了特殊处理
					if(BigDecimal.class.getName().equals(field.getType().getName())){
						// The stored double is used instead of the formatted display text, so a
						// cell showing 3.14 that holds 3.14159 gives "3.14159".
						if(CellType.NUMBER.equals(cellType)){
							NumberCell numberCell=(NumberCell)cell;
							content=String.valueOf(numberCell.getValue());
						}
					}
					
					if (content.length() > 0) {
						// A missing setter is not caught by the inner try; it escapes to the outer
						// catch and ends the reading of all later rows.
						Method method = clazz.getMethod(this.generateSetMethod(field.getName()), field.getType());
						if (!String.class.getName().equals(field.getType().getName())) {

							try {
								if (Date.class.getName().equals(field.getType().getName())) {
									
									String type = cellType.toString();

									// The DateCell value is printed in GMT and parsed back in the
									// default zone, so a cell showing 08:30 stays 08:30 in local
									// time.
									TimeZone zone = TimeZone.getTimeZone("GMT");
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									sdf.setTimeZone(zone);
									if (type.equalsIgnoreCase("DATE")) {
										DateCell dc = (DateCell)cells[j];
										String context = sdf.format(dc.getDate());
										TimeZone local = TimeZone.getDefault();
										sdf.setTimeZone(local);
										Date date = sdf.parse(context); 
										method.invoke(obj, date);
										
									}else{
										// Text dates are tried against three patterns in turn; a
										// null left after the third is passed to the setter as it
										// stands.
										Date date =DateUtil.parse(content, "yyyy-MM-dd HH:mm:ss");
										if(date==null){
											date =DateUtil.parse(content, "yyyy-MM-dd");
										}
										if(date==null){
											date =DateUtil.parse(content, "yyyy/MM/dd");
										}
										method.invoke(obj, date);
									}
									// Skips the generic conversion below once the date has been
									// set.
									continue;
								}
								// Any conversion or setter failure becomes a format error for this
								// row and column, and the column still does not count as empty.
								method.invoke(obj, myConversionService.convert(content, field.getType()));
							} catch (Exception e) {
								warnMessages.add("第" + (i + 1) + "行中," + chineseName + "格式不正确");
								errorMessages.add(new FieldError(clazz.getName(), field.getName(), "第" + (i + 1) + "行中," + chineseName + "格式不正确"));
								continue;
							}
						} else {
							method.invoke(obj, content);
						}
					} else {
						nullCount++;
					}
				}
				// With three mapped columns all empty, 3 > 3 fails and the row is skipped; a row
				// holding only formulas or badly formatted values is kept.
				if (columnMap.size() > nullCount) {
					this.setExcelColumnNumber(obj, i + 1);
					// Identity keys keep each bean's own row even when two beans are equal by
					// equals().
					rowNumbers.put(obj, i + 1);
					allResults.add(obj);
				}
			}
		} catch (Exception e) {
			// A template that cannot be filled stops the reading; the rows not read are reported.
			e.printStackTrace();
			// Rows read before the failure stay in allResults and still go through validation.
			errorMessages.add(new ObjectError(clazz.getName(), "Excel文件读取失败，请严格按照给定的格式生成excel文件!"));
		}
	}

	/**
	 * Throws for formula cells, with the 0-based row and column in the message; otherwise returns
	 * the trimmed contents.
	 */
	@SuppressWarnings("unused")
	private String getCellContent(Cell cell) {

		if (CellType.NUMBER_FORMULA.equals(cell.getType()) || CellType.STRING_FORMULA.equals(cell.getType())
				|| CellType.BOOLEAN_FORMULA.equals(cell.getType()) || CellType.DATE_FORMULA.equals(cell.getType())
				|| CellType.FORMULA_ERROR.equals(cell.getType())) {
			throw new RuntimeException(String.format("%s行%s列存在公式，无法上传", cell.getRow(), cell.getColumn()));
		}
		return cell.getContents().trim();
	}

	/**
	 * Runs the Spring Validator into a BindException and reports each field error under the row
	 * number and display name.
	 */
	private void validate(T obj, int row) {
		BindException errors = new BindException(obj, clazz.getSimpleName());
		beanVidator.validate(obj, errors);
		if (errors.hasErrors()) {
			for (FieldError error : errors.getFieldErrors()) {
				// Errors on fields without an ExcelColumn name are dropped, yet the bean still
				// goes to failureResults.
				if(fieldNameMap.get(error.getField()) ==null){
					continue;
				}
				String chineseName=fieldNameMap.get(error.getField()).length()<1?error.getField():fieldNameMap.get(error.getField());
				// A formula cell already reported for this row suppresses validator errors on the
				// same field.
				if(!warnMessagesSet.contains(chineseName+row)){
					errorMessages.add(new FieldError(error.getObjectName(), error.getField(), "第" + row + "行中," + chineseName + error.getDefaultMessage()));
					setErrorMessage(obj, chineseName + error.getDefaultMessage());
				}
			}
			failureResults.add(obj);
		} else {
			availableResults.add(obj);
		}
	}

	/**
	 * For each unique mapped column, compares every pair of usable beans through the field's
	 * getter and moves each bean whose non-null value occurs more than once.
	 */
	private void checkUniqueConstrain() {
		Set<Field> fields = new HashSet<Field>();
		for (Integer integer : columnMap.keySet()) {
			Field field = columnMap.get(integer);
			ExcelColumn ec = field.getAnnotation(ExcelColumn.class);
			if (ec == null) {
				continue;
			}
			if (ec.unique()) {
				fields.add(field);
			}
		}

		if (fields.size() < 1) {
			return;
		}

		try {
			List<T> needToRemove = new ArrayList<T>();
			for (Field f : fields) {
				Method method = this.clazz.getMethod(this.generateGetMethod(f.getName()));
				for (int i = 0; i < availableResults.size(); i++) {
					T t = availableResults.get(i);
					Object obj = method.invoke(t);
					boolean hasIt = false;
					String chineseName=fieldNameMap.get(f.getName()).length()<1?f.getName():fieldNameMap.get(f.getName());
					for (int j = 0; j < availableResults.size(); j++) {
						T sub = availableResults.get(j);
						// Beans already marked are skipped: three rows 2, 3 and 4 with one value
						// give the pairs 2-3 and 2-4, and all three rows move.
						if (j != i && !needToRemove.contains(sub)) {

							Object sobj = method.invoke(sub);
							if (obj != null && obj.equals(sobj)) {
								errorMessages.add(new FieldError(clazz.getName(), "multiple_" + f.getName(),
										"第" + rowNumbers.get(t) + "行和第" + rowNumbers.get(sub) + "行中的" + chineseName + "数据重复!"));
								setErrorMessage(sub, chineseName + "数据重复!");
								needToRemove.add(sub);
								hasIt = true;
							}
						}
					}
					if (hasIt) {
						needToRemove.add(t);
						setErrorMessage(t, chineseName + "数据重复!");
					}
				}
				// Removal happens after each field, so the next unique field only compares the
				// beans still left.
				if (needToRemove.size() > 0) {
					availableResults.removeAll(needToRemove);
					failureResults.addAll(needToRemove);
				}
				needToRemove.clear();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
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
	 * Only fields declared on the class itself are scanned, not superclasses, and the first
	 * annotated field of each kind wins.
	 */
	private void initErrorMessageAndColumnNumberMehtod() {
		Field[] fields = this.clazz.getDeclaredFields();
		try {
			for (int i = 0; i < fields.length; i++) {
				ErrorMessage em = fields[i].getAnnotation(ErrorMessage.class);
				ExcelColumnNumber ecn = fields[i].getAnnotation(ExcelColumnNumber.class);
				if (em != null) {
					if (setErrorMsgMethod == null) {
						setErrorMsgMethod = clazz.getMethod(this.generateSetMethod(fields[i].getName()), fields[i].getType());
						getErrorMsgMethod = clazz.getMethod(this.generateGetMethod(fields[i].getName()));
					}
				}
				if (ecn != null) {
					if (setColumnNumberMethod == null) {

						// The setter is called with an Integer, so it has to take Integer or int.
						setColumnNumberMethod = clazz.getMethod(this.generateSetMethod(fields[i].getName()), fields[i].getType());
					}
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	private void setExcelColumnNumber(T obj, Integer number) {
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
	 * Appends to a non-blank existing message with ";", so "A" followed by "B" gives "A;B".
	 */
	private void setErrorMessage(T obj, String message) {
		if (setErrorMsgMethod != null) {
			try {
				String em = this.getErrorMessage(obj);
				if (em != null && em.trim().length() > 0) {
					setErrorMsgMethod.invoke(obj, em + ";" + message);
				} else {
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

	private String getErrorMessage(T obj) {
		if (getErrorMsgMethod != null) {
			try {
				return (String) getErrorMsgMethod.invoke(obj);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private String generateSetMethod(String fieldName) {
		if (fieldName == null || fieldName.length() < 1) {
			return "";
		}
		// For "userName" this builds "setUserName".
		return "set" + fieldName.toUpperCase().charAt(0) + fieldName.substring(1);
	}

	private String generateGetMethod(String fieldName) {
		if (fieldName == null || fieldName.length() < 1) {
			return "";
		}
		// For "userName" this builds "getUserName".
		return "get" + fieldName.toUpperCase().charAt(0) + fieldName.substring(1);
	}

	public static void main(String[] args) {
		// Prints the long exact value that new BigDecimal(double) yields for 3.1715, the digit
		// string that the string route in convertToJavaBean avoids.
		System.out.println(new BigDecimal(3.1715));
	}

}
