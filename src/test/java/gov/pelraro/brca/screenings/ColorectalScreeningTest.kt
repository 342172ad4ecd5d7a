/*
 * Calls ColorectalScreening directly, without any screen, on profiles built with person, and
 * compares its posted output with resource strings. results() runs the analysis into a new
 * ResultsViewModel and drains the main looper, so the LiveData values can be read right after.
 * riskFactors holds a set; the tests compare it through toList, which fixes both the content and
 * the order of the factors. Reordering the checks in the algorithm would therefore fail these
 * tests even if the same factors were found.
 */
package gov.pelraro.brca.screenings

import gov.pelraro.brca.R
import gov.pelraro.brca.model.Gender.MALE
import gov.pelraro.brca.model.Relationship.*
import gov.pelraro.brca.ui.screenings.algorithms.ColorectalScreening
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ColorectalScreeningTest {
    private val res = RuntimeEnvironment.getApplication().resources
    /**
     * Built from Resources alone, which it uses to produce the factor and advice texts.
     */
    private val colorectal = ColorectalScreening(res)
    private fun s(id: Int, vararg args: Any): String = res.getString(id, *args)

    @Test
    fun ownHistoryAddsOneFactorPerCondition() {
        // Six own conditions are expected to give six factors, in the order of the expected list.
        // Colon cancer maps to the colorectal cancer text.
        val me = person(SELF, "Me") {
            hasHistoryColonCancer = true; hasHistoryUterineCancer = true; hasPolyps = true
            hasFAP = true; hasInflammatoryBowelDisease = true; hasHNPCC = true
        }
        assertEquals(
            listOf(
                s(R.string.you_have_had_colorectal_cancer), s(R.string.you_have_had_uterine_cancer),
                s(R.string.you_have_had_polyps), s(R.string.you_have_had_fap),
                s(R.string.you_have_had_inflammatory_bowel_disease), s(R.string.you_have_had_hnpcc)
            ),
            colorectal.results(me).riskFactors.value!!.toList()
        )
        // uterine cancer counts only for a woman
        val man = person(SELF, "Me", MALE) { hasHistoryUterineCancer = true; hasHistoryColorectalCancer = true }
        // For a man, uterine cancer is dropped and colorectal cancer is kept, which leaves one
        // factor.
        assertEquals(listOf(s(R.string.you_have_had_colorectal_cancer)), colorectal.results(man).riskFactors.value!!.toList())
    }

    @Test
    fun relativesAddFactorsByDegreeAgeAndCount() {
        // The user's own stomach cancer at 45 places "Me" among the relatives with
        // Lynch-syndrome-related cancer under 50.
        val me = person(SELF, "Me", MALE) { hasHistoryStomachCancer = true; stomachCancerAgeOfDiagnosis = 45 }
        val dad = person(FATHER, "Dad", MALE) { hasHNPCC = true }
        val mom = person(MOTHER, "Mom") { hasPolyps = true }
        val sis = person(SISTER, "Sis") { hasHistoryUterineCancer = true; uterineCancerAgeOfDiagnosis = 45 }
        val bro = person(BROTHER, "Bro", MALE) { hasHistoryColonCancer = true }
        val pAunt = person(PATERNAL_AUNT, "PAunt") { hasHistoryColorectalCancer = true; colorectalCancerAgeOfDiagnosis = 40 }
        val pUncle = person(PATERNAL_UNCLE, "PUncle", MALE) { hasHistoryColonCancer = true }
        // No diagnosis age is set, so the grandmother counts toward two or more
        // Lynch-syndrome-related cancers but not toward the under-50 factor.
        val mGma = person(MATERNAL_GRANDMOTHER, "MGma") { hasHistoryUterineCancer = true }

        // Worked counts: under 50 there are me (45), Sis (45) and PAunt (40), so three. Related
        // cancers are Sis, Bro, PAunt, PUncle and MGma, so five. Dad (HNPCC only) and Mom (polyps
        // only) are expected in neither. The two uterine factors carry no name list.
        assertEquals(
            listOf(
                s(R.string.relative_has_had_hnpcc_or_fap, listOf(dad)),
                s(R.string.relatives_with_endometrial_cancer_before_50, listOf(sis)),
                s(R.string.relatives_with_colorectal_cancer, listOf(bro)),
                s(R.string.relatives_with_polyps, listOf(mom)),
                s(R.string.secondaries_with_colorectal_cancer, listOf(pAunt, pUncle)),
                s(R.string.secondaries_under_50_with_colorectal_cancer, listOf(pAunt)),
                s(R.string.relatives_with_uterine_cancer_before_50),
                s(R.string.two_or_more_relatives_with_uterine_cancer),
                s(R.string.relatives_with_ls_related_cancer_under_50, listOf(me, sis, pAunt)),
                s(R.string.two_or_more_relatives_with_ls_related_cancer, listOf(sis, bro, pAunt, pUncle, mGma))
            ),
            colorectal.results(me, dad, mom, sis, bro, pAunt, pUncle, mGma).riskFactors.value!!.toList()
        )
        // a single second-degree relative, with colon cancer after 50, adds nothing
        val pGpa = person(PATERNAL_GRANDFATHER, "PGpa", MALE) { hasHistoryColonCancer = true; colonCancerAgeOfDiagnosis = 60 }
        // apply changes me itself, clearing the stomach history, so only the grandfather could add
        // a factor.
        assertEquals(emptySet<String>(), colorectal.results(me.apply { hasHistoryStomachCancer = false }, pGpa).riskFactors.value)
    }

    @Test
    fun adviceForIncreasedAndAverageRisk() {
        // Polyps alone are enough for the increased-risk advice.
        val increased = colorectal.results(person(SELF, "Me") { hasPolyps = true })
        assertEquals(s(R.string.talk_with_your_healthcare_provider_about), increased.item1Text.value)
        assertEquals(
            listOf(
                s(R.string.your_risk_family_history_cancer), s(R.string.appropriate_follow_up_care),
                s(R.string.if_lynch_syndrome_screening_is_appropriate)
            ), increased.talkToYourDoctorList.value
        )
        assertEquals(s(R.string.share_with_family_members), increased.item2Text.value)

        // A profile with no conditions gives an empty factor set and an empty advice list.
        val average = colorectal.results(person(SELF, "Me"))
        assertEquals(emptySet<String>(), average.riskFactors.value)
        assertEquals(s(R.string.discuss_appropriate_screening_options), average.item1Text.value)
        assertEquals(emptyList<String>(), average.talkToYourDoctorList.value)
        assertEquals(s(R.string.update_family_with_new_diagnoses), average.item2Text.value)
        // The links and references are expected to be the same whatever the risk level.
        for (vm in listOf(increased, average)) {
            assertEquals(s(R.string.learn_about_hereditary_colorectal_cancer), vm.item3Link.value)
            assertEquals(s(R.string.learn_about_genetic_testing_and_counseling), vm.item4Link.value)
            assertEquals(
                listOf(s(R.string.colorectal_screening_results_reference_1), s(R.string.colorectal_screening_results_reference_2)),
                vm.referencesList.value
            )
        }
    }
}
