/*
 * Carries the server's description of an available update (file location, name, size, MD5, package
 * and version data, force flag and release notes) and moves it across process or Intent boundaries
 * as a Parcelable. writeToParcel and CREATOR.createFromParcel work as a pair: they write and read
 * the fields in one fixed positional order.
 */
package androidx.update

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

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
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Parcel data has no field names, so this write order must match the read order in
     * createFromParcel exactly; reordering or adding a field on one side only shifts every later
     * value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileMd5)
        dest.writeString(fileName)
        dest.writeLong(fileSize)
        dest.writeString(fileUrl)
        // Stored as an int because the reader turns it back with != 0, so 1 becomes true and 0
        // becomes false.
        dest.writeInt(if (forceUpdate) 1 else 0)
        dest.writeInt(minVersionCode)
        dest.writeString(packageName)
        dest.writeString(updates)
        dest.writeLong(versionCode)
        dest.writeString(versionName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CheckResponse> {
            // Arguments are positional in constructor order, matching the write order; a null
            // string read back becomes "" so the non-null defaults still hold.
            override fun createFromParcel(source: Parcel) = CheckResponse(
                source.readString() ?: "",
                source.readString() ?: "",
                source.readLong(),
                source.readString() ?: "",
                source.readInt() != 0,
                source.readInt(),
                source.readString() ?: "",
                source.readString() ?: "",
                source.readLong(),
                source.readString() ?: "",
            )

            override fun newArray(size: Int) = arrayOfNulls<CheckResponse>(size)
        }
    }
}
