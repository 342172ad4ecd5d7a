/*
 * Checks PedigreeModel.from, which turns stored profiles and a screening type into a tree rooted
 * at two grandparent couples, where each couple holds children who hold their own couples. Empty
 * slots are filled with placeholders that are not known and carry the slot's relationship and sex.
 * Both parents share one couple object holding the user and her full siblings, and half-siblings
 * hang from a second couple of one parent that lacks the other. Without a SELF profile the name
 * falls back and the user's children are dropped. Each test walks the tree from the grandparents
 * down.
 */
package gov.pelraro.brca.pedigree

import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.CarrierStatus
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.ui.pedigreechart.PedigreeModel
import gov.pelraro.brca.ui.pedigreechart.Person
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PedigreeModelTest {

    /**
     * Fails on a null slot, then checks that the person is unknown and carries the expected
     * relationship and sex.
     */
    private fun assertPlaceholder(person: Person?, relationship: Relationship, gender: Gender) {
        // The bare !! smart-casts the parameter to non-null for the lines below.
        person!!
        assertFalse("$relationship should be a placeholder", person.isKnown)
        assertEquals(relationship, person.relationshipToMe)
        assertEquals(gender, person.gender)
    }

    @Test
    fun missingParentsAndGrandparentsGetPlaceholdersAroundTheKnownFamily() {
        // There is no father and no paternal relative, so the whole paternal side must be made of
        // placeholders.
        val model = PedigreeModel.from(
            listOf(
                profile("Ann", "Lee", Relationship.SELF, Gender.FEMALE),
                profile("Mary", "Lee", Relationship.MOTHER, Gender.FEMALE) { hasHistoryBreastCancer = true },
                profile("Joan", "Kay", Relationship.MATERNAL_GRANDMOTHER, Gender.FEMALE),
                profile("Sue", "Lee", Relationship.MATERNAL_AUNT, Gender.FEMALE),
                profile("Dan", "Lee", Relationship.BROTHER, Gender.MALE),
            ),
            CancerScreeningType.BREAST
        )
        // The name is the first and last names joined by a space.
        assertEquals("Ann Lee", model.myProfileName)
        // a percent sign in a name is plain text
        assertEquals("Ann 100% Lee", PedigreeModel.from(listOf(profile("Ann 100%", "Lee", Relationship.SELF, Gender.FEMALE)),
            CancerScreeningType.BREAST).myProfileName)

        // maternal side: the known grandmother, a placeholder grandfather, mother then aunt
        val maternal = model.maternalGrandparents
        // parent1 is the female slot, so the known grandmother goes there.
        assertEquals("Joan", maternal.parent1!!.firstName)
        assertPlaceholder(maternal.parent2, Relationship.MATERNAL_GRANDFATHER, Gender.MALE)
        assertEquals(listOf("Mary", "Sue"), maternal.children!!.map { it.firstName })
        val mother = maternal.children!![0]
        // Her breast cancer history under the breast screening is what makes her a carrier here;
        // no gene flag is set.
        assertEquals(CarrierStatus.CARRIER, mother.carrierStatus)

        // paternal side: both grandparents and the father are placeholders
        val paternal = model.paternalGrandparents
        assertPlaceholder(paternal.parent1, Relationship.PATERNAL_GRANDMOTHER, Gender.FEMALE)
        assertPlaceholder(paternal.parent2, Relationship.PATERNAL_GRANDFATHER, Gender.MALE)
        // single() also checks that the father is the only child on that side.
        val father = paternal.children!!.single()
        assertPlaceholder(father, Relationship.FATHER, Gender.MALE)

        // one couple, shared by both parents, holds the siblings and then the user
        val parents = mother.parentPairs.single()
        // assertSame requires the same object, not an equal copy.
        assertSame(parents, father.parentPairs.single())
        assertSame(mother, parents.parent1)
        assertSame(father, parents.parent2)
        assertTrue(parents.isMyParents)
        // No slot is empty, since the placeholder father fills the second one.
        assertNull(parents.missingParentRelationship)
        // The brother comes before the user in the couple's children.
        assertEquals(listOf("Dan", "Ann"), parents.children!!.map { it.firstName })
        // The aunt has no children in the data, so she is not a parent.
        assertFalse(maternal.children!![1].isParent)
    }

    @Test
    fun halfSiblingsAndChildrenHangFromCouplesMissingTheOtherParent() {
        // With no parent profiles, both parents are placeholders.
        val model = PedigreeModel.from(
            listOf(
                profile("Ann", "Lee", Relationship.SELF, Gender.FEMALE),
                profile("Tom", "Lee", Relationship.CHILD, Gender.MALE),
                profile("Pat", "Roe", Relationship.PATERNAL_HALF_BROTHER, Gender.MALE),
                profile("Meg", "Fox", Relationship.MATERNAL_HALF_SISTER, Gender.FEMALE),
            ),
            CancerScreeningType.COLORECTAL
        )
        val mother = model.maternalGrandparents.children!!.single()
        val father = model.paternalGrandparents.children!!.single()
        assertPlaceholder(mother, Relationship.MOTHER, Gender.FEMALE)

        // the father's second couple lacks a mother, the mother's lacks a father
        val fathersHalf = father.parentPairs[1]
        // The female slot is empty, so the missing parent is a mother.
        assertNull(fathersHalf.parent1)
        assertEquals(Relationship.MOTHER, fathersHalf.missingParentRelationship)
        assertFalse(fathersHalf.isMyParents)
        assertEquals(listOf("Pat"), fathersHalf.children!!.map { it.firstName })
        val mothersHalf = mother.parentPairs[1]
        assertNull(mothersHalf.parent2)
        assertEquals(Relationship.FATHER, mothersHalf.missingParentRelationship)
        assertEquals(listOf("Meg"), mothersHalf.children!!.map { it.firstName })

        // the user's own couple: her partner is no relative the model can name
        val me = father.parentPairs[0].children!!.single()
        val myCouple = me.parentPairs.single()
        assertSame(me, myCouple.parent1)
        // With no partner profile, the user's couple names its missing parent UNKNOWN rather than
        // mother or father.
        assertEquals(Relationship.UNKNOWN, myCouple.missingParentRelationship)
        assertEquals(listOf("Tom"), myCouple.children!!.map { it.firstName })
    }

    @Test
    fun withoutAnOwnProfileTheNameIsUnknownAndChildrenAreLeftOut() {
        val model = PedigreeModel.from(
            listOf(profile("Tom", "Lee", Relationship.CHILD, Gender.MALE)),
            CancerScreeningType.OVARIAN
        )
        // There is no SELF profile, so the name falls back to this text.
        assertEquals("Unknown", model.myProfileName)
        val parents = model.maternalGrandparents.children!!.single().parentPairs.single()
        // The couple exists, but the child is not placed in it.
        assertTrue(parents.children!!.isEmpty())
    }
}
