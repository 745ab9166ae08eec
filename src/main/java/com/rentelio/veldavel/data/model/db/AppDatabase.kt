/*
 * Provides one process-wide Room database holding the device, steps and record tables at schema
 * version 2. Callers get it through getInstance, which builds it lazily under a lock on the
 * companion object and then hands back the same object each time; the DAO accessors on that
 * instance are the way in to each table.
 */
package com.rentelio.veldavel.data.model.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.rentelio.veldavel.data.model.VeldaVelDevice
import com.rentelio.veldavel.data.model.StepsData
import com.rentelio.veldavel.data.model.SuckRecord
import com.rentelio.veldavel.data.model.dao.VeldaVelDeviceDao
import com.rentelio.veldavel.data.model.dao.RecordDao
import com.rentelio.veldavel.data.model.dao.StepsDao

/**
 * 应用数据库
 * 整合设备、记录和步骤数据的统一数据库
 */
@Database(
    entities = [
        VeldaVelDevice::class,
        StepsData::class,
        SuckRecord::class
    ],
    version = 2,
    exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {
    
    abstract fun deviceDao(): VeldaVelDeviceDao
    abstract fun recordDao(): RecordDao
    abstract fun stepsDao(): StepsDao
    
    companion object {
        /**
         * Volatile makes the write by the building thread visible to threads that read INSTANCE
         * outside the lock.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null
        
        // 从版本1迁移到版本2的Migration
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // NOT NULL needs the DEFAULT, so rows stored under version 1 get milkUnit 0.
                database.execSQL("ALTER TABLE records ADD COLUMN milkUnit INTEGER NOT NULL DEFAULT 0")
            }
        }
        
        /**
         * 获取应用数据库实例
         */
        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // A caller that waited for the lock takes the instance the first one built.
                INSTANCE?.let { return it }
                // The application context keeps the singleton from holding on to an activity; a
                // downgrade drops and recreates the tables instead of failing.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "breast_pump_database"
                )
                    .addMigrations(MIGRATION_1_2)
                    .fallbackToDestructiveMigrationOnDowngrade()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
