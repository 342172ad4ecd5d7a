/*
 * Builds the navigation directions for leaving the second breast screening page. One direction
 * goes back to page 1 with no arguments, and the other goes to the results screen carrying a
 * screening type. Callers get a NavDirections from the companion functions and pass it to a
 * NavController, which reads the action id and the argument Bundle.
 */
package gov.pelraro.brca.ui.screenings.breast

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import gov.pelraro.brca.R
import gov.pelraro.brca.model.CancerScreeningType
import java.io.Serializable

class BreastScreeningPage2FragmentDirections private constructor() {
  /**
   * Being a data class, two instances compare equal when they hold the same screeningType.
   */
  private data class ActionBreastScreeningPage2FragmentToBreastScreeningResultsFragment(
    val `screeningType`: CancerScreeningType = CancerScreeningType.BREAST
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_BreastScreeningPage2Fragment_to_BreastScreeningResultsFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // The Parcelable check runs first, then the Serializable check; if CancerScreeningType
      // implements neither, the returned Bundle is empty.
      if (Parcelable::class.java.isAssignableFrom(CancerScreeningType::class.java)) {
        result.putParcelable("screeningType", this.`screeningType` as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(CancerScreeningType::class.java)) {
        result.putSerializable("screeningType", this.`screeningType` as Serializable)
      }
      return result
    }
  }

  companion object {
    public fun actionBreastScreeningPage2FragmentToBreastScreeningPage1Fragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_BreastScreeningPage2Fragment_to_BreastScreeningPage1Fragment)

    public
        /**
         * Leaving the argument out sends BREAST.
         */
        fun actionBreastScreeningPage2FragmentToBreastScreeningResultsFragment(`screeningType`: CancerScreeningType = CancerScreeningType.BREAST):
        NavDirections = ActionBreastScreeningPage2FragmentToBreastScreeningResultsFragment(screeningType)
  }
}
