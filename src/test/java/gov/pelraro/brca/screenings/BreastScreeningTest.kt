/*
 * Checks the text BreastScreening produces for a family of profiles: the risk factors it lists,
 * with who has each, and the advice items it picks. Each test builds profiles with person, passes
 * them to results and reads the values the returned object exposes. Expected strings are formatted
 * from the same resources with the same profile lists, so they match only when BreastScreening
 * names the same people in the same order.
 */
package gov.pelraro.brca.screenings

import gov.pelraro.brca.R
import gov.pelraro.brca.model.Gender.MALE
import gov.pelraro.brca.model.Relationship.*
import gov.pelraro.brca.ui.screenings.algorithms.BreastScreening
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BreastScreeningTest {
    private val res = RuntimeEnvironment.getApplication().resources
    private val breast = BreastScreening(res)
    /**
     * A list argument is formatted through its toString, so an expected string depends on the
     * exact list passed in.
     */
    private fun s(id: Int, vararg args: Any): String = res.getString(id, *args)

    @Test
    fun eachConditionAddsItsFactorNamingWhoHasIt() {
        val me = person(SELF, "Me") {
            hasHistoryBreastCancer = true; ethnicityAshkenaziJewish = true; hasBRCA1BRCA2OrRelatedGene = true
        }
        val mom = person(MOTHER, "Mom") { hasHistoryBreastCancer = true; breastCancerNumBreasts = 2 }
        val dad = person(FATHER, "Dad", MALE) { hasHistoryBreastCancer = true; hasHistoryProstateCancer = true }
        val sis = person(SISTER, "Sis") { hasHistoryFallopianTubeCancer = true }
        val bro = person(BROTHER, "Bro", MALE) { hasHistoryPancreaticCancer = true }
        val aunt = person(MATERNAL_AUNT, "Aunt") { hasHistoryTripleNegativeBreastCancer = true }

        // toList() keeps the set's iteration order, so the comparison checks the order of the
        // factors as well as which ones appear.
        val factors = breast.results(me, mom, dad, sis, bro, aunt).riskFactors.value!!.toList()

        // The father appears under three factors: breast cancer alongside the mother, prostate
        // cancer and male breast cancer. Your own breast cancer gives the personal-history factor
        // rather than a place in the family breast-cancer list.
        assertEquals(
            listOf(
                s(R.string.personal_history_cancer),
                s(R.string.family_member_had_breast_cancer, listOf(mom, dad)),
                s(R.string.family_member_has_ovarian_peritoneal_fallopian, listOf(sis)),
                s(R.string.family_member_pancreatic_cancer, listOf(bro)),
                s(R.string.family_member_prostate_cancer, listOf(dad)),
                s(R.string.family_member_triple_negative, listOf(aunt)),
                s(R.string.family_member_cancer_both_breasts, listOf(mom)),
                s(R.string.family_member_male_breast_cancer, listOf(dad)),
                s(R.string.family_member_ashkenazi_jewish),
                s(R.string.family_member_brca_gene, listOf(me))
            ), factors
        )
    }

    @Test
    fun breastCancerAgeListsEachWomanInHerYoungestBandOnly() {
        // The ages sit at the band limits: 39 is under 40, 40 is the first age in the under-50
        // band, and 59 is the last age under 60.
        val me = person(SELF, "Me") { hasHistoryBreastCancer = true; breastCancerAgeOfDiagnosis = 39 }
        val mom = person(MOTHER, "Mom") { hasHistoryBreastCancer = true; breastCancerAgeOfDiagnosis = 40 }
        val aunt = person(MATERNAL_AUNT, "Aunt") { hasHistoryBreastCancer = true; breastCancerAgeOfDiagnosis = 59 }
        val gma = person(PATERNAL_GRANDMOTHER, "Gma") { hasHistoryBreastCancer = true; breastCancerAgeOfDiagnosis = 60 }
        val noAge = person(PATERNAL_AUNT, "NoAge") { hasHistoryBreastCancer = true }
        // A man diagnosed at 30 is left out of the under-40 text, which names only you.
        val uncle = person(MATERNAL_UNCLE, "Uncle", MALE) { hasHistoryBreastCancer = true; breastCancerAgeOfDiagnosis = 30 }

        val factors = breast.results(me, mom, aunt, gma, noAge, uncle).riskFactors.value!!

        // Each expected text names one person, so a woman appears only in her youngest band and no
        // one else shares that band with her.
        assertTrue(s(R.string.family_member_breast_cancer_under_40, listOf(me)) in factors)
        assertTrue(s(R.string.family_member_breast_cancer_under_50, listOf(mom)) in factors)
        assertTrue(s(R.string.family_member_breast_cancer_under_60, listOf(aunt)) in factors)
    }

    @Test
    fun threeOrMoreRelevantCancersOnOneSide() {
        // three relatives on the father's side, none for you
        val dad = person(FATHER, "Dad", MALE) { hasHistoryColonCancer = true }
        val pAunt = person(PATERNAL_AUNT, "PAunt") { hasHistoryThyroidCancer = true }
        val pGma = person(PATERNAL_GRANDMOTHER, "PGma") { hasHistoryKidneyCancer = true }
        // Three different cancers on the father's side give the paternal-side text nested inside
        // the three-or-more text.
        assertTrue(
            s(R.string.family_members_three_or_more_cancer, s(R.string.paternal_side_cancers, listOf(dad, pAunt, pGma)))
                    in breast.results(person(SELF, "Me"), dad, pAunt, pGma).riskFactors.value!!
        )
        // you and two relatives on your mother's side
        val meWithColon = person(SELF, "Me") { hasHistoryColonCancer = true }
        val mom = person(MOTHER, "Mom") { hasHistoryUterineCancer = true }
        val mUncle = person(MATERNAL_UNCLE, "MUncle", MALE) { hasHistoryStomachCancer = true }
        // With you counted as the third, the including-you variant names only the two relatives,
        // and it is the only factor.
        assertEquals(
            listOf(s(R.string.family_members_three_or_more_cancer_including_you, s(R.string.maternal_side_cancers, listOf(mom, mUncle)))),
            breast.results(meWithColon, mom, mUncle).riskFactors.value!!.toList()
        )
        // one relative with three cancers
        val mGpa = person(MATERNAL_GRANDFATHER, "MGpa", MALE) {
            hasHistoryBrainTumor = true; hasHistoryLeukemia = true; hasHistoryKidneyCancer = true
        }
        // Three cancers in a single relative give the same-side text instead.
        assertEquals(
            listOf(s(R.string.family_members_same_side_cancers, s(R.string.maternal_side_cancers, listOf(mGpa)))),
            breast.results(person(SELF, "Me"), mGpa).riskFactors.value!!.toList()
        )
        // two on one side and one on the other are not enough
        assertEquals(emptySet<String>(), breast.results(person(SELF, "Me"), dad, pAunt, mom).riskFactors.value)
    }

    @Test
    fun relatedParentsPoolBothSides() {
        // parentsBiologicallyRelated is set before the caller's extra settings, so every profile
        // made here pools both sides.
        fun me(set: gov.pelraro.brca.model.FamilyProfile.() -> Unit = {}) =
            person(SELF, "Me") { parentsBiologicallyRelated = true; set() }
        val dad = person(FATHER, "Dad", MALE) { hasHistoryColonCancer = true }
        val mom = person(MOTHER, "Mom") { hasHistoryThyroidCancer = true }
        val mUncle = person(MATERNAL_UNCLE, "MUncle", MALE) { hasHistoryKidneyCancer = true }
        val pGma = person(PATERNAL_GRANDMOTHER, "PGma") {
            hasHistoryBrainTumor = true; hasHistoryLeukemia = true; hasHistoryStomachCancer = true
        }

        // With related parents, the father on one side plus the mother and uncle on the other add
        // up to three, and all three are named.
        assertEquals(
            listOf(s(R.string.family_members_three_or_more_cancer_triple_negative, listOf(dad, mom, mUncle))),
            breast.results(me(), dad, mom, mUncle).riskFactors.value!!.toList()
        )
        // Your colon cancer plus both parents again makes three; you are counted but only the
        // parents are named.
        assertEquals(
            listOf(s(R.string.family_members_three_or_more_cancer_prostate, listOf(dad, mom))),
            breast.results(me { hasHistoryColonCancer = true }, dad, mom).riskFactors.value!!.toList()
        )
        assertEquals(
            listOf(s(R.string.family_members_three_or_more_cancers, listOf(pGma))),
            breast.results(me(), pGma).riskFactors.value!!.toList()
        )
    }

    @Test
    fun adviceDependsOnSexHistoryAndCount() {
        val talk = s(R.string.talk_with_your_healthcare_provider_about)
        val risk = s(R.string.your_risk_family_history_cancer)
        val followUp = s(R.string.appropriate_follow_up_care)
        val counseling = s(R.string.if_genetic_counseling_right_for_you)
        val share = s(R.string.share_with_family_members)
        val update = s(R.string.update_family_with_new_diagnoses)
        val mom = person(MOTHER, "Mom") { hasHistoryBreastCancer = true }
        val gene: gov.pelraro.brca.model.FamilyProfile.() -> Unit = { hasBRCA1BRCA2OrRelatedGene = true }
        // twoFactors runs gene on the same profile and then adds Ashkenazi ancestry, giving two
        // conditions.
        val twoFactors: gov.pelraro.brca.model.FamilyProfile.() -> Unit = { gene(); ethnicityAshkenaziJewish = true }

        // (family, item 1, talk-to-your-doctor list, item 2)
        val cases = listOf(
            Triple(listOf(person(SELF, "Me") { hasHistoryBreastCancer = true }), talk, listOf(risk, followUp)) to share,
            Triple(listOf(person(SELF, "Me", age = 35), mom), talk, listOf(risk, s(R.string.when_to_start_mammograms), counseling)) to share,
            Triple(listOf(person(SELF, "Me", age = 45), mom), talk, listOf(risk, s(R.string.when_to_start_mammograms_if_not_already), counseling)) to share,
            Triple(listOf(person(SELF, "Me", age = 55), mom), talk, listOf(risk, s(R.string.starting_mammograms), counseling)) to share,
            Triple(listOf(person(SELF, "Me", set = twoFactors)), talk, listOf(risk, followUp, counseling)) to share,
            Triple(listOf(person(SELF, "Me", age = 45, set = gene)), s(R.string.start_getting_mammograms_at_age_50), emptyList<String>()) to share,
            Triple(listOf(person(SELF, "Me", age = 55)), s(R.string.starting_mammograms), emptyList<String>()) to update,
            Triple(listOf(person(SELF, "Me", MALE, set = gene)), talk, listOf(risk, followUp)) to share,
            Triple(listOf(person(SELF, "Me", MALE), mom), share, emptyList<String>()) to share,
            Triple(listOf(person(SELF, "Me", MALE)), share, emptyList<String>()) to update
        )
        // Each row splits into (family, item 1, list) and item 2. Your own breast cancer gives
        // talk with risk and follow-up. A mother's breast cancer gives talk, mammogram advice
        // keyed to your age at 35, 45 and 55, and counseling. Two conditions give risk, follow-up
        // and counseling, and the gene alone at 45 gives the start-at-50 item with no list. Men
        // get no mammogram advice. Only the two rows with no condition set end with update.
        cases.forEachIndexed { i, (expected, item2) ->
            val vm = breast.results(*expected.first.toTypedArray())
            // The row index in each message shows which case failed, since all rows run through
            // one loop.
            assertEquals("case $i item 1", expected.second, vm.item1Text.value)
            assertEquals("case $i list", expected.third, vm.talkToYourDoctorList.value)
            assertEquals("case $i item 2", item2, vm.item2Text.value)
        }
    }
}
