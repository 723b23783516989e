/*
 * Builds two in-memory tables and registers them, along with a function class, in a catalog under
 * the names the SQL uses. It then runs a join with grouping and an UPDATE, printing the results.
 */
package sample;

import com.syroZo.Catalog;
import com.syroZo.Column;
import com.syroZo.Columns;
import com.syroZo.SQLTable;

/**
 * A short example of the SQL engine: two typed tables, one join-and-group query and one UPDATE.
 */
public class CatalogSample {

    public static void main(String[] args) throws Exception {
        Catalog catalog = new Catalog();

        Columns customerColumns = new Columns();
        customerColumns.add(new Column("ID", Column.INTEGER));
        customerColumns.add(new Column("NAME", Column.STRING));
        SQLTable customers = new SQLTable(customerColumns);
        // Values follow the column order given, and insert converts each one to its column's kind.
        customers.insert(customerColumns, new Object[] {new Integer(1), "Ada"});
        customers.insert(customerColumns, new Object[] {new Integer(2), "Brian"});
        customers.insert(customerColumns, new Object[] {new Integer(3), "Chen"});
        catalog.registerTable(customers, "CUSTOMERS");

        Columns orderColumns = new Columns();
        orderColumns.add(new Column("CUSTOMER_ID", Column.INTEGER));
        orderColumns.add(new Column("AMOUNT", Column.FLOAT));
        SQLTable orders = new SQLTable(orderColumns);
        orders.insert(orderColumns, new Object[] {new Integer(1), new Float(12.5f)});
        orders.insert(orderColumns, new Object[] {new Integer(2), new Float(40f)});
        orders.insert(orderColumns, new Object[] {new Integer(1), new Float(7.5f)});
        catalog.registerTable(orders, "ORDERS");

        // Registered before the UPDATE that calls UPPER. The call runs a public static method of
        // that class whose name matches, ignoring case.
        Catalog.registerFunction("UPPER", "com.syroZo.SimpleFuncs");

        // Joined rows: Ada has two orders (12.5 + 7.5 = 20.0) and Brian has one (40.0). Chen has
        // none and drops out of the inner join, so Brian prints first under DESC.
        SQLTable result = catalog.executeQuery(
                "SELECT C.NAME, COUNT(*) AS ORDER_COUNT, SUM(O.AMOUNT) AS TOTAL "
                + "FROM CUSTOMERS C JOIN ORDERS O ON C.ID = O.CUSTOMER_ID "
                + "GROUP BY C.NAME ORDER BY TOTAL DESC");
        System.out.println("NAME\tORDER_COUNT\tTOTAL");
        for (int i = 0; i < result.getRowCount(); i++) {
            System.out.println(result.getRecord(i).getValue("NAME") + "\t"
                    + result.getRecord(i).getValue("ORDER_COUNT") + "\t"
                    + result.getRecord(i).getValue("TOTAL"));
        }

        int updated = catalog.executeUpdate("UPDATE CUSTOMERS SET NAME = UPPER(NAME)");
        System.out.println("UPDATE CUSTOMERS SET NAME = UPPER(NAME): " + updated + " rows");
    }
}
