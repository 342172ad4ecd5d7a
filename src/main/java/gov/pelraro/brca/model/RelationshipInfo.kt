/*
 * Pairs a BasicRelationship with a description string resource and whether a family side is
 * needed.
 */
package gov.pelraro.brca.model

import androidx.annotation.StringRes

data class RelationshipInfo(
    val basicRelationship: BasicRelationship,
    @StringRes val descriptionResId: Int,
    val needsFamilySide: Boolean
)
