/*
 * Reports identifiers of the current process and resolves its name. The name comes from
 * Application.getProcessName on API 28+, from /proc/<pid>/cmdline on older versions, and from
 * ActivityManager's running-process list only when both give null. isMainProcess compares that
 * name with the package name. The ids are cached lazily on first read.
 */
package android.os

import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Application
import android.content.Context
import android.system.Os
import app.intents.AndroidUtils
import strings.bytesToString
import fileutil.readBytes
import java.io.File

val pid: Int by lazy { Process.myPid() }
private val uid: Int by lazy { Process.myUid() }
/**
 * Binder calling ids describe the binder call active on the thread that first reads them. They are
 * then frozen and do not follow later calls.
 */
private val callingPid: Int by lazy { Binder.getCallingPid() }
private val callingUid: Int by lazy { Binder.getCallingUid() }
private val tid: Int by lazy { Process.myTid() }
private val parentPid: Int by lazy { Os.getppid() }
val processName: String? by lazy {
  if (Build.VERSION.SDK_INT >= 28) Application.getProcessName()
  else getProcessCmdline(pid)
}

/**
 * cmdline holds the process's arguments separated by NUL bytes; the result is whatever
 * bytesToString makes of those raw bytes.
 */
fun getProcessCmdline(pid: Int): String? =
  File("/proc/$pid/cmdline").readBytes()?.bytesToString()

/**
 * The ActivityManager lookup runs only when processName is null.
 */
fun getCurrentProcessName(context: Context): String? =
  processName ?: getProcessNameByPid(context, pid)

/**
 * Returns "" when the process list is unavailable or no entry has this pid.
 */
fun getProcessNameByPid(context: Context, pid: Int): String =
  (getRunningProcessInfo(context, pid)?.processName ?: "")

fun getRunningAppProcesses(context: Context) =
  AndroidUtils.getActivityManager(context)?.runningAppProcesses

fun getRunningProcessInfo(context: Context, pid: Int): RunningAppProcessInfo? {
  return findRunningAppProcess(context) { it.pid == pid }
}

fun findRunningAppProcess(
  context: Context,
  predicate: (RunningAppProcessInfo) -> Boolean
): RunningAppProcessInfo? {
  // find returns the first match, or null if none matches or the list itself is null.
  return getRunningAppProcesses(context)?.find(predicate)
}

fun isMainProcess(context: Context): Boolean = isPackageProcess(context, getCurrentProcessName(context))

/**
 * With ignoreCase, "COM.APP" matches "com.app", but a secondary process like "com.app:remote" and
 * a null name both give false.
 */
fun isPackageProcess(context: Context, processName: String?) =
  context.packageName.equals(processName, ignoreCase = true)

fun killCurrentProcess() = android.os.Process.killProcess(pid)

fun exitProcess() {
  killCurrentProcess()
  // Reached only if the kill call returns without the process dying.
  System.exit(0)
}
