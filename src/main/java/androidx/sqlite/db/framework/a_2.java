package androidx.sqlite.db.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;

import query.QueryBindings;

/**
 * Cursor factory that delegates to one of two static builders, chosen by kind; the cast of b must
 * match the kind or newCursor throws ClassCastException.
 */
public final class a_2
        implements SQLiteDatabase.CursorFactory
{
    // a selects how b is used to create the cursor
    @Override
    public final Cursor newCursor(SQLiteDatabase database,
                                  SQLiteCursorDriver driver,
                                  String table,
                                  SQLiteQuery query)
    {
        switch(this.a)
        {
            // Every kind except 0 expects b to be a QueryBindings.
            default:
                return FrameworkSQLiteDatabase.t((QueryBindings)this.b,
                         database,
                         driver,
                         table,
                         query);

            case 0:  // '\0'
                return FrameworkSQLiteDatabase.s((SupportSQLiteQuery)this.b,
                         database,
                         driver,
                         table,
                         query);
        }
    }
    /**
     * Here kind comes first, the opposite of the Runnable classes in this program.
     */
    public a_2(int kind0, Object source)
    {
        this.a = kind0;
        this.b = source;
    }
    public final int a;
    public final Object b;
}
