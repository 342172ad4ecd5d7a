/*
 * Converts between three views of a family member used by the profile screens: a side-neutral
 * BasicRelationship plus a FamilySide, a fully qualified Relationship, and the Gender and
 * localized label that follow from it. getRelationship builds the qualified value from basic value
 * and side, while getBasicRelationship and getFamilySideFromRelationship split it apart again. For
 * every Relationship, feeding those two results back into getRelationship returns the same
 * constant. A string overload parses stored names. The object holds no state, so its methods can
 * be called in any order.
 */
package gov.pelraro.brca.ui.profiles

import android.content.res.Resources
import gov.pelraro.brca.R
import gov.pelraro.brca.model.BasicRelationship
import gov.pelraro.brca.model.FamilySide
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import java.util.Locale

object RelationshipUtils {
    // 1. Returns Relationships for a given familyside + BasicRelationship; any side other than FATHER maps to the maternal variants
    fun getRelationship(
        basicRelationship: BasicRelationship,
        familySide: FamilySide
    ): Relationship {
        // Because this when and both inner ones are used as expressions, the inner ones must list
        // every BasicRelationship constant; adding a constant stops compilation until both
        // branches map it.
        return when (familySide) {
            FamilySide.FATHER -> when (basicRelationship) {
                BasicRelationship.UNKNOWN -> Relationship.UNKNOWN
                BasicRelationship.SELF -> Relationship.SELF
                BasicRelationship.BROTHER -> Relationship.BROTHER
                BasicRelationship.SISTER -> Relationship.SISTER
                BasicRelationship.CHILD -> Relationship.CHILD
                BasicRelationship.GRANDCHILD -> Relationship.GRANDCHILD
                BasicRelationship.FATHER -> Relationship.FATHER
                BasicRelationship.MOTHER -> Relationship.MOTHER
                // Only grandparents, half siblings, uncles and aunts depend on the side; the eight
                // entries above are identical in both branches. Example: (AUNT, FATHER) gives
                // PATERNAL_AUNT.
                BasicRelationship.GRANDMOTHER -> Relationship.PATERNAL_GRANDMOTHER
                BasicRelationship.GRANDFATHER -> Relationship.PATERNAL_GRANDFATHER
                BasicRelationship.HALF_SISTER -> Relationship.PATERNAL_HALF_SISTER
                BasicRelationship.HALF_BROTHER -> Relationship.PATERNAL_HALF_BROTHER
                BasicRelationship.UNCLE -> Relationship.PATERNAL_UNCLE
                BasicRelationship.AUNT -> Relationship.PATERNAL_AUNT
            }

            else -> when (basicRelationship) {
                BasicRelationship.UNKNOWN -> Relationship.UNKNOWN
                BasicRelationship.SELF -> Relationship.SELF
                BasicRelationship.BROTHER -> Relationship.BROTHER
                BasicRelationship.SISTER -> Relationship.SISTER
                BasicRelationship.CHILD -> Relationship.CHILD
                BasicRelationship.GRANDCHILD -> Relationship.GRANDCHILD
                BasicRelationship.FATHER -> Relationship.FATHER
                BasicRelationship.MOTHER -> Relationship.MOTHER
                BasicRelationship.GRANDMOTHER -> Relationship.MATERNAL_GRANDMOTHER
                BasicRelationship.GRANDFATHER -> Relationship.MATERNAL_GRANDFATHER
                BasicRelationship.HALF_SISTER -> Relationship.MATERNAL_HALF_SISTER
                BasicRelationship.HALF_BROTHER -> Relationship.MATERNAL_HALF_BROTHER
                BasicRelationship.UNCLE -> Relationship.MATERNAL_UNCLE
                BasicRelationship.AUNT -> Relationship.MATERNAL_AUNT
            }
        }
    }

    // Case-insensitive lookup by enum name; falls back to UNKNOWN for null or unmatched input
    fun getRelationship(relationship: String?): Relationship {
        // This is a linear scan over all constants. Uppercasing with Locale.ROOT keeps the match
        // independent of the device locale, so "paternal_aunt" becomes PATERNAL_AUNT everywhere.
        // Null input makes the right side null, which equals no name, so the loop finishes and
        // UNKNOWN is returned. Only exact names match once case is ignored: "maternal aunt" with a
        // space, or a name with surrounding blanks, also yields UNKNOWN.
        Relationship.values().forEach {
            if (it.name == relationship?.uppercase(Locale.ROOT)) {
                return it
            }
        }
        return Relationship.UNKNOWN
    }

