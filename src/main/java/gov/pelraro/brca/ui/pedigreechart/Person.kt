package gov.pelraro.brca.ui.pedigreechart

import gov.pelraro.brca.model.Cancer
import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.CarrierStatus
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.utils.PersonNameUtils

/**
 * Data model for a single person in the pedigree.
 *
 * @param firstName Person's first name
 * @param lastName Person's last name
 * @param relationshipToMe The person's relationship to the SELF profile
 * @param gender Sex assigned at birth
 * @param carrierStatus Carrier status based on relevant cancer history
 * @param riskFactorResIds Resource IDs for risk factor descriptions
 * @param showBRCA1BRCA2OrRelatedGene Whether to show the BRCA1/BRCA2 or related gene indicator
 * @param cancerHistory List of cancer history items for this person
 * @param parentPairs Parent pairs in which this person is one of the parents
 */
data class Person(
    val firstName: String,
    val lastName: String,
    val relationshipToMe: Relationship,
    val gender: Gender,
    val carrierStatus: CarrierStatus,
    val riskFactorResIds: List<Int>,
    val showBRCA1BRCA2OrRelatedGene: Boolean,
    val cancerHistory: List<CancerHistoryItem>,
    val parentPairs: MutableList<ParentPair> = ArrayList(),
) : PedigreeChartBaseObject {

    /**
     * Derived once from the constructor names; not part of equality.
     */
    val initials = PersonNameUtils.getInitials(firstName, lastName)

    /**
     * Placeholder for a relative with no profile: empty names make isKnown() false and all risk
     * data empty.
     */
    constructor(
        relationshipToMe: Relationship,
        gender: Gender,
    ) : this(
        firstName = "",
        lastName = "",
        relationshipToMe = relationshipToMe,
        gender = gender,
        carrierStatus = CarrierStatus.NONE,
        riskFactorResIds = emptyList(),
        showBRCA1BRCA2OrRelatedGene = false,
        cancerHistory = emptyList(),
    )

    /**
     * Only the first name decides; a last name alone does not make a person known.
     */
    val isKnown: Boolean get() {
        return firstName.length > 0
    }

    fun isMe(): Boolean {
        return relationshipToMe == Relationship.SELF
    }

    val isParent: Boolean get() {
        return parentPairs.size > 0
    }

    fun isMyParent(): Boolean {
        return relationshipToMe == Relationship.MOTHER || relationshipToMe == Relationship.FATHER
    }

    /**
     * Always joins with one space, so an empty part leaves a leading or trailing space.
     */
    fun fullName(): String {
        return "$firstName $lastName"
    }

    /**
     * Identity is first name, last name and relationship only; cancer history, carrier status and
     * parent pairs are ignored, so two placeholders with the same relationship are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match, so no subclass instance ever equals a Person.
        if (javaClass != other?.javaClass) return false
        other as Person
        if (firstName != other.firstName) return false
        if (lastName != other.lastName) return false
        if (relationshipToMe != other.relationshipToMe) return false
        return true
    }

    /**
     * Uses exactly the fields compared in equals, keeping equal persons on equal hash codes.
     */
    override fun hashCode(): Int {
        var result = firstName.hashCode()
        result = 31 * result + lastName.hashCode()
        result = 31 * result + relationshipToMe.hashCode()
        return result
    }

    /**
     * Only the name, not the data class field dump.
     */
    override fun toString(): String {
        return fullName()
    }

    companion object {
        /**
         * Creates a Person from a FamilyProfile.
         *
         * @param familyProfile The family profile to convert
         * @param cancerScreeningType The cancer screening type for determining relevant cancers
         * @return A Person with carrier status and cancer history based on relevant cancers
         */
        fun from(
            familyProfile: FamilyProfile,
            cancerScreeningType: CancerScreeningType,
        ): Person {
            // The gene indicator appears only for breast or ovarian screening, even when the
            // profile has the gene.
            val showBRCA = familyProfile.hasBRCA1BRCA2OrRelatedGene &&
                (cancerScreeningType == CancerScreeningType.BREAST ||
                        cancerScreeningType == CancerScreeningType.OVARIAN)

            // May be null; then every history item is marked not relevant.
            val relevantCancers = familyProfile.getRelevantCancers(cancerScreeningType)

            val cancerHistoryItems = familyProfile.getCancerHistoryTypes().map {
                CancerHistoryItem(it,
                    if(it == Cancer.OTHER) {
                       familyProfile.otherCancerDescription
                    } else {
                        null
                    }
                    ,
                    relevantCancers.contains(it))
            }

            return Person(
                firstName = familyProfile.firstName,
                lastName = familyProfile.lastName,
                relationshipToMe = familyProfile.relationship,
                gender = familyProfile.sexAssignedAtBirth,
                carrierStatus = familyProfile.getCarrierStatus(relevantCancers),
                riskFactorResIds = familyProfile.riskFactors(cancerScreeningType),
                showBRCA1BRCA2OrRelatedGene = showBRCA,
                cancerHistory = cancerHistoryItems,
            )
        }
    }
}
