/*
 * Holds one media file's metadata: location, name, MIME type, size, duration, audio and video
 * properties and an optional local path. The Gson field names fix its JSON form, and Parcelable
 * lets Android components pass it to each other. The Parcel constructor reads values in exactly
 * the order writeToParcel writes them.
 */
package com.synetra.media

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.io.File

@Keep
data class FileInfo(
        @SerializedName("uri") val uri: String,
        @SerializedName("name") val name: String,
        @SerializedName("extension") val extension: String,
        @SerializedName("mimeType") val mimeType: String,
        @SerializedName("size") val size: Long,
        @SerializedName("duration") val duration: Long,
        @SerializedName("sampleRate") val sampleRate: Int = 0,
        @SerializedName("bitRate") val bitRate: Int = -1,
        @SerializedName("rotation") val rotation : Int = 0,
        @SerializedName("videoHeight") val videoHeight : Int = 0,
        @SerializedName("videoWidth") val videoWidth : Int = 0,
        @SerializedName("filePath") var filePath:String? = null
) : Parcelable {

    /**
     * Computed from name rather than passed in, so it is left out of equals and the parcel and is
     * rebuilt after unparceling; "clip.final.mp4" gives "clip.final", and a name with no dot comes
     * back whole.
     */
    val nameWithoutExtension = name.substringBeforeLast(".")

    /**
     * The first four strings use !!, so a parcel holding null in any of them throws here; only
     * filePath may be null.
     */
    constructor(parcel: Parcel): this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(uri)
        writeString(name)
        writeString(extension)
        writeString(mimeType)
        writeLong(size)
        writeLong(duration)
        writeInt(sampleRate)
        writeInt(bitRate)
        writeInt(rotation)
        writeInt(videoHeight)
        writeInt(videoWidth)
        writeString(filePath)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FileInfo> {
            override fun createFromParcel(source: Parcel) = FileInfo(source)
            override fun newArray(size: Int): Array<FileInfo?> = arrayOfNulls(size)
        }
    }

    /**
     * Returns null when filePath is unset; the File is only built from the path, and nothing here
     * checks that the file exists.
     */
    fun getFile() : File? {
        return filePath?.let {
            File(it)
        }
    }
}
