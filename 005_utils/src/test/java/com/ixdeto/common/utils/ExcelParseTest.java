/*
 * Builds Excel files in memory or in a temp folder, with JXL for the old format and POI for xls
 * and xlsx. It runs them through the four parser components against the Goods and Stock templates.
 * Each test gets a fresh Spring context with a validator, a conversion service that includes
 * ExcelDateConvert, and a request scope kept per thread. The same ROWS build every Goods file, so
 * assertGoods expects one outcome from all parsers. Only the sheet row numbers in the messages
 * move with the header's position.
 */
package com.ixdeto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixdeto.common.exception.UtilException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jxl.Workbook;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.SimpleThreadScope;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class ExcelParseTest {

    /**
     * The part of an application the parsers need: a request scope, a validator, a conversion service.
     */
    @Configuration
    public static class App {
        @Bean
        public Validator validator() {
            // Rejects an empty name, read through Errors, and an amount above 10; the failure
            // texts expected later are the column header followed by these default messages.
            return new Validator() {
                public boolean supports(Class<?> clazz) {
                    return true;
                }

                public void validate(Object target, Errors errors) {
                    Object name = errors.getFieldValue("name");
                    if (name == null || name.toString().isEmpty()) {
                        errors.rejectValue("name", "empty", "不能为空");
                    }
                    // Only Goods has an amount to check; other templates such as Stock get just
                    // the name rule.
                    Integer amount = target instanceof Goods ? ((Goods) target).getAmount() : null;
                    if (amount != null && amount > 10) {
                        errors.rejectValue("amount", "max", "不能大于10");
                    }
                }
            };
        }

        @Bean
        public ConversionService conversionService() {
            DefaultConversionService service = new DefaultConversionService();
            // Adds ExcelDateConvert to the default converters, so String to Date conversions go
            // through it.
            service.addConverter(new ExcelDateConvert());
            return service;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AnnotationConfigApplicationContext context;

    @Before
    public void start() {
        context = new AnnotationConfigApplicationContext();
        // A plain annotation context has no request scope, so one backed by SimpleThreadScope is
        // registered for the test thread; this must happen before refresh.
        context.getBeanFactory().registerScope("request", new SimpleThreadScope());
        context.register(App.class, ParseExcelComponent.class, PoiParseExcelComponent.class,
                PoiParseExcelComponentNew.class, AdvancedParseExcelComponent.class);
        context.refresh();
    }

    @After
    public void stop() {
        context.close();
    }

    /**
     * The time part lets the date checks prove that date cells keep hours, minutes and seconds.
     */
    private static final Date DAY = new Date(124, 0, 2, 3, 4, 5);

    /**
     * Rows under the header: a good one with a date cell, a blank row, a missing name, a duplicate code, a bad
     * number, a number too big (with a name that is a fraction in the POI files).
     */
    private static final Object[][] ROWS = {
            {"A1", "苹果", "3", DAY}, {}, {"C3", "", "6", null}, {"B2", "梨", "4", "2024-02-03"},
            {"B2", "桃", "5", null}, {"D4", "李", "abc", null}, {"E5", "2.5", "99", null}};

    /**
     * Writes the header texts in row 0 and ROWS from row 1. Cells are labels except for Date
     * values, which become date cells. Nulls and missing values leave no cell, so the empty ROWS
     * entry is a row with no cells at all.
     */
    private File jxlFile(String... header) throws Exception {
        File file = folder.newFile();
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet("sheet1", 0);
        for (int c = 0; c < header.length; c++) {
            sheet.addCell(new Label(c, 0, header[c]));
        }
        for (int r = 0; r < ROWS.length; r++) {
            for (int c = 0; c < ROWS[r].length; c++) {
                Object value = ROWS[r][c];
                if (value instanceof Date) {
                    sheet.addCell(new DateTime(c, r + 1, (Date) value));
                } else if (value != null) {
                    sheet.addCell(new Label(c, r + 1, value.toString()));
                }
            }
        }
        workbook.write();
        workbook.close();
        return file;
    }

    /**
     * Of the six non-blank rows, A1 and D4 stay available, D4 with a null amount. The other four
     * fail: C3 for its empty name, both B2 rows as duplicates, and E5 for the amount 99. firstRow
     * is A1's sheet row number.
     */
    private static void assertGoods(List<Goods> available, List<Goods> failures, List<String> warns, int firstRow, String warn) {
        // A cell in the wrong format only warns: the row stays available without that value.
        assertEquals(2, available.size());
        assertEquals(null, available.get(1).getAmount());
        Goods good = available.get(0);
        assertEquals("A1", good.getCode());
        assertEquals(Integer.valueOf(3), good.getAmount());
        assertEquals(DAY, good.getDate());
        assertEquals(Integer.valueOf(firstRow), good.getRow());
        List<String> errors = new ArrayList<>();
        for (Goods failure : failures) {
            errors.add(failure.getCode() + ":" + failure.getName() + ":" + failure.getError());
        }
        assertEquals(errors.toString(), 4, failures.size());
        // Each failure is listed as code, name and error; C3 comes back with a null name, so an
        // empty cell is read as null.
        assertTrue(errors.toString(), errors.containsAll(Arrays.asList("B2:梨:编号数据重复!", "C3:null:名称不能为空", "E5:2.5:数量不能大于10")));
        assertEquals(Arrays.asList(warn), warns);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void jxlParserReadsTemplateRows() throws Exception {
        ParseExcelComponent<Goods> parser = context.getBean(ParseExcelComponent.class);
        // The header is sheet row 1, so A1 is row 2, the blank row 3, C3 row 4, the B2 pair rows 5
        // and 6, and D4 with its bad amount row 7: the numbers in the expected messages.
        parser.parse(jxlFile("编号", "名称", "数量", "日期"), Goods.class);
        assertGoods(parser.getAvailableResults(), parser.getFailureResults(), parser.getWarnMessages(), 2, "第7行中,数量格式不正确");
        // getAllResults keeps the six non-blank rows in order; index 2 is the first B2, whose date
        // was written as text and converted.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-02-03"), parser.getAllResults().get(2).getDate());
        assertEquals(6, parser.getAllResults().size());
        assertTrue(parser.hasErrors());
        // getErrorInfo ends each message with an HTML line break.
        assertTrue(parser.getErrorInfo(), parser.getErrorInfo().contains("第4行中,名称不能为空</br>"));
        assertTrue(parser.getErrorInfo(), parser.getErrorInfo().contains("第5行和第6行中的编号数据重复!"));

        // Restarting the context gives parser beans from a new scope before the next file is
        // parsed.
        stop();
        start();
        ParseExcelComponent<Goods> other = context.getBean(ParseExcelComponent.class);
        // A header with none of the template's column names is rejected as a whole and no row is
        // read.
        other.parse(jxlFile("x", "y"), Goods.class);
        assertEquals("Excel文件第一行的列名与模板完全不符,请严格按照给定的格式生成excel文件!",
                other.getErrorMessages().get(0).getDefaultMessage());
        assertTrue(other.getAllResults().isEmpty());
        ParseExcelComponent<Goods> corrupt = context.getBean(ParseExcelComponent.class);
        // The stream form of parse does not throw on bytes that are not a workbook.
        corrupt.parse(new ByteArrayInputStream("not excel".getBytes()), Goods.class);
        assertTrue(corrupt.hasErrors());
    }

    /**
     * Writes ROWS with POI below titleRows title rows, with the header right after them. Date
     * values get a date-time style, so they read as dates. Numeric text outside the code column
     * becomes a numeric cell, so E5's name 2.5 and every amount except abc are numbers.
     */
    private byte[] poiFile(org.apache.poi.ss.usermodel.Workbook workbook, int titleRows) throws Exception {
        org.apache.poi.ss.usermodel.Sheet sheet = workbook.createSheet("sheet1");
        CellStyle dateStyle = workbook.createCellStyle();
        dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
        for (int t = 0; t < titleRows; t++) {
            sheet.createRow(t).createCell(0).setCellValue("商品导入");
        }
        Row header = sheet.createRow(titleRows);
        String[] names = {"编号", "名称", "数量", "日期"};
        for (int c = 0; c < names.length; c++) {
            header.createCell(c).setCellValue(names[c]);
        }
        for (int r = 0; r < ROWS.length; r++) {
            Row row = sheet.createRow(titleRows + r + 1);
            // This loop runs only for the empty ROWS entry: the row gets blank cells in all four
            // columns, so the parser must skip a blank row that exists, not just a missing one.
            for (int c = 0; ROWS[r].length == 0 && c < names.length; c++) {
                row.createCell(c);
            }
            for (int c = 0; c < ROWS[r].length; c++) {
                Object value = ROWS[r][c];
                if (value instanceof Date) {
                    row.createCell(c).setCellValue((Date) value);
                    row.getCell(c).setCellStyle(dateStyle);
                } else if (value != null && c > 0 && value.toString().matches("\\d+(\\.\\d+)?")) {
                    row.createCell(c).setCellValue(Double.parseDouble(value.toString()));
                } else if (value != null) {
                    row.createCell(c).setCellValue(value.toString());
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        return out.toByteArray();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void poiParserReadsXlsAndXlsx() throws Exception {
        PoiParseExcelComponent<Goods> parser = context.getBean(PoiParseExcelComponent.class);
        // The header is at row 0 again, so the row numbers match the JXL file.
        parser.parse(new ByteArrayInputStream(poiFile(new HSSFWorkbook(), 0)), Goods.class, "goods.xls");
        assertGoods(parser.getAvailableResults(), parser.getFailureResults(), parser.getWarnMessages(), 2, "第7行中,数量格式不正确");
        assertTrue(parser.getErrorInfo(), parser.getErrorInfo().contains("第4行中,名称不能为空</br>"));
        assertTrue(parser.getErrorInfo(), parser.getErrorInfo().contains("第5行和第6行中的编号数据重复!"));

        // The same counts are asserted after parseNew on the same bean, so a new parse replaces
        // the earlier results instead of adding to them.
        parser.parseNew(new ByteArrayInputStream(poiFile(new XSSFWorkbook(), 0)), Goods.class, "goods.xlsx");
        assertGoods(parser.getAvailableResults(), parser.getFailureResults(), parser.getWarnMessages(), 2, "第7行中,数量格式不正确");

        // The file keeps an .xlsx name, the only hint of its format that the File form of parse
        // receives.
        File file = folder.newFile("goods.xlsx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(poiFile(new XSSFWorkbook(), 0));
        }
        stop();
        start();
        parser = context.getBean(PoiParseExcelComponent.class);
        parser.parse(file, Goods.class);
        assertGoods(parser.getAvailableResults(), parser.getFailureResults(), parser.getWarnMessages(), 2, "第7行中,数量格式不正确");
        try {
            // Unlike the stream form of the JXL parser, parseNew throws on bytes that are not a
            // workbook, as a UtilException with code UT2003.
            parser.parseNew(new ByteArrayInputStream("not excel".getBytes()), Goods.class, "goods.xls");
            fail();
        } catch (UtilException e) {
            assertEquals("UT2003", e.getErrorCode());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void poiParserNewStartsAtGivenRows() throws Exception {
        PoiParseExcelComponentNew<Goods> parser = context.getBean(PoiParseExcelComponentNew.class);
        // Title rows 0 and 1 put the header at index 2 and data from index 3, the two numbers
        // passed. A1 is then sheet row 4, C3 row 6, the B2 pair rows 7 and 8, and D4 row 9, as in
        // the bracketed messages.
        parser.parse(new ByteArrayInputStream(poiFile(new XSSFWorkbook(), 2)), Goods.class, "goods.xlsx", 2, 3);
        assertGoods(parser.getAvailableResults(), parser.getFailureResults(), parser.getWarnMessages(), 4, "[第9行] 数量格式不正确");
        assertTrue(parser.getErrorInfo(), parser.getErrorInfo().contains("[第6行] 名称不能为空"));
        assertTrue(parser.getErrorInfo(), parser.getErrorInfo().contains("[第7行和第8行] 编号数据重复!"));
    }

    /**
     * Element type of Stock's column list: one entry per size column, with the header text as size
     * and the cell as count.
     */
    public static class Size {
        private String size;
        private Integer count;

        public String getSize() { return size; }
        public void setSize(String size) { this.size = size; }
        public Integer getCount() { return count; }
        public void setCount(Integer count) { this.count = count; }
    }

    @ExcelTemplate
    @ExcelSheet("尺码")
    public static class Stock {
        @ExcelColumn(name = "编号", unique = true)
        private String code;
        @ExcelColumn(name = "名称")
        private String name;
        @ExcelColumnList(from = 2, columnFiled = "size", valueField = "count")
        private List<Size> sizes;

        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public List<Size> getSizes() { return sizes; }
        public void setSizes(List<Size> sizes) { this.sizes = sizes; }
    }

    /**
     * Same columns as Stock, but the sheet is chosen by position 1 instead of by name; in the JXL
     * file below both lead to the same sheet.
     */
    @ExcelTemplate
    @ExcelSheet(index = 1)
    public static class StockByIndex extends Stock {
    }

    @Test
    public void advancedParserPicksSheetAndReadsColumnLists() throws Exception {
        File file = folder.newFile();
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        // Sheet 0 has a matching header cell but no data, so a parser that ignored the sheet
        // choice would find no rows.
        workbook.createSheet("其它", 0).addCell(new Label(0, 0, "编号"));
        WritableSheet sheet = workbook.createSheet("尺码", 1);
        String[][] cells = {{"编号", "名称", "S", "M", "L"}, {"A1", "衬衫", "1", "2", "x"}, {"B2", "", "", "", ""}};
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                sheet.addCell(new Label(c, r, cells[r][c]));
            }
        }
        workbook.write();
        workbook.close();
        AdvancedParseExcelComponent component = context.getBean(AdvancedParseExcelComponent.class);
        for (Class<? extends Stock> template : Arrays.asList(Stock.class, StockByIndex.class)) {
            AdvancedParseExcelComponent.Parser<? extends Stock> parser = component.parse(file, template);
            assertEquals(1, parser.getAvailableResults().size());
            Stock stock = parser.getAvailableResults().get(0);
            assertEquals("衬衫", stock.getName());
            // The L cell holds x, which is no count, so only S and M become entries.
            assertEquals(2, stock.getSizes().size());
            assertEquals("S", stock.getSizes().get(0).getSize());
            assertEquals(Integer.valueOf(1), stock.getSizes().get(0).getCount());
            assertEquals("M", stock.getSizes().get(1).getSize());
            assertEquals(Integer.valueOf(2), stock.getSizes().get(1).getCount());
            // B2's empty name fails the validator, so it is the first failure.
            assertEquals("B2", parser.getFailureResults().get(0).getCode());
        }
    }

    /**
     * valueField names amount, a property Size does not have, so parsing with this template must
     * report errors.
     */
    @ExcelTemplate
    @ExcelSheet(index = 0)
    public static class BrokenStock {
        @ExcelColumnList(from = 2, type = Size.class, columnFiled = "size", valueField = "amount")
        private List<Size> sizes;

        public List<Size> getSizes() { return sizes; }
        public void setSizes(List<Size> sizes) { this.sizes = sizes; }
    }

    @Test
    public void advancedParserReadsFormulasSkipsBlankRowsAndNamesSheetRows() throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook();
        org.apache.poi.ss.usermodel.Sheet sheet = workbook.createSheet("尺码");
        // The data rows are a formula row A1, an all-blank row, C3 with an empty name, and two
        // rows repeating the code B2.
        Object[][] cells = {{"编号", "名称", "S", "M"}, {"A1", "衬衫", "=1+1", 1}, {"", "", "", ""},
                {"C3", "", 1, ""}, {"B2", "裤", 1, ""}, {"B2", "袜", 1, ""}};
        for (int r = 0; r < cells.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < cells[r].length; c++) {
                Object value = cells[r][c];
                if (value instanceof Integer) {
                    row.createCell(c).setCellValue((Integer) value);
                } else if (value.toString().startsWith("=")) {
                    row.createCell(c).setCellFormula(value.toString().substring(1));
                    // Evaluating stores the formula's result in the cell, so the file holds the
                    // value 2 for the parser to read.
                    workbook.getCreationHelper().createFormulaEvaluator().evaluateFormulaCell(row.getCell(c));
                } else if (!value.toString().isEmpty()) {
                    row.createCell(c).setCellValue(value.toString());
                } else {
                    row.createCell(c);
                }
            }
        }
        File file = folder.newFile("stock.xls");
        try (FileOutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }
        AdvancedParseExcelComponent component = context.getBean(AdvancedParseExcelComponent.class);
        AdvancedParseExcelComponent.Parser<Stock> parser = component.parse(file, Stock.class);
        // Only A1 is available, and C3 and both B2 rows are the three failures; the blank row is
        // skipped but still counted, so the messages name rows 4, 5 and 6.
        assertEquals(1, parser.getAvailableResults().size());
        List<Size> sizes = parser.getAvailableResults().get(0).getSizes();
        assertEquals(Integer.valueOf(2), sizes.get(0).getCount());
        assertEquals("M", sizes.get(1).getSize());
        assertEquals(3, parser.getFailureResults().size());
        assertTrue(parser.getErrorInfo(), parser.getErrorInfo().contains("第4行中,名称不能为空"));
        assertTrue(parser.getErrorInfo(), parser.getErrorInfo().contains("第5行和第6行中的编号数据重复!"));

        assertTrue(component.parse(file, BrokenStock.class).hasErrors());
        // A file that does not exist ends in errors on the parser rather than a thrown exception.
        assertTrue(component.parse(new File(folder.getRoot(), "none.xls"), Stock.class).hasErrors());
        // The header is cleared and a single unknown name is written in its place, and the same
        // file is rewritten, to produce the header mismatch message.
        Row header = sheet.getRow(0);
        for (int c = 0; c < 4; c++) {
            header.removeCell(header.getCell(c));
        }
        header.createCell(0).setCellValue("x");
        try (FileOutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }
        assertTrue(component.parse(file, Stock.class).getErrorInfo().contains("列名与模板完全不符"));
    }
}
