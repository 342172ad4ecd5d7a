/*
 * Holds the single navigation argument, the screening type, and converts it to and from a Bundle
 * or a SavedStateHandle under the key "screeningType". The writers store the value as Parcelable
 * when the type implements it, otherwise as Serializable. Both readers fall back to COLORECTAL
 * when the key is absent, reject a stored null with IllegalArgumentException, and refuse a type
 * that is neither Parcelable nor Serializable.
 */
package gov.pelraro.brca.ui.screenings

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import gov.pelraro.brca.model.CancerScreeningType
import java.io.Serializable

/**
 * The default here matches the value the readers return when the key is missing, so an empty
 * bundle and a default-built instance compare equal.
 */
data class CancerScreeningResultsFragmentArgs(
  val screeningType: CancerScreeningType = CancerScreeningType.COLORECTAL
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // The check is made on the class at run time. If the type implements neither interface,
    // nothing is stored, and fromBundle then reads the empty bundle back as COLORECTAL.
    if (Parcelable::class.java.isAssignableFrom(CancerScreeningType::class.java)) {
      result.putParcelable("screeningType", this.screeningType as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(CancerScreeningType::class.java))
        {
      result.putSerializable("screeningType", this.screeningType as Serializable)
    }
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    // Same type selection as toBundle, so both targets hold the value in the same form.
    if (Parcelable::class.java.isAssignableFrom(CancerScreeningType::class.java)) {
      result.set("screeningType", this.screeningType as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(CancerScreeningType::class.java))
        {
      result.set("screeningType", this.screeningType as Serializable)
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CancerScreeningResultsFragmentArgs {
      // Setting this class loader lets the bundle unmarshal this app's own classes when it arrived
      // parceled.
      bundle.setClassLoader(CancerScreeningResultsFragmentArgs::class.java.classLoader)
      val __screeningType : CancerScreeningType?
      if (bundle.containsKey("screeningType")) {
        // Only the declared type is checked here. The stored value is cast directly, so a value of
        // another type under this key fails the cast.
        if (Parcelable::class.java.isAssignableFrom(CancerScreeningType::class.java) ||
            Serializable::class.java.isAssignableFrom(CancerScreeningType::class.java)) {
          __screeningType = bundle.get("screeningType") as CancerScreeningType?
          if (__screeningType == null) {
            throw IllegalArgumentException("""Argument "screeningType" is marked as non-null but was passed a null value.""")
          }
        } else {
          throw UnsupportedOperationException(CancerScreeningType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        // For example, fromBundle(Bundle()) returns an instance whose screeningType is COLORECTAL.
        __screeningType = CancerScreeningType.COLORECTAL
      }
      return CancerScreeningResultsFragmentArgs(__screeningType)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        CancerScreeningResultsFragmentArgs {
      val __screeningType : CancerScreeningType?
      if (savedStateHandle.contains("screeningType")) {
        if (Parcelable::class.java.isAssignableFrom(CancerScreeningType::class.java) ||
            Serializable::class.java.isAssignableFrom(CancerScreeningType::class.java)) {
          // Unlike fromBundle, no class loader is set, because the handle already holds the object
          // in memory.
          __screeningType = savedStateHandle.get<CancerScreeningType?>("screeningType")
          if (__screeningType == null) {
            throw IllegalArgumentException("""Argument "screeningType" is marked as non-null but was passed a null value""")
          }
        } else {
          throw UnsupportedOperationException(CancerScreeningType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        __screeningType = CancerScreeningType.COLORECTAL
      }
      return CancerScreeningResultsFragmentArgs(__screeningType)
    }
  }
}
