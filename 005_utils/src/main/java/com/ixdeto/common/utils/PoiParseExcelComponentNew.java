/*
 * Reads the first sheet of an .xls or .xlsx upload of at most 2 MB into beans of a template class
 * marked with ExcelTemplate, matching header cells to fields marked with ExcelColumn by annotation
 * name or field name. Each parse call stores its inputs in fields and runs validateExcel, which
 * opens the workbook and matches the header row. It then builds one bean per non-empty data row
 * through setters and the injected ConversionService, checks each bean with the injected
 * Validator, and moves beans that repeat a unique column's value out of the valid list. Results,
 * errors and warnings collect in instance lists that the getters return, and nothing clears them
 * between parse calls on one instance.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
 * 主要解析excel文件,
 * 文件解析出来后会有两个结果合集,一个是经验证过不能满足需求的合集，一个是经验证满足需求的集合
 * 
 * 1:模板类要求:定义模板类时,必须要有一个空构造方法
 *
 * @param <T>
 */
@Component("poiParseExcelComponentNew")
@Scope(value = "request", proxyMode = ScopedProxyMode.TARGET_CLASS)
public class PoiParseExcelComponentNew<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(PoiParseExcelComponentNew.class);

    /**
     * Extensions are compared exactly, so the suffix must be lower case: a name ending in ".XLSX"
     * is rejected by getWorkbook.
     */
    private static final String excel2003L = ".xls";    //2003-2007的excel

    private static final String excel2007U = ".xlsx";   //2007+的excel

    /**
     * 模板class
     */
    private Class<T> clazz;

    /**
     * excel文件inputStream
     */
    private InputStream is;

    /**
     * 默认header列
     */
    private int headerRowIndex = 0;

    /**
     * 默认开始读取行
     */
    private int firstRowIndex = 1;

    /**
     * excel 文件全名称
     */
    private String fileName;

    /**
     * 所有的错误信息
     */
    private List<ObjectError> errorMessages = new ArrayList<ObjectError>();

    /**
     * 所有的警告信息
     */
    private List<String> warnMessages = new ArrayList<String>();

    /**
     * 所有的警告信息集合化
     */
    private Set<String> warnMessagesSet = new HashSet<String>();

    /**
     * excel文件header行
     */
    private Set<String> headerColumn = new HashSet<String>();

    /**
     * excel和java类的column关系
     */
    private Map<Integer, Field> columnMap = new HashMap<Integer, Field>();

    /**
     * excel和java类的field关系
     */
    private Map<String, String> fieldNameMap = new HashMap<String, String>();

    /*
     * 每个读出的对象所在的Excel行号（从1开始）
     */
    private Map<T, Integer> rowNumbers = new IdentityHashMap<T, Integer>();

    /**
     * 合法的字符处理结果列表
     */
    private List<T> availableResults = new ArrayList<T>();

    /**
     * 所有的结果列表
     */
    private List<T> allResults = new ArrayList<T>();

    /**
     * 不合法的字符处理结果列表
     */
    private List<T> failureResults = new ArrayList<T>();

    /**
     * 错误set方法
     */
    private Method setErrorMsgMethod;

    /**
     * 错误get方法
     */
    private Method getErrorMsgMethod;

    /**
     * excel行号set方法
     */
    private Method setColumnNumberMethod;

    /*
     * 自带的验证方法
     */
    @Autowired
    private Validator beanVidator;

    /*
     * 自带的转换方法
     */
    @Autowired
    private ConversionService myConversionService;


    /**
     * 读取文件通用方法
     *
     * @param is
     * @param clazz
     * @param fileName
     */
    public void parse(InputStream is, Class<T> clazz, String fileName, Integer headerRowIndex, Integer firstRowIndex) {
        // Both index arguments are unboxed into int fields, so passing null for either throws
        // before any parsing starts.
        this.is = is;   //文件流
        this.clazz = clazz; //excel生成映射bean
        this.fileName = fileName;  //文件全名称
        // The header row and the first data row are 0-based sheet indexes, while every message
        // reports a 1-based row number.
        this.headerRowIndex = headerRowIndex;   //header行数
        this.firstRowIndex = firstRowIndex; //指定开始行数
        validateExcel();
    }

    /**
     * 读取文件通用方法
     *
     * @param file
     * @param clazz
     */
    public void parse(File file, Class<T> clazz) {
        if (file == null) {
            throw new IllegalArgumentException("the file is null!");
        }
        // The stream is closed by try-with-resources only after validateExcel returns, and
        // getWorkbook has already copied its bytes by then.
        try (InputStream in = new FileInputStream(file)) {
            // The stream opened here is handed to the workbook reader and closed after it. A
            // missing file becomes UT2003.
            this.is = in;
            this.clazz = clazz;
            // Only the bare file name is kept; getWorkbook needs nothing more than its extension.
            this.fileName = file.getName();
            validateExcel();
        } catch (IOException e) {
            e.printStackTrace();
            throw new UtilException("UT2003", "EXCEL解析错误，请检查格式是否规范！");
        }
    }

    /**
     * 读取文件通用方法
     *
     * @param fileName
     * @param clazz
     */
    public void parse(String fileName, Class<T> clazz) {
        if (fileName == null || fileName.trim().length() < 1) {
            throw new IllegalArgumentException("the file path is empty");
        }
        File file = new File(fileName);
        try (InputStream in = new FileInputStream(file)) {
            this.is = in;
            this.clazz = clazz;
            // The full path is kept as the file name, and getWorkbook takes the extension from its
            // last dot. For example, "/data/in.xlsx" gives ".xlsx"; a path with no dot at all
            // makes substring throw, and validateExcel reports that as UT2003.
            this.fileName = fileName;
            validateExcel();
        } catch (IOException e) {
            e.printStackTrace();
            throw new UtilException("UT2003", "EXCEL解析错误，请检查格式是否规范！");
        }
    }

    /**
     * Each getter returns the live internal list, so changes a caller makes show up in later reads
     * on the same instance.
     */
    public List<T> getAvailableResults() {
        return availableResults;
    }

    public List<ObjectError> getErrorMessages() {
        return errorMessages;
    }

    /**
     * Joins every error's default message, each followed by the break string, after replacing the
     * English not-null text with its Chinese form; it returns an empty string when there are no
     * errors.
     */
    public String getErrorInfo() {
        StringBuffer stringBuffer = new StringBuffer();
        if (errorMessages != null && errorMessages.size() > 0) {
            for (ObjectError error : errorMessages) {
                stringBuffer.append(error.getDefaultMessage().replace("must not be null", "不能为空"));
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
     * 判断Excel是否有非法数据
     *
     * @return
     */
    public boolean hasErrors() {
        // True for any recorded error: a bad layout or header, a formula or conversion failure, a
        // validator failure or a repeated unique value.
        return errorMessages.size() > 0;
    }

    /**
     * 获取所有警告信息
     *
     * @return
     */
    public List<String> getWarnMessages() {
        return warnMessages;
    }

    /**
     * 判断Excel是否有警告信息
     *
     * @return
     */
    public boolean hasWarns() {
        // Only the conversion step adds warnings, for formula cells and values that fail
        // conversion; validator and uniqueness problems go to errorMessages alone.
        return warnMessages.size() > 0;
    }

    /**
     * 验证Excel
     */
    private void validateExcel() {
        // The template check comes first and throws outright instead of recording an error,
        // because none of the later steps can run without the annotation.
        ExcelTemplate et = this.clazz.getAnnotation(ExcelTemplate.class);
        if (et == null) {
            throw new RuntimeException("the class is not a excel template data");
        }
        Workbook wb = null;
        try {
            wb = getWorkbook(is, fileName);
            Sheet sheet = wb.getSheetAt(0);
            // A sheet whose physical row count is zero or one has no data under a header, so
            // parsing stops with a single error.
            if (sheet.getPhysicalNumberOfRows() <= 1) {
                this.errorMessages.add(new ObjectError(clazz.getName(), "Excel文件格式不正确，请严格按照给定的格式生成excel文件!"));
                return;
            }

            Row firstRow = sheet.getRow(headerRowIndex);
            // getLastRowNum below 1 means row 0 is the only row in use.
            if (firstRow == null || sheet.getLastRowNum() < 1) {
                this.errorMessages.add(new ObjectError(clazz.getName(), "Excel文件没有第一行，请严格按照给定的格式生成excel文件!"));
                return;
            }

            //验证Excel列头是否与模板中的字段对应
            checkExcelHeader(firstRow);

            // Duplicate header names found by checkExcelHeader stop the parse here, before any
            // data row is read.
            if (errorMessages.size() > 0) {
                return;
            }
            // An empty headerColumn means no header cell matched any field's column name.
            if (headerColumn.size() < 1) {
                //第一行的列名与模板完全不符
                errorMessages.add(new ObjectError(clazz.getName(), "Excel文件第一行的列名与模板完全不符,请严格按照给定的格式生成excel文件!"));
                return;
            }

            //初始化错误信息setter方法
            initErrorMessageAndColumnNumberMehtod();

            //Excel值转换成javabean
            convertToJavaBean(sheet);

            //对字段进行校验
            // Each bean is validated under the 1-based sheet row it was read from, the number the
            // format messages use.
            for (T t : allResults) {
                // rowNumbers is an identity map, so each bean finds its own row even if the
                // template class treats two beans as equal.
                validate(t, rowNumbers.get(t));
            }
            //验证唯一约束
            checkUniqueConstrain();

        } catch (IOException e) {
            e.printStackTrace();
            throw new UtilException("UT2003", "EXCEL解析错误，请检查格式是否规范！");
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new UtilException("UT2003", "EXCEL解析错误，请检查格式是否规范！");
        } catch (Exception e) {
            e.printStackTrace();
            throw new UtilException("UT2003", e.getMessage());
        } finally {
            // The workbook is closed on every path, including the early returns above.
            IOUtils.closeQuietly(wb);
        }
    }

    //验证Excel列头是否与模板中的字段对应
    private void checkExcelHeader(Row firstRow) {
        //得到所有字段按继承关系处理顺序
        Class<? super T> temp = this.clazz;
        List<Field> fieldsList = new ArrayList<Field>();
        // The walk goes up the class chain while each class carries ExcelTemplate and stops at the
        // first superclass without it, so subclass fields come before inherited ones.
        while (temp != null && !temp.equals(Object.class) && temp.getAnnotation(ExcelTemplate.class) != null) {// 当父类为null的时候说明到达了最上层的父类(Object类).
            Field[] fs = temp.getDeclaredFields();
            for (int x = 0; x < fs.length; x++) {
                ExcelColumn ec = fs[x].getAnnotation(ExcelColumn.class);
                if (ec != null) {
                    fieldsList.add(fs[x]);
                }
            }
            temp = temp.getSuperclass(); // 得到父类,然后赋给自己
        }
        int firstCellNum = firstRow.getFirstCellNum();
        int lastCellNum = firstRow.getLastCellNum();
        // getLastCellNum is one past the last used cell index, hence the strict bound.
        for (int i = firstCellNum; i < lastCellNum; i++) {
            Cell headerCell = firstRow.getCell(i);
            if (headerCell == null) {
                continue;
            }
            // DataFormatter gives the header cell's text as displayed, so a numeric header such as
            // 2024 is matched as the string "2024".
            String content = new DataFormatter().formatCellValue(headerCell);    //第一行内容
            if (content == null || content.trim().length() < 1) {
                continue;
            }
            content = content.trim();

            for (int j = 0; j < fieldsList.size(); j++) {
                ExcelColumn ec = fieldsList.get(j).getAnnotation(ExcelColumn.class);    //header为Excel的头注解
                if (ec != null) {
                    String columnName = ec.name().equals("") ? fieldsList.get(j).getName() : ec.name(); //注解为空的话，则为filed.getName()
                    // The raw annotation name is stored, even when it is empty; every reader of
                    // fieldNameMap falls back to the field name in that case.
                    fieldNameMap.put(fieldsList.get(j).getName(), ec.name());   //excel和java类的field关系
                    if (content.equals(columnName)) {
                        // A second header cell with the same text records an error, and only the
                        // first such column stays mapped to the field.
                        if (!headerColumn.add(columnName)) {
                            this.errorMessages.add(new ObjectError(this.clazz.getName(), "在模板中发现有重复的列名" + columnName));
                        } else {
                            // Keys are 0-based sheet column indexes, and each value is the field
                            // filled from that column.
                            columnMap.put(i, fieldsList.get(j));    //Excel和字段关系对照map
                        }
                    }
                }
            }
        }
    }

    private void convertToJavaBean(Sheet sheet) {
        try {
            int rowNum = sheet.getLastRowNum();
            // i is the 0-based sheet index; i + 1 is the row number used in messages. With the
            // defaults, the first data row is index 1 and is reported as row 2.
            for (int i = firstRowIndex; i <= rowNum; i++) {     //Excel行
                // A fresh bean is made for every row through the no-argument constructor, even for
                // rows that are later dropped as empty.
                T obj = this.clazz.newInstance();   //初始化excel映射类
                Row row = sheet.getRow(i);
                if (row != null) {
                    int nullCount = 0;
                    for (Integer j : this.columnMap.keySet()) {  //Excel列
                        Field field = this.columnMap.get(j);    //excel字段对应javabean中的字段
                        if (field == null) {
                            nullCount++;
                            continue;
                        }
                        // A mapped column past this row's last cell counts as empty rather than
                        // being read.
                        if (j < row.getLastCellNum()) {
                            //获取中文名称
                            String chineseName = fieldNameMap.get(field.getName()).length() < 1 ? field.getName() : fieldNameMap.get(field.getName());
                            Cell cell = row.getCell(j);

                            if (cell == null) {
                                nullCount++;
                                continue;
                            }
                            // Cell type 2 is the formula type, as the inline comment says. It
                            // records an error and a warning but leaves nullCount alone, so the
                            // row is still kept.
                            if (2 == cell.getCellType()) { //如果单元格为公式
                                warnMessages.add("[第" + (i + 1) + "行] " + chineseName + "存在公式，无法上传");
                                // The key joins the display name and the 1-based row, for example
                                // "年龄5". validate uses it to skip validator messages for a cell
                                // that already failed here.
                                warnMessagesSet.add(chineseName + (i + 1));
                                this.errorMessages.add(new FieldError(clazz.getName(), field.getName(),
                                        "[第" + (i + 1) + "]行 " + chineseName + "存在公式，无法上传"));
                            } else {  //单元格正常
                                Object content = this.getCellValue(cell, field.getType().getName());    //获取单元格的内容
                                // A blank cell gives "" and counts as empty, like a missing one.
                                if (content != null && !"".equals(content)) {
                                    // The setter is looked up by name and the exact field type;
                                    // for example, an Integer field age needs setAge(Integer). If
                                    // none exists, NoSuchMethodException aborts the whole parse as
                                    // UT2003.
                                    Method method = this.clazz.getMethod(this.generateSetMethod(field.getName()), new Class[]{field.getType()});
                                    if (!String.class.getName().equals(field.getType().getName())) {
                                        try {
                                            if (Date.class.getName().equals(field.getType().getName())) {
                                                TimeZone zone = TimeZone.getTimeZone("GMT");
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                sdf.setTimeZone(zone);
                                                //判断日期是否为null
                                                if (EmptyUtil.isNotEmpty(content)) {
                                                    if (content instanceof Date) {
                                                        method.invoke(obj, myConversionService.convert(content, field.getType()));
                                                    } else {
                                                        // String dates are tried with three patterns in
                                                        // turn, each used only when the one before gave
                                                        // null.
                                                        Date date = DateUtil.parseDate(content.toString(), "yyyy-MM-dd HH:mm:ss");

                                                        if (date == null) {
                                                            date = DateUtil.parseDate(content.toString(), "yyyy-MM-dd");
                                                        }
                                                        if (date == null) {
                                                            date = DateUtil.parse(content.toString(), "yyyy/MM/dd");
                                                        }
                                                        method.invoke(obj, myConversionService.convert(date, field.getType()));
                                                    }
                                                }

                                            } else {
                                                // ConversionService turns the cell text or Boolean
                                                // into the field type; for example, "12" becomes an
                                                // Integer 12. A failure is reported for this cell
                                                // only, and the row continues.
                                                method.invoke(obj, myConversionService.convert(content, field.getType()));
                                            }
                                        } catch (Exception e) {
                                            LOGGER.error("convertToJavaBean-error", e);
                                            warnMessages.add("[第" + (i + 1) + "行] " + chineseName + "格式不正确");
                                            warnMessagesSet.add(chineseName + (i + 1));
                                            this.errorMessages.add(new FieldError(clazz.getName(), field.getName(),
                                                    "[第" + (i + 1) + "行] " + chineseName + "格式不正确"));
                                        }
                                    } else {
                                        // An empty string was counted as an empty cell above.
                                        method.invoke(obj, content);
                                    }
                                } else {
                                    nullCount++;
                                }
                            }
                        } else {
                            nullCount++;
                        }
                    }
                    // A row is kept when at least one mapped column was not counted empty. For
                    // example, with 3 mapped columns and 2 blank cells, nullCount is 2, which is
                    // less than 3, so the row is kept; with all 3 blank it is dropped.
                    if (this.columnMap.size() > nullCount) { //如果为空和小于列的长度，放到需要验证的集合中去
                        // The column-number setter gets the 1-based row, the same number stored in
                        // rowNumbers.
                        this.setExcelColumnNumber(obj, i + 1);
                        this.rowNumbers.put(obj, i + 1);
                        this.allResults.add(obj);
                    }
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new UtilException("UT2003", "EXCEL解析错误，请检查格式是否规范！");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new UtilException("UT2003", "EXCEL解析错误，请检查格式是否规范！");
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new UtilException("UT2003", "EXCEL解析错误，请检查格式是否规范！");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new UtilException("UT2003", "EXCEL解析错误，请检查格式是否规范！");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new UtilException("UT2003", "EXCEL解析错误，请检查格式是否规范！");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new UtilException("UT2003", "EXCEL解析错误，请检查格式是否规范！");
        } catch (Exception e) {
            e.printStackTrace();
            throw new UtilException("UT2003", "EXCEL解析错误，请检查格式是否规范！");
        }
    }

    /**
     * 验证JavaBean里的字段是否符合模板要求字段要求
     *
     * @param obj
     * @param row
     */
    private void validate(T obj, int row) {
        // BindException serves as the Errors target, named after the template's simple class name.
        BindException errors = new BindException(obj, this.clazz.getSimpleName());
        beanVidator.validate(obj, errors);
        if (errors.hasErrors()) {
            for (FieldError error : errors.getFieldErrors()) {
                //获取中文字段
                if (fieldNameMap.get(error.getField()) == null) {
                    continue;
                }

                String chineseName = fieldNameMap.get(error.getField()).length() < 1 ? error.getField() : fieldNameMap.get(error.getField());
                // Skipped when the same field in the same row already failed conversion, so each
                // cell gets one message.
                if (!warnMessagesSet.contains(chineseName + row)) {
                    this.errorMessages.add(new FieldError(error.getObjectName(), error.getField(), "[第" + row + "行] " + chineseName + error.getDefaultMessage()));
                    setErrorMessage(obj, chineseName + error.getDefaultMessage());
                }
            }
            // A bean goes to failureResults whenever the validator reports any error, even if
            // every message for it was skipped.
            this.failureResults.add(obj);
        } else {
            this.availableResults.add(obj);
        }
    }

    /**
     * 验证唯一性约束
     */
    private void checkUniqueConstrain() {
        // Only mapped columns are checked, so a unique field whose column is absent from the sheet
        // is never compared.
        Set<Field> fields = new HashSet<Field>();
        Field field = null;
        for (int i : this.columnMap.keySet()) {
            field = this.columnMap.get(i);
            ExcelColumn ec = field.getAnnotation(ExcelColumn.class);
            if (ec != null && ec.unique()) {
                fields.add(field);
            }
        }
        // Without unique columns, availableResults stays exactly as validate left it.
        if (fields.size() < 1) {
            return;
        }
        try {
            List<T> needToRemove = new ArrayList<T>();  //需要移除的集合
            Method method = null;
            for (Field f : fields) {
                method = this.clazz.getMethod(this.generateGetMethod(f.getName()));  //get field方法
                // Pairs are compared only among beans that passed validation. For example, if rows
                // 3, 5 and 7 share a value, row 3's pass reports 3 with 5 and 3 with 7 and marks
                // all three. Rows 5 and 7 then skip marked beans, so each pair is reported once.
                for (int i = 0; i < this.availableResults.size(); i++) {
                    T t = this.availableResults.get(i);
                    Object obj = method.invoke(t);
                    boolean hasIt = false;
                    String chineseName = fieldNameMap.get(f.getName()).length() < 1 ? f.getName() : fieldNameMap.get(f.getName());

                    for (int j = 0; j < this.availableResults.size(); j++) {
                        T sub = this.availableResults.get(j);
                        if (j == i) {
                            continue;
                        }
                        if (needToRemove.contains(sub)) {  //过滤已经存在重复的数据
                            continue;
                        }
                        Object sobj = method.invoke(sub);
                        // A null value never matches, so several empty cells in a unique column
                        // are not duplicates.
                        if (obj != null && obj.equals(sobj)) {
                            this.errorMessages.add(new FieldError(clazz.getName(), "multiple_" + f.getName(),
                                    "[第" + rowNumbers.get(t) + "行和第" + rowNumbers.get(sub) + "行] " + chineseName + "数据重复!"));
                            this.setErrorMessage(sub, chineseName + "数据重复!");
                            needToRemove.add(sub);
                            hasIt = true;
                        }
                    }
                    if (hasIt) {
                        needToRemove.add(t);
                        this.setErrorMessage(t, chineseName + "数据重复!");
                    }
                }
                // Marked beans leave the valid list before the next unique field is checked, so
                // later fields compare only the remaining beans.
                if (needToRemove.size() > 0) {
                    this.availableResults.removeAll(needToRemove);
                    this.failureResults.addAll(needToRemove);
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

    private void initErrorMessageAndColumnNumberMehtod() {//set方法
        // Only fields declared on the template class itself are searched, not inherited ones, and
        // the first annotated field of each kind wins.
        Field[] fields = this.clazz.getDeclaredFields();
        try {
            for (int i = 0; i < fields.length; i++) {
                ErrorMessage em = fields[i].getAnnotation(ErrorMessage.class);
                ExcelColumnNumber ecn = fields[i].getAnnotation(ExcelColumnNumber.class);
                if (em != null && this.setErrorMsgMethod == null) {
                    // If the setter is found but the getter lookup throws, the getter stays null
                    // and setErrorMessage overwrites instead of appending.
                    this.setErrorMsgMethod = this.clazz.getMethod(this.generateSetMethod(fields[i].getName()), fields[i].getType());
                    this.getErrorMsgMethod = this.clazz.getMethod(this.generateGetMethod(fields[i].getName()));
                }
                if (ecn != null && this.setColumnNumberMethod == null) {
                    this.setColumnNumberMethod = this.clazz.getMethod(this.generateSetMethod(fields[i].getName()), fields[i].getType());
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    private void setExcelColumnNumber(T obj, Integer number) {
        if (this.setColumnNumberMethod != null) {
            try {
                // Reflection unboxes the Integer, so the annotated field may be Integer or int;
                // any other type fails and is only printed.
                this.setColumnNumberMethod.invoke(obj, number);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    private void setErrorMessage(T obj, String message) {
        if (this.setErrorMsgMethod != null) {
            try {
                // Messages accumulate on the bean: an existing "A" plus a new "B" becomes "A;B". A
                // null or blank current value is simply replaced.
                String em = this.getErrorMessage(obj);
                if (em != null && em.trim().length() > 0) {
                    this.setErrorMsgMethod.invoke(obj, em + ";" + message);
                } else {
                    this.setErrorMsgMethod.invoke(obj, message);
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
        if (this.getErrorMsgMethod != null) {
            try {
                return (String) this.getErrorMsgMethod.invoke(obj);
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
        }
        return null;
    }

    private String generateSetMethod(String fieldName) {
        if (fieldName == null || fieldName.length() < 1) {
            return "";
        }
        // Only the first letter is upper-cased; for example, "userName" gives "setUserName".
        return "set" + fieldName.toUpperCase().charAt(0) + fieldName.substring(1);
    }

    private String generateGetMethod(String fieldName) {
        if (fieldName == null || fieldName.length() < 1) {
            return "";
        }
        return "get" + fieldName.toUpperCase().charAt(0) + fieldName.substring(1);
    }

    /**
     * 描述：根据文件后缀，自适应上传文件的版本，创建Workbook
     *
     * @param inStr,fileName
     * @return
     * @throws Exception
     */
    public Workbook getWorkbook(InputStream inStr, String fileName) throws Exception {
        // The whole stream is read first, so its real size is checked even where available()
        // cannot tell it; the limit is 2 * 1024 * 1024 = 2097152 bytes.
        byte[] data = IOUtils.toByteArray(inStr);
        // Going over the limit throws a plain Exception, which validateExcel passes on with this
        // message.
        if (data.length > 2 * 1024 * 1024) {//判断文件大小
            throw new Exception("文件大小不能超过2MB！");
        }
        inStr = new ByteArrayInputStream(data);
        Workbook wb = null;
        //根据2003或者2007不同版本创建Workbook子类的工作簿对象
        String fileType = fileName.substring(fileName.lastIndexOf("."));
        if (excel2003L.equals(fileType)) {
            wb = new HSSFWorkbook(inStr);
        } else if (excel2007U.equals(fileType)) {
            wb = new XSSFWorkbook(inStr);
        } else {
            throw new Exception("解析的文件格式有误！");
        }
        return wb;
    }

    /**
     * 描述：获取单元格的值
     *
     * @param cell
     * @return
     */
    public Object getCellValue(Cell cell, String fieldType) {
        Object value = null;
        // Pattern "0" rounds other fields to a whole number with HALF_EVEN. For example 3.7 gives
        // "4", 2.5 gives "2", and 12345.0 gives "12345".
        DecimalFormat df = new DecimalFormat("0");
        // Any other cell type returns null.
        switch (cell.getCellType()) {
            case Cell.CELL_TYPE_NUMERIC:
                //日期格式
                if (XSSFDateUtil.isCellDateFormatted(cell)) {
                    TimeZone zone = TimeZone.getTimeZone("GMT");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sdf.setTimeZone(zone);
                    System.out.print("YYYYYYYYYYYYYYYY日期" + cell.getNumericCellValue());
                    value = cell.getDateCellValue();
                    System.out.println("YYYYYYYYYYYYYYYY日期" + value);
                } else {
                    //数字格式转换成String会出现误差,注意
                    if ("java.math.BigDecimal".equals(fieldType) || "java.lang.Double".equals(fieldType)
                            || "java.lang.Float".equals(fieldType) || "java.lang.String".equals(fieldType)) {
                        // For BigDecimal, Double, Float and String fields up to four decimals are
                        // kept. For example 1.23456 gives "1.2346" and 2.5 gives "2.5".
                        df = new DecimalFormat("#########.####");
                        value = df.format(cell.getNumericCellValue());
                    } else {
                        value = df.format(cell.getNumericCellValue());
                    }
                }
                break;
            case Cell.CELL_TYPE_STRING:
                value = cell.getRichStringCellValue().getString();
                break;
            //处理公式
            case Cell.CELL_TYPE_FORMULA:
                Workbook wb = cell.getSheet().getWorkbook();
                //创建公式的辅助
                CreationHelper creationHelper = wb.getCreationHelper();
                FormulaEvaluator evaluator = creationHelper.createFormulaEvaluator();
                // evaluateInCell replaces the formula with its computed result in the cell, and
                // the recursive call then reads that result by its new type.
                value = getCellValue(evaluator.evaluateInCell(cell), fieldType);
                break;
            case Cell.CELL_TYPE_BLANK:
                value = "";
                break;
            case Cell.CELL_TYPE_BOOLEAN:
                // A Boolean is returned as is, so a Boolean field is filled through
                // ConversionService from it.
                value = cell.getBooleanCellValue();
                break;
            default:
        }
        return value;
    }


    public static void main(String[] args) {
    }
}
