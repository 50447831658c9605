/*
 * Exports a list of rows to a one-sheet .xls file under FILE_PATH with the jxl library, using
 * annotations on a row class. write resets all per-call state. It then collects the ExcelColumn
 * fields of the class and its ExcelTemplate ancestors into three parallel lists, writes a bold
 * header row, and writes one row per item, reading each value through its public getter.
 * ExcelImgColumn fields are fetched as pictures from the URL they hold and embedded in their cell,
 * and an ErrorMessage field's text goes after the last column. Spring keeps one instance per HTTP
 * request, so these state fields belong to that request, and failures are collected for hasError
 * and getErrors rather than thrown.
 */
package com.ixdeto.common.utils;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import jxl.CellView;
import jxl.JXLException;
import jxl.Workbook;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.stereotype.Component;

@Component("writeExcel")
@Scope(value="request",proxyMode = ScopedProxyMode.TARGET_CLASS)
public class GenericWriteExcel extends AbstractWriteExcel {
	private static final long serialVersionUID = 4632293456287402204L;
	/**
	 * Cleared at the start of each write; any entry makes hasError true, and an entry added while
	 * reading the template stops write before a file is created.
	 */
	protected List<String> errorMessages=new ArrayList<String>();
	/**
	 * Getter of the first ErrorMessage field declared directly on the row class; while null,
	 * getErrorMessage returns an empty string.
	 */
	protected Method getErrorMsgMethod;
	protected final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	protected final SimpleDateFormat isoTimeFormat = new SimpleDateFormat("HH:mm:ss.SSSZ");
	protected final SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Used only to build default file names.
	 */
	protected final SimpleDateFormat dateTimeFormatForFileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	/**
	 * headers, cellFormats and ecFields are parallel: index i in each describes sheet column i, so
	 * they are filled and cleared together.
	 */
	protected List<String> headers = new ArrayList<String>();
	protected List<String> cellFormats=new ArrayList<String>();
	protected List<Field> ecFields=new ArrayList<Field>();
	protected File file;
	/**
	 * With a '/' separator this is /data/appdatas, and write puts its files in the
	 * import_invalid_excel folder beneath it.
	 */
	public static String FILE_PATH = File.separator+"data"+File.separator+"appdatas";
	
	protected WritableCellFormat boldText;
	protected WritableCellFormat normalText;
	
	private boolean containExcelImgColumn = false;//判断是否包含ExcelImgColumn的列
	
	/**
	 * Row class of the current write; when null, template reading is skipped and every row must be
	 * an Object[].
	 */
	protected Class<?> clazz;
	
	@Override
	public List<String> getErrors() {
		return errorMessages;
	}
	
	@Override
	public boolean hasError() {
		return errorMessages.size()>0;
	}
	
	@Override
	public File getFile(){
		return file;
	}
	
	@Override
	public void write(Class<?> clazz,List<?> datas) {
		write(clazz,datas,null);
	}
	
