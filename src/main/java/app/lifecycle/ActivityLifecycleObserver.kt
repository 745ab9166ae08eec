/*
 * Watches one activity through application-wide lifecycle callbacks and runs a subclass hook once
 * it is destroyed; every other callback is final and empty, and registering with the application
 * is left to the caller.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

abstract class ActivityLifecycleObserver(activity: FragmentActivity) :
    Application.ActivityLifecycleCallbacks {

    val activity: Activity = activity

    final override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    final override fun onActivityStarted(activity: Activity) {
    }

    final override fun onActivityResumed(activity: Activity) {
    }

    final override fun onActivityPaused(activity: Activity) {
    }

    final override fun onActivityStopped(activity: Activity) {
    }

    final override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    final override fun onActivityDestroyed(activity: Activity) {

        // Callbacks arrive for every activity in the application, so only the constructor's
        // activity triggers the cleanup.
        if (activity == this.activity) {
            this.activity.application.unregisterActivityLifecycleCallbacks(this)
            this@ActivityLifecycleObserver.onActivityDestroyed()
        }
    }

    protected abstract fun onActivityDestroyed()
}
