/*
 * Room converter storing RelationshipCategory as its name; the repository's category queries rely
 * on this, since they pass names into an IN clause.
 */
package gov.pelraro.brca.model

import androidx.room.TypeConverter

class RelationshipCategoryTypesConverter {
    @TypeConverter
    fun fromRelationshipCategory(relationshipCategory: RelationshipCategory): String {
        return relationshipCategory.name
    }

    @TypeConverter
    fun toRelationshipCategory(relationshipCategory: String): RelationshipCategory {
        return RelationshipCategory.valueOf(relationshipCategory)
    }
}
