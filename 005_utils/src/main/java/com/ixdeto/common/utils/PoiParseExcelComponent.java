/*
 * Turns the first sheet of an uploaded .xls or .xlsx workbook into beans of a template class,
 * checks them, and sorts them into usable and failed rows. A parse call stores the stream, class
 * and file name and runs validateExcel. validateExcel matches the header row to annotated fields,
 * reads each data row into a bean through its setters and ConversionService, validates each bean,
 * then checks columns marked unique. Every step adds to shared lists of errors, warnings and
 * results that the getters return. The component is request-scoped, so each web request starts
 * with empty collections.
 */
package com.ixdeto.common.utils;

import com.ixdeto.common.exception.UtilException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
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

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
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
 * 
 * 类说明：解析Excel数据组件
 * 类名：com.ixdeto.common.utils.PoiParseExcelComponent
 */
@Component("poiParseExcelComponent")
@Scope(value = "request", proxyMode = ScopedProxyMode.TARGET_CLASS)
public class PoiParseExcelComponent<T> {
	
	//Excel2003
	private static final String excel2003L =".xls";
	//Excel2007
	private static final String excel2007U =".xlsx";
	
	// Excel模版类
	private Class<T> clazz;
	
	//Excel 输入流
	private InputStream is;

	/**
	 * Used only to choose the workbook format from its extension.
	 */
	private String fileName;
	
	//保存错误信息
	private List<ObjectError> errorMessages = new ArrayList<ObjectError>();
	
	//警告信息
	private List<String> warnMessages = new ArrayList<String>();
	
	/**
	 * Holds field label plus 1-based row, e.g. "price" on row 3 gives "price3", for each cell that
	 * already has a warning. validate uses it to skip a second message for that cell.
	 */
	private Set<String> warnMessagesSet = new HashSet<String>();
	
	//Excel模版列名（第一行）
	private Set<String> headerColumn = new HashSet<String>();
	
	//模版与Excel的对应Map
	private Map<Integer, Field> columnMap = new HashMap<Integer, Field>();
	
	//模板注解与中文字段名对应Map
	private Map<String, String> fieldNameMap = new HashMap<String, String>();
	
	//每个读出的对象所在的Excel行号（从1开始）
	private Map<T, Integer> rowNumbers = new IdentityHashMap<T, Integer>();
	
	//可用的数据
	private List<T> availableResults = new ArrayList<T>();
	
	//所有的数据
	private List<T> allResults = new ArrayList<T>();
	
	//不可用的数据
	private List<T> failureResults = new ArrayList<T>();
	
	//保存从class中获取ErrorMessage注解的字段的set方法
	private Method setErrorMsgMethod;
	
	/**
	 * Reads the current error text so setErrorMessage can append to it rather than overwrite it.
	 */
	private Method getErrorMsgMethod;
	
	//保存从class中获取列号的字段的set方法
	private Method setColumnNumberMethod;
	
	//校验器
	@Autowired
	private Validator beanVidator;
	
	/**
	 * Converts cell values to non-String field types and Date values to the field's date type.
	 */
	@Autowired
	private ConversionService myConversionService;
	
	/**
	 * Does not reset state, so a second call on the same instance adds to the earlier results. The
	 * stream is read to its end but is not closed here; the caller keeps ownership.
	 */
	public void parse(InputStream is,Class<T> clazz,String fileName){
		this.is = is;
		this.clazz = clazz;
		this.fileName = fileName;
		
		validateExcel();
	}
	
