/*
 * Orders rows, each an ArrayList of values laid out like the columns list, by a sequence of sort
 * items. compare walks the sort items in order and finds each column's position with
 * indexOfColumn. It returns the first non-zero comparison, negated for descending items. Rows that
 * tie on every item compare as 0, as they do when there are no sort items.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

class RowComparator implements Comparator {
    ArrayList columns;
    SortItems sortItems;

    RowComparator(ArrayList columns, SortItems sortItems) {
        this.columns = columns;
        this.sortItems = sortItems;
    }

    /**
     * Linear search by Column.equals that returns the first matching position, or -1 when the
     * column is absent. Every sort column must therefore appear in columns, since a -1 index makes
     * the get calls in compare throw.
     */
    int indexOfColumn(Column column) {
        int found = -1;

        for (int i = 0, size = columns.size(); i < size; i++)
            if (column.equals((Column) columns.get(i))) {
                found = i;
                break;
            }

        return found;
    }

    public int compare(Object o1, Object o2) {
        ArrayList row1 = (ArrayList) o1;
        ArrayList row2 = (ArrayList) o2;
        Object value1, value2;
        int kind;
        int comparison = 0;

        for (int i = 0, size = sortItems.size(); i < size; i++) {
            Column column = sortItems.getColumn(i);
            boolean ascending = sortItems.isAscending(i);
            int index = indexOfColumn(column);
            kind = ((Column) columns.get(index)).getKind();
            value1 = row1.get(index);
            value2 = row2.get(index);

            // null values always sort after the others; two nulls are equal here
            if (value1 instanceof NullMarker && value2 instanceof NullMarker)
                continue;
            else if (value2 instanceof NullMarker)
                return -1;
            else if (value1 instanceof NullMarker)
                return 1;

            // This point is reached only while comparison is still 0, since any earlier non-zero
            // result has already returned. A kind with no case leaves it at 0, so that item counts
            // as a tie.
            switch (kind) {
                case Column.STRING:
                    comparison = ((String) value1).compareTo((String) value2);
                    break;

                case Column.FLOAT:
                    comparison = ((Float) value1).compareTo((Float) value2);
                    break;

                case Column.INTEGER:
                    comparison = ((Integer) value1).compareTo((Integer) value2);
                    break;

                case Column.DATETIME:
                    comparison = ((Date) value1).compareTo((Date) value2);
                    break;

                case Column.OBJECT:
                    comparison = ((Comparable) value1).compareTo(value2);
                    break;
            }

            // Descending order is applied by negation: comparing the String "b" with "a" gives a
            // positive value, which is returned as negative so "b" comes first.
            if (comparison != 0) {
                if (ascending == false)
                    return -comparison;

                return comparison;
            }
        }

        return comparison;
    }

    // the same comparator; compare takes rows, not comparators
    public boolean equals(Object otherComparer) {
        return this == otherComparer;
    }
}
