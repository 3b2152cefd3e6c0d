/*
 * A top-level shortcut that returns ClassTagUtil's log tag for any object.
 */
package tags

import util.ClassTagUtil

fun tagFor(obj: Any): String = ClassTagUtil.tagOf(obj)
