/*
 * Holds one family member's demographic data, known conditions and cancer history as a single Room
 * row, and answers the questions the screening code asks about that history. Each cancer is stored
 * as a has-history flag paired with an age field, where zero means no age was entered.
 * getCancerHistoryTypes turns the flags into a distinct list of Cancer values, and every other
 * history query is built on that list, with ageOfDiagnosisForCancer supplying ages.
 * getRelevantCancers passes the profile's relationship to the breast, ovarian or colorectal
 * screening object, and getCarrierStatus checks the cancers it returns against the history.
 * screeningTypesRun records, by enum name, which screenings have run, and encodeAsString turns the
 * whole object into Base64 text through Java serialization.
 */
package gov.pelraro.brca.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import gov.pelraro.brca.R
import gov.pelraro.brca.ui.screenings.algorithms.BreastScreening
import gov.pelraro.brca.ui.screenings.algorithms.ColorectalScreening
import gov.pelraro.brca.ui.screenings.algorithms.OvarianScreening
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.time.LocalDate
import java.util.Base64

/**
 * Each instance maps to one row of family_profile_t, and each column name below is part of that
 * table's schema, so renaming one changes the stored table. The no-argument constructor sets every
 * field to its default but leaves the two lateinit fields unset, so callers must assign
 * dateOfBirth and relationship before anything reads them.
 */
@Entity(tableName = "family_profile_t")
class FamilyProfile() : Parcelable, Serializable {
    /**
     * With autoGenerate, a value of 0 counts as unset, so Room assigns a new key when the row is
     * inserted.
     */
    @PrimaryKey(autoGenerate = true)
    var profileId: Int = 0

    /**
     * Stored separately from firstName and lastName; nothing in this class derives one from the
     * others. toString returns this value alone.
     */
    @ColumnInfo(name = "full_name")
    var fullName: String = ""

    @ColumnInfo(name = "first_name")
    var firstName: String = ""

    @ColumnInfo(name = "last_name")
    var lastName: String = ""

    @ColumnInfo(name = "sex_assigned_at_birth")
    var sexAssignedAtBirth: Gender = Gender.UNKNOWN

    /**
     * As a lateinit property it has no default, so reading it before assignment throws
     * UninitializedPropertyAccessException; isDateOfBirthInitialized lets callers check first.
     */
    @ColumnInfo(name = "date_of_birth")
    @NonNull
    lateinit var dateOfBirth: LocalDate

    /**
     * Uses Kotlin's property-reference isInitialized check, the only way to test a lateinit field
     * without triggering the exception.
     */
    fun isDateOfBirthInitialized(): Boolean {
        return this::dateOfBirth.isInitialized
    }

    /**
     * The race flags are independent booleans, so any number of them, including none, may be true
     * at once.
     */
    @ColumnInfo(name = "race_american_indian_or_alaska_native")
    var raceAmericanIndianOrAlaskaNative: Boolean = false
    @ColumnInfo(name = "race_asian")
    var raceAsian: Boolean = false
    @ColumnInfo(name = "race_black_or_african_american")
    var raceBlackOrAfricanAmerican: Boolean = false
    @ColumnInfo(name = "race_hawaiian_or_pacific_islander")
    var raceHawaiianOrPacificIslander: Boolean = false
    @ColumnInfo(name = "race_white")
    var raceWhite: Boolean = false

    @ColumnInfo(name = "ethnicity_hispanic_or_latino")
    var ethnicityHispanicOrLatino: Boolean = false
    @ColumnInfo(name = "ethnicity_ashkenazi_jewish")
    var ethnicityAshkenaziJewish: Boolean = false

    /**
     * Kept only so the existing column still maps to a property; no method in this class reads it.
     */
    @Deprecated(message = "ethnicityNotHispanicOrLatino is no longer used.")
    @ColumnInfo(name = "ethnicity_not_hispanic_or_latino")
    var ethnicityNotHispanicOrLatino: Boolean = false

