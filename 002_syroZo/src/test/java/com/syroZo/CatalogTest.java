/*
 * Tests Catalog end to end: each test starts from the same two tables built in the @BeforeEach
 * method, then runs SQL through executeQuery, executeUpdate or their prepared forms. rows flattens
 * each result to text for comparison. In EMP, ann has no boss and cy has no pay, so nulls reach
 * filters, joins, sorts and aggregates. DEPT links ids 1 and 4 to a department.
 */
package com.syroZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test a job, through Catalog as a caller uses it */
class CatalogTest {

    /**
     * Assigned a new Catalog before every test, so inserts, updates and drops in one test never
     * reach the next.
     */
    Catalog catalog;

    /** EMP(ID INTEGER, NAME STRING, BOSS INTEGER, PAY FLOAT) and DEPT(EMP_ID INTEGER, DNAME STRING) */
    @BeforeEach
    void tables() throws Exception {
        catalog = new Catalog();
        Columns emp = new Columns();
        emp.add(new Column("ID", Column.INTEGER));
        emp.add(new Column("NAME", Column.STRING));
        emp.add(new Column("BOSS", Column.INTEGER));
        emp.add(new Column("PAY", Column.FLOAT));
        SQLTable table = new SQLTable(emp);
        // Values are converted to the column kind on insert: the text "10.5" reads back as 10.5f,
        // and the integer 7 later prints as 7.0.
        table.insert(emp, new Object[] {1, "ann", null, "10.5"});
        table.insert(emp, new Object[] {2, "bob", 1, 7});
        table.insert(emp, new Object[] {3, "cy", 1, null});
        table.insert(emp, new Object[] {4, "dee", 2, 3f});
        // Registered as "emp" but looked up as "EMP" and queried as emp, so table names match
        // regardless of case.
        catalog.registerTable(table, "emp");

        Columns dept = new Columns();
        dept.add(new Column("EMP_ID", Column.INTEGER));
        dept.add(new Column("DNAME", Column.STRING));
        table = new SQLTable(dept);
        table.insert(dept, new Object[] {1, "eng"});
        table.insert(dept, new Object[] {4, "ops"});
        catalog.registerTable(table, "DEPT");
    }

    /** The result as text: rows joined by "; ", values by ", " */
    static String rows(SQLTable table) {
        // getValue gives null for a missing value, and StringBuffer.append writes it as "null",
        // which is how nulls appear in the expected strings.
        StringBuffer text = new StringBuffer();
        for (int r = 0; r < table.getRowCount(); r++) {
            if (r > 0)
                text.append("; ");
            for (int i = 0; i < table.getTableColumns().size(); i++)
                text.append(i > 0 ? ", " : "").append(table.getRecord(r).getValue(i));
        }
        return text.toString();
    }

    String query(String sql) throws Exception {
        return rows(catalog.executeQuery(sql));
    }

    @Test
    void tablesAreFilledReadAndDropped() throws Exception {
        SQLTable emp = catalog.getTable("EMP");
        assertEquals(4, emp.getRowCount());
        Record first = emp.getRecord(0);
        assertEquals(1, first.getValue("ID"));
        assertEquals(10.5f, first.getValue("pay"));
        assertNull(first.getValue("BOSS"));
        Columns unknown = new Columns();
        unknown.add(new Column("NOPE"));
        // A column that is not in the table's definition makes insert fail instead of being
        // skipped.
        assertThrows(SQLEngineException.class, () -> emp.insert(unknown, new Object[] {1}));
        catalog.dropTable("emp");
        assertNull(catalog.getTable("EMP"));
    }

