package gov.pelraro.brca.model

// group relationship variants to allow requests by category when generic
enum class RelationshipCategory {
    /**
     * Stored and queried by constant name, so renames break saved requests.
     */
    UNKNOWN,
    SELF,
    SIBLING,
    PARENT,
    GRANDPARENT,
    AUNT_OR_UNCLE,
    CHILD
}
