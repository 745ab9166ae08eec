/*
 * Implements RecordDao with Room over the records table. The constructor builds three write
 * adapters once; insertSuckRecord, delete and updateRecord run them inside a transaction and
 * resume with a row id or an affected-row count. Each read method builds its SQL, binds arguments
 * into a pooled statement, runs a Callable through CoroutinesRoom with a cancellation signal, and
 * maps the cursor to entities, stats objects or strings. It then closes the cursor and releases
 * the statement in a finally block. Day, month and year keys come from date, read as Unix seconds,
 * shifted eight hours ahead and printed without zero padding, such as "2024-3-5".
 */
package com.rentelio.veldavel.data.model.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rentelio.veldavel.data.model.SuckRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordDao_Impl implements RecordDao {
  // The one database handle that every adapter, transaction and query below runs against; it is
  // set once in the constructor and never replaced.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for each insert; its SQL text and its bind order are
  // defined together below, so the two must change as a pair.
  private final EntityInsertionAdapter<SuckRecord> __insertionAdapterOfSuckRecord;

  // Deletes by primary key only; every other field of the entity passed in is ignored.
  private final EntityDeletionOrUpdateAdapter<SuckRecord> __deletionAdapterOfSuckRecord;

  // Rewrites all eleven columns of the row whose id matches the entity's id; used by updateRecord.
  private final EntityDeletionOrUpdateAdapter<SuckRecord> __updateAdapterOfSuckRecord;

  // Creates the three write adapters against the given database. No query runs here; each adapter
  // only supplies its SQL text and how to bind one entity to it.
  public RecordDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSuckRecord = new EntityInsertionAdapter<SuckRecord>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite receives no explicit id for an entity
        // whose id is 0, while any nonzero id is written as given. OR REPLACE means a row that
        // already holds that id is replaced instead of raising a constraint error.
        return "INSERT OR REPLACE INTO `records` (`id`,`deviceName`,`leftMacAddress`,`rightMacAddress`,`left`,`right`,`milkUnit`,`date`,`endTime`,`totalTime`,`createTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SuckRecord entity) {
        // Parameter indexes follow the column list in the SQL above, from 1 for id to 11 for
        // createTime; adding or reordering a column means changing both places.
        statement.bindLong(1, entity.getId());
        // The three text fields may be null and are then bound as SQL NULL; bindString is only
        // reached with a non-null value.
        if (entity.getDeviceName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDeviceName());
        }
        if (entity.getLeftMacAddress() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLeftMacAddress());
        }
        if (entity.getRightMacAddress() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getRightMacAddress());
        }
        // left and right go in as doubles, so the float values widen without loss; the readers
        // below narrow them back with getFloat.
        statement.bindDouble(5, entity.getLeft());
        statement.bindDouble(6, entity.getRight());
        statement.bindLong(7, entity.getMilkUnit());
        statement.bindLong(8, entity.getDate());
        statement.bindLong(9, entity.getEndTime());
        statement.bindLong(10, entity.getTotalTime());
        statement.bindLong(11, entity.getCreateTime());
      }
    };
    this.__deletionAdapterOfSuckRecord = new EntityDeletionOrUpdateAdapter<SuckRecord>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM `records` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SuckRecord entity) {
        // Only the id is bound, matching the single placeholder; when no row has that id nothing
        // is deleted and the count is 0.
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfSuckRecord = new EntityDeletionOrUpdateAdapter<SuckRecord>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint failure raise an error and undo this statement's
        // change. The twelfth placeholder, in the WHERE clause, selects the row to rewrite.
        return "UPDATE OR ABORT `records` SET `id` = ?,`deviceName` = ?,`leftMacAddress` = ?,`rightMacAddress` = ?,`left` = ?,`right` = ?,`milkUnit` = ?,`date` = ?,`endTime` = ?,`totalTime` = ?,`createTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SuckRecord entity) {
        // Indexes 1 to 11 bind the SET columns in the same order as the insert adapter uses.
        statement.bindLong(1, entity.getId());
        if (entity.getDeviceName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDeviceName());
        }
        if (entity.getLeftMacAddress() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLeftMacAddress());
        }
        if (entity.getRightMacAddress() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getRightMacAddress());
        }
        statement.bindDouble(5, entity.getLeft());
        statement.bindDouble(6, entity.getRight());
        statement.bindLong(7, entity.getMilkUnit());
        statement.bindLong(8, entity.getDate());
        statement.bindLong(9, entity.getEndTime());
        statement.bindLong(10, entity.getTotalTime());
        statement.bindLong(11, entity.getCreateTime());
        // The id is bound a second time for the WHERE clause; since it equals the value set at
        // index 1, the row keeps its key. An entity whose id matches no row updates nothing.
        statement.bindLong(12, entity.getId());
      }
    };
  }

  // Inserts or replaces one record and resumes the caller with the row id reported for the written
  // row.
  @Override
  public Object insertSuckRecord(final SuckRecord r,
      final Continuation<? super Long> $completion) {
    // The true flag runs the callable on Room's transaction dispatcher, and the calling coroutine
    // suspends until it finishes instead of blocking its thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The insert commits only if setTransactionSuccessful is reached; if the adapter throws,
        // endTransaction in the finally block rolls it back and the exception propagates to the
        // caller.
        __db.beginTransaction();
        try {
          // insertAndReturnId executes the statement bound with r and returns the row id SQLite
          // reports for that insert.
          long _result = __insertionAdapterOfSuckRecord.insertAndReturnId(r);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes the row whose id equals suckRecord's id and resumes with how many rows were removed, 0
  // when no row has that id.
  @Override
  public Object delete(final SuckRecord suckRecord,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // Same commit-or-rollback pattern as insertSuckRecord: a failure inside handle leaves the
        // table unchanged.
        __db.beginTransaction();
        try {
          int _total = __deletionAdapterOfSuckRecord.handle(suckRecord);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getRecordId(final long id,
      final Continuation<? super Long> $completion) {
    // The value is compared with the id column. The
    // result is the id itself when a row has it, or null otherwise.
    final String _sql = "SELECT id FROM records WHERE id = ? LIMIT 1";
    // acquire takes a statement with one argument slot from Room's shared pool; release in the
    // finally block hands it back after the cursor closes, and it must not be touched after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The signal goes with the read so that cancelling the calling coroutine can abort a query
    // that is still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction is opened; the single SELECT runs on Room's query dispatcher.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @Nullable
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // With no matching row moveToFirst fails and the result is null; the isNull check covers
          // a NULL in the id column.
          if(_cursor.moveToFirst()) {
            if(_cursor.isNull(0)) {
              return null;
            } else {
              return _cursor.getLong(0);
            }
          } else {
            return null;
          }
        } finally {
          // The cursor is closed before the statement goes back to the pool, on success and on any
          // exception alike.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Finds a record by its exact start, duration and end values and resumes with its id, or null
  // when none matches. With LIMIT 1 and no ORDER BY, if several rows share all three values, which
  // of their ids comes back is not fixed.
  @Override
  public Object getRecordId(final long startTime, final int totalTime, final int endTime,
      final Continuation<? super Long> $completion) {
    final String _sql = "SELECT id FROM records WHERE date = ? AND totalTime = ? AND endTime = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // startTime is compared with the date column; totalTime and endTime are ints widened to long
    // for binding.
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, totalTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      @Nullable
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          if(_cursor.moveToFirst()) {
            if(_cursor.isNull(0)) {
              return null;
            } else {
              return _cursor.getLong(0);
            }
          } else {
            return null;
          }
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Overwrites every column of the row with suckRecord's id and resumes with the number of rows
  // changed, 0 if the id is not in the table.
  @Override
  public Object updateRecord(final SuckRecord suckRecord,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // Same commit-or-rollback pattern as the other two writes.
        __db.beginTransaction();
        try {
          int _total = __updateAdapterOfSuckRecord.handle(suckRecord);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns all records of one calendar day, newest start first, where the day is computed from
  // date shifted eight hours ahead of UTC; time must be in the same unpadded year-month-day form
  // the SQL builds.
  @Override
  public Object getDailyRecords(final String time,
      final Continuation<? super List<SuckRecord>> $completion) {
    // Each row's date, read as Unix seconds, is shifted eight hours and printed as year-month-day
    // with no zero padding. For example date 0 gives "1970-1-1" and date 57600, sixteen hours
    // later, gives "1970-1-2", so days roll over at 16:00 UTC. A padded key such as "1970-01-02"
    // never matches.
    final String _sql = "\n"
            + "        SELECT * \n"
            + "        FROM records \n"
            + "        WHERE printf('%d-%d-%d',\n"
            + "            strftime('%Y', date, 'unixepoch', '+8 hours'),\n"
            + "            CAST(strftime('%m', date, 'unixepoch', '+8 hours') AS INTEGER),\n"
            + "            CAST(strftime('%d', date, 'unixepoch', '+8 hours') AS INTEGER)\n"
            + "        ) = ? \n"
            + "        ORDER BY date DESC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null time binds NULL, and an equality test against NULL is never true, so the result is
    // then an empty list.
    if (time == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, time);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SuckRecord>>() {
      @Override
      @NonNull
      public List<SuckRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // With SELECT * the positions come from the table layout, so each index is looked up by
          // name once before the loop; a missing column throws instead of silently reading the
          // wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfLeftMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "leftMacAddress");
          final int _cursorIndexOfRightMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "rightMacAddress");
          final int _cursorIndexOfLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "left");
          final int _cursorIndexOfRight = CursorUtil.getColumnIndexOrThrow(_cursor, "right");
          final int _cursorIndexOfMilkUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "milkUnit");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfTotalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "totalTime");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          // getCount sizes the list to the row count up front; an empty result gives an empty
          // list, never null.
          final List<SuckRecord> _result = new ArrayList<SuckRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SuckRecord _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDeviceName;
            if (_cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            }
            final String _tmpLeftMacAddress;
            if (_cursor.isNull(_cursorIndexOfLeftMacAddress)) {
              _tmpLeftMacAddress = null;
            } else {
              _tmpLeftMacAddress = _cursor.getString(_cursorIndexOfLeftMacAddress);
            }
            final String _tmpRightMacAddress;
            if (_cursor.isNull(_cursorIndexOfRightMacAddress)) {
              _tmpRightMacAddress = null;
            } else {
              _tmpRightMacAddress = _cursor.getString(_cursorIndexOfRightMacAddress);
            }
            final float _tmpLeft;
            // The stored REAL values are narrowed to float here, so they may differ slightly from
            // what the SQL arithmetic in the stats queries sees.
            _tmpLeft = _cursor.getFloat(_cursorIndexOfLeft);
            final float _tmpRight;
            _tmpRight = _cursor.getFloat(_cursorIndexOfRight);
            final int _tmpMilkUnit;
            _tmpMilkUnit = _cursor.getInt(_cursorIndexOfMilkUnit);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final int _tmpEndTime;
            // endTime and totalTime are read as int while date and createTime are read as long,
            // matching the types the entity constructor takes.
            _tmpEndTime = _cursor.getInt(_cursorIndexOfEndTime);
            final int _tmpTotalTime;
            _tmpTotalTime = _cursor.getInt(_cursorIndexOfTotalTime);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            // Constructor arguments follow the same column order as the insert binding, from id to
            // createTime.
            _item = new SuckRecord(_tmpId,_tmpDeviceName,_tmpLeftMacAddress,_tmpRightMacAddress,_tmpLeft,_tmpRight,_tmpMilkUnit,_tmpDate,_tmpEndTime,_tmpTotalTime,_tmpCreateTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns records whose day key, built as in getDailyRecords, equals any of the given strings,
  // ordered by endTime with the largest first rather than by date.
  @Override
  public Object getRecordsByDates(final List<String> times,
      final Continuation<? super List<SuckRecord>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT * ");
    _stringBuilder.append("\n");
    _stringBuilder.append("        FROM records ");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE printf('%d-%d-%d',");
    _stringBuilder.append("\n");
    _stringBuilder.append("            strftime('%Y', date, 'unixepoch', '+8 hours'),");
    _stringBuilder.append("\n");
    _stringBuilder.append("            CAST(strftime('%m', date, 'unixepoch', '+8 hours') AS INTEGER),");
    _stringBuilder.append("\n");
    _stringBuilder.append("            CAST(strftime('%d', date, 'unixepoch', '+8 hours') AS INTEGER)");
    _stringBuilder.append("\n");
    // The IN list gets one placeholder per element of times, written by appendPlaceholders; for
    // three dates the clause ends IN(?,?,?).
    _stringBuilder.append("        ) IN (");
    final int _inputSize = times.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("        ORDER BY endTime DESC");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    // The argument count is exactly the list size; with an empty list the query has no
    // placeholders and nothing is bound.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Elements bind in list order from index 1; a null element binds NULL and matches no row,
    // while the other elements still apply.
    for (String _item : times) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SuckRecord>>() {
      @Override
      @NonNull
      public List<SuckRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column lookup and row mapping are the same as in getDailyRecords.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfLeftMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "leftMacAddress");
          final int _cursorIndexOfRightMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "rightMacAddress");
          final int _cursorIndexOfLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "left");
          final int _cursorIndexOfRight = CursorUtil.getColumnIndexOrThrow(_cursor, "right");
          final int _cursorIndexOfMilkUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "milkUnit");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfTotalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "totalTime");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final List<SuckRecord> _result = new ArrayList<SuckRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SuckRecord _item_1;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpDeviceName;
            if (_cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            }
            final String _tmpLeftMacAddress;
            if (_cursor.isNull(_cursorIndexOfLeftMacAddress)) {
              _tmpLeftMacAddress = null;
            } else {
              _tmpLeftMacAddress = _cursor.getString(_cursorIndexOfLeftMacAddress);
            }
            final String _tmpRightMacAddress;
            if (_cursor.isNull(_cursorIndexOfRightMacAddress)) {
              _tmpRightMacAddress = null;
            } else {
              _tmpRightMacAddress = _cursor.getString(_cursorIndexOfRightMacAddress);
            }
            final float _tmpLeft;
            _tmpLeft = _cursor.getFloat(_cursorIndexOfLeft);
            final float _tmpRight;
            _tmpRight = _cursor.getFloat(_cursorIndexOfRight);
            final int _tmpMilkUnit;
            _tmpMilkUnit = _cursor.getInt(_cursorIndexOfMilkUnit);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final int _tmpEndTime;
            _tmpEndTime = _cursor.getInt(_cursorIndexOfEndTime);
            final int _tmpTotalTime;
            _tmpTotalTime = _cursor.getInt(_cursorIndexOfTotalTime);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item_1 = new SuckRecord(_tmpId,_tmpDeviceName,_tmpLeftMacAddress,_tmpRightMacAddress,_tmpLeft,_tmpRight,_tmpMilkUnit,_tmpDate,_tmpEndTime,_tmpTotalTime,_tmpCreateTime);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Groups every record into days by the shifted day key and resumes with one DailyStats per day
  // that has records, ordered by each day's earliest timestamp with the latest day first.
  @Override
  public Object getDayStats(final float divisor,
      final Continuation<? super List<DailyStats>> $completion) {
    // Each row's left and right are divided by divisor and rounded to two decimals before summing,
    // then the sum is rounded again. With divisor 3 and two rows of left 10, each row gives 3.33
    // and leftTotal is 6.66, not the 6.67 that 20 / 3 would give. A divisor of 0 makes each
    // quotient NULL, SUM skips NULLs, and COALESCE turns an all-NULL sum into 0.0.
    final String _sql = "\n"
            + "        SELECT \n"
            + "            printf('%d-%d-%d',\n"
            + "                strftime('%Y', date, 'unixepoch', '+8 hours'),\n"
            + "                CAST(strftime('%m', date, 'unixepoch', '+8 hours') AS INTEGER),\n"
            + "                CAST(strftime('%d', date, 'unixepoch', '+8 hours') AS INTEGER)\n"
            + "            ) as date,\n"
            + "            COALESCE(SUM(totalTime), 0) as totalTime,\n"
            + "            ROUND( COALESCE(SUM( ROUND(`left` / ?, 2) ), 0.0),2 ) AS leftTotal,\n"
            + "            ROUND( COALESCE(SUM( ROUND(`right` / ?, 2) ), 0.0),2 ) AS rightTotal,\n"
            + "            ROUND( COALESCE(SUM( ROUND(`left` / ?, 2) + ROUND(`right` / ?, 2) ), 0.0),2 ) AS total,\n"
            + "            COALESCE(SUM(CASE WHEN `left` > 0 THEN 1 ELSE 0 END), 0) as leftCount,\n"
            + "            COALESCE(SUM(CASE WHEN `right` > 0 THEN 1 ELSE 0 END), 0) as rightCount,\n"
            + "            COALESCE(COUNT(*), 0) as count\n"
            + "        FROM records\n"
            + "        GROUP BY 1\n"
            + "        ORDER BY MIN(records.date) DESC\n"
            + "    ";
    // All four placeholders are the divisor, in the order they appear: leftTotal, rightTotal, then
    // the left and right terms of total.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, divisor);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DailyStats>>() {
      @Override
      @NonNull
      public List<DailyStats> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are read by position 0 to 7 in select list order: date, totalTime, leftTotal,
          // rightTotal, total, leftCount, rightCount, count; reordering the SELECT shifts every
          // one of these reads.
          final List<DailyStats> _result = new ArrayList<DailyStats>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DailyStats _item;
            final String _tmpDate;
            if (_cursor.isNull(0)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(0);
            }
            final long _tmpTotalTime;
            _tmpTotalTime = _cursor.getLong(1);
            final float _tmpLeftTotal;
            _tmpLeftTotal = _cursor.getFloat(2);
            final float _tmpRightTotal;
            _tmpRightTotal = _cursor.getFloat(3);
            final float _tmpTotal;
            _tmpTotal = _cursor.getFloat(4);
            final int _tmpLeftCount;
            _tmpLeftCount = _cursor.getInt(5);
            final int _tmpRightCount;
            _tmpRightCount = _cursor.getInt(6);
            final int _tmpCount;
            _tmpCount = _cursor.getInt(7);
            // The constructor takes total before the two side totals and count before the two side
            // counts, so the arguments are passed in a different order from the columns.
            _item = new DailyStats(_tmpDate,_tmpTotalTime,_tmpTotal,_tmpLeftTotal,_tmpRightTotal,_tmpCount,_tmpLeftCount,_tmpRightCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns per-month totals for one year, with months keyed like "2024-3" and ordered by each
  // month's earliest timestamp, latest month first; months without records are absent.
  @Override
  public Object getMonthlyStats(final String year, final float divisor,
      final Continuation<? super List<MonthlyStats>> $completion) {
    final String _sql = "\n"
            + "        SELECT \n"
            + "            printf('%d-%d',\n"
            + "                strftime('%Y', date, 'unixepoch', '+8 hours'),\n"
            + "                CAST(strftime('%m', date, 'unixepoch', '+8 hours') AS INTEGER)\n"
            + "            ) as month,\n"
            + "            COALESCE(SUM(totalTime), 0) as totalTime,\n"
            + "            ROUND( COALESCE(SUM( ROUND(`left` / ?, 2) ), 0.0),2 ) AS leftTotal,\n"
            + "            ROUND( COALESCE(SUM( ROUND(`right` / ?, 2) ), 0.0),2 ) AS rightTotal,\n"
            + "            ROUND( COALESCE(SUM( ROUND(`left` / ?, 2) + ROUND(`right` / ?, 2) ), 0.0),2 ) AS total,\n"
            + "            COALESCE(SUM(CASE WHEN `left` > 0 THEN 1 ELSE 0 END), 0) as leftCount,\n"
            + "            COALESCE(SUM(CASE WHEN `right` > 0 THEN 1 ELSE 0 END), 0) as rightCount,\n"
            + "            COALESCE(COUNT(*), 0) as count\n"
            + "        FROM records\n"
            + "        WHERE strftime('%Y', date, 'unixepoch', '+8 hours') = ?\n"
            + "        GROUP BY month\n"
            + "        ORDER BY MIN(date) DESC\n"
            + "    ";
    // Placeholders 1 to 4 are the divisor for the sums; placeholder 5 is the year filter in WHERE.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 5;
    // year is compared with strftime('%Y'), a four-digit string such as "2024"; a null year
    // matches nothing and yields an empty list.
    if (year == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, year);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<MonthlyStats>>() {
      @Override
      @NonNull
      public List<MonthlyStats> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<MonthlyStats> _result = new ArrayList<MonthlyStats>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MonthlyStats _item;
            final String _tmpMonth;
            if (_cursor.isNull(0)) {
              _tmpMonth = null;
            } else {
              _tmpMonth = _cursor.getString(0);
            }
            final long _tmpTotalTime;
            _tmpTotalTime = _cursor.getLong(1);
            final float _tmpLeftTotal;
            _tmpLeftTotal = _cursor.getFloat(2);
            final float _tmpRightTotal;
            _tmpRightTotal = _cursor.getFloat(3);
            final float _tmpTotal;
            _tmpTotal = _cursor.getFloat(4);
            final int _tmpLeftCount;
            _tmpLeftCount = _cursor.getInt(5);
            final int _tmpRightCount;
            _tmpRightCount = _cursor.getInt(6);
            final int _tmpCount;
            _tmpCount = _cursor.getInt(7);
            _item = new MonthlyStats(_tmpMonth,_tmpTotalTime,_tmpTotal,_tmpLeftTotal,_tmpRightTotal,_tmpCount,_tmpLeftCount,_tmpRightCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Resumes with a single MonthlyStats for the given month key, with the same rounding and counts
  // as getMonthlyStats.
  @Override
  public Object getMonthTotals(final String month, final float divisor,
      final Continuation<? super MonthlyStats> $completion) {
    // Without GROUP BY the aggregate yields one row even when no record falls in the month: totals
    // come back as 0 through COALESCE, count is 0, and month echoes the argument.
    final String _sql = "\n"
            + "        SELECT \n"
            + "            ? as month,\n"
            + "            COALESCE(SUM(totalTime), 0) as totalTime,\n"
            + "            ROUND( COALESCE(SUM( ROUND(`left` / ?, 2) ), 0.0),2 ) AS leftTotal,\n"
            + "            ROUND( COALESCE(SUM( ROUND(`right` / ?, 2) ), 0.0),2 ) AS rightTotal,\n"
            + "            ROUND( COALESCE(SUM( ROUND(`left` / ?, 2) + ROUND(`right` / ?, 2) ), 0.0),2 ) AS total,\n"
            + "            COALESCE(SUM(CASE WHEN `left` > 0 THEN 1 ELSE 0 END), 0) as leftCount,\n"
            + "            COALESCE(SUM(CASE WHEN `right` > 0 THEN 1 ELSE 0 END), 0) as rightCount,\n"
            + "            COALESCE(COUNT(*), 0) as count\n"
            + "        FROM records\n"
            + "        WHERE printf('%d-%d',\n"
            + "            strftime('%Y', date, 'unixepoch', '+8 hours'),\n"
            + "            CAST(strftime('%m', date, 'unixepoch', '+8 hours') AS INTEGER)\n"
            + "        ) = ?\n"
            + "    ";
    // month fills two placeholders: the month label in the select list and the last one in WHERE.
    // The divisor fills the four in between. month must be unpadded, such as "2024-3", to match the
    // WHERE key.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    if (month == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, month);
    }
    _argIndex = 2;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 5;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 6;
    if (month == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, month);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<MonthlyStats>() {
      @Override
      @Nullable
      public MonthlyStats call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final MonthlyStats _result;
          // Columns are read by position 0 to 7 in select list order; the first, month, is the
          // bound argument itself rather than a value computed from date.
          if(_cursor.moveToFirst()) {
            final String _tmpMonth;
            if (_cursor.isNull(0)) {
              _tmpMonth = null;
            } else {
              _tmpMonth = _cursor.getString(0);
            }
            final long _tmpTotalTime;
            _tmpTotalTime = _cursor.getLong(1);
            final float _tmpLeftTotal;
            _tmpLeftTotal = _cursor.getFloat(2);
            final float _tmpRightTotal;
            _tmpRightTotal = _cursor.getFloat(3);
            final float _tmpTotal;
            _tmpTotal = _cursor.getFloat(4);
            final int _tmpLeftCount;
            _tmpLeftCount = _cursor.getInt(5);
            final int _tmpRightCount;
            _tmpRightCount = _cursor.getInt(6);
            final int _tmpCount;
            _tmpCount = _cursor.getInt(7);
            _result = new MonthlyStats(_tmpMonth,_tmpTotalTime,_tmpTotal,_tmpLeftTotal,_tmpRightTotal,_tmpCount,_tmpLeftCount,_tmpRightCount);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Like getDayStats, but only for records whose month key equals month, such as "2024-3"; resumes
  // with one DailyStats per day of that month that has records.
  @Override
  public Object getMonthDayStats(final String month, final float divisor,
      final Continuation<? super List<DailyStats>> $completion) {
    final String _sql = "\n"
            + "        SELECT \n"
            + "            printf('%d-%d-%d',\n"
            + "                strftime('%Y', date, 'unixepoch', '+8 hours'),\n"
            + "                CAST(strftime('%m', date, 'unixepoch', '+8 hours') AS INTEGER),\n"
            + "                CAST(strftime('%d', date, 'unixepoch', '+8 hours') AS INTEGER)\n"
            + "            ) as date,\n"
            + "            COALESCE(SUM(totalTime), 0) as totalTime,\n"
            + "            ROUND( COALESCE(SUM( ROUND(`left` / ?, 2) ), 0.0),2 ) AS leftTotal,\n"
            + "            ROUND( COALESCE(SUM( ROUND(`right` / ?, 2) ), 0.0),2 ) AS rightTotal,\n"
            + "            ROUND( COALESCE(SUM( ROUND(`left` / ?, 2) + ROUND(`right` / ?, 2) ), 0.0),2 ) AS total,\n"
            + "            COALESCE(SUM(CASE WHEN `left` > 0 THEN 1 ELSE 0 END), 0) as leftCount,\n"
            + "            COALESCE(SUM(CASE WHEN `right` > 0 THEN 1 ELSE 0 END), 0) as rightCount,\n"
            + "            COALESCE(COUNT(*), 0) as count\n"
            + "        FROM records\n"
            + "        WHERE printf('%d-%d',\n"
            + "            strftime('%Y', date, 'unixepoch', '+8 hours'),\n"
            + "            CAST(strftime('%m', date, 'unixepoch', '+8 hours') AS INTEGER)\n"
            + "        ) = ?\n"
            + "        GROUP BY 1\n"
            + "        ORDER BY MIN(records.date) DESC\n"
            + "    ";
    // The four divisor slots come before the month filter because they appear earlier in the SQL
    // text; a null month binds NULL and yields an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 5;
    if (month == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, month);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DailyStats>>() {
      @Override
      @NonNull
      public List<DailyStats> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<DailyStats> _result = new ArrayList<DailyStats>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DailyStats _item;
            final String _tmpDate;
            if (_cursor.isNull(0)) {
              _tmpDate = null;
            } else {
              _tmpDate = _cursor.getString(0);
            }
            final long _tmpTotalTime;
            _tmpTotalTime = _cursor.getLong(1);
            final float _tmpLeftTotal;
            _tmpLeftTotal = _cursor.getFloat(2);
            final float _tmpRightTotal;
            _tmpRightTotal = _cursor.getFloat(3);
            final float _tmpTotal;
            _tmpTotal = _cursor.getFloat(4);
            final int _tmpLeftCount;
            _tmpLeftCount = _cursor.getInt(5);
            final int _tmpRightCount;
            _tmpRightCount = _cursor.getInt(6);
            final int _tmpCount;
            _tmpCount = _cursor.getInt(7);
            _item = new DailyStats(_tmpDate,_tmpTotalTime,_tmpTotal,_tmpLeftTotal,_tmpRightTotal,_tmpCount,_tmpLeftCount,_tmpRightCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Groups records whose raw date lies between startOfWeek and endOfWeek, both included, into
  // days, and resumes with one WeekStats per day carrying both the day key and that day's smallest
  // timestamp.
  @Override
  public Object getWeeklyStats(final long startOfWeek, final long endOfWeek, final float divisor,
      final Continuation<? super List<WeekStats>> $completion) {
    // In ORDER BY, date names the result column MIN(date), so days are ordered by their earliest
    // record, latest day first. The bounds are compared with the stored value directly, so they
    // must be in the same seconds unit the strftime calls read.
    final String _sql = "\n"
            + "        SELECT \n"
            + "            printf('%d-%d-%d',\n"
            + "                strftime('%Y', date, 'unixepoch', '+8 hours'),\n"
            + "                CAST(strftime('%m', date, 'unixepoch', '+8 hours') AS INTEGER),\n"
            + "                CAST(strftime('%d', date, 'unixepoch', '+8 hours') AS INTEGER)\n"
            + "            ) as dateFormat,\n"
            + "            MIN(`date`) as date,  -- 用当天最小时间戳代表该天\n"
            + "            COALESCE(SUM(totalTime), 0) as totalTime,\n"
            + "            ROUND( COALESCE(SUM( ROUND(`left` / ?, 2) ), 0.0),2 ) AS leftTotal,\n"
            + "            ROUND( COALESCE(SUM( ROUND(`right` / ?, 2) ), 0.0),2 ) AS rightTotal,\n"
            + "            ROUND( COALESCE(SUM( ROUND(`left` / ?, 2) + ROUND(`right` / ?, 2) ), 0.0),2 ) AS total,\n"
            + "            COALESCE(SUM(CASE WHEN `left` > 0 THEN 1 ELSE 0 END), 0) as leftCount,\n"
            + "            COALESCE(SUM(CASE WHEN `right` > 0 THEN 1 ELSE 0 END), 0) as rightCount,\n"
            + "            COALESCE(COUNT(*), 0) as count\n"
            + "        FROM records\n"
            + "        WHERE `date` >= ? AND `date` <= ?\n"
            + "        GROUP BY dateFormat  -- 按格式化后的日期（天）分组\n"
            + "        ORDER BY date DESC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 5;
    // Slots 5 and 6 take the bounds; a day that straddles a bound keeps only the records inside
    // the range, so its totals can be partial.
    _statement.bindLong(_argIndex, startOfWeek);
    _argIndex = 6;
    _statement.bindLong(_argIndex, endOfWeek);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<WeekStats>>() {
      @Override
      @NonNull
      public List<WeekStats> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<WeekStats> _result = new ArrayList<WeekStats>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WeekStats _item;
            final long _tmpDate;
            // The select list starts with dateFormat at 0 and date at 1, so the indexes here run 0
            // to 8 and, from totalTime on, are one higher than in the other stats readers.
            _tmpDate = _cursor.getLong(1);
            final String _tmpDateFormat;
            if (_cursor.isNull(0)) {
              _tmpDateFormat = null;
            } else {
              _tmpDateFormat = _cursor.getString(0);
            }
            final long _tmpTotalTime;
            _tmpTotalTime = _cursor.getLong(2);
            final float _tmpLeftTotal;
            _tmpLeftTotal = _cursor.getFloat(3);
            final float _tmpRightTotal;
            _tmpRightTotal = _cursor.getFloat(4);
            final float _tmpTotal;
            _tmpTotal = _cursor.getFloat(5);
            final int _tmpLeftCount;
            _tmpLeftCount = _cursor.getInt(6);
            final int _tmpRightCount;
            _tmpRightCount = _cursor.getInt(7);
            final int _tmpCount;
            _tmpCount = _cursor.getInt(8);
            // WeekStats takes the timestamp first, then the day key, then the totals and counts in
            // the same order DailyStats uses.
            _item = new WeekStats(_tmpDate,_tmpDateFormat,_tmpTotalTime,_tmpTotal,_tmpLeftTotal,_tmpRightTotal,_tmpCount,_tmpLeftCount,_tmpRightCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Resumes with one YearlyStats per year that has records, grouped by the year of the shifted
  // date, with the same rounding and counts as the other stats queries.
  @Override
  public Object getYearlyStats(final float divisor,
      final Continuation<? super List<YearlyStats>> $completion) {
    // year is the four-digit string from strftime, so ordering it as text puts the newest year
    // first, just as numeric order would.
    final String _sql = "\n"
            + "        SELECT \n"
            + "            strftime('%Y', date, 'unixepoch', '+8 hours') as year,\n"
            + "            COALESCE(SUM(totalTime), 0) as totalTime,\n"
            + "            ROUND( COALESCE(SUM( ROUND(`left` / ?, 2) ), 0.0),2 ) AS leftTotal,\n"
            + "            ROUND( COALESCE(SUM( ROUND(`right` / ?, 2) ), 0.0),2 ) AS rightTotal,\n"
            + "            ROUND( COALESCE(SUM( ROUND(`left` / ?, 2) + ROUND(`right` / ?, 2) ), 0.0),2 ) AS total,\n"
            + "            COALESCE(SUM(CASE WHEN `left` > 0 THEN 1 ELSE 0 END), 0) as leftCount,\n"
            + "            COALESCE(SUM(CASE WHEN `right` > 0 THEN 1 ELSE 0 END), 0) as rightCount,\n"
            + "            COALESCE(COUNT(*), 0) as count\n"
            + "        FROM records\n"
            + "        GROUP BY year\n"
            + "        ORDER BY year DESC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, divisor);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, divisor);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<YearlyStats>>() {
      @Override
      @NonNull
      public List<YearlyStats> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<YearlyStats> _result = new ArrayList<YearlyStats>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final YearlyStats _item;
            final String _tmpYear;
            if (_cursor.isNull(0)) {
              _tmpYear = null;
            } else {
              _tmpYear = _cursor.getString(0);
            }
            final long _tmpTotalTime;
            _tmpTotalTime = _cursor.getLong(1);
            final float _tmpLeftTotal;
            _tmpLeftTotal = _cursor.getFloat(2);
            final float _tmpRightTotal;
            _tmpRightTotal = _cursor.getFloat(3);
            final float _tmpTotal;
            _tmpTotal = _cursor.getFloat(4);
            final int _tmpLeftCount;
            _tmpLeftCount = _cursor.getInt(5);
            final int _tmpRightCount;
            _tmpRightCount = _cursor.getInt(6);
            final int _tmpCount;
            _tmpCount = _cursor.getInt(7);
            _item = new YearlyStats(_tmpYear,_tmpTotalTime,_tmpTotal,_tmpLeftTotal,_tmpRightTotal,_tmpCount,_tmpLeftCount,_tmpRightCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getDistinctDates(final int limit, final int offset,
      final Continuation<? super List<String>> $completion) {
    // Rows are grouped by the formatted day, so several records on one day yield one entry, the
    // latest day first. limit and offset page through those days, not through records.
    final String _sql = "\n"
            + "        SELECT \n"
            + "            printf('%d-%d-%d',\n"
            + "                strftime('%Y', date, 'unixepoch', '+8 hours'),\n"
            + "                CAST(strftime('%m', date, 'unixepoch', '+8 hours') AS INTEGER),\n"
            + "                CAST(strftime('%d', date, 'unixepoch', '+8 hours') AS INTEGER)\n"
            + "            ) AS dateString\n"
            + "        FROM records\n"
            + "        GROUP BY dateString\n"
            + "        ORDER BY MIN(date) DESC\n"
            + "        LIMIT ? OFFSET ?\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // limit and offset are bound as integers; SQLite treats a negative limit as no upper bound,
    // and an offset past the last day yields an empty list.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          // Each row holds only the day key, so the list is the page of keys in order, such as
          // "2024-3-5" followed by "2024-3-4".
          while(_cursor.moveToNext()) {
            final String _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list: every column here is bound and read with the built-in long, double and
  // string calls, so no type converter class is needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
