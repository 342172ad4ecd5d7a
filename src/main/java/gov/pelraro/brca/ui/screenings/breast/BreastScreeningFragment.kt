package gov.pelraro.brca.ui.screenings.breast

import androidx.fragment.app.Fragment
import gov.pelraro.brca.R

/**
 * Put into CancerScreeningActivity for a breast screening. Its layout holds the NavHostFragment of
 * the breast screening graph: page 1, page 2, then the results screen.
 */
class BreastScreeningFragment : Fragment(R.layout.fragment_breast_screening)
