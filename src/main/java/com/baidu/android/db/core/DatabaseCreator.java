/*
 * Turns TableSchema subclasses into SQLite tables by reflection. Each declared field of a
 * supported type becomes a column, and resolveSQLType picks its storage class. The annotations
 * declared here add key, unique, not-null, default and index clauses. generateCreateTableSQL
 * builds one string that holds the CREATE TABLE statement followed by any CREATE INDEX statements,
 * and createTable splits that string and runs each part. upgradeTable compares the column
 * definitions stored in sqlite_master with freshly generated ones; it then either appends new
 * columns with ALTER TABLE, rebuilds the table through a copy with fewer columns, or throws a
 * RuntimeException. The class holds no state beyond constants, so every result comes from the
 * class and database passed in.
 */
package com.baidu.android.db.core;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.annotation.Annotation;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import appcontext.AppContextHolder;

import logging.Logger;

public class DatabaseCreator {
    private static final Logger log = Logger.getLogger("DatabaseCreator");

    /**
     * Appended to the table name for the copy that doTransformData builds, e.g. Note becomes
     * Note_tmp until it is renamed back.
     */
    private static final String TMP_SUFFIX = "_tmp";

    /**
     * With autoIncrement the column gets an inline PRIMARY KEY AUTOINCREMENT; otherwise it joins a
     * table-level PRIMARY KEY (...) list, so several such fields form a composite key.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface PrimaryKey {
        boolean autoIncrement();
    }

    /**
     * Fields that share the same value go into one CREATE INDEX with that name, and the columns
     * are listed in field-name order.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Index {
        String value();
    }

    /**
     * Adds UNIQUE to the column, and in upgradeTable it keeps a new field from being added with
     * ALTER TABLE.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Unique {
    }

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface NotNull {
    }

    /**
     * generateDefault reads only the member that matches the field's type. Enum fields take
     * intValue, and array, ArrayList or HashMap fields make it throw.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Default {
        boolean booleanValue() default false;

        byte byteValue() default 0;

        short shortValue() default 0;

        int intValue() default 0;

        long longValue() default 0;

        float floatValue() default 0;

        double doubleValue() default 0;

        String stringValue() default "";
    }

    /**
     * DatabaseManager.init reads this from every registered table class; a value higher than the
     * one stored in the master table makes it call the table's upgrade.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Version {
        int value();
    }

    // 注解的排序顺序为：[@PrimaryKey] -> [@Unique] -> [@NotNull] -> [@Default]
    private static final ArrayList<Type> COLUMN_PRIORITY;

    static {
        COLUMN_PRIORITY = new ArrayList<Type>();
        COLUMN_PRIORITY.add(PrimaryKey.class);
        COLUMN_PRIORITY.add(Unique.class);
        COLUMN_PRIORITY.add(NotNull.class);
        COLUMN_PRIORITY.add(Default.class);
    }

    /**
     * SQLite storage class names that resolveSQLType maps Java types onto.
     */
    private static final String COLUMN_TYPE_TEXT = "TEXT";

    private static final String COLUMN_TYPE_INTEGER = "INTEGER";

    private static final String COLUMN_TYPE_REAL = "REAL";

    private static final String COLUMN_TYPE_BLOB = "BLOB";

