// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.DbModelSelector, written for this app from its callers.
package com.lidroid.xutils.db.sqlite;

/** A grouped query made by Selector.groupBy; its rows come back as DbModel. */
public class DbModelSelector {
    private final Selector selector;
    private final String groupBy;

    DbModelSelector(Selector selector, String groupBy) {
        this.selector = selector;
        this.groupBy = groupBy;
    }

    /** Orders the groups by the column, ascending. */
    public DbModelSelector orderBy(String columnName) {
        selector.orderBy(columnName, false);
        return this;
    }

    /** Used by DbUtils. */
    public Selector getSelector() {
        return selector;
    }

    /** Used by DbUtils. */
    public String getGroupBy() {
        return groupBy;
    }
}