    @Test
    void queriesFilterSortAndRemoveDuplicates() throws Exception {
        // AND binds tighter than OR, and NOT takes only id = 2: ann passes with pay 10.5 and id 1,
        // bob fails on id 2, and cy passes through pay IS NULL.
        assertEquals("ann; cy", query("SELECT name FROM emp WHERE pay > 5 AND NOT id = 2 OR pay IS NULL"));
        // Nulls sort after all values: 3.0, 7.0, 10.5, then cy's null.
        assertEquals("4, 3.0; 2, 7.0; 1, 10.5; 3, null", query("SELECT id, pay FROM emp ORDER BY pay"));
        // DESC reverses the values but still puts the null last.
        assertEquals("1; 2; 4; 3", query("SELECT id FROM emp e ORDER BY e.pay DESC"));
        assertEquals("dee; cy; bob; ann", query("SELECT name AS who FROM emp ORDER BY who DESC"));
        assertEquals("null; 1; 2", query("SELECT DISTINCT boss FROM emp"));
        // Without AS, a name after the column still becomes its alias, stored in upper case.
        assertEquals("WHO", catalog.executeQuery("SELECT name who FROM emp").getTableColumns().get(0).getName());
    }

    @Test
    void conditionsOnNullAreUnknownAndDropTheRow() throws Exception {
        // boss = NULL is unknown for every row, and NOT unknown stays unknown, so no row passes.
        assertEquals("", query("SELECT id FROM emp WHERE NOT (boss = NULL)"));
        assertEquals("1", query("SELECT id FROM emp WHERE boss = NULL OR id = 1"));
        // For ann, unknown AND false is false, and NOT makes it true. For bob, true AND false is
        // false, so it becomes true. For cy, true AND unknown stays unknown and the row is
        // dropped. For dee, boss 2 gives false, so it becomes true.
        assertEquals("1; 2; 4", query("SELECT id FROM emp WHERE NOT (boss = 1 AND pay > 100)"));
        // cy's null pay makes pay > 0 unknown, so only bob, with boss 1 and pay 7, remains.
        assertEquals("2", query("SELECT id FROM emp WHERE boss = 1 AND pay > 0"));
        // For ann, false OR unknown is unknown and the row is dropped. bob and cy have boss 1, so
        // NOT gives false. Only dee gives NOT false.
        assertEquals("4", query("SELECT id FROM emp WHERE NOT (pay > 100 OR boss = 1)"));
        // The text '3' is compared as a number because the right side takes the left column's
        // kind.
        assertEquals("3; 4", query("SELECT id FROM emp WHERE id >= '3'"));
    }

    @Test
    void joinsPairMatchingRowsAndCheckTheirNames() throws Exception {
        // Unqualified names resolve when only one table has them. bob and cy have no DEPT row and
        // drop out.
        assertEquals("ann, eng; dee, ops", query("SELECT name, dname FROM emp JOIN dept ON id = emp_id"));
        // Aliases let EMP join itself. ann's null boss matches no id, so she appears only as a
        // boss.
        assertEquals("bob, ann; cy, ann; dee, bob", query("SELECT e.name, b.name FROM emp e JOIN emp b ON e.boss = b.id"));
        // Each JOIN filters the result so far: ann has a department but no boss, so only dee is
        // left after both joins.
        assertEquals("dee, ops, bob", query("SELECT e.name, d.dname, b.name FROM emp e INNER JOIN dept d ON e.id = d.emp_id "
                + "JOIN emp b ON e.boss = b.id"));
        // Unqualified id exists in both aliases of EMP, so it is rejected, and the message names
        // it as ID.
        SQLEngineException ambiguous = assertThrows(SQLEngineException.class,
                () -> query("SELECT * FROM emp e JOIN emp b ON id = b.boss"));
        assertTrue(ambiguous.getMessage().contains("ID"));
        SQLEngineException unknown = assertThrows(SQLEngineException.class,
                () -> query("SELECT * FROM emp e JOIN dept d ON e.nope = d.emp_id"));
        assertTrue(unknown.getMessage().contains("NOPE"));
    }