    /**
     * Returns null for any type not listed, and callers treat that as unsupported. ArrayList and
     * HashMap match only those exact classes, so a field declared as List or Map gets null.
     * Booleans, whole numbers and enums all share INTEGER.
     */
    private static String resolveSQLType(Class cls) {
        if (cls == String.class) {
            return COLUMN_TYPE_TEXT;
        } else if (cls == boolean.class || cls == Boolean.class) {
            return COLUMN_TYPE_INTEGER;
        } else if (cls == byte.class || cls == Byte.class) {
            return COLUMN_TYPE_INTEGER;
        } else if (cls == short.class || cls == Short.class) {
            return COLUMN_TYPE_INTEGER;
        } else if (cls == int.class || cls == Integer.class) {
            return COLUMN_TYPE_INTEGER;
        } else if (cls == long.class || cls == Long.class) {
            return COLUMN_TYPE_INTEGER;
        } else if (cls.isEnum()) {
            return COLUMN_TYPE_INTEGER;
        } else if (cls == double.class || cls == Double.class) {
            return COLUMN_TYPE_REAL;
        } else if (cls == float.class || cls == Float.class) {
            return COLUMN_TYPE_REAL;
        } else if (cls == ArrayList.class) {
            return COLUMN_TYPE_BLOB;
        } else if (cls == HashMap.class) {
            return COLUMN_TYPE_BLOB;
        } else if (cls.isArray()) {
            return COLUMN_TYPE_BLOB;
        } else if (cls.isEnum()) {
            return COLUMN_TYPE_INTEGER;
        }

        return null;
    }

    private static String generateDefault(Field field, Default annotation) {
        StringBuilder sb = new StringBuilder();

        String sqlType = resolveSQLType(field.getType());
        // Unsupported and blob types fail before any text is built, so a blob-typed field never
        // gets a DEFAULT clause.
        if (sqlType == null) {
            throw new RuntimeException("not support type: " + field.getType().getSimpleName() + " yet!");
        } else if (COLUMN_TYPE_BLOB.equals(sqlType)) {
            throw new RuntimeException("not support set default value for ArrayList,HashMap,Array");
        }

        sb.append(" DEFAULT ");
        if (field.getType() == boolean.class || field.getType() == Boolean.class) {
            if (annotation.booleanValue()) {
                sb.append("1");
            } else {
                sb.append("0");
            }
        } else if (field.getType().isEnum()) {
            sb.append(annotation.intValue());
        } else if (field.getType() == byte.class || field.getType() == Byte.class) {
            sb.append(annotation.byteValue());
        } else if (field.getType() == short.class || field.getType() == Short.class) {
            sb.append(annotation.shortValue());
        } else if (field.getType() == int.class || field.getType() == Integer.class) {
            sb.append(annotation.intValue());
        } else if (field.getType() == long.class || field.getType() == Long.class) {
            sb.append(annotation.longValue());
        } else if (field.getType() == float.class || field.getType() == Float.class) {
            sb.append(annotation.floatValue());
        } else if (field.getType() == double.class || field.getType() == Double.class) {
            sb.append(annotation.doubleValue());
        } else if (field.getType() == String.class) {
            sb.append("'");
            sb.append(annotation.stringValue().replaceAll("'", "''"));
            sb.append("'");
        }

        return sb.toString();
    }

    public static int getColumnPriority(Annotation annotation) {
        return COLUMN_PRIORITY.indexOf(annotation.getClass());
    }

