package com.synetra.media

import O7.b_2
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import java.io.File
import q8.o_2

@Keep
data class FileInfo(
        @b_2("uri") val uri: String,
        @b_2("name") val name: String,
        @b_2("extension") val extension: String,
        @b_2("mimeType") val mimeType: String,
        @b_2("size") val size: Long,
        @b_2("duration") val duration: Long,
        @b_2("sampleRate") val sampleRate: Int = 0,
        @b_2("bitRate") val bitRate: Int = -1,
        @b_2("rotation") val rotation : Int = 0,
        @b_2("videoHeight") val videoHeight : Int = 0,
        @b_2("videoWidth") val videoWidth : Int = 0,
        @b_2("filePath") var filePath:String? = null
) : Parcelable {

    val nameWithoutExtension = o_2.P(name)

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order on either
     * side corrupts every field after it. The first four strings must be non-null or the !!
     * throws.
     */
    constructor(p: Parcel): this(
        p.readString()!!,
        p.readString()!!,
        p.readString()!!,
        p.readString()!!,
        p.readLong(),
        p.readLong(),
        p.readInt(),
        p.readInt(),
        p.readInt(),
        p.readInt(),
        p.readInt(),
        p.readString() ) {
    }

    /**
     * Field order must match the Parcel constructor. filePath goes last and may be written as
     * null.
     */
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
            override fun createFromParcel(p: Parcel) = FileInfo(p)
            override fun newArray(size: Int): Array<FileInfo?> = arrayOfNulls(size)
        }
    }

    /**
     * Returns null when no filePath is set.
     */
    fun getFile() : File? {
        return filePath?.let {
            File(it)
        }
    }
}
