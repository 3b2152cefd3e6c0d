/*
 * Extension helpers that tie callbacks, coroutine waits and jobs to an androidx Lifecycle. Most
 * helpers register an observer that forwards the matching lifecycle callback to the caller's
 * lambdas, and many remove that observer again at destroy. The owner-level and app-level variants
 * pass through to the Lifecycle-level ones and return their receiver so calls can be chained.
 * await suspends until a state is reached, and job/scope produce a SupervisorJob that is cancelled
 * once the state falls below a threshold. Several helpers check for DESTROYED before registering.
 */
@file:JvmName("LifecycleUtils")

package androidx.lifecycle

import android.content.Context
import android.content.ContextWrapper
import app.support.tryRun
import fileutil.closeQuietly
import java.io.Closeable
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/** 已创建某个 Activity 或 Fragment 后需要调用的操作 */
inline fun LifecycleOwner.whenCreated(
  crossinline onCreate: () -> Unit, crossinline onDestroy: () -> Unit
) = lifecycle.whenCreated(onCreate, onDestroy).let { this }

/** 已可见某个 Activity 或 Fragment 后需要调用的操作 */
inline fun LifecycleOwner.whenStarted(
  crossinline onStart: () -> Unit,
  crossinline onStop: () -> Unit,
  noinline onDestroy: (() -> Unit)? = null
): LifecycleOwner = lifecycle.whenStarted(onStart, onStop, onDestroy).let { this }

/** 已获得前台焦点某个 Activity 或 Fragment 激活后需要调用的操作 */
inline fun LifecycleOwner.whenResumed(
  crossinline onResume: () -> Unit,
  crossinline onPause: () -> Unit,
  noinline onDestroy: (() -> Unit)? = null
): LifecycleOwner = lifecycle.whenResumed(onResume, onPause, onDestroy).let { this }

/** 在关联的 [LifecycleOwner] 销毁时自动关闭一次性对象 */
infix fun Closeable.autoClose(owner: LifecycleOwner) = autoClose(owner.lifecycle)

/** 在关联的 [Lifecycle] 销毁时自动关闭一次性对象 */
infix fun Closeable.autoClose(lifecycle: Lifecycle) = lifecycle.onDestroy(this::closeQuietly)

/*===============================================================================================*/

/** 在应用程序被销毁时执行某些操作 */
fun onAppDestroy(callback: () -> Unit) = processLifecycle.onDestroy(callback)

/** 应用程序的 [Lifecycle.State.CREATED] 已创建 */
inline fun whenAppCreated(crossinline onCreate: () -> Unit, crossinline onDestroy: () -> Unit) =
  processLifecycle.whenCreated(onCreate, onDestroy)

/** 应用程序已可见 */
inline fun whenAppStarted(
  crossinline onStart: () -> Unit,
  crossinline onStop: () -> Unit,
  noinline onDestroy: (() -> Unit)? = null
) = processLifecycle.whenStarted(onStart, onStop, onDestroy)

/** 应用程序已获得前台焦点 */
inline fun whenAppResumed(
  crossinline onResume: () -> Unit,
  crossinline onPause: () -> Unit,
  noinline onDestroy: (() -> Unit)? = null
) = processLifecycle.whenResumed(onResume, onPause, onDestroy)

/*===============================================================================================*/

/** 获取应用程序生命周期持有者 [ProcessLifecycleOwner] */
val processLifecycleOwner: LifecycleOwner by lazy { ProcessLifecycleOwner.get() }

/** 获取应用程序生命周期 [ProcessLifecycleOwner.lifecycle] */
val processLifecycle: Lifecycle by lazy { processLifecycleOwner.lifecycle }

/** 获取当前最新生命周期状态 */
inline val LifecycleOwner.currentState get() = this.lifecycle.currentState

/** 判断当前生命周期状态是否至少为 [state] */
inline infix fun LifecycleOwner.isAtLeastState(state: Lifecycle.State): Boolean =
  this.currentState.isAtLeast(state)

