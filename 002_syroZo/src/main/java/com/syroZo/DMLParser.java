/*
 * Turns one statement string into either an SQL query or a DML object. tokenize runs first and
 * fills the token list, which always ends with an END token. The recursive-descent methods then
 * walk that list with a single cursor, pos: peek looks at a token, accept takes an optional
 * keyword or symbol, and expect or expectName demands one. run picks the kind of statement from
 * the first token and rejects anything left over before END. Each parsed expression keeps the
 * upper-cased source text it came from.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Parses one statement into an SQL query (statement type 0) or a DML update (type 1). Keywords
 * and names are case-insensitive; names are kept upper case. A blank statement is an update
 * that does nothing.
 */
class DMLParser {
    /**
     * Padded with spaces so that indexOf(" " + word + " ") matches whole words only: "ON" is
     * found, but "IN" is not, although INNER and INTO contain it.
     */
    private static final String KEYWORDS = " SELECT DISTINCT FROM AS JOIN INNER ON WHERE GROUP BY HAVING ORDER ASC DESC"
            + " AND OR NOT IS NULL INSERT INTO VALUES UPDATE SET DELETE CREATE TABLE DROP ";
    /**
     * Aggregate names are not keywords, so they still work as ordinary names unless a '(' follows
     * them.
     */
    private static final String AGGREGATES = " COUNT SUM AVG MIN MAX ";
    /**
     * Also used by tokenize to read two-character operators such as <= as one token.
     */
    private static final String COMPARISONS = " = <> != < <= > >= ";

    private static final int NAME = 0;
    private static final int NUMBER = 1;
    private static final int STRING = 2;
    private static final int SYMBOL = 3;
    private static final int END = 4;

    /** A token: its type, its text (names upper case), its value and where it stands */
    private static class Token {
        int type;
        String text = "";
        Object value;
        /**
         * start and end are offsets into the original statement, used for error messages and for
         * Expression.text.
         */
        int start;
        int end;
    }

    private String statement;
    private Vector tokens = new Vector();
    /**
     * accept and expectName never step past the END token, since it is neither a name nor a
     * symbol, so peek stays inside the list.
     */
    private int pos = 0;
    private int statementType;
    private SQL query;
    private DML update;

    DMLParser(String statement) {
        this.statement = statement;
    }

    int getStatementType() {
        return statementType;
    }

    SQL getQuery() {
        return query;
    }

    DML getUpdate() {
        return update;
    }

    void run() throws Exception {
        tokenize();
        // Every statement but SELECT counts as an update, the blank one included.
        statementType = 1;
        if (peek().type == END) {
            update = new DML(DML.NONE, null);
        } else if (accept("SELECT")) {
            statementType = 0;
            parseSelect();
        } else if (accept("INSERT")) {
            parseInsert();
        } else if (accept("UPDATE")) {
            parseUpdate();
        } else if (accept("DELETE")) {
            expect("FROM");
            update = new DML(DML.DELETE, expectName());
            if (accept("WHERE"))
                update.condition = parseCondition();
        } else if (accept("CREATE")) {
            parseCreateTable();
        } else if (accept("DROP")) {
            expect("TABLE");
            update = new DML(DML.DROP_TABLE, expectName());
        } else {
            throw error();
        }
        // Leftover tokens, such as a second statement or a stray word, give a syntax error naming
        // the first of them.
        if (peek().type != END)
            throw error();
    }

