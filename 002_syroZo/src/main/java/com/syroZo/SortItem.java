package com.syroZo;

/**
 * One ORDER BY entry: a column and its direction.
 */
class SortItem {
    Column column;
    boolean ascending;

    SortItem(Column column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    /**
     * The direction defaults to ascending.
     */
    SortItem(Column column) {
        this(column, true);
    }
}
