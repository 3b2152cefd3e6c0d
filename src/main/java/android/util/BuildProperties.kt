/*
 * Looks up build properties in build.prop under the system root directory, parsing the file again
 * on each lookup and using an empty set when reading yields null. The companion object is an
 * instance reachable through the class name.
 */
package android.util

import android.os.Environment
import fileutil.readProperties
import java.io.File
import java.util.Properties

sealed class BuildProperties {

    operator fun get(name: String): String? = buildPropertiesValue.getProperty(name)
    operator fun get(name: String, defaultValue: String): String? = buildPropertiesValue.getProperty(name, defaultValue)

    fun getPropertyOrDefault(name: String, defaultValue: String): String = get(name, defaultValue) ?: defaultValue

    // Read again from build.prop on every access.
    val buildPropertiesValue: Properties get() = File(Environment.getRootDirectory(), "build.prop").readProperties() ?: Properties()

    companion object: BuildProperties()
}
