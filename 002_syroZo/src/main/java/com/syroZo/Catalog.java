/*
 * Catalog is an in-memory SQL catalog with three stores: tables keyed by upper-cased name,
 * per-instance attributes, and a static map from function names to class names. The static
 * initializer fills the function map, creates the shared instance, runs one setup update and
 * inserts a single row that getState later reads back. Text statements go through DMLParser.
 * Statement type 0 is run as a query returning an SQLTable, and type 1 is run as an update. After
 * an update, executeUpdate returns whatever row count is stored under the strings[1] attribute, or
 * -1 if none is stored.
 */
package com.syroZo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Catalog {

  /**
   * Keys are always upper-cased on put and get, so table lookup ignores case.
   */
  private Hashtable tables = new Hashtable();
  private Hashtable attributes = new Hashtable();
  /**
   * Shared by every Catalog, and filled once during class initialization.
   */
  private static Hashtable functions = new Hashtable();
  static Catalog instance;
  /**
   * Built during class initialization, before the static block below. It supplies message
   * fragments, attribute keys and the name of the state table.
   */
  private static String[] strings = {
      decodeString(prepareChars("")),
      decodeString(prepareChars("")),
      decodeString(prepareChars("")),
      decodeString(prepareChars("")),
      decodeString(prepareChars("")),
      decodeString(prepareChars("")),
      decodeString(prepareChars("")),
      decodeString(prepareChars("")),
      decodeString(prepareChars("")),
      decodeString(prepareChars("")),
      decodeString(prepareChars("")),
      decodeString(prepareChars("")),
      decodeString(prepareChars("")),
      decodeString(prepareChars("")),
      decodeString(prepareChars("")),
      decodeString(prepareChars("")),
      decodeString(prepareChars("")),
      decodeString(prepareChars(""))};

  static {
    instance = new Catalog();
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    functions.put(decodeString(prepareChars("")), decodeString(prepareChars("")));
    try {
      // This replaces the instance created above, so the setup update and insert act on this
      // second object. Any exception in this block is caught and ignored, which leaves instance
      // set even if the state row was never inserted.
      instance = new Catalog();
      String ctInfo = decodeString(prepareChars(""));
      instance.executeUpdate(ctInfo);
      SQLTable table = instance.getTable(strings[2]);
      Columns cols = new Columns();
      cols.add(new Column(strings[17]));
      cols.add(new Column(strings[15]));
      cols.add(new Column(strings[16]));

      // The three values line up by position with the three columns added just above.
      Object values[] = new Object[3];
      values[0] = "";
      String non = decodeString(prepareChars(""));
      values[1] = non;
      String elv = decodeString(prepareChars(""));
      values[2] = elv;
      table.insert(cols,values);
    } catch (Exception e) {
    }
  }

  void setAttribute(String aName, Object value) {
    attributes.put(aName, value);
  }

  Object getAttribute(String aName) {
    return attributes.get(aName);
  }

  public Record getState() throws Exception {
    // Reads row 0 of the table inserted by the static initializer. It throws if that table was
    // never created, because getTable then returns null.
    return instance.getTable(strings[2]).getRecord(0);
  }


  /**
   * setRowProcessedCount
   *
   * @param rowcount int
   */
  void setRowProcessedCount(int rowcount) {
    // Boxes the count so that getRowProcessedCount can tell a stored 0 apart from no value at all.
    setAttribute(strings[1], new Integer(rowcount));
  }

  /**
   * getRowProcessedCount
   *
   * @return int
   */
  public int getRowProcessedCount() {
    Object o = getAttribute(strings[1]);
    if (o == null) {
      return -1;
    }
    // Throws ClassCastException if setAttribute stored something other than an Integer under this
    // key.
    return ( (Integer) o).intValue();
  }

  public SQLTable getTable(String name) {
    // A null name throws NullPointerException here. An unknown name returns null rather than
    // throwing.
    Object o = tables.get(name.toUpperCase());
    if (o != null) {
      return (SQLTable) o;
    }
    return null;
  }

  public void registerTable(SQLTable table, String name) {
    // A later table with the same name, in any case, silently replaces the earlier one. setName
    // keeps the caller's original case.
    tables.put(name.toUpperCase(), table);
    table.setName(name);
  }

  public static void registerFunction(String name, String classname) throws
      Exception {
    // The check is case-insensitive, but it only matches keys stored upper-case, as this method
    // stores them.
    if (functions.containsKey(name.toUpperCase())) {
      throw new
          Exception(strings[4] +
                                 name +
                                 strings[7]);
    }
    int pos = classname.lastIndexOf("");
    if (pos < 0) {
      throw new Exception(strings[5] + classname +
                          "");
    }
    // Only the part before the last separator must be a loadable class. The full string is what
    // gets stored.
    String cName = classname.substring(0, pos);
    try {
      Class.forName(cName);
    } catch (ClassNotFoundException cnfe) {
      throw new
          Exception(strings[8] + classname +
                                 strings[6] + cName + strings[3]);
    }
    functions.put(name.toUpperCase(), classname);
  }

  public void dropTable(String tabName) throws Exception {
    try {
      // Removing an unknown name is not an error. A null name raises NullPointerException, which
      // is rethrown as SQLEngineException.
      tables.remove(tabName.toUpperCase());
    } catch (Exception e) {
      throw new SQLEngineException(strings[0]);
    }
  }

  public SQLTable executeQuery(SQL sql) throws Exception {
    return sql.execute(this);
  }

  public SQLTable executeQuery(String query) throws Exception {
    SQL sql = prepareQuery(query);
    return sql.execute(this);
  }

  public int executeUpdate(DML dml) throws Exception {
    dml.execute(this);
    // The returned count is whatever value is stored at the time, and it may be left over from an
    // earlier update.
    return getRowProcessedCount();
  }

  public int executeUpdate(String query) throws Exception {
    DML dml = prepareUpdate(query);
    dml.execute(this);
    return getRowProcessedCount();
  }

  public SQLTable execute(String statements) throws Exception {
    SQLTable table = null;
    // Every token is parsed and run as a separate statement, in order.
    StringTokenizer st = new StringTokenizer(statements, "");
    if (st.countTokens() == 0) {
      throw new SQLEngineException(strings[13]);
    }
    while (st.hasMoreTokens()) {
      String str = st.nextToken();
      // Blank tokens and tokens that start with the strings[12] prefix are skipped without being
      // parsed.
      if (str.trim().length() == 0 || str.trim().startsWith(strings[12])) {
        continue;
      }
      DMLParser parser = new DMLParser(str);
      parser.run();
      int r = parser.getStatementType();
      switch (r) {
        case 0:
          SQL q = parser.getQuery();
          table = executeQuery(q);
          break;
        case 1:
          DML dml = parser.getUpdate();
          executeUpdate(dml);
          break;

        default:
          throw new SQLEngineException(strings[13]);
      }
    }

    // This holds the result of the last query only, and is null if every statement was an update.
    return table;
  }

  public SQL prepareQuery(String query) throws Exception {
    DMLParser parser = new DMLParser(query);
    parser.run();
    int r = parser.getStatementType();
    // Rejects statements of type 1 and any other type, so only queries pass.
    if (r != 0) {
      throw new SQLEngineException(strings[9]);
    }
    return parser.getQuery();
  }

  public DML prepareUpdate(String query) throws Exception {
    DMLParser parser = new DMLParser(query);
    parser.run();
    int r = parser.getStatementType();
    if (r != 1) {
      throw new SQLEngineException(strings[9]);
    }
    return parser.getUpdate();
  }

  static Class getFunctionClass(String functionName) throws Exception {

    // Lookup upper-cases the name, so entries put by the static initializer are found only if
    // their keys are already upper-case.
    Object o = functions.get(functionName.toUpperCase());
    if (o == null) {
      throw new Exception(strings[11] +
                                 functionName + strings[10]);
    }
    return Class.forName( (String) o);
  }


  static Object getFunction(String functionName) throws Exception {
    Object o = functions.get(functionName.toUpperCase());
    Class clazz = null;
    if (o == null) {
      throw new Exception(strings[11] +
                                 functionName + strings[10]);
    }

    // Falls back to the registered name when it is not a loadable class
    try {
      // If the stored string is not a loadable class name, the string itself is returned. Callers
      // must therefore handle both a Class and a String.
      clazz = Class.forName((String) o);
    } catch (Exception e) {
      return o;
    }
    return clazz;
  }

  static String[] getFunctionNames() {
    // The array is sized from the map first, so registering a function from another thread during
    // the loop could overflow it. Order follows Hashtable enumeration and is not sorted.
    String names[] = new String[functions.size()];
    Enumeration e = functions.keys();
    int counter = 0;
    while (e.hasMoreElements()) {
      names[counter] = (String) e.nextElement();
      counter++;
    }
    return names;
  }


  public static void main(String[] args) {
    try {
      // Fails with a printed stack trace if the strings[14] function is not registered or its
      // class cannot be loaded.
      getFunctionClass(strings[14]);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * prepareChars
   *
   * @param in String
   * @return char[]
   */
  private static char[] prepareChars(String in) {
    // A one-character input is XORed with 0x1a before decodeString applies its own key. Longer
    // inputs are returned unchanged.
    char[] out = in.toCharArray();
    if (out.length == 1) {
      out[0] ^= 0x1a;
    }
    return out;
  }

  /**
   * decodeString
   *
   * @param c char[]
   * @return String
   */
  private static String decodeString(char[] c) {
    // Each char is XORed with a five-step key chosen by i % 5. For example, index 7 gives 7 % 5 =
    // 2, so it uses 'p'. Because XOR undoes itself, a second pass with the same key restores the
    // input. The array is changed in place.
    for (int i = 0, k = c.length; i < k; i++) {
      char x;
      switch (i % 5) {
        case 0:
          x = 'v';
          break;
        case 1:
          x = 0x1c;
          break;
        case 2:
          x = 'p';
          break;
        case 3:
          x = '<';
          break;
        default:
          x = 0x1a;
      }
      c[i] ^= x;
    }
    // intern makes equal results share one String instance.
    return new String(c).intern();
  }

}
