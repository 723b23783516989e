/*
 * Holds one parsed update statement and applies it to a Catalog. DMLParser fills in the type, the
 * table name and the package-visible columns, values and condition. execute then works on the
 * table's rows in place and ends by storing in the catalog how many rows were inserted, changed or
 * removed. Statements that touch no rows, the blank one included, store a count of zero.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * A parsed update statement: INSERT, UPDATE, DELETE, CREATE TABLE, DROP TABLE, or a blank one
 * that does nothing.
 */
public class DML {
    /**
     * The type picks the branch in execute; NONE matches no case, so execute only stores a count
     * of zero.
     */
    static final int NONE = 0;
    static final int INSERT = 1;
    static final int UPDATE = 2;
    static final int DELETE = 3;
    static final int CREATE_TABLE = 4;
    static final int DROP_TABLE = 5;

    private int type;
    private String tableName;
    /** INSERT's or SET's columns (INSERT: null for all), or CREATE TABLE's definitions */
    Columns columns;
    /** INSERT's values or SET's expressions, one per column */
    Vector values;
    /** WHERE of UPDATE and DELETE, null when absent */
    Expression condition;

    DML(int type, String tableName) {
        this.type = type;
        this.tableName = tableName;
    }

    void execute(Catalog catalog) throws Exception {
        int count = 0;
        switch (type) {
            case INSERT: {
                SQLTable table = getTable(catalog);
                // Without a column list, the values fill the table's columns in table order;
                // either way the counts must match, so three values for two columns is an error.
                Columns cols = columns == null ? table.getTableColumns() : columns;
                if (cols.size() != values.size())
                    throw new SQLEngineException("INSERT gives " + values.size() + " values for " + cols.size() + " columns");
                Object[] row = new Object[values.size()];
                for (int i = 0; i < row.length; i++)
                    row[i] = ((Expression) values.get(i)).evaluate(table.getTableColumns(), null, null);
                table.insert(cols, row);
                count = 1;
                break;
            }
            case UPDATE: {
                SQLTable table = getTable(catalog);
                Columns tableColumns = table.getTableColumns();
                // Column positions are resolved once, before the row scan.
                int[] positions = new int[columns.size()];
                for (int i = 0; i < positions.length; i++)
                    positions[i] = SQLTable.positionOf(tableColumns, columns.get(i));
                for (int r = 0; r < table.rows.size(); r++) {
                    ArrayList row = (ArrayList) table.rows.get(r);
                    if (!matches(tableColumns, row))
                        continue;
                    // every new value is computed from the row as it was
                    Object[] newValues = new Object[positions.length];
                    for (int i = 0; i < positions.length; i++)
                        newValues[i] = SQLTable.convert(((Expression) values.get(i)).evaluate(tableColumns, null, row),
                                tableColumns.get(positions[i]).getKind());
                    // Assignments are applied only after all are computed, so SET A = B, B = A
                    // swaps the two: a row with A = 1, B = 2 becomes A = 2, B = 1.
                    for (int i = 0; i < positions.length; i++)
                        row.set(positions[i], newValues[i]);
                    count++;
                }
                break;
            }
            case DELETE: {
                SQLTable table = getTable(catalog);
                // Iterator.remove drops the current row without disturbing the walk; a forward
                // loop removing by index would skip the row after each removal.
                for (Iterator it = table.rows.iterator(); it.hasNext();) {
                    if (matches(table.getTableColumns(), (ArrayList) it.next())) {
                        it.remove();
                        count++;
                    }
                }
                break;
            }
            case CREATE_TABLE:
                catalog.registerTable(new SQLTable(columns), tableName);
                break;
            case DROP_TABLE:
                catalog.dropTable(tableName);
                break;
        }
        // Stored for every type, so CREATE TABLE, DROP TABLE and the blank statement report 0.
        catalog.setRowProcessedCount(count);
    }

    private SQLTable getTable(Catalog catalog) throws SQLEngineException {
        SQLTable table = catalog.getTable(tableName);
        if (table == null)
            throw new SQLEngineException("unknown table " + tableName);
        return table;
    }

    private boolean matches(Columns tableColumns, ArrayList row) throws Exception {
        // A row matches when there is no condition or when the condition yields Boolean.TRUE;
        // false, null or any other result leaves the row out.
        return condition == null || Boolean.TRUE.equals(condition.evaluate(tableColumns, null, row));
    }
}
