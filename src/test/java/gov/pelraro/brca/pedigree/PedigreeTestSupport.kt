package gov.pelraro.brca.pedigree

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import gov.pelraro.brca.R
import gov.pelraro.brca.TestDatabase
import gov.pelraro.brca.model.BrcaRoomDatabase
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import org.robolectric.Robolectric
import java.time.LocalDate

/** Test host: the screenings results screen puts these fragments into an AppCompat activity. */
class PedigreeHostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_Brca)
        super.onCreate(savedInstanceState)
    }
}

fun profile(
    first: String, last: String, relationship: Relationship, sex: Gender,
    block: FamilyProfile.() -> Unit = {}
) = FamilyProfile().apply {
    firstName = first
    lastName = last
    fullName = "$first $last"
    this.relationship = relationship
    sexAssignedAtBirth = sex
    dateOfBirth = LocalDate.of(1970, 1, 1)
    block()
}

/** Writes the rows into a fresh database, off the main thread as Room wants. */
fun storeProfiles(activity: AppCompatActivity, vararg profiles: FamilyProfile) {
    TestDatabase.reset()
    val dao = BrcaRoomDatabase.getDatabase(activity.application).familyProfileDao()
    TestDatabase.onWorker { profiles.forEach { dao.insert(it) } }
}

/** Starts the host and puts [fragment] into it, as the results screen's bottom navigation does. */
fun hostFragment(fragment: Fragment, vararg profiles: FamilyProfile): PedigreeHostActivity {
    val activity = Robolectric.buildActivity(PedigreeHostActivity::class.java).setup().get()
    storeProfiles(activity, *profiles)
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return activity
}

fun waitUntil(what: String, condition: () -> Boolean) = TestDatabase.waitFor(10_000, what, condition)
