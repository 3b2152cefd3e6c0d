package http

import android.os.Build

object UserAgents {
    /**
     * The platform's default HTTP user agent (the http.agent property), or one built the same way
     * when it is not set.
     */
    @JvmStatic
    fun defaultUserAgent(): String = System.getProperty("http.agent")
        ?: "Dalvik/2.1.0 (Linux; U; Android ${Build.VERSION.RELEASE}; ${Build.MODEL} Build/${Build.ID})"
}
