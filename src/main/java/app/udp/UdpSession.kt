/*
 * Relays packets between a local tunnel file descriptor and a DatagramChannel using two worker
 * threads. The read thread copies packets from the descriptor's input stream into the channel, and
 * the select thread waits on the shared selector and copies datagrams from the channel into the
 * descriptor's output stream. start replaces any earlier channel and threads, stopThreads only
 * interrupts them, and close also releases the streams, the descriptor and the channel. All four
 * public methods are synchronized on the session, so thread and channel swaps do not interleave.
 */
package app.udp

import android.os.ParcelFileDescriptor
import com.xc.nsla.AppConfigs
import fileutil.closeQuietly
import java.io.Closeable
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InterruptedIOException
import java.nio.ByteBuffer
import java.nio.channels.ClosedByInterruptException
import java.nio.channels.ClosedChannelException
import java.nio.channels.DatagramChannel
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import kotlin.concurrent.thread
import nio.SelectorUtils
import app.session.AppLog
import app.session.SessionManager2
import app.support.isInterrupted

// UDP 隧道会话
class UdpSession(private val selector: Selector, private val fileDescriptor: ParcelFileDescriptor) : Closeable {

        // 对象用于UDP隧道传输
        private var channel: DatagramChannel? = null

        // 选择线程，读取UDP通道的响应并写入本地隧道
        private var selectThread: Thread? = null

        // 读线程，读取本地隧道的数据包并写入UDP通道
        private var readThread: Thread? = null

        // 用于数据包输入的文件流
        private val inputStream by lazy { FileInputStream(fileDescriptor.fileDescriptor) }

        // 用于数据包输出的文件流
        private val outputStream by lazy { FileOutputStream(fileDescriptor.fileDescriptor) }

        // 接收缓冲区
        private val recvBuffer by lazy { ByteBuffer.allocate(20000) }

        // 发送缓冲区
        private val sendBuffer by lazy { ByteBuffer.allocate(Short.MAX_VALUE.toInt()) }

        // 启动尚未运行的线程
        @Synchronized
        fun resumeThreads() {
                // Start to handle response packets
                val selectThread = selectThread
                // The isAlive check keeps an already running thread from being started a second
                // time, which would throw.
                if (selectThread != null && !selectThread.isAlive) selectThread.start()

                val readThread = readThread
                if (readThread != null && !readThread.isAlive) readThread.start()
        }

        // 启动 UDP 隧道，然后启动线程
        @Synchronized
        fun start(channel: DatagramChannel) {
                // The old threads are interrupted before their fields are overwritten, so they
                // stop instead of running on with the closed channel.
                stopThreads()

                // Closing the earlier channel also takes it off the shared selector.
                this.channel?.closeQuietly()
                this.channel = channel

                // Start to handle the response packets of the UDP stream
                selectThread = thread {
                        // Registration runs on the new thread, before its first select on the
                        // shared selector.
                        channel.register(selector, SelectionKey.OP_READ)
                        while (!isInterrupted()) {
                                // The 200 ms timeout lets the loop recheck its condition even when
                                // no datagram arrives.
                                val count = selector.select(200)
                                if (count == 0) continue

                                SelectorUtils.consumeSelectedKeys(selector) {
                                        // Ignore it if it is not a event of "read"
                                        if (!it.isValid || !it.isReadable) return@consumeSelectedKeys

                                        try {
                                                // recvBuffer is cleared after every write, so each
                                                // read fills it from index 0 and array bytes 0 until
                                                // size hold exactly this datagram.
                                                val size = channel.read(recvBuffer)
                                                if (size > 0) {
                                                        outputStream.write(recvBuffer.array(), 0, size)
                                                        recvBuffer.clear()
                                                }
                                        } catch (e: IOException) {
                                                // Stop the session if the operation was not permitted, or auto retry is off and
                                                // the channel was not closed on purpose
                                                if (e.message == "Operation not permitted" || (e.isRecoverableError && !AppConfigs.isAutoRetry)) {
                                                        // An "Operation not permitted" message always stops
                                                        // the session. Any other IOException stops it only
                                                        // when it is not caused by closing or interruption
                                                        // and auto retry is off; otherwise it is dropped and
                                                        // the loop goes on.
                                                        AppLog.logWithThrowable("Session-通道", "", e)
                                                        SessionManager2.stopSession()
                                                }
                                        } catch (e: Throwable) {
                                                // Non-IO errors are always logged, but unlike in the
                                                // read thread they do not end this loop.
                                                AppLog.logWithThrowable("Session-通道", "", e)
                                                if (e.isRecoverableError && !AppConfigs.isAutoRetry) {
                                                        SessionManager2.stopSession()
                                                }
                                        }
                                }
                        }
                }

                // Start to read packets from the local tunnel
                readThread = thread {
                        while (!isInterrupted()) {
                                try {
                                        // Read packets and send to the UDP stream
                                        val size = inputStream.read(sendBuffer.array())
                                        // inputStream.read fills the backing array directly and
                                        // leaves the buffer's position and limit untouched, so
                                        // they are set by hand below.
                                        if (size > 0) {
                                                // 写入通道
                                                sendBuffer.limit(size)
                                                sendBuffer.rewind()
                                                channel.write(sendBuffer)
                                                sendBuffer.clear()
                                        }
                                } catch (e: IOException) {
                                        // Stop the session if the operation was not permitted, or auto retry is off and
                                        // the channel was not closed on purpose
                                        if (e.message == "Operation not permitted" || (e.isRecoverableError && !AppConfigs.isAutoRetry)) {
                                                AppLog.logWithThrowable("Session-通道", "", e)
                                                SessionManager2.stopSession()
                                        }
                                } catch (e: Throwable) {
                                        AppLog.logWithThrowable("Session-通道", "", e)
                                        if (e.isRecoverableError && !AppConfigs.isAutoRetry) {
                                                SessionManager2.stopSession()
                                        }
                                        // Any non-IO error ends the read thread, while
                                        // IOExceptions only log or stop the session and then keep
                                        // looping.
                                        break
                                }
                        }
                }

                // The new threads are created but not yet started, and this call starts both.
                resumeThreads()
        }

        // 停止读写线程
        @Synchronized
        fun stopThreads() {
                val selectThread = selectThread
                if (selectThread != null && selectThread.isAlive) selectThread.interrupt()

                val readThread = readThread
                if (readThread != null && readThread.isAlive) readThread.interrupt()
        }

        // 关闭 UDP 流，然后清理资源
        @Synchronized
        override fun close() {
                stopThreads()

                // Once the fields are cleared, a later resumeThreads or stopThreads does nothing
                // until start runs again.
                this.readThread = null
                this.selectThread = null

                // The streams are closed before the descriptor they wrap.
                inputStream.closeQuietly()
                outputStream.closeQuietly()
                fileDescriptor.closeQuietly()

                channel?.closeQuietly()
                this.channel = null
        }

        /**
         * isRecoverableError is true for any throwable other than ClosedByInterruptException,
         * ClosedChannelException or InterruptedIOException, so it is false for errors caused by
         * stopThreads or close.
         */
        private companion object {
                // 为真表示异常不是由通道关闭或线程中断引起的
                private val Throwable.isRecoverableError: Boolean
                        get() =
                                this !is ClosedByInterruptException
                                        && this !is ClosedChannelException
                                        && this !is InterruptedIOException
        }
}
