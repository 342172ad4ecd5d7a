/*
 * Exercises the Room data layer under Robolectric: the family-profile and pending-request DAOs,
 * the upgrade of a version-16 database, and the application's stored RSA key pair. Each test
 * resets the database before and after, so no instance or file carries over between tests.
 * Blocking calls run through onWorker. LiveData queries are read with valueOf, which idles the
 * main looper until a value arrives. The migration test builds an old-version file out of the
 * current schema before Room opens it.
 */
package gov.pelraro.brca.model

import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import androidx.sqlite.db.SupportSQLiteDatabase
import gov.pelraro.brca.BrcaApplication
import gov.pelraro.brca.TestDatabase
import gov.pelraro.brca.TestDatabase.onWorker
import gov.pelraro.brca.TestDatabase.valueOf
import gov.pelraro.brca.security.RSAUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ObjectInputStream
import java.lang.reflect.Proxy
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.time.LocalDate
import java.util.Base64
import javax.crypto.Cipher

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * Robolectric creates the manifest's application class and runs its onCreate, so its key pair
     * already exists when the tests start.
     */
    private val app: BrcaApplication = RuntimeEnvironment.getApplication() as BrcaApplication

    /**
     * Resetting on both sides matters because the static instance and the database file outlive
     * each test's application.
     */
    @Before
    fun setUp() = TestDatabase.reset()

    @After
    fun tearDown() = TestDatabase.reset()

    /**
     * Every profile gets the same birth date so the date round trip can be checked. setup runs
     * last, so it can override any default.
     */
    private fun profile(name: String, relationship: Relationship, setup: FamilyProfile.() -> Unit = {}) =
        FamilyProfile().apply {
            fullName = name
            this.relationship = relationship
            dateOfBirth = LocalDate.of(1960, 5, 1)
            setup()
        }

    private fun pending(id: String, category: RelationshipCategory) = PendingRequest().apply {
        requestId = id
        recipientName = "Recipient $id"
        recipientEmailAddress = "$id@example.org"
        expectedRelationship = category
        dateLastSent = LocalDate.of(2026, 1, 2)
    }

    @Test
    fun familyProfileDaoStoresAndFindsProfiles() {
        val dao = BrcaRoomDatabase.getDatabase(app).familyProfileDao()
        onWorker {
            // Each relative has a different history, so every filter query below has one known
            // answer.
            dao.insert(profile("Me Myself", Relationship.SELF) { sexAssignedAtBirth = Gender.FEMALE })
            dao.insert(profile("Ann Mother", Relationship.MOTHER) {
                hasHistoryBreastCancer = true; breastCancerAgeOfDiagnosis = 45
                addScreeningTypeRun(CancerScreeningType.BREAST)
            })
            dao.insert(profile("Bob Father", Relationship.FATHER) { hasHistoryColorectalCancer = true })
            dao.insert(profile("Sue Sister", Relationship.SISTER) { unsureHasHistoryCancer = true })
            dao.insert(profile("Tom Brother", Relationship.BROTHER) { hasPolyps = true })
        }

        // The synchronous query must run off the main thread, and the LiveData version must agree
        // with it.
        val me = onWorker { dao.getMyProfileSync() }!!
        assertEquals("Me Myself", me.fullName)
        assertEquals(Gender.FEMALE, me.sexAssignedAtBirth)
        assertEquals("Me Myself", valueOf(dao.getMyProfile())!!.fullName)

        // newest first, only the asked relationships
        assertEquals(listOf("Bob Father", "Ann Mother"),
            valueOf(dao.getFamilyProfiles(listOf("MOTHER", "FATHER"))).map { it.fullName })
        // single() fails on zero or several matches, so this also checks the filter returns
        // exactly one profile.
        val mother = valueOf(dao.getFamilyProfiles(listOf("MOTHER"))).single()
        assertEquals(45, mother.breastCancerAgeOfDiagnosis)
        assertEquals(LocalDate.of(1960, 5, 1), mother.dateOfBirth)
        assertTrue(mother.isScreeningTypeRun(CancerScreeningType.BREAST))

        // any cancer, or "not sure", counts as a cancer history; a condition alone does not
        assertEquals(listOf("Sue Sister", "Bob Father", "Ann Mother"),
            valueOf(dao.getFamilyProfilesWithCancerHistory()).map { it.fullName })
        assertEquals(listOf("Bob Father"), valueOf(dao.getFamilyProfilesWithColorectalConditions()).map { it.fullName })
        assertEquals(listOf("Ann Mother"), valueOf(dao.getFamilyProfilesWithBreastConditions()).map { it.fullName })

        // The brother is read first because removal takes his generated profileId.
        val brother = valueOf(dao.getFamilyProfiles(listOf("BROTHER"))).single()
        onWorker {
            dao.update(mother.apply { fullName = "Ann M. Mother"; hasHistoryOvarianCancer = true })
            dao.remove(brother.profileId)
        }
        val updated = valueOf(dao.getFamilyProfile(mother.profileId))!!
        assertEquals("Ann M. Mother", updated.fullName)
        assertTrue(updated.hasHistoryOvarianCancer)
        // encoded as a string, the stored profile reads back whole
        val decoded = ObjectInputStream(Base64.getDecoder().decode(updated.encodeAsString()).inputStream()).readObject() as FamilyProfile
        assertEquals("Ann M. Mother", decoded.fullName)
        assertTrue(decoded.hasHistoryOvarianCancer && decoded.isScreeningTypeRun(CancerScreeningType.BREAST))
        // Five profiles were inserted and one was removed, which leaves four.
        assertEquals(4, valueOf(dao.getFamilyProfiles()).size)
    }

    @Test
    fun noSelfProfileMeansNoProfileOfMine() {
        val dao = BrcaRoomDatabase.getDatabase(app).familyProfileDao()
        onWorker { dao.insert(profile("Ann Mother", Relationship.MOTHER)) }
        // With no SELF row the query returns null rather than throwing.
        assertNull(onWorker { dao.getMyProfileSync() })
    }

    @Test
    fun pendingRequestsAreListedByCategoryReplacedAndRemoved() {
        val dao = BrcaRoomDatabase.getDatabase(app).pendingRequestDao()!!
        onWorker {
            dao.insert(pending("a", RelationshipCategory.PARENT))
            dao.insert(pending("b", RelationshipCategory.SIBLING))
        }
        // Filtering by PARENT returns only request "a".
        val parent = valueOf(dao.getPendingRequests(listOf("PARENT"))).single()
        assertEquals("a@example.org", parent.recipientEmailAddress)
        assertEquals(LocalDate.of(2026, 1, 2), parent.dateLastSent)

        // REPLACE: the same primary key overwrites the row
        onWorker { dao.insert(parent.apply { recipientName = "Mom" }) }
        // Two rows remain rather than three, and the first one has the new name.
        assertEquals(listOf("Mom", "Recipient b"), valueOf(dao.getPendingRequests()).map { it.recipientName })

        // Removal is by the requestId string, not by the numeric row id.
        onWorker { dao.remove("b") }
        assertEquals(listOf("a"), valueOf(dao.getPendingRequests()).map { it.requestId })
    }

    @Test
    fun version16DatabaseIsUpgradedTo19KeepingItsRows() {
        val file = app.getDatabasePath("brca_database").apply { parentFile!!.mkdirs() }
        // Room is opened once on an empty file only to copy the CREATE TABLE text of its current
        // family_profile_t.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            // the version-19 table less the columns MIGRATION_16_17 adds
            val v19 = BrcaRoomDatabase.getDatabase(app).openHelper.readableDatabase
                .query("SELECT sql FROM sqlite_master WHERE name = 'family_profile_t'")
                .use { it.moveToFirst(); it.getString(0) }
            // Closes Room and deletes its file so the old database can be rebuilt from nothing.
            TestDatabase.reset()
            app.deleteDatabase("brca_database")
            val statements = mutableListOf<String>()
            // The proxy records each execSQL string and returns null for every other call, which
            // reveals what MIGRATION_16_17 adds without needing a database.
            MIGRATION_16_17.migrate(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SupportSQLiteDatabase::class.java)) { _, method, args ->
                if (method.name == "execSQL") statements.add(args[0] as String)
                null
            } as SupportSQLiteDatabase)
            // Takes the word after each ADD COLUMN; the assertion below expects 46 distinct names.
            val added = statements.mapNotNull { Regex("ADD COLUMN (\\w+)").find(it)?.groupValues?.get(1) }.toSet()
            assertEquals(46, added.size)
            // Removes ", `name` TYPE NOT NULL" only for columns the migration adds, so every other
            // column stays in the old table.
            val v16 = v19.replace(Regex(", `(\\w+)` [A-Z]+ NOT NULL")) { if (it.groupValues[1] in added) "" else it.value }
            SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
                old.execSQL(v16)
                // The pending-request table is written by hand in its old shape.
                old.execSQL("CREATE TABLE `pending_request_t` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `request_id` TEXT NOT NULL, `recipient_name` TEXT NOT NULL, `recipient_email_address` TEXT NOT NULL, `expected_relationship` TEXT NOT NULL, `date_last_sent` INTEGER NOT NULL)")
                // Every column of the old table gets a value in the same order. Columns not named
                // below get 0, and the listed text columns get ''.
                val columns = Regex("`(\\w+)` [A-Z]+").findAll(v16).map { it.groupValues[1] }.toList()
                val values = columns.map { c ->
                    when (c) {
                        "profileId" -> "1"; "full_name" -> "'Old Mother'"; "relationship" -> "'MOTHER'"
                        "sex_assigned_at_birth" -> "'FEMALE'"; "screening_types_run" -> "'[\"BREAST\"]'"
                        "has_history_breast_cancer" -> "1"; "triple_negative_breast_cancer_age_of_diagnosis" -> "52"
                        "ethnicity_not_hispanic_or_latino" -> "1"
                        "first_name", "last_name", "other_cancer_description" -> "''"
                        else -> "0"
                    }
                }
                old.execSQL("INSERT INTO family_profile_t (${columns.joinToString()}) VALUES (${values.joinToString()})")
                // This row must survive the upgrade unchanged; the assertion below reads back its
                // request id.
                old.execSQL("INSERT INTO pending_request_t VALUES (1, 'r1', 'Ann', 'ann@example.org', 'PARENT', 20000)")
                // Setting the file's version to 16 makes Room run its migrations when it next
                // opens it.
                old.version = 16
            }
        }

        // This open performs the upgrade. The assertions show that the 52 and the 1 written above
        // come back as 0 and false.
        val db = BrcaRoomDatabase.getDatabase(app)
        val mother = valueOf(db.familyProfileDao().getFamilyProfiles(listOf("MOTHER"))).single()
        assertEquals("Old Mother", mother.fullName)
        assertTrue(mother.hasHistoryBreastCancer)
        assertTrue(mother.isScreeningTypeRun(CancerScreeningType.BREAST))
        assertEquals(0, mother.tripleNegativeBreastCancerAgeOfDiagnosis) // 17 -> 18
        assertEquals(false, mother.ethnicityNotHispanicOrLatino) // 18 -> 19
        assertEquals(false, mother.hasHistoryAnalCancer) // added by 16 -> 17
        assertEquals("r1", valueOf(db.pendingRequestDao()!!.getPendingRequests()).single().requestId)
        assertEquals(19, db.openHelper.readableDatabase.version)
    }

    @Test
    fun keyPairIsMadeOnceAndKeptAcrossRestarts() {
        val publicKey = app.rsaPublicKey
        val privateKey = app.rsaPrivateKey
        assertNotNull(publicKey)
        // Calling onCreate again stands in for a restart. Equal values show the pair was read back
        // rather than made anew.
        app.onCreate() // a restart reads the stored pair back
        assertEquals(publicKey, app.rsaPublicKey)
        assertEquals(privateKey, app.rsaPrivateKey)

        // the halves belong together: what the X.509 public key encrypts, the PKCS#8 private key decrypts
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)))
        // Encrypts with the same transformation RSAUtil decrypts with, so a match proves the two
        // Base64 halves form one pair.
        val encrypted = Cipher.getInstance(RSAUtil.TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, key) }
            .doFinal("{\"key\":\"k\"}".toByteArray())
        assertEquals("{\"key\":\"k\"}", RSAUtil.decrypt(Base64.getEncoder().encodeToString(encrypted), privateKey!!))
    }
}
