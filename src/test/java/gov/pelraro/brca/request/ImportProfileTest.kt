/*
 * Tests importing a profile link from start to finish under Robolectric. profileLink builds an
 * encrypted link. openLink sends it through an entry activity and captures the add-screen intent
 * that activity forwards. That intent then starts AddEditHealthProfileActivity, which decrypts and
 * imports the profile. Pending requests seeded with the shared support functions show that a
 * successful import removes only the matching request and a failed one leaves it in place. The
 * test database is reset after each test, so seeded requests never carry over.
 */
package gov.pelraro.brca.request

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import gov.pelraro.brca.BrcaApplication
import gov.pelraro.brca.Constants
import gov.pelraro.brca.ImportProfileActivity
import gov.pelraro.brca.MainActivity
import gov.pelraro.brca.R
import gov.pelraro.brca.TestDatabase
import gov.pelraro.brca.model.RelationshipCategory
import gov.pelraro.brca.security.AESUtil
import gov.pelraro.brca.security.RSAUtil
import gov.pelraro.brca.ui.profiles.CancerUtils
import gov.pelraro.brca.ui.profiles.addedit.AddEditHealthProfileActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import java.time.LocalDate
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class ImportProfileTest {
    private val app: BrcaApplication get() = RuntimeEnvironment.getApplication() as BrcaApplication

    @After
    fun tearDown() = TestDatabase.reset()

    /** A profile link as the service makes it: the query AES-GCM encrypted, its key, IV and tag RSA encrypted with the app's public key. */
    private fun profileLink(query: String): Uri {
        val b64 = Base64.getEncoder()
        // Each link gets its own random 256-bit AES key and 12-byte IV. The RSA-wrapped JSON below
        // is what carries them to the app.
        val key = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val sealed = Cipher.getInstance(AESUtil.TRANSFORMATION).apply {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(AESUtil.TAG_LENGTH_BITS, iv))
        }.doFinal(query.toByteArray())
        // Java's GCM output is the ciphertext with the tag appended, so the last TAG_LENGTH_BITS /
        // 8 bytes are split off into the JSON and the rest goes in data. For example, a 20-byte
        // query with a 128-bit tag seals to 36 bytes, and tagStart is 20.
        val tagStart = sealed.size - AESUtil.TAG_LENGTH_BITS / 8
        val kivJson = """{"key":"${b64.encodeToString(key)}","IV":"${b64.encodeToString(iv)}","tag":"${b64.encodeToString(sealed.copyOfRange(tagStart, sealed.size))}"}"""
        // app.rsaPublicKey holds Base64 X.509 key bytes, so only the matching private key can
        // unwrap the key, IV and tag.
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(app.rsaPublicKey)))
        val kiv = Cipher.getInstance(RSAUtil.TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, publicKey) }.doFinal(kivJson.toByteArray())
        // appendQueryParameter percent-encodes the Base64 '+', '/' and '=' characters, and
        // getQueryParameter decodes them again, so both values come back unchanged.
        return Uri.parse("https://service.example/profile").buildUpon()
            .appendQueryParameter("kiv", b64.encodeToString(kiv))
            .appendQueryParameter("data", b64.encodeToString(sealed.copyOfRange(0, tagStart)))
            .build()
    }

    /** Opens the link the way the system does; returns the add-screen intent ImportProfileActivity (or [via]) sends. */
    private fun openLink(link: Uri, via: Class<out Activity> = ImportProfileActivity::class.java): Intent {
        Robolectric.buildActivity(via, Intent(Intent.ACTION_VIEW, link)).setup()
        // it sends the add screen with its parent stack (home, profiles) beneath it
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        // Draining the whole queue also empties it. single() fails if the add screen was started
        // zero or several times, whatever else was started alongside it.
        val addEdit = started.single { it.component!!.className == AddEditHealthProfileActivity::class.java.name }
        // The link must reach the add screen unchanged, because that screen does the decrypting.
        // The altered-link test shows this forwarding happens even when decryption will fail.
        assertEquals(link, addEdit.getParcelableExtra<Uri>(Constants.Intents.Extras.EXTRA_FAMILY_PROFILE_URI))
        return addEdit
    }

    @Test
    fun linkImportsTheProfileIntoTheAddScreenAndRemovesItsPendingRequest() {
        val requestId = "5b0c2a9e-1111-4222-8333-444455556666"
        storePendingRequest(requestId, "Maria Lopez", RelationshipCategory.PARENT)
        // A second request with a different id checks that the import removes only the one whose
        // id is in the link.
        storePendingRequest("5b0c2a9e-0000-4000-8000-000000000002", "Ana Ruiz", RelationshipCategory.SIBLING)

        val link = profileLink("id=$requestId&name=Maria%20Lopez&relationship=mother&sex=female&dob=05/14/1960&cancer=breast:45")
        val activity = Robolectric.buildActivity(AddEditHealthProfileActivity::class.java, openLink(link)).setup().get()

        // The name and the request removal arrive asynchronously, so both are polled rather than
        // checked right after setup.
        waitFor("the imported name") { activity.findViewById<EditText>(R.id.profile_name_text_view)?.text?.toString() == "Maria Lopez" }
        waitFor("the request to go") { storedPendingRequests().none { it.requestId == requestId } }
        assertEquals(listOf("Ana Ruiz"), storedPendingRequests().map { it.recipientName })
    }

    @Test
    fun homeScreenForwardsALinkToTheAddScreenToo() {
        val link = profileLink("id=5b0c2a9e-0000-4000-8000-000000000004&name=Maria%20Lopez")
        // openLink itself asserts that the home screen forwards exactly one add-screen intent
        // carrying the link.
        openLink(link, MainActivity::class.java)
        // a link without a date of birth imports with today's
        assertEquals(LocalDate.now(), CancerUtils.importFamilyProfile(link).familyProfile.dateOfBirth)
    }

    @Test
    fun linkThatDoesNotDecryptShowsTheErrorDialog() {
        storePendingRequest("5b0c2a9e-0000-4000-8000-000000000003", "Maria Lopez", RelationshipCategory.PARENT)
        val good = profileLink("id=5b0c2a9e-0000-4000-8000-000000000003&name=Maria%20Lopez")
        // the same link with its data replaced: the GCM tag no longer matches
        val tampered = good.buildUpon().clearQuery()
            .appendQueryParameter("kiv", good.getQueryParameter("kiv"))
            .appendQueryParameter("data", Base64.getEncoder().encodeToString(ByteArray(24)))
            .build()

        // create() only: the dialog comes in onCreate, and laying out the pages of a link without a
        // relationship trips Robolectric's spinner shadow (setSelection(-1) reaches onItemSelected)
        Robolectric.buildActivity(AddEditHealthProfileActivity::class.java, openLink(tampered)).create()

        // Only create() has run, so the latest dialog is the one raised by the failed import.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.error_import_profile_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // A failed import leaves the seeded pending request in the database.
        assertEquals(1, storedPendingRequests().size)
    }
}