/** 获取依附环境的生命周期对象 */
inline val Context.lifecycle: Lifecycle?
  get() {
    // Walks the ContextWrapper chain through baseContext until it finds a LifecycleOwner. For
    // example, a wrapper around an Activity that is a LifecycleOwner yields that Activity's
    // lifecycle. A chain that ends in a plain Context yields null.
    var context = this
    while (true) {
      context = when (context) {
        is LifecycleOwner -> return context.lifecycle
        is ContextWrapper -> context.baseContext
        else -> return null
      }
    }
  }

/** 等待进入一个生命周期状态 */
suspend infix fun Lifecycle.await(state: Lifecycle.State) {
  // States are ordered DESTROYED < INITIALIZED < CREATED < STARTED < RESUMED, so every state
  // counts as at least DESTROYED. A DESTROYED argument is rejected with IllegalArgumentException
  // instead of being waited on.
  require(state !== Lifecycle.State.DESTROYED) { "DESTROYED is a terminal state that is forbidden for awaitState(…), to avoid leaks." }
  // Fast path with no dispatcher switch. For example, a RESUMED lifecycle awaiting STARTED returns
  // at once.
  if (this.currentState >= state) return
  // The recheck and the observer registration run on the main thread. Main.immediate skips the
  // redispatch when the caller is already on main.
  withContext(Dispatchers.Main.immediate) {
    if (currentState === Lifecycle.State.DESTROYED) {
      // Cancels the withContext coroutine, so the caller receives a CancellationException instead
      // of a normal return.
      cancel()
    } else {
      // addObserver replays events up to the current state, so the callback below can resume the
      // continuation while it is still being registered.
      suspendCancellableCoroutine<Unit> { pipe ->
        // (2) 这意味着观察者将始终在主调度程序上观察，即使调用者位于不同的调度程序上也是如此
        val observer = object : LifecycleEventObserver {
          // Decides by the lifecycle's currentState rather than by the event, so any event that
          // leaves the state at or above the target resumes the wait.
          override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // (3) 我们是正确的状态，继续
            if (currentState >= state) {
              // The observer is removed before resume so that a later event cannot resume the
              // continuation a second time, which would throw.
              removeObserver(this)
              pipe.resume(Unit)
            } else if (currentState === Lifecycle.State.DESTROYED) {
              // (4) 观察者将永远不会进入新状态，请停止监听，以避免泄漏
              pipe.cancel()
            }
          }
        }
        // (1) 添加观察者
        addObserver(observer)
        // (5) 如果被取消，请删除观察者
        pipe.invokeOnCancellation { removeObserver(observer) }
      }
    }
  }
}

/** 暂停至创建完毕状态 */
suspend inline fun Lifecycle.awaitCreated() = await(Lifecycle.State.CREATED)

/** 暂停至激活状态 */
suspend inline fun Lifecycle.awaitResumed() = await(Lifecycle.State.RESUMED)

/** 暂停至可见状态 */
suspend inline fun Lifecycle.awaitStarted() = await(Lifecycle.State.STARTED)

/** 获取生命周期 Job */
inline val Lifecycle.job: Job get() = this.job()

/** 获取生命周期协程作用域 */
inline val Lifecycle.scope: CoroutineScope get() = this.scope()

/** 获取一个等同于生命周期时长的作用域（退出作用域随生命周期结束而结束） */
fun Lifecycle.scope(
  activeWhile: Lifecycle.State = Lifecycle.State.INITIALIZED
): CoroutineScope = CoroutineScope(job(activeWhile) + Dispatchers.Main.immediate)

/** 获取一个等同于生命周期("activeWhile")时长的作用域（退出作用域随生命周期("activeWhile")结束而结束） */
fun Lifecycle.job(
  activeWhile: Lifecycle.State = Lifecycle.State.INITIALIZED
): Job {
  // Rejected for the same reason as in await: the state never drops below DESTROYED, so the job
  // would never be cancelled.
  require(activeWhile !== Lifecycle.State.DESTROYED) { "DESTROYED is a terminal state that is forbidden for createJob(…), to avoid leaks." }

  // Has no parent. It is cancelled only by the observer below, and a failing child does not cancel
  // its siblings.
  val supervise = SupervisorJob()

  // An already destroyed lifecycle gets a job that is already cancelled, so coroutines launched in
  // scope() on it do not run their body.
  return when (currentState) {
    Lifecycle.State.DESTROYED -> supervise.apply { cancel() }
    else -> GlobalScope.launch(Dispatchers.Main.immediate) {
      addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
          // Events that keep the state at or above activeWhile are ignored. With the default
          // INITIALIZED, only reaching DESTROYED cancels the job.
          if (currentState >= activeWhile) return
          removeObserver(this)
          supervise.cancel()
        }
      })
    }.let { supervise }
  }
}

