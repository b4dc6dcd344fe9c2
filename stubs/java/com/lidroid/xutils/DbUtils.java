// Stand-in for xUtils 2's com.lidroid.xutils.DbUtils, written for this app from its callers.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Entity store over one SQLite database file. Each entity class is one table, created on first
 * use: every non-static field of type int, long, boolean, double, String or Date (and their boxed
 * forms) is a column unless marked @Transient. The key is the field named "id"
 * or "_id"; an int/long key is AUTOINCREMENT. Values always go to SQLite as bind arguments.
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;
    private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

    private DbUtils(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        int oldVersion = database.getVersion();
        if (oldVersion != dbVersion) {
            // With no listener a changed version is only written over and every table is kept;
            // xUtils 2 drops all tables of the database in that case.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(this, oldVersion, dbVersion);
            }
            database.setVersion(dbVersion);
        }
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context, dbName, 1, null);
    }

    public static DbUtils create(Context context, String dbName, int dbVersion,
            DbUpgradeListener dbUpgradeListener) {
        return new DbUtils(context, dbName, dbVersion, dbUpgradeListener);
    }

    // ---------------------------------------------------------------- writes

    /** Inserts the entity; an auto-increment key is written back into it. */
    public void save(Object entity) throws DbException {
        try {
            // Writes the new auto-increment key back into the entity; xUtils 2's save leaves the
            // key unset, and only saveBindingId writes it back.
            insert(entity, false);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Inserts when the key is unset (null, or 0 for an auto-increment key), else replaces that row. */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            saveOrUpdateOne(entity);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** saveOrUpdate for each entity, in one transaction. */
    public void saveOrUpdateAll(List<?> entities) throws DbException {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdateOne(entity);
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            database.endTransaction();
        }
    }

    /** Writes the given columns (all non-key columns when none are given) of the row with the entity's key. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        List<Field> fields = new ArrayList<Field>();
        if (updateColumnNames == null || updateColumnNames.length == 0) {
            fields.addAll(table.columns.values());
            fields.remove(table.idField);
        } else {
            for (String name : updateColumnNames) {
                Field f = table.columns.get(name);
                if (f == null) {
                    throw new DbException("no column '" + name + "' in " + table.name);
                }
                fields.add(f);
            }
        }
        if (fields.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table.name)).append(" SET ");
        Object[] args = new Object[fields.size() + 1];
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(f.getName())).append(" = ?");
            args[i] = toDbValue(get(f, entity));
        }
        sql.append(" WHERE ").append(quote(table.idColumn)).append(" = ?");
        args[fields.size()] = toDbValue(get(table.idField, entity));
        execute(sql.toString(), args);
    }

    /** Deletes the rows of the entity's table that match the WhereBuilder (all rows when it is empty). */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableInfo table = tableOf(entityType);
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(quote(table.name));
        Object[] args = new Object[0];
        if (whereBuilder != null && whereBuilder.toString().length() > 0) {
            sql.append(" WHERE ").append(whereBuilder.toString());
            args = toDbValues(whereBuilder.getBindArgs());
        }
        execute(sql.toString(), args);
    }

    // ---------------------------------------------------------------- reads

    /** The first matching entity, or null when none matches. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<Object> list = query(selector, true);
        return list.isEmpty() ? null : (T) list.get(0);
    }

    /** Every matching entity; an empty list when none matches. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) (List<?>) query(selector, false);
    }

    /** Every row of the entity's table. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /** Rows of a grouped query as DbModel (column name -> text value); an ArrayList, empty when none. */
    public List<DbModel> findDbModelAll(DbModelSelector selector) throws DbException {
        Selector base = selector.getSelector();
        TableInfo table = tableOf(base.getEntityType());
        // Selects every column and, besides the where clause, reads only the group-by column and
        // the order from the selector, so column expressions chosen on the DbModelSelector, such
        // as counts, are not in the rows; xUtils 2 selects exactly those expressions.
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table.name));
        WhereBuilder where = base.getWhereBuilder();
        if (where.toString().length() > 0) {
            sql.append(" WHERE ").append(where.toString());
        }
        if (selector.getGroupBy() != null) {
            sql.append(" GROUP BY ").append(quote(selector.getGroupBy()));
        }
        if (base.getOrderBy().length() > 0) {
            sql.append(" ORDER BY ").append(base.getOrderBy());
        }
        ArrayList<DbModel> result = new ArrayList<DbModel>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql.toString(), toQueryArgs(where.getBindArgs()));
            while (cursor.moveToNext()) {
                Map<String, String> values = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                }
                result.add(new DbModel(values));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- internals

    private void saveOrUpdateOne(Object entity) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        Object id = get(table.idField, entity);
        // A set auto-increment key goes to INSERT OR REPLACE. That inserts a new row when no row
        // has the key, and otherwise deletes and re-inserts the row. xUtils 2 runs an UPDATE for a
        // set auto-increment key.
        boolean unset = id == null || (table.autoIncrement && ((Number) id).longValue() == 0);
        insert(entity, !unset);
    }

    /** INSERT (without the key if it is auto-increment) or, when replace is set, INSERT OR REPLACE with the key. */
    private void insert(Object entity, boolean replace) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        List<Field> fields = new ArrayList<Field>(table.columns.values());
        if (!replace && table.autoIncrement) {
            fields.remove(table.idField);
        }
        StringBuilder sql = new StringBuilder(replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ")
                .append(quote(table.name)).append(" (");
        StringBuilder marks = new StringBuilder();
        Object[] args = new Object[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            if (i > 0) {
                sql.append(", ");
                marks.append(", ");
            }
            sql.append(quote(f.getName()));
            marks.append('?');
            args[i] = toDbValue(get(f, entity));
        }
        sql.append(") VALUES (").append(marks).append(')');
        SQLiteStatement statement = database.compileStatement(sql.toString());
        try {
            bind(statement, args);
            long rowId = statement.executeInsert();
            if (!replace && table.autoIncrement && rowId != -1) {
                set(table.idField, entity, rowId);
            }
        } finally {
            statement.close();
        }
    }

    private List<Object> query(Selector selector, boolean firstOnly) throws DbException {
        // tableOf creates a missing table here, so findFirst gives null and findAll an empty list;
        // xUtils 2 returns null from findAll when the table does not exist.
        TableInfo table = tableOf(selector.getEntityType());
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table.name));
        WhereBuilder where = selector.getWhereBuilder();
        if (where.toString().length() > 0) {
            sql.append(" WHERE ").append(where.toString());
        }
        if (selector.getOrderBy().length() > 0) {
            sql.append(" ORDER BY ").append(selector.getOrderBy());
        }
        if (firstOnly) {
            sql.append(" LIMIT 1");
        }
        List<Object> result = new ArrayList<Object>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql.toString(), toQueryArgs(where.getBindArgs()));
            while (cursor.moveToNext()) {
                result.add(readEntity(table, cursor));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private Object readEntity(TableInfo table, Cursor cursor) throws DbException {
        Object entity;
        try {
            java.lang.reflect.Constructor<?> constructor = table.type.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        } catch (Exception e) {
            throw new DbException(e);
        }
        for (Map.Entry<String, Field> entry : table.columns.entrySet()) {
            int index = cursor.getColumnIndex(entry.getKey());
            if (index < 0) {
                continue;
            }
            Field f = entry.getValue();
            Class<?> t = f.getType();
            Object value;
            if (cursor.isNull(index)) {
                if (t.isPrimitive()) {
                    continue;
                }
                value = null;
            } else if (t == int.class || t == Integer.class) {
                value = cursor.getInt(index);
            } else if (t == long.class || t == Long.class) {
                value = cursor.getLong(index);
            } else if (t == boolean.class || t == Boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (t == double.class || t == Double.class) {
                value = cursor.getDouble(index);
            } else if (t == Date.class) {
                value = new Date(cursor.getLong(index));
            } else {
                value = cursor.getString(index);
            }
            set(f, entity, value);
        }
        return entity;
    }

    private void execute(String sql, Object[] args) throws DbException {
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                bind(statement, args);
                statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private static void bind(SQLiteStatement statement, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object v = args[i];
            if (v == null) {
                statement.bindNull(i + 1);
            } else if (v instanceof Long) {
                statement.bindLong(i + 1, (Long) v);
            } else if (v instanceof Double) {
                statement.bindDouble(i + 1, (Double) v);
            } else {
                statement.bindString(i + 1, v.toString());
            }
        }
    }

    /** Java value -> Long, Double, String or null, as stored in SQLite. */
    private static Object toDbValue(Object v) {
        if (v == null) {
            return null;
        } else if (v instanceof Boolean) {
            return ((Boolean) v) ? 1L : 0L;
        } else if (v instanceof Date) {
            return ((Date) v).getTime();
        } else if (v instanceof Integer || v instanceof Long || v instanceof Short
                || v instanceof Byte) {
            return ((Number) v).longValue();
        } else if (v instanceof Float || v instanceof Double) {
            return ((Number) v).doubleValue();
        }
        return v.toString();
    }

    private static Object[] toDbValues(List<Object> values) {
        Object[] out = new Object[values.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = toDbValue(values.get(i));
        }
        return out;
    }

    /** rawQuery takes text arguments; SQLite converts them for INTEGER/REAL columns. */
    private static String[] toQueryArgs(List<Object> values) {
        String[] out = new String[values.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = String.valueOf(toDbValue(values.get(i)));
        }
        return out;
    }

    private static Object get(Field f, Object entity) throws DbException {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void set(Field f, Object entity, Object value) throws DbException {
        try {
            Class<?> t = f.getType();
            if (value instanceof Long && (t == int.class || t == Integer.class)) {
                value = ((Long) value).intValue();
            }
            f.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static String quote(String identifier) {
        return '"' + identifier + '"';
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        } else if (t == double.class || t == Double.class) {
            return "REAL";
        } else if (t == String.class) {
            return "TEXT";
        }
        return null;
    }

    /** The mapping of one entity class; the table is created the first time it is asked for. */
    private synchronized TableInfo tableOf(Class<?> type) throws DbException {
        TableInfo table = new TableInfo(type);
        if (!createdTables.contains(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(quote(table.name)).append(" (");
            boolean first = true;
            for (Map.Entry<String, Field> entry : table.columns.entrySet()) {
                if (!first) {
                    sql.append(", ");
                }
                first = false;
                Field f = entry.getValue();
                sql.append(quote(entry.getKey())).append(' ').append(sqlType(f.getType()));
                if (f == table.idField) {
                    sql.append(" PRIMARY KEY");
                    if (table.autoIncrement) {
                        sql.append(" AUTOINCREMENT");
                    }
                }
            }
            sql.append(')');
            try {
                database.execSQL(sql.toString());
            } catch (SQLException e) {
                throw new DbException(e);
            }
            createdTables.add(type);
        }
        return table;
    }

    private static final class TableInfo {
        final Class<?> type;
        final String name;
        /** column name -> field, in declaration order. */
        final Map<String, Field> columns = new java.util.LinkedHashMap<String, Field>();
        Field idField;
        String idColumn;
        boolean autoIncrement;

        TableInfo(Class<?> type) throws DbException {
            this.type = type;
            Table t = type.getAnnotation(Table.class);
            name = (t != null && t.name().length() > 0) ? t.name() : type.getName().replace('.', '_');
            List<Class<?>> chain = new ArrayList<Class<?>>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            for (Class<?> c : chain) {
                for (Field f : c.getDeclaredFields()) {
                    // Fields of other types, such as float, short, char or byte[], are silently
                    // not columns here; xUtils 2 maps them to columns through its column
                    // converters.
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()
                            || f.isAnnotationPresent(Transient.class)
                            || sqlType(f.getType()) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    columns.put(f.getName(), f);
                    // Only the field name picks the key; xUtils 2 first looks for a field
                    // annotated @Id and uses id or _id only when there is none.
                    if (idField == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
                        idField = f;
                    }
                }
            }
            if (idField == null) {
                throw new DbException("field 'id' not found in " + type.getName());
            }
            idColumn = idField.getName();
            Class<?> k = idField.getType();
            autoIncrement = k == int.class || k == Integer.class || k == long.class || k == Long.class;
        }
    }
}
