/*
 * Stores a context as a left-leaning chain in which each node holds one element plus everything
 * added before it, and the innermost left is a plain Element. Lookup and removal walk from the
 * newest element leftward, and fold visits the oldest first. Equality compares size and
 * membership, so it ignores order.
 */
package app.context2

import java.io.Serializable

public class CombinedContext(
  private val left: CoroutineContext,
  private val element: CoroutineContext.Element,
) : CoroutineContext, Serializable {
  private fun contains(element: CoroutineContext.Element): Boolean = get(element.key) == element

  private fun containsAll(context: CombinedContext): Boolean {
    var cur = context
    while (true) {
      if (!contains(cur.element)) return false
      val next = cur.left
      if (next is CombinedContext) {
        cur = next
      } else {
        return contains(next as CoroutineContext.Element)
      }
    }
  }

  private fun size(): Int {
    var cur = this
    // Counting starts at 2 for this node's element plus a non-empty left. For Combined(Combined(A,
    // B), C), the loop steps once to reach 3, then finds that A is not combined and returns 3.
    var size = 2
    while (true) {
      cur = cur.left as? CombinedContext ?: return size
      size++
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this !== other) {
      return other is CombinedContext && other.size() == size() && other.containsAll(this)
    }
    return true
  }
  override fun hashCode(): Int {
    return left.hashCode() + element.hashCode()
  }
  override fun <R> fold(
    initial: R,
    operation: Function2<R, CoroutineContext.Element, R>
  ): R = operation.invoke(left.fold(
      initial = initial,
      operation = operation
    ), element)
  override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
    var cur = this
    while (true) {
      val found = cur.element.get(key)
      if (found != null) return found as E
      val next = cur.left
      if (next is CombinedContext) {
        cur = next
        continue
      } else {
        return next.get(key)
      }
    }
  }
  override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
    // If this node's element matches, dropping it leaves exactly left, so [A, B].minusKey(B's key)
    // gives A. If removal from left yields AccountStatus, only element remains, and an unchanged
    // left returns this node itself.
    if (element.get(key) != null) return left
    val newLeft = left.minusKey(key)
    return if (newLeft === left) this
    else if (newLeft === AccountStatus) element
    else CombinedContext(
      newLeft,
      element,
    )
  }
  override fun toString(): String = "[" + fold(
      initial = "",
      operation = { acc, element -> if (acc.isEmpty()) element.toString() else "$acc, $element" }
    ) + "]"
}
