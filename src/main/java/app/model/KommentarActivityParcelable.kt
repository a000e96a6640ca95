/*
 * Parcelable holding what the comment screen needs, written as int, string, int, string.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Extra of the comment screen: id, type ("Ticket"/"Wartung"), kind (owner) and the subtitle.
 */
class KommentarActivityParcelable(val id: Int, val type: String, val kind: Int, val title: String?) : Parcelable {
    /**
     * No file descriptors are written, so the content flag is 0.
     */
    override fun describeContents() = 0

    /**
     * Order must match createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(type)
        out.writeInt(kind)
        out.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<KommentarActivityParcelable> {
        /**
         * A null type is read back as an empty string because the property is non-null; a null
         * title stays null.
         */
        override fun createFromParcel(parcel: Parcel) =
                KommentarActivityParcelable(parcel.readInt(), parcel.readString() ?: "", parcel.readInt(),
                        parcel.readString())
        override fun newArray(size: Int): Array<KommentarActivityParcelable?> = arrayOfNulls(size)
    }
}