    private void parseSelect() throws Exception {
        query = new SQL();
        query.setDistinct(accept("DISTINCT"));
        Vector items = new Vector();
        do {
            Expression item;
            // '*' stands alone as an item and takes no alias.
            if (accept("*")) {
                item = new Expression(Expression.STAR, null);
            } else {
                item = parseExpression();
                item.alias = parseAlias();
            }
            items.add(item);
        } while (accept(","));
        query.setSelectColumns(items);

        expect("FROM");
        Vector tables = new Vector();
        tables.add(new TableRef(expectName(), parseAlias()));
        // INNER must be followed by JOIN, or expect throws; a bare JOIN is taken without looking
        // for INNER.
        while (accept("JOIN") || (accept("INNER") && expect("JOIN"))) {
            TableRef ref = new TableRef(expectName(), parseAlias());
            expect("ON");
            ref.joinCond = new JoinCondition();
            // A join condition holds only column = column pairs joined by AND: ON a.x = b.x AND
            // a.y = b.y gives two pairs.
            do {
                Column left = parseColumn();
                expect("=");
                ref.joinCond.addPair(left, parseColumn());
            } while (accept("AND"));
            tables.add(ref);
        }
        query.setTables(tables);
        // The first table in FROM also serves as the query's main table name.
        query.setTableName(((TableRef) tables.get(0)).tableName);

        if (accept("WHERE"))
            query.setConditions(conditions(parseCondition()));
        if (accept("GROUP")) {
            expect("BY");
            ArrayList groups = new ArrayList();
            do {
                groups.add(parseColumn());
            } while (accept(","));
            query.setGroups(groups);
        }
        if (accept("HAVING"))
            query.setFilters(conditions(parseCondition()));
        if (accept("ORDER")) {
            expect("BY");
            SortItems sortItems = new SortItems();
            do {
                Column column = parseColumn();
                // DESC makes the item descending; otherwise an optional ASC is consumed and the
                // item is ascending.
                boolean ascending = !accept("DESC");
                if (ascending)
                    accept("ASC");
                sortItems.addItem(column, ascending);
            } while (accept(","));
            query.setSortItems(sortItems);
        }
    }

    private static Vector conditions(Expression condition) {
        Vector conditions = new Vector();
        conditions.add(condition);
        return conditions;
    }

    private void parseInsert() throws Exception {
        expect("INTO");
        update = new DML(DML.INSERT, expectName());
        // Without a column list, columns stays null and DML.execute uses all of the table's
        // columns in order.
        if (accept("(")) {
            update.columns = new Columns();
            do {
                update.columns.add(new Column(expectName()));
            } while (accept(","));
            expect(")");
        }
        expect("VALUES");
        expect("(");
        update.values = new Vector();
        do {
            update.values.add(parseExpression());
        } while (accept(","));
        expect(")");
    }

    private void parseUpdate() throws Exception {
        update = new DML(DML.UPDATE, expectName());
        expect("SET");
        update.columns = new Columns();
        update.values = new Vector();
        do {
            update.columns.add(new Column(expectName()));
            expect("=");
            update.values.add(parseExpression());
        } while (accept(","));
        if (accept("WHERE"))
            update.condition = parseCondition();
    }

    private void parseCreateTable() throws Exception {
        expect("TABLE");
        update = new DML(DML.CREATE_TABLE, expectName());
        update.columns = new Columns();
        expect("(");
        do {
            String name = expectName();
            // The type is read as a name, so VARCHAR(20) gives size 20 and scale -1, DECIMAL(10,2)
            // gives size 10 and scale 2, and INT gives size 0 and scale -1.
            String type = expectName();
            int size = 0;
            int scale = -1;
            if (accept("(")) {
                size = expectInteger();
                if (accept(","))
                    scale = expectInteger();
                expect(")");
            }
            update.columns.add(new Column(name, type, size, scale));
        } while (accept(","));
        expect(")");
    }

    /** [[AS] alias], or null */
    private String parseAlias() throws SQLEngineException {
        if (accept("AS"))
            return expectName();
        // A bare name counts as an alias only if it is not a keyword, so in SELECT a FROM t WHERE
        // ... the WHERE is not taken as an alias of t, while SELECT a b gives the alias B.
        if (peek().type == NAME && !isKeyword(peek().text))
            return next().text;
        return null;
    }

    /** name | qualifier.name */
    private Column parseColumn() throws SQLEngineException {
        String name = expectName();
        // T.A becomes new Column("A", "T"), with the name first and the qualifier second.
        if (accept("."))
            return new Column(expectName(), name);
        return new Column(name);
    }

    private Expression parseCondition() throws Exception {
        return parseJunction(Expression.OR);
    }

