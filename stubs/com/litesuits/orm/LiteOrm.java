// Stand-in for LiteOrm (com.litesuits.orm), which is not available here: a small replacement on Android's own SQLite.
// One table per class, one column per field; the @PrimaryKey field is the object's own key.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {
    private final SQLiteOpenHelper helper;
    private final Set<Class<?>> createdTables = new HashSet<>();

    private LiteOrm(Context context, String dbName) {
        helper = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Each class's table is made on its first use.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context, dbName);
    }

    /**
     * Inserts the object, or replaces the stored row with the same primary key. Returns the row id.
     */
    public long save(Object entity) {
        Class<?> claxx = entity.getClass();
        SQLiteDatabase db = database(claxx);
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(claxx)) {
                put(values, field, field.get(entity));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return db.insertWithOnConflict(tableName(claxx), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes the row with the object's primary key. Returns the number of rows deleted.
     */
    public int delete(Object entity) {
        Class<?> claxx = entity.getClass();
        Field key = primaryKey(claxx);
        try {
            return database(claxx).delete(tableName(claxx), quote(key.getName()) + "=?",
                    new String[]{String.valueOf(key.get(entity))});
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when no row has this key.
     */
    public <T> T queryById(long id, Class<T> claxx) {
        ArrayList<T> list = query(claxx, quote(primaryKey(claxx).getName()) + "=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(claxx, null, null);
    }

    private <T> ArrayList<T> query(Class<T> claxx, String selection, String[] selectionArgs) {
        ArrayList<T> list = new ArrayList<>();
        List<Field> fields = columns(claxx);
        Cursor cursor = database(claxx).query(tableName(claxx), null, selection, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                T entity;
                try {
                    Constructor<T> constructor = claxx.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    entity = constructor.newInstance();
                    for (Field field : fields) {
                        Object value = read(cursor, cursor.getColumnIndexOrThrow(field.getName()), field);
                        // A NULL column leaves a primitive field at its default.
                        if (value != null || !field.getType().isPrimitive()) {
                            field.set(entity, value);
                        }
                    }
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                list.add(entity);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Opens the database and creates the class's table on first use.
     */
    private synchronized SQLiteDatabase database(Class<?> claxx) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!createdTables.contains(claxx)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName(claxx))).append(" (");
            List<Field> fields = columns(claxx);
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(quote(field.getName())).append(' ').append(columnType(field));
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    sql.append(" PRIMARY KEY");
                }
                if (field.isAnnotationPresent(NotNull.class)) {
                    sql.append(" NOT NULL");
                }
            }
            db.execSQL(sql.append(')').toString());
            createdTables.add(claxx);
        }
        return db;
    }

    private static String tableName(Class<?> claxx) {
        return claxx.getName().replace('.', '_').replace('$', '_');
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    /**
     * The stored fields of the class and its superclasses: all but static, transient and synthetic ones.
     */
    private static List<Field> columns(Class<?> claxx) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> claxx) {
        for (Field field : columns(claxx)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException("No @PrimaryKey field in " + claxx.getName());
    }

    private static boolean isIntegral(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class;
    }

    private static String columnType(Field field) {
        Class<?> type = field.getType();
        if (isIntegral(type)) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type.isEnum() || enumElementType(field) != null) {
            return "TEXT";
        }
        return "BLOB";
    }

    /**
     * The enum type of a list field such as ArrayList&lt;SomeEnum&gt;, or null for any other field.
     */
    private static Class<?> enumElementType(Field field) {
        Type generic = field.getGenericType();
        if (field.getType().isAssignableFrom(ArrayList.class) && generic instanceof ParameterizedType) {
            Type element = ((ParameterizedType) generic).getActualTypeArguments()[0];
            if (element instanceof Class && ((Class<?>) element).isEnum()) {
                return (Class<?>) element;
            }
        }
        return null;
    }

    private static void put(ContentValues values, Field field, Object value) {
        String column = quote(field.getName());
        String type = columnType(field);
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (type.equals("INTEGER")) {
            values.put(column, ((Number) value).longValue());
        } else if (type.equals("REAL")) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Enum) {
            values.put(column, ((Enum<?>) value).name());
        } else if (type.equals("TEXT")) {
            // a list of enums, stored as its comma-joined names
            List<String> names = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                names.add(((Enum<?>) item).name());
            }
            values.put(column, TextUtils.join(",", names));
        } else {
            values.put(column, serialize(value));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Cursor cursor, int index, Field field) {
        if (cursor.isNull(index)) {
            return null;
        }
        Class<?> type = field.getType();
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == String.class) {
            return cursor.getString(index);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class) type, cursor.getString(index));
        }
        Class<?> elementType = enumElementType(field);
        if (elementType != null) {
            ArrayList<Object> list = new ArrayList<>();
            String joined = cursor.getString(index);
            if (!joined.isEmpty()) {
                for (String name : joined.split(",")) {
                    list.add(Enum.valueOf((Class) elementType, name));
                }
            }
            return list;
        }
        return deserialize(cursor.getBlob(index));
    }

    private static byte[] serialize(Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object deserialize(byte[] data) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
