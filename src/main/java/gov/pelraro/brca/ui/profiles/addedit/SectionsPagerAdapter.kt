/*
 * Supplies the three tabs of the add/edit profile screen, in TAB_TITLES order: basic details,
 * preexisting conditions and cancer history. Each fragment it creates is also kept as a
 * MutableNotifier, so updateViewModelFromUI can ask each attached tab to write its UI state into
 * the shared profile. Only the first tab receives the constructor's edit mode, profiles and
 * relationship category; the other two are created without arguments.
 */
package gov.pelraro.brca.ui.profiles.addedit

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import gov.pelraro.brca.R
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.RelationshipCategory
import gov.pelraro.brca.ui.profiles.HealthProfile

private val TAB_TITLES = arrayOf(
    R.string.add_edit_profile_basic_tab,
    R.string.add_edit_preexisting_conditions_tab,
    R.string.add_edit_profile_cancer_history_tab
)

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class SectionsPagerAdapter(
    private val context: Context,
    fm: FragmentManager,
    private val isEditing: Boolean,
    private val healthProfile: HealthProfile?,
    private val familyProfile: FamilyProfile?,
    private val relationshipCategory: RelationshipCategory
) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {


    // FragmentPagerAdapter calls getItem only when it finds no existing fragment for a position.
    // Fragments restored by the FragmentManager are therefore not in this list, while replaced
    // ones stay in it.
    private val mutableNotifiers = ArrayList<MutableNotifier>()

    override fun getItem(position: Int): Fragment {
        val fragment =
            when (position) {
                0 -> BasicProfileFragment.newInstance(
                    isEditing,
                    healthProfile,
                    familyProfile,
                    relationshipCategory
                )
                1 -> PreexistingConditionsFragment.newInstance()
                2 -> CancerHistoryFragment.newInstance()
                else -> throw Exception("Unexpected position")
            }

        // The cast throws ClassCastException for any tab fragment that does not implement
        // MutableNotifier.
        mutableNotifiers.add((fragment as MutableNotifier))

        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Positions outside 0..2 throw ArrayIndexOutOfBoundsException here, just as getItem throws
        // for them.
        return context.resources.getString(TAB_TITLES[position])
    }

    override fun getCount(): Int {
        // Show 3 total pages.
        return TAB_TITLES.size
    }

    fun updateViewModelFromUI() {
        mutableNotifiers.forEach {
            // isAdded skips fragments no longer attached to the activity, whose view may be gone
            // and whose view!! calls would throw.
            if (it is Fragment && it.isAdded) {
                it.updateViewModelFromUI()
            }
        }
    }
}
