/*
 * Holds one column's metadata (name, optional table name, declared type text, size, scale, numeric
 * kind and optional position), with static helpers that convert between kinds, java.sql.Types
 * codes and type-name strings. A static initializer builds every type-name and lookup string with
 * decodeString, and the kind mappings compare incoming names against those strings. The kind
 * decides the SQL type code and name, the Java class from getClassType, the value quoting in
 * quoteValue and the text from toString. Class objects are loaded on first request and kept in
 * static fields shared by all instances.
 */
package com.syroZo;

import java.io.Serializable;

/**
 * Column defines name and type of field
 *
 */
public class Column implements Serializable {
  
  /**
   * Kind codes stored in the kind field; isIntegerType and the other is-methods compare against
   * them, and OBJECT is the fallback for anything unmapped.
   */
  public static final int STRING = 0; 
  public static final int FLOAT = 1; 
  public static final int INTEGER = 2; 
  public static final int DATETIME = 3;
  static final int defaultKindValue = 10; 
  public static final int OBJECT = 11;
  /**
   * Marker for "no position"; hasIndex reports false while index still holds it.
   */
  private static final int noPosition = -1;
  
  static final int versionOne = 1;
  static final int versionTwo = 2;
  /**
   * Assigned exactly once by the static block below; kindFromTypeName, getSQLTypeName and the name
   * tables read them.
   */
  static final String stringTypeNameV2;
  static final String spareTypeName;
  static final String secondSpareTypeName;
  static final String sqlDateTimeTypeName;
  static final String thirdSpareTypeName;
  static final String fourthSpareTypeName;
  static final String fifthSpareTypeName;
  static final String stringTypeName;
  static final String floatTypeName;
  static final String floatAliasName;
  static final String thirdFloatAliasName;
  static final String dateTimeTypeName;
  static final String dateTimeAliasName;
  static final String sqlIntegerTypeName;
  static final String integerAliasName;
  static final String integerTypeName;
  static final String secondFloatAliasName;
  static final String stringAliasName;
  static final String sqlFloatTypeName;
  static final String secondIntegerAliasName;
  static final String sixthSpareTypeName;

  // type names used by version 1
  static String legacyStringName;
  static String legacyIntegerName;
  static String legacyFloatName;
  static String legacyDateTimeName;

  // type names used by version 2
  static String stringRegistryName;
  static String integerRegistryName;
  static String floatRegistryName;
  static String dateTimeRegistryName;

  static String[] typeNameAliases;
  private String name;
  private String tableName = null;
  private String type;
  private int size;
  /**
   * Stays -1 unless the four-argument constructor or setScale gives a value.
   */
  private int scale = -1;
  /**
   * New columns start as OBJECT, so getSQLType falls back to VARCHAR and getClassType uses
   * lookupNames[5] until a kind is set.
   */
  private int kind = OBJECT;
  private int index = noPosition;

  /**
   * Lazy caches filled by getClassType; each stays null until that kind is first asked for, then
   * later calls skip Class.forName.
   */
  static Class integerClass;
  static Class floatClass;
  static Class dateTimeClass;
  static Class stringClass;
  static Class objectClass;  

