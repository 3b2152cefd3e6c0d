package kotlinx.reflect

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Captures T through an anonymous (or named) subclass: `object : TypeToken<List<Foo>>() {}.type`
 * is the full generic type List<Foo>, which a plain Class cannot express.
 */
abstract class TypeToken<T> protected constructor() {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}
