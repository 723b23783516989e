/*
 * Turns grouped rows into a result table, one output row per group, where each group is a list of
 * rows sharing the same columns. When applyFilters is called first, it drops groups before select
 * runs. Each item is evaluated against the whole group and that group's first row, so aggregates
 * see every row while plain column references read the first one. The kinds of the result columns
 * are then taken from the computed values.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Rows of a table split into groups; select gives one result row per group.
 */
class SelectBuilder {
    private Columns columns;
    private ArrayList groups;

    SelectBuilder(Columns columns, ArrayList groups) {
        this.columns = columns;
        this.groups = groups;
    }

    /**
     * Keeps the groups for which every HAVING condition is TRUE.
     */
    void applyFilters(Vector filters) throws Exception {
        ArrayList kept = new ArrayList();
        for (int i = 0; i < groups.size(); i++) {
            List group = (List) groups.get(i);
            // A null or FALSE result drops the group. An empty group passes a null row, so column
            // references there read as NULL.
            if (Boolean.TRUE.equals(Expression.evaluateAll(filters, columns, group, firstRow(group))))
                kept.add(group);
        }
        groups = kept;
    }

    SQLTable select(Vector items) throws Exception {
        ArrayList resultRows = new ArrayList();
        for (int i = 0; i < groups.size(); i++) {
            List group = (List) groups.get(i);
            ArrayList source = firstRow(group);
            ArrayList row = new ArrayList();
            for (int j = 0; j < items.size(); j++) {
                Expression item = (Expression) items.get(j);
                // STAR adds every stored value of the source row as it stands. Other items are
                // converted with OBJECT kind, which turns a null result back into the NULL marker.
                if (item.type == Expression.STAR)
                    row.addAll(source);
                else
                    row.add(SQLTable.convert(item.evaluate(columns, group, source), Column.OBJECT));
            }
            resultRows.add(row);
        }

        SQLTable table = new SQLTable(resultColumns(items, resultRows));
        table.rows.addAll(resultRows);
        return table;
    }

    /**
     * A column reference keeps its column's kind; another item takes the kind of its first
     * non-NULL value. An item is named by its alias, its column's name or its text.
     */
    private Columns resultColumns(Vector items, ArrayList resultRows) throws Exception {
        ArrayList result = new ArrayList();
        for (int j = 0; j < items.size(); j++) {
            Expression item = (Expression) items.get(j);
            if (item.type == Expression.STAR) {
                for (int k = 0; k < columns.size(); k++)
                    result.add(columns.get(k).clone());
                continue;
            }
            Column column;
            if (item.type == Expression.COLUMN) {
                column = (Column) columns.get(item.resolve(columns)).clone();
            } else {
                int kind = Column.OBJECT;
                // The item's values sit at the index it will take in result, because STAR items
                // have already added one column per table column. For example, after a two-column
                // STAR the next item reads index 2.
                int pos = result.size();
                for (int i = 0; i < resultRows.size(); i++) {
                    Object value = ((ArrayList) resultRows.get(i)).get(pos);
                    // When every value is NULL, or there are no rows, the kind stays OBJECT.
                    if (!(value instanceof NullMarker)) {
                        kind = SQLTable.kindOf(value);
                        break;
                    }
                }
                column = new Column(item.text, kind);
            }
            if (item.alias != null)
                column.setName(item.alias);
            result.add(column);
        }
        return new Columns(result);
    }

    private static ArrayList firstRow(List group) {
        return group.isEmpty() ? null : (ArrayList) group.get(0);
    }
}
