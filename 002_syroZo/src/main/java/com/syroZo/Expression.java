package com.syroZo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A parsed expression or condition. It is evaluated on one row of a group: column references
 * read that row, aggregates run over the whole group. Conditions give TRUE, FALSE or null
 * (unknown); NULL values are null.
 */
class Expression {
    static final int COLUMN = 0;
    static final int CONSTANT = 1;
    static final int FUNCTION = 2;
    static final int AGGREGATE = 3;
    static final int STAR = 4;
    static final int AND = 5;
    static final int OR = 6;
    static final int NOT = 7;
    static final int COMPARE = 8;
    static final int IS_NULL = 9;

    int type;
    /** column, function or aggregate name, or comparison operator */
    String name;
    String qualifier;
    Object value;
    Vector args = new Vector();
    Class functionClass;
    /** select item's alias, and its text in upper case */
    String alias;
    String text;

    Expression(int type, String name) {
        this.type = type;
        this.name = name;
    }

    Expression(int type, String name, Expression arg) {
        this(type, name);
        args.add(arg);
    }

    private Expression arg(int i) {
        return (Expression) args.get(i);
    }

    /**
     * Position of the referenced column; an unknown name is an error.
     */
    int resolve(Columns columns) throws SQLEngineException {
        return SQLTable.positionOf(columns, qualifier == null ? new Column(name) : new Column(name, qualifier));
    }

