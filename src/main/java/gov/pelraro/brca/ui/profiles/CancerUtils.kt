/*
 * Turns an encrypted shared link into a pending family profile, and maps cancer enum values to
 * localized display text. importFamilyProfile first calls decryptUri, which RSA-decrypts the kiv
 * parameter into AES parameters, AES-decrypts the data parameter, and rebuilds the link with the
 * plaintext as its query. The rebuilt query is then read field by field into a new FamilyProfile.
 * Race, ethnicity and condition codes are handed to their own utility objects, and each cancer
 * entry is resolved through getCancer. The profile is returned with the link's id in an
 * ImportResult, and decryption failures surface as DecryptException.
 */
package gov.pelraro.brca.ui.profiles

import android.content.res.Resources
import android.net.Uri
import android.util.Log
import com.google.gson.Gson
import gov.pelraro.brca.BrcaApplication
import gov.pelraro.brca.R
import gov.pelraro.brca.model.Cancer
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.security.AESParams
import gov.pelraro.brca.security.AESUtil
import gov.pelraro.brca.security.DecryptException
import gov.pelraro.brca.security.RSAUtil
import gov.pelraro.brca.utils.getAllButLastWord
import gov.pelraro.brca.utils.getLastWordIfMoreThanOne
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Base64
import java.util.Locale

/**
 * Stateless singleton, so its methods can be called from any screen without setup; the only stored
 * value is the log tag.
 */
object CancerUtils {
    /**
     * Tag used for every Log call below, so import problems can be filtered in logcat.
     */
    private val TAG = "CancerUtils"

    /**
     * Maps a free-text cancer token to the enum by exact name after upper-casing, e.g. "Breast"
     * becomes "BREAST" and matches Cancer.BREAST, while null or an unmatched token such as "skin"
     * yields Cancer.UNKNOWN instead of throwing.
     */
    private fun getCancer(cancer: String?): Cancer {
        // Locale.ROOT keeps the upper-casing independent of the device language, so the comparison
        // with enum names behaves the same on every locale.
        val cancerUppercase = cancer?.uppercase(Locale.ROOT)
        return Cancer.values().firstOrNull { it.name == cancerUppercase } ?: Cancer.UNKNOWN
    }

    /**
     * Create a human-readable description of the given cancer
     */
    fun getCancerDescription(resources: Resources, cancer: Cancer, familyProfile: FamilyProfile) =
        getCancerDescription(resources, cancer,
            familyProfile.otherCancerDescription)

    /**
     * Create a human-readable description of the given cancer
     */
    fun getCancerDescription(resources: Resources, cancer: Cancer, otherCancerDescription: String? = null) : String =
        when (cancer) {
            // Each known cancer maps to its own string resource, so the text follows the app's
            // current language.
            Cancer.ANAL -> resources.getString(R.string.anal_cancer)
            Cancer.BLADDER -> resources.getString(R.string.bladder_cancer)
            Cancer.BONE -> resources.getString(R.string.bone_cancer)
            Cancer.BRAINTUMOR -> resources.getString(R.string.brain_tumor_long_description)
            Cancer.BREAST -> resources.getString(R.string.breast_cancer)
            Cancer.CERVICAL -> resources.getString(R.string.cervical_cancer)
            Cancer.COLON -> resources.getString(R.string.colon_cancer)
            Cancer.COLORECTAL -> resources.getString(R.string.colorectal_cancer)
            Cancer.ESOPHAGEAL -> resources.getString(R.string.esophageal_cancer)
            Cancer.EYE -> resources.getString(R.string.eye_cancer)
            Cancer.FALLOPIANTUBE -> resources.getString(R.string.fallopian_tube_cancer)
            Cancer.GALLBLADDER -> resources.getString(R.string.gallbladder_cancer)
            Cancer.HEADNECK -> resources.getString(R.string.head_neck_cancer)
            Cancer.KIDNEY -> resources.getString(R.string.kidney_cancer)
            Cancer.LEUKEMIA -> resources.getString(R.string.leukemia)
            Cancer.LIVER -> resources.getString(R.string.liver_cancer)
            Cancer.LUNG -> resources.getString(R.string.lung_cancer)
            Cancer.LYMPHOMA -> resources.getString(R.string.lymphoma_cancer)
            Cancer.MELANOMA -> resources.getString(R.string.melanoma_cancer)
            Cancer.MYELOMA -> resources.getString(R.string.myeloma_cancer)
            Cancer.ORAL -> resources.getString(R.string.oral_cancer)
            Cancer.OTHERSKIN -> resources.getString(R.string.other_skin_cancer)
            Cancer.OVARIAN -> resources.getString(R.string.ovarian_cancer)
            Cancer.PANCREATIC -> resources.getString(R.string.pancreatic_cancer)
            Cancer.PENILE -> resources.getString(R.string.penile_cancer)
            Cancer.PERITONEAL -> resources.getString(R.string.peritoneal_cancer)
            Cancer.PHARYNGEAL -> resources.getString(R.string.pharyngeal_cancer)
            Cancer.PROSTATE -> resources.getString(R.string.prostate_cancer)
            Cancer.STOMACH -> resources.getString(R.string.stomach_cancer)
            Cancer.TESTICULAR -> resources.getString(R.string.testicular_cancer)
            Cancer.THYROID -> resources.getString(R.string.thyroid_cancer)
            Cancer.UTERINE -> resources.getString(R.string.uterine_cancer)
            Cancer.VAGINAL -> resources.getString(R.string.vaginal_cancer)
            Cancer.VULVAR -> resources.getString(R.string.vulvar_cancer)
            // OTHER is the only case that uses the extra argument; the free-text description
            // supplied by the caller, or taken from the profile by the overload above, is
            // formatted into the resource string.
            Cancer.OTHER -> resources.getString(R.string.other_cancer_with_description, otherCancerDescription)
            // UNSURE and the fallback branch are separate, so "not sure" answers read differently
            // from values that did not map to any cancer, such as Cancer.UNKNOWN.
            Cancer.UNSURE -> resources.getString(R.string.not_sure_dont_know)
            else -> resources.getString(R.string.unknown)
        }

