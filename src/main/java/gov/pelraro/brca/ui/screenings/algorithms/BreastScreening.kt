/*
 * Turns a list of family health profiles into breast-cancer screening results and pushes them into
 * a ResultsViewModel. runScreeningAnalysis takes one pass: it gathers localized risk-factor
 * sentences into an ordered set, stores that set on the view model, then uses it, the user's own
 * profile and the user's age to pick the "talk to your doctor" items and the follow-up text. The
 * user is whichever profile has Relationship.SELF; everyone else is a relative. Two private
 * helpers decide which cancers count toward the multi-cancer family pattern, and the companion
 * object exposes a fixed list of cancer types.
 */
package gov.pelraro.brca.ui.screenings.algorithms

import android.content.res.Resources
import gov.pelraro.brca.R
import gov.pelraro.brca.model.Cancer
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.ui.screenings.ResultsViewModel
import gov.pelraro.brca.utils.DateUtils

/**
 * Needs Android Resources because every result it produces is a resolved string resource, and most
 * of them get the matching profile list as a format argument.
 */
open class BreastScreening(private val resources: Resources) : ScreeningProcessor {

    override fun runScreeningAnalysis(profiles: List<FamilyProfile>, viewModel: ResultsViewModel) {
        // A LinkedHashSet keeps the risk factors in the order the checks below run and collapses
        // identical sentences into one entry.
        val riskFactors: MutableSet<String> = LinkedHashSet()
        // find returns the first SELF profile; if there is none, the personal checks are skipped,
        // profileHasRelevantCancer stays false, and the whole doctor-advice block below is
        // skipped.
        val profile: FamilyProfile? = profiles.find { it.relationship == Relationship.SELF }
        val otherProfiles: List<FamilyProfile> = profiles.filter { it.relationship != Relationship.SELF }

        if (profile != null && profile.hasHistoryBreastCancer) {
            riskFactors.add(resources.getString(R.string.personal_history_cancer))
        }

        // Parents, full and half siblings, and children; only these relatives drive the "family
        // member had breast cancer" factor and the later mammogram advice.
        val breastCancerRelationships = listOf(
            Relationship.FATHER, Relationship.MOTHER,
            Relationship.BROTHER, Relationship.MATERNAL_HALF_BROTHER, Relationship.PATERNAL_HALF_BROTHER,
            Relationship.SISTER, Relationship.MATERNAL_HALF_SISTER, Relationship.PATERNAL_HALF_SISTER,
            Relationship.CHILD
        )

        val relativesWithBreastCancer = otherProfiles.filter { p ->
            p.relationship in breastCancerRelationships && p.hasHistoryBreastCancer
        }

        if (relativesWithBreastCancer.isNotEmpty()) {
            riskFactors.add(resources.getString(R.string.family_member_had_breast_cancer, relativesWithBreastCancer))
        }

        // Unlike the close-relative check above, this and the next few checks scan every profile,
        // the SELF profile included.
        val profilesWithCertainCancers = profiles.filter { p ->
            p.hasHistoryOvarianCancer || p.hasHistoryPeritonealCancer || p.hasHistoryFallopianTubeCancer
        }

        if (profilesWithCertainCancers.isNotEmpty()) {
            riskFactors.add(
                resources.getString(
                    R.string.family_member_has_ovarian_peritoneal_fallopian,
                    profilesWithCertainCancers
                )
            )
        }

        val profilesWithPancreaticCancer = profiles.filter { p ->
            p.hasHistoryPancreaticCancer
        }

        if (profilesWithPancreaticCancer.isNotEmpty()) {
            riskFactors.add(
                resources.getString(
                    R.string.family_member_pancreatic_cancer,
                    profilesWithPancreaticCancer
                )
            )
        }

        val profilesWithProstateCancer = profiles.filter { p ->
            p.hasHistoryProstateCancer
        }

        if (profilesWithProstateCancer.isNotEmpty()) {
            riskFactors.add(
                resources.getString(
                    R.string.family_member_prostate_cancer,
                    profilesWithProstateCancer
                )
            )
        }

        // The user plus every female relative
        val selfOrFemaleProfiles = profiles.filter { p ->
            p.relationship == Relationship.SELF ||
                    (p.sexAssignedAtBirth == Gender.FEMALE)
        }
        val profilesWithBreastCancerUnder40 = selfOrFemaleProfiles.filter { p ->
            p.hasCancerHistoryBeforeAge(Cancer.BREAST, 40)
        }
        if (profilesWithBreastCancerUnder40.isNotEmpty()) {
            riskFactors.add(
                resources.getString(
                    R.string.family_member_breast_cancer_under_40,
                    profilesWithBreastCancerUnder40
                )
            )
        }

        val profilesWithBreastCancerUnder50: MutableList<FamilyProfile> = selfOrFemaleProfiles.filter { p ->
            p.hasCancerHistoryBeforeAge(Cancer.BREAST,50)
        }.toMutableList()
        // Only profiles not already in the under-40 list are kept, so a woman found by both checks
        // is listed once, in the youngest band.
        profilesWithBreastCancerUnder50.removeAll { it in profilesWithBreastCancerUnder40 }
        if (profilesWithBreastCancerUnder50.isNotEmpty()) {
            riskFactors.add(
                resources.getString(
                    R.string.family_member_breast_cancer_under_50,
                    profilesWithBreastCancerUnder50
                )
            )
        }

        val profilesWithBreastCancerUnder60: MutableList<FamilyProfile> = selfOrFemaleProfiles.filter { p ->
            p.hasCancerHistoryBeforeAge(Cancer.BREAST, 60)
        }.toMutableList()
        // This does the same for the third band, so each profile appears in at most one of the
        // under-40, under-50 and under-60 lists.
        profilesWithBreastCancerUnder60.removeAll { it in profilesWithBreastCancerUnder40 || it in profilesWithBreastCancerUnder50 }
        if (profilesWithBreastCancerUnder60.isNotEmpty()) {
            riskFactors.add(
                resources.getString(
                    R.string.family_member_breast_cancer_under_60,
                    profilesWithBreastCancerUnder60
                )
            )
        }

        val profilesWithTripleNegative = selfOrFemaleProfiles.filter { p ->
            p.hasHistoryTripleNegativeBreastCancer
        }
        if (profilesWithTripleNegative.isNotEmpty()) {
            riskFactors.add(
                resources.getString(
                    R.string.family_member_triple_negative,
                    profilesWithTripleNegative
                )
            )
        }

        // Needs both the breast-cancer flag and a count of exactly 2 breasts; a count without the
        // flag doesn't qualify.
        val profilesWithBothBreasts = profiles.filter { p ->
            p.hasHistoryBreastCancer && p.breastCancerNumBreasts == 2
        }
        if (profilesWithBothBreasts.isNotEmpty()) {
            riskFactors.add(
                resources.getString(
                    R.string.family_member_cancer_both_breasts,
                    profilesWithBothBreasts
                )
            )
        }

        val maleProfilesWithBreastCancer = profiles.filter { p ->
            (p.sexAssignedAtBirth == Gender.MALE) && p.hasHistoryBreastCancer
        }
        if (maleProfilesWithBreastCancer.isNotEmpty()) {
            riskFactors.add(
                resources.getString(
                    R.string.family_member_male_breast_cancer,
                    maleProfilesWithBreastCancer
                )
            )
        }

        val selfOrParentRelationships =
            listOf(Relationship.SELF, Relationship.FATHER, Relationship.MOTHER)
        // Only the user and parents are checked, and the sentence carries no names, so one
        // matching profile or three give the same single entry.
        val ashkenaziProfiles = profiles.filter { p ->
            p.relationship in selfOrParentRelationships && p.ethnicityAshkenaziJewish
        }

        if (ashkenaziProfiles.isNotEmpty()) {
            riskFactors.add(resources.getString(R.string.family_member_ashkenazi_jewish))
        }

        val profilesWithBrcaGene = profiles.filter { p ->
            p.hasBRCA1BRCA2OrRelatedGene
        }
        if (profilesWithBrcaGene.isNotEmpty()) {
            riskFactors.add(
                resources.getString(
                    R.string.family_member_brca_gene,
                    profilesWithBrcaGene
                )
            )
        }

        // Both branches below use this; it is false when there is no SELF profile.
        val profileHasRelevantCancer = (profile != null && hasRelevantCancer(profile))

        // When the parents are biologically related, every relative counts toward one shared pool
        // instead of being split by side.
        if (profile?.parentsBiologicallyRelated == true) {
            // can't tell paternal vs maternal relationship
            val relativesWithCancers = otherProfiles.filter { p ->
                hasRelevantCancer(p)
            }
            // The user plus at least two relatives makes three people with relevant cancers;
            // without the user, three relatives are needed.
            if (profileHasRelevantCancer && relativesWithCancers.size >= 2) {
                riskFactors.add(
                    resources.getString(
                        R.string.family_members_three_or_more_cancer_prostate,
                        relativesWithCancers
                    )
                )
            } else if (!profileHasRelevantCancer && relativesWithCancers.size >= 3) {
                riskFactors.add(
                    resources.getString(
                        R.string.family_members_three_or_more_cancer_triple_negative,
                        relativesWithCancers
                    )
                )
            } else { //  possible that there's only one with multiple cancers
                // This sums cancers per relative, so a single relative with breast, colon and
                // thyroid cancer reaches 3 on their own; the user's own cancers are not counted
                // here.
                var total = 0
                for (p in relativesWithCancers) {
                    total += totalRelevantCancers(p)
                }
                if (total >= 3) {
                    riskFactors.add(
                        resources.getString(
                            R.string.family_members_three_or_more_cancers,
                            relativesWithCancers
                        )
                    )
                }
            }
        } else { // check maternal/paternal separately

            // Siblings and children appear in both side lists, so one affected sister counts
            // toward the paternal and the maternal totals alike.
            val paternalRelationships = listOf(
                Relationship.PATERNAL_GRANDFATHER, Relationship.PATERNAL_GRANDMOTHER, Relationship.FATHER,
                Relationship.PATERNAL_AUNT, Relationship.PATERNAL_UNCLE,
                Relationship.BROTHER, Relationship.PATERNAL_HALF_BROTHER, Relationship.SISTER, Relationship.PATERNAL_HALF_SISTER,
                Relationship.CHILD
            )

            val maternalRelationships = listOf(
                Relationship.MATERNAL_GRANDFATHER, Relationship.MATERNAL_GRANDMOTHER,Relationship.MOTHER,
                Relationship.MATERNAL_AUNT, Relationship.MATERNAL_UNCLE,
                Relationship.BROTHER, Relationship.MATERNAL_HALF_BROTHER, Relationship.SISTER, Relationship.MATERNAL_HALF_SISTER,
                Relationship.CHILD
            )

            // Filtering all profiles is harmless here because SELF is in neither side list.
            val paternalCancers = profiles.filter { p ->
                p.relationship in paternalRelationships && hasRelevantCancer(p)
            }

            val maternalCancers = profiles.filter {  p ->
                p.relationship in maternalRelationships && hasRelevantCancer(p)
            }

            // Example: a user with colon cancer plus a father and paternal aunt with breast cancer
            // gives paternalCancers size 2, so this branch fires with only the paternal text
            // appended.
            if (profileHasRelevantCancer && ( paternalCancers.size >= 2 || maternalCancers.size >= 2)) {
                // Only the side or sides that passed the threshold are appended, so the text can
                // hold one side or both, in paternal-then-maternal order.
                val familyMembersText = StringBuilder()
                if (paternalCancers.size >= 2) {
                    familyMembersText.append(resources.getString(R.string.paternal_side_cancers, paternalCancers))
                }
                if (maternalCancers.size >= 2) {
                    familyMembersText.append(resources.getString(R.string.maternal_side_cancers, maternalCancers))
                }
                riskFactors.add(
                    resources.getString(
                        R.string.family_members_three_or_more_cancer_including_you,
                        familyMembersText
                    )
                )
            } else if (!profileHasRelevantCancer && (paternalCancers.size >= 3 || maternalCancers.size >= 3)) {
                // Same pattern without the user, so at least three affected relatives on one side
                // are needed.
                val familyMembersText = StringBuilder()
                if (paternalCancers.size >= 3) {
                    familyMembersText.append(resources.getString(R.string.paternal_side_cancers, paternalCancers))
                }
                if (maternalCancers.size >= 3) {
                    familyMembersText.append(resources.getString(R.string.maternal_side_cancers, maternalCancers))
                }
                riskFactors.add(
                    resources.getString(
                        R.string.family_members_three_or_more_cancer,
                        familyMembersText
                    )
                )
            } else { // check total cancers on each sides
                // Example: a maternal grandmother with breast and uterine cancer plus a mother
                // with thyroid cancer gives maternalTotal 2 + 1 = 3, which adds the same-side
                // sentence even though only two people are affected.
                var paternalTotal = 0
                for (p in paternalCancers) {
                    paternalTotal += totalRelevantCancers(p)
                }

                var maternalTotal = 0
                for (p in maternalCancers) {
                    maternalTotal += totalRelevantCancers(p)
                }

                if (paternalTotal >= 3 || maternalTotal >= 3) {
                    val familyMembersText = StringBuilder()
                    if (paternalTotal >= 3) {
                        familyMembersText.append(resources.getString(R.string.paternal_side_cancers, paternalCancers))
                    }
                    if (maternalTotal >= 3) {
                        familyMembersText.append(resources.getString(R.string.maternal_side_cancers, maternalCancers))
                    }
                    riskFactors.add(
                        resources.getString(
                            R.string.family_members_same_side_cancers,
                            familyMembersText
                        )
                    )
                }
            }
        }

        // The view model gets the set before the advice logic runs; the code below only reads
        // riskFactors and adds nothing more to it.
        viewModel.setRiskFactors(riskFactors)

        // logic for talkToYourDoctorList
        val talkToYourDoctorList = mutableListOf<String>()
        if (profile != null) {
            val age: Int = DateUtils.getAge(profile.dateOfBirth)

            // For a female user the branches are tried in order: personal history first, then
            // affected close relatives, then two or more risk factors, then default mammogram
            // timing.
            if (profile.sexAssignedAtBirth == Gender.FEMALE) {
                if (profile.hasHistoryBreastCancer) {
                    viewModel.setItem1Text(resources.getString(R.string.talk_with_your_healthcare_provider_about))
                    talkToYourDoctorList.add(resources.getString(R.string.your_risk_family_history_cancer))
                    talkToYourDoctorList.add(resources.getString(R.string.appropriate_follow_up_care))
                } else if (relativesWithBreastCancer.isNotEmpty()) {
                    viewModel.setItem1Text(resources.getString(R.string.talk_with_your_healthcare_provider_about))
                    talkToYourDoctorList.add(resources.getString(R.string.your_risk_family_history_cancer))
                    // Example: age 38 gives the when-to-start text, 45 gives the if-not-already
                    // text, and 50 or more gives the starting text.
                    val mammogramAdvice = if (age < 40) {
                        resources.getString(R.string.when_to_start_mammograms)
                    } else if (age < 50) {
                        resources.getString(R.string.when_to_start_mammograms_if_not_already)
                    } else {
                        resources.getString(R.string.starting_mammograms)
                    }
                    talkToYourDoctorList.add(mammogramAdvice)
                    talkToYourDoctorList.add(resources.getString(R.string.if_genetic_counseling_right_for_you))

                } else if (riskFactors.size >= 2) {
                    viewModel.setItem1Text(resources.getString(R.string.talk_with_your_healthcare_provider_about))
                    talkToYourDoctorList.add(resources.getString(R.string.your_risk_family_history_cancer))
                    talkToYourDoctorList.add(resources.getString(R.string.appropriate_follow_up_care))
                    talkToYourDoctorList.add(resources.getString(R.string.if_genetic_counseling_right_for_you))
                } else {
                    // With no notable risk, item 1 holds the mammogram advice itself and the
                    // doctor list stays empty.
                    val mammogramAdvice = if (age < 50) {
                        resources.getString(R.string.start_getting_mammograms_at_age_50)
                    } else {
                        resources.getString(R.string.starting_mammograms)
                    }
                    viewModel.setItem1Text(mammogramAdvice)
                }

            } else if (riskFactors.isNotEmpty() && ! (riskFactors.size == 1 && relativesWithBreastCancer.isNotEmpty())) {
                viewModel.setItem1Text(resources.getString(R.string.talk_with_your_healthcare_provider_about))
                talkToYourDoctorList.add(resources.getString(R.string.your_risk_family_history_cancer))
                talkToYourDoctorList.add(resources.getString(R.string.appropriate_follow_up_care))
            } else {
                viewModel.setItem1Text(resources.getString(R.string.share_with_family_members))
            }
        }

        // Always set, even when empty, for example when there is no SELF profile or for the
        // default female branch.
        viewModel.setTalkToYourDoctorList(talkToYourDoctorList)

        // Any risk factor at all switches item 2 to sharing results; with none, it asks to keep
        // the family informed of new diagnoses.
        if (riskFactors.size >= 1) {
            viewModel.setItem2Text(
                resources.getString(R.string.share_with_family_members)
            )
        } else {
            viewModel.setItem2Text(
                resources.getString(R.string.update_family_with_new_diagnoses)
            )
        }

        viewModel.setItem3Link(
            resources.getString(R.string.learn_about_hereditary_breast_ovarian_cancer)
        )

        viewModel.setItem4Link(
            resources.getString(R.string.learn_about_genetic_testing_and_counseling)
        )

        // Three fixed references, in this order, no matter what the profiles contain.
        viewModel.setReferencesList(listOf(
            resources.getString(R.string.breast_screening_results_reference_1),
            resources.getString(R.string.breast_screening_results_reference_2),
            resources.getString(R.string.breast_screening_results_reference_3)
        ))

    }

