package gov.pelraro.brca.model

import android.os.Parcel
import android.os.Parcelable
import gov.pelraro.brca.R
import gov.pelraro.brca.ui.screenings.algorithms.BreastScreening
import gov.pelraro.brca.ui.screenings.algorithms.ColorectalScreening
import gov.pelraro.brca.ui.screenings.algorithms.OvarianScreening
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.time.LocalDate
import java.util.Base64

class FamilyProfile() : Parcelable {
    var profileId: Int = 0

    var fullName: String = ""

    var firstName: String = ""

    var lastName: String = ""

    var sexAssignedAtBirth: Gender = Gender.UNKNOWN

    /**
     * Read only after isDateOfBirthInitialized() returns true. Reading it unset throws.
     */
    lateinit var dateOfBirth: LocalDate

    fun isDateOfBirthInitialized(): Boolean {
        return this::dateOfBirth.isInitialized
    }

    var raceAmericanIndianOrAlaskaNative: Boolean = false
    var raceAsian: Boolean = false
    var raceBlackOrAfricanAmerican: Boolean = false
    var raceHawaiianOrPacificIslander: Boolean = false
    var raceWhite: Boolean = false

    var ethnicityHispanicOrLatino: Boolean = false
    var ethnicityAshkenaziJewish: Boolean = false

    @Deprecated(message = "ethnicityNotHispanicOrLatino is no longer used.")
    var ethnicityNotHispanicOrLatino: Boolean = false

    var isTwin: Boolean = false
    var isAdopted: Boolean = false

    var parentsBiologicallyRelated: Boolean = false

    /**
     * lateinit with no initialized check here. getRelevantCancers and
     * getCarrierStatus(screeningType) require it to be set first.
     */
    lateinit var relationship: Relationship

    var familyCancerHistory: Boolean = false

    var cancerHistorySibling: Boolean = false
    var cancerHistoryParent: Boolean = false
    var cancerHistoryGrandparent: Boolean = false
    var cancerHistoryChild: Boolean = false
    var cancerHistoryUncle: Boolean = false
    var cancerHistoryAunt: Boolean = false
    var cancerHistoryCousin: Boolean = false
    var cancerHistoryOther: Boolean = false

    var hasPolyps: Boolean = false
    var hasFAP: Boolean = false
    var hasInflammatoryBowelDisease: Boolean = false
    var hasHNPCC: Boolean = false
    var hasBRCA1BRCA2OrRelatedGene: Boolean = false

    var hasHistoryAnalCancer: Boolean = false
    /**
     * Ages of diagnosis default to 0, which safeAgeOfDiagnosis treats as not entered.
     */
    var analCancerAgeOfDiagnosis: Int = 0

    var hasHistoryBladderCancer: Boolean = false
    var bladderCancerAgeOfDiagnosis: Int = 0

    var hasHistoryBoneCancer: Boolean = false
    var boneCancerAgeOfDiagnosis: Int = 0

    var hasHistoryBrainTumor: Boolean = false
    var brainTumorAgeOfDiagnosis: Int = 0

    var hasHistoryBreastCancer: Boolean = false
    var breastCancerAgeOfDiagnosis: Int = 0
    var breastCancerNumBreasts: Int = 0

    var hasHistoryTripleNegativeBreastCancer: Boolean = false
    @Deprecated(message = "tripleNegativeBreastCancerAgeOfDiagnosis is no longer used.")
    var tripleNegativeBreastCancerAgeOfDiagnosis: Int = 0

    var hasHistoryCervicalCancer: Boolean = false
    var cervicalCancerAgeOfDiagnosis: Int = 0

    var hasHistoryColorectalCancer: Boolean = false

    var hasHistoryColonCancer: Boolean = false
    var colonCancerAgeOfDiagnosis: Int = 0

    var colorectalCancerAgeOfDiagnosis: Int = 0

    @Deprecated("Use uterine cancer.")
    var hasHistoryEndometrialCancer: Boolean = false

    @Deprecated("Use uterine cancer.")
    var endometrialCancerAgeOfDiagnosis: Int = 0

    var hasHistoryEsophagealCancer: Boolean = false
    var esophagealCancerAgeOfDiagnosis: Int = 0

    var hasHistoryEyeCancer: Boolean = false
    var eyeCancerAgeOfDiagnosis: Int = 0

    var hasHistoryFallopianTubeCancer: Boolean = false
    var fallopianTubeCancerAgeOfDiagnosis: Int = 0