    private static String generateCreateTableSQL(Class<? extends TableSchema> cls, String tableName) {
        ArrayList<String> primaryLst = new ArrayList<String>();
        HashMap<String, ArrayList<String>> indexMap = new HashMap<String, ArrayList<String>>();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE if not exists ");
        if (tableName == null) {
            tableName = cls.getSimpleName();
        }
        sb.append(tableName);
        sb.append("(");

        Field[] fields = cls.getDeclaredFields();
        // getDeclaredFields has no fixed order, so fields are sorted by name to keep the column
        // order the same on every run. It also returns static fields, which become columns too
        // when their type is supported.
        Arrays.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field o1, Field o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        for (Field field : fields) {
            StringBuilder columnStr = new StringBuilder();
            String columnName = field.getName();
            String sqlType = resolveSQLType(field.getType());
            // An unsupported field stops debug builds at once, but other builds simply leave it
            // out of the table.
            if (sqlType == null) {
                if (AppContextHolder.isDebugMode()) {
                    throw new RuntimeException(String.format("unsupported field: %s with type: %s", field.getName(), field.getType().getName()));
                } else {
                    continue;
                }
            }

            columnStr.append(columnName);
            columnStr.append(" ");
            columnStr.append(sqlType);

            Annotation[] annotations = field.getDeclaredAnnotations();
            Arrays.sort(annotations, new Comparator<Annotation>() {
                @Override
                public int compare(Annotation o1, Annotation o2) {
                    return getColumnPriority(o1) - getColumnPriority(o2);
                }
            });
            for (Annotation annotation : annotations) {
                if (annotation instanceof PrimaryKey) {
                    PrimaryKey primaryKey = (PrimaryKey) annotation;
                    if (primaryKey.autoIncrement()) {
                        columnStr.append(" PRIMARY KEY AUTOINCREMENT");
                    } else {
                        // Non-autoincrement keys are only collected here. They are written after
                        // all columns as one clause, e.g. key fields a and b give , PRIMARY KEY
                        // (a,b).
                        primaryLst.add(columnName);
                    }
                } else if (annotation instanceof Index) {
                    String indexName = ((Index) annotation).value();
                    ArrayList<String> columnsOfIndex = indexMap.get(indexName);
                    if (columnsOfIndex == null) {
                        columnsOfIndex = new ArrayList<String>();
                        indexMap.put(indexName, columnsOfIndex);
                    }
                    columnsOfIndex.add(columnName);
                } else if (annotation instanceof Unique) {
                    columnStr.append(" UNIQUE");
                } else if (annotation instanceof NotNull) {
                    columnStr.append(" NOT NULL");
                } else if (annotation instanceof Default) {
                    columnStr.append(generateDefault(field, (Default) annotation));
                }
            }

            sb.append(columnStr);
            sb.append(",");
        }

        // Removes the comma left after the last column.
        sb.deleteCharAt(sb.length() - 1);

        if (!primaryLst.isEmpty()) {
            // add primary keys
            sb.append(", PRIMARY KEY (");
            sb.append(TextUtils.join(",", primaryLst));
            sb.append(")");
        }

        sb.append(");");

        // Each index statement follows the closing ); directly, separated only by its own
        // semicolon, which is what createTable splits on. HashMap iteration gives the index
        // statements no fixed order.
        if (!indexMap.isEmpty()) {
            StringBuilder indexBuilder = new StringBuilder();

            for (Map.Entry<String, ArrayList<String>> index : indexMap.entrySet()) {
                // "if not exists": an index name is the database's, and the copy that an upgrade
                // makes of a table would otherwise clash with the old table's index.
                indexBuilder.append("CREATE INDEX if not exists ");
                indexBuilder.append(index.getKey());
                indexBuilder.append(" on ");
                indexBuilder.append(tableName);
                indexBuilder.append("(");
                indexBuilder.append(TextUtils.join(",", index.getValue()));
                indexBuilder.append(");");
            }

            sb.append(indexBuilder);
        }

        return sb.toString();
    }

    /**
     * Used both for new tables and for the _tmp copy in doTransformData; a null tableName means
     * the class's simple name.
     */
    public static void createTable(SQLiteDatabase database, Class<? extends TableSchema> cls, String tableName) {
        try {
            // execSQL runs one statement, so the CREATE TABLE and each CREATE INDEX go one by one.
            for (String statement : generateCreateTableSQL(cls, tableName).split(";(?=CREATE INDEX )")) {
                database.execSQL(statement);
            }
        } catch (SQLException e) {
            // On failure the database is closed and the exception goes on to the caller.
            database.close();
            throw e;
        }
    }

