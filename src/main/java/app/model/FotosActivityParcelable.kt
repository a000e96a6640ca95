/*
 * Parcelable bundle of the photo screen's settings, with two aliases so the adapter can use its
 * own names.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Extra of the photo screen: entity id, entity type ("Ticket"/"Wartung"), file mode (owner), subtitle
 * and the read-only flag (MGA mode). FotosAdapter reads type and mode as sessionType/sessionMode.
 */
class FotosActivityParcelable(val entityId: Int, val entityType: String, val fileMode: Int,
                              val subtitle: String?, val readOnly: Boolean) : Parcelable {
    val sessionType: String get() = entityType
    val sessionMode: Int get() = fileMode

    override fun describeContents() = 0

    /**
     * Order must match createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(entityId)
        out.writeString(entityType)
        out.writeInt(fileMode)
        out.writeString(subtitle)
        // The flag is written as an int, 1 for true and 0 for false; any value other than 1 reads
        // back as false.
        out.writeInt(if (readOnly) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<FotosActivityParcelable> {
        /**
         * A null type is read back as an empty string, while a null subtitle stays null.
         */
        override fun createFromParcel(parcel: Parcel) =
                FotosActivityParcelable(parcel.readInt(), parcel.readString() ?: "", parcel.readInt(),
                        parcel.readString(), parcel.readInt() == 1)
        override fun newArray(size: Int): Array<FotosActivityParcelable?> = arrayOfNulls(size)
    }
}
