/*
 * Groups two optional parents with an optional list of children. Equality and hashing use only the
 * two parents, so pairs with different children compare equal and collide as map or set keys.
 */
package gov.pelraro.brca.ui.pedigreechart

import gov.pelraro.brca.model.Relationship

data class ParentPair (val parent1: Person?, val parent2: Person?, val children:MutableList<Person>? = null) {
    /**
     * True only when both parents are present and each reports isMyParent.
     */
    val isMyParents: Boolean get() {
        return parent1?.isMyParent() == true && parent2?.isMyParent() == true
    }

    /**
     * When exactly one parent is present, returns the partner relationship for the absent one; for
     * example, parent1 null and parent2 MOTHER gives FATHER. Both present or both absent gives
     * null.
     */
    val missingParentRelationship: Relationship? get() {
        if (parent1 == null && parent2 != null) {
            return getOppositeRelationship(parent2.relationshipToMe)
        }

        if (parent1 != null && parent2 == null) {
            return getOppositeRelationship(parent1.relationshipToMe)
        }

        return null
    }

    /**
     * Any relationship outside the six parent and grandparent values maps to UNKNOWN.
     */
    private fun getOppositeRelationship(relationship: Relationship): Relationship {
        return when (relationship) {
            Relationship.MOTHER -> Relationship.FATHER
            Relationship.FATHER -> Relationship.MOTHER
            Relationship.PATERNAL_GRANDMOTHER -> Relationship.PATERNAL_GRANDFATHER
            Relationship.PATERNAL_GRANDFATHER -> Relationship.PATERNAL_GRANDMOTHER
            Relationship.MATERNAL_GRANDMOTHER -> Relationship.MATERNAL_GRANDFATHER
            Relationship.MATERNAL_GRANDFATHER -> Relationship.MATERNAL_GRANDMOTHER
            else -> Relationship.UNKNOWN
        }
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(this.javaClass != other?.javaClass) return false

        other as ParentPair

        if(this.parent1 != other.parent1) return false
        if(this.parent2 != other.parent2) return false

        return true
    }

    override fun hashCode(): Int {
        // A null parent hashes to 0 through Kotlin's nullable hashCode, which keeps the hash
        // consistent with equals when a parent is missing.
        var result = parent1.hashCode()
        result = 31 * result + parent2.hashCode()

        return result
    }

    override fun toString (): String {
        return "($parent1, $parent2)"
    }

}
