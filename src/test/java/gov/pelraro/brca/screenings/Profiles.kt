package gov.pelraro.brca.screenings

import android.os.Looper
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.ui.screenings.ResultsViewModel
import gov.pelraro.brca.ui.screenings.algorithms.ScreeningProcessor
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** A profile of the given relationship, [age] years old today, adjusted by [set]. */
fun person(
    relationship: Relationship, name: String, sex: Gender = Gender.FEMALE, age: Long = 45,
    set: FamilyProfile.() -> Unit = {}
) = FamilyProfile().apply {
    this.relationship = relationship
    fullName = name
    sexAssignedAtBirth = sex
    dateOfBirth = LocalDate.now().minusYears(age).minusDays(1)
    set()
}

/** Runs [processor] on [profiles] and delivers the posted results. */
fun ScreeningProcessor.results(vararg profiles: FamilyProfile): ResultsViewModel =
    ResultsViewModel().also {
        runScreeningAnalysis(profiles.toList(), it)
        shadowOf(Looper.getMainLooper()).idle()
    }