    @ColumnInfo(name = "is_twin")
    var isTwin: Boolean = false
    @ColumnInfo(name = "is_adopted")
    var isAdopted: Boolean = false

    /**
     * Also lateinit. getRelevantCancers reads it, so that method and both getCarrierStatus
     * overloads built on it throw if it was never assigned.
     */
    @ColumnInfo(name = "relationship")
    @NonNull
    lateinit var relationship: Relationship

    /**
     * hasCancerHistory does not read this flag; it works only from the per-cancer has-history
     * flags further down.
     */
    @ColumnInfo(name = "family_cancer_history")
    var familyCancerHistory: Boolean = false

    @ColumnInfo(name = "cancer_history_sibling")
    var cancerHistorySibling: Boolean = false
    @ColumnInfo(name = "cancer_history_parent")
    var cancerHistoryParent: Boolean = false
    @ColumnInfo(name = "cancer_history_grandparent")
    var cancerHistoryGrandparent: Boolean = false
    @ColumnInfo(name = "cancer_history_child")
    var cancerHistoryChild: Boolean = false
    @ColumnInfo(name = "cancer_history_uncle")
    var cancerHistoryUncle: Boolean = false
    @ColumnInfo(name = "cancer_history_aunt")
    var cancerHistoryAunt: Boolean = false
    @ColumnInfo(name = "cancer_history_cousin")
    var cancerHistoryCousin: Boolean = false
    @ColumnInfo(name = "cancer_history_other")
    var cancerHistoryOther: Boolean = false

    /**
     * These five condition flags are the only inputs to hasPreexistingConditions and to
     * riskFactors.
     */
    @ColumnInfo(name = "has_polyps")
    var hasPolyps: Boolean = false
    @ColumnInfo(name = "has_fap")
    var hasFAP: Boolean = false
    @ColumnInfo(name = "has_inflammatory_bowel_disease")
    var hasInflammatoryBowelDisease: Boolean = false
    @ColumnInfo(name = "has_hnpcc")
    var hasHNPCC: Boolean = false
    @ColumnInfo(name = "has_brca1_brca2_or_related_gene")
    var hasBRCA1BRCA2OrRelatedGene: Boolean = false

    /**
     * From here on, each cancer has a has-history flag followed by its age of diagnosis. An age of
     * 0, the default, is treated as not entered by safeAgeOfDiagnosis, so the age-based queries
     * then count that cancer as not diagnosed before any age.
     */
    @ColumnInfo(name = "has_history_anal_cancer")
    var hasHistoryAnalCancer: Boolean = false
    @ColumnInfo(name = "anal_cancer_age_of_diagnosis")
    var analCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_bladder_cancer")
    var hasHistoryBladderCancer: Boolean = false
    @ColumnInfo(name = "bladder_cancer_age_of_diagnosis")
    var bladderCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_bone_cancer")
    var hasHistoryBoneCancer: Boolean = false
    @ColumnInfo(name = "bone_cancer_age_of_diagnosis")
    var boneCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_brain_tumor")
    var hasHistoryBrainTumor: Boolean = false
    @ColumnInfo(name = "brain_tumor_age_of_diagnosis")
    var brainTumorAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_breast_cancer")
    var hasHistoryBreastCancer: Boolean = false
    @ColumnInfo(name = "breast_cancer_age_of_diagnosis")
    var breastCancerAgeOfDiagnosis: Int = 0
    @ColumnInfo(name = "breast_cancer_num_breasts")
    var breastCancerNumBreasts: Int = 0

