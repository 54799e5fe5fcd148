// Stand-in for LitePal 3.x (org.litepal), which the registry doesn't serve.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Xml;

import org.litepal.crud.LitePalSupport;
import org.litepal.exceptions.DatabaseGenerateException;
import org.litepal.exceptions.LitePalSupportException;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A small ORM over SQLiteDatabase, with the static calls the app makes.
 * <p>
 * The database name, version and entity classes come from assets/litepal.xml
 * ({@code <litepal><dbname value=".."/><version value=".."/><list><mapping class=".."/></list></litepal>});
 * listed classes that aren't there at run time are skipped. Each entity class gets a table named by
 * its simple name, with an "id" row id column and a column per non-static, non-transient field of
 * type String, int, long, boolean, double or float (boxed ones too). A field holding another entity
 * is stored as that entity's row id in a column "&lt;its class&gt;_id"; a List of entities is stored
 * as "&lt;owner class&gt;_id" in the children's table, set when the owner is saved (the children must
 * have been saved first, as with LitePal). Eager finds fill both kinds in, one level deep; plain
 * finds leave them as the constructor set them. Tables and columns are created when first needed.
 * Conditions take LitePal's form: conditions[0] is an SQL where clause with ? marks, the rest are
 * its arguments.
 */
public class LitePal {

    private static final String TAG = "LitePal";

    private static final Field BASE_OBJ_ID;

