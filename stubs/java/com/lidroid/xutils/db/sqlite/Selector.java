// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.Selector, written for this app from its callers.
package com.lidroid.xutils.db.sqlite;

/** A query on one entity table: WHERE terms joined by AND, and ORDER BY columns. */
public class Selector {
    private final Class<?> entityType;
    private final WhereBuilder whereBuilder = WhereBuilder.b();
    private final StringBuilder orderBy = new StringBuilder();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereBuilder.append(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        whereBuilder.append(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        if (orderBy.length() > 0) {
            orderBy.append(", ");
        }
        orderBy.append('"').append(columnName).append('"').append(desc ? " DESC" : " ASC");
        return this;
    }

    public DbModelSelector groupBy(String columnName) {
        return new DbModelSelector(this, columnName);
    }

    /** Used by DbUtils. */
    public Class<?> getEntityType() {
        return entityType;
    }

    /** Used by DbUtils. */
    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }

    /** ORDER BY list without the keywords, empty when none. Used by DbUtils. */
    public String getOrderBy() {
        return orderBy.toString();
    }
}