/**
 * The observer removes itself before calling block, so this observer runs block at most once.
 */
inline fun Lifecycle.doOnCreate(crossinline block: () -> Unit) {
  addObserver(object : AbsLifecycleObserver() {
    override fun onCreate(owner: LifecycleOwner) {
      removeObserver(this)
      block()
    }
  })
}

/**
 * With isOneTime false the observer stays registered and block runs on every start. With true it
 * removes itself first and runs block once.
 */
inline fun Lifecycle.doOnStart(isOneTime: Boolean = false, crossinline block: () -> Unit) {
  addObserver(object : AbsLifecycleObserver() {
    override fun onStart(owner: LifecycleOwner) {
      if (isOneTime) removeObserver(this)
      block()
    }
  })
}

/**
 * Same pattern as doOnStart, for resume.
 */
inline fun Lifecycle.doOnResume(isOneTime: Boolean = false, crossinline block: () -> Unit) {
  addObserver(object : AbsLifecycleObserver() {
    override fun onResume(owner: LifecycleOwner) {
      if (isOneTime) removeObserver(this)
      block()
    }
  })
}

/**
 * Same pattern as doOnStart, for pause.
 */
inline fun Lifecycle.doOnPause(isOneTime: Boolean = false, crossinline block: () -> Unit) {
  addObserver(object : AbsLifecycleObserver() {
    override fun onPause(owner: LifecycleOwner) {
      if (isOneTime) removeObserver(this)
      block()
    }
  })
}

/**
 * Same pattern as doOnStart, for stop.
 */
inline fun Lifecycle.doOnStop(isOneTime: Boolean = false, crossinline block: () -> Unit) {
  addObserver(object : AbsLifecycleObserver() {
    override fun onStop(owner: LifecycleOwner) {
      if (isOneTime) removeObserver(this)
      block()
    }
  })
}

/**
 * Runs block for each onDestroy callback this observer receives, and never removes the observer.
 */
inline fun Lifecycle.doOnDestroy(crossinline block: () -> Unit) {
  addObserver(object : AbsLifecycleObserver() {
    override fun onDestroy(owner: LifecycleOwner) {
      block()
    }
  })
}

inline fun Lifecycle.whenCreated(
  crossinline onCreate: () -> Unit, crossinline onDestroy: () -> Unit
): Lifecycle {
  // On a destroyed lifecycle nothing is registered and neither callback runs.
  if (currentState === Lifecycle.State.DESTROYED) return this
  addObserver(object : AbsLifecycleObserver() {
    override fun onCreate(owner: LifecycleOwner) = onCreate.invoke()
    override fun onDestroy(owner: LifecycleOwner) {
      // Unregisters from the lifecycle that sent the event before calling the caller's onDestroy.
      owner.lifecycle.removeObserver(this)
      onDestroy.invoke()
    }
  })
  return this
}

/**
 * Unlike whenCreated, a lifecycle that is already destroyed runs the callback right away, through
 * tryRun, instead of skipping it.
 */
fun Lifecycle.onDestroy(callback: () -> Unit) {
  if (currentState === Lifecycle.State.DESTROYED) {
    callback.tryRun()
    return
  }

  addObserver(object : AbsLifecycleObserver() {
    override fun onDestroy(owner: LifecycleOwner) {
      // One-shot: the observer is removed before the callback runs.
      removeObserver(this)
      callback.tryRun()
    }
  })
}

/**
 * Returns the owner for chaining.
 */
fun LifecycleOwner.onDestroy(callback: () -> Unit): LifecycleOwner =
  lifecycle.onDestroy(callback).let { this }

/**
 * Pairs onResume with onPause. The optional onDestroy is called with a plain invoke.
 */
