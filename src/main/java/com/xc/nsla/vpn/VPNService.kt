/*
 * Runs a foreground Android VPN service that sends selected apps' IPv4 traffic through a
 * UdpSession. The UdpSession is linked to a protected, connected UDP channel to the current
 * server. Intents carry three actions: connect, protect a given socket descriptor, and disconnect.
 * The companion helpers send those intents and protect sockets through the live instance, which
 * onCreate stores and onDestroy clears. connect and disconnect share the session field and are
 * synchronized against each other. Destroy, revoke and task removal all end in stopTunnel.
 */
package com.xc.nsla.vpn

import android.app.NotificationChannel
import android.app.PendingIntent
import android.app.NotificationChannelUtils
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import app.api.SessionManager
import app.intents.AndroidUtils
import app.intents.activityIntent
import app.pkg.AppInfo
import app.session.AppLog
import app.session.SessionManager2
import app.support.Logger2
import app.ui.VpnUtils
import app.udp.UdpSession
import com.xc.nsla.R
import com.xc.nsla.act.MainActivity
import fileutil.closeQuietly
import app.util.ListUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.channels.DatagramChannel
import java.nio.channels.Selector

class VPNService : VpnService() {
    /**
     * Null means no tunnel is up; it is read and written only inside the synchronized connect and
     * disconnect.
     */
    private var session: UdpSession? = null
    /**
     * Created on first access, when connect builds the first UdpSession, and passed to that
     * session.
     */
    private val selector by lazy { Selector.open() }

    /**
     * Synchronized with disconnect, so the session is never replaced and cleared at the same time.
     * Any failure closes the new channel and returns false.
     */
    @Synchronized
    private fun connect(): Boolean {
        val current = SessionManager.getCurrentServer() ?: return false
        AppLog.log("Session-服务","建立服务器通道: $current")
        // Kept outside the try, so the finally closes the channel unless a session took it.
        var opened: DatagramChannel? = null
        try {
            val datagramChannel = DatagramChannel.open().also { opened = it }
            // Protecting the socket keeps traffic to the server outside the VPN routes, so it does
            // not loop back into the tunnel.
            if (!protect(datagramChannel.socket())) {
                return false
            }
            val address = InetSocketAddress(current.host,current.port)
            // Blocks the calling thread until the connect attempt ends; a failure is logged and
            // returns false, and the finally then closes the channel.
            if (!runBlocking(Dispatchers.IO) {
                    try {
                        datagramChannel.connect(address)
                        true
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        AppLog.logWithThrowable("Session-服务","",e)
                        false
                    }
                }) {
                return false
            }
            // NIO requires a channel to be non-blocking before it can be registered with a
            // Selector.
            datagramChannel.configureBlocking(false)
            // An existing session is reused, so the TUN interface and its app lists are built only
            // once; a reconnect just calls start with the new channel.
            var udpSession = session
            if (udpSession == null) {
                updateNotification("${AppInfo.DEFAULT.label}服务正在运行...")
                AppLog.log("Session-服务","新建VPN通道: $current")
                val builder = Builder()
                    .setMtu(1400)
                    .addAddress(current.tunAddress, 32)
                // Prefix length 0 routes every IPv4 destination into the tunnel.
                builder.addRoute("0.0.0.0", 0)
                // A non-empty proxy list excludes those apps; otherwise only the bypass list (and this app) is routed
                if(ListUtils.isNotEmpty(SessionManager2.proxyPackages)){
                    Logger2.debug("Session-服务", "黑名单列表:[${SessionManager2.proxyPackages.joinToString(",")}]")
                    for (packageName in SessionManager2.proxyPackages) {
                        builder.addDisallowedApplication(packageName)
                    }
                }else{
                    // Here packageName is the service's own package; the loop variable below
                    // shadows it.
                    builder.addAllowedApplication(packageName)
                    Logger2.debug("Session-服务", "白名单列表:[${SessionManager2.bypassPackages.joinToString(",")}]")
                    for (packageName in SessionManager2.bypassPackages) {
                        builder.addAllowedApplication(packageName)
                    }

                }
                // establish returns null when the app has not been prepared for VPN use, which the
                // next step reports as failure.
                val tunInterface = builder.addDnsServer("114.114.114.114")
                    .setBlocking(true)
                    .setSession("nslc-1")
                    .establish()
                udpSession = if (tunInterface == null) {
                    // Returning from inside the expression exits connect; the finally still closes
                    // the channel.
                    return false
                } else {
                    UdpSession(selector, tunInterface)
                }

            }
            // From here the session owns the channel, so clearing opened keeps the finally from
            // closing it.
            udpSession.start(datagramChannel)
            session = udpSession
            opened = null
            return true
        } catch (e: Throwable) {
            AppLog.logWithThrowable("Session-服务","",e)
            return false
        } finally {
            opened.closeQuietly()
        }
    }