	/**
	 * Works like parse, but first replaces the message lists, header set, column maps and result
	 * lists, so results from an earlier call on this instance are not carried over.
	 */
	public void parseNew(InputStream is,Class<T> clazz,String fileName){
		
		this.is = is;
		this.clazz = clazz;
		this.fileName = fileName;
		
		//保存错误信息
		this.errorMessages = new ArrayList<ObjectError>();
		
		//警告信息
		this.warnMessages = new ArrayList<String>();
		
		this.warnMessagesSet = new HashSet<String>();
		
		//Excel模版列名（第一行）
		this.headerColumn = new HashSet<String>();
		
		//模版与Excel的对应Map
		this.columnMap = new HashMap<Integer, Field>();
		
		//模板注解与中文字段名对应Map
		this.fieldNameMap = new HashMap<String, String>();
		
		//可用的数据
		this.availableResults = new ArrayList<T>();
		
		//所有的数据
		this.allResults = new ArrayList<T>();
		
		//不可用的数据
		this.failureResults = new ArrayList<T>();
		
		validateExcel();
	}
	
	/**
	 * 解析Excel输入流
	 * @param 文件File
	 * @param Excel模版类
	 */
	public void parse(File file,Class<T> clazz){
		if(file == null){
			throw new IllegalArgumentException("the file is null!");
		}
		// try-with-resources closes the file once validateExcel returns. A missing file raises
		// FileNotFoundException, which becomes a UtilException.
		try (InputStream in = new FileInputStream(file)) {
			is = in;
			this.clazz = clazz;
			this.fileName = file.getName();
			validateExcel();
		} catch (IOException e) {
			e.printStackTrace();
			throw new UtilException("UT2003","EXCEL解析错误，请检查格式是否规范！");
		}
	}
	
	/**
	 * 解析Excel输入流
	 * @param 文件路径
	 * @param Excel模版类
	 */
	public void parse(String fileName,Class<T> clazz){
		if(fileName == null || fileName.trim().length() < 1){
			throw new IllegalArgumentException("the file path is empty");
		}
		File file = new File(fileName);
		try (InputStream in = new FileInputStream(file)) {
			is = in;
			this.clazz = clazz;
			this.fileName = fileName;
			validateExcel();
		} catch (IOException e) {
			e.printStackTrace();
			throw new UtilException("UT2003","EXCEL解析错误，请检查格式是否规范！");
		}
	}

	/**
	 * 获取可用的数据
	 * @return
	 */
	public List<T> getAvailableResults() {
		return availableResults;
	}

	/**
	 * 获取错误信息
	 * @return
	 */
	public List<ObjectError> getErrorMessages() {
		return errorMessages;
	}
	
	/**
	 * 获取错误信息
	 * @return
	 */
	public String getErrorInfo() {
		// Joins each error's default message, each followed by a "</br>" break. It returns "" when
		// there are no errors.
		StringBuffer stringBuffer = new StringBuffer();
		if(errorMessages != null && errorMessages.size()>0 ){
			for(ObjectError error:errorMessages){
				stringBuffer.append(error.getDefaultMessage()).append("</br>");
			}
		}
		
		return stringBuffer.toString();
	}

	/**
	 * 获取失败的数据
	 * @return
	 */
	public List<T> getFailureResults() {
		return failureResults;
	}
	
	public List<T> getAllResults() {
		return allResults;
	}
	
	
	/**
	 * 是否有错误
	 * @return
	 */
	public boolean hasErrors(){
		return errorMessages.size()>0;
	}
	
	public List<String> getWarnMessages(){
		return warnMessages;
	}
	
	public boolean hasWarns(){
		return warnMessages.size()>0;
	}
	