    /** cond OR cond, of cond AND cond, of NOT cond */
    private Expression parseJunction(int type) throws Exception {
        Expression junction = new Expression(type, null);
        do {
            // OR is parsed as a list of AND terms, each of which is a list of NOT terms, so AND
            // binds tighter: a = 1 OR b = 2 AND c = 3 gives OR(a = 1, AND(b = 2, c = 3)).
            junction.args.add(type == Expression.OR ? parseJunction(Expression.AND) : parseNot());
        } while (accept(type == Expression.OR ? "OR" : "AND"));
        // A list with one member is returned as that member, so a plain comparison is not wrapped
        // in an OR or AND node.
        return junction.args.size() == 1 ? (Expression) junction.args.get(0) : junction;
    }

    /** NOT cond | expr op expr | expr IS [NOT] NULL | expr */
    private Expression parseNot() throws Exception {
        if (accept("NOT"))
            return new Expression(Expression.NOT, null, parseNot());
        Expression left = parseExpression();
        // Only one comparison is taken here, so in a = b = c the second '=' is left unparsed.
        if (peek().type == SYMBOL && COMPARISONS.indexOf(" " + peek().text + " ") >= 0) {
            Expression comparison = new Expression(Expression.COMPARE, next().text, left);
            comparison.args.add(parseExpression());
            return comparison;
        }
        if (accept("IS")) {
            boolean not = accept("NOT");
            expect("NULL");
            Expression isNull = new Expression(Expression.IS_NULL, null, left);
            // IS NOT NULL becomes an IS_NULL node wrapped in NOT.
            return not ? new Expression(Expression.NOT, null, isNull) : isNull;
        }
        return left;
    }

    /** col | 'text' | number | NULL | name(expr, ...) | COUNT(*) | aggregate(expr) | (cond) */
    private Expression parseExpression() throws Exception {
        Token token = next();
        Expression e;
        if (token.type == NUMBER || token.type == STRING) {
            e = new Expression(Expression.CONSTANT, null);
            e.value = token.value;
        } else if (token.type == SYMBOL && token.text.equals("(")) {
            // A parenthesized group is a full condition, so (a = 1 OR b = 2) can stand wherever an
            // expression can.
            e = parseCondition();
            expect(")");
        } else if (token.type == NAME && token.text.equals("NULL")) {
            // NULL becomes a constant whose value is left null.
            e = new Expression(Expression.CONSTANT, null);
        } else if (token.type == NAME && !isKeyword(token.text)) {
            if (accept("(")) {
                if (AGGREGATES.indexOf(" " + token.text + " ") >= 0) {
                    e = new Expression(Expression.AGGREGATE, token.text);
                    // COUNT(*) gets no argument; every other aggregate takes exactly one
                    // expression.
                    if (!(token.text.equals("COUNT") && accept("*")))
                        e.args.add(parseExpression());
                } else {
                    e = new Expression(Expression.FUNCTION, token.text);
                    e.functionClass = (Class) Catalog.getFunction(token.text);
                    // An immediate ')' means an empty argument list, as in f().
                    if (!peek().text.equals(")")) {
                        do {
                            e.args.add(parseExpression());
                        } while (accept(","));
                    }
                }
                expect(")");
            } else if (accept(".")) {
                e = new Expression(Expression.COLUMN, expectName());
                e.qualifier = token.text;
            } else {
                e = new Expression(Expression.COLUMN, token.text);
            }
        } else {
            // The token is put back so that error reports it rather than the token after it.
            pos--;
            throw error();
        }
        // The text runs from the start of the first token to the end of the last token consumed,
        // whitespace included, so sum( x ) gives SUM( X ).
        e.text = statement.substring(token.start, ((Token) tokens.get(pos - 1)).end).toUpperCase();
        return e;
    }

    private int expectInteger() throws SQLEngineException {
        Token token = peek();
        // Only an Integer value passes; a decimal such as 10.5 is a syntax error.
        if (token.type != NUMBER || !(token.value instanceof Integer))
            throw error();
        next();
        return ((Integer) token.value).intValue();
    }

    private static boolean isKeyword(String text) {
        return KEYWORDS.indexOf(" " + text + " ") >= 0;
    }

    private Token peek() {
        return (Token) tokens.get(pos);
    }

    private Token next() {
        return (Token) tokens.get(pos++);
    }

