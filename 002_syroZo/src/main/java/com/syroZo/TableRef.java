package com.syroZo;

/**
 * A table named in FROM or JOIN, with its alias and, for a JOIN, its ON condition.
 */
class TableRef {
    String tableName;
    String alias;
    JoinCondition joinCond;
    String oldAlias;

    /**
     * The ON condition and old alias start null.
     */
    TableRef(String tableName, String alias) {
        this.tableName = tableName;
        this.alias = alias;
    }

    void setOldAlias(String oldAlias) {
        this.oldAlias = oldAlias;
    }
}