    // 2. Returns BasicRelationship back of calling getRelationship
    fun getBasicRelationship(relationship: Relationship): BasicRelationship {
        // Both the MATERNAL_ and PATERNAL_ variant collapse onto one basic value, so the side is
        // lost here. Pair this with getFamilySideFromRelationship to keep it. Since there is no
        // else branch, a new Relationship constant must be mapped before the code compiles.
        return when (relationship) {
            Relationship.UNKNOWN -> BasicRelationship.UNKNOWN
            Relationship.SELF -> BasicRelationship.SELF
            Relationship.BROTHER -> BasicRelationship.BROTHER
            Relationship.SISTER -> BasicRelationship.SISTER
            Relationship.CHILD -> BasicRelationship.CHILD
            Relationship.GRANDCHILD -> BasicRelationship.GRANDCHILD
            Relationship.FATHER -> BasicRelationship.FATHER
            Relationship.MOTHER -> BasicRelationship.MOTHER
            Relationship.MATERNAL_GRANDMOTHER -> BasicRelationship.GRANDMOTHER
            Relationship.MATERNAL_GRANDFATHER -> BasicRelationship.GRANDFATHER
            Relationship.PATERNAL_GRANDMOTHER -> BasicRelationship.GRANDMOTHER
            Relationship.PATERNAL_GRANDFATHER -> BasicRelationship.GRANDFATHER
            Relationship.MATERNAL_HALF_SISTER -> BasicRelationship.HALF_SISTER
            Relationship.MATERNAL_HALF_BROTHER -> BasicRelationship.HALF_BROTHER
            Relationship.PATERNAL_HALF_SISTER -> BasicRelationship.HALF_SISTER
            Relationship.PATERNAL_HALF_BROTHER -> BasicRelationship.HALF_BROTHER
            Relationship.MATERNAL_AUNT -> BasicRelationship.AUNT
            Relationship.PATERNAL_AUNT -> BasicRelationship.AUNT
            Relationship.MATERNAL_UNCLE -> BasicRelationship.UNCLE
            Relationship.PATERNAL_UNCLE -> BasicRelationship.UNCLE
        }
    }

    // 3. Returns FamilySide from Relationship
    fun getFamilySideFromRelationship(relationship: Relationship): FamilySide {
        // UNKNOWN, SELF, descendants and full siblings get NOT_APPLICABLE. Passed back to
        // getRelationship, that side takes the non-FATHER branch, which maps these six values
        // unchanged. MOTHER and FATHER report their own side, and each maps back to itself in the
        // matching branch.
        return when (relationship) {
            Relationship.UNKNOWN -> FamilySide.NOT_APPLICABLE
            Relationship.SELF -> FamilySide.NOT_APPLICABLE
            Relationship.CHILD -> FamilySide.NOT_APPLICABLE
            Relationship.GRANDCHILD -> FamilySide.NOT_APPLICABLE
            Relationship.BROTHER -> FamilySide.NOT_APPLICABLE
            Relationship.SISTER -> FamilySide.NOT_APPLICABLE
            Relationship.MOTHER -> FamilySide.MOTHER
            Relationship.FATHER -> FamilySide.FATHER
            Relationship.MATERNAL_GRANDFATHER -> FamilySide.MOTHER
            Relationship.MATERNAL_GRANDMOTHER -> FamilySide.MOTHER
            Relationship.MATERNAL_HALF_BROTHER -> FamilySide.MOTHER
            Relationship.MATERNAL_HALF_SISTER -> FamilySide.MOTHER
            Relationship.MATERNAL_AUNT -> FamilySide.MOTHER
            Relationship.MATERNAL_UNCLE -> FamilySide.MOTHER
            Relationship.PATERNAL_GRANDFATHER -> FamilySide.FATHER
            Relationship.PATERNAL_GRANDMOTHER -> FamilySide.FATHER
            Relationship.PATERNAL_HALF_BROTHER -> FamilySide.FATHER
            Relationship.PATERNAL_HALF_SISTER -> FamilySide.FATHER
            Relationship.PATERNAL_AUNT -> FamilySide.FATHER
            Relationship.PATERNAL_UNCLE -> FamilySide.FATHER
        }

    }


