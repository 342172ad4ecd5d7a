package gov.pelraro.brca.start

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import gov.pelraro.brca.BrcaApplication
import gov.pelraro.brca.Constants
import gov.pelraro.brca.TestDatabase
import gov.pelraro.brca.model.BrcaRoomDatabase
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.FamilyProfileRepository
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** Drives the app the way Android does: intents resolved from the manifest, activities followed. */
object AppDriver {
    val app: BrcaApplication get() = RuntimeEnvironment.getApplication() as BrcaApplication

    /** The launcher intent Android builds from the manifest's MAIN/LAUNCHER filter. */
    fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** Creates, starts and resumes the activity the intent names. */
    fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits (running the main looper) until [check] gives a value, or null after [timeoutMs]. */
    fun <T> waitFor(timeoutMs: Long = 5000, check: () -> T?): T? {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            check()?.let { return it }
            if (System.currentTimeMillis() > end) return null
            Thread.sleep(10)
        }
    }

    /** The next activity the app asked to start, waiting for it. */
    fun nextStarted(timeoutMs: Long = 5000): Intent? = waitFor(timeoutMs) { shadowOf(app).nextStartedActivity }

    /** Launcher intent, then each activity the app starts in turn, as Android would follow them. */
    fun startApp(quietMs: Long = 1500): Activity {
        var activity = launch(launcherIntent())
        while (true) {
            val next = nextStarted(quietMs) ?: return activity
            activity = launch(next)
        }
    }

    fun profile(sex: Gender, relationship: Relationship = Relationship.SELF, name: String = "Ana Lopez") =
        FamilyProfile().apply {
            fullName = name
            firstName = name.substringBefore(' ')
            lastName = name.substringAfter(' ')
            sexAssignedAtBirth = sex
            dateOfBirth = LocalDate.of(1980, 5, 17)
            this.relationship = relationship
        }

    /** Stores the profiles through the app's repository and waits for its write threads. */
    fun store(vararg profiles: FamilyProfile) {
        val expected = countProfiles() + profiles.size
        val repository = FamilyProfileRepository(app)
        profiles.forEach { repository.insert(it) }
        waitFor { if (countProfiles() == expected) true else null }
            ?: throw AssertionError("profiles not stored")
    }

    /** The user's own profile as the splash reads it (off the main thread, as Room requires). */
    fun myProfile(): FamilyProfile? = TestDatabase.onWorker { FamilyProfileRepository(app).getMyProfileSync() }

    /** relationship, sex and whether a date of birth is stored, of the row with this full name */
    fun profileRow(fullName: String): List<Any>? = BrcaRoomDatabase.getDatabase(app).openHelper.readableDatabase
        .query("SELECT relationship, sex_assigned_at_birth, date_of_birth FROM family_profile_t WHERE full_name = ?", arrayOf(fullName))
        .use { if (it.moveToFirst()) listOf(it.getString(0), it.getString(1), !it.isNull(2)) else null }

    fun countProfiles(): Int = BrcaRoomDatabase.getDatabase(app).openHelper.readableDatabase
        .query("SELECT COUNT(*) FROM family_profile_t").use { it.moveToFirst(); it.getInt(0) }

    /** Empties what outlives a test here (the app's data directory): the database and the app's preferences. */
    fun reset() {
        TestDatabase.reset()
        app.deleteDatabase("brca_database")
        app.getSharedPreferences(Constants.App.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit()
    }
}