  // decodes the type names and the lookup strings
  static {
    // Each name is passed through toCharArrayFixed and then decodeString, and the result is
    // interned, so equal names share one String instance.
    spareTypeName = decodeString(toCharArrayFixed(""));
    sqlFloatTypeName = decodeString(toCharArrayFixed(""));
    dateTimeAliasName = decodeString(toCharArrayFixed(""));
    floatAliasName = decodeString(toCharArrayFixed(""));
    integerTypeName = decodeString(toCharArrayFixed(""));
    stringTypeNameV2 = decodeString(toCharArrayFixed(""));
    fifthSpareTypeName = decodeString(toCharArrayFixed(""));
    sqlIntegerTypeName = decodeString(toCharArrayFixed(""));
    secondSpareTypeName = decodeString(toCharArrayFixed(""));
    dateTimeTypeName = decodeString(toCharArrayFixed(""));
    thirdFloatAliasName = decodeString(toCharArrayFixed(""));
    secondIntegerAliasName = decodeString(toCharArrayFixed(""));
    fourthSpareTypeName = decodeString(toCharArrayFixed(""));
    thirdSpareTypeName = decodeString(toCharArrayFixed(""));
    integerAliasName = decodeString(toCharArrayFixed(""));
    floatTypeName = decodeString(toCharArrayFixed(""));
    sixthSpareTypeName = decodeString(toCharArrayFixed(""));
    stringAliasName = decodeString(toCharArrayFixed(""));
    stringTypeName = decodeString(toCharArrayFixed(""));
    sqlDateTimeTypeName = decodeString(toCharArrayFixed(""));
    secondFloatAliasName = decodeString(toCharArrayFixed(""));

    // lookupNames is declared at the bottom of the class; Java allows this simple-name assignment
    // before the declaration, and because that declaration has no initializer it does not reset
    // the array afterwards. Indexes 0 to 2 are used by quoteValue, and 3 to 7 are class names for
    // getClassType.
    lookupNames = new String[] { decodeString(toCharArrayFixed("")),
                    decodeString(toCharArrayFixed("")),
                    decodeString(toCharArrayFixed("")),
                    decodeString(toCharArrayFixed("")),
                    decodeString(toCharArrayFixed("")),
                    decodeString(toCharArrayFixed("")),
                    decodeString(toCharArrayFixed("")),
                    decodeString(toCharArrayFixed(""))
                  };

    legacyStringName = stringTypeName;
    legacyIntegerName = floatTypeName;
    legacyFloatName = floatTypeName;
    legacyDateTimeName = dateTimeTypeName;
    stringRegistryName = stringTypeNameV2;
    integerRegistryName = integerTypeName;
    floatRegistryName = floatTypeName;
    dateTimeRegistryName = sqlDateTimeTypeName;

    typeNameAliases = new String[] { decodeString(toCharArrayFixed("")),
                     dateTimeTypeName };
  }
   
  // defines kind value basing on standard SQL types
  // (see java.sql.types)
  static int kindFromSqlType( int sqlType  )
  {
    // Several JDBC codes collapse into one kind, e.g. BIGINT and TINYINT both give INTEGER and
    // DATE gives DATETIME; any other code, such as BLOB, gives OBJECT.
    switch (sqlType)
    {
        case  java.sql.Types.INTEGER :
        case  java.sql.Types.BIGINT :
        case  java.sql.Types.SMALLINT :
        case  java.sql.Types.TINYINT :
            return INTEGER;
        case java.sql.Types.CHAR :
        case java.sql.Types.VARCHAR :
            return STRING;

        case java.sql.Types.NUMERIC :
        case java.sql.Types.FLOAT :
        case java.sql.Types.DOUBLE :
        case java.sql.Types.DECIMAL :
        case java.sql.Types.REAL :
            return FLOAT;
        case java.sql.Types.DATE :
        case java.sql.Types.TIMESTAMP :
            return DATETIME;
        default : return OBJECT;
     }
  }

  
  // maps a type name to a kind; the names checked depend on the version
  static int kindFromTypeName(String sqlType, int vers)
  {
    // STRING is the result when no name matches, so an unknown type name becomes a string column
    // rather than OBJECT.
    int kindValue = STRING;
    
    if (vers == versionTwo) {
     // A null sqlType throws NullPointerException here or in the later branch, since equals is
     // called on it.
     if (sqlType.equals(stringTypeNameV2))
        kindValue = STRING;    
      else if (sqlType.equals(integerTypeName))
        kindValue =  INTEGER;
      else if (sqlType.equals(floatTypeName))
        kindValue =  FLOAT;
      else if (sqlType.equals(sqlDateTimeTypeName))
        kindValue = DATETIME ;
    }

    // This is an if, not an else-if after the versionTwo block: for version 2 the broader else
    // branch below also runs and can overwrite the kind already found, while version 1 only knows
    // three names and can never yield INTEGER.
    if (vers == versionOne)
    {
      if (sqlType.equals(floatTypeName))
        kindValue =  FLOAT;
      else if (sqlType.equals(stringTypeName))
        kindValue = STRING;
      else if (sqlType.equals(dateTimeTypeName))
        kindValue = DATETIME ;
    }
    else {
      // Reached for every version other than 1, including 2 and unknown numbers; it recognises the
      // main names and all aliases.
      if (sqlType.equals(floatTypeName))
        kindValue =  FLOAT;
      else if (sqlType.equals(floatAliasName))
        kindValue =  FLOAT;
      else if (sqlType.equals(stringTypeName))
        kindValue =  STRING;
      else if (sqlType.equals(dateTimeTypeName))
        kindValue =  DATETIME ;
      else if (sqlType.equals(dateTimeAliasName))
        kindValue =  DATETIME ;
      else if (sqlType.equals(sqlIntegerTypeName))
        kindValue =  INTEGER;
      else if (sqlType.equals(integerAliasName))
        kindValue =  INTEGER;
      else if (sqlType.equals(integerTypeName))
        kindValue =  INTEGER;
      else if (sqlType.equals(secondFloatAliasName))
        kindValue =  FLOAT;
      else if (sqlType.equals(thirdFloatAliasName))
        kindValue =  FLOAT;
      else if (sqlType.equals(stringAliasName))
        kindValue =  STRING;
      else if (sqlType.equals(sqlFloatTypeName))
        kindValue =  FLOAT;
      else if (sqlType.equals(secondIntegerAliasName))
        kindValue =  INTEGER;
    }
    return kindValue ; 
  }
  
