// Stand-in for xUtils 2's com.lidroid.xutils.db.table.DbModel, written for this app from its callers.
package com.lidroid.xutils.db.table;

import java.util.Map;

/** One result row of a DbModelSelector query, keyed by column name. */
public class DbModel {
    private final Map<String, String> values;

    /** Filled by DbUtils.findDbModelAll. */
    public DbModel(Map<String, String> values) {
        this.values = values;
    }

    public String getString(String columnName) {
        return values.get(columnName);
    }
}
