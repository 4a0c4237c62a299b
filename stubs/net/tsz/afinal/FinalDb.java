// Replacement for afinal's FinalDb (afinal is not served by any registry): a small ORM over an
// SQLite database in the app's databases directory. A bean class maps to the table named after the
// class with '.' replaced by '_' (afinal's naming, e.g. com_selbevia_qzc_bean_Area); columns are
// copied into the bean's fields of the same name.
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FinalDb {
    private static final String TAG = "FinalDb";

    private final SQLiteDatabase db;
    private final boolean debug;

    private FinalDb(SQLiteDatabase db, boolean debug) {
        this.db = db;
        this.debug = debug;
    }

    /** Opens (or creates) the database file dbName in the app's databases directory. */
    public static FinalDb create(Context context, String dbName, boolean isDebug) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(dbName), null);
        return new FinalDb(db, isDebug);
    }

    /** Rows of clazz's table matching the SQL condition where (without the WHERE keyword). */
    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        String table = clazz.getName().replace('.', '_');
        if (debug) {
            Log.d(TAG, "SELECT * FROM " + table + " WHERE " + where);
        }
        List<T> list = new ArrayList<T>();
        // afinal's FinalDb creates the class's table first when it is missing; here a missing
        // table makes query throw SQLiteException.
        Cursor cursor = db.query(table, null, where, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(toBean(cursor, clazz));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static <T> T toBean(Cursor cursor, Class<T> clazz) {
        try {
            java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // A column fills only a field of exactly its name, unlike afinal, where @Property
                // can map a field to a differently named column.
                Field field = findField(clazz, cursor.getColumnName(i));
                if (field == null || cursor.isNull(i)) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(bean, cursor.getString(i));
                } else if (type == int.class || type == Integer.class) {
                    field.set(bean, cursor.getInt(i));
                } else if (type == long.class || type == Long.class) {
                    field.set(bean, cursor.getLong(i));
                } else if (type == double.class || type == Double.class) {
                    field.set(bean, cursor.getDouble(i));
                } else if (type == float.class || type == Float.class) {
                    field.set(bean, cursor.getFloat(i));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(bean, cursor.getInt(i) != 0);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot map a row to " + clazz.getName(), e);
        }
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /** Schema upgrade hook (the app's AreaManager implements it; its database has one version). */
    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
