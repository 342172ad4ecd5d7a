/*
 * Gives profile views the two view models and the host activity; FamilyProfileViewModelInjector
 * supplies them by delegation.
 */
package gov.pelraro.brca.ui.profiles

import androidx.appcompat.app.AppCompatActivity

import gov.pelraro.brca.model.FamilyProfileViewModel
import gov.pelraro.brca.model.PendingRequestViewModel

interface FamilyProfileViewModelAccessor {

  var familyProfileViewModel: FamilyProfileViewModel

  var pendingRequestViewModel: PendingRequestViewModel

  val activity: AppCompatActivity

}
