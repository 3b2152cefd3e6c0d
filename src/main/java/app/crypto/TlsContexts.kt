/*
 * Builds SSL contexts, socket factories and trust managers, printing any failure and returning
 * null instead of throwing. A context is looked up by protocol name, then set up with no key
 * managers, the given trust managers and a new SecureRandom. getTrustAllManager returns one lazily
 * built manager: the platform default, or else a fallback that rejects every certificate.
 */
package app.crypto

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

fun getSslContext(protocol: String): SSLContext? = try {
	SSLContext.getInstance(protocol)
} catch (t: Throwable) {
	t.printStackTrace()
	null
}

fun getSslContext(protocol: String, vararg trustManagers: TrustManager): SSLContext? = try {
	getSslContext(protocol)?.also { sslContext ->
		sslContext.init(emptyArray(), trustManagers, SecureRandom())
	}
} catch (t: Throwable) {
	t.printStackTrace()
	null
}

fun getSocketFactory(protocol: String, vararg trustManagers: TrustManager): SSLSocketFactory? = try {
	getSslContext(protocol, *trustManagers)?.socketFactory
} catch (t: Throwable) {
	t.printStackTrace()
	null
}

fun getTrustManagerFactory(algorithm: String = TrustManagerFactory.getDefaultAlgorithm()): TrustManagerFactory? = try {
	TrustManagerFactory.getInstance(algorithm)
} catch (t: Throwable) {
	t.printStackTrace()
	null
}

fun getTrustAllManager(): X509TrustManager = platformTrustManager

fun getTrustManager(keyStore: KeyStore): X509TrustManager? = try {
	// Null when the factory is missing, yields no manager or several, or its only manager is not
	// an X509TrustManager.
	getTrustManagerFactory()!!.also { it.init(keyStore) }.trustManagers.singleOrNull()?.let { it as? X509TrustManager }
} catch (t: Throwable) {
	t.printStackTrace()
	null
}

private fun getDefaultTrustManager(): X509TrustManager? = try {
	// A null KeyStore makes the factory load the platform's default trust store.
	getTrustManagerFactory()!!.also { it.init(null as KeyStore?) }.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
} catch (t: Throwable) {
	t.printStackTrace()
	null
}

/**
 * The fallback throws on every check, so handshakes fail when no default manager exists.
 */
private val platformTrustManager: X509TrustManager by lazy { getDefaultTrustManager() ?: object : X509TrustManager {
	override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String): Unit =
		throw CertificateException("No default trust manager available")
	override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String): Unit =
		throw CertificateException("No default trust manager available")
	override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
}}
