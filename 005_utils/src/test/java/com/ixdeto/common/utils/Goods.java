/*
 * Spreadsheet template shared by the write and parse tests. The four ExcelColumn fields, in
 * declaration order (code, name, amount, date), match columns 0 to 3 in the write tests, and the
 * error text is expected in column 4. The no-arg constructor and setters allow an instance to be
 * built empty and filled field by field.
 */
package com.ixdeto.common.utils;

import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Excel template used by the write and parse tests.
 */
@ExcelTemplate
public class Goods {
    @ExcelColumn(name = "编号", unique = true)
    private String code;
    @ExcelColumn(name = "名称")
    private String name;
    @ExcelColumn(name = "数量")
    private Integer amount;
    @ExcelColumn(name = "日期")
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
    private Date date;
    @ErrorMessage
    private String error;
    /**
     * The constructor does not set this, so it stays null in the write tests.
     */
    @ExcelColumnNumber
    private Integer row;

    public Goods() {
    }

    public Goods(String code, String name, Integer amount, Date date, String error) {
        this.code = code;
        this.name = name;
        this.amount = amount;
        this.date = date;
        this.error = error;
    }

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Integer getAmount() { return amount; }
    public void setAmount(Integer amount) { this.amount = amount; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public String getError() { return error; }
    public void setError(String error) { this.error = error; }
    public Integer getRow() { return row; }
    public void setRow(Integer row) { this.row = row; }
}