	@Override
	public void write(Class<?> clazz, List<?> datas,String fileName){
		// Every list and flag is reset first, since the same instance can serve several writes
		// within one request.
		this.clazz=clazz;
		errorMessages.clear();
		headers.clear();
		cellFormats.clear();
		ecFields.clear();
		containExcelImgColumn = false;
		if(this.clazz!=null)initHeadersAndEcFields();
		// A template error returns here, before any folder or file is created.
		if(hasError()) return;
		if(this.clazz!=null)initErrorMessageMehtod();
		// With a '/' separator this resolves to /data/appdatas/import_invalid_excel.
		File path = new File(FILE_PATH + File.separator+"import_invalid_excel"+File.separator);
		if(!path.exists()){
			path.mkdirs();
		}
		// A null or empty name falls back to a timestamp on the 24-hour clock, e.g.
		// "2020-03-05-14-07-09.xls".
		if(fileName!=null && !"".equals(fileName)){
			// The extension is always appended, so "report" becomes "report.xls".
			fileName = fileName+".xls";
		}else{
			fileName =dateTimeFormatForFileName.format(new Date())+".xls";
		}
		file = new File(path,fileName);
		try {
			WritableWorkbook workbook = Workbook.createWorkbook(file);
			//-----------定义格式 字体 粗体  
            WritableFont boldFont = new WritableFont(WritableFont.ARIAL, 10,  
                    WritableFont.BOLD);  
            // The font is built at 10 points and then set to 11, so 11 points is what appears.
            boldFont.setPointSize(11);
            boldText = new WritableCellFormat(boldFont);
            // Both branches build the same 11-point font; with picture columns the text is also
            // centred vertically to sit in the middle of the taller rows.
            if(containExcelImgColumn){//有列需要加载网络图片
            	//-----------定义文本格式  
            	WritableFont normalFont = new WritableFont(WritableFont.ARIAL, 10,  
            			WritableFont.NO_BOLD);  
            	normalFont.setPointSize(11);
            	normalText = new WritableCellFormat(normalFont);
            	//-----------设置单元格上下居中
            	normalText.setVerticalAlignment(VerticalAlignment.CENTRE);
            }else{
           	//-----------定义文本格式  
            	WritableFont normalFont = new WritableFont(WritableFont.ARIAL, 10,  
                        WritableFont.NO_BOLD);  
                normalFont.setPointSize(11);
                normalText = new WritableCellFormat(normalFont);
            }
            // The header goes first because writeContent puts data item i on row i+1, leaving row
            // 0 for headers.
            WritableSheet s = workbook.createSheet("sheet1",0);
			writeHeader(s);
			writeContent(s, datas);
			// The file is complete only after write and close; an exception before them is
			// recorded as an error.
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
	}
	
	//获取当前clazz所有ExcelColumn的Field和headers
	private void initHeadersAndEcFields(){
		if(clazz==null){
			errorMessages.add("clazz不能为空!"); 
			return;
		}
		ExcelTemplate et = clazz.getAnnotation(ExcelTemplate.class);
		if(et==null){
			errorMessages.add(clazz.getName()+"不是excel模板类!");
			return;
		}
		
		// Walks up from the class and stops at Object or at the first superclass without
		// ExcelTemplate. The class's own fields therefore come before inherited ones, each class
		// in the order getDeclaredFields gives.
		Class<?> temp=clazz;
		List<Field> fieldsList=new ArrayList<Field>();
		while(temp!=null && !temp.equals(Object.class)){
			ExcelTemplate ett=temp.getAnnotation(ExcelTemplate.class);
			if(ett==null)break;
			Field[] fs=temp.getDeclaredFields();
			for(int x=0;x<fs.length;x++){
				ExcelColumn ec=fs[x].getAnnotation(ExcelColumn.class);
				if(ec==null)continue;
				fieldsList.add(fs[x]);
			}
			temp = temp.getSuperclass();
		}
		for(int i = 0;i<fieldsList.size();i++){
			Field tfield = fieldsList.get(i);
			ExcelColumn ec = tfield.getAnnotation(ExcelColumn.class);
			if(ec!=null){
				// An empty name falls back to the field name, e.g. a field amount with name ""
				// gets the header "amount".
				String columnName = ec.name().equals("")?tfield.getName():ec.name();
				String cellFormat = ec.cellFormat();
				ecFields.add(tfield);
				headers.add(columnName);
				cellFormats.add(cellFormat);
				// A single ExcelImgColumn field switches the whole sheet to tall rows and centred
				// text.
				if(!containExcelImgColumn){
					ExcelImgColumn imgAnnotation = tfield.getAnnotation(ExcelImgColumn.class);
					if(NullUtil.isNotNull(imgAnnotation)){
						containExcelImgColumn = true;
					}
				}
			}
		}
		// Reached when no class in the walked chain has an ExcelColumn field; the error stops
		// write before the file is created.
		if(headers.size()<1){
			errorMessages.add("没有找到ExcelColumn!请检查模板类!"); 
			return;
		}
	}
	
	/**
	 * Puts header i in column i of row 0. When a column's cellFormat is "TEXT", it also gives that
	 * column a default text format in 11-point Arial with width 5300; it returns 1, the first data
	 * row.
	 */
	private int writeHeader(WritableSheet s) throws RowsExceededException,JXLException{
		int row=0;
		for(int i=0;i<headers.size();i++){
			Label l = new Label(i, 0, headers.get(i),boldText);
			s.addCell(l);
			if(cellFormats.get(i)!=null&&"TEXT".equals(cellFormats.get(i))){
				WritableFont normalFont2 = new WritableFont(WritableFont.ARIAL, 10,  
	        			WritableFont.NO_BOLD);  
	        	normalFont2.setPointSize(11);
				WritableCellFormat normalText2 = new WritableCellFormat(NumberFormats.TEXT);
				normalText2.setFont(normalFont2);
				CellView cv = new CellView();
				cv.setFormat(normalText2);
				cv.setSize(5300);
				s.setColumnView(i, cv);
			}
		}
		return row+1;
	}
	
	/**
	 * Writes data item i on row i+1 and always returns 0. With template fields, column j holds the
	 * value of ecFields[j] read through its getter on clazz, so every item must be a clazz
	 * instance with public getters.
	 */
	private int writeContent(WritableSheet s,List<?> datas){
		try {
			for(int i=0;i<datas.size();i++){
				if(ecFields!=null && ecFields.size()>0){
					if(containExcelImgColumn){//导出列中有网络图片时,加大导出数据行的行高
						// Every data row is made taller so the picture, which is sized to its
						// cell, can be seen.
						s.setRowView(i+1, 1600);
					}
					for(int j=0;j<ecFields.size();j++){
						// The getter is looked up again for each cell; a field with no public
						// getter throws NoSuchMethodException, which ends the export through the
						// outer catch.
						Method method = clazz.getMethod(generateGetMethod(ecFields.get(j).getName()));
						Object obj = method.invoke(datas.get(i));
						Field ecField = ecFields.get(j);
						ExcelImgColumn imgAnnotation = ecField.getAnnotation(ExcelImgColumn.class);
						if(NullUtil.isNotNull(imgAnnotation)){//有注解的列加载网络图片
							 // Only a non-null, non-empty value is treated as a URL; otherwise the
							 // picture cell stays empty.
							 if(!NullUtil.isNull(obj)){//图片地址非空
								 String imgUrl = obj.toString();   
								
								 if(!"".equals(imgUrl)){
									 try {
										 CellView navCellView = new CellView();   
				                         navCellView.setSize(5000);
				                         // Widens the picture column on each row that holds a
				                         // picture.
				                         s.setColumnView(j, navCellView);
										 //加载URL图片
										 URL url = new URL( imgUrl );   
										 Image src = Toolkit.getDefaultToolkit().getImage(url);   
										 
										
										 BufferedImage bufferedImage = toBufferedImage(src);
										 ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();  
						            	 ImageIO.write(bufferedImage, "jpg", byteArrayOut);   
									     // Anchored at column j, row i+1 and sized 1.0 by 1.0
									     // cells, so the picture fills exactly its own cell and
									     // moves and resizes with it.
									     WritableImage  writableImage = new WritableImage(j, i+1, 1.0, 1.0, byteArrayOut.toByteArray());
									     writableImage.setImageAnchor(WritableImage.MOVE_AND_SIZE_WITH_CELLS);
									     s.addImage(writableImage);  
									} catch (Exception e) {
									}
								 }
							 }
						}else{
							// Any Number, e.g. Integer 42 or a BigDecimal, becomes a numeric cell
							// through doubleValue.
							if(obj instanceof Number){//对数字类型处理使其向右对齐
								jxl.write.Number n = new jxl.write.Number(j, i+1, ((Number)obj).doubleValue());  
								n.setCellFormat(normalText);
								s.addCell(n);
							}else{
								Label l = null;
								// This compares the declared field type's name, so only fields
								// declared exactly as java.util.Date are formatted here; other
								// types fall through to toString.
								if(obj!=null && ecFields.get(j).getType().getName().equals("java.util.Date")){
									DateTimeFormat dtf = ecFields.get(j).getAnnotation(DateTimeFormat.class);
									// A DateTimeFormat with iso DATE, TIME or DATE_TIME picks the
									// matching pattern; without the annotation, or with ISO.NONE,
									// the date is written as yyyy-MM-dd.
									if(dtf !=null && !dtf.iso().equals(DateTimeFormat.ISO.NONE)){
										String df = chooseISODateFormat(dtf.iso(), (Date)obj);
										l = new Label(j, i+1, df,normalText);
									}else{
										l = new Label(j, i+1, isoDateFormat.format((Date)obj),normalText);
									}
								}else{
									// A null value becomes an empty text cell rather than being
									// skipped.
									l = new Label(j, i+1, obj==null?"":obj.toString(),normalText);
								}
								s.addCell(l);
							}
						}
					}
				}else{//无模板字段时,按数组逐列生成
					// Without template fields each element must be an Object[]; any other type
					// throws ClassCastException, which ends the export with an error.
					Object[] data = (Object[])datas.get(i);
					for(int j=0;j<data.length;j++){
						Label l = new Label(j, i+1, data[j]==null?"":data[j].toString(),normalText);
						s.addCell(l);
					}
				}
				// Non-empty error text goes in the column right after the template columns; with
				// three ExcelColumn fields it lands in column index 3.
				if(getErrorMessage(datas.get(i)).length()>0){
					Label l = new Label(ecFields.size(), i+1, getErrorMessage(datas.get(i)),normalText);
					s.addCell(l);
				}
			}
		} catch (Exception e) {
			// A row that cannot be written ends the export; the error tells the caller the file
			// is incomplete.
			errorMessages.add(e.toString());
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Maps an ISO choice to one of the shared formatters, e.g. DATE_TIME gives "2020-03-05
	 * 14:07:09" and TIME gives "14:07:09.123+0800".
	 */
	protected String chooseISODateFormat(DateTimeFormat.ISO iso,Date date){
		
		if(iso.equals(DateTimeFormat.ISO.DATE)){
			return isoDateFormat.format(date);
		}else if(iso.equals(DateTimeFormat.ISO.TIME)){
			return isoTimeFormat.format(date);
		}else if(iso.equals(DateTimeFormat.ISO.DATE_TIME)){
			return isoDateTimeFormat.format(date);
		}
		return "yyyy-MM-dd";
	}
	
	//找到模板类里带有ErrorMessage的字段并获得它的getter method
	protected void initErrorMessageMehtod(){
		Field[] fields = clazz.getDeclaredFields();
		try {
			for(int i=0;i<fields.length;i++){
				ErrorMessage em = fields[i].getAnnotation(ErrorMessage.class);
				if(em!=null){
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
	
	/**
	 * Returns "" when no getter is known, the value is null, or the call fails, e.g. on an object
	 * of another type.
	 */
	protected String getErrorMessage(Object obj){
		if(getErrorMsgMethod!=null){
			try {
				Object value = getErrorMsgMethod.invoke(obj);
				return value==null?"":value.toString();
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
	
	/**
	 * Capitalises the first letter, so "userName" gives "getUserName"; null or empty gives "", and
	 * is-style boolean getters are never produced.
	 */
	protected String generateGetMethod(String fieldName){
		if(fieldName==null || fieldName.length()<1)return "";
		return "get"+(fieldName.toUpperCase().charAt(0))+fieldName.substring(1);
	}	

	/**
	 * Image转换成BufferedImage
	 */
	public static BufferedImage toBufferedImage(Image image) {  
        // A BufferedImage is returned as is, not copied.
        if (image instanceof BufferedImage) {  
            return (BufferedImage) image;  
        }   
        // This code ensures that all the pixels in the image are loaded   
        image = new ImageIcon(image).getImage();  
        BufferedImage bimage = null;  
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();  
        try {  
        // The copy is opaque either way, so any transparency in the source is dropped before the
        // caller encodes it as JPEG.
        int transparency = Transparency.OPAQUE;  
        GraphicsDevice gs = ge.getDefaultScreenDevice();  
            GraphicsConfiguration gc = gs.getDefaultConfiguration();  
            // Uses the screen's configuration when there is one; in a headless JVM the exception
            // is ignored and the plain RGB image below is built instead.
            bimage = gc.createCompatibleImage(image.getWidth(null), image.getHeight(null), transparency);  
        } catch (HeadlessException e) {  
        // The system does not have a screen   
        }  
          
        if (bimage == null) {  
            // Create a buffered image using the default color model   
	        int type = BufferedImage.TYPE_INT_RGB;    
	        bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);  
        }  
        // Copy image to buffered image   
        Graphics g = bimage.createGraphics();  
        // Paint the image onto the buffered image   
        g.drawImage(image, 0, 0, null);  
        g.dispose();  
        return bimage;  
	}
	
	/**
	 * Only creates the fixed folder /import_invalid_excel/admin when it is absent.
	 */
	public static void main(String[] args) {
		File path = new File("/import_invalid_excel/admin");
		if(!path.exists()){
			path.mkdirs();
		}
	}
	
}