    /**
     * Rebuilds the table with the current schema and keeps the data of the columns both versions
     * share. Example: old columns id,title,note and new id,title copy id and title from Note into
     * Note_tmp; Note is then dropped and Note_tmp renamed to Note, so the values in note are lost.
     */
    private static void doTransformData(SQLiteDatabase database, Class<? extends TableSchema> cls,
            ArrayList<String> aliveColumns, ArrayList<String> allColumns) {
        String oldTableName = cls.getSimpleName();
        // Changes the caller's list in place, cutting the old names down to those still declared.
        aliveColumns.retainAll(allColumns);

        // 创建中间表
        createTable(database, cls, oldTableName + TMP_SUFFIX);
        // 迁移数据
        database.execSQL("INSERT INTO " + oldTableName + TMP_SUFFIX + "(" + TextUtils.join(",", aliveColumns)
                + ") select " + TextUtils.join(",", aliveColumns) + " from " + oldTableName);
        // 删除原表
        database.execSQL("DROP TABLE " + oldTableName);
        // 将中间表重命名为原表名
        database.execSQL("ALTER TABLE " + oldTableName + TMP_SUFFIX + " RENAME TO " + oldTableName);
    }

    // 去掉 PRIMARY KEY 约束后按逗号拆分，每列返回 [列名, 列定义]
    private static ArrayList<String[]> extractColumDefFromSQL(String sql) {
        // Keeps only the text between the first "(" and the last ")", then strips the ", PRIMARY
        // KEY (...)" clause, so composite keys take no part in the column comparison; columns that
        // ALTER TABLE added after that clause stay.
        sql = sql.substring(sql.indexOf("(") + 1, sql.lastIndexOf(")")).replaceAll(",\\s*PRIMARY KEY\\s*\\([^)]*\\)", "");

        // Each part is one column definition. For example, Note(id INTEGER PRIMARY KEY
        // AUTOINCREMENT,title TEXT) yields [id, INTEGER PRIMARY KEY AUTOINCREMENT] and [title,
        // TEXT]. The name ends at the first space, so every definition needs text after its name.
        String[] list = sql.split(",");

        ArrayList<String[]> ret = new ArrayList<String[]>();

        for (String str : list) {
            String[] pair = new String[2];
            str = str.trim();
            pair[0] = str.substring(0, str.indexOf(" ")).trim();
            pair[1] = str.substring(str.indexOf(" ")).trim();
            ret.add(pair);
        }

        return ret;
    }

