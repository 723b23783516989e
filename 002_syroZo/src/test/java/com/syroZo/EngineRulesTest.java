/*
 * Checks, without a Catalog, the rules the SQL tests rest on: conversion into a column kind,
 * null-aware comparison, column intersection and difference, and the date, string and function
 * helpers. Each test pins down one rule with small literal inputs and the result or exception they
 * must give.
 */
package com.syroZo;

import static org.junit.jupiter.api.Assertions.*;

import com.syroZo.utils.DateFormatter;
import com.syroZo.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** The rules the engine's jobs rest on */
class EngineRulesTest {

    @Test
    void valuesAreConvertedToTheColumnKind() throws Exception {
        // The fraction of 3.7f is dropped for INTEGER, and text is trimmed before parsing.
        assertEquals(3, SQLTable.convert(3.7f, Column.INTEGER));
        assertEquals(12, SQLTable.convert(" 12 ", Column.INTEGER));
        assertEquals(2.5f, SQLTable.convert("2.5", Column.FLOAT));
        assertEquals("7", SQLTable.convert(7, Column.STRING));
        // Null becomes the NullMarker.NULL instance, not a Java null.
        assertSame(NullMarker.NULL, SQLTable.convert(null, Column.INTEGER));
        Date now = new Date();
        // A Date passes through as the same object.
        assertSame(now, SQLTable.convert(now, Column.DATETIME));
        assertThrows(SQLEngineException.class, () -> SQLTable.convert("abc", Column.INTEGER));
        // the default date formats are hidden strings, blank here: no String becomes a date
        assertThrows(Exception.class, () -> SQLTable.convert("2026-12-12", Column.DATETIME));
    }

    @Test
    void comparisonsWithNullAreUnknownAndNumbersCompareByValue() throws Exception {
        assertNull(Expression.compareValues(null, 1));
        assertNull(Expression.compareValues("a", null));
        // Numbers of different classes compare by value, so 2 equals 2.0f.
        assertEquals(0, Expression.compareValues(2, 2.0f).intValue());
        // the right side takes the left side's class
        assertTrue(Expression.compareValues("10", 9).intValue() < 0);
        // Here "9" becomes 9 and 10 > 9, whereas above 9 becomes "9" and text order puts "10"
        // first.
        assertTrue(Expression.compareValues(10, "9").intValue() > 0);
    }

    static String names(Columns columns) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < columns.size(); i++)
            text.append(i > 0 ? "," : "").append(columns.get(i).getName());
        return text.toString();
    }

    @Test
    void columnsIntersectAndMinusMatchNameAndTable() throws Exception {
        Columns own = new Columns();
        // Y without a table matches T's Y, but X of U does not match X of T, so minus leaves only
        // X.
        own.add(new Column("X", "T"));
        own.add(new Column("Y", "T"));
        Columns other = new Columns();
        other.add(new Column("Y"));
        other.add(new Column("X", "U"));
        assertEquals("Y", names(own.intersect(other)));
        assertEquals("X", names(own.minus(other)));
    }

    @Test
    void dateFormatterParsesWithTheGivenFormat() throws Exception {
        DateFormatter formatter = new DateFormatter("yyyy-MM-dd");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-12"), formatter.parseDate("2026-12-12"));
        assertThrows(Exception.class, () -> formatter.parseDate("12/12/2026"));
    }

    @Test
    void stringUtilsReplaceAndSplitFileNames() {
        assertEquals("a-b-c", StringUtils.replaceSubString("a+b+c", "+", "-"));
        assertEquals("pdf", StringUtils.getFileExtention("/tmp/x.y/report.pdf"));
        // Only the part after the last slash counts, so the dot in x.y is no extension.
        assertEquals("", StringUtils.getFileExtention("/tmp/x.y/README"));
        assertEquals("report", StringUtils.getFileNameWithoutExtention("/tmp/x.y/report.pdf"));
    }

    @Test
    void simpleFuncsRejectTextThatIsNoNumber() throws Exception {
        // to_int drops the fraction of 2.9, and to_float does not accept a comma as the decimal
        // point.
        assertEquals(2, SimpleFuncs.to_int("2.9"));
        assertThrows(Exception.class, () -> SimpleFuncs.to_int("abc"));
        assertThrows(Exception.class, () -> SimpleFuncs.to_float("1,5"));
    }
}
