/*
 * Tests that CommonWriteExcel and GenericWriteExcel turn a list of annotated template objects into
 * a spreadsheet file. Finished .xls files are read back with jxl and .xlsx files with POI to check
 * header and data cells. Before each test, both writers' static FILE_PATH is pointed at a fresh
 * temporary folder, so every file lands there. The tests also check that a class that is not a
 * template is rejected, that an image fetched from a local HTTP server is placed in its cell, and
 * that a getter that throws is reported as an error.
 */
package com.ixdeto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import jxl.Sheet;
import jxl.Workbook;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelWriteTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * An instance field, so JUnit builds a new list for each test. The second row has a null
     * amount and an error text, which the tests expect in column 4, right after the four
     * ExcelColumn fields.
     */
    private final List<Goods> goods = Arrays.asList(
            new Goods("A1", "苹果", 3, null, null), new Goods("B2", "梨", null, null, "数量为空"));

    @Before
    public void pointAtTemporaryFolder() throws Exception {
        // Lets the AWT image classes used by the picture test run on a machine without a display.
        System.setProperty("java.awt.headless", "true");
        // FILE_PATH is static, so this assignment holds for every later writer in the same JVM
        // until the next test resets it.
        CommonWriteExcel.FILE_PATH = folder.getRoot().getPath();
        GenericWriteExcel.FILE_PATH = folder.getRoot().getPath();
        // The constructor gets a null date, so the date is set here. Its text is expected back
        // unchanged in column 3 for both formats.
        goods.get(0).setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-02 15:04:05"));
    }

    @Test
    public void commonWriteExcelWritesXlsAndXlsx() throws Exception {
        CommonWriteExcel writer = new CommonWriteExcel();
        writer.write(Goods.class, goods, "goods");
        assertFalse(writer.hasError());
        // The writer builds the path as FILE_PATH, then import_invalid_excel/1/, then the name.
        // Because "goods" has no extension, ".xls" is added, giving goods.xls.
        assertEquals(new File(folder.getRoot(), "import_invalid_excel/1/goods.xls"), writer.getFile());
        // jxl's getCell takes the column first, so (3, 0) is the fourth header cell and (4, 2) is
        // the error cell of the second data row.
        Sheet sheet = Workbook.getWorkbook(writer.getFile()).getSheet(0);
        assertEquals("编号", sheet.getCell(0, 0).getContents());
        assertEquals("日期", sheet.getCell(3, 0).getContents());
        assertEquals("苹果", sheet.getCell(1, 1).getContents());
        assertEquals("3", sheet.getCell(2, 1).getContents());
        assertEquals("2024-01-02 15:04:05", sheet.getCell(3, 1).getContents());
        assertEquals("数量为空", sheet.getCell(4, 2).getContents());

        // The same writer is reused. A name ending in .xlsx produces an XSSF workbook, and getFile
        // now points to that new file.
        writer.write(Goods.class, goods, "goods.xlsx");
        assertTrue(writer.getFile().getName().endsWith("goods.xlsx"));
        try (FileInputStream in = new FileInputStream(writer.getFile())) {
            XSSFSheet xlsx = new XSSFWorkbook(in).getSheetAt(0);
            assertEquals("名称", xlsx.getRow(0).getCell(1).getStringCellValue());
            // In .xlsx the amount is expected as a numeric cell and the date as a string cell.
            assertEquals(3.0, xlsx.getRow(1).getCell(2).getNumericCellValue(), 0);
            assertEquals("2024-01-02 15:04:05", xlsx.getRow(1).getCell(3).getStringCellValue());
            assertEquals("数量为空", xlsx.getRow(2).getCell(4).getStringCellValue());
        }
    }

    @Test
    public void classThatIsNoTemplateGivesErrorAndNoFile() {
        CommonWriteExcel writer = new CommonWriteExcel();
        writer.write(String.class, goods, "bad");
        // The errors list holds exactly one message, and no file is created.
        assertEquals(Arrays.asList("java.lang.String不是excel模板类!"), writer.getErrors());
        assertNull(writer.getFile());
        // The two-argument overload. The list again holds only the new message, so errors from the
        // previous call are not kept.
        writer.write(Untemplated.class, goods);
        assertEquals(Arrays.asList("没有找到ExcelColumn!请检查模板类!"), writer.getErrors());
    }

    /**
     * Carries the template annotation but has no ExcelColumn fields, which triggers the second
     * error.
     */
    @ExcelTemplate
    public static class Untemplated {
    }

    @ExcelTemplate
    public static class Picture {
        @ExcelColumn(name = "名称")
        private String name;
        @ExcelColumn(name = "图片")
        @ExcelImgColumn
        private String image;

        public Picture(String name, String image) {
            this.name = name;
            this.image = image;
        }

        public String getName() { return name; }
        public String getImage() { return image; }
    }

    @Test
    public void genericWriteExcelPlacesImagesFetchedOverHttp() throws Exception {
        // Encodes a 4×3 PNG in memory so the server can answer with a fixed body length.
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            GenericWriteExcel writer = new GenericWriteExcel();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
            writer.write(Picture.class, Arrays.asList(new Picture("甲", url)), "pictures");
            assertFalse(writer.hasError());
            Sheet sheet = Workbook.getWorkbook(writer.getFile()).getSheet(0);
            assertEquals("甲", sheet.getCell(0, 1).getContents());
            // Exactly one image, anchored at column 1, row 1: the image column's first data cell,
            // below the header.
            assertEquals(1, sheet.getNumberOfImages());
            assertEquals(1.0, sheet.getDrawing(0).getColumn(), 0);
            assertEquals(1.0, sheet.getDrawing(0).getRow(), 0);
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            server.stop(0);
        }
        // GenericWriteExcel also handles plain text and date columns, checked on the Goods rows.
        GenericWriteExcel writer = new GenericWriteExcel();
        writer.write(Goods.class, goods, "generic");
        assertEquals("苹果", Workbook.getWorkbook(writer.getFile()).getSheet(0).getCell(1, 1).getContents());
        assertEquals("2024-01-02 15:04:05", Workbook.getWorkbook(writer.getFile()).getSheet(0).getCell(3, 1).getContents());
    }

    @ExcelTemplate
    public static class Failing {
        @ExcelColumn(name = "名称")
        private String name;

        public String getName() {
            throw new IllegalStateException("坏了");
        }
    }

    @Test
    public void rowThatCannotBeReadIsReported() {
        List<Failing> rows = Arrays.asList(new Failing());
        CommonWriteExcel common = new CommonWriteExcel();
        // Covers both the .xls and the .xlsx path. The name passed as the assertion message shows
        // which one failed.
        for (String name : Arrays.asList("failing", "failing.xlsx")) {
            common.write(Failing.class, rows, name);
            assertTrue(name, common.hasError());
        }
        GenericWriteExcel generic = new GenericWriteExcel();
        generic.write(Failing.class, rows, "failing");
        assertTrue(generic.hasError());
    }
}
