package com.syroZo;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The ON part of a JOIN: pairs of columns that must be equal.
 */
class JoinCondition {
    /**
     * Parallel lists: index i of both is one ON pair.
     */
    private Vector left = new Vector();
    private Vector right = new Vector();

    void addPair(Column leftColumn, Column rightColumn) {
        left.add(leftColumn);
        right.add(rightColumn);
    }

    private Vector allColumns() {
        Vector all = new Vector(left);
        all.addAll(right);
        return all;
    }

    /**
     * An unqualified name found in both tables is an error.
     */
    void checkForAmbiguousNames(SQLTable first, SQLTable second) throws SQLEngineException {
        Vector all = allColumns();
        for (int i = 0; i < all.size(); i++) {
            Column column = (Column) all.get(i);
            // A name with a table part is never ambiguous here.
            if (column.getTableName() == null && first.getTableColumns().get(column) != null
                    && second.getTableColumns().get(column) != null)
                throw new SQLEngineException("ambiguous column in ON: " + column.getName());
        }
    }

    /**
     * A name found in neither table is an error.
     */
    void checkForUnknownNames(SQLTable first, SQLTable second) throws SQLEngineException {
        Vector all = allColumns();
        for (int i = 0; i < all.size(); i++) {
            Column column = (Column) all.get(i);
            if (first.getTableColumns().get(column) == null && second.getTableColumns().get(column) == null)
                throw new SQLEngineException("unknown column in ON: " + column.getName());
        }
    }

    /**
     * Per pair, the side that belongs to the table, in pair order.
     */
    Columns getOwnedCols(SQLTable table) throws SQLEngineException {
        ArrayList owned = new ArrayList();
        for (int i = 0; i < left.size(); i++) {
            // When both sides of a pair are found in this table, the left one is taken.
            Column column = table.getTableColumns().get((Column) left.get(i));
            if (column == null)
                column = table.getTableColumns().get((Column) right.get(i));
            if (column == null)
                throw new SQLEngineException("ON names no column of " + table.getTableName() + ": "
                        + ((Column) left.get(i)).getName() + " = " + ((Column) right.get(i)).getName());
            owned.add(column);
        }
        // Kept in pair order so that join can compare the two tables' lists position by position.
        return new Columns(owned);
    }
}
