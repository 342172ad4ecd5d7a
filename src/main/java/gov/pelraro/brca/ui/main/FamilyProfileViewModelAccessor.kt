/*
 * Gives a view its host activity and the shared family-profile view model.
 */
package gov.pelraro.brca.ui.main

import androidx.appcompat.app.AppCompatActivity

import gov.pelraro.brca.model.FamilyProfileViewModel

interface FamilyProfileViewModelAccessor {
    val activity: AppCompatActivity
    var familyProfileViewModel: FamilyProfileViewModel
}
