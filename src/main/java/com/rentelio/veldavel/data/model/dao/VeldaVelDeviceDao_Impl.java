/*
 * Stores the app's saved pumps in the devices table, behind the VeldaVelDeviceDao interface.
 * bindDevice fixes the column order for both insert and update, while readDevice reads columns by
 * name. DeviceDirection and DeviceStatus are stored as their constant names and read back with
 * valueOf. Single-column changes and the delete share executeUpdate, which binds arguments by
 * position into a reused compiled statement and runs it in a transaction. Suspend methods return
 * through CoroutinesRoom, getAllDevices is a Flow that queries again on every change to the table,
 * and updateDeviceDirections runs the interface's default body inside withTransaction.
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
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rentelio.veldavel.data.model.DeviceDirection;
import com.rentelio.veldavel.data.model.DeviceStatus;
import com.rentelio.veldavel.data.model.VeldaVelDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room's DAO for the devices table, in the form Room generates (no annotation processor runs in this
 * build). Enum columns are stored as their names.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VeldaVelDeviceDao_Impl implements VeldaVelDeviceDao {
  private final RoomDatabase __db;

  // Inserts keyed on the string id: a second insert with the same id replaces the row instead of
  // failing.
  private final EntityInsertionAdapter<VeldaVelDevice> __insertionAdapterOfVeldaVelDevice;

  // Rewrites all nine columns of the row whose id matches; the entity's id fills both the SET and
  // the WHERE.
  private final EntityDeletionOrUpdateAdapter<VeldaVelDevice> __updateAdapterOfVeldaVelDevice;

  // Matches by macAddress, so every row saved with that address gets the new direction.
  private final SharedSQLiteStatement __preparedStmtOfUpdateDirection;

  // Deletes by id; an unknown id deletes nothing and does not throw.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDevice;

  // This statement and the custom-name one each change one column of the row with the given id;
  // the value binds at 1 and the id at 2.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastConnected;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCustomName;

  public VeldaVelDeviceDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVeldaVelDevice = new EntityInsertionAdapter<VeldaVelDevice>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `devices` (`id`,`name`,`alias`,`macAddress`,`createTime`,`lastConnectedTime`,`direction`,`customName`,`status`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final VeldaVelDevice entity) {
        bindDevice(statement, entity);
      }
    };
    this.__updateAdapterOfVeldaVelDevice = new EntityDeletionOrUpdateAdapter<VeldaVelDevice>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT means a constraint violation aborts this statement and throws, rather than
        // replacing other rows.
        return "UPDATE OR ABORT `devices` SET `id` = ?,`name` = ?,`alias` = ?,`macAddress` = ?,`createTime` = ?,`lastConnectedTime` = ?,`direction` = ?,`customName` = ?,`status` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final VeldaVelDevice entity) {
        bindDevice(statement, entity);
        // Position 10 is the WHERE id; it takes the same id as the SET at position 1, so the row
        // keeps its key.
        statement.bindString(10, entity.getId());
      }
    };
    this.__preparedStmtOfUpdateDirection = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE devices SET direction = ? WHERE macAddress = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDevice = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM devices WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastConnected = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE devices SET lastConnectedTime = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCustomName = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE devices SET customName = ? WHERE id = ?";
        return _query;
      }
    };
  }

  // The column order of the INSERT and of the UPDATE's SET list.
  private void bindDevice(@NonNull final SupportSQLiteStatement statement,
      @NonNull final VeldaVelDevice entity) {
    // Only customName may be null here; the other strings and both enums are bound with no null
    // branch.
    statement.bindString(1, entity.getId());
    statement.bindString(2, entity.getName());
    statement.bindString(3, entity.getAlias());
    statement.bindString(4, entity.getMacAddress());
    statement.bindLong(5, entity.getCreateTime());
    statement.bindLong(6, entity.getLastConnectedTime());
    // Stores the constant's name() text. Renaming a constant would leave saved rows that valueOf
    // can no longer read.
    statement.bindString(7, __DeviceDirection_enumToString(entity.getDirection()));
    // A null customName is stored as SQL NULL, which readDevice maps back to null.
    if (entity.getCustomName() == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entity.getCustomName());
    }
    statement.bindString(9, __DeviceStatus_enumToString(entity.getStatus()));
  }

  @Override
  public Object insertDevice(final VeldaVelDevice device,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // insert discards the row id, so the method only completes or throws.
          __insertionAdapterOfVeldaVelDevice.insert(device);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateDevice(final VeldaVelDevice device,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows updated, which is dropped here; an id that is not in
          // the table changes nothing and does not fail.
          __updateAdapterOfVeldaVelDevice.handle(device);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // withTransaction suspends the caller until the whole body has run; if any step throws, all of
  // its writes roll back together.
  @Override
  public Object updateDeviceDirections(final Map<String, ? extends DeviceDirection> deviceDirections,
      final Continuation<? super Unit> $completion) {
    // The interface's own body, run inside one transaction (@Transaction).
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> VeldaVelDeviceDao.DefaultImpls.updateDeviceDirections(VeldaVelDeviceDao_Impl.this, deviceDirections, __cont), $completion);
  }

  @Override
  public Object updateDirection(final String deviceAddress, final DeviceDirection direction,
      final Continuation<? super Unit> $completion) {
    // The direction binds at 1 as its name and the address binds at 2, matching the SQL
    // placeholders.
    return executeUpdate(__preparedStmtOfUpdateDirection, $completion,
        __DeviceDirection_enumToString(direction), deviceAddress);
  }

  @Override
  public Object deleteDevice(final String deviceId, final Continuation<? super Unit> $completion) {
    return executeUpdate(__preparedStmtOfDeleteDevice, $completion, deviceId);
  }

  @Override
  public Object updateLastConnected(final String deviceId, final long timestamp,
      final Continuation<? super Unit> $completion) {
    // The long timestamp is boxed to Long, so executeUpdate binds it with bindLong; for example,
    // ("a1", 42) binds 42 at 1 and "a1" at 2.
    return executeUpdate(__preparedStmtOfUpdateLastConnected, $completion, timestamp, deviceId);
  }

  @Override
  public Object updateCustomName(final String deviceId, final String customName,
      final Continuation<? super Unit> $completion) {
    // A null customName binds as NULL, which clears the stored name.
    return executeUpdate(__preparedStmtOfUpdateCustomName, $completion, customName, deviceId);
  }

  // Binds the arguments in order (String or Long) and runs the shared UPDATE/DELETE in a transaction.
  private Object executeUpdate(final SharedSQLiteStatement shared,
      final Continuation<? super Unit> $completion, final Object... args) {
    // Returns Unit and ignores the affected-row count, so callers cannot tell whether any row
    // matched.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = shared.acquire();
        int _argIndex = 1;
        // Any argument that is neither null nor a Long is cast to String, so an Integer or any
        // other type would throw ClassCastException; numbers must be passed as Long.
        for (Object _arg : args) {
          if (_arg == null) {
            _stmt.bindNull(_argIndex);
          } else if (_arg instanceof Long) {
            _stmt.bindLong(_argIndex, (Long) _arg);
          } else {
            _stmt.bindString(_argIndex, (String) _arg);
          }
          _argIndex ++;
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Release comes last, after the transaction has ended, so the statement is never handed
          // to another caller while it is bound or running.
          shared.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<VeldaVelDevice>> getAllDevices() {
    // Lists the newest devices first by createTime; the query takes no arguments.
    final String _sql = "SELECT * FROM devices ORDER BY createTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The flow queries again whenever the devices table changes.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"devices"}, new Callable<List<VeldaVelDevice>>() {
      @Override
      @NonNull
      public List<VeldaVelDevice> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<VeldaVelDevice> _result = new ArrayList<VeldaVelDevice>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(readDevice(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is reused on every new query, so it is released only when the callable is
      // finalized, not after each run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object isDeviceExists(final String macAddress,
      final Continuation<? super Boolean> $completion) {
    // EXISTS returns one row holding 1 or 0, which the branches below turn into a Boolean.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM devices WHERE macAddress = ? LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (macAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, macAddress);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      @NonNull
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final int _tmp = _cursor.getInt(0);
            _result = _tmp != 0;
          } else {
            // An empty cursor falls back to false.
            _result = false;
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
  public Object findDeviceByMac(final String macAddress,
      final Continuation<? super VeldaVelDevice> $completion) {
    // If several rows share an address, no ORDER BY picks among them, so SQLite decides which one
    // comes back.
    final String _sql = "SELECT * FROM devices WHERE macAddress = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (macAddress == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, macAddress);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<VeldaVelDevice>() {
      @Override
      @Nullable
      public VeldaVelDevice call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Returns null when no row has that address.
          return _cursor.moveToFirst() ? readDevice(_cursor) : null;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reads the cursor's current row. Indexes are looked up by column name on each call, so the
  // column order of SELECT * does not matter, and a missing column throws.
  private VeldaVelDevice readDevice(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
    final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
    final int _cursorIndexOfLastConnectedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectedTime");
    final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
    final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
    final String _tmpCustomName;
    // customName is the only nullable column; it is checked with isNull so that a stored NULL maps
    // to null.
    if (_cursor.isNull(_cursorIndexOfCustomName)) {
      _tmpCustomName = null;
    } else {
      _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
    }
    return new VeldaVelDevice(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfName),
        _cursor.getString(_cursorIndexOfAlias), _cursor.getString(_cursorIndexOfMacAddress),
        _cursor.getLong(_cursorIndexOfCreateTime), _cursor.getLong(_cursorIndexOfLastConnectedTime),
        __DeviceDirection_stringToEnum(_cursor.getString(_cursorIndexOfDirection)), _tmpCustomName,
        __DeviceStatus_stringToEnum(_cursor.getString(_cursorIndexOfStatus)));
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No converter classes are needed, since the private methods below do the enum mapping.
    return Collections.emptyList();
  }

  private String __DeviceDirection_enumToString(@NonNull final DeviceDirection _value) {
    return _value.name();
  }

  // valueOf throws IllegalArgumentException for a stored name that matches no constant, which
  // fails the whole query reading that row.
  private DeviceDirection __DeviceDirection_stringToEnum(@NonNull final String _value) {
    return DeviceDirection.valueOf(_value);
  }

  private String __DeviceStatus_enumToString(@NonNull final DeviceStatus _value) {
    return _value.name();
  }

  // Follows the same rule as direction: the stored status text must be the name of a current
  // constant.
  private DeviceStatus __DeviceStatus_stringToEnum(@NonNull final String _value) {
    return DeviceStatus.valueOf(_value);
  }
}
