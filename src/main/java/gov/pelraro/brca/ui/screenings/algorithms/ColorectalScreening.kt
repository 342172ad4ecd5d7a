/*
 * Builds the colorectal-cancer results page from a list of family profiles. The analysis method
 * first checks the user's own profile for personal history, then checks relatives for
 * first-degree, second-degree and broader cancer patterns. Each pattern found adds one localized
 * sentence to a set. That set goes to the results view model, and whether it is empty decides
 * which advice texts and discussion list are shown. The companion function supplies the cancer
 * types used by the last two checks.
 */
package gov.pelraro.brca.ui.screenings.algorithms

import android.content.res.Resources
import gov.pelraro.brca.R
import gov.pelraro.brca.model.Cancer
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.ui.screenings.ResultsViewModel

/**
 * Holds no state besides the Resources used to turn each matched pattern into a localized
 * sentence.
 */
class ColorectalScreening(private val resources: Resources) : ScreeningProcessor {

    override fun runScreeningAnalysis(profiles: List<FamilyProfile>, viewModel: ResultsViewModel) {
        // Because this is a set, a sentence already present is not added twice; mutableSetOf gives
        // a LinkedHashSet, so insertion order is kept for display.
        val riskFactors = mutableSetOf<String>()
        // Only the first SELF profile is used; if there is none, the personal-history checks are
        // skipped and only relatives are evaluated.
        val self = profiles.firstOrNull { it.relationship == Relationship.SELF }

        if (self != null) {
            if (self.hasHistoryColonCancer || self.hasHistoryColorectalCancer) {
                riskFactors.add(resources.getString(R.string.you_have_had_colorectal_cancer))
            }
            // Uterine history counts here only for a profile recorded as female at birth.
            if (self.sexAssignedAtBirth == Gender.FEMALE && self.hasHistoryUterineCancer) {
                riskFactors.add(resources.getString(R.string.you_have_had_uterine_cancer))
            }
            if (self.hasPolyps) {
                riskFactors.add(resources.getString(R.string.you_have_had_polyps))
            }
            if (self.hasFAP) {
                riskFactors.add(resources.getString(R.string.you_have_had_fap))
            }
            if (self.hasInflammatoryBowelDisease) {
                riskFactors.add(resources.getString(R.string.you_have_had_inflammatory_bowel_disease))
            }
            if (self.hasHNPCC) {
                riskFactors.add(resources.getString(R.string.you_have_had_hnpcc))
            }
        }

        // Every SELF profile is excluded, so the user's own history never counts as a relative's
        // in the checks built on this list.
        val relatives = profiles.filter { it.relationship != Relationship.SELF }
        // Half-siblings appear here and also in the second-degree list below, so one half-sibling
        // with colorectal cancer can trigger both the first-degree and the second-degree
        // sentences.
        val firstDegreeRelatives = listOf(
            Relationship.FATHER, Relationship.MOTHER, Relationship.BROTHER,
            Relationship.MATERNAL_HALF_BROTHER, Relationship.PATERNAL_HALF_BROTHER,
            Relationship.SISTER, Relationship.MATERNAL_HALF_SISTER,
            Relationship.PATERNAL_HALF_SISTER, Relationship.CHILD
        )

        // Unlike the first-degree checks below, any relative qualifies here, whatever their
        // degree.
        val hnpccRelatedList = relatives.filter { it.hasHNPCC || it.hasFAP }
        if (hnpccRelatedList.isNotEmpty()) {
            // The matching profiles are passed as the format argument of the string resource, as
            // in the other relative-based checks.
            riskFactors.add(resources.getString(R.string.relative_has_had_hnpcc_or_fap, hnpccRelatedList))
        }

        val endometrialCancerList = relatives.filter {
            firstDegreeRelatives.contains(it.relationship) &&
                    it.sexAssignedAtBirth == Gender.FEMALE &&
                    it.hasCancerHistoryBeforeAge(Cancer.UTERINE, 50)
        }
        if (endometrialCancerList.isNotEmpty()) {
            riskFactors.add(resources.getString(R.string.relatives_with_endometrial_cancer_before_50, endometrialCancerList))
        }

        val colorectalCancerList = relatives.filter {
            firstDegreeRelatives.contains(it.relationship) &&
                    (it.hasHistoryColonCancer || it.hasHistoryColorectalCancer)
        }
        if (colorectalCancerList.isNotEmpty()) {
            riskFactors.add(resources.getString(R.string.relatives_with_colorectal_cancer, colorectalCancerList))
        }

        val polypsList = relatives.filter { firstDegreeRelatives.contains(it.relationship) && it.hasPolyps }
        if (polypsList.isNotEmpty()) {
            riskFactors.add(resources.getString(R.string.relatives_with_polyps, polypsList))
        }

        val secondDegreeRelatives = listOf(
            Relationship.PATERNAL_HALF_BROTHER, Relationship.MATERNAL_HALF_BROTHER,
            Relationship.PATERNAL_HALF_SISTER, Relationship.MATERNAL_HALF_SISTER,
            Relationship.PATERNAL_AUNT, Relationship.MATERNAL_AUNT,
            Relationship.PATERNAL_UNCLE, Relationship.MATERNAL_UNCLE,
            Relationship.PATERNAL_GRANDFATHER, Relationship.MATERNAL_GRANDFATHER,
            Relationship.PATERNAL_GRANDMOTHER, Relationship.MATERNAL_GRANDMOTHER,
            Relationship.GRANDCHILD
        )
        val secondDegreeWithColorectal = relatives.filter {
            secondDegreeRelatives.contains(it.relationship) &&
                    (it.hasHistoryColonCancer || it.hasHistoryColorectalCancer)
        }
        // Needs two such relatives: an aunt and a grandfather with colon cancer add this sentence,
        // but one aunt alone does not.
        if (secondDegreeWithColorectal.size >= 2) {
            riskFactors.add(resources.getString(R.string.secondaries_with_colorectal_cancer, secondDegreeWithColorectal))
        }

        // Filters the already-matched second-degree list, so one relative diagnosed before 50 adds
        // this sentence even when the two-relative test above failed.
        val secondDegreeUnder50 = secondDegreeWithColorectal.filter {
            it.hasCancerHistoryBeforeAgeForAnyOf(listOf(Cancer.COLON, Cancer.COLORECTAL), 50)
        }
        if (secondDegreeUnder50.isNotEmpty()) {
            riskFactors.add(resources.getString(R.string.secondaries_under_50_with_colorectal_cancer, secondDegreeUnder50))
        }

        // Any female relative counts here, not only first-degree ones, and this sentence takes no
        // format argument.
        val uterineBefore50List = relatives.filter {
            it.sexAssignedAtBirth == Gender.FEMALE && it.hasCancerHistoryBeforeAge(Cancer.UTERINE, 50)
        }
        if (uterineBefore50List.isNotEmpty()) {
            riskFactors.add(resources.getString(R.string.relatives_with_uterine_cancer_before_50))
        }
        val uterineList = relatives.filter {
            it.sexAssignedAtBirth == Gender.FEMALE && it.hasHistoryUterineCancer
        }
        if (uterineList.size >= 2) {
            riskFactors.add(resources.getString(R.string.two_or_more_relatives_with_uterine_cancer))
        }

        // Runs over all profiles, the SELF profile included, so the user's own diagnosis of one of
        // these cancers before 50 also adds this sentence.
        val lsRelatedListUnder50 = profiles.filter {
            it.hasCancerHistoryBeforeAgeForAnyOf(getRelevantCancers(it.relationship), 50)
        }
        if (lsRelatedListUnder50.isNotEmpty()) {
            riskFactors.add(resources.getString(R.string.relatives_with_ls_related_cancer_under_50, lsRelatedListUnder50))
        }
        // Counts relatives only and needs at least two; for example, a mother with ovarian cancer
        // and an uncle with stomach cancer are enough.
        val lsRelatedList = relatives.filter {
            it.hasCancerHistoryForAnyOf(getRelevantCancers(it.relationship))
        }
        if (lsRelatedList.size >= 2) {
            riskFactors.add(resources.getString(R.string.two_or_more_relatives_with_ls_related_cancer, lsRelatedList))
        }

        viewModel.setRiskFactors(riskFactors)
        val talkToYourDoctorList: List<String>
        // A non-empty set selects the talk-with-your-provider text and three discussion points; an
        // empty set selects the general screening text and replaces the list with an empty one.
        if (riskFactors.isNotEmpty()) {
            talkToYourDoctorList = mutableListOf(
                resources.getString(R.string.your_risk_family_history_cancer),
                resources.getString(R.string.appropriate_follow_up_care),
                resources.getString(R.string.if_lynch_syndrome_screening_is_appropriate)
            )
            viewModel.setItem1Text(resources.getString(R.string.talk_with_your_healthcare_provider_about))
            viewModel.setTalkToYourDoctorList(talkToYourDoctorList)
            viewModel.setItem2Text(resources.getString(R.string.share_with_family_members))
        } else {
            viewModel.setItem1Text(resources.getString(R.string.discuss_appropriate_screening_options))
            viewModel.setTalkToYourDoctorList(listOf())
            viewModel.setItem2Text(resources.getString(R.string.update_family_with_new_diagnoses))
        }

        // The links and references are set the same way whatever the outcome.
        viewModel.setItem3Link(resources.getString(R.string.learn_about_hereditary_colorectal_cancer))
        viewModel.setItem4Link(resources.getString(R.string.learn_about_genetic_testing_and_counseling))

        viewModel.setReferencesList(listOf(
            resources.getString(R.string.colorectal_screening_results_reference_1),
            resources.getString(R.string.colorectal_screening_results_reference_2)
        ))
    }

    companion object {
        /**
         * Returns the same fixed list of cancer types for every relationship; the result does not
         * depend on the argument.
         */
        fun getRelevantCancers(relationship: Relationship): List<Cancer> {
            return listOf(
                Cancer.COLON, Cancer.COLORECTAL, Cancer.STOMACH, Cancer.OVARIAN,
                Cancer.PANCREATIC, Cancer.KIDNEY, Cancer.UTERINE, Cancer.BRAINTUMOR
            )
        }
    }
}
