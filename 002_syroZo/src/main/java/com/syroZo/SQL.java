/*
 * Holds the parts of a parsed select query, filled in through setters, and runs them against a
 * Catalog in execute. execute joins the referenced tables and applies row conditions. It then
 * evaluates filters on the whole table, or on the grouped builder when grouping is set, projects
 * the select columns and removes duplicates if asked. Sorting is split: items found by
 * intersecting with the joined table's columns are sorted on a clone before projection, and the
 * rest on the result.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Vector;

public class SQL {
    private boolean distinct = false;
    private String tableName = null;
    private Vector selectColumns = null;
    private Vector conditions = null;
    private Vector tables = null;
    private Vector filters = null;
    private SortItems sortItems = null;
    private ArrayList groups = null;

    void setSelectColumns(Vector selectColumns) {
        this.selectColumns = selectColumns;
    }

    void setConditions(Vector conditions) {
        this.conditions = conditions;
    }

    void setFilters(Vector filters) {
        this.filters = filters;
    }

    void setSortItems(SortItems sortItems) {
        this.sortItems = sortItems;
    }

    void setGroups(ArrayList groups) {
        this.groups = groups;
    }

    void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    Vector getSelectColumns() {
        return selectColumns;
    }

    Vector getConditions() {
        return conditions;
    }

    Vector getFilters() {
        return filters;
    }

    SortItems getSortItems() {
        return sortItems;
    }

    ArrayList getGroups() {
        return groups;
    }

    boolean isDistinct() {
        return distinct;
    }

    void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    SQLTable execute(Catalog catalog) throws Exception {
        if (tables == null || tables.size() == 0)
            throw new Exception(messages[2]);

        SQLTable table = joinTables(catalog, tables);

        SortItems sortItems = getSortItems();
        SortItems sortItemsWhichWillBeExecutedNow = new SortItems();
        Vector selectColumns = getSelectColumns();
        Vector conditions = getConditions();
        Vector filters = getFilters();
        ArrayList groups = getGroups();

        // This check runs only after the join, so an unknown table is reported before a missing
        // select list.
        if (selectColumns == null)
            throw new SQLEngineException(messages[0]);

        if (conditions != null)
            table = table.applyConditions(conditions);

        // Without grouping, filters give one verdict for the whole table. A null or false result
        // yields an empty table with the same columns, and only true lets execution continue; with
        // grouping, the filters go to the builder instead.
        if (filters != null && groups == null) {
            Boolean b = table.evaluateFilters(filters);

            if (b == null) {
                return new SQLTable(table.getTableColumns());
            } else if (b == false) {
                return new SQLTable(table.getTableColumns());
            }
        }

        Catalog.instance.executeUpdate(messages[1]);

        // sort a copy early by the sort columns the table already has
        if (sortItems != null) {
            sortItemsWhichWillBeExecutedNow = table.getTableColumns().intersect(sortItems);

            if (sortItemsWhichWillBeExecutedNow.size() > 0) {
                // Cloning keeps Sort from reordering the object joinTables returned, which for a
                // single unaliased table is the catalog's own table unless applyConditions
                // replaced it.
                table = (SQLTable) table.clone();
                table.Sort(sortItemsWhichWillBeExecutedNow);
            }
        }

        SQLTable selectSqlTable;

        if (groups != null) {
            SelectBuilder builder = table.groupBy(groups);

            if (filters != null)
                builder.applyFilters(filters);

            selectSqlTable = builder.select(selectColumns);
        } else {
            selectSqlTable = table.select(selectColumns);
        }

        if (isDistinct())
            selectSqlTable = selectSqlTable.distinct();

        if (sortItems != null) {
            // Only the items the early sort did not handle are applied to the projected result,
            // and subtract keeps them in sortItems' order.
            SortItems remainedSortings = sortItems.subtract(sortItemsWhichWillBeExecutedNow);

            if (remainedSortings.size() >= 0)
                selectSqlTable.Sort(remainedSortings);
        }

        applyTableOptions(catalog, tables);

        return selectSqlTable;
    }

    SQL() {
    }

    SQL(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Tables are folded left to right. A ref with a join condition is checked for ambiguous and
     * unknown names and joined to the accumulated result, while a ref without one becomes the
     * result. The first ref must therefore have no join condition, because result is still null
     * then.
     */
    private SQLTable joinTables(Catalog catalog, Vector tables) throws Exception {
        SQLTable result = null;

        for (int i = 0; i < tables.size(); i++) {
            TableRef tableRef = (TableRef) tables.get(i);
            SQLTable tab = catalog.getTable(tableRef.tableName);

            // The error text places the missing table name between messages[4] and messages[3].
            if (tab == null)
                throw new SQLEngineException(messages[4] + tableRef.tableName + messages[3]);

            // The table's current name is saved on the ref before an aliased copy is made, and the
            // alias goes only on that copy. applyTableOptions later passes the saved name to
            // setAlias on the catalog table.
            if (tableRef.alias != null) {
                tableRef.setOldAlias(tab.getTableName());
                tab = tab.cloneTableByColumns();
                tab.setAlias(tableRef.alias);
            }

            if (tableRef.joinCond != null) {
                tableRef.joinCond.checkForAmbiguousNames(result, tab);
                tableRef.joinCond.checkForUnknownNames(result, tab);

                result = result.join(tab, tableRef.joinCond.getOwnedCols(result), tableRef.joinCond.getOwnedCols(tab));
            } else {
                result = tab;
            }
        }

        return result;
    }

    /**
     * For each ref that recorded an old alias, looks the table up again and calls setAlias with
     * that name. Tables no longer found in the catalog are skipped.
     */
    private void applyTableOptions(Catalog catalog, Vector tables) {
        for (int i = 0; i < tables.size(); i++) {
            TableRef tableRef = (TableRef) tables.get(i);
            SQLTable tab = catalog.getTable(tableRef.tableName);

            if (tab != null && tableRef.oldAlias != null) {
                tab.setAlias(tableRef.oldAlias);
            }
        }
    }

    /**
     * Appends each referenced table name not already in the vector, so repeated references add one
     * entry.
     */
    public void getUsedTableNames(Vector table_names) {
        if (table_names == null)
            table_names = new Vector();

        for (int i = 0; i < tables.size(); i++) {
            TableRef tableRef = (TableRef) tables.get(i);

            if (!table_names.contains(tableRef.tableName))
                table_names.add(tableRef.tableName);
        }
    }

    public void setTables(Vector tables) {
        this.tables = tables;
    }

    public Vector getTables() {
        return tables;
    }

    /**
     * Each character is XORed with one of five fixed keys chosen by its index modulo 5, and the
     * result is interned.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 113;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    /**
     * Built once when the class loads; execute and joinTables read their error texts from it.
     */
    private static String[] messages = {decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")};
}