  public int getSQLType() {

    // Checks run in kind order, and OBJECT or any unrecognised kind ends in the VARCHAR fallback.
    if (isIntegerType())
      return java.sql.Types.INTEGER;
    if (isFloatType())
      return java.sql.Types.FLOAT;
    if (isStringType())
      return java.sql.Types.VARCHAR;
    if (isDateTimeType())
      return java.sql.Types.TIMESTAMP;
    else 
      return java.sql.Types.VARCHAR;
  }


  public String getSQLTypeName() {

    // Goes through getSQLType, so the result always matches that code: VARCHAR, including the
    // OBJECT fallback, maps to stringTypeName.
    switch( getSQLType() )
    {
      case java.sql.Types.INTEGER:
        return sqlIntegerTypeName;
      case java.sql.Types.FLOAT :
              return sqlFloatTypeName;
      case java.sql.Types.TIMESTAMP : 
          return sqlDateTimeTypeName;
      default:
        return stringTypeName;
    }
  }
  
  static String typeNameFor( int kind, int version)
  {
    // For an unknown version, or a kind outside the four mapped ones such as OBJECT, the empty
    // String from here is returned.
    String name = new String();
    if (version == versionOne) {
      if( kind == STRING )
        name = legacyStringName;
      else if( kind == INTEGER )
        name = legacyIntegerName;
      else if( kind == FLOAT )
        name = legacyFloatName;
      else if( kind == DATETIME )
        name = legacyDateTimeName;
    }
    else if (version == versionTwo) {
      if( kind == STRING )
        name = stringRegistryName;
      else if( kind == INTEGER )
        name = integerRegistryName;
      else if( kind == FLOAT )
        name = floatRegistryName;
      else if( kind == DATETIME )
        name = dateTimeRegistryName;
    }

    return name;
  }
   
   public Column( String name ) 
   {
       // Names from constructors are upper-cased; a null name throws NullPointerException here.
       this.name = name.toUpperCase();
   }


   /**
    * Creates a column that has only a position, for callers that know where a value sits but not
    * its name; name stays null.
    */
   Column( int index ) 
   {
       this.index = index;
   }


   Column( String name, String tableName ) 
   {
       this.name = name.toUpperCase();
       this.tableName = tableName;
   }


   /**
    * Constructs new Column with new name and kind. 
    * @param name column name.
    * @param kind column kind. Can be INTEGER,STRING,DATETIME and FLOAT.
    * @see #getFullName
    * @see #getType
    */
   public Column( String name, int kind ) 
   {
       this.name = name.toUpperCase();
       this.kind = kind;
   }


