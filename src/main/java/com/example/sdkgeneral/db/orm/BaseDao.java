/*
 * Maps BaseEntity subclasses to SQLite rows by reflection over @Column fields. toContentValues
 * turns an entity into ContentValues for insert and update. populate fills a new instance from
 * each cursor row in queryAll. delete and update match rows on the primary-key column against the
 * entity's rowId. The database handle is copied from the DatabaseManager once, in the constructor,
 * so the manager's database must be set before the DAO is created.
 */
package com.example.sdkgeneral.db.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.sdkgeneral.db.DatabaseManager;
import com.example.sdkgeneral.util.JsonMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class BaseDao<T extends BaseEntity> {
    public Class<T> entityClass;
    protected Context context;
    /**
     * Null when the manager was null or its database was not yet assigned; queryAll then returns
     * null.
     */
    protected SQLiteDatabase database;

    public BaseDao(Class<T> entityClass, DatabaseManager databaseManager, Context context) {
        this.context = context;
        if (databaseManager != null) {
            this.database = databaseManager.database;
        }
        this.entityClass = entityClass;
    }

    private ContentValues toContentValues(Object model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : getAllFields()) {
            Column c = field.getAnnotation(Column.class);
            if (c != null) {
                if (c.autoIncrement() || c.ignored()) {
                    continue;
                }

                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }

                Object value = field.get(model);
                // A null value adds no entry, so insert leaves that column to its default and
                // update leaves it unchanged.
                if (value != null) {
                    String columnName = getColumnName(field);
                    if (value instanceof Long) {
                        values.put(columnName, Long.valueOf(value.toString()));
                    } else if (value instanceof String) {
                        values.put(columnName, value.toString());
                    } else if (value instanceof Integer) {
                        values.put(columnName, Integer.valueOf(value.toString()));
                    } else if (value instanceof Float) {
                        values.put(columnName, Float.valueOf(value.toString()));
                    } else if (value instanceof Byte) {
                        values.put(columnName, Byte.valueOf(value.toString()));
                    } else if (value instanceof Short) {
                        values.put(columnName, Short.valueOf(value.toString()));
                    } else if (value instanceof Boolean) {
                        // SQLite stores the boolean as 1 or 0, which populate reads back as true
                        // only for 1.
                        values.put(columnName, Boolean.parseBoolean(value.toString()));
                    } else if (value instanceof Double) {
                        values.put(columnName, Double.valueOf(value.toString()));
                    } else if ((value instanceof Byte[]) || (value instanceof byte[])) {
                        try {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            ObjectOutputStream os = new ObjectOutputStream(bos);
                            os.writeObject(value);
                            values.put(columnName, bos.toByteArray());
                            os.flush();
                            os.close();
                            bos.flush();
                            bos.close();
                        } catch (Exception e) {
                        }
                    } else if (value instanceof ArrayList) {
                        new JsonMapper(context);
                        // ArrayList values are stored as JSON text produced by
                        // JsonMapper.toPrettyJson.
                        values.put(columnName, JsonMapper.toPrettyJson(value));
                    }
                }
            }
        }

        return values;
    }

    private String getPrimaryKeyColumn() {
        String primaryKeyColumn = "_id";

        for (Field column : entityClass.getFields()) {
            Column c = column.getAnnotation(Column.class);
            if (c != null) {
                String name = getColumnName(column);
                if ((name != null) && (column.getAnnotation(Column.class).primaryKey())) {
                    primaryKeyColumn = name;
                    break;
                }
            }
        }
        return primaryKeyColumn;
    }

    public static String getTableName(Class<?> c) {
        String tableName = c.getSimpleName();
        Table t = c.getAnnotation(Table.class);
        if ((t != null) && (!t.name().equals(""))) {
            tableName = t.name();
        }
        return tableName;
    }

    private static String getColumnName(Field f) {
        Column c = f.getAnnotation(Column.class);
        if (c != null) {
            return c.name().equals("") ? f.getName() : c.name();
        }
        return null;
    }

    private void populate(T model, Cursor cursor) throws IllegalAccessException {
        ArrayList<Field> fields = getAllFields();
        for (Field field : fields) {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            Column c = field.getAnnotation(Column.class);
            if (c != null) {
                Class<?> type = field.getType();
                Object val = null;
                int columnIndex = cursor.getColumnIndex(getColumnName(field));
                if ((type.isAssignableFrom(Long.class)) || (type.isAssignableFrom(Long.TYPE))) {
                    val = Long.valueOf(cursor.getLong(columnIndex));
                } else if (type.isAssignableFrom(String.class)) {
                    val = cursor.getString(columnIndex);
                } else if ((type.isAssignableFrom(Integer.class)) || (type.isAssignableFrom(Integer.TYPE))) {
                    val = Integer.valueOf(cursor.getInt(columnIndex));
                } else if ((type.isAssignableFrom(Byte[].class)) || (type.isAssignableFrom(byte[].class))) {
                    // toContentValues stores arrays in Java-serialized form, so they are read back
                    // the same way; a NULL or unreadable blob leaves the field null.
                    try {
                        val = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(columnIndex))).readObject();
                    } catch (Exception e) {
                    }
                } else if ((type.isAssignableFrom(Double.class)) || (type.isAssignableFrom(Double.TYPE))) {
                    val = Double.valueOf(cursor.getDouble(columnIndex));
                } else if ((type.isAssignableFrom(Float.class)) || (type.isAssignableFrom(Float.TYPE))) {
                    val = Float.valueOf(cursor.getFloat(columnIndex));
                } else if ((type.isAssignableFrom(Short.class)) || (type.isAssignableFrom(Short.TYPE))) {
                    val = Short.valueOf(cursor.getShort(columnIndex));
                } else if ((type.isAssignableFrom(Byte.class)) || (type.isAssignableFrom(Byte.TYPE))) {
                    // The cursor has no byte getter, so the value is read as a short and narrowed
                    // to a byte.
                    val = Byte.valueOf((byte) cursor.getShort(columnIndex));
                } else if ((type.isAssignableFrom(Boolean.class)) || (type.isAssignableFrom(Boolean.TYPE))) {
                    val = Boolean.valueOf(cursor.getInt(columnIndex) == 1);
                }
                field.set(model, val);
            }
        }
    }

    /**
     * Deletes the row whose primary key equals model.rowId and returns the number of rows removed.
     */
    public final int delete(T model) {
        StringBuffer sb = new StringBuffer(getPrimaryKeyColumn()).append("=?");
        String[] ids = {String.valueOf(model.rowId)};
        return database.delete(getTableName(this.entityClass), sb.toString(), ids);
    }

    /**
     * The key is bound as the ? argument against the primary-key column rather than being
     * concatenated into the SQL.
     */
    public final int deleteByKey(String key) {
        StringBuffer sb = new StringBuffer(getPrimaryKeyColumn()).append("=?");
        String[] keys = {key};
        return database.delete(getTableName(this.entityClass), sb.toString(), keys);
    }

    /**
     * Returns every row of the entity's table, sorted by _id; asc=false gives "_id DESC".
     */
    public ArrayList<T> queryAll(boolean asc) {
        ArrayList<T> models = null;
        if (database == null) {
            return models;
        }
        models = new ArrayList<T>();
        Cursor c;
        // Only the query call holds the lock on database; the cursor is read after the lock is
        // released.
        synchronized (database) {
            String orderBy = "_id";
            orderBy += (asc ? " ASC" : " DESC");
            String tableName = getTableName(this.entityClass);
            c = this.database.query(tableName, null, null, null, null, null, orderBy);
        }
        if (c != null) {
            try {
                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToPosition(i);
                    // A row whose entity cannot be instantiated or filled is skipped, so the list
                    // can be shorter than getCount.
                    try {
                        T model = this.entityClass.newInstance();
                        populate(model, c);
                        models.add(model);
                    } catch (IllegalAccessException iae) {
                    } catch (InstantiationException e) {
                    }
                }
            } finally {
                // Closes the cursor even if the loop throws.
                c.close();
            }
        }
        return models;
    }

    /**
     * Returns the new row id from database.insert, or -1 for a null model or a reflection failure.
     */
    public final long insert(T model) {
        try {
            if (model == null) {
                return -1L;
            }

            ContentValues values = toContentValues(model);

            return database.insert(getTableName(this.entityClass), null, values);
        } catch (IllegalAccessException e) {
        }
        return -1L;
    }

    /**
     * Writes the non-null, non-skipped fields to the row whose primary key equals rowId. Returns
     * the number of affected rows, or -1 for a null object or a reflection failure.
     */
    public final int update(T object) {
        try {
            if (object == null) {
                return -1;
            }

            ContentValues content = toContentValues(object);

            String primaryKeyColumn = getPrimaryKeyColumn();

            String whereClause = primaryKeyColumn + "=?";

            String[] whereArgs = new String[]{String.valueOf(object.rowId)};

            return database.update(getTableName(this.entityClass), content, whereClause, whereArgs);
        } catch (IllegalAccessException e) {
        }
        return -1;
    }

    /**
     * Collects the declared fields of any visibility from entityClass and its direct superclass
     * only, with the superclass fields first. For an entity that extends BaseEntity directly, this
     * includes rowId.
     */
    public final ArrayList<Field> getAllFields() {
        ArrayList<Field> allFields = new ArrayList<Field>(Arrays.asList(entityClass.getSuperclass().getDeclaredFields()));
        allFields.addAll(new ArrayList<Field>(Arrays.asList(entityClass.getDeclaredFields())));

        return allFields;
    }
}
