/*
 * Writes a list of beans to an Excel file under FILE_PATH, one row per bean, with columns found by
 * reflection on a class marked with ExcelTemplate. write clears the shared lists, collects the
 * ExcelColumn fields as headers and finds the getter of the ErrorMessage field. It then fills a
 * JXL .xls workbook, or a POI XSSF workbook when the given name ends in xlsx. Row 0 holds the
 * headers, each bean fills the next row, and a non-empty error message goes in one extra column
 * after the last field. Failures are collected rather than thrown, so callers check hasError and
 * getErrors, then read getFile, after write returns.
 */
package com.ixdeto.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jxl.JXLException;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.format.annotation.DateTimeFormat.ISO;
import org.springframework.stereotype.Component;

@Component("commonWriteExcel")
public class CommonWriteExcel extends AbstractWriteExcel {

    private static final long serialVersionUID = 4632293456287402204L;

    /**
     * Cleared at the start of each write; holds exception messages (which may be null) and
     * validation texts, and any entry makes hasError true.
     */
    private List<String>                      errorMessages           = new ArrayList<String>();
    /**
     * Getter of the first ErrorMessage field declared on clazz; initErrorMessageMehtod sets it,
     * and write never resets it.
     */
    private Method                            getErrorMsgMethod;

    /**
     * These formats are static and shared by every caller; FastDateFormat is safe to share
     * between threads. Hours use the 24-hour clock.
     */
    private static final FastDateFormat       isoDateFormat           = FastDateFormat.getInstance("yyyy-MM-dd");
    /**
     * The Z pattern letter appends the numeric zone offset, for example +0800.
     */
    private static final FastDateFormat       isoTimeFormat           = FastDateFormat.getInstance("HH:mm:ss.SSSZ");
    private static final FastDateFormat       isoDateTimeFormat       = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");
    /**
     * Used only for default file names, with dashes in place of the colons used in the formats
     * above.
     */
    private static final FastDateFormat       dateTimeFormatForFileName = FastDateFormat.getInstance("yyyy-MM-dd-HH-mm-ss");
    
    /**
     * headers and ecFields are parallel: headers[i] is the title of the column whose values come
     * from ecFields[i].
     */
    private List<String>                      headers                 = new ArrayList<String>();
    private List<Field>                       ecFields                = new ArrayList<Field>();
    /**
     * Set to the target path on every write that gets past validation, even if writing then fails.
     */
    private File                              file;
    /**
     * Both formats are built only on the .xls path; the .xlsx path writes unstyled cells.
     */
    private WritableCellFormat                boldText;
    private WritableCellFormat                normalText;

    private Class<?>                          clazz;

    /**
     * Base directory, for example /data/appdatas on Unix; it is public and non-final, so other
     * code can change it before write builds the path.
     */
    public static String FILE_PATH = File.separator + "data" + File.separator + "appdatas";
    
    @Override
    public List<String> getErrors() {
        return errorMessages;
    }

    @Override
    public boolean hasError() {
        return errorMessages.size() > 0;
    }

    @Override
    public File getFile() {
        return this.file;
    }

    @Override
    public void write(Class<?> clazz, List<?> datas) {
        // Passes a null name, so the file gets a timestamp name and the .xls format.
        this.write(clazz, datas, null);
    }
    