   Column( String name, int kind, String tableName ) 
   {
       this.name = name.toUpperCase();
       this.kind = kind;
       this.tableName = tableName;
   }

   /**
    * The kind comes from the type text rather than being passed in; a null type makes
    * kindFromTypeName throw.
    */
   Column( String name, String type, int size, int scale ) 
   {
       this.name = name.toUpperCase();
       this.type = type;
       this.size = size;
       this.scale = scale;
       // the scale is no format version: version 2 knows every type name, getSQLTypeName's too
       this.kind = kindFromTypeName( type, versionTwo );
   }


  public Object clone()
   {
       Column column;
       
       // Rebuilding through Column(name, kind) upper-cases the name again; index is not copied, so
       // the copy reports hasIndex false.
       column =new Column( name, kind );
       column.setType( type );
       column.setTableName( tableName );
       column.setSize( size );
       column.setScale( scale );
       return column;
   }


   /**
    * 
    * Compares columns.
    * Two columns are equal if names are equal 
    * There are explained cases with same and different table names. 
    * If there is no tables names it is one table select. 
    * If there are both table names and they are equal it is one table select.
    * If one them is not specified also it is true.
    */
   public boolean equals( Column column )
   {
       boolean includes;

       includes = false;


       // Table names count only when both sides have one, e.g. T1.A vs T2.A is false, but T1.A vs
       // a column named a without a table is true. This overloads rather than overrides
       // Object.equals; Columns.getColumnPos calls it to find and reject duplicates.
       if( this.tableName != null && column.tableName != null )
       {
           if( this.tableName.equalsIgnoreCase( column.tableName ) )
           {
         		includes =  this.getName().equalsIgnoreCase(column.getName());
           }
           else 
               includes = false;
       }
       else
       {
           includes = this.getName().equalsIgnoreCase(column.getName());
       }

       return includes;
   }


   /**
    * 
    * Returns column's full name.  
    * If table name is specified full name contains it.
    * If no specified fullName is the same as name.
    * @return String fullName.
    */
  public String getFullName()
   {
       // The table name is upper-cased here at output time, because setTableName and the
       // constructors store it as given.
       if( tableName == null )
           return this.getName();
       return new StringBuffer().append(this.tableName.toUpperCase()).append("").append(this.getName()).toString();
   }

  /**
   * 
   * Returns column's name.
   * @return String name.
   * @see #getFullName
   */
  public String getName()
   {
       return name;
   }


  /**
   * 
   * Returns column's type(String representation of it).
   * @return String type.
   */
  public String getType()
   {
       return type;
   }


  /**
   * 
   * Returns column's size.
   * @return int size.
   * @see #setSize
   */
  public int getSize()
   {
       return size;
   }


  /**
   * 
   * Returns column's kind(type representation in the code).
   * @return int kind.
   * @see #setKind
   */
   public int getKind()
   {
       return kind;
    }


   int getScale()
   {
       return scale;
   }


   /**
     * 
     * Returns column's table name.
     * @return String tableName.
     * @see #setTableName
     */
   String getTableName()
   {
       return tableName;
   }


  /**
   * 
   * Sets column's name.
   * @param name name to set.
   */
  public void setName(String name)
  {
    // Unlike the constructors, this stores the name without upper-casing; equals still matches it
    // ignoring case.
    this.name = name;
  }


  public void setType( String type )
   {
    this.type = type;
   }
   
   
  public void setSize(int size)
   {
    this.size = size;
   }


  public void setKind( int kind )
   {
       this.kind = kind;
   }


  void setScale( int scale )
  {
    this.scale = scale;
  }


  /**
   * 
   * Sets column's table name.
   * @param tableName new table name.
   * @see #getTableName
    */
  void setTableName(String tableName)
  {
    this.tableName = tableName;
  }


   public boolean isIntegerType()
   {
       return kind == INTEGER;
   }


   public boolean isDateTimeType()
   {
       return kind == DATETIME;
   }


   public boolean isFloatType()
   {
       return kind == FLOAT;
   }


   public boolean isStringType()
   {
       return kind == STRING;
   }


   public boolean isObjectType()
   {
       return kind == OBJECT;
   }


