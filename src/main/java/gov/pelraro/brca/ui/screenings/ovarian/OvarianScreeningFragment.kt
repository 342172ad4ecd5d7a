package gov.pelraro.brca.ui.screenings.ovarian

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import gov.pelraro.brca.R

/**
 * Put into CancerScreeningActivity for an ovarian screening. Its layout holds the NavHostFragment of
 * the ovarian screening graph: page 1, page 2, then the results screen.
 */
class OvarianScreeningFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ovarian_screening, container, false)
    }
}