	/**
	 * 校验Excel--利用反射对Excel进行校验
	 */
	private void validateExcel(){
		// The template class must carry ExcelTemplate, or parsing stops before the stream is read.
		ExcelTemplate et = clazz.getAnnotation(ExcelTemplate.class);
		if(et == null){
			throw new RuntimeException("the class is not a excel template data");
		}
		Workbook wb = null;
		try {
			wb = getWorkbook(is,fileName);
			Sheet sheet = wb.getSheetAt(0);
			// Stops with an error when the sheet has at most one physical row, i.e. a header and
			// no data.
			if(sheet.getPhysicalNumberOfRows() <= 1){
				errorMessages.add(new ObjectError(clazz.getName(),"Excel文件格式不正确，请严格按照给定的格式生成excel文件!"));
				return;
			}
			//获取第一行为Excel模版列，将列名与模版中的注解的name属性对比，
			//相同说明，模板中的字段数据已被使用
			Row firstRow = sheet.getRow(0);
			if(sheet.getLastRowNum() < 1){
				errorMessages.add(new ObjectError(clazz.getName(),"Excel文件没有第一行，请严格按照给定的格式生成excel文件!"));
				return;
			}
			// Header mismatches are errors, so parsing stops before any row is read.
			checkExcelHeader(firstRow);
			if(errorMessages.size()>0){
				return;
			}
			if(headerColumn.size() < 1){
				errorMessages.add(new ObjectError(clazz.getName(),"Excel文件第一行的列名与模板完全不符,请严格按照给定的格式生成excel文件!"));
				return;
			}
			initErrorMessageAndColumnNumberMehtod();
			convertToJavaBean(sheet);
			// Each bean is validated under the 1-based sheet row it was read from.
			for(T t : allResults){
				validate(t, rowNumbers.get(t));
			}
			
			//检查重复数据
			checkUniqueConstrain();
		} catch (IOException e) {
			e.printStackTrace();
			throw new UtilException("UT2003","EXCEL解析错误，请检查格式是否规范！");
		} catch (SecurityException e) {
			e.printStackTrace();
			throw new UtilException("UT2003","EXCEL解析错误，请检查格式是否规范！");
		} catch (Exception e) {
			e.printStackTrace();
			throw new UtilException("UT2003",e.getMessage());
		} finally {
			// Closes the workbook on every path, including the early returns.
			IOUtils.closeQuietly(wb);
		}
	}
	
	/**
	 * 校验第一行，确保模板没有注解的name属性没有重复
	 * @param firstRow
	 */
	private void checkExcelHeader(Row firstRow){
		// Collects ExcelColumn fields from the class and its superclasses, stopping at the first
		// class without ExcelTemplate.
		Class<? super T> temp = clazz; 

    	List<Field> fieldsList = new ArrayList<Field>(); 

    	Field[] fs; 

    	while (temp != null && !temp.equals(Object.class)) { 
    		if(temp.getAnnotation(ExcelTemplate.class) == null){
    			break;
    		}
    		fs = temp.getDeclaredFields(); 
    		for (int x = 0; x < fs.length; x++) { 
    			ExcelColumn ec = fs[x].getAnnotation(ExcelColumn.class);
    			if(ec != null){
    				fieldsList.add(fs[x]);
    			}
    		} 
    		temp = temp.getSuperclass(); //得到父类,然后赋给自己 
    	} 
		
		int firstCellNum = firstRow.getFirstCellNum();
		int lastCellNum = firstRow.getLastCellNum();
		for(int i = firstCellNum;i < lastCellNum;i++){
			Cell headerCell = firstRow.getCell(i);
			if(headerCell == null){
				continue;
			}
			// DataFormatter gives the text shown in the cell, so a numeric header cell still
			// compares as text.
			String content = new DataFormatter().formatCellValue(headerCell);
			if(content == null || content.trim().length() < 1){
				continue;
			}
			content = content.trim();
			for(int j = 0; j<fieldsList.size(); j++){
				ExcelColumn ec = fieldsList.get(j).getAnnotation(ExcelColumn.class);
				if(ec != null){
					// An empty annotation name means the Java field name is the expected header
					// text.
					String columnName = ec.name().equals("") ? fieldsList.get(j).getName() : ec.name();
					// Stores the raw annotation name, which may be ""; readers fall back to the
					// field name when it is empty. The map is filled only while a non-blank header
					// cell is processed.
					fieldNameMap.put(fieldsList.get(j).getName(), ec.name());
					if(content.equals(columnName)){
						// A header text that appears twice is an error, and only its first column
						// is mapped.
						if(!headerColumn.add(columnName)){
							errorMessages.add(new ObjectError(clazz.getName(),"在模板中发现有重复的列名"+columnName));
						}else{
							// Maps the sheet column index to the field, so data columns may appear
							// in any order.
							columnMap.put(i, fieldsList.get(j));
						}
					}
				}
				
			}
		}
	}
	
