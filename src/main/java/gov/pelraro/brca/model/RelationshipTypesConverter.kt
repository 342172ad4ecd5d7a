/*
 * Room converter storing Relationship as its constant name; rows holding a name that no longer
 * matches a constant fail to load.
 */
package gov.pelraro.brca.model

import androidx.room.TypeConverter

class RelationshipTypesConverter {
    @TypeConverter
    fun fromRelationship(relationship: Relationship): String {
        return relationship.name
    }

    @TypeConverter
    fun toRelationship(relationship: String): Relationship {
        return Relationship.valueOf(relationship)
    }
}