    /**
     * getCancerHistoryTypes reports this flag as Cancer.BREAST, so for age queries it uses
     * breastCancerAgeOfDiagnosis. A triple-negative entry with no breast age therefore gives a
     * null age.
     */
    @ColumnInfo(name = "has_history_triple_negative_breast_cancer")
    var hasHistoryTripleNegativeBreastCancer: Boolean = false
    @Deprecated(message = "tripleNegativeBreastCancerAgeOfDiagnosis is no longer used.")
    @ColumnInfo(name = "triple_negative_breast_cancer_age_of_diagnosis")
    var tripleNegativeBreastCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_cervical_cancer")
    var hasHistoryCervicalCancer: Boolean = false
    @ColumnInfo(name = "cervical_cancer_age_of_diagnosis")
    var cervicalCancerAgeOfDiagnosis: Int = 0

    /**
     * Colorectal and colon are separate flags, each with its own age field and its own Cancer
     * value, so a query for one does not match the other.
     */
    @ColumnInfo(name = "has_history_colorectal_cancer")
    var hasHistoryColorectalCancer: Boolean = false

    @ColumnInfo(name = "has_history_colon_cancer")
    var hasHistoryColonCancer: Boolean = false
    @ColumnInfo(name = "colon_cancer_age_of_diagnosis")
    var colonCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "colorectal_cancer_age_of_diagnosis")
    var colorectalCancerAgeOfDiagnosis: Int = 0

    /**
     * getCancerHistoryTypes does not read this flag. Uterine history is taken only from
     * hasHistoryUterineCancer.
     */
    @Deprecated("Use uterine cancer.")
    @ColumnInfo(name = "has_history_endometrial_cancer")
    var hasHistoryEndometrialCancer: Boolean = false

    @Deprecated("Use uterine cancer.")
    @ColumnInfo(name = "endometrial_cancer_age_of_diagnosis")
    var endometrialCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_esophageal_cancer")
    var hasHistoryEsophagealCancer: Boolean = false
    @ColumnInfo(name = "esophageal_cancer_age_of_diagnosis")
    var esophagealCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_eye_cancer")
    var hasHistoryEyeCancer: Boolean = false
    @ColumnInfo(name = "eye_cancer_age_of_diagnosis")
    var eyeCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_fallopian_tube_cancer")
    var hasHistoryFallopianTubeCancer: Boolean = false
    @ColumnInfo(name = "fallopian_tube_cancer_age_of_diagnosis")
    var fallopianTubeCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_gallbladder_cancer")
    var hasHistoryGallbladderCancer: Boolean = false
    @ColumnInfo(name = "gallbladder_cancer_age_of_diagnosis")
    var gallbladderCancerAgeOfDiagnosis: Int = 0

    /**
     * getCancerHistoryTypes does not read this flag. Stomach history is taken only from
     * hasHistoryStomachCancer.
     */
    @Deprecated("Use stomach cancer.")
    @ColumnInfo(name = "has_history_gastric_cancer")
    var hasHistoryGastricCancer: Boolean = false

    @Deprecated("Use stomach cancer.")
    @ColumnInfo(name = "gastric_cancer_age_of_diagnosis")
    var gastricCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_head_neck_cancer")
    var hasHistoryHeadNeckCancer: Boolean = false
    @ColumnInfo(name = "head_neck_cancer_age_of_diagnosis")
    var headNeckCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_kidney_cancer")
    var hasHistoryKidneyCancer: Boolean = false
    @ColumnInfo(name = "kidney_cancer_age_of_diagnosis")
    var kidneyCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_leukemia")
    var hasHistoryLeukemia: Boolean = false
    @ColumnInfo(name = "leukemia_age_of_diagnosis")
    var leukemiaAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_liver_cancer")
    var hasHistoryLiverCancer: Boolean = false
    @ColumnInfo(name = "liver_cancer_age_of_diagnosis")
    var liverCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_lung_cancer")
    var hasHistoryLungCancer: Boolean = false
    @ColumnInfo(name = "lung_cancer_age_of_diagnosis")
    var lungCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_lymphoma_cancer")
    var hasHistoryLymphomaCancer: Boolean = false
    @ColumnInfo(name = "lymphoma_cancer_age_of_diagnosis")
    var lymphomaCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_melanoma_cancer")
    var hasHistoryMelanomaCancer: Boolean = false
    @ColumnInfo(name = "melanoma_cancer_age_of_diagnosis")
    var melanomaCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_myeloma_cancer")
    var hasHistoryMyelomaCancer: Boolean = false
    @ColumnInfo(name = "myeloma_cancer_age_of_diagnosis")
    var myelomaCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_oral_cancer")
    var hasHistoryOralCancer: Boolean = false
    @ColumnInfo(name = "oral_cancer_age_of_diagnosis")
    var oralCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_ovarian_cancer")
    var hasHistoryOvarianCancer: Boolean = false
    @ColumnInfo(name = "ovarian_cancer_age_of_diagnosis")
    var ovarianCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_other_skin_cancer")
    var hasHistoryOtherSkinCancer: Boolean = false
    @ColumnInfo(name = "other_skin_cancer_age_of_diagnosis")
    var otherSkinCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_pancreatic_cancer")
    var hasHistoryPancreaticCancer: Boolean = false
    @ColumnInfo(name = "pancreatic_cancer_age_of_diagnosis")
    var pancreaticCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_penile_cancer")
    var hasHistoryPenileCancer: Boolean = false
    @ColumnInfo(name = "penile_cancer_age_of_diagnosis")
    var penileCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_peritoneal_cancer")
    var hasHistoryPeritonealCancer: Boolean = false
    @ColumnInfo(name = "peritoneal_cancer_age_of_diagnosis")
    var peritonealCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_pharyngeal_cancer")
    var hasHistoryPharyngealCancer: Boolean = false
    @ColumnInfo(name = "pharyngeal_cancer_age_of_diagnosis")
    var pharyngealCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_prostate_cancer")
    var hasHistoryProstateCancer: Boolean = false
    @ColumnInfo(name = "prostate_cancer_age_of_diagnosis")
    var prostateCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_stomach_cancer")
    var hasHistoryStomachCancer: Boolean = false
    @ColumnInfo(name = "stomach_cancer_age_of_diagnosis")
    var stomachCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_testicular_cancer")
    var hasHistoryTesticularCancer: Boolean = false
    @ColumnInfo(name = "testicular_cancer_age_of_diagnosis")
    var testicularCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_thyroid_cancer")
    var hasHistoryThyroidCancer: Boolean = false
    @ColumnInfo(name = "thyroid_cancer_age_of_diagnosis")
    var thyroidCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_uterine_cancer")
    var hasHistoryUterineCancer: Boolean = false
    @ColumnInfo(name = "uterine_cancer_age_of_diagnosis")
    var uterineCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_vaginal_cancer")
    var hasHistoryVaginalCancer: Boolean = false
    @ColumnInfo(name = "vaginal_cancer_age_of_diagnosis")
    var vaginalCancerAgeOfDiagnosis: Int = 0

    @ColumnInfo(name = "has_history_vulvar_cancer")
    var hasHistoryVulvarCancer: Boolean = false
    @ColumnInfo(name = "vulvar_cancer_age_of_diagnosis")
    var vulvarCancerAgeOfDiagnosis: Int = 0

    /**
     * Reported as Cancer.OTHER. The description is free text that none of the history queries
     * read.
     */
    @ColumnInfo(name = "has_history_other_cancer")
    var hasHistoryOtherCancer: Boolean = false
    @ColumnInfo(name = "other_cancer_description")
    var otherCancerDescription: String = ""
    @ColumnInfo(name = "other_cancer_age_of_diagnosis")
    var otherCancerAgeOfDiagnosis: Int = 0

    /**
     * Reported as Cancer.UNSURE, which has no age field, so hasCancerHistoryBeforeAge is always
     * false for it.
     */
    @ColumnInfo(name = "unsure_has_history_cancer")
    var unsureHasHistoryCancer: Boolean = false

    @ColumnInfo(name = "parents_biologically_related")
    var parentsBiologicallyRelated: Boolean = false

    /**
     * Holds CancerScreeningType names, not the enum values, and is persisted through
     * ListStringTypesConverter. Renaming an enum constant would stop earlier stored entries from
     * matching.
     */
    @ColumnInfo(name = "screening_types_run")
    @TypeConverters(ListStringTypesConverter::class)
    var screeningTypesRun: List<String> = mutableListOf()

    /**
     * True as soon as any one of the five condition flags is set; the order of the checks does not
     * change the result.
     */
    fun hasPreexistingConditions(): Boolean {
        if (hasPolyps) {
            return true
        }

        if (hasFAP) {
            return true
        }

        if (hasInflammatoryBowelDisease) {
            return true
        }

        if (hasHNPCC) {
            return true
        }

        if (hasBRCA1BRCA2OrRelatedGene) {
            return true
        }

        return false
    }

    /**
     * Returns Android string resource ids, not text, for the conditions that matter to the given
     * screening. Breast and ovarian share the single gene flag, while colorectal checks the other
     * four. A profile with none of them set gets an empty list. The when has no else branch, so
     * adding a CancerScreeningType constant will not compile until it gets a branch here.
     */
    fun riskFactors(screeningType: CancerScreeningType): List<Int> {
        val riskFactors = mutableListOf<Int>()
        when (screeningType) {
            CancerScreeningType.BREAST,
            CancerScreeningType.OVARIAN -> {
                if (hasBRCA1BRCA2OrRelatedGene) {
                    riskFactors.add(R.string.has_brca1_brca2_or_related_gene)
                }
            }

            CancerScreeningType.COLORECTAL -> {
                if (hasPolyps) {
                    riskFactors.add(R.string.has_polyps)
                }
                if (hasFAP) {
                    riskFactors.add(R.string.has_fap)
                }
                if (hasInflammatoryBowelDisease) {
                    riskFactors.add(R.string.has_inflammatory_bowel_disease)
                }
                if (hasHNPCC) {
                    riskFactors.add(R.string.has_lynch_syndrome_hnpcc)
                }
            }
        }
        return riskFactors
    }

    /**
     * Returns the distinct cancer types in this profile's history, in insertion order.
     */
    fun getCancerHistoryTypes(): List<Cancer> {
        // A set, so a cancer added twice appears once. For example, breast and triple-negative
        // flags both set give a single BREAST entry.
        val cancerHistoryList = mutableSetOf<Cancer>()

        if (hasHistoryAnalCancer) {
            cancerHistoryList.add(Cancer.ANAL)
        }

        if (hasHistoryBladderCancer) {
            cancerHistoryList.add(Cancer.BLADDER)
        }

        if (hasHistoryBoneCancer) {
            cancerHistoryList.add(Cancer.BONE)
        }

        if (hasHistoryBrainTumor) {
            cancerHistoryList.add(Cancer.BRAINTUMOR)
        }

        if (hasHistoryBreastCancer) {
            cancerHistoryList.add(Cancer.BREAST)
        }

        // Maps to the same value as the line above, so it adds nothing new when the plain breast
        // flag is also set.
        if (hasHistoryTripleNegativeBreastCancer) {
            cancerHistoryList.add(Cancer.BREAST)
        }

        if (hasHistoryCervicalCancer) {
            cancerHistoryList.add(Cancer.CERVICAL)
        }

        if (hasHistoryColonCancer) {
            cancerHistoryList.add(Cancer.COLON)
        }

        if (hasHistoryColorectalCancer) {
            cancerHistoryList.add(Cancer.COLORECTAL)
        }

        if (hasHistoryEsophagealCancer) {
            cancerHistoryList.add(Cancer.ESOPHAGEAL)
        }

        if (hasHistoryEyeCancer) {
            cancerHistoryList.add(Cancer.EYE)
        }

        if (hasHistoryFallopianTubeCancer) {
            cancerHistoryList.add(Cancer.FALLOPIANTUBE)
        }

        if (hasHistoryGallbladderCancer) {
            cancerHistoryList.add(Cancer.GALLBLADDER)
        }

        if (hasHistoryHeadNeckCancer) {
            cancerHistoryList.add(Cancer.HEADNECK)
        }

        if (hasHistoryKidneyCancer) {
            cancerHistoryList.add(Cancer.KIDNEY)
        }

        if (hasHistoryLeukemia) {
            cancerHistoryList.add(Cancer.LEUKEMIA)
        }

        if (hasHistoryLiverCancer) {
            cancerHistoryList.add(Cancer.LIVER)
        }

        if (hasHistoryLungCancer) {
            cancerHistoryList.add(Cancer.LUNG)
        }

        if (hasHistoryLymphomaCancer) {
            cancerHistoryList.add(Cancer.LYMPHOMA)
        }

        if (hasHistoryMelanomaCancer) {
            cancerHistoryList.add(Cancer.MELANOMA)
        }

        if (hasHistoryMyelomaCancer) {
            cancerHistoryList.add(Cancer.MYELOMA)
        }

        if (hasHistoryOralCancer) {
            cancerHistoryList.add(Cancer.ORAL)
        }

        if (hasHistoryOtherSkinCancer) {
            cancerHistoryList.add(Cancer.OTHERSKIN)
        }

        if (hasHistoryOvarianCancer) {
            cancerHistoryList.add(Cancer.OVARIAN)
        }

        if (hasHistoryPancreaticCancer) {
            cancerHistoryList.add(Cancer.PANCREATIC)
        }

        if (hasHistoryPenileCancer) {
            cancerHistoryList.add(Cancer.PENILE)
        }

        if (hasHistoryPeritonealCancer) {
            cancerHistoryList.add(Cancer.PERITONEAL)
        }

        if (hasHistoryPharyngealCancer) {
            cancerHistoryList.add(Cancer.PHARYNGEAL)
        }

        if (hasHistoryProstateCancer) {
            cancerHistoryList.add(Cancer.PROSTATE)
        }

        if (hasHistoryStomachCancer) {
            cancerHistoryList.add(Cancer.STOMACH)
        }

        if (hasHistoryTesticularCancer) {
            cancerHistoryList.add(Cancer.TESTICULAR)
        }

        if (hasHistoryThyroidCancer) {
            cancerHistoryList.add(Cancer.THYROID)
        }

        if (hasHistoryUterineCancer) {
            cancerHistoryList.add(Cancer.UTERINE)
        }

        if (hasHistoryVaginalCancer) {
            cancerHistoryList.add(Cancer.VAGINAL)
        }

        if (hasHistoryVulvarCancer) {
            cancerHistoryList.add(Cancer.VULVAR)
        }

        if (hasHistoryOtherCancer) {
            cancerHistoryList.add(Cancer.OTHER)
        }

        // Included in the list, so hasCancerHistory() returns true for a profile that has only the
        // unsure flag set.
        if (unsureHasHistoryCancer) {
            cancerHistoryList.add(Cancer.UNSURE)
        }

        // Builds a new list on every call. Callers that loop over many cancers recompute it each
        // time.
        return cancerHistoryList.toList()
    }

    /**
     * Works from the derived list, so it reflects the flags at the moment of the call, including
     * the triple-negative to BREAST mapping.
     */
    fun hasCancerHistory(cancer: Cancer): Boolean {
        return getCancerHistoryTypes().contains(cancer)
    }

    /**
     * False for an empty list of cancers or for a profile with no flags set.
     */
    fun hasCancerHistoryForAnyOf(cancers: List<Cancer>): Boolean {
        return getCancerHistoryTypes().any { it in cancers }
    }

    // An age of zero or less means no age was entered.
    private fun safeAgeOfDiagnosis(ageOfDiagnosis: Int): Int? {
        return if (ageOfDiagnosis > 0) {
            ageOfDiagnosis
        } else {
            null
        }
    }

    /**
     * Cancers without an age field, such as UNSURE, fall to the else branch and give 0, which
     * safeAgeOfDiagnosis turns into null.
     */
    private fun ageOfDiagnosisForCancer(cancer: Cancer): Int? {
        val age = when (cancer) {
            Cancer.ANAL -> analCancerAgeOfDiagnosis
            Cancer.BLADDER -> bladderCancerAgeOfDiagnosis
            Cancer.BONE -> boneCancerAgeOfDiagnosis
            Cancer.BRAINTUMOR -> brainTumorAgeOfDiagnosis
            Cancer.BREAST -> breastCancerAgeOfDiagnosis
            Cancer.CERVICAL -> cervicalCancerAgeOfDiagnosis
            Cancer.COLON -> colonCancerAgeOfDiagnosis
            Cancer.COLORECTAL -> colorectalCancerAgeOfDiagnosis
            Cancer.ESOPHAGEAL -> esophagealCancerAgeOfDiagnosis
            Cancer.EYE -> eyeCancerAgeOfDiagnosis
            Cancer.FALLOPIANTUBE -> fallopianTubeCancerAgeOfDiagnosis
            Cancer.GALLBLADDER -> gallbladderCancerAgeOfDiagnosis
            Cancer.HEADNECK -> headNeckCancerAgeOfDiagnosis
            Cancer.KIDNEY -> kidneyCancerAgeOfDiagnosis
            Cancer.LEUKEMIA -> leukemiaAgeOfDiagnosis
            Cancer.LIVER -> liverCancerAgeOfDiagnosis
            Cancer.LUNG -> lungCancerAgeOfDiagnosis
            Cancer.LYMPHOMA -> lymphomaCancerAgeOfDiagnosis
            Cancer.MELANOMA -> melanomaCancerAgeOfDiagnosis
            Cancer.MYELOMA -> myelomaCancerAgeOfDiagnosis
            Cancer.ORAL -> oralCancerAgeOfDiagnosis
            Cancer.OTHERSKIN -> otherSkinCancerAgeOfDiagnosis
            Cancer.OVARIAN -> ovarianCancerAgeOfDiagnosis
            Cancer.PANCREATIC -> pancreaticCancerAgeOfDiagnosis
            Cancer.PENILE -> penileCancerAgeOfDiagnosis
            Cancer.PERITONEAL -> peritonealCancerAgeOfDiagnosis
            Cancer.PHARYNGEAL -> pharyngealCancerAgeOfDiagnosis
            Cancer.PROSTATE -> prostateCancerAgeOfDiagnosis
            Cancer.STOMACH -> stomachCancerAgeOfDiagnosis
            Cancer.TESTICULAR -> testicularCancerAgeOfDiagnosis
            Cancer.THYROID -> thyroidCancerAgeOfDiagnosis
            Cancer.UTERINE -> uterineCancerAgeOfDiagnosis
            Cancer.VAGINAL -> vaginalCancerAgeOfDiagnosis
            Cancer.VULVAR -> vulvarCancerAgeOfDiagnosis
            Cancer.OTHER -> otherCancerAgeOfDiagnosis
            else -> 0
        }

        return safeAgeOfDiagnosis(age)
    }

    /**
     * Requires both the history flag and an entered age strictly below the limit. Example: breast
     * flag set with age 45 against a limit of 50 gives true, but an age of 50 gives false, and an
     * age of 0 gives null and so false.
     */
    fun hasCancerHistoryBeforeAge(cancer: Cancer, age: Int): Boolean {
        if (!hasCancerHistory(cancer)) {
            return false
        }
        val ageOfDiagnosis = ageOfDiagnosisForCancer(cancer)
        return ageOfDiagnosis != null && ageOfDiagnosis < age
    }

    /**
     * True if at least one listed cancer passes hasCancerHistoryBeforeAge; an empty list gives
     * false.
     */
    fun hasCancerHistoryBeforeAgeForAnyOf(cancers: List<Cancer>, age: Int): Boolean {
        return cancers.any { hasCancerHistoryBeforeAge(it, age) }
    }

    /**
     * True if any has-history flag that getCancerHistoryTypes reads is set, including the unsure
     * flag.
     */
    fun hasCancerHistory(): Boolean {
        return getCancerHistoryTypes().isNotEmpty()
    }

    /**
     * Which cancers count depends on this profile's relationship, decided by the screening object
     * for each type, so this throws if relationship was never assigned.
     */
    fun getRelevantCancers(screeningType: CancerScreeningType): List<Cancer> {
        return when (screeningType) {
            CancerScreeningType.BREAST -> BreastScreening.getRelevantCancers(relationship)
            CancerScreeningType.OVARIAN -> OvarianScreening.getRelevantCancers(relationship)
            CancerScreeningType.COLORECTAL -> ColorectalScreening.getRelevantCancers(relationship)
        }
    }

    /**
     * Combines the two steps: it fetches the relationship-based cancer list, then checks it
     * against this profile's history.
     */
    fun getCarrierStatus(screeningType: CancerScreeningType): CarrierStatus {
        return getCarrierStatus(getRelevantCancers(screeningType))
    }

    /**
     * CARRIER if any listed cancer appears in the history. A null list makes the safe call give
     * null, and null == true is false, so it gives NONE, as does an empty list. The history list
     * is rebuilt for each element the lambda checks.
     */
    fun getCarrierStatus(relevantCancers: List<Cancer>?): CarrierStatus {
        return if (relevantCancers?.any { it in getCancerHistoryTypes() } == true) {
            CarrierStatus.CARRIER
        } else {
            CarrierStatus.NONE
        }
    }

    /**
     * Skips names already present, so each screening type is recorded once. The list is copied and
     * the property reassigned rather than changed in place, since it is typed as read-only List
     * and may not be mutable.
     */
    fun addScreeningTypeRun(screeningType: CancerScreeningType) {
        if (!screeningTypesRun.contains(screeningType.name)) {
            screeningTypesRun = screeningTypesRun.toMutableList().apply {
                add(screeningType.name)
            }
        }
    }

    /**
     * Compares by enum name, the same form addScreeningTypeRun stores.
     */
    fun isScreeningTypeRun(screeningType: CancerScreeningType): Boolean {
        return screeningType.name in screeningTypesRun
    }

    /**
     * Gives only the full name, so an empty name yields an empty string, and the id is not
     * included.
     */
    override fun toString(): String {
        return fullName
    }

    /**
     * Writes the whole object graph with ObjectOutputStream, then Base64-encodes the bytes into a
     * single string. Every non-transient field is included, so dateOfBirth and the enum fields
     * must be serializable, and closing the stream before toByteArray makes sure all buffered
     * bytes are present.
     */
    @Throws(IOException::class)
    fun encodeAsString(): String {
        val bytes = ByteArrayOutputStream()
        val outputStream = ObjectOutputStream(bytes)
        outputStream.writeObject(this)
        outputStream.close()
        return Base64.getEncoder().encodeToString(bytes.toByteArray())
    }

    companion object {
        @Throws(IOException::class, ClassNotFoundException::class)
        private fun createFromEncodedString(encoded: String): FamilyProfile {
            val inputStream =
                ObjectInputStream(ByteArrayInputStream(Base64.getDecoder().decode(encoded)))
            val familyMember = inputStream.readObject() as FamilyProfile
            inputStream.close()
            return familyMember
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<FamilyProfile> {
            override fun createFromParcel(parcel: Parcel): FamilyProfile {
                parcel.readInt()
                return FamilyProfile()
            }

            // Part of the Parcelable.Creator contract: returns a typed array of the requested size
            // with every slot null.
            override fun newArray(size: Int): Array<FamilyProfile?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }
}
