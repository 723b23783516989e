package com.syroZo;

import java.util.ArrayList;

/**
 * Storage of SQL metainformation: set of columns.
 * Meta-information operation methods.
 *
 */
public class Columns {
	ArrayList columns = new ArrayList();
	private String tableName = null;
	
  private static String[] messages;
  
  static {
      messages = new String[] {decodeMessage("".toCharArray()),
                            decodeMessage("".toCharArray()),
                            decodeMessage("".toCharArray()),
                            decodeMessage("".toCharArray()),
                            decodeMessage("".toCharArray()),
                            decodeMessage("".toCharArray())
                            };
  }

  // xor-decodes a message with a five-step key
  private static String decodeMessage(char[] chars) {
      for (int i = 0; chars.length > i; i++) {
          int key;
          switch (i % 5) {
              case 0:
                  key = 3;
                  break;
              case 1:
                  key = 115;
                  break;
              case 2:
                  key = 61;
                  break;
              case 3:
                  key = 53;
                  break;
              default:
                  key = 19;
                  break;
          }
          chars[i] = (char) (chars[i] ^ key);
      }
      return (new String(chars)).intern();
  }

	public Columns() {}

	/**
	 * 
	 * Constructs Columns from array list of columns. 
	 * @param   columns Column array list.
	 */	
	public Columns(ArrayList columns) {
			this.columns = columns;
	}

  public Columns(ArrayList columns, String tableName) {
      this.columns = columns;
      setTableName(tableName);
  }

  void setTableName(String tableName) {
      this.tableName = tableName;
      int size = this.columns.size();
      for (int i = 0; i < size; i++) {
          ((Column) this.columns.get(i)).setTableName(tableName);
      }
  }

	/**
	 * 
	 * Adds all the columns to the storage.
   *
	 * @param    Columns columns to add.
	 * @exception  Exception thrown if one or more columns are presented in the storage (it means duplicates).
	 * @see        #add( Column column )
	 */
	public void add(Columns columns) throws Exception 
	{	
		for (int i = 0; i < columns.size(); i++) {
			add(columns.get(i));
		}
	}

	/**
	 * 
	 * Adds a  column to the storage.
   *
	 * @param   column   column to add.
	 * @exception  Exception thrown if column is presented in the storage (it means duplicates).
	 */
	public void add(Column column) throws Exception {
		if (getColumnPos(column) == -1) {
		  this.columns.add(column);
		} else {
			throw new SQLEngineException(new StringBuffer().append(messages[1]).append(column.getFullName()).toString());
		}
	}

	/**
	 * 
	 * Returns column at the specific position in the storage.
   *
	 * @param   i position index in the storage.
	 * @return  column at the position.
	 */
	public Column get(int i) {
		return (Column) columns.get(i);
	}

	/**
	 * 
	 * Returns column found equal to parameter column. 
	 * Exception catched if more than one column found or smth mismatch and 
	 * this exception thrown. If column not found null returned.
   *
	 * @param    column  column to find equal one.
	 * @return  column  column requested.
	 * @exception  SQLEngineException thrown if more than one column found or smth mismatch.
	 */
	public Column get( Column column) throws SQLEngineException {
		int i;
		i = getColumnPos( column );
		if( i == -1 )
				return null;
		else			
			return get(i);
	}


	/**
	 * 
	 * Returns column found equal to parameter name. 
	 * Exception catched if more than one column found or smth mismatch and 
	 * this exception thrown. If column not found null returned.
   *
	 * @param    name of column requested.
	 * @return  column found.
	 * @exception  SQLEngineException thrown if more than one column found or smth mismatch.
	 */
	public Column get(String name ) throws SQLEngineException {

		int i;
		i = getColumnPos( name );

		if( i == -1 )
				return null;
		else			
			return get(i);
	}

	ArrayList getColumns() {
		return columns;
	}

	/**
	 * 
	 * Replaces one column with another column to new position.
	 * @param   i  position to set a column to
	 * @param   column column to set
	 */
	public void set(int i, Column column) {
			columns.set( i, column );
	}

	/**
	 * 
	 * Replaces one column with another column to new position.If old column not found throws exception.
	 * @param   column old column to remove
	 * @param   newColumn new column to set
	 * @exception  SQLEngineException thrown old column was not found or smth mismatch.
	 */
	public void set( Column column, Column	newColumn ) throws Exception {
			int i;			
			i = getColumnPos( column );
			if( i == -1 )
				throw new SQLEngineException(new StringBuffer().append(messages[5]).append(column.getName()).append(messages[4]).toString());
			columns.set( i, newColumn );
	}

	/**
	 * 
	 * Gets column name position index in storage.
   *
	 * @param   name  column  column name to find
	 * @return  position index of a column
	 * @exception  SQLEngineException thrown if there are more than one column with the name or smth mismatch.
	 * @see Column#equals( Column column )
	 */
	public int getColumnPos(String name) throws SQLEngineException {
		return getColumnPos( new Column( name ) );
	}