    static {
        try {
            BASE_OBJ_ID = LitePalSupport.class.getDeclaredField("baseObjId");
            BASE_OBJ_ID.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Context context;
    private static SQLiteOpenHelper helper;
    /** Lower-case column names of each table checked since the database was opened. */
    private static final Map<String, Set<String>> tableColumns = new HashMap<>();

    /** Keeps the application context; the database opens on first use. */
    public static synchronized void initialize(Context context) {
        Context application = context.getApplicationContext();
        LitePal.context = application != null ? application : context;
        if (helper != null) {
            helper.close();
        }
        helper = null;
        tableColumns.clear();
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /** All rows of the class's table, or only those with the given ids. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        return findAll(modelClass, false, ids);
    }

    public static <T> List<T> findAll(Class<T> modelClass, boolean isEager, long... ids) {
        if (ids == null || ids.length == 0) {
            return query(modelClass, isEager, null);
        }
        String[] conditions = new String[ids.length + 1];
        StringBuilder clause = new StringBuilder("id in (");
        for (int i = 0; i < ids.length; i++) {
            clause.append(i == 0 ? "?" : ", ?");
            conditions[i + 1] = String.valueOf(ids[i]);
        }
        conditions[0] = clause.append(")").toString();
        return query(modelClass, isEager, conditions);
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = openTable(modelClass);
        return db.delete(modelClass.getSimpleName(), clause(conditions), args(conditions));
    }

    /** The values' keys are column names, i.e. field names. */
    public static synchronized int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        SQLiteDatabase db = openTable(modelClass);
        return db.update(modelClass.getSimpleName(), values, clause(conditions), args(conditions));
    }

    /**
     * Saves every object (see LitePalSupport.save()) in one transaction; returns false and keeps
     * nothing when one fails.
     */
    public static synchronized <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return true;
        }
        SQLiteDatabase db = database();
        db.beginTransaction();
        try {
            for (T model : collection) {
                if (model != null) {
                    save(db, model);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // tables or columns made inside the transaction are rolled back too
            tableColumns.clear();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    static synchronized <T> List<T> query(Class<T> modelClass, boolean isEager, String[] conditions) {
        SQLiteDatabase db = openTable(modelClass);
        List<T> list = new ArrayList<>();
        Cursor cursor = db.query(modelClass.getSimpleName(), null, clause(conditions), args(conditions), null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(load(db, cursor, modelClass, isEager));
            }
        } catch (ReflectiveOperationException e) {
            throw new LitePalSupportException("can't load " + modelClass.getName(), e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static <T> T load(SQLiteDatabase db, Cursor cursor, Class<T> modelClass, boolean isEager) throws ReflectiveOperationException {
        T model = newInstance(modelClass);
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        BASE_OBJ_ID.setLong(model, id);
        for (Field field : fields(modelClass)) {
            Class<?> type = field.getType();
            if (sqlType(type) != null) {
                int index = cursor.getColumnIndex(field.getName());
                if (index >= 0 && !cursor.isNull(index)) {
                    field.set(model, read(cursor, index, type));
                } else if (index >= 0 && !type.isPrimitive()) {
                    field.set(model, null);
                }
            } else if (isEager && isEntity(type)) {
                int index = cursor.getColumnIndex(foreignKey(type));
                if (index >= 0 && !cursor.isNull(index)) {
                    List<?> found = query(type, false, new String[]{"id = ?", cursor.getString(index)});
                    field.set(model, found.isEmpty() ? null : found.get(0));
                }
            } else if (isEager) {
                Class<?> child = entityOfList(field);
                String foreignKey = foreignKey(modelClass);
                ensureColumn(openTable(child), child.getSimpleName(), foreignKey, "integer");
                field.set(model, new ArrayList<>(query(child, false, new String[]{foreignKey + " = ?", String.valueOf(id)})));
            }
        }
        return model;
    }

    /** Inserts the object, or updates its row when it has one (inserts again when that row is gone). */
    private static void save(SQLiteDatabase db, LitePalSupport model) throws ReflectiveOperationException {
        Class<?> modelClass = model.getClass();
        String table = modelClass.getSimpleName();
        ensureTable(db, modelClass);
        ContentValues values = new ContentValues();
        List<Field> lists = new ArrayList<>();
        for (Field field : fields(modelClass)) {
            Object value = field.get(model);
            if (sqlType(field.getType()) != null) {
                put(values, field.getName(), value);
            } else if (isEntity(field.getType())) {
                long associatedId = value == null ? 0 : BASE_OBJ_ID.getLong(value);
                put(values, foreignKey(field.getType()), associatedId > 0 ? associatedId : null);
            } else {
                lists.add(field);
            }
        }
        long id = BASE_OBJ_ID.getLong(model);
        if (id <= 0 || db.update(table, values, "id = ?", new String[]{String.valueOf(id)}) == 0) {
            id = db.insertOrThrow(table, "id", values);
            BASE_OBJ_ID.setLong(model, id);
        }
        // When two entities each hold a List of the other, this still writes a foreign key column
        // into each child's table, unlike LitePal, which keeps such many-to-many links in an
        // intermediate table.
        for (Field field : lists) {
            Class<?> child = entityOfList(field);
            String foreignKey = foreignKey(modelClass);
            ensureTable(db, child);
            ensureColumn(db, child.getSimpleName(), foreignKey, "integer");
            ContentValues link = new ContentValues();
            link.putNull(foreignKey);
            db.update(child.getSimpleName(), link, foreignKey + " = ?", new String[]{String.valueOf(id)});
            Collection<?> children = (Collection<?>) field.get(model);
            if (children == null) {
                continue;
            }
            link.put(foreignKey, id);
            for (Object item : children) {
                if (item != null && BASE_OBJ_ID.getLong(item) > 0) {
                    db.update(child.getSimpleName(), link, "id = ?", new String[]{String.valueOf(BASE_OBJ_ID.getLong(item))});
                }
            }
        }
    }

    private static synchronized SQLiteDatabase database() {
        if (helper == null) {
            if (context == null) {
                throw new DatabaseGenerateException("LitePal.initialize(Context) was not called", null);
            }
            String name = null;
            int version = 1;
            List<String> classNames = new ArrayList<>();
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String value = parser.getAttributeValue(null, "value");
                    if ("dbname".equals(parser.getName())) {
                        name = value.trim();
                    } else if ("version".equals(parser.getName())) {
                        version = Integer.parseInt(value.trim());
                    } else if ("mapping".equals(parser.getName())) {
                        classNames.add(parser.getAttributeValue(null, "class").trim());
                    }
                }
                if (name == null || name.isEmpty()) {
                    throw new IllegalArgumentException("no dbname");
                }
            } catch (Exception e) {
                throw new DatabaseGenerateException("can't read assets/litepal.xml", e);
            }
            helper = new SQLiteOpenHelper(context, name.endsWith(".db") ? name : name + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                // Upgrading drops nothing here, so columns of removed fields and tables of classes
                // no longer mapped stay, unlike LitePal, which removes them when the version
                // rises.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // tables gain missing columns when first used
                }
            };
            for (String className : classNames) {
                try {
                    ensureTable(helper.getWritableDatabase(), Class.forName(className));
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, "mapped class " + className + " not found, skipped");
                }
            }
        }
        return helper.getWritableDatabase();
    }

    /** Opens the database and makes sure modelClass's table has all its columns. */
    private static SQLiteDatabase openTable(Class<?> modelClass) {
        SQLiteDatabase db = database();
        ensureTable(db, modelClass);
        return db;
    }

    private static synchronized void ensureTable(SQLiteDatabase db, Class<?> modelClass) {
        String table = modelClass.getSimpleName();
        if (tableColumns.containsKey(table)) {
            return;
        }
        try {
            db.execSQL("create table if not exists \"" + table + "\" (id integer primary key autoincrement)");
            Set<String> columns = new HashSet<>();
            Cursor cursor = db.rawQuery("pragma table_info(\"" + table + "\")", null);
            try {
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
                }
            } finally {
                cursor.close();
            }
            tableColumns.put(table, columns);
            for (Field field : fields(modelClass)) {
                if (sqlType(field.getType()) != null) {
                    ensureColumn(db, table, field.getName(), sqlType(field.getType()));
                } else if (isEntity(field.getType())) {
                    ensureColumn(db, table, foreignKey(field.getType()), "integer");
                }
            }
        } catch (SQLException e) {
            tableColumns.remove(table);
            throw new DatabaseGenerateException("can't create table " + table, e);
        }
    }

    private static synchronized void ensureColumn(SQLiteDatabase db, String table, String column, String sqlType) {
        Set<String> columns = tableColumns.get(table);
        if (!columns.contains(column.toLowerCase(Locale.ROOT))) {
            db.execSQL("alter table \"" + table + "\" add column \"" + column + "\" " + sqlType);
            columns.add(column.toLowerCase(Locale.ROOT));
        }
    }

    /** The stored fields: simple types, entities and lists of entities, superclasses' included. */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // @Column annotations are not read here, so a field marked ignore is still stored
                // and unique or default-value settings are not applied, unlike LitePal.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                if (sqlType(field.getType()) != null || isEntity(field.getType()) || entityOfList(field) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Fields of type Date, short, byte, char or byte[] get null here, so they are neither stored
     * nor loaded, unlike LitePal, which maps them to columns.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "text";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "integer";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "real";
        }
        return null;
    }

    private static boolean isEntity(Class<?> type) {
        return LitePalSupport.class.isAssignableFrom(type);
    }

    /** The entity class of a List-of-entities field, else null. */
    private static Class<?> entityOfList(Field field) {
        if (!Collection.class.isAssignableFrom(field.getType()) || !(field.getGenericType() instanceof ParameterizedType)) {
            return null;
        }
        Type element = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        return element instanceof Class && isEntity((Class<?>) element) ? (Class<?>) element : null;
    }

    private static String foreignKey(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT) + "_id";
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getFloat(index);
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, ((Number) value).longValue());
        }
    }

    /** Entities need no default constructor: the one with fewest parameters gets neutral values. */
    private static <T> T newInstance(Class<T> modelClass) throws ReflectiveOperationException {
        Constructor<?> fewest = null;
        for (Constructor<?> constructor : modelClass.getDeclaredConstructors()) {
            if (fewest == null || constructor.getParameterTypes().length < fewest.getParameterTypes().length) {
                fewest = constructor;
            }
        }
        Class<?>[] types = fewest.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0) : types[i] == String.class ? "" : null;
        }
        fewest.setAccessible(true);
        return modelClass.cast(fewest.newInstance(args));
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
