/*
 * Holds three SQLiteStatement objects for one table, each compiled from QueryBuilder output on
 * first request and then reused. The table name, column list and key columns given to the
 * constructor fix the SQL of all three statements. Each getter compiles outside the lock and
 * installs the result under synchronized(this) only if the field is still empty. It closes its own
 * statement when another thread installed one first.
 */
package com.umeng.download.pro;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class SqlStatementCache {
    public SqlStatementCache(SQLiteDatabase database, String tableName, String[] columns, String[] keyColumns) {
        this.database = database;
        this.tableName = tableName;
        this.columns = columns;
        this.keyColumns = keyColumns;
    }

    /**
     * The database stays owned by the caller; this class closes only statements that lost the
     * creation race.
     */
    private final SQLiteDatabase database;
    private final String tableName;
    private SQLiteStatement prefixedStatement;
    private SQLiteStatement updateStatement;
    private SQLiteStatement selectStatement;
    private final String[] columns;
    /**
     * Columns that identify a row; they are passed to the update and select builders but not to
     * the prefixed one.
     */
    private final String[] keyColumns;

    /**
     * The SQL comes from QueryBuilder.buildFunctionCall, fed with a decoded prefix, the table name
     * and all columns.
     */
    public SQLiteStatement getPrefixedStatement() {
        if (prefixedStatement == null) {
            SQLiteStatement statement = database.compileStatement(QueryBuilder.buildFunctionCall(decode("").intern(), tableName, columns));
            synchronized (this) {
                if (prefixedStatement == null) {
                    prefixedStatement = statement;
                }
            }
            // If two threads both saw null, both compiled a statement. The thread whose statement
            // was not installed closes it, and both threads return the installed one.
            if (prefixedStatement != statement) {
                statement.close();
            }
        }
        return prefixedStatement;
    }


    public SQLiteStatement getUpdateStatement() {
        if (updateStatement == null) {
            // Built from all columns plus keyColumns.
            SQLiteStatement statement = database.compileStatement(QueryBuilder.buildQueryWithArgs(tableName, columns, keyColumns));
            synchronized (this) {
                if (updateStatement == null) {
                    updateStatement = statement;
                }
            }
            if (updateStatement != statement) {
                statement.close();
            }
        }
        return updateStatement;
    }

    public SQLiteStatement getSelectStatement() {
        if (selectStatement == null) {
            // Built from only the table name and keyColumns.
            SQLiteStatement statement = database.compileStatement(QueryBuilder.buildPlaceholderQuery(tableName, keyColumns));
            synchronized (this) {
                if (selectStatement == null) {
                    selectStatement = statement;
                }
            }
            if (selectStatement != statement) {
                statement.close();
            }
        }
        return selectStatement;
    }

    // Decodes an obfuscated string literal.
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            // Each character is mapped by its index modulo 4, as in the other decode helpers in
            // this package, but with this class's own masks.
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x34b0c));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x581dbee0));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0x1daf27ca));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }
}
