/*
 * One process-wide instance binds BluetoothLeService. On connection it points the service's
 * manager back at itself, so the service can invoke the callback fields here. connect and
 * getConnectionState forward to the service and return fixed fallbacks while it is unbound.
 */
package com.rentelio.veldavel.mgr

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.rentelio.veldavel.service.BluetoothLeService

/**
 * Binds [BluetoothLeService] for the app and hands what it reports to the callbacks that
 * DeviceViewModel sets: scan results (name, address), connected and disconnected pumps, raw frames
 * and status codes.
 */
class BluetoothServiceManager private constructor(private val context: Context) {
    var onDeviceFound: ((String, String) -> Unit)? = null
    var onConnectedAddress: ((String) -> Unit)? = null
    var onDisconnectedAddress: ((String) -> Unit)? = null
    var onMessage: ((String) -> Unit)? = null
    var onConnected: (() -> Unit)? = null
    var onDisconnected: (() -> Unit)? = null
    var onStatusCode: ((Int) -> Unit)? = null
    var onServiceBound: (() -> Unit)? = null
    var onByteData: ((String, ByteArray) -> Unit)? = null

    var service: BluetoothLeService? = null
        private set

    /** The service is bound. */
    val isReady: Boolean get() = service != null

    /**
     * This is true from a successful bindService until onServiceConnected. If bindService returns
     * false it stays false, so a later bind() retries.
     */
    private var binding = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            binding = false
            // The manager is set before onServiceBound fires, so the callback fields are reachable
            // from the service once that callback runs.
            service = (binder as BluetoothLeService.LocalBinder).service.also { it.manager = this@BluetoothServiceManager }
            onServiceBound?.invoke()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // The binding itself stays registered, so with BIND_AUTO_CREATE the system calls
            // onServiceConnected again when the service returns, and onServiceBound fires again.
            service = null
        }
    }

    fun bind() {
        if (isReady || binding) return
        binding = context.bindService(Intent(context, BluetoothLeService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /** 2 when the connection is under way, 0 when it could not start. */
    fun connect(address: String, autoConnect: Boolean): Int =
        if (service?.connect(address, autoConnect) == true) 2 else 0

    /**
     * Without a bound service every address reads as DISCONNECTED.
     */
    fun getConnectionState(address: String): BluetoothLeService.ConnectionState =
        service?.getConnectionState(address) ?: BluetoothLeService.ConnectionState.DISCONNECTED

    companion object {
        @Volatile
        private var instance: BluetoothServiceManager? = null

        fun getInstance(context: Context): BluetoothServiceManager =
            instance ?: synchronized(this) {
                // The application context is kept so the singleton holds no Activity.
                instance ?: BluetoothServiceManager(context.applicationContext).also { instance = it }
            }
    }
}