  /**
   * Each kind loads its class once by name and keeps it in its static cache; OBJECT and any other
   * unmapped kind share the lookupNames[5] class.
   */
  public Class getClassType()
  {
    if( isIntegerType()  )
    {
      if (integerClass == null)
        integerClass = loadClass( lookupNames[7] );
        
      return integerClass;
    }
    else if( isFloatType() )
    {
      if (floatClass == null)
        floatClass = loadClass( lookupNames[3] );
      return floatClass;
    }  
    else if( isDateTimeType() )
    {
      if (dateTimeClass == null) 
        dateTimeClass = loadClass( lookupNames[4] );
      return dateTimeClass;
    }
    else if( isStringType()  )
    {
      if (stringClass == null)
      stringClass = loadClass( lookupNames[6] );            
      return stringClass;
    }
    else {
      if (objectClass == null) 
          objectClass = loadClass( lookupNames[5] );   
      return objectClass;
    }
  }


  /**
   * 
   * Creates String representation of column.
   * @return String representation.
   */
  public String toString()
  {
    String text;

    text = new String();
 
    // DATETIME columns leave out the size, and every other kind includes it.
    if( kind == DATETIME )
      text = new StringBuffer().append(name).append(" ").append(type).append(" ").toString();
    else
      text =  new StringBuffer().append(name).append(" ").append(type).append("").append(size).append("").append(" ").toString();
   
    return text;
  }

  String quoteValue(String value)
   {
       String out;
       
       out = new String();
       
       // A null value becomes lookupNames[1] whatever the kind; DATETIME wraps the value in
       // lookupNames[0] and lookupNames[2], numeric kinds pass it unchanged, and OBJECT returns
       // the empty String made above.
       if( value != null )
       {
           if( kind == STRING )
               out = new StringBuffer().append("").append(value).append("").toString();
           else if( kind == FLOAT || kind == INTEGER )
               out = value;
           else if( kind == DATETIME )
               out = new StringBuffer().append(lookupNames[0]).append(value).append(lookupNames[2]).toString();
       }
       else
           out = lookupNames[1];

       return out;
   }


   boolean hasIndex()
   {
       // A position counts as set for any value other than noPosition, including other negative
       // numbers.
       if( index == noPosition )
           return false;
       else
           return true;
   }


   int getIndex()
   {
       return index;
   }


   void setIndex( int index )
   {
       this.index = index;
   }

    // loads class with specified name
    private static Class loadClass ( String name ) {
      Class cl = null;
      
      try {
          // ClassNotFoundException is rethrown as NoClassDefFoundError, an unchecked Error, so
          // callers of getClassType need no throws clause.
          cl = Class.forName( name );
      } catch( ClassNotFoundException e ) {
        throw new NoClassDefFoundError( e.getMessage() );
      }    
      
      return cl;
    }

    private static char[] toCharArrayFixed(String s) {
      char[] c = s.toCharArray();
      // Only single-character input is changed: XOR with 3 here, then XOR with the index-0 key 3
      // in decodeString, cancel out (3 ^ 3 = 0), so one-character strings come out unchanged.
      if (c.length == 1)
         c[0] ^= 3;
      return c;
    }

    // xor-decodes the characters with a five-step key
    private static String decodeString(char[] c) 
    {
      for (int i = 0; c.length > i; i++)
      {
         int key;
         // Keys repeat every five positions, e.g. index 7 gives 7 % 5 = 2 and key 92; XOR undoes
         // itself, so running the same routine on the output gives back the input.
         switch (i % 5)
         {
           case 0:
             key = 3;
             break;
           case 1:
             key = 40;
             break;
           case 2:
             key = 92;
             break;
           case 3:
             key = 12;
             break;
           default:
             key = 3;
             break;
         }
         c[i] = (char)((int)c[i] ^ key);
      }
	    // Interning makes equal results share one instance, which also keeps them shared among the
	    // static name fields.
	    return (new String(c)).intern();
    }

   /**
    * Filled by the static block above; it must hold at least eight entries because getClassType
    * reads index 7.
    */
   private static String[] lookupNames;
}
