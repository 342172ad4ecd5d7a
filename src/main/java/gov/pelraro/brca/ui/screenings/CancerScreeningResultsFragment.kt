/*
 * Shows the results of one cancer screening as a host for three child screens, and a bottom
 * navigation bar switches between them. Each time the view is created, a results, a pedigree chart
 * and a pedigree table fragment are built for the screening type taken from the navigation
 * arguments. setCurrentFragment swaps them into one container through the child fragment manager.
 * The fragment also hides the activity's header, shows the share menu item and sets the
 * application's justRanRiskAnalysis flag.
 */
package gov.pelraro.brca.ui.screenings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.google.android.material.bottomnavigation.BottomNavigationView
import gov.pelraro.brca.BrcaApplication
import gov.pelraro.brca.R

class CancerScreeningResultsFragment : Fragment() {
    /**
     * Parsed lazily from this fragment's arguments bundle on first use, so a missing screeningType
     * key yields COLORECTAL.
     */
    private val args: CancerScreeningResultsFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A retained fragment survives configuration changes, so onCreate runs once while
        // onCreateView and onViewCreated run again for every new view.
        retainInstance = true
        // Without this call onPrepareOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_cancer_screening_results, container, false)
        // Hide the parent activity's screening header view
        (activity?.findViewById<View>(R.id.screening_header_view) as View).visibility = View.GONE
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // New child instances are made for each view, and tab switches within that view reuse
        // these same three objects.
        val resultsFragment = ScreeningResultsFragment.newInstance(args.screeningType)
        val pedigreeChartFragment = PedigreeChartFragment.newInstance(args.screeningType)
        val pedigreeTableFragment = PedigreeTableFragment.newInstance(args.screeningType)

        // The results tab is shown first each time the view is created, so the bar keeps no
        // selection of its own across a rebuild either.
        setCurrentFragment(resultsFragment)
        requireView().findViewById<BottomNavigationView>(R.id.screening_bottom_navigation).isSaveEnabled = false
        requireView()
            .findViewById<BottomNavigationView>(R.id.screening_bottom_navigation)
            .setOnNavigationItemSelectedListener {
                // An unmatched item id changes nothing, yet the listener still returns true, so
                // the bar marks that item selected.
                when (it.itemId) {
                    R.id.action_results -> setCurrentFragment(resultsFragment)
                    R.id.action_pedigree_chart -> setCurrentFragment(pedigreeChartFragment)
                    R.id.action_pedigree_table -> setCurrentFragment(pedigreeTableFragment)
                }
                true
            }

        BrcaApplication.instance.justRanRiskAnalysis = true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Relies on the options menu already containing an item with id action_share.
        menu.findItem(R.id.action_share).isVisible = true
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * replace drops whatever child is in the container. commit is asynchronous, so the swap
     * happens on a later main-thread pass, and the returned transaction is ignored by callers.
     */
    private fun setCurrentFragment(fragment: Fragment) = childFragmentManager.beginTransaction().apply {
        replace(R.id.fragment_container_view, fragment)
        commit()
    }
}