    /**
     * True when any of these nine flags is set; ovarian, peritoneal, fallopian tube and pancreatic
     * cancer are left out here because they have their own checks above.
     */
    private fun hasRelevantCancer(p: FamilyProfile) : Boolean {
        return p.hasHistoryBreastCancer || p.hasHistoryBrainTumor || p.hasHistoryLeukemia ||
                p.hasHistoryColonCancer || p.hasHistoryUterineCancer || p.hasHistoryThyroidCancer ||
                p.hasHistoryKidneyCancer || p.hasHistoryStomachCancer || p.hasHistoryProstateCancer
    }

    /**
     * Counts the same nine flags as hasRelevantCancer, so it returns 0 to 9 and is above 0 exactly
     * when hasRelevantCancer is true.
     */
    private fun totalRelevantCancers(p: FamilyProfile) : Int {
        var count = 0
        if (p.hasHistoryBreastCancer) {count++}
        if (p.hasHistoryBrainTumor) {count++}
        if (p.hasHistoryLeukemia) {count++}
        if (p.hasHistoryColonCancer) {count++}
        if (p.hasHistoryUterineCancer) {count++}
        if (p.hasHistoryThyroidCancer) {count++}
        if (p.hasHistoryKidneyCancer) {count++}
        if (p.hasHistoryStomachCancer) {count++}
        if (p.hasHistoryProstateCancer) {count++}

        return count
    }

    companion object {
        /**
         * Returns a new list of the same 13 cancer types, in the same order, on each call; it
         * includes the four types that hasRelevantCancer leaves out.
         */
        fun getRelevantCancers(relationship: Relationship): List<Cancer> {
            return listOf(
                Cancer.BREAST,
                Cancer.OVARIAN,
                Cancer.PERITONEAL,
                Cancer.FALLOPIANTUBE,
                Cancer.PANCREATIC,
                Cancer.PROSTATE,
                Cancer.BRAINTUMOR,
                Cancer.LEUKEMIA,
                Cancer.COLON,
                Cancer.UTERINE,
                Cancer.THYROID,
                Cancer.KIDNEY,
                Cancer.STOMACH
            )
        }
    }
}
