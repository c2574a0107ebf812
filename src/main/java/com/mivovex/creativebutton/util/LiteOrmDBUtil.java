package com.mivovex.creativebutton.util;

import android.content.Context;

import com.litesuits.orm.LiteOrm;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local storage of the product and custom-type lists. createDb chooses the database that the
 * following calls on the same thread use; each database file is opened once.
 */
public class LiteOrmDBUtil {

    private static final Map<String, LiteOrm> databases = new HashMap<>();
    // per thread, so a read on a network thread and a write on the main thread cannot switch each
    // other's database between createDb and the call that follows it
    private static final ThreadLocal<LiteOrm> liteOrm = new ThreadLocal<>();

    public static void createDb(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getPath();
        synchronized (databases) {
            LiteOrm orm = databases.get(path);
            if (orm == null) {
                orm = LiteOrm.newSingleInstance(context.getApplicationContext(), dbName);
                databases.put(path, orm);
            }
            liteOrm.set(orm);
        }
    }

    /**
     * All rows in key order, as an ArrayList; empty before the first save.
     */
    public static <T> List<T> getQueryAll(Class<T> cla) {
        return liteOrm.get().query(cla);
    }

    public static void deleteAll(Class<?> cla) {
        liteOrm.get().deleteAll(cla);
    }

    public static void insertAll(Collection<?> list) {
        liteOrm.get().insert(list);
    }
}
