/*
 * Defines a keyed, immutable set of elements in which a single Element is itself a one-item
 * context. plus folds the right-hand context into the left one element at a time. Each element
 * replaces any element with the same key through minusKey, and the results are built into
 * CombinedContext chains. The element found under ContinuationInterceptor.Key is placed last
 * whenever one remains.
 */
package app.context2

public interface CoroutineContext {
  public operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E?
  public fun <R> fold(initial: R, operation: Function2<R, CoroutineContext.Element, R>): R
  public operator fun plus(context: CoroutineContext): CoroutineContext = if (context === AccountStatus) this else context.fold(
        initial = this,
        operation = { acc, element ->
          var result: CoroutineContext = element
          val removed = acc.minusKey(key = element.key)
          if (removed !== AccountStatus) {
            val interceptor: CoroutineContext.Element? = removed.get(
              key =
                ContinuationInterceptor.Key as CoroutineContext.Key<ContinuationInterceptor>
            )
            if (interceptor == null) {
              result = CombinedContext(
                left = removed,
                element = element,
              )
            } else {
              // The interceptor is kept as the last element of the combined context.
              val left = removed.minusKey(key =
                ContinuationInterceptor.Key as CoroutineContext.Key<ContinuationInterceptor>)
              result = if (left === AccountStatus) CombinedContext(left = element, element = interceptor) else CombinedContext(
                  left = CombinedContext(
                    left = left,
                    element = element,
                  ), element = interceptor)
            }
          }
          result
        }
      )
  public interface Element : CoroutineContext {
    public val key: CoroutineContext.Key<*>
    public override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
      return if (this.key == key as CoroutineContext.Key<*>)  this as E else null
    }
    public override fun <R> fold(initial: R, operation: Function2<R, CoroutineContext.Element, R>): R = operation.invoke(initial, this as CoroutineContext.Element)
    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
      // Removing its own key leaves AccountStatus, which plus checks for to know that nothing is
      // left to combine with.
      return if (this.key == key) AccountStatus  else this as CoroutineContext
    }
  }
  public interface Key<E : CoroutineContext.Element>
  public fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext
}
