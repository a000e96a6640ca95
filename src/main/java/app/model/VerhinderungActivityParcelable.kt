/*
 * Carries four values of a ticket into the prevention screen as an Intent extra. writeToParcel
 * writes int, string, int, string, and createFromParcel reads them back in that same order. Adding
 * a field therefore means changing both methods at the same position.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Extra of the prevention screen: ticket id, type, ticket group (owner) and subtitle. The screen reads
 * the values through getter functions, so the fields stay private.
 */
class VerhinderungActivityParcelable(private val ticketId: Int, private val type: String,
                                     private val ticketGroup: Int, private val subTitle: String?) : Parcelable {
    fun getId(): Int = ticketId
    fun getType(): String = type
    /**
     * Returns ticketGroup, an Int, under the name getTitle.
     */
    fun getTitle(): Int = ticketGroup
    fun getSubTitle(): String? = subTitle

    override fun describeContents() = 0

    /**
     * Order must match createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(ticketId)
        out.writeString(type)
        out.writeInt(ticketGroup)
        out.writeString(subTitle)
    }

    companion object CREATOR : Parcelable.Creator<VerhinderungActivityParcelable> {
        /**
         * A type that reads back as null becomes empty, because the type field is non-null;
         * subTitle keeps its null.
         */
        override fun createFromParcel(parcel: Parcel) =
                VerhinderungActivityParcelable(parcel.readInt(), parcel.readString() ?: "", parcel.readInt(),
                        parcel.readString())
        override fun newArray(size: Int): Array<VerhinderungActivityParcelable?> = arrayOfNulls(size)
    }
}
