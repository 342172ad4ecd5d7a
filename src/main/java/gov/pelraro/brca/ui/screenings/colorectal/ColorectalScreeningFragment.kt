package gov.pelraro.brca.ui.screenings.colorectal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import gov.pelraro.brca.R

/**
 * Put into CancerScreeningActivity for a colorectal screening. Its layout holds the NavHostFragment of
 * the colorectal screening graph: page 1, page 2, then the results screen.
 */
class ColorectalScreeningFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_colorectal_screening, container, false)
    }
}
