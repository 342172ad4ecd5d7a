/*
 * Resolves the host activity from a Context and takes both view models from a ViewModelProvider
 * scoped to that activity, so views in one activity share the same view model instances.
 */
package gov.pelraro.brca.ui.profiles

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import gov.pelraro.brca.model.FamilyProfileViewModel
import gov.pelraro.brca.model.PendingRequestViewModel

class FamilyProfileViewModelInjector(val context: Context) : FamilyProfileViewModelAccessor {

  // Declared first so the lazy delegate exists before the view models below use it
  override val activity by lazy {

    // The view model initializers below read this during construction, so a Context that is not an
    // AppCompatActivity fails at once with this clearer message.
    try {

      context as AppCompatActivity

    } catch (e: ClassCastException) {

      throw ClassCastException("Please ensure that the provided Context is a valid AppCompatActivity")

    }

  }

  override var familyProfileViewModel = ViewModelProvider(activity)[FamilyProfileViewModel::class.java]

  override var pendingRequestViewModel = ViewModelProvider(activity)[PendingRequestViewModel::class.java]

}
