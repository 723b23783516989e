package com.syroZo;

import com.syroZo.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A table in memory: its columns and its rows. A row is an ArrayList of values, one per column,
 * with NullMarker.NULL for SQL NULL.
 */
public class SQLTable {
    private Columns columns;
    /**
     * The list may be shared with copies made by cloneTableByColumns.
     */
    ArrayList rows;
    private String tableName = null;

    public SQLTable(Columns columns) {
        this(columns, new ArrayList());
    }

    private SQLTable(Columns columns, ArrayList rows) {
        this.columns = columns;
        this.rows = rows;
    }

    void setName(String name) {
        setAlias(name);
    }

    void setAlias(String alias) {
        tableName = alias;
        // The alias also goes on the columns so that qualified references resolve.
        columns.setTableName(alias);
    }

    public String getTableName() {
        return tableName;
    }

    public Columns getTableColumns() {
        return columns;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Record getRecord(int i) {
        return new Record(columns, (ArrayList) rows.get(i));
    }

    /**
     * Adds a row holding the values of the given columns, each converted to its column's kind;
     * the other columns hold NULL.
     */
    public void insert(Columns cols, Object[] values) throws Exception {
        ArrayList row = new ArrayList();
        // Prefilled so that columns not named in cols stay NULL.
        for (int i = 0; i < columns.size(); i++)
            row.add(NullMarker.NULL);

        for (int i = 0; i < cols.size(); i++) {
            int pos = positionOf(columns, cols.get(i));
            // A column listed twice keeps the later value.
            row.set(pos, convert(values[i], columns.get(pos).getKind()));
        }
        rows.add(row);
    }

    /**
     * Position of the column among the columns; an unknown column is an error.
     */
    static int positionOf(Columns columns, Column column) throws SQLEngineException {
        int pos = columns.getColumnPos(column);
        if (pos == -1)
            throw new SQLEngineException("unknown column "
                    + (column.getTableName() == null ? "" : column.getTableName() + ".") + column.getName());
        return pos;
    }

    /**
     * Converts a value to a column kind: numbers to Integer or Float, anything to String, a String
     * to a Date through DateFormatter; null becomes NullMarker.NULL.
     */
    static Object convert(Object value, int kind) throws Exception {
        // An already stored NULL stays NULL when converted again.
        if (value == null || value instanceof NullMarker)
            return NullMarker.NULL;

        try {
            switch (kind) {
                case Column.INTEGER:
                    // Numbers are truncated and strings trimmed. For example, 7.9 gives 7, and "
                    // 12 " gives 12.
                    return value instanceof Number ? new Integer(((Number) value).intValue()) : new Integer(value.toString().trim());
                case Column.FLOAT:
                    return value instanceof Number ? new Float(((Number) value).floatValue()) : new Float(value.toString().trim());
                case Column.STRING:
                    return value.toString();
                case Column.DATETIME:
                    return value instanceof Date ? value : new DateFormatter().parseDate(value.toString());
                default:
                    // OBJECT keeps the value as it is; select uses this to store results
                    // unchanged.
                    return value;
            }
        } catch (NumberFormatException e) {
            // Only number parsing is mapped to an engine error; other failures pass through.
            throw new SQLEngineException("not a number: " + value);
        }
    }

    /**
     * The kind that a value's class stands for.
     */
    static int kindOf(Object value) {
        if (value instanceof String)
            return Column.STRING;
        if (value instanceof Integer)
            return Column.INTEGER;
        if (value instanceof Float)
            return Column.FLOAT;
        if (value instanceof Date)
            return Column.DATETIME;
        // Any other class, such as Double or Long, is OBJECT, and convert then leaves a value
        // unchanged.
        return Column.OBJECT;
    }

    /**
     * A copy with its own row list, so that sorting it leaves this table alone.
     */
    public Object clone() {
        // Only the list is copied; the row lists themselves are shared, so a changed value shows
        // in both tables.
        SQLTable table = new SQLTable(columns, new ArrayList(rows));
        table.tableName = tableName;
        return table;
    }

    /**
     * A copy with cloned columns, so that it can take another alias, sharing this table's rows.
     */
    SQLTable cloneTableByColumns() {
        // The rows list is shared, so a row added or a sort in one table shows in the other.
        SQLTable table = new SQLTable((Columns) columns.clone(), rows);
        table.tableName = tableName;
        return table;
    }

    void Sort(SortItems sortItems) throws Exception {
        RowComparator comparator = new RowComparator(columns.getColumns(), sortItems);
        for (int i = 0; i < sortItems.size(); i++) {
            // All ORDER BY columns are checked before sorting, so an error leaves the rows in
            // their order.
            if (comparator.indexOfColumn(sortItems.getColumn(i)) == -1)
                throw new SQLEngineException("unknown column in ORDER BY: " + sortItems.getColumn(i).getName());
        }
        // Collections.sort is stable: rows that compare equal keep their order.
        Collections.sort(rows, comparator);
    }

    /**
     * The rows for which every condition is TRUE.
     */
    SQLTable applyConditions(Vector conditions) throws Exception {
        SQLTable table = new SQLTable(columns);
        table.tableName = tableName;
        for (int i = 0; i < rows.size(); i++) {
            ArrayList row = (ArrayList) rows.get(i);
            // FALSE and unknown rows are both dropped; kept rows are shared, not copied.
            if (Boolean.TRUE.equals(Expression.evaluateAll(conditions, columns, null, row)))
                table.rows.add(row);
        }
        return table;
    }

    /**
     * HAVING over the whole table as one group: TRUE, FALSE, or null when unknown.
     */
    Boolean evaluateFilters(Vector filters) throws Exception {
        // On an empty table, columns read as NULL and COUNT gives 0.
        return Expression.evaluateAll(filters, columns, rows, rows.isEmpty() ? null : (ArrayList) rows.get(0));
    }

    /**
     * One row per row, or, when an item holds an aggregate, one row for the whole table.
     */
    SQLTable select(Vector items) throws Exception {
        ArrayList groups = new ArrayList();
        if (Expression.hasAggregate(items)) {
            // Even an empty table forms one group, so COUNT(*) over no rows still yields a row
            // with 0.
            groups.add(rows);
        } else {
            for (int i = 0; i < rows.size(); i++)
                groups.add(Collections.singletonList(rows.get(i)));
        }
        return new SelectBuilder(columns, groups).select(items);
    }

    /**
     * The first of each set of equal rows, in their order.
     */
    SQLTable distinct() {
        SQLTable table = new SQLTable(columns);
        HashSet seen = new HashSet();
        for (int i = 0; i < rows.size(); i++) {
            // ArrayList equality compares element by element; NULLs match through the shared
            // marker.
            if (seen.add(rows.get(i)))
                table.rows.add(rows.get(i));
        }
        return table;
    }

    /**
     * Groups the rows by the values of the given columns, in order of first appearance.
     */
    SelectBuilder groupBy(ArrayList groupColumns) throws Exception {
        int[] positions = new int[groupColumns.size()];
        for (int i = 0; i < positions.length; i++) {
            Column column = (Column) groupColumns.get(i);
            positions[i] = columns.getColumnPos(column);
            if (positions[i] == -1)
                throw new SQLEngineException("unknown column in GROUP BY: " + column.getName());
        }

        LinkedHashMap groups = new LinkedHashMap();
        for (int i = 0; i < rows.size(); i++) {
            ArrayList row = (ArrayList) rows.get(i);
            // The key holds stored values, so all NULLs of a column fall in one group.
            ArrayList key = new ArrayList();
            for (int j = 0; j < positions.length; j++)
                key.add(row.get(positions[j]));
            ArrayList group = (ArrayList) groups.get(key);
            if (group == null) {
                group = new ArrayList();
                groups.put(key, group);
            }
            group.add(row);
        }
        // LinkedHashMap keeps groups in order of first appearance.
        return new SelectBuilder(columns, new ArrayList(groups.values()));
    }

    /**
     * Inner equi-join: a pair of rows joins when each of thisCols equals the column of otherCols at
     * the same position. The result holds this table's columns, then the other's.
     */
    SQLTable join(SQLTable other, Columns thisCols, Columns otherCols) throws Exception {
        // Column objects are shared with both source tables, not cloned.
        ArrayList joinedColumns = new ArrayList(columns.getColumns());
        joinedColumns.addAll(other.columns.getColumns());
        SQLTable table = new SQLTable(new Columns(joinedColumns));

        int[] thisPositions = new int[thisCols.size()];
        int[] otherPositions = new int[thisCols.size()];
        for (int i = 0; i < thisPositions.length; i++) {
            thisPositions[i] = columns.getColumnPos(thisCols.get(i));
            otherPositions[i] = other.columns.getColumnPos(otherCols.get(i));
        }

        for (Iterator it = rows.iterator(); it.hasNext();) {
            ArrayList thisRow = (ArrayList) it.next();
            for (Iterator otherIt = other.rows.iterator(); otherIt.hasNext();) {
                ArrayList otherRow = (ArrayList) otherIt.next();
                boolean joins = true;
                for (int i = 0; joins && i < thisPositions.length; i++) {
                    Integer comparison = Expression.compareValues(Expression.valueOf(thisRow.get(thisPositions[i])),
                            Expression.valueOf(otherRow.get(otherPositions[i])));
                    // NULL never joins. Integer 1 joins Float 1.0.
                    joins = comparison != null && comparison.intValue() == 0;
                }
                if (joins) {
                    // Nested loops: up to this size times other's size rows, ordered by this
                    // table's rows first.
                    ArrayList row = new ArrayList(thisRow);
                    row.addAll(otherRow);
                    table.rows.add(row);
                }
            }
        }
        return table;
    }
}
