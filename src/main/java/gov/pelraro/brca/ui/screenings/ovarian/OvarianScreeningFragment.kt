package gov.pelraro.brca.ui.screenings.ovarian

import androidx.fragment.app.Fragment
import gov.pelraro.brca.R

/**
 * Put into CancerScreeningActivity for an ovarian screening. Its layout holds the NavHostFragment of
 * the ovarian screening graph: page 1, page 2, then the results screen.
 */
class OvarianScreeningFragment : Fragment(R.layout.fragment_ovarian_screening)
