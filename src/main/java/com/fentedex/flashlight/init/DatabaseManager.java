/*
 * Keeps one LiteOrm database handle for the app, opened from the application context on the first
 * init call and shared through liteOrm and save.
 */
package com.fentedex.flashlight.init;

import com.fentedex.flashlight.ApplicationEx;
import com.litesuits.orm.LiteOrm;

public class DatabaseManager {
    private static LiteOrm liteOrmInstance;
    private static DatabaseManager instance = null;

    private DatabaseManager() {

    }

    public static DatabaseManager getInstance() {
        synchronized (DatabaseManager.class) {
            if (instance == null) {
                instance = new DatabaseManager();
            }
        }
        return instance;
    }


    public void init() {
        if (liteOrmInstance == null) {
            liteOrmInstance = LiteOrm.newSingleInstance(ApplicationEx.getInstance(), "power_light_db_name.db");
        }
    }

    public LiteOrm liteOrm() {
        return liteOrmInstance;
    }

    public void save(Object object) {
        // init must run first, because before it the handle is null and save throws a
        // NullPointerException.
        liteOrmInstance.save(object);
    }
}