    @Test
    void orderByFindsQualifiedColumnsAndPutsNullsLast() throws Exception {
        // Sort keys apply in turn, each with its own direction: boss ann first, with her reports
        // by name descending (cy before bob), then dee under bob.
        assertEquals("cy, ann; bob, ann; dee, bob", query("SELECT e.name, b.name FROM emp e JOIN emp b ON e.boss = b.id "
                + "ORDER BY b.name, e.name DESC"));
        Columns columns = new Columns();
        columns.add(new Column("ID", Column.INTEGER));
        columns.add(new Column("V", Column.INTEGER));
        SQLTable table = new SQLTable(columns);
        Object[] values = {null, 47, null, 4, 6, 48, 23, 13, null, 42};
        for (int i = 0; i < values.length; i++)
            table.insert(columns, new Object[] {i, values[i]});
        catalog.registerTable(table, "T");
        // The three nulls go last and tie on v, so the second key, id, orders them 0, 2, 8.
        assertEquals("3, 4; 4, 6; 7, 13; 6, 23; 9, 42; 1, 47; 5, 48; 0, null; 2, null; 8, null",
                query("SELECT id, v FROM t ORDER BY v, id"));
        // With DESC on v the nulls still come last, with id ascending among them.
        assertEquals("5, 48; 1, 47; 9, 42; 6, 23; 7, 13; 4, 6; 3, 4; 0, null; 2, null; 8, null",
                query("SELECT id, v FROM t ORDER BY v DESC, id"));
    }

    @Test
    void groupsAggregateAndFilter() throws Exception {
        // Boss 1 groups bob and cy: count 2, ids 2+3 = 5, and AVG and MIN of pay ignore cy's null
        // to give 7.0. ann forms the null group and dee the boss 2 group, each with n = 1.
        assertEquals("1, 2, 5, 7.0, 7.0, 3; null, 1, 1, 10.5, 10.5, 1; 2, 1, 4, 3.0, 3.0, 4",
                query("SELECT boss, COUNT(*) AS n, SUM(id), AVG(pay), MIN(pay), MAX(id) FROM emp GROUP BY boss ORDER BY n DESC"));
        // COUNT(pay) for boss 1 is 1 because cy's pay is null.
        assertEquals("1, 1", query("SELECT boss, COUNT(pay) FROM emp GROUP BY boss HAVING COUNT(*) > 1"));
        // Without GROUP BY the whole table is one group: COUNT(boss) skips ann's null, and
        // SUM(pay) is 10.5 + 7 + 3 = 20.5.
        assertEquals("4, 3, 20.5", query("SELECT COUNT(*), COUNT(boss), SUM(pay) FROM emp"));
        // With no matching rows, the aggregate still yields one row, with COUNT 0 and SUM null.
        assertEquals("0, null", query("SELECT COUNT(*), SUM(id) FROM emp WHERE id > 9"));
        assertEquals("4", query("SELECT COUNT(*) FROM emp HAVING COUNT(*) > 3"));
        // WHERE runs before HAVING: only cy and dee pass id > 2, and their count of 2 is above 1.
        assertEquals("2", query("SELECT COUNT(*) FROM emp WHERE id > 2 HAVING COUNT(*) > 1"));
        // A HAVING that fails on the single whole-table group leaves no row at all, unlike the
        // empty WHERE above.
        assertEquals(0, catalog.executeQuery("SELECT COUNT(*) FROM emp HAVING COUNT(*) > 4").getRowCount());
    }

    @Test
    void registeredFunctionsAreCalled() throws Exception {
        Exception unregistered = assertThrows(Exception.class, () -> query("SELECT TRIM(name) FROM emp"));
        assertTrue(unregistered.getMessage().contains("TRIM"));
        // Registered through the class rather than this instance; the lower-case name also serves
        // the call UPPER.
        Catalog.registerFunction("upper", "com.syroZo.SimpleFuncs");
        assertEquals("ANN", query("SELECT UPPER(name) FROM emp WHERE id = 1"));
        assertEquals("UPPER(NAME)", catalog.executeQuery("SELECT upper(name) FROM emp").getTableColumns().get(0).getName());
    }

