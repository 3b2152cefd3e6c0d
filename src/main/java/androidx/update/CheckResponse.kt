package androidx.update

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

/**
 * Parcelable and kept by name so it can travel in a Bundle; every field defaults to empty or zero.
 */
@Parcelize
@Keep
data class CheckResponse(
    var fileMd5: String = "",
    var fileName: String = "",
    var fileSize: Long = 0,
    var fileUrl: String = "",
    var forceUpdate: Boolean = false,
    var minVersionCode: Int = 0,
    var packageName: String = "",
    var updates: String = "",
    var versionCode: Long = 0,
    var versionName: String = "",
) : Parcelable
