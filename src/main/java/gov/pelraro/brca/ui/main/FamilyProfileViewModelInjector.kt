/*
 * Supplies the host activity and its FamilyProfileViewModel from a Context, for views that
 * delegate FamilyProfileViewModelAccessor to it.
 */
package gov.pelraro.brca.ui.main

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import gov.pelraro.brca.model.FamilyProfileViewModel

class FamilyProfileViewModelInjector(val context: Context) : FamilyProfileViewModelAccessor {
    /**
     * Rethrows a failed cast with a clearer message when the Context isn't an AppCompatActivity.
     */
    override val activity by lazy {
        try {
            context as AppCompatActivity
        } catch (ex: ClassCastException) {
            throw ClassCastException("Please ensure that the provided Context is a valid AppCompatActivity")
        }
    }
    /**
     * This initializer reads activity at construction, so a bad Context fails immediately. The
     * activity-scoped provider returns the same model for every view in that activity.
     */
    override var familyProfileViewModel = ViewModelProvider(activity).get(FamilyProfileViewModel::class.java)
}
