/*
 * Lazily creates shared MD5, SHA-1 and SHA-256 digests, null where unavailable.
 */
package app.crypto

import java.security.MessageDigest

val md5: MessageDigest? by lazy { getDigest("MD5") }
private val sha1: MessageDigest? by lazy { getDigest("SHA-1") }
private val sha256: MessageDigest? by lazy { getDigest("SHA-256") }