    /**
     * Decrypt and parse an imported family profile URI and create a pending [FamilyProfile]
     *
     * @return a [ImportResult] object that holds the ID and pending FamilyProfile
     *
     * @throws DecryptException
     */
    @Throws(DecryptException::class)
    fun importFamilyProfile(encryptedUri: Uri): ImportResult {
        // Decryption runs before any parsing; if it throws, no profile is built and the
        // DecryptException reaches the caller.
        val uri = decryptUri(encryptedUri)

        // Basic
        val id = uri.getQueryParameter("id") ?: ""
        // Missing single-valued parameters stay null here, and the matching profile fields are
        // then left at their defaults or given fallbacks below; only id is forced to an empty
        // string.
        val name = uri.getQueryParameter("name")
        // Relationship and sex are upper-cased here, so later matching does not depend on how the
        // sender capitalised them.
        val relationship = uri.getQueryParameter("relationship")?.uppercase()
        val sex = uri.getQueryParameter("sex")?.uppercase()
        val dob = uri.getQueryParameter("dob")

        // Race/ethnicity
        val race = uri.getQueryParameters("race")
        // Multi-valued parameters come back as lists of every occurrence, e.g. race=1&race=4 gives
        // two entries.
        val ethnicity = uri.getQueryParameters("ethnicity")

        // Demographics/claims-related
        val twin = uri.getQueryParameter("twin")
        val adopted = uri.getQueryParameter("adopted")
        val parentsRelated = uri.getQueryParameter("parents_related")
        // Repeated cond parameters each carry one numeric condition code.
        val preexistingConditions = uri.getQueryParameters("cond")

        // Cancers
        val cancers = uri.getQueryParameters("cancer") + uri.getQueryParameters("c")

        // Create a pending family profile
        val profile = FamilyProfile()
        // Basic
        if (name != null) {
            // fullName keeps the whole string, while first and last names are split from it by the
            // two string helpers.
            profile.fullName = name
            profile.firstName = name.getAllButLastWord
            profile.lastName = name.getLastWordIfMoreThanOne
        }
        // The value was upper-cased above and is lower-cased here, so any capitalisation of male
        // or female matches; a missing or other value yields Gender.UNKNOWN.
        profile.sexAssignedAtBirth = when(sex?.lowercase()) {
            "male" -> Gender.MALE
            "female" -> Gender.FEMALE
            else -> Gender.UNKNOWN
        }
        // The upper-cased relationship string, possibly null, is resolved by RelationshipUtils.
        profile.relationship = RelationshipUtils.getRelationship(relationship)

        // Fall back to today's date when the date of birth is missing or can't be parsed
        val dobDate : LocalDate = try {
            // Dates are expected as month/day/four-digit year, e.g. "03/15/1980"; an English
            // locale keeps parsing independent of the device language.
            val formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy").withLocale(Locale.ENGLISH)
            // A missing dob becomes an empty string, which fails to parse and so takes the same
            // fallback as a malformed date.
            LocalDate.parse(dob ?: "", formatter)
        } catch (e: DateTimeParseException) {
            LocalDate.now()
        }
        profile.dateOfBirth = dobDate

        // Race/ethnicity
        val raceCodes = mutableListOf<RaceCode>()
        // Each race value is read as a numeric code and collected before the whole list is applied
        // to the profile in one call.
        race?.forEach {
            val raceCode = it.toInt()
            raceCodes.add(RaceCode(raceCode))
        }
        RaceCodeUtils.updateFamilyProfile(profile, raceCodes)
        val ethnicityCodes = mutableListOf<EthnicityCode>()
        // Ethnicity follows the same pattern as race: numeric codes collected, then applied
        // together.
        ethnicity?.forEach {
            val ethnicityCode = it.toInt()
            ethnicityCodes.add(EthnicityCode(ethnicityCode))
        }
        EthnicityCodeUtils.updateFamilyProfile(profile, ethnicityCodes)

        // Demographics/claims-related
        twin?.let {
            // Only present flags are written: "y" in any case means true, any other value means
            // false, and an absent parameter leaves the profile default untouched.
            profile.isTwin = twin.lowercase() == "y"
        }
        adopted?.let {
            profile.isAdopted = adopted.lowercase() == "y"
        }
        parentsRelated?.let {
            profile.parentsBiologicallyRelated = parentsRelated.lowercase() == "y"
        }
        val preexistingConditionCodes = mutableListOf<PreexistingConditionCode>()
        // Condition codes are converted the same way as race and ethnicity before being applied to
        // the profile.
        preexistingConditions?.forEach {
            val preexistingCondition = it.toInt()
            preexistingConditionCodes.add(PreexistingConditionCode(preexistingCondition))
        }
        PreexistingConditionCodeUtils.updateFamilyProfile(profile, preexistingConditionCodes)

        // Cancers
        for (cancer in cancers) {
            // Each entry has the form type:age with extra fields for some types, e.g. "lung:62"
            // splits into ["lung", "62"].
            val split = cancer.split(":")
            if (split.isNotEmpty()) {
                // The type token goes through getCancer, so it is case-insensitive and unknown
                // names become Cancer.UNKNOWN.
                val cancerType = getCancer(split[0])
                // Default age of diagnosis on error to 0
                var age = 0
                // A missing or non-numeric age keeps the default 0, e.g. "lung" or "lung:abc" both
                // record lung cancer at age 0, and the bad value is swallowed rather than aborting
                // the import.
                if (split.size >= 2) {
                    try {
                        age = split[1].toInt()
                    } catch (e: Exception) {
                    }
                }
                // Each recognised type sets its history flag and age; if the same type appears
                // twice, the later entry overwrites the earlier age.
                when (cancerType) {
                    Cancer.ANAL -> {
                        profile.hasHistoryAnalCancer = true
                        profile.analCancerAgeOfDiagnosis = age
                    }
                    Cancer.BLADDER -> {
                        profile.hasHistoryBladderCancer = true
                        profile.bladderCancerAgeOfDiagnosis = age
                    }
                    Cancer.BONE -> {
                        profile.hasHistoryBoneCancer = true
                        profile.boneCancerAgeOfDiagnosis = age
                    }
                    Cancer.BRAINTUMOR -> {
                        profile.hasHistoryBrainTumor = true
                        profile.brainTumorAgeOfDiagnosis = age
                    }
                    Cancer.BREAST -> {
                        // Breast entries need exactly four fields,
                        // type:age:breasts:tripleNegative, e.g. "breast:45:2:true" gives age 45,
                        // two breasts and triple-negative true.
                        if (split.size != 4) {
                            Log.e(TAG, "Format error with breast cancer description: ${cancer}")
                            // A malformed breast entry is skipped entirely, so neither the flag
                            // nor the age is set for it.
                            continue
                        }
                        profile.hasHistoryBreastCancer = true
                        profile.breastCancerAgeOfDiagnosis = age
                        // The third field is read as the number of breasts affected.
                        profile.breastCancerNumBreasts = split[2].toInt()
                        // String.toBoolean is true only for "true" ignoring case; any other text
                        // records not triple-negative.
                        profile.hasHistoryTripleNegativeBreastCancer = split[3].toBoolean()
                    }
                    Cancer.CERVICAL -> {
                        profile.hasHistoryCervicalCancer = true
                        profile.cervicalCancerAgeOfDiagnosis = age
                    }
                    Cancer.COLON -> {
                        profile.hasHistoryColonCancer = true
                        profile.colonCancerAgeOfDiagnosis = age
                    }
                    Cancer.COLORECTAL -> {
                        profile.hasHistoryColorectalCancer = true
                        profile.colorectalCancerAgeOfDiagnosis = age
                    }
                    Cancer.ESOPHAGEAL -> {
                        profile.hasHistoryEsophagealCancer = true
                        profile.esophagealCancerAgeOfDiagnosis = age
                    }
                    Cancer.EYE -> {
                        profile.hasHistoryEyeCancer = true
                        profile.eyeCancerAgeOfDiagnosis = age
                    }
                    Cancer.FALLOPIANTUBE -> {
                        profile.hasHistoryFallopianTubeCancer = true
                        profile.fallopianTubeCancerAgeOfDiagnosis = age
                    }
                    Cancer.GALLBLADDER -> {
                        profile.hasHistoryGallbladderCancer = true
                        profile.gallbladderCancerAgeOfDiagnosis = age
                    }
                    Cancer.HEADNECK -> {
                        profile.hasHistoryHeadNeckCancer = true
                        profile.headNeckCancerAgeOfDiagnosis = age
                    }
                    Cancer.KIDNEY -> {
                        profile.hasHistoryKidneyCancer = true
                        profile.kidneyCancerAgeOfDiagnosis = age
                    }
                    Cancer.LEUKEMIA -> {
                        profile.hasHistoryLeukemia = true
                        profile.leukemiaAgeOfDiagnosis = age
                    }
                    Cancer.LIVER -> {
                        profile.hasHistoryLiverCancer = true
                        profile.liverCancerAgeOfDiagnosis = age
                    }
                    Cancer.LUNG -> {
                        profile.hasHistoryLungCancer = true
                        profile.lungCancerAgeOfDiagnosis = age
                    }
                    Cancer.LYMPHOMA -> {
                        profile.hasHistoryLymphomaCancer = true
                        profile.lymphomaCancerAgeOfDiagnosis = age
                    }
                    Cancer.MELANOMA -> {
                        profile.hasHistoryMelanomaCancer = true
                        profile.melanomaCancerAgeOfDiagnosis = age
                    }
                    Cancer.MYELOMA -> {
                        profile.hasHistoryMyelomaCancer = true
                        profile.myelomaCancerAgeOfDiagnosis = age
                    }
                    Cancer.ORAL -> {
                        profile.hasHistoryOralCancer = true
                        profile.oralCancerAgeOfDiagnosis = age
                    }
                    Cancer.OTHERSKIN -> {
                        profile.hasHistoryOtherSkinCancer = true
                        profile.otherSkinCancerAgeOfDiagnosis = age
                    }
                    Cancer.OVARIAN -> {
                        profile.hasHistoryOvarianCancer = true
                        profile.ovarianCancerAgeOfDiagnosis = age
                    }
                    Cancer.PANCREATIC -> {
                        profile.hasHistoryPancreaticCancer = true
                        profile.pancreaticCancerAgeOfDiagnosis = age
                    }
                    Cancer.PENILE -> {
                        profile.hasHistoryPenileCancer = true
                        profile.penileCancerAgeOfDiagnosis = age
                    }
                    Cancer.PERITONEAL -> {
                        profile.hasHistoryPeritonealCancer = true
                        profile.peritonealCancerAgeOfDiagnosis = age
                    }
                    Cancer.PHARYNGEAL -> {
                        profile.hasHistoryPharyngealCancer = true
                        profile.pharyngealCancerAgeOfDiagnosis = age
                    }
                    Cancer.PROSTATE -> {
                        profile.hasHistoryProstateCancer = true
                        profile.prostateCancerAgeOfDiagnosis = age
                    }
                    Cancer.STOMACH -> {
                        profile.hasHistoryStomachCancer = true
                        profile.stomachCancerAgeOfDiagnosis = age
                    }
                    Cancer.TESTICULAR -> {
                        profile.hasHistoryTesticularCancer = true
                        profile.testicularCancerAgeOfDiagnosis = age
                    }
                    Cancer.THYROID -> {
                        profile.hasHistoryThyroidCancer = true
                        profile.thyroidCancerAgeOfDiagnosis = age
                    }
                    Cancer.UTERINE -> {
                        profile.hasHistoryUterineCancer = true
                        profile.uterineCancerAgeOfDiagnosis = age
                    }
                    Cancer.VAGINAL -> {
                        profile.hasHistoryVaginalCancer = true
                        profile.vaginalCancerAgeOfDiagnosis = age
                    }
                    Cancer.VULVAR -> {
                        profile.hasHistoryVulvarCancer = true
                        profile.vulvarCancerAgeOfDiagnosis = age
                    }
                    Cancer.OTHER -> {
                        // Other entries need exactly three fields, type:age:description, e.g.
                        // "other:50:sarcoma"; a description containing a colon would add fields
                        // and be rejected here.
                        if (split.size != 3) {
                            Log.e(TAG, "Format error with other cancer description: ${cancer}")
                            continue
                        }
                        profile.hasHistoryOtherCancer = true
                        profile.otherCancerAgeOfDiagnosis = age
                        // The stored description is the same text getCancerDescription later
                        // formats for Cancer.OTHER.
                        profile.otherCancerDescription = split[2]
                    }
                    Cancer.UNSURE -> {
                        // An unsure answer only sets the flag; any age in the entry is ignored.
                        profile.unsureHasHistoryCancer = true
                    }
                    Cancer.UNKNOWN -> {
                        // An unrecognised type is logged and otherwise ignored, so the rest of the
                        // import continues.
                        Log.e(TAG, "Unknown cancer provided: ${split[0]}")
                    }
                    else -> {
                    }
                }
            } else {
                Log.e(TAG, "Format error with cancer description: ${cancer}")
            }
        }

        // The id is empty when the link carried none, and the profile is returned unsaved for the
        // caller to handle.
        return ImportResult(id, profile)
    }