    Object evaluate(Columns columns, List group, ArrayList row) throws Exception {
        switch (type) {
            case COLUMN: {
                int pos = resolve(columns);
                // The row is null when the group is empty, so a column then reads as NULL. The
                // name is still resolved first, so an unknown column is an error even with no
                // rows.
                return row == null ? null : valueOf(row.get(pos));
            }
            case CONSTANT:
                return value;
            case FUNCTION: {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++)
                    values[i] = arg(i).evaluate(columns, group, row);
                return call(values);
            }
            case AGGREGATE:
                return aggregate(columns, group);
            case AND:
            case OR: {
                // Three-valued logic. For OR, TRUE decides; for AND, FALSE decides. Otherwise any
                // unknown operand makes the result null. For example, TRUE AND null gives null,
                // but null AND FALSE gives FALSE.
                Boolean decisive = type == OR ? Boolean.TRUE : Boolean.FALSE;
                Object result = type == OR ? Boolean.FALSE : Boolean.TRUE;
                for (int i = 0; i < args.size(); i++) {
                    Object v = arg(i).evaluate(columns, group, row);
                    if (decisive.equals(v))
                        return decisive;
                    if (v == null)
                        result = null;
                }
                return result;
            }
            case NOT: {
                Object v = arg(0).evaluate(columns, group, row);
                // NOT of unknown stays unknown.
                return v == null ? null : Boolean.valueOf(!((Boolean) v).booleanValue());
            }
            case IS_NULL:
                // IS NULL is never unknown: it gives TRUE or FALSE even for a NULL operand.
                return Boolean.valueOf(arg(0).evaluate(columns, group, row) == null);
            case COMPARE: {
                Integer c = compareValues(arg(0).evaluate(columns, group, row), arg(1).evaluate(columns, group, row));
                if (c == null)
                    return null;
                int r = c.intValue();
                if (name.equals("="))
                    return Boolean.valueOf(r == 0);
                if (name.equals("<>") || name.equals("!="))
                    return Boolean.valueOf(r != 0);
                if (name.equals("<"))
                    return Boolean.valueOf(r < 0);
                if (name.equals("<="))
                    return Boolean.valueOf(r <= 0);
                if (name.equals(">"))
                    return Boolean.valueOf(r > 0);
                // Every operator name not matched above is taken as >=.
                return Boolean.valueOf(r >= 0);
            }
            // STAR reaches here only outside a select list; select copies the row for STAR without
            // evaluating it.
            default:
                throw new SQLEngineException("* is not a value");
        }
    }

    /**
     * Null when either side is NULL; numbers compare by value, otherwise the right side is
     * converted to the left side's class.
     */
    static Integer compareValues(Object left, Object right) throws Exception {
        if (left == null || right == null)
            return null;
        // Numbers compare by double value, so Integer 3 equals Float 3.0.
        if (left instanceof Number && right instanceof Number)
            return new Integer(Double.compare(((Number) left).doubleValue(), ((Number) right).doubleValue()));
        // The right side takes the left side's kind. For example, Integer 9 against "10" converts
        // "10" to Integer 10; a non-numeric string raises "not a number".
        return new Integer(((Comparable) left).compareTo(SQLTable.convert(right, SQLTable.kindOf(left))));
    }

    static Object valueOf(Object stored) {
        return stored instanceof NullMarker ? null : stored;
    }

    /**
     * TRUE when every condition is TRUE, FALSE when one is FALSE, else null.
     */
    static Boolean evaluateAll(Vector conditions, Columns columns, List group, ArrayList row) throws Exception {
        Expression all = new Expression(AND, null);
        // With no conditions the loop never runs, so the result is TRUE.
        all.args = conditions;
        return (Boolean) all.evaluate(columns, group, row);
    }

    static boolean hasAggregate(Vector expressions) {
        for (int i = 0; i < expressions.size(); i++) {
            Expression e = (Expression) expressions.get(i);
            // Searches arguments too, so an aggregate nested inside a function still makes the
            // item an aggregate.
            if (e.type == AGGREGATE || hasAggregate(e.args))
                return true;
        }
        return false;
    }

    /**
     * COUNT(*) counts rows, the others skip NULLs; SUM of Integers is an Integer, else a Float;
     * AVG is a Float; with no value, COUNT gives 0 and the others NULL.
     */
    private Object aggregate(Columns columns, List group) throws Exception {
        int count = 0;
        boolean allIntegers = true;
        double sum = 0;
        Object extreme = null;
        for (int i = 0; i < group.size(); i++) {
            // COUNT(*) has no argument, so every row gives a non-null TRUE and is counted.
            Object v = args.isEmpty() ? Boolean.TRUE : arg(0).evaluate(columns, null, (ArrayList) group.get(i));
            if (v == null)
                continue;
            count++;
            if (name.equals("SUM") || name.equals("AVG")) {
                allIntegers = allIntegers && v instanceof Integer;
                // Numbers pass through unchanged; a String is parsed as a Float.
                sum += ((Number) SQLTable.convert(v, v instanceof Number ? Column.OBJECT : Column.FLOAT)).doubleValue();
            } else if (extreme == null) {
                extreme = v;
            } else {
                // Compares against the current extreme's kind. On a tie the earlier value stays.
                int c = compareValues(v, extreme).intValue();
                if (name.equals("MIN") ? c < 0 : c > 0)
                    extreme = v;
            }
        }
        if (name.equals("COUNT"))
            return new Integer(count);
        if (count == 0)
            return null;
        // The cast drops the fraction of the double total, and a total past the int range is
        // clamped. For example, 1 and 2 give Integer 3, while 1 and 2.5 give Float 3.5.
        if (name.equals("SUM"))
            return allIntegers ? (Object) new Integer((int) sum) : new Float(sum);
        // For example, 12.5 and 7.5 give 20.0 / 2 = 10.0.
        if (name.equals("AVG"))
            return new Float(sum / count);
        return extreme;
    }

    /**
     * Runs the public static method of the function's class whose name is the function's,
     * ignoring case, and whose parameters take the values; exact classes win.
     */
    private Object call(Object[] values) throws Exception {
        // getMethods also lists inherited public methods.
        Method[] methods = functionClass.getMethods();
        Method best = null;
        int bestScore = -1;
        for (int i = 0; i < methods.length; i++) {
            Class[] params = methods[i].getParameterTypes();
            if (!methods[i].getName().equalsIgnoreCase(name) || !Modifier.isStatic(methods[i].getModifiers())
                    || params.length != values.length)
                continue;
            int score = 0;
            for (int j = 0; score >= 0 && j < params.length; j++) {
                // A NULL argument fits any parameter and adds nothing to the score.
                if (values[j] == null)
                    continue;
                // A primitive parameter type never passes isInstance, so it rejects every non-null
                // value.
                if (!params[j].isInstance(values[j]))
                    score = -1;
                else if (params[j] == values[j].getClass())
                    score++;
            }
            // Strictly greater, so among equal scores the first method found stays. For example,
            // with a String argument, a String overload scores 1 and an Object overload scores 0.
            if (score > bestScore) {
                best = methods[i];
                bestScore = score;
            }
        }
        if (best == null)
            throw new SQLEngineException("function " + name + " does not take these arguments");
        try {
            return best.invoke(null, values);
        } catch (InvocationTargetException e) {
            // Rethrows the function's own exception so callers see it instead of the reflection
            // wrapper; an Error stays wrapped.
            if (e.getTargetException() instanceof Exception)
                throw (Exception) e.getTargetException();
            throw e;
        }
    }
}
