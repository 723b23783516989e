/*
 * An ordered list of SortItem entries, each a column with a direction, read by index. intersect
 * and subtract compare entries by column membership through Columns.get, which lets SQL split one
 * sort into an early part and a remaining part.
 */
package com.syroZo;

import java.util.Vector;

public class SortItems {
    Vector items = new Vector();

    void addItem(Column column, boolean ascending) {
        items.add(new SortItem(column, ascending));
    }

    public void add(Column column) {
        items.add(new SortItem(column));
    }

    void addItem(SortItem sortItem) {
        items.add(sortItem);
    }

    SortItem getItem(int i) {
        return (SortItem) items.get(i);
    }

    Column getColumn(int i) {
        return ((SortItem) items.get(i)).column;
    }

    boolean isAscending(int i) {
        return ((SortItem) items.get(i)).ascending;
    }

    int size() {
        return items.size();
    }

    Columns toColumns() throws Exception {
        Columns columns = new Columns();

        for (int i = 0; i < items.size(); i++)
            columns.add(((SortItem) items.get(i)).column);

        return columns;
    }

    /**
     * Keeps the argument's items whose columns are among this list's columns, in the argument's
     * order and with their own directions.
     */
    SortItems intersect(SortItems sortItems) throws Exception {
        SortItems result = new SortItems();

        if (sortItems == null)
            return result;

        Columns cols = toColumns();

        for (int i = 0; i < sortItems.size(); i++) {
            SortItem item = sortItems.getItem(i);

            if (cols.get(item.column) != null)   // means found
                result.addItem(item);
        }

        return result;
    }

    /**
     * Keeps this list's items whose columns are absent from the argument. A null argument returns
     * this same object, not a copy.
     */
    SortItems subtract(SortItems sortItems) throws Exception {
        if (sortItems == null)
            return this;

        SortItems result = new SortItems();

        Columns cols = sortItems.toColumns();

        for (int i = 0; i < size(); i++) {
            SortItem item = getItem(i);

            if (cols.get(item.column) == null)   // means not found
                result.addItem(item);
        }

        return result;
    }

    public static void main(String[] args) {
    }
}
