/*
 * Holds one person's profile and lets Android pass it between components as a Parcelable.
 * writeToParcel and createFromParcel must keep the same field order. Enums travel as their name
 * strings and booleans as ints.
 */
package gov.pelraro.brca.ui.profiles

import android.os.Parcel
import android.os.Parcelable
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.utils.PersonNameUtils

data class HealthProfile(
    val id: Int,
    val title: String,
    val firstName: String,
    val lastName: String,
    val gender: Gender,
    val relationship: Relationship,
    val hasPreexistingConditions: Boolean,
    val hasCancerHistory: Boolean
) : Parcelable {
    /**
     * Declared in the body rather than the constructor, so it is left out of equals, hashCode,
     * copy and the parcel, and is recomputed whenever a profile is rebuilt.
     */
    val initials = PersonNameUtils.getInitials(firstName, lastName)
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(id)
            writeString(title)
            writeString(firstName)
            writeString(lastName)
            // Names are written instead of ordinals so valueOf can restore them; a name that
            // matches no constant makes valueOf throw IllegalArgumentException.
            writeString(gender.name)
            writeString(relationship.name)
            // Written as 1 or 0; the reader counts any nonzero int as true.
            writeInt(if (hasPreexistingConditions) 1 else 0)
            writeInt(if (hasCancerHistory) 1 else 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<HealthProfile> {
        /**
         * Reads follow the write order exactly, and the !! turns a null string into a
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel) = HealthProfile(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            Gender.valueOf(parcel.readString()!!),
            Relationship.valueOf(parcel.readString()!!),
            parcel.readInt() != 0,
            parcel.readInt() != 0
        )

        override fun newArray(size: Int) = arrayOfNulls<HealthProfile?>(size)
    }
}