	/**
	 * 
	 * Gets column position index in storage.
   *
	 * @param   col  column  column to find
	 * @return  position index of a column(-1 if column is not presented in the storage)
	 * @exception  SQLEngineException thrown if there are more than one column found or smth mismatch.
	 * @see Column#equals( Column column )
	 */
	public int getColumnPos(Column col) throws SQLEngineException {
		int size = size();
		Column clm;
		int found;
		int i;

		found = -1;
		
		for (i = 0; i < size; i++) {
			clm = get(i);
			if( col.equals(clm) )
				if( found != -1 )
					throw new SQLEngineException(new StringBuffer().append(messages[2]).append(clm.getName()).toString());
				else
					found = i;
		}
		return found;
	}

	/**
	 * 
	 * Returns the number of columns.
   * 
	 * @return  the number of columns.
	 */
	public int size() {
		return columns.size();
	}

	/**
	 * 
	 * Creates String representation of the storage.
   *
	 * @return  String representation.
	 */
	public String toString() {

		int size;
		String text;
		Column clm;

		size = columns.size();
		text = messages[3];
		for (int i = 0; i < size ; i++) { 
			clm = (Column)columns.get(i);
			text = new StringBuffer().append(text).append(i).append("\t").append(clm.getName()).append("\t").append(clm.getTableName()).append("\t").append(clm.getKind()).append("\t").append(clm.getType()).append("\t").append(clm.getSize()).append("\n").toString();
		}
	return text;
	}

	/**
	 * 
	 * Returns all columns which are in both this storage and the given columns. Columns are found equal to each other according to Column method equals.
   *
	 * @param   cols   columns which are intersecting in this storage.
	 * @exception  Exception thrown if smth mismatching found.
	 * @return  Columns storage containing all columns which were found in both columns storages.
	 * @see    Column#equals(Column column)
	 */
	public Columns intersect( Columns cols ) throws Exception {
			Columns out = new Columns();
			Column c;

			if (cols == null)
				return out; 

			for (int i = 0; i < cols.size(); i++) {
				c = cols.get(i);
				if( this.get( c ) != null )
						out.add(c);
			}
			return out;
	}

	/**
	 * 
	 * Returns all columns which are in this storage and not in client-passed storage.
	 * Columns are found equal to each other according to Column method equals.
	 * @param   cols   columns to exclude in this storage.
	 * @exception  Exception thrown if smth mismatching found.
	 * @return  Columns storage containing all columns which were not found in the parametre columns storage.
	 * @see    Column#equals(Column column)
	 */
	public Columns minus( Columns cols ) throws Exception {
		Columns out;
		Column c;

		if( cols == null ) {
				return (Columns) clone();
		}
		
		out = new Columns();
		for (int i = 0; i < this.size(); i++) {
			c = get(i);
			if( cols.get( c ) == null )
				out.add(c);
		}
		return out;
	}

  /**
   * 
   * Returns all SortItems whose columns are found in this storage. Columns are found equal to each other according to Column method equals.
   *
   * @param   items   SortItems which columns are intersecting in this SortItems.
   * @return  SortItems storage containing all SortItems which columns were found in both SortItems.
   * @exception   Exception thrown if smth mismatching found. 
   */
   public SortItems intersect(SortItems items) throws Exception {
     SortItems out = new SortItems();
     SortItem c;

     for (int i = 0; i < items.size(); i++) {
       c = items.getItem(i);
       if (this.get(c.column) != null) {
         out.addItem(c);
       }
     }
     return out;
   }

  public SortItems minus(SortItems items) throws Exception {
     SortItems out = new SortItems();
     SortItem c;

     for (int i = 0; i < items.size(); i++) {
       c = items.getItem(i);
       if( this.get( c.column ) == null )
         out.addItem(c);
     }
     return out;
  }


  public Object clone()
  {
      ArrayList cloned;
      Column column;
      int size;
      
      cloned = new ArrayList();
      size = columns.size();

      for (int i = 0;i < size;i++)
      {
          column =  (Column)columns.get(i);
          cloned.add( column.clone() );
      }
          
      return new Columns( cloned );
  }

	// compare columns 
	// returns true if columns equals
	public boolean equals( Columns cols ) {

		if( cols.size() != this.size() )
				return false;
		for (int i = 0; i < this.size(); i++) {
			if( ! this.get(i).equals( cols.get(i) ) )
					return false;
		}
		return true;
	}

	boolean sameTypes(Columns cols) throws Exception {
		for (int i = 0; i < size(); i++) {
			if( this.get(i).getType() != cols.get(i).getType() )
					return false;
		}
		return true;
	}

	boolean sameSize(Columns cols) throws Exception {
		if( size() != cols.size() )
				return false;
		return true;
	}

	// test function
   public static void main( String arg[] )
  {
    Column col;
    Column col_2;
    Columns cols;

  try {
    col = new Column(""); 
    col_2 = new Column("");

    cols = new Columns(); 
    
    cols.add( col );
    cols.add( col_2 );

    col = new Column("", messages[0]);
    col_2 =  cols.get(col);
    System.out.print(col_2);
  } catch( Exception e ) {
    System.out.print(e.getMessage());
  }
  }
}
