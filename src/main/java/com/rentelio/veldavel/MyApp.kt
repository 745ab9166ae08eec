/*
 * Holds the process-wide application state: onCreate stores the instance in the companion, applies
 * the saved theme, starts tracking the foreground Activity and registers the pump-finish
 * subscriber on the default EventBus. The Room database and its three DAOs are built lazily, so
 * nothing is opened until the first access of `database` or any DAO property. Other code reads
 * `MyApp.instance` and `currentActivity` through the companion, and `currentActivity` is written
 * only by the lifecycle callbacks.
 */
package com.rentelio.veldavel

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import app.devicemgr.PumpFinishSubscriber
import com.rentelio.veldavel.data.model.db.AppDatabase
import org.greenrobot.eventbus.EventBus

class MyApp : Application() {
    
    companion object {
        /** 全局 Application 实例 */
        lateinit var instance: MyApp
            /**
             * Only onCreate assigns it, and because it is lateinit, reading it before onCreate
             * runs throws UninitializedPropertyAccessException.
             */
            private set
        
        /** 当前处于前台（resumed）的 Activity */
        var currentActivity: Activity? = null
    }
    
    /**
     * Each DAO property reads `database` on first use, so whichever is touched first opens the
     * database, and every later call returns the same cached object.
     */
    val database by lazy { AppDatabase.getInstance(this) }
    val deviceDao by lazy { database.deviceDao() }
    val stepsDao by lazy { database.stepsDao() }
    val recordDao by lazy { database.recordDao() }
    
    override fun onCreate() {
        super.onCreate()
        instance = this
        
        // 应用保存的主题模式
        val prefs = getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE)
        // Stored 1 gives light mode and 2 gives dark mode; a missing key (0) or any other value
        // such as 5 falls through to following the system setting.
        when (prefs.getInt("app_theme", 0)) {
            1 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            2 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            else -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
        
        // 注册 Activity 生命周期回调，追踪当前前台 Activity
        registerActivityLifecycleCallbacks(ActivityTracker())
        
        // 在 Application 级别注册 EventBus 订阅者（尚未注册时）
        val subscriber = PumpFinishSubscriber.instance
        // EventBus rejects registering the same subscriber twice with an exception, so the check
        // keeps a second onCreate path from failing.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber)
        }
    }
    
    /**
     * Activity 生命周期追踪器
     */
    private class ActivityTracker : ActivityLifecycleCallbacks {
        /**
         * Each resume overwrites the field, so the most recently resumed Activity wins.
         */
        override fun onActivityResumed(activity: Activity) {
            currentActivity = activity
        }
        
        override fun onActivityPaused(activity: Activity) {
            // The field is cleared only when the leaving Activity is still the tracked one, so
            // pausing another Activity cannot drop a newer resumed one.
            if (currentActivity === activity) {
                currentActivity = null
            }
        }
        
        /**
         * The same identity check runs on destroy, so the field never keeps a destroyed Activity
         * referenced.
         */
        override fun onActivityDestroyed(activity: Activity) {
            if (currentActivity === activity) {
                currentActivity = null
            }
        }
        
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }
}
