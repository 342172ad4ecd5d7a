package gov.pelraro.brca.ui.screenings.colorectal

import androidx.fragment.app.Fragment
import gov.pelraro.brca.R

/**
 * Put into CancerScreeningActivity for a colorectal screening. Its layout holds the NavHostFragment of
 * the colorectal screening graph: page 1, page 2, then the results screen.
 */
class ColorectalScreeningFragment : Fragment(R.layout.fragment_colorectal_screening)
