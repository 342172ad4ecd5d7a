/*
 * Immutable cancer-history entry that can travel through a Parcel. writeToParcel and
 * createFromParcel must handle the same three fields in the same order: enum name, optional
 * description, then the flag as an int.
 */
package gov.pelraro.brca.ui.pedigreechart

import android.os.Parcel
import android.os.Parcelable
import gov.pelraro.brca.model.Cancer

data class CancerHistoryItem(
    val cancer : Cancer,
    val otherCancerDescription : String?,
    val relevantToAnalysis : Boolean
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<CancerHistoryItem> = Creator()
    }

    class Creator : Parcelable.Creator<CancerHistoryItem> {
        override fun createFromParcel(parcel: Parcel): CancerHistoryItem {
            // The enum is rebuilt from its name with valueOf, which throws if that name does not
            // exist; the non-null assertion relies on a name always being written.
            return CancerHistoryItem(
                Cancer.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<CancerHistoryItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(cancer.name)
        out.writeString(otherCancerDescription)
        // The flag is written as 1 or 0 and read back as true for any nonzero value.
        out.writeInt(if(relevantToAnalysis) 1 else 0)
    }
}