    var hasHistoryGallbladderCancer: Boolean = false
    var gallbladderCancerAgeOfDiagnosis: Int = 0

    @Deprecated("Use stomach cancer.")
    var hasHistoryGastricCancer: Boolean = false

    @Deprecated("Use stomach cancer.")
    var gastricCancerAgeOfDiagnosis: Int = 0

    var hasHistoryHeadNeckCancer: Boolean = false
    var headNeckCancerAgeOfDiagnosis: Int = 0

    var hasHistoryKidneyCancer: Boolean = false
    var kidneyCancerAgeOfDiagnosis: Int = 0

    var hasHistoryLeukemia: Boolean = false
    var leukemiaAgeOfDiagnosis: Int = 0

    var hasHistoryLiverCancer: Boolean = false
    var liverCancerAgeOfDiagnosis: Int = 0

    var hasHistoryLungCancer: Boolean = false
    var lungCancerAgeOfDiagnosis: Int = 0

    var hasHistoryLymphomaCancer: Boolean = false
    var lymphomaCancerAgeOfDiagnosis: Int = 0

    var hasHistoryMelanomaCancer: Boolean = false
    var melanomaCancerAgeOfDiagnosis: Int = 0

    var hasHistoryMyelomaCancer: Boolean = false
    var myelomaCancerAgeOfDiagnosis: Int = 0

    var hasHistoryOralCancer: Boolean = false
    var oralCancerAgeOfDiagnosis: Int = 0

    var hasHistoryOvarianCancer: Boolean = false
    var ovarianCancerAgeOfDiagnosis: Int = 0

    var hasHistoryOtherSkinCancer: Boolean = false
    var otherSkinCancerAgeOfDiagnosis: Int = 0

    var hasHistoryPancreaticCancer: Boolean = false
    var pancreaticCancerAgeOfDiagnosis: Int = 0

    var hasHistoryPenileCancer: Boolean = false
    var penileCancerAgeOfDiagnosis: Int = 0

    var hasHistoryPeritonealCancer: Boolean = false
    var peritonealCancerAgeOfDiagnosis: Int = 0

    var hasHistoryPharyngealCancer: Boolean = false
    var pharyngealCancerAgeOfDiagnosis: Int = 0

    var hasHistoryProstateCancer: Boolean = false
    var prostateCancerAgeOfDiagnosis: Int = 0

    var hasHistoryStomachCancer: Boolean = false
    var stomachCancerAgeOfDiagnosis: Int = 0

    var hasHistoryTesticularCancer: Boolean = false
    var testicularCancerAgeOfDiagnosis: Int = 0

    var hasHistoryThyroidCancer: Boolean = false
    var thyroidCancerAgeOfDiagnosis: Int = 0

    var hasHistoryUterineCancer: Boolean = false
    var uterineCancerAgeOfDiagnosis: Int = 0

    var hasHistoryVaginalCancer: Boolean = false
    var vaginalCancerAgeOfDiagnosis: Int = 0

    var hasHistoryVulvarCancer: Boolean = false
    var vulvarCancerAgeOfDiagnosis: Int = 0

    var hasHistoryOtherCancer: Boolean = false
    var otherCancerDescription: String = ""
    var otherCancerAgeOfDiagnosis: Int = 0

    var unsureHasHistoryCancer: Boolean = false

    /**
     * Holds CancerScreeningType names, not enum values; see addScreeningTypeRun.
     */
    var screeningTypesRun: List<String> = mutableListOf()

    /**
     * Looks only at the five condition flags that riskFactors reports, not at cancer history.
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
     * Returns string resource ids for display, in a fixed order. The list is empty when no flag
     * applies. Breast and ovarian screening share the single gene flag.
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

        // Triple-negative breast cancer is reported as BREAST, and the set keeps one BREAST entry
        // when both flags are set. Its age is then looked up through breastCancerAgeOfDiagnosis.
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

        // UNSURE is added alongside any real types. A profile with only this flag still counts as
        // having cancer history in hasCancerHistory().
        if (unsureHasHistoryCancer) {
            cancerHistoryList.add(Cancer.UNSURE)
        }

        return cancerHistoryList.toList()
    }

    fun hasCancerHistory(cancer: Cancer): Boolean {
        return getCancerHistoryTypes().contains(cancer)
    }

    /**
     * Rebuilds the history list and checks whether any of it is among the given cancers. An empty
     * argument gives false.
     */
    fun hasCancerHistoryForAnyOf(cancers: List<Cancer>): Boolean {
        return getCancerHistoryTypes().any { it in cancers }
    }

