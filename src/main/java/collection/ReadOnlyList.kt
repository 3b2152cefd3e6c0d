/*
 * Declares a list type over nullable elements that adds no members.
 */
package collection

interface ReadOnlyList : List<Any?>