	/**
	 * 将Excel数据转换成相应的对象
	 * @param sheet
	 */
	@SuppressWarnings({ "unchecked" })
	private void convertToJavaBean(Sheet sheet){
		try {
			int rowNum = sheet.getLastRowNum();
			//遍历行
			for(int i = 1; i <= rowNum; i++){
				// A new bean is made for every row index, even one that turns out to be missing.
				T obj = clazz.newInstance();
				Row row = sheet.getRow(i);
				if(row == null){
					continue;
				}
				int nullCount = 0;
				//遍历列
				for(Integer j : columnMap.keySet()){
					Field field = columnMap.get(j);
					if(field == null){
						nullCount++;
						continue;
					}
					
					//处理Excel不合法格式问题
					if(j < row.getLastCellNum()){
						String chineseName = fieldNameMap.get(field.getName()).length()<1?field.getName():fieldNameMap.get(field.getName());
						Cell cell = row.getCell(j);
						if(cell == null){
							nullCount++;
							continue;
						}else if(Cell.CELL_TYPE_FORMULA == cell.getCellType()){
								warnMessages.add("第"+(i+1)+"行中,"+chineseName+"存在公式，无法上传");
								warnMessagesSet.add(chineseName+(i+1));
								errorMessages.add(new FieldError(clazz.getName(),field.getName(),"第"+(i+1)+"行中,"+chineseName+"存在公式，无法上传"));
								continue;
						}
						Object content = getCellValue(cell,field.getType().getName());
						// A blank cell gives "" and counts as empty, like a missing one.
						if(content != null && !"".equals(content)){
							// The setter is looked up by bean naming with the field's exact type;
							// if none exists the whole parse fails.
							Method method = clazz.getMethod(generateSetMethod(field.getName()), field.getType());
							// String fields take the value as returned by getCellValue, with no
							// conversion.
							if(String.class.getName().equals(field.getType().getName())){
								method.invoke(obj, content);
							}else{
								try{
									if(Date.class.getName().equals(field.getType().getName())){
										TimeZone zone = TimeZone.getTimeZone("GMT");
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										sdf.setTimeZone(zone);
										// Date text is tried as "yyyy-MM-dd HH:mm:ss", then
										// "yyyy-MM-dd", then "yyyy/MM/dd". A value already read as
										// a Date goes straight to the conversion service.
										if(EmptyUtil.isNotEmpty(content)){
											if(content instanceof Date){
												method.invoke(obj, myConversionService.convert(content, field.getType()));
											}else{
											Date date = DateUtil.parseDate(content.toString(), "yyyy-MM-dd HH:mm:ss");
											
											if(date == null){
												date = DateUtil.parseDate(content.toString(), "yyyy-MM-dd");
											}
											if(date == null){
												date = DateUtil.parse(content.toString(), "yyyy/MM/dd");
											}
											
											method.invoke(obj, myConversionService.convert(date, field.getType()));
											}
										}
									}else{
										method.invoke(obj, myConversionService.convert(content, field.getType()));
									}
									
								}catch(Exception ec){
									ec.printStackTrace();
									warnMessages.add("第"+(i+1)+"行中,"+chineseName+"格式不正确");
									warnMessagesSet.add(chineseName+(i+1));
									errorMessages.add(new FieldError(clazz.getName(),field.getName(),"第"+(i+1)+"行中,"+chineseName+"格式不正确"));
								}
								
							}
						}else{
							nullCount++;
						}
					}else{
						nullCount++;
					}
				}
				// Keeps a row only when at least one mapped column was not empty; e.g. with 3
				// mapped columns, 3 empty cells give nullCount 3 and the row is dropped, while 2
				// empty cells keep it.
				if(columnMap.size() > nullCount){
					// i is the 0-based sheet index, so i+1 is the row number the user sees; sheet
					// index 1 is reported as row 2.
					setExcelColumnNumber(obj, i+1);
					// Keyed by identity, so two beans that compare equal still keep their own row
					// numbers.
					rowNumbers.put(obj, i+1);
					allResults.add(obj);
				}
			}
			
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new UtilException("UT2003","EXCEL解析错误，请检查格式是否规范！");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new UtilException("UT2003","EXCEL解析错误，请检查格式是否规范！");
		} catch (SecurityException e) {
			e.printStackTrace();
			throw new UtilException("UT2003","EXCEL解析错误，请检查格式是否规范！");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new UtilException("UT2003","EXCEL解析错误，请检查格式是否规范！");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new UtilException("UT2003","EXCEL解析错误，请检查格式是否规范！");
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			throw new UtilException("UT2003","EXCEL解析错误，请检查格式是否规范！");
		}catch (Exception ec) {
			ec.printStackTrace();
			throw new UtilException("UT2003","EXCEL解析错误，请检查格式是否规范！");
		}
		
	}
	
