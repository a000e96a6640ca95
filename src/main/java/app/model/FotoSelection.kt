/*
 * Parcelable pair of a subtitle and a photo position, written and read back in the same order.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Extra of the image screen: the subtitle shown above the image and the position of the chosen photo.
 */
class FotoSelection(val subtitle: String, val position: Int) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(subtitle)
        out.writeInt(position)
    }

    companion object CREATOR : Parcelable.Creator<FotoSelection> {
        /**
         * A null subtitle read from the parcel becomes an empty string, since the property is
         * non-null.
         */
        override fun createFromParcel(parcel: Parcel) = FotoSelection(parcel.readString() ?: "", parcel.readInt())
        override fun newArray(size: Int): Array<FotoSelection?> = arrayOfNulls(size)
    }
}
