/*
 * Builds a three-generation pedigree tree from a flat list of family profiles. Each profile is
 * matched on its relationship and turned into a Person through Person.from. Missing parents and
 * grandparents get placeholder Persons with empty names, so the tree keeps a fixed shape. Parents
 * and aunts or uncles become children of the two grandparent pairs. Siblings and self hang under a
 * mother-and-father pair, and self's own children hang under self, so the whole family is
 * reachable from the two grandparent roots.
 */
package gov.pelraro.brca.ui.pedigreechart

import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship

/**
 * Data model for a pedigree.
 *
 * @param myProfileName Full name of the user's own profile, or "Unknown"
 * @param paternalGrandparents Grandparents from father's side
 * @param maternalGrandparents Grandparents from mother's side
 */
data class PedigreeModel(
    val myProfileName: String,
    val paternalGrandparents: ParentPair,
    val maternalGrandparents: ParentPair
) {
    /**
     * Holds the single factory that assembles the tree, since the model has no other constructor
     * logic.
     */
    companion object {
        /**
         * Creates a PedigreeModel from a list of FamilyProfile records.
         *
         * @param familyProfiles All family profiles to include in the pedigree
         * @param cancerScreeningType The cancer screening type for determining risk factors
         * @return A PedigreeModel representing the family structure
         */
        fun from(
            familyProfiles: List<FamilyProfile>,
            cancerScreeningType: CancerScreeningType
        ): PedigreeModel {
            // If several SELF profiles exist, the last one wins. If there is none, self is null:
            // the children link is skipped, self is left out of the sibling row and the name falls
            // back to "Unknown".
            val self =
                familyProfiles.filter { it.relationship == Relationship.SELF }.map {
                    Person.from(it, cancerScreeningType)
                }.lastOrNull()

            val grandchildren = ArrayList<Person>()
            familyProfiles.filter { it.relationship == Relationship.GRANDCHILD }.map {
                Person.from(it, cancerScreeningType)
            }.toCollection(grandchildren)

            val children = ArrayList<Person>()
            familyProfiles.filter { it.relationship == Relationship.CHILD }.map {
                Person.from(it, cancerScreeningType)
            }.toCollection(children)

            // Brothers and sisters share one list and keep their input order, so a SISTER,
            // BROTHER, SISTER input stays in that order.
            val siblings = ArrayList<Person>()
            familyProfiles.filter {
                it.relationship == Relationship.SISTER || it.relationship == Relationship.BROTHER
            }.map {
                Person.from(it, cancerScreeningType)
            }.toCollection(siblings)

            val maternalHalfSiblings = ArrayList<Person>()
            familyProfiles.filter {
                it.relationship == Relationship.MATERNAL_HALF_SISTER || it.relationship == Relationship.MATERNAL_HALF_BROTHER
            }.map {
                Person.from(it, cancerScreeningType)
            }.toCollection(maternalHalfSiblings)

            val paternalHalfSiblings = ArrayList<Person>()
            familyProfiles.filter {
                it.relationship == Relationship.PATERNAL_HALF_SISTER || it.relationship == Relationship.PATERNAL_HALF_BROTHER
            }.map {
                Person.from(it, cancerScreeningType)
            }.toCollection(paternalHalfSiblings)

            // Only the first MOTHER profile is used. Without one, a nameless placeholder stands
            // in, so siblings and the maternal side still have a node to attach to; its isKnown is
            // false.
            val mother = familyProfiles.firstOrNull {
                it.relationship == Relationship.MOTHER
            }?.let {
                Person.from(it, cancerScreeningType)
            } ?: Person(Relationship.MOTHER, Gender.FEMALE)

            val father = familyProfiles.firstOrNull {
                it.relationship == Relationship.FATHER
            }?.let {
                Person.from(it, cancerScreeningType)
            } ?: Person(Relationship.FATHER, Gender.MALE)

            val paternalAuntsAndUncles = ArrayList<Person>()
            familyProfiles.filter {
                it.relationship == Relationship.PATERNAL_AUNT || it.relationship == Relationship.PATERNAL_UNCLE
            }.map {
                Person.from(it, cancerScreeningType)
            }.toCollection(paternalAuntsAndUncles)

            val maternalAuntsAndUncles = ArrayList<Person>()
            familyProfiles.filter {
                it.relationship == Relationship.MATERNAL_AUNT || it.relationship == Relationship.MATERNAL_UNCLE
            }.map {
                Person.from(it, cancerScreeningType)
            }.toCollection(maternalAuntsAndUncles)

            // Grandparents follow the same first-match-or-placeholder rule, so both returned
            // ParentPairs always have two non-null parents.
            val maternalGrandmother = familyProfiles.firstOrNull {
                it.relationship == Relationship.MATERNAL_GRANDMOTHER
            }?.let {
                Person.from(it, cancerScreeningType)
            } ?: Person(Relationship.MATERNAL_GRANDMOTHER, Gender.FEMALE)

            val maternalGrandfather = familyProfiles.firstOrNull {
                it.relationship == Relationship.MATERNAL_GRANDFATHER
            }?.let {
                Person.from(it, cancerScreeningType)
            } ?: Person(Relationship.MATERNAL_GRANDFATHER, Gender.MALE)

            val paternalGrandmother = familyProfiles.firstOrNull {
                it.relationship == Relationship.PATERNAL_GRANDMOTHER
            }?.let {
                Person.from(it, cancerScreeningType)
            } ?: Person(Relationship.PATERNAL_GRANDMOTHER, Gender.FEMALE)

            val paternalGrandfather = familyProfiles.firstOrNull {
                it.relationship == Relationship.PATERNAL_GRANDFATHER
            }?.let {
                Person.from(it, cancerScreeningType)
            } ?: Person(Relationship.PATERNAL_GRANDFATHER, Gender.MALE)

            // The father goes in first, ahead of his siblings, so he leads the paternal
            // grandparents' children in that order.
            val paternalSide = ArrayList<Person>()
            paternalSide.add(father)
            paternalSide.addAll(paternalAuntsAndUncles)

            val ppGrandparents = ParentPair(parent1 = paternalGrandmother,
                parent2 = paternalGrandfather,
                children = paternalSide)

            val maternalSide = ArrayList<Person>()
            maternalSide.add(mother)
            maternalSide.addAll(maternalAuntsAndUncles)

            val mpGrandparents = ParentPair(parent1 = maternalGrandmother,
                parent2 = maternalGrandfather,
                children = maternalSide)

            // Self's children are attached only when there is at least one child and a SELF
            // profile. The second parent is null because no partner is modelled.
            if (children.size > 0) {
                val childrenPair = ParentPair(parent1 = self, parent2 = null, children = children)
                self?.parentPairs?.add(childrenPair)
            }

            // Self is appended after all siblings, so it is the last child in the row.
            val siblingsAndMe: MutableList<Person> = ArrayList<Person>().also {
                it.addAll(siblings)
                self?.let { me ->
                    it.add(me)
                }
            }

            // This one ParentPair instance is added to both the father and the mother, so both
            // parents point to the same children list.
            val parentPairSiblings = ParentPair(
                parent1 = mother,
                parent2 = father,
                children = siblingsAndMe)

            // Adding the full-sibling pair before the half-sibling pair makes it the first entry
            // in the father's parentPairs; the mother's entries follow the same order.
            father.parentPairs.add(parentPairSiblings)

            // Paternal half-siblings get a pair with no known mother, and it is attached only to
            // the father.
            if (paternalHalfSiblings.size > 0) {
                val parentPair = ParentPair(parent1 = null,
                    parent2 = father,
                    children = paternalHalfSiblings)
                father.parentPairs.add(parentPair)
            }

            mother.parentPairs.add(parentPairSiblings)

            // Maternal half-siblings get a pair with no father, and it is attached only to the
            // mother.
            if (maternalHalfSiblings.size > 0) {
                val parentPair = ParentPair(
                    parent1 = mother,
                    parent2 = null,
                    children = maternalHalfSiblings)
                mother.parentPairs.add(parentPair)
            }

            // fullName joins the first and last names with a space, so "Ana" and "Lee" give "Ana
            // Lee".
            val myProfileName = self?.fullName() ?: "Unknown"

            // Only the two grandparent roots are stored. Every other person is reached through the
            // children and parentPairs links built above.
            return PedigreeModel(
                myProfileName = myProfileName,
                paternalGrandparents = ppGrandparents,
                maternalGrandparents = mpGrandparents,
            )
        }
    }
}