	/**
	 * 验证实体对象
	 * @param obj
	 */
	private void validate(T obj,int row){
		// Validator errors are collected in a BindException named after the class's simple name.
		BindException errors = new BindException(obj, clazz.getSimpleName());  
		beanVidator.validate(obj, errors);
	    if (errors.hasErrors()) {  
	    	for(FieldError error:errors.getFieldErrors()){
	    		// Errors on fields that are not Excel columns are skipped, though they still send
	    		// the bean to failureResults.
	    		if(fieldNameMap.get(error.getField()) == null){
	    			continue;
	    		}
	    		String chineseName = fieldNameMap.get(error.getField()).length()<1?error.getField():fieldNameMap.get(error.getField());
	    		// Skips the message when the same cell already failed conversion, so each cell is
	    		// reported once.
	    		if(!warnMessagesSet.contains(chineseName+row)){
		    		errorMessages.add(new FieldError(error.getObjectName(),error.getField(),"第"+row+"行中,"+chineseName+error.getDefaultMessage()));
		    		setErrorMessage(obj, chineseName+error.getDefaultMessage());
	    		}
	    	}
	    	// A bean with any validator error is failed; one with only conversion warnings still
	    	// counts as available.
	    	failureResults.add(obj);
	    }else{
	    	availableResults.add(obj);
	    }
	}
	
