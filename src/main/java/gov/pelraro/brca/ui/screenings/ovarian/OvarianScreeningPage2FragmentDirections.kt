/*
 * Supplies the navigation actions out of the second ovarian screening page: one back to page one
 * with no arguments, and one to the results page that carries a screening type. Callers get both
 * from the companion's factory functions and give the returned NavDirections to a nav controller,
 * which reads the action id and the argument bundle.
 */
package gov.pelraro.brca.ui.screenings.ovarian

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import gov.pelraro.brca.R
import gov.pelraro.brca.model.CancerScreeningType
import java.io.Serializable

class OvarianScreeningPage2FragmentDirections private constructor() {
  /**
   * Private, so only the companion factory builds it; the type is OVARIAN when the caller passes
   * none.
   */
  private data class ActionOvarianScreeningPage2FragmentToOvarianScreeningResultsFragment(
    val screeningType: CancerScreeningType = CancerScreeningType.OVARIAN
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_OvarianScreeningPage2Fragment_to_OvarianScreeningResultsFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The key "screeningType" must match the destination's argument name; if the enum were
      // neither Parcelable nor Serializable, the bundle would go out empty.
      if (Parcelable::class.java.isAssignableFrom(CancerScreeningType::class.java)) {
        result.putParcelable("screeningType", this.screeningType as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(CancerScreeningType::class.java)) {
        result.putSerializable("screeningType", this.screeningType as Serializable)
      }
      return result
    }
  }

  companion object {
    fun actionOvarianScreeningPage2FragmentToOvarianScreeningPage1Fragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_OvarianScreeningPage2Fragment_to_OvarianScreeningPage1Fragment)

    fun
        actionOvarianScreeningPage2FragmentToOvarianScreeningResultsFragment(screeningType:
        CancerScreeningType = CancerScreeningType.OVARIAN): NavDirections =
        ActionOvarianScreeningPage2FragmentToOvarianScreeningResultsFragment(screeningType)
  }
}