    /**
     * Decrypts in two layers: the kiv parameter holds the RSA-encrypted AES parameters, and data
     * holds the AES-encrypted query string.
     */
    @Throws(DecryptException::class)
    private fun decryptUri(uri: Uri): Uri {
        // When kiv is absent, the try block is skipped and the method ends in the DecryptException
        // at the bottom.
        val kiv = uri.getQueryParameter("kiv")
        val data = uri.getQueryParameter("data")
        if (kiv != null) {
            try {
                // Uses the private key held by the application instance; if it is null, the code
                // skips to the final throw.
                val privateKey = BrcaApplication.instance.rsaPrivateKey
                if (privateKey != null) {
                    // Get AES key, IV, and tag - used for decrypting 'data'
                    val aesParamsJSON : String = RSAUtil.decrypt(kiv, privateKey)

                    // Convert strings to bytes
                    val aesParams = Gson().fromJson(aesParamsJSON, AESParams::class.java)
                    // The key, IV and tag arrive Base64-encoded inside the decrypted JSON, and the
                    // data parameter is Base64 too.
                    val key = Base64.getDecoder().decode(aesParams.key)
                    val IV = Base64.getDecoder().decode(aesParams.IV)
                    val tag = Base64.getDecoder().decode(aesParams.tag)
                    val dataBytes = Base64.getDecoder().decode(data)

                    // The cipher comes from AESUtil.cipher, built from the decoded key and IV.
                    val cipher = AESUtil.cipher(key, IV)
                    // The tag bytes are appended after the ciphertext, so doFinal receives both as
                    // a single buffer.
                    val queryParamsData = cipher.doFinal(dataBytes + tag)

                    // Convert back to query params
                    val queryParamsStr = String(queryParamsData, Charsets.UTF_8)

                    // The rebuilt URI keeps the original scheme, authority, path and fragment;
                    // only the query is replaced by the decrypted text.
                    val newUri = Uri.Builder()
                        .scheme(uri.scheme)
                        .authority(uri.authority)
                        .path(uri.path)
                        .encodedQuery(queryParamsStr)
                        .fragment(uri.fragment)
                        .build()
                    // The query is cleared before logging, so the decrypted profile fields never
                    // reach the log.
                    Log.i(TAG, "Imported familyProfileUri = ${newUri.buildUpon().clearQuery().build()}")

                    return newUri
                }
            } catch (_: Exception) {
                // Any failure inside the block, such as bad Base64, malformed JSON or a failed
                // doFinal, is reported as this single DecryptException and its cause is not
                // attached.
                throw DecryptException("Failed to decrypt the imported health profile data")
            }
        }
        // Reached whenever no decrypted URI was returned, which here means kiv is missing or the
        // private key is null.
        throw DecryptException("Missing 'data' query parameter from URI")
    }
}
