package com.pdragon.ad;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay orders that the game recorded before it started paying for them.
 */
public class PaySqliteHelper extends SQLiteOpenHelper {

    private static PaySqliteHelper instance;

    private final Context context;

    private PaySqliteHelper(Context context) {
        super(context, "dbt_pay.db", null, 1);
        this.context = context;
    }

    /**
     * The app's one helper.
     */
    public static synchronized PaySqliteHelper a(Context context) {
        Context app = context.getApplicationContext();
        // A different application context gets a new helper, so a helper kept from an earlier
        // application is not reused.
        if (instance == null || instance.context != app) {
            instance = new PaySqliteHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // order_id is the primary key, so inserting the same order twice throws a constraint
        // error.
        db.execSQL("CREATE TABLE pay_order (order_id TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every pay order recorded in the table.
     */
    public List<j> b() {
        List<j> orders = new ArrayList<>();
        // No ORDER BY, so rows come in the order SQLite returns them; an empty table gives an
        // empty list.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT order_id FROM pay_order", null);
        try {
            while (cursor.moveToNext()) {
                j order = new j();
                order.a = cursor.getString(0);
                orders.add(order);
            }
        } finally {
            // Closed even when reading a row throws.
            cursor.close();
        }
        return orders;
    }
}