    /** Takes the next token when it is the given keyword or symbol */
    private boolean accept(String text) {
        Token token = peek();
        // String and number tokens never match, so 'FROM' in quotes is not the keyword FROM; names
        // are stored upper case, so callers pass keywords in upper case.
        if ((token.type == NAME || token.type == SYMBOL) && token.text.equals(text)) {
            pos++;
            return true;
        }
        return false;
    }

    private boolean expect(String text) throws SQLEngineException {
        if (!accept(text))
            throw error();
        return true;
    }

    private String expectName() throws SQLEngineException {
        Token token = peek();
        // Keywords are never names, so a column called ORDER cannot be written.
        if (token.type != NAME || isKeyword(token.text))
            throw error();
        return next().text;
    }

    /** A syntax error naming the token at the current position */
    private SQLEngineException error() {
        Token token = peek();
        if (token.type == END)
            return new SQLEngineException("syntax error at end of statement");
        // The message quotes the token as it was typed, not upper-cased.
        return new SQLEngineException("syntax error at '" + statement.substring(token.start, token.end) + "'");
    }

    /** Names, integers, decimals (negative with a '-' just before), 'text' ('' is one quote) and the symbols ( ) , . * = <> != < <= > >= */
    private void tokenize() throws SQLEngineException {
        int n = statement.length();
        int i = 0;
        while (true) {
            while (i < n && Character.isWhitespace(statement.charAt(i)))
                i++;
            Token token = new Token();
            token.start = i;
            // The token is stored before its type is known; at the end of input the loop returns
            // here, leaving END as the last token.
            tokens.add(token);
            if (i == n) {
                token.type = END;
                token.end = n;
                return;
            }
            char c = statement.charAt(i);
            if (Character.isLetter(c) || c == '_') {
                // After a first letter or '_', a name may hold letters, digits and '_', as in
                // col_2.
                while (i < n && (Character.isLetterOrDigit(statement.charAt(i)) || statement.charAt(i) == '_'))
                    i++;
                token.type = NAME;
                token.text = statement.substring(token.start, i).toUpperCase();
            } else if (Character.isDigit(c) || c == '-' && i + 1 < n && Character.isDigit(statement.charAt(i + 1))) {
                i++;
                while (i < n && Character.isDigit(statement.charAt(i)))
                    i++;
                // A '.' counts as a decimal point only when a digit follows it, so 3.5 is a Float,
                // while in 3. the 3 is an Integer followed by a '.' symbol.
                boolean decimal = i + 1 < n && statement.charAt(i) == '.' && Character.isDigit(statement.charAt(i + 1));
                if (decimal) {
                    i++;
                    while (i < n && Character.isDigit(statement.charAt(i)))
                        i++;
                }
                token.type = NUMBER;
                token.text = statement.substring(token.start, i);
                token.value = decimal ? (Object) new Float(token.text) : new Integer(token.text);
            } else if (c == '\'') {
                StringBuffer text = new StringBuffer();
                // The loop stops at a quote that does not start a doubled pair; a doubled pair
                // appends one quote and skips both, so 'it''s' gives it's.
                for (i++; i < n && !(statement.charAt(i) == '\'' && !statement.startsWith("''", i)); i++) {
                    if (statement.startsWith("''", i))
                        i++;
                    text.append(statement.charAt(i));
                }
                // Reaching the end without a closing quote is an error that quotes the rest of the
                // statement.
                if (i == n)
                    throw new SQLEngineException("syntax error: unterminated string " + statement.substring(token.start));
                i++;
                token.type = STRING;
                // A string keeps its content only in value; its text stays empty.
                token.value = text.toString();
            } else {
                String two = statement.substring(i, Math.min(i + 2, n));
                // Two-character operators are tried first, so <= is one token, while <5 gives <
                // and then 5.
                if (COMPARISONS.indexOf(" " + two + " ") >= 0)
                    i += 2;
                else if ("(),.*=<>".indexOf(c) >= 0)
                    i++;
                else
                    throw new SQLEngineException("syntax error at '" + c + "'");
                token.type = SYMBOL;
                token.text = statement.substring(token.start, i);
            }
            token.end = i;
        }
    }
}