    @Synchronized
    private fun disconnect() {
        // A second call returns here, because the first call has already cleared session.
        val udpSession = session ?: return
        session = null
        udpSession.closeQuietly()
        // The service stays in the foreground and only the notification text returns to the idle
        // message.
        updateNotification("${AppInfo.DEFAULT.label}正在运行...")
    }

    /**
     * Every call uses notification id 1, so it replaces the same foreground notification instead
     * of adding another. On Android O and later, the channel is registered first with its sound
     * cleared.
     */
    private fun updateNotification(text: String) {
        val CHANNEL_ID = "XCVPN"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelUtils.createAndRegisterChannel(this, CHANNEL_ID, AppInfo.DEFAULT.label, 0) { channel: NotificationChannel ->
                channel.setSound(null, null)
            }
        }
        // FLAG_IMMUTABLE is mandatory for PendingIntents on Android 12 and later; tapping the
        // notification opens MainActivity.
        val pendingIntent = PendingIntent.getActivity(this,0, Intent(this,MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(this, CHANNEL_ID).apply {
            this.setDefaults(0)
            this.setSmallIcon(R.mipmap.ic_launcher)
            this.setContentText(text)
            setContentIntent(pendingIntent)
            setSound(null)
        }
        startForeground(1, builder.build())
    }

    /**
     * Closes the tunnel, quits the SessionManager2 session and removes the notification, but does
     * not stop the service itself.
     */
    private fun stopTunnel() {
        disconnect()
        SessionManager2.quitSession()
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
    }

    companion object {
        /**
         * Volatile so the protect helpers, called from other threads, see the value set in
         * onCreate or cleared in onDestroy.
         */
        @Volatile
        private var instance: VPNService? = null

        /**
         * A true result only means the start request was accepted; connect itself runs later in
         * onStartCommand.
         */
        fun requestStart(context: Context): Boolean {
            val intent =
                activityIntent(context, VPNService::class.java, "com.xc.nsla.vpn.ACTION_CONNECT", null, null, null)
            val component = AndroidUtils.startServiceSafely(context, intent)
            return component != null
        }

        fun requestStop(context: Context): Boolean {
            val intent =
                activityIntent(context, VPNService::class.java, "com.xc.nsla.vpn.ACTION_DISCONNECT", null, null, null)
            val component = AndroidUtils.startServiceSafely(context, intent)
            return component != null
        }

        /**
         * With no running instance nothing happens. A false from protect logs at debug level; an
         * exception logs an error and leaves failed false, so no debug line follows.
         */
        fun protectUdpSocket(context: Context, socket: DatagramSocket) {
            val failed = try {
                val vpnService = instance
                vpnService != null && !vpnService.protect(socket)
            } catch (e: Throwable) {
                Logger2.error("Session-服务", "socket保护失败", throwable = e)
                false
            }
            if (failed) {
                Logger2.debug("Session-服务", "socket保护失败")
            }
        }

        fun protectTcpSocket(context: Context, socket: Socket) {
            val failed = try {
                val vpnService = instance
                vpnService != null && !vpnService.protect(socket)
            } catch (e: Throwable) {
                Logger2.error("Session-服务", "socket保护失败", throwable = e)
                false
            }
            if (failed) {
                Logger2.debug("Session-服务", "socket保护失败")
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Registered first so the protect helpers work as soon as the service exists;
        // startForeground follows at once.
        instance = this
        updateNotification("${AppInfo.DEFAULT.label}正在运行...")
    }

    override fun onDestroy() {
        // Cleared before teardown so the helpers stop calling protect on a service that is going
        // away.
        instance = null
        stopTunnel()
        super.onDestroy()
    }

    override fun onRevoke() {
        stopTunnel()
        super.onRevoke()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "com.xc.nsla.vpn.ACTION_CONNECT" -> {
                // START_STICKY only after a successful connect, so the system recreates a killed
                // service only while a tunnel was up; applyConfig is told the outcome.
                val state = if (connect()) START_STICKY else START_NOT_STICKY
                SessionManager2.applyConfig(state == START_STICKY)
                return state
            }
            "com.xc.nsla.vpn.ACTION_PROTECT" -> {
                // The extra is a raw socket descriptor, and -1 marks it as absent.
                val socketFd = intent.getIntExtra("EXTRA_SOCKET", -1)
                if (socketFd != -1) {
                    val isProtected = protect(socketFd)
                    AppLog.log("Session-服务","保护Socket[$socketFd]${VpnUtils.getResultText(isProtected)}")
                }
            }
            "com.xc.nsla.vpn.ACTION_DISCONNECT" -> {
                disconnect()
            }
            else -> {

            }
        }
        // The protect, disconnect and unrecognized actions all return START_NOT_STICKY.
        return START_NOT_STICKY
    }


    override fun onTaskRemoved(rootIntent: Intent?) {
        // Removing the app's task from recents tears the tunnel down, the same as a revoke.
        stopTunnel()
        super.onTaskRemoved(rootIntent)
    }

}
