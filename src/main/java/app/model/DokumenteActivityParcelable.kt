/*
 * Carries an id, typ, owner and optional ticket number between Android components as a Parcelable.
 * writeToParcel and CREATOR must keep the same field order. equals, hashCode and toString all
 * cover the same four fields, so instances with equal fields compare equal and hash alike.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

class DokumenteActivityParcelable(id: Int, typ: String, owner: Int, ticketNumber: String?): Parcelable {
    var id: Int = id
        private set
    var typ: String = typ
        private set
    var owner: Int = owner
        private set
    var ticketNumber: String? = ticketNumber
        private set

    override fun describeContents() = 0

    /**
     * Writes int, string, int, string, and createFromParcel reads back in exactly this order, so
     * reordering either side shifts every later field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(typ)
        out.writeInt(owner)
        out.writeString(ticketNumber)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DokumenteActivityParcelable) return false

        if (id != other.id) return false
        if (typ != other.typ) return false
        if (owner != other.owner) return false
        if (ticketNumber != other.ticketNumber) return false

        return true
    }
    override fun hashCode(): Int {
        // Example: id 1, owner 2, a null ticket and a typ hash T give 31*(31*(31+T)+2) = 29853 +
        // 961*T, wrapping on Int overflow.
        var result = id
        result = 31 * result + typ.hashCode()
        result = 31 * result + owner
        result = 31 * result + (ticketNumber?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DokumenteActivityParcelable(id=$id, typ=$typ, owner=$owner, " +
                "ticketNumber=$ticketNumber)"
    }

    companion object CREATOR : Parcelable.Creator<DokumenteActivityParcelable> {
        /**
         * A null typ read from the parcel becomes an empty string because typ is non-null, while
         * ticketNumber stays nullable.
         */
        override fun createFromParcel(parcel: Parcel) =
                DokumenteActivityParcelable(parcel.readInt(), parcel.readString() ?: "", parcel.readInt(),
                        parcel.readString())
        override fun newArray(size: Int): Array<DokumenteActivityParcelable?> = arrayOfNulls(size)
    }
}