inline fun Lifecycle.whenResumed(
  crossinline onResume: () -> Unit, crossinline onPause: () -> Unit, noinline onDestroy: (() -> Unit)? = null
): Lifecycle {
  if (currentState === Lifecycle.State.DESTROYED) return this
  addObserver(object : AbsLifecycleObserver() {
    override fun onResume(owner: LifecycleOwner) = onResume.invoke()
    override fun onPause(owner: LifecycleOwner) = onPause.invoke()
    override fun onDestroy(owner: LifecycleOwner) {
      owner.lifecycle.removeObserver(this)
      onDestroy?.invoke()
    }
  })
  return this
}

/**
 * Pairs onStart with onStop. Unlike whenResumed, the optional onDestroy goes through tryRun.
 */
inline fun Lifecycle.whenStarted(
  crossinline onStart: () -> Unit, crossinline onStop: () -> Unit, noinline onDestroy: (() -> Unit)? = null
): Lifecycle {
  if (currentState === Lifecycle.State.DESTROYED) return this
  addObserver(object : AbsLifecycleObserver() {
    override fun onStart(owner: LifecycleOwner) = onStart.invoke()
    override fun onStop(owner: LifecycleOwner) = onStop.invoke()
    override fun onDestroy(owner: LifecycleOwner) {
      owner.lifecycle.removeObserver(this)
      onDestroy?.tryRun()
    }
  })
  return this
}

/** 以onDestroy为主生命周期 */
inline fun Lifecycle.addObserver(
  crossinline onCreate: () -> Unit,
  crossinline onResume: () -> Unit,
  crossinline onPause: () -> Unit,
  crossinline onDestroy: () -> Unit
): Lifecycle {
  // Four-callback variant with no start or stop hooks. It does nothing on a destroyed lifecycle
  // and removes itself at destroy.
  if (currentState === Lifecycle.State.DESTROYED) return this
  addObserver(object : AbsLifecycleObserver() {
    override fun onCreate(owner: LifecycleOwner) = onCreate.invoke()
    override fun onResume(owner: LifecycleOwner) = onResume.invoke()
    override fun onPause(owner: LifecycleOwner) = onPause.invoke()
    override fun onDestroy(owner: LifecycleOwner) {
      owner.lifecycle.removeObserver(this)
      onDestroy.invoke()
    }
  })
  return this
}

/** 为每个生命周期事件注册可选回调，并返回已添加的观察者 */
fun Lifecycle.addObserver(
  onCreate: (() -> Unit)? = null,
  onStart: (() -> Unit)? = null,
  onResume: (() -> Unit)? = null,
  onPause: (() -> Unit)? = null,
  onStop: (() -> Unit)? = null,
  onDestroy: (() -> Unit)? = null
): DefaultLifecycleObserver {
  // Every callback is optional and skipped when null. There is no DESTROYED check and no
  // self-removal here.
  val observer = object : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
      onCreate?.invoke()
    }

    override fun onStart(owner: LifecycleOwner) {
      onStart?.invoke()
    }

    override fun onResume(owner: LifecycleOwner) {
      onResume?.invoke()
    }

    override fun onPause(owner: LifecycleOwner) {
      onPause?.invoke()
    }

    override fun onStop(owner: LifecycleOwner) {
      onStop?.invoke()
    }

    override fun onDestroy(owner: LifecycleOwner) {
      onDestroy?.invoke()
    }
  }
  addObserver(observer)
  // The observer is returned so the caller can remove it later.
  return observer
}

/**
 * Delegates to the Lifecycle variant and returns the owner.
 */
inline fun LifecycleOwner.addObserver(
  crossinline onCreate: () -> Unit,
  crossinline onResume: () -> Unit,
  crossinline onPause: () -> Unit,
  crossinline onDestroy: () -> Unit
) = lifecycle.addObserver(onCreate, onResume, onPause, onDestroy).let { this }

/**
 * Registers the given observer on the owner's lifecycle and returns the owner.
 */
fun LifecycleOwner.addObserver(
  observer: LifecycleObserver
): LifecycleOwner = lifecycle.addObserver(observer).let { this }
