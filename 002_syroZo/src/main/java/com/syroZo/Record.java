/*
 * Reads one stored row by position or by column name, turning the shared NULL marker into null.
 */
package com.syroZo;

import java.util.ArrayList;

/**
 * One row of a table; NULL reads as null.
 */
public class Record {
    private Columns columns;
    private ArrayList row;

    Record(Columns columns, ArrayList row) {
        this.columns = columns;
        this.row = row;
    }

    public Object getValue(int index) {
        return Expression.valueOf(row.get(index));
    }

    /**
     * The name is looked up unqualified; an unknown name throws instead of giving null.
     */
    public Object getValue(String columnName) throws SQLEngineException {
        return getValue(SQLTable.positionOf(columns, new Column(columnName)));
    }
}
