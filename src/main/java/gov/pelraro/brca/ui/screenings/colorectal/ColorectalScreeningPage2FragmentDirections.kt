/*
 * Builds NavDirections for the two actions leaving the second colorectal page: a plain action back
 * to page 1, and an action to the results page that carries a screening type argument defaulting
 * to COLORECTAL.
 */
package gov.pelraro.brca.ui.screenings.colorectal

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import gov.pelraro.brca.R
import gov.pelraro.brca.model.CancerScreeningType
import java.io.Serializable

/**
 * Private constructor: directions are obtained only through the companion factories.
 */
class ColorectalScreeningPage2FragmentDirections private constructor() {
  /**
   * Holds the argument value; as a data class, two instances with the same screening type compare
   * equal.
   */
  private data class ActionColorectalScreeningPage2FragmentToColorectalScreeningResultsFragment(
    val screeningType: CancerScreeningType = CancerScreeningType.COLORECTAL
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_ColorectalScreeningPage2Fragment_to_ColorectalScreeningResultsFragment

    /**
     * Chooses the Bundle method at runtime by the argument's class: Parcelable if implemented,
     * otherwise Serializable. If it is neither, the Bundle comes back empty. The key
     * "screeningType" is the name the destination reads the argument by.
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(CancerScreeningType::class.java)) {
          result.putParcelable("screeningType", this.screeningType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CancerScreeningType::class.java)) {
          result.putSerializable("screeningType", this.screeningType as Serializable)
        }
        return result
      }
  }

  companion object {
    /**
     * This action takes no arguments, so ActionOnlyNavDirections carries just the id.
     */
    fun actionColorectalScreeningPage2FragmentToColorectalScreeningPage1Fragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_ColorectalScreeningPage2Fragment_to_ColorectalScreeningPage1Fragment)

    /**
     * Callers can omit screeningType to get COLORECTAL.
     */
    fun actionColorectalScreeningPage2FragmentToColorectalScreeningResultsFragment(screeningType: CancerScreeningType =
        CancerScreeningType.COLORECTAL): NavDirections =
        ActionColorectalScreeningPage2FragmentToColorectalScreeningResultsFragment(screeningType)
  }
}