    @Test
    void updatesReportTheRowsTheyTouch() throws Exception {
        assertEquals(0, catalog.executeUpdate("CREATE TABLE pets (name VARCHAR(10), age INTEGER)"));
        assertEquals(1, catalog.executeUpdate("INSERT INTO pets VALUES ('rex', 3)"));
        // A doubled quote in a literal stands for one quote, and the omitted age column gets null.
        assertEquals(1, catalog.executeUpdate("INSERT INTO pets (name) VALUES ('it''s')"));
        assertEquals("rex, 3; it's, null", query("SELECT * FROM pets"));
        // bob (7), cy (null) and dee (3) match, and boss = id reads each row's own id.
        assertEquals(3, catalog.executeUpdate("UPDATE emp SET pay = 1, boss = id WHERE pay < 8 OR pay IS NULL"));
        assertEquals("1, null, 10.5; 2, 2, 1.0; 3, 3, 1.0; 4, 4, 1.0", query("SELECT id, boss, pay FROM emp"));
        // The three rows set to pay 1.0 go, leaving ann with 10.5 for the unconditional DELETE.
        assertEquals(3, catalog.executeUpdate("DELETE FROM emp WHERE pay < 5"));
        assertEquals(1, catalog.executeUpdate("DELETE FROM emp"));
        assertEquals(0, catalog.executeUpdate("DROP TABLE pets"));
        assertNull(catalog.getTable("PETS"));
        assertEquals(0, catalog.executeUpdate(" "));
    }

    @Test
    void preparedStatementsRunAgainAndCheckTheirType() throws Exception {
        SQL sql = catalog.prepareQuery("SELECT name FROM emp e JOIN dept d ON e.id = d.emp_id");
        Vector names = new Vector();
        // Names are collected in upper case in FROM order, and getTableName gives the first.
        sql.getUsedTableNames(names);
        assertEquals("[EMP, DEPT]", names.toString());
        assertEquals("EMP", sql.getTableName());
        assertEquals("ann; dee", rows(catalog.executeQuery(sql)));
        assertEquals("ann; dee", rows(catalog.executeQuery(sql)));
        DML dml = catalog.prepareUpdate("UPDATE emp SET pay = 5 WHERE pay IS NULL");
        assertEquals(1, catalog.executeUpdate(dml));
        // The second run finds no null pay left, since the first run set cy's pay to 5.
        assertEquals(0, catalog.executeUpdate(dml));
        assertThrows(SQLEngineException.class, () -> catalog.prepareQuery("DELETE FROM emp"));
        assertThrows(SQLEngineException.class, () -> catalog.prepareUpdate("SELECT * FROM emp"));
    }

    @Test
    void aMinusSignJustBeforeANumberMakesItNegative() throws Exception {
        assertEquals(1, catalog.executeUpdate("INSERT INTO emp VALUES (-5, 'neg', -1, -2.5)"));
        assertEquals("-5, -1, -2.5", query("SELECT id, boss, pay FROM emp WHERE pay < -1 AND boss > -2"));
        // A minus is a sign only when it touches the number, so "- 1" fails.
        assertThrows(SQLEngineException.class, () -> query("SELECT id FROM emp WHERE id > - 1"));
    }

    @Test
    void syntaxErrorsNameTheOffendingToken() {
        // The message quotes the token where parsing stopped, here the second '='.
        assertTrue(assertThrows(SQLEngineException.class, () -> query("SELECT name FROM emp WHERE id = = 1"))
                .getMessage().contains("'='"));
        assertTrue(assertThrows(SQLEngineException.class, () -> query("SELECT FROM emp")).getMessage().contains("'FROM'"));
        // Without INTO, the table name is the unexpected token, quoted as written in lower case.
        assertTrue(assertThrows(SQLEngineException.class, () -> catalog.executeUpdate("INSERT emp VALUES (1)"))
                .getMessage().contains("'emp'"));
        assertTrue(assertThrows(SQLEngineException.class, () -> query("SELECT name FROM emp WHERE")).getMessage()
                .contains("end of statement"));
    }
}
