/*
 * Wraps the receiver paging source in a Pager whose source factory returns this receiver itself.
 */
@file:JvmName("PageUtilsKt")

package androidx.paging

fun <Key : Any, Value : Any> PagingSource<Key, Value>.pager(
    config: PagingConfig,
    initialKey: Key? = null,
    mediator: RemoteMediator<Key, Value>? = null,
) : Pager<Key, Value> = Pager<Key, Value>(
    config, initialKey, mediator
) {
    this
}
