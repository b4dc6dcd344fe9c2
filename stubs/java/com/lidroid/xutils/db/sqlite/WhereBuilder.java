// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.WhereBuilder, written for this app from its callers.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause made of "column op ?" terms joined by AND. Values are kept apart as bind
 * arguments; a null value with "=" or "!=" becomes IS NULL / IS NOT NULL.
 */
public class WhereBuilder {
    private final StringBuilder clause = new StringBuilder();
    private final List<Object> bindArgs = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(columnName, op, value);
    }

    /** Adds a term joined with AND. */
    public WhereBuilder append(String columnName, String op, Object value) {
        if (clause.length() > 0) {
            clause.append(" AND ");
        }
        clause.append('"').append(columnName).append('"');
        if (value == null && "=".equals(op.trim())) {
            clause.append(" IS NULL");
        } else if (value == null && ("!=".equals(op.trim()) || "<>".equals(op.trim()))) {
            clause.append(" IS NOT NULL");
        } else {
            clause.append(' ').append(op).append(" ?");
            bindArgs.add(value);
        }
        return this;
    }

    /** The clause text with "?" placeholders; empty when no term was added. Used by DbUtils. */
    @Override
    public String toString() {
        return clause.toString();
    }

    /** Values for the "?" placeholders, in order. Used by DbUtils. */
    public List<Object> getBindArgs() {
        return bindArgs;
    }
}
