package util

object ClassFactory {
    /**
     * A new instance through the class's no-argument constructor.
     */
    fun newInstance(clazz: Class<*>): Any = clazz.getDeclaredConstructor().newInstance()
}