    /**
     * Works on the table named after the class and returns unchanged when sqlite_master has no
     * such table. After the definition check, the outcome depends on how the column names changed:
     * nothing happens when they match, ALTER TABLE ADD COLUMN runs when columns were only added,
     * doTransformData rebuilds the table when columns were only removed, and anything else throws.
     */
    public static void upgradeTable(SQLiteDatabase database, Class<? extends TableSchema> cls) {
        String tableName = cls.getSimpleName();
        Cursor cursor = database.query("sqlite_master", new String[] { "sql" },
                "tbl_name = ? and type = ?", new String[] { tableName, "table" }, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        String oldTableSql = cursor.getString(cursor.getColumnIndex("sql"));
        cursor.close();

        String tmpTableSql = generateCreateTableSQL(cls, null);
        // Only the first statement, the CREATE TABLE, is compared; index statements play no part.
        String[] sqlList = tmpTableSql.split(";");

        ArrayList<String[]> lhsLst = extractColumDefFromSQL(oldTableSql);
        ArrayList<String[]> rhsLst = extractColumDefFromSQL(sqlList[0]);

        // 兼容性检测
        for (String[] pair : lhsLst) {
            // A column present in both versions must keep exactly the same definition text. For
            // example, age INTEGER turning into age INTEGER NOT NULL throws here, because neither
            // path below changes an existing column.
            for (String[] pair2 : rhsLst) {
                if (pair[0].equals(pair2[0])) {
                    if (!pair[1].equals(pair2[1])) {
                        throw new RuntimeException(
                                String.format("table[%s] upgrade conflict! Please check %s %s => %s %s",
                                        tableName,
                                        pair[0], pair[1],
                                        pair2[0], pair2[1]));
                    }
                }
            }
        }

        ArrayList<String> lhsColumnList = new ArrayList<String>();
        for (String[] pair : lhsLst) {
            lhsColumnList.add(pair[0]);
        }

        // The new names come from all declared fields, not from the generated SQL.
        Field[] fields = cls.getDeclaredFields();

        ArrayList<String> rhsColumnList = new ArrayList<String>(fields.length);
        for (Field filed : fields) {
            rhsColumnList.add(filed.getName());
        }

        // 老版本表字段是否为新版本表字段的超集
        boolean columnsNewIsSuperSet = lhsColumnList.containsAll(rhsColumnList);
        // 新版本表字段是否为老版本表字段的超集
        boolean columnsLhsIsSuperSet = rhsColumnList.containsAll(lhsColumnList);

        // The same columns: there is nothing to move.
        if (columnsNewIsSuperSet && columnsLhsIsSuperSet) {
            return;
        }

        // Columns were only added. Each one must be addable by ALTER TABLE, which rules out
        // PRIMARY KEY, UNIQUE, and NOT NULL without a DEFAULT. A single such field clears
        // addColumns and stops the scan, so no column is added at all.
        if (columnsLhsIsSuperSet && rhsColumnList.size() > lhsColumnList.size()) {
            rhsColumnList.removeAll(lhsColumnList);
            ArrayList<Field> addColumns = null;
skip:
            for (String columnName : rhsColumnList) {
                for (Field field : fields) {
                    if (field.getName().equals(columnName)) {
                        if (field.isAnnotationPresent(PrimaryKey.class)
                                || field.isAnnotationPresent(Unique.class)
                                || (field.isAnnotationPresent(NotNull.class)
                                && !field.isAnnotationPresent(Default.class))) {
                            addColumns = null;
                            break skip;
                        } else {
                            if (addColumns == null) {
                                addColumns = new ArrayList<Field>();
                            }

                            addColumns.add(field);
                        }

                        break;
                    }
                }
            }

            // Example: a new int field score with @Default(intValue = 5) runs ALTER TABLE Note ADD
            // COLUMN score INTEGER DEFAULT 5;
            if (addColumns != null) {
                StringBuilder sb = new StringBuilder();
                for (Field field : addColumns) {
                    sb.setLength(0);
                    sb.append("ALTER TABLE ");
                    sb.append(tableName);
                    sb.append(" ADD COLUMN ");
                    sb.append(field.getName());
                    sb.append(" ");
                    sb.append(resolveSQLType(field.getType()));
                    if (field.isAnnotationPresent(NotNull.class)) {
                        sb.append(" NOT NULL");
                    }

                    if (field.isAnnotationPresent(Default.class)) {
                        sb.append(generateDefault(field, field.getAnnotation(Default.class)));
                    }

                    sb.append(";");

                    try {
                        database.execSQL(sb.toString());
                    } catch (SQLException e) {
                        log.errorf(e, "Add new field to upgrade database failed. The SQL is: %s", sb.toString());
                        throw e;
                    }
                }
                return;
            } else {
                // Restores the full new list after removeAll. columnsNewIsSuperSet is false here,
                // since the new set is larger and contains the old one, so control reaches the
                // RuntimeException below.
                rhsColumnList.addAll(lhsColumnList);
            }
        }

        // Reached when the old name set contains the new one and is larger, meaning columns were
        // only removed.
        if (columnsNewIsSuperSet && lhsColumnList.size() > rhsColumnList.size()) {
            // there are some useless columns in old version db
            log.info("Some field were deleted by new table. Try transform data.");
            // 一些新表中已经没有的历史数据，不需要迁移
            doTransformData(database, cls, lhsColumnList, rhsColumnList);
            return;
        }

        // Cases where columns were both added and removed, such as a rename from title to name,
        // end here.
        throw new RuntimeException("Too many changes has been performed to fields of table, and we can not process automatically."
                + "Please override upgrade method of " + tableName + " to upgrade or check version.");
    }

}