    // An age of zero or less means no age was entered.
    private fun safeAgeOfDiagnosis(ageOfDiagnosis: Int): Int? {
        // Example: -3 and 0 both become null, 1 stays 1.
        return if (ageOfDiagnosis > 0) {
            ageOfDiagnosis
        } else {
            null
        }
    }

    private fun ageOfDiagnosisForCancer(cancer: Cancer): Int? {
        val age = when (cancer) {
            Cancer.ANAL -> analCancerAgeOfDiagnosis
            Cancer.BLADDER -> bladderCancerAgeOfDiagnosis
            Cancer.BONE -> boneCancerAgeOfDiagnosis
            Cancer.BRAINTUMOR -> brainTumorAgeOfDiagnosis
            Cancer.BREAST -> breastCancerAgeOfDiagnosis
            Cancer.CERVICAL -> cervicalCancerAgeOfDiagnosis
            // COLON and COLORECTAL read separate age fields, so an age entered for one is not used
            // for the other.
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
     * Strict comparison against a stored age. With breastCancerAgeOfDiagnosis = 45, age 50 gives
     * true and age 45 gives false. A history flag with no age entered (0) always gives false.
     */
    fun hasCancerHistoryBeforeAge(cancer: Cancer, age: Int): Boolean {
        if (!hasCancerHistory(cancer)) {
            return false
        }
        val ageOfDiagnosis = ageOfDiagnosisForCancer(cancer)
        return ageOfDiagnosis != null && ageOfDiagnosis.toInt() < age
    }

    /**
     * True if any listed cancer passes the age check. An empty list gives false.
     */
    fun hasCancerHistoryBeforeAgeForAnyOf(cancers: List<Cancer>, age: Int): Boolean {
        return cancers.any { hasCancerHistoryBeforeAge(it, age) }
    }

    /**
     * True whenever any history flag is set, including unsureHasHistoryCancer alone.
     */
    fun hasCancerHistory(): Boolean {
        return getCancerHistoryTypes().isNotEmpty()
    }

    fun getRelevantCancers(screeningType: CancerScreeningType): List<Cancer> {
        // This is a `when` expression with no else branch. Adding a CancerScreeningType value will
        // not compile until a branch is added here.
        return when (screeningType) {
            // Reads the lateinit relationship. This throws UninitializedPropertyAccessException if
            // it was never set.
            CancerScreeningType.BREAST -> BreastScreening.getRelevantCancers(relationship)
            CancerScreeningType.OVARIAN -> OvarianScreening.getRelevantCancers(relationship)
            CancerScreeningType.COLORECTAL -> ColorectalScreening.getRelevantCancers(relationship)
        }
    }

    fun getCarrierStatus(screeningType: CancerScreeningType): CarrierStatus {
        return getCarrierStatus(getRelevantCancers(screeningType))
    }

    fun getCarrierStatus(relevantCancers: List<Cancer>?): CarrierStatus {
        // A null or empty list yields NONE. CARRIER only needs one relevant cancer to appear in
        // this profile's history.
        return if (relevantCancers?.any { it in getCancerHistoryTypes() } == true) {
            CarrierStatus.CARRIER
        } else {
            CarrierStatus.NONE
        }
    }

    /**
     * Replaces the list with a grown copy instead of mutating it, because the property is typed as
     * a read-only List. Order of first run is kept and a type is never stored twice.
     */
    fun addScreeningTypeRun(screeningType: CancerScreeningType) {
        // Stored entries are enum names. Renaming a CancerScreeningType constant stops it matching
        // names saved earlier.
        if (!screeningTypesRun.contains(screeningType.name)) {
            screeningTypesRun = screeningTypesRun.toMutableList().apply {
                add(screeningType.name)
            }
        }
    }

    fun isScreeningTypeRun(screeningType: CancerScreeningType): Boolean {
        return screeningType.name in screeningTypesRun
    }

    override fun toString(): String {
        return fullName
    }

    @Throws(IOException::class)
    fun encodeAsString(): String {
        val bytes = ByteArrayOutputStream()
        val outputStream = ObjectOutputStream(bytes)
        outputStream.writeObject(this)
        // Closing flushes the ObjectOutputStream's internal buffer. Reading the byte array before
        // this could return incomplete data.
        outputStream.close()
        // The basic Base64 encoder emits padded output with no line breaks.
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