    /**
     * SELF, CHILD, GRANDCHILD and UNKNOWN fall through to else and get Gender.UNKNOWN. Because of
     * the else, a new Relationship constant compiles without an entry here and silently reports
     * UNKNOWN.
     */
    fun getGenderFromRelationship(relationship: Relationship): Gender {
        return when (relationship) {
            Relationship.BROTHER -> Gender.MALE
            Relationship.SISTER -> Gender.FEMALE
            Relationship.MATERNAL_GRANDFATHER -> Gender.MALE
            Relationship.MATERNAL_GRANDMOTHER -> Gender.FEMALE
            Relationship.MATERNAL_HALF_BROTHER -> Gender.MALE
            Relationship.MATERNAL_HALF_SISTER -> Gender.FEMALE
            Relationship.MATERNAL_AUNT -> Gender.FEMALE
            Relationship.MATERNAL_UNCLE -> Gender.MALE
            Relationship.PATERNAL_GRANDFATHER -> Gender.MALE
            Relationship.PATERNAL_GRANDMOTHER -> Gender.FEMALE
            Relationship.PATERNAL_HALF_BROTHER -> Gender.MALE
            Relationship.PATERNAL_HALF_SISTER -> Gender.FEMALE
            Relationship.PATERNAL_AUNT -> Gender.FEMALE
            Relationship.PATERNAL_UNCLE -> Gender.MALE
            Relationship.MOTHER -> Gender.FEMALE
            Relationship.FATHER -> Gender.MALE
            else -> Gender.UNKNOWN
        }
    }


    /**
     * This gives the same gender as getGenderFromRelationship applied to
     * getRelationship(basicRelationship, side) for any side; for example GRANDFATHER and both
     * qualified grandfathers are MALE. SELF, CHILD, GRANDCHILD and UNKNOWN reach the else branch.
     */
    fun getGenderFromBasicRelationship(basicRelationship: BasicRelationship): Gender {
        return when (basicRelationship) {
            BasicRelationship.BROTHER -> Gender.MALE
            BasicRelationship.SISTER -> Gender.FEMALE
            BasicRelationship.GRANDFATHER -> Gender.MALE
            BasicRelationship.GRANDMOTHER -> Gender.FEMALE
            BasicRelationship.HALF_BROTHER -> Gender.MALE
            BasicRelationship.HALF_SISTER -> Gender.FEMALE
            BasicRelationship.AUNT -> Gender.FEMALE
            BasicRelationship.UNCLE -> Gender.MALE
            BasicRelationship.MOTHER -> Gender.FEMALE
            BasicRelationship.FATHER -> Gender.MALE
            else -> Gender.UNKNOWN
        }
    }

    /**
     * Each string is read through Resources, so the label follows the locale of the current
     * configuration. Side-specific variants get their own strings, so PATERNAL_AUNT and
     * MATERNAL_AUNT display differently although both share the basic value AUNT. With no else
     * branch, a new Relationship needs a string here before the code compiles.
     */
    fun getDescription(resources: Resources, relationship: Relationship): String {
        return when (relationship) {
            Relationship.UNKNOWN -> resources.getString(R.string.unknown)
            Relationship.SELF -> resources.getString(R.string.self)
            Relationship.BROTHER -> resources.getString(R.string.brother)
            Relationship.SISTER -> resources.getString(R.string.sister)
            Relationship.CHILD -> resources.getString(R.string.child)
            Relationship.GRANDCHILD -> resources.getString(R.string.grandchild)
            Relationship.MOTHER -> resources.getString(R.string.mother)
            Relationship.FATHER -> resources.getString(R.string.father)
            Relationship.MATERNAL_GRANDMOTHER -> resources.getString(R.string.maternal_grandmother)
            Relationship.MATERNAL_GRANDFATHER -> resources.getString(R.string.maternal_grandfather)
            Relationship.PATERNAL_GRANDMOTHER -> resources.getString(R.string.paternal_grandmother)
            Relationship.PATERNAL_GRANDFATHER -> resources.getString(R.string.paternal_grandfather)
            Relationship.MATERNAL_HALF_SISTER -> resources.getString(R.string.maternal_half_sister)
            Relationship.MATERNAL_HALF_BROTHER -> resources.getString(R.string.maternal_half_brother)
            Relationship.PATERNAL_HALF_SISTER -> resources.getString(R.string.paternal_half_sister)
            Relationship.PATERNAL_HALF_BROTHER -> resources.getString(R.string.paternal_half_brother)
            Relationship.MATERNAL_AUNT -> resources.getString(R.string.maternal_aunt)
            Relationship.MATERNAL_UNCLE -> resources.getString(R.string.maternal_uncle)
            Relationship.PATERNAL_AUNT -> resources.getString(R.string.paternal_aunt)
            Relationship.PATERNAL_UNCLE -> resources.getString(R.string.paternal_uncle)
        }
    }
}
