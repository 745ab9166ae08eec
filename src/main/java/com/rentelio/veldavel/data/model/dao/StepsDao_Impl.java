/*
 * Reads and writes the steps table for the StepsDao interface, using the RoomDatabase the caller
 * passes in. Each write suspends the caller through CoroutinesRoom.execute and runs in its own
 * transaction. The fixed UPDATE statements are compiled once into SharedSQLiteStatement fields and
 * borrowed for each call, while the sort update builds its SQL on every call. Reads bind their
 * arguments into a pooled RoomSQLiteQuery, run it with a cancellation signal, and turn the rows
 * into StepsData through readSteps, ordered by sort. getCurrentSteps instead returns a Flow that
 * queries again whenever the steps table changes.
 */
package com.rentelio.veldavel.data.model.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rentelio.veldavel.data.model.StepsData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room's DAO for the steps table, in the form Room generates (no annotation processor runs in this
 * build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StepsDao_Impl implements StepsDao {
  // The database that every query and transaction runs against; the adapter and the shared
  // statements below are bound to it.
  private final RoomDatabase __db;

  // Inserts one StepsData by binding its nine fields in column order; only insertSteps uses it.
  private final EntityInsertionAdapter<StepsData> __insertionAdapterOfStepsData;

  // One compiled UPDATE reused across uncheck calls: acquire hands it out and release returns it,
  // so every call must release it in a finally.
  private final SharedSQLiteStatement __preparedStmtOfUncheck;

  // Shared the same way as the uncheck statement, for updateSteps.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSteps;

  public StepsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStepsData = new EntityInsertionAdapter<StepsData>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // An id of 0 binds as NULL through nullif, so SQLite assigns a new one.
        return "INSERT OR REPLACE INTO `steps` (`id`,`title`,`data`,`name`,`macAddress`,`direction`,`sort`,`createTime`,`isSelected`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StepsData entity) {
        // Columns are bound by position, so this order must match the INSERT's column list, from
        // id at 1 to isSelected at 9. With id 5 and a row 5 already present, OR REPLACE deletes
        // that row and writes this one under id 5.
        statement.bindLong(1, entity.getId());
        // Title, data, name and macAddress go through bindString with no null branch, so the
        // entity's strings must be set.
        statement.bindString(2, entity.getTitle());
        statement.bindString(3, entity.getData());
        statement.bindString(4, entity.getName());
        statement.bindString(5, entity.getMacAddress());
        statement.bindLong(6, entity.getDirection());
        statement.bindLong(7, entity.getSort());
        statement.bindLong(8, entity.getCreateTime());
        // SQLite has no boolean type, so true is stored as 1 and false as 0; readSteps turns any
        // nonzero value back into true.
        final int _tmp = entity.isSelected() ? 1 : 0;
        statement.bindLong(9, _tmp);
      }
    };
    this.__preparedStmtOfUncheck = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Writes the given checked value, whatever the method's name suggests, to every row with
        // that name and direction, not to a single step.
        final String _query = "UPDATE steps SET isSelected = ? WHERE name = ? AND direction = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSteps = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Rows are found by name, sort and direction rather than by id; every row that matches all
        // three gets the new title, data, macAddress and isSelected.
        final String _query = "UPDATE steps SET title = ?, data = ?, macAddress = ?, isSelected = ? WHERE name = ? AND sort = ? AND direction = ?";
        return _query;
      }
    };
  }

  // Returns the row id SQLite assigned or kept: for an entity with id 0 it is the new id,
  // otherwise it is the entity's own id.
  @Override
  public Object insertSteps(final StepsData stepsData,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The insert runs in its own transaction; if it throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the insert back.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfStepsData.insertAndReturnId(stepsData);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the number of rows changed, or 0 when no step matches the name and direction.
  @Override
  public Object uncheck(final boolean checked, final String name, final int direction,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // Arguments are bound before the transaction starts; the statement goes back to the shared
        // holder in the outer finally, even when the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUncheck.acquire();
        _stmt.bindLong(1, checked ? 1 : 0);
        _stmt.bindString(2, name);
        _stmt.bindLong(3, direction);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUncheck.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateSteps(final String title, final String data, final String macAddress,
      final String name, final int sort, final int direction, final boolean checked,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // Placeholders run title, data, macAddress, isSelected, then the WHERE values name, sort
        // and direction. The parameter list puts checked last, so binding by position must follow
        // the SQL, not the signature.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSteps.acquire();
        _stmt.bindString(1, title);
        _stmt.bindString(2, data);
        _stmt.bindString(3, macAddress);
        _stmt.bindLong(4, checked ? 1 : 0);
        _stmt.bindString(5, name);
        _stmt.bindLong(6, sort);
        _stmt.bindLong(7, direction);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateSteps.release(_stmt);
        }
      }
    }, $completion);
  }

  // Gives every listed id the same sort value and returns how many rows changed.
  @Override
  public Object updateSortForIds(final int sort, final List<Long> ids,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // One placeholder per id, so the statement is compiled for each call.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE steps SET sort = ? WHERE id IN (");
        final int _inputSize = ids.size();
        // For ids [3, 8, 9] this appends ?,?,? so the SQL ends IN (?,?,?); sort binds at 1 and the
        // ids bind at 2, 3 and 4.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, sort);
        _argIndex = 2;
        for (Long _item : ids) {
          // A null id binds as NULL, which matches no row, because id IN (NULL) is never true.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex ++;
        }
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object isCustomStepsExists(final String name, final int direction,
      final Continuation<? super Boolean> $completion) {
    // EXISTS yields exactly one row holding 1 or 0, so the cursor check below reads a single int.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM steps WHERE name = ? AND direction = ? LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    _statement.bindLong(2, direction);
    // The signal lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      @NonNull
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Gives false when the cursor is empty, so the method never returns null.
          return _cursor.moveToFirst() && _cursor.getInt(0) != 0;
        } finally {
          _cursor.close();
          // The pooled query is released only after the cursor closes, since this single run uses
          // it up.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every step saved under this pump name, from any address, in ascending sort order.
  @Override
  public Object getSteps(final String deviceName,
      final Continuation<? super List<StepsData>> $completion) {
    final String _sql = "SELECT * FROM steps WHERE name=? ORDER BY sort ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (deviceName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, deviceName);
    }
    return querySteps(_statement, $completion);
  }

  @Override
  public Object getSteps(final String deviceName, final String leftDeviceAddress,
      final String rightDeviceAddress, final Continuation<? super List<StepsData>> $completion) {
    // Returns the steps of one name saved for either of two addresses; a null address matches
    // nothing, because = never holds against NULL.
    final String _sql = "SELECT * FROM steps WHERE name=? AND (macAddress=? or macAddress=?) ORDER BY sort ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    if (deviceName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, deviceName);
    }
    if (leftDeviceAddress == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, leftDeviceAddress);
    }
    if (rightDeviceAddress == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, rightDeviceAddress);
    }
    return querySteps(_statement, $completion);
  }

  // Runs a one-shot list query for both getSteps overloads and releases the statement afterwards,
  // so each statement passed in must serve only this call.
  private Object querySteps(final RoomSQLiteQuery _statement,
      final Continuation<? super List<StepsData>> $completion) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<StepsData>>() {
      @Override
      @NonNull
      public List<StepsData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readSteps(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<StepsData>> getCurrentSteps(final String deviceName) {
    final String _sql = "SELECT * FROM steps WHERE name=? AND isSelected=1 ORDER BY sort ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (deviceName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, deviceName);
    }
    // The flow runs the query again whenever Room reports a write to the steps table. For this
    // reason the statement is kept for every run and released only when the callable is finalized.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"steps"}, new Callable<List<StepsData>>() {
      @Override
      @NonNull
      public List<StepsData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readSteps(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Column indexes are looked up by name, so the column order of SELECT * does not matter, and a
  // missing column throws. The list is sized from the cursor's count, and rows keep the query's
  // order.
  private static List<StepsData> readSteps(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
    final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
    final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
    final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
    final List<StepsData> _result = new ArrayList<StepsData>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      _result.add(new StepsData(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfTitle),
          _cursor.getString(_cursorIndexOfData), _cursor.getString(_cursorIndexOfName),
          _cursor.getString(_cursorIndexOfMacAddress), _cursor.getInt(_cursorIndexOfDirection),
          _cursor.getInt(_cursorIndexOfSort), _cursor.getLong(_cursorIndexOfCreateTime),
          _cursor.getInt(_cursorIndexOfIsSelected) != 0));
    }
    return _result;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No converter classes are needed, because booleans are mapped to ints in place.
    return Collections.emptyList();
  }
}
