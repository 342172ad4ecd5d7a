package gov.pelraro.brca.pedigree

import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import gov.pelraro.brca.R
import gov.pelraro.brca.model.BrcaRoomDatabase
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import kotlin.concurrent.thread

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

/**
 * The database is a process-wide singleton while each Robolectric test has its own files: drop the
 * one an earlier test opened, then write the rows off the main thread (Room refuses it there).
 */
fun storeProfiles(activity: AppCompatActivity, vararg profiles: FamilyProfile) {
    BrcaRoomDatabase::class.java.getDeclaredField("INSTANCE").apply {
        isAccessible = true
        (get(null) as BrcaRoomDatabase?)?.close()
        set(null, null)
    }
    val dao = BrcaRoomDatabase.getDatabase(activity.application).familyProfileDao()
    thread { profiles.forEach { dao.insert(it) } }.join()
}

/** Starts the host and puts [fragment] into it, as the results screen's bottom navigation does. */
fun hostFragment(fragment: Fragment, vararg profiles: FamilyProfile): PedigreeHostActivity {
    val activity = Robolectric.buildActivity(PedigreeHostActivity::class.java).setup().get()
    storeProfiles(activity, *profiles)
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return activity
}

fun waitUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}