	/**
	 * 校验唯一性约束
	 */
	private void checkUniqueConstrain(){
		// Only unique columns that are actually mapped from the header take part in the check.
		Set<Field> fields = new HashSet<Field>();
		for(int i : columnMap.keySet()){
			Field field = columnMap.get(i);
			ExcelColumn ec = field.getAnnotation(ExcelColumn.class);
			if(ec!= null && ec.unique()){
				fields.add(field);
			}
		}
		if(fields.size()<1){
			return;
		}
		try {
			List<T> needToRemove = new ArrayList<T>(); 
			for(Field f : fields){
				// Each unique field is checked separately against availableResults. Rows found as
				// duplicates of an earlier row are skipped as later matches. E.g. rows 2, 3 and 4
				// with equal values give two errors at row 2 (2 with 3, and 2 with 4), and all
				// three rows move to failureResults.
				Method method = clazz.getMethod(generateGetMethod(f.getName()));
				for(int i = 0;i< availableResults.size(); i++){
					T t = availableResults.get(i);
					Object obj = method.invoke(t);
					boolean hasIt = false;
					String chineseName = fieldNameMap.get(f.getName()).length()<1?f.getName():fieldNameMap.get(f.getName());
					for(int j = 0;j < availableResults.size();j++){
						T sub = availableResults.get(j);
						if(j != i && !needToRemove.contains(sub)){
							Object sobj = method.invoke(sub);
							// Null values never match, so empty unique cells are never reported as
							// duplicates.
							if(obj != null && obj.equals(sobj)){
								errorMessages.add(new FieldError(clazz.getName(),"multiple_"+f.getName(),"第"+rowNumbers.get(t)+"行和第"+rowNumbers.get(sub)+"行中的"+chineseName+"数据重复!"));
								setErrorMessage(sub, chineseName+"数据重复!");
								needToRemove.add(sub);
								hasIt = true;
							}
						}
					}
					if(hasIt){
						needToRemove.add(t);
						setErrorMessage(t, chineseName+"数据重复!");
					}
				}
				// Duplicate rows are moved before the next field is checked, so a row removed for
				// one field is not compared again for another.
				if(needToRemove.size()>0){
					availableResults.removeAll(needToRemove);
					failureResults.addAll(needToRemove);
				}
				needToRemove.clear();
			}
			
		} catch (SecurityException e) {
			// Reflection failures are printed and end the check without being rethrown.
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
	 * 设置一个错误信息属性，方便回显
	 */
	private void initErrorMessageAndColumnNumberMehtod() {
		// Only fields declared on the template class itself are searched, not its superclasses.
		Field[] fields = clazz.getDeclaredFields();
		try {
			for(int i = 0;i<fields.length;i++){
				ErrorMessage em = fields[i].getAnnotation(ErrorMessage.class);
				ExcelColumnNumber ecn = fields[i].getAnnotation(ExcelColumnNumber.class);
				// Only the first field carrying each annotation is used.
				if(em != null && (setErrorMsgMethod == null)){
					setErrorMsgMethod = clazz.getMethod(generateSetMethod(fields[i].getName()),fields[i].getType());
					getErrorMsgMethod = clazz.getMethod(generateGetMethod(fields[i].getName()));
				}
				if(ecn != null && (setColumnNumberMethod == null)){
					setColumnNumberMethod = clazz.getMethod(generateSetMethod(fields[i].getName()),fields[i].getType());
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			// A missing setter or getter leaves the method null, which turns off error-text and
			// row-number storage.
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置列号
	 * @param obj
	 */
	private void setExcelColumnNumber(T obj,Integer number){
		if(setColumnNumberMethod != null){
			try {
				// Receives the 1-based sheet row number from convertToJavaBean.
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
	 * 设置错误信息
	 * @param obj
	 * @param message
	 */
	private void setErrorMessage(T obj,String message){
		// Appends with ";" to any existing non-blank text, e.g. "A" plus "B" gives "A;B". Nothing
		// is stored without an ErrorMessage field.
		if(setErrorMsgMethod != null){
			try {
				String em = getErrorMessage(obj);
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
	
	private String getErrorMessage(T obj){
		// Returns null when there is no getter or the call fails, and setErrorMessage then writes
		// the message alone.
		if(getErrorMsgMethod != null){
			try {
				return (String)getErrorMsgMethod.invoke(obj);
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
		}else return null;
	}
	
	/**
	 * 生成 set 方法名
	 * @param fieldName
	 * @return
	 */
	private String generateSetMethod(String fieldName){
		// An empty name gives "", which no getMethod lookup can find.
		if(fieldName == null || fieldName.length() < 1){
			return "";
		}
		// E.g. "name" gives "setName"; only the first character is changed.
		return "set" + fieldName.toUpperCase().charAt(0) + fieldName.substring(1);
	}
	
	/**
	 * 生成 get 方法
	 * @param fieldName
	 * @return
	 */
	private String generateGetMethod(String fieldName){
		if(fieldName == null || fieldName.length() < 1){
			return "";
		}
		return "get" + fieldName.toUpperCase().charAt(0) + fieldName.substring(1);
	}
	
	/**
	 * Description: 判断Excel的版本,获取Workbook
	 * @param inStr,fileName
	 * @return
	 * @throws Exception
	 */
	public Workbook getWorkbook(InputStream inStr,String fileName) throws Exception{
		//判断文件大小是否超过2M
		// The whole stream is read first, so its real size is checked even where available()
		// cannot tell it, as with a network stream. The limit is 2,097,152 bytes.
		byte[] data = IOUtils.toByteArray(inStr);
		// The limit is 2 MiB; a larger upload is rejected before POI parses anything.
		if(data.length>(1024*1024*2)){
			throw new Exception("文件大小不能超过2MB！");
		}
		inStr = new ByteArrayInputStream(data);
		
		Workbook wb = null;
		// The extension runs from the last dot and must match exactly, so ".XLS" is rejected. A
		// name with no dot makes substring throw, which validateExcel reports as a UtilException.
		String fileType = fileName.substring(fileName.lastIndexOf("."));
		if(excel2003L.equals(fileType)){
            wb = new HSSFWorkbook(inStr);  //2003-
        }else if(excel2007U.equals(fileType)){
            wb = new XSSFWorkbook(inStr);  //2007+
        }else{
            throw new Exception("解析的文件格式有误！");
        }
		
		return wb;
	}
	
	/**
	 * Description: 对表格中数值进行格式化
	 * @param cell
	 * @param fieldType
	 * @return
	 */
	@SuppressWarnings("unused")
	public Object getCellValue(Cell cell,String fieldType){
		Object value = null;
        // Pattern "0" formats whole-number fields with half-even rounding, e.g. 12.6 becomes "13"
        // and 12.5 becomes "12".
        DecimalFormat df = new DecimalFormat("0");  //格式化number String字符
        SimpleDateFormat sdf = null;
        NumberFormat nf = NumberFormat.getInstance();
        // The switch maps each cell type to a value: text for strings, Boolean for booleans, ""
        // for blanks, and null for other types such as error cells.
        switch (cell.getCellType()) {
	        case Cell.CELL_TYPE_STRING:
	            value = cell.getRichStringCellValue().getString();
	            break;
	        case Cell.CELL_TYPE_NUMERIC:
	        	// Date-formatted numeric cells return a Date object, not text.
	        	if(XSSFDateUtil.isCellDateFormatted(cell)){
	        		//用于转化为日期格式
	        		TimeZone zone = TimeZone.getTimeZone("GMT");
		        	sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        	sdf.setTimeZone(zone);
		        	Double d = cell.getNumericCellValue();
		        	System.out.print("YYYYYYYYYYYYYYYY日期"+d);
		        	value = cell.getDateCellValue();
		        	System.out.println("YYYYYYYYYYYYYYYY日期"+value);
	            }else{
	            	if("java.math.BigDecimal".equals(fieldType) || "java.lang.Double".equals(fieldType)
	            			|| "java.lang.Float".equals(fieldType) || "java.lang.String".equals(fieldType)){
	            		// BigDecimal, Double, Float and String fields keep up to four decimals,
	            		// e.g. 3.14159 becomes "3.1416" and 2.0 becomes "2".
	            		df = new DecimalFormat("#########.####");
	            		value = df.format(cell.getNumericCellValue());	
	            	}else{
	            		value = df.format(cell.getNumericCellValue());
	            	}
	            	
	            }
	            break;
	        case Cell.CELL_TYPE_BOOLEAN:
	            value = cell.getBooleanCellValue();
	            break;
	        case Cell.CELL_TYPE_BLANK:
	            value = "";
	            break;
	        case Cell.CELL_TYPE_FORMULA:
	        	// evaluateInCell replaces the formula with its result in the cell, so the
	        	// recursive call sees a plain value cell. convertToJavaBean rejects formula cells
	        	// before calling here.
	        	Workbook wb = cell.getSheet().getWorkbook();
	    		CreationHelper creationHelper = wb.getCreationHelper();
	    		FormulaEvaluator evaluator = creationHelper.createFormulaEvaluator();
	            value = getCellValue(evaluator.evaluateInCell(cell),fieldType);
	            break;
	        default:
	            break;
        }
        return value;
	}
	
	/**
	 * Empty entry point; it runs no parsing.
	 */
	public static void main(String[] args) {
		
	}

}