    @Override
    public void write(Class<?> clazz, List<?> datas, String fileName) {
        this.clazz = clazz;
        // Each call starts from empty lists, because headers, ecFields and errorMessages are
        // instance fields of this single component.
        errorMessages.clear();
        headers.clear();
        ecFields.clear();
        // With a null clazz no error is recorded, and the workbook is written with no header cells
        // and no field cells.
        if (this.clazz != null) {
            initHeadersAndEcFields();
        }
        if (this.hasError()) { // 必须确保init方法完全执行，才能进行下一步
            return;
        }
        if (this.clazz != null) {
            initErrorMessageMehtod();
        }
        
        // Files always go in FILE_PATH/import_invalid_excel/1; the result of mkdirs is not
        // checked, so a failure shows up only when the file is created.
        File path = new File(FILE_PATH + File.separator + "import_invalid_excel" + File.separator + 1);
        if (!path.exists()) {
        	path.mkdirs();
        }
        boolean isOver2007 = false;
        // Only a supplied name whose extension, as FileUtil.getExtName reports it, is xlsx selects
        // POI; any other name gets .xls appended, so report.xls becomes report.xls.xls.
        if (fileName != null && !"".equals(fileName)) {
        	String extName = FileUtil.getExtName(fileName);
        	if (!extName.equals("xlsx")) {
        		fileName += ".xls";
        	} else {
        		isOver2007 = true;
        	}
        }else {
        	// With no name, a timestamp such as 2024-01-05-15-20-11.xls is used; two calls in the
        	// same second reuse the same file.
        	fileName = dateTimeFormatForFileName.format(new Date()) + ".xls";
        }
        
        file = new File(path, fileName);
        if (!isOver2007) {
	        try {
	            WritableWorkbook workbook = Workbook.createWorkbook(file);
	            
	            // 标题头的字体
	            WritableFont boldFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
	            // The 10-point size given to the constructor is replaced by 11 here, so both fonts
	            // end up at 11 points.
	            boldFont.setPointSize(11);
	            // 正常单元格字体
	            WritableFont normalFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD);
	            normalFont.setPointSize(11);
	            // 标题头的样式
	            boldText = new WritableCellFormat(boldFont);
	            // 正常单元格样式
	            normalText = new WritableCellFormat(normalFont);
	
	            // 创建一个sheet
	            WritableSheet s = workbook.createSheet("sheet1", 0);
	            // 写标题
	            writeHeader(s);
	            // 写内容
	            writeContent(s, datas);
	  
	            // writeContent catches its own failures, so a partly filled sheet still reaches
	            // this write; the workbook must be written before close for the file to hold the
	            // cells.
	            workbook.write();
	            workbook.close();
	        } catch (IOException e) {
	            errorMessages.add(e.getMessage());
	            e.printStackTrace();
	        } catch (WriteException e) {
	            errorMessages.add(e.getMessage());
	            e.printStackTrace();
	        } catch (JXLException e) {
	            errorMessages.add(e.getMessage());
	            e.printStackTrace();
	        }
        } else {
        	try {
        		XSSFWorkbook workbook = new XSSFWorkbook();
                
                XSSFSheet sheet = workbook.createSheet("sheet1");
                // 写标题
                writeXlsxHeader(sheet);
                // 写内容
                writeXlsxContent(sheet, datas);
                
                // writeXlsxContent also catches its own failures, so a partly filled workbook is
                // still saved; the stream is opened only after the sheet is built.
                FileOutputStream outputStream = new FileOutputStream(file);
                workbook.write(outputStream);
                outputStream.close();
                workbook.close();
	    	} catch (Exception e) {
	    		errorMessages.add(e.getMessage());
	            e.printStackTrace();
	    	}
		}
        
    }

    /**
     * Fills headers and ecFields; on any problem it records a message and returns, and write then
     * stops because hasError is true.
     */
    private void initHeadersAndEcFields() {
        if (clazz == null) {
            errorMessages.add("clazz不能为空!");
            return;
        }
        // 检查类上标注的注解是否是@ExcelTemplate
        ExcelTemplate et = clazz.getAnnotation(ExcelTemplate.class);
        if (et == null) {
            errorMessages.add(clazz.getName() + "不是excel模板类!");
            return;
        }
        
        // fieldsList存放了所有父类的自定义属性
        Class<?> temp = clazz;
        List<Field> fieldsList = new ArrayList<Field>();
        // Walks up from clazz and stops at Object or at the first superclass without
        // ExcelTemplate, so fields above an unmarked parent never become columns. Subclass fields
        // come first: Child with field a, extending a marked Parent with field b, gives columns a,
        // b. Order within one class follows getDeclaredFields.
        while (temp != null && !temp.equals(Object.class) && temp.getAnnotation(ExcelTemplate.class) != null) {
        	Field[] fs = temp.getDeclaredFields();
        	for(int x = 0; x < fs.length; x++){
        		ExcelColumn ec = fs[x].getAnnotation(ExcelColumn.class);
        		if(ec != null){
        			fieldsList.add(fs[x]);
        		}
        	}
        	temp = temp.getSuperclass();
        }
        for (int i=0; i<fieldsList.size(); i++) {
            Field tfield = fieldsList.get(i);
            ExcelColumn ec = tfield.getAnnotation(ExcelColumn.class);
            if (ec != null) {
                // An empty name falls back to the field name, so a field userName with a bare
                // @ExcelColumn gets the header userName.
                String columnName = ec.name().equals("") ? tfield.getName() : ec.name();
                ecFields.add(tfield);
                headers.add(columnName);
            }
        }
        // Having no columns is an error, which makes write return before the directory or the file
        // is created.
        if (headers.size() < 1) {
            errorMessages.add("没有找到ExcelColumn!请检查模板类!");
            return;
        }
    }

    /**
     * Puts header i in row 0, column i, in bold, and returns 1, the first data row.
     */
    private int writeHeader(WritableSheet s) throws RowsExceededException, JXLException {
        int row = 0;
        for (int i = 0; i < headers.size(); i++) {
            Label l = new Label(i, 0, headers.get(i), this.boldText);
            s.addCell(l);
        }
        return row+1;
    }
    
    /**
     * Same layout as writeHeader, without a bold style.
     */
    private int writeXlsxHeader(XSSFSheet s) throws RowsExceededException {
        int rowNum = 0;
        XSSFRow row = s.createRow(rowNum);
        int colNum = 0;
        for (int i = 0; i < headers.size(); i++) {
        	Cell cell=row.createCell(colNum++);
        	cell.setCellValue(headers.get(i));
        }
        return rowNum+1;
    }

    /**
     * Bean i goes to row i + 1 and field j to column j. With two columns, the second bean fills
     * cells (0,2) and (1,2), and its error message, if any, lands in column 2 of that row.
     */
    private int writeContent(WritableSheet s, List<?> datas) {
        try {
            for (int i = 0; i < datas.size(); i++) {
                for (int j = 0; j < ecFields.size(); j++) {
                    // The getter is looked up on clazz, not on the element's runtime class. Any
                    // reflection failure stops the whole remaining loop and is added to
                    // errorMessages.
                    Method method = clazz.getMethod(generateGetMethod(ecFields.get(j).getName()));

                    Object obj = method.invoke(datas.get(i));
                    // Numbers become numeric cells through doubleValue and are checked before the
                    // Date case; long values above 2^53 lose precision.
                    if (obj instanceof Number) {
                        jxl.write.Number n = new jxl.write.Number(j, i + 1, ((Number) obj).doubleValue());
                        s.addCell(n);
                    } else {
                        Label l = null;
                        // Only fields whose declared type is exactly java.util.Date are formatted;
                        // other types, including java.sql.Date fields, use toString.
                        if (obj != null
                                && ecFields.get(j).getType().getName().equals("java.util.Date")) {
                        	DateTimeFormat dtf = ecFields.get(j).getAnnotation(DateTimeFormat.class);
                        	// A DateTimeFormat with iso set picks the format through
                        	// chooseISODateFormat. Without one, or with ISO.NONE, only yyyy-MM-dd
                        	// is written, dropping the time. The annotation's pattern attribute is
                        	// never read.
                        	if (dtf != null && !dtf.iso().equals(ISO.NONE)) {
                        		String df = chooseISODateFormat(dtf.iso(), (Date)obj);
                        		l = new Label(j, i + 1, df, normalText);
                        	} else {
                        		l = new Label(j, i + 1, isoDateFormat.format((Date) obj), normalText);
                        	}
                        } else {
                        	l = new Label(j, i + 1, obj == null ? "" : obj.toString(), normalText);
                        }
                        s.addCell(l);
                    }
                }
                // The getter runs twice per row, once here and once for the cell; a null or empty
                // message adds no cell.
                if (this.getErrorMessage(datas.get(i)).length() > 0) {
                    Label l = new Label(ecFields.size(), i + 1, this.getErrorMessage(datas.get(i)),
                            normalText);
                    s.addCell(l);
                }
            }
        } catch (Exception e) {
            errorMessages.add(e.toString());
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Mirrors writeContent for POI. Any exception ends the loop, leaving the remaining rows
     * unwritten, and is added to errorMessages.
     */
    private int writeXlsxContent(XSSFSheet sheet, List<?> datas) {
    	try {
        	// Starts at 1 because writeXlsxHeader filled row 0.
        	int rowNum = 1;
        	for (int i = 0; i < datas.size(); i++) {
        		XSSFRow row = sheet.createRow(rowNum++);
        		int colNum = 0;
        		for (int j = 0; j < ecFields.size(); j++) {
        			Cell cell = row.createCell(colNum++);
        			Method method = clazz.getMethod(generateGetMethod(ecFields.get(j).getName()));
        			
        			Object obj = method.invoke(datas.get(i));
        			if (obj instanceof Number) {
        				cell.setCellValue(((Number) obj).doubleValue());
        			} else {
        				String value = null;
        				if (obj != null
        						&& ecFields.get(j).getType().getName().equals("java.util.Date")) {
        					DateTimeFormat dtf = ecFields.get(j).getAnnotation(DateTimeFormat.class);
        					if (dtf != null && !dtf.iso().equals(ISO.NONE)) {
        						value = chooseISODateFormat(dtf.iso(), (Date)obj);
        					} else {
        						value = isoDateFormat.format((Date) obj);
        					}
        				} else {
        					value = obj == null ? "" : obj.toString();
        				}
        				cell.setCellValue(value);
        			}
        		}
        		if (this.getErrorMessage(datas.get(i)).length() > 0) {
        			// The error cell sits right after the last field column, as in writeContent.
        			Cell cell = row.createCell(ecFields.size());
        			cell.setCellValue(this.getErrorMessage(datas.get(i)));
        		}
        	}
		} catch (Exception e) {
			errorMessages.add(e.toString());
			e.printStackTrace();
		}
    	
    	return 0;
    }
    
    /**
     * Maps DATE, TIME and DATE_TIME to the three shared formats; both callers skip ISO.NONE before
     * calling.
     */
    private String chooseISODateFormat(ISO iso, Date date) {
    	if (iso.equals(ISO.DATE)) {
    		return isoDateFormat.format(date);
    	} else if (iso.equals(ISO.TIME)) {
    		return isoTimeFormat.format(date);
    	} else if (iso.equals(ISO.DATE_TIME)) {
    		return isoDateTimeFormat.format(date);
    	}
    	
    	return "yyyy-MM-dd";
    }

    /**
     * Searches only fields declared on clazz itself, not on superclasses, and the first field
     * marked ErrorMessage is used. A missing getter is printed and leaves getErrorMsgMethod
     * unchanged.
     */
    private void initErrorMessageMehtod() {
        Field[] fields = clazz.getDeclaredFields();
        try {
            for (int i = 0; i < fields.length; i++) {
                ErrorMessage em = fields[i].getAnnotation(ErrorMessage.class);
                if (em != null) {
                    getErrorMsgMethod = clazz.getMethod(generateGetMethod(fields[i].getName()));
                    return;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    // 返回错误message，没有输出空字符串
    private String getErrorMessage(Object obj) {
        // With no getter found, every row counts as error-free; invocation failures are printed
        // and also yield an empty string.
        if (getErrorMsgMethod != null) {
            try {
                Object value = getErrorMsgMethod.invoke(obj);
                return value == null ? "" : value.toString();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    // 生成get方法名
    private String generateGetMethod(String fieldName) {
        // Capitalises the first letter, so userName gives getUserName. Only get-prefixed getters
        // match; a boolean field with only an isX getter makes getMethod throw
        // NoSuchMethodException.
        if (fieldName == null || fieldName.length() < 1) {
            return "";
        }
        return "get" + fieldName.toUpperCase().charAt(0) + fieldName.substring(1);
    }
    
    /**
     * Creates /import_invalid_excel/admin when it is missing; write does not call it.
     */
    public static void main(String[] args) {
    	File path = new File("/import_invalid_excel/admin");
        if (!path.exists()) {
        	path.mkdirs();
        }
		
	}
}
