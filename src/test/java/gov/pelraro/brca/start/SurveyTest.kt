package gov.pelraro.brca.start

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import gov.pelraro.brca.Constants
import gov.pelraro.brca.MainActivity
import gov.pelraro.brca.R
import gov.pelraro.brca.model.Environment
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.start.AppDriver.app
import gov.pelraro.brca.start.AppDriver.waitFor
import gov.pelraro.brca.survey.SurveyAndReviewBottomSheet
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import standin.ServiceStandIn

@RunWith(RobolectricTestRunner::class)
class SurveyTest {
    private var service: ServiceStandIn? = null

    @Before fun cleanState() = AppDriver.reset()

    @After fun tearDown() {
        service?.stop()
        AppDriver.reset()
    }

    /** Home after a risk analysis, with the app's DEBUG service pointed at the local stand-in. */
    private fun homeAfterAnalysis(surveyEnabled: Boolean): Activity {
        // Port 0 is asked for and the port actually bound is read back through port() for the base
        // path below.
        val service = ServiceStandIn.start(0, surveyEnabled).also { service = it }
        app.currentEnvironment = Environment.DEBUG
        app.getSharedPreferences(Constants.App.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(Constants.App.PREF_DEBUG_SERVICE_BASE_PATH_KEY, "http://127.0.0.1:${service.port()}").commit()
        AppDriver.store(AppDriver.profile(Gender.FEMALE))
        app.justRanRiskAnalysis = true // what the results screen sets after an analysis
        return AppDriver.startApp()
    }

    /**
     * The cast is to a nullable type, so a missing fragment gives null and waitFor keeps polling
     * until the timeout. The negative tests pass 1500 ms and expect null.
     */
    private fun sheet(home: Activity, timeoutMs: Long = 5000) = waitFor(timeoutMs) {
        (home as FragmentActivity).supportFragmentManager.findFragmentByTag("survey_and_review_bottom_sheet") as SurveyAndReviewBottomSheet?
    }

    @Test
    fun enabledSurveyIsShownItsAnswerTrackedThenTheReviewEndsInItsDialog() {
        val home = homeAfterAnalysis(surveyEnabled = true)
        val sheet = sheet(home)!!.requireView()
        // By the time the sheet is shown the app has already cleared the flag that triggered it.
        assertFalse(app.justRanRiskAnalysis)

        sheet.findViewById<View>(R.id.take_survey_button).performClick()
        // Taking the survey sets doNotAskForSurvey at once, before any answer is given.
        assertTrue(app.doNotAskForSurvey)
        sheet.findViewById<View>(R.id.location_other_website_radio_button).performClick()
        sheet.findViewById<View>(R.id.question1_next_button).performClick()
        assertTrue(ShadowLog.getLogsForTag("AdobeStandIn").any { it.msg.startsWith("trackAction Survey - Referral Source - Other website") })

        // no Play Store here: the review flow fails and says so
        val message = waitFor {
            // Polls until a showing dialog with a message view exists, since the review flow's
            // failure arrives later.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()
        }!!
        // Only the prefix up to ": " is compared, because the error detail after it is not fixed.
        assertTrue(message, message.startsWith(app.getString(R.string.unable_to_complete_review_message) + ": "))
    }

    @Test
    fun disabledSurveyIsNotShown() {
        val home = homeAfterAnalysis(surveyEnabled = false)
        assertNull(sheet(home, 1500))
        // A survey that was never shown leaves doNotAskForSurvey false.
        assertFalse(app.doNotAskForSurvey)
    }

    @Test
    fun noThanksIsRemembered() {
        val home = homeAfterAnalysis(surveyEnabled = true)
        sheet(home)!!.requireView().findViewById<View>(R.id.no_thanks_button).performClick()
        assertTrue(app.doNotAskForSurvey)

        // The flag is set again to ask for the sheet, but the remembered refusal must keep it
        // hidden in a fresh MainActivity; the flag still ends up false.
        app.justRanRiskAnalysis = true
        val again = AppDriver.launch(Intent(app, MainActivity::class.java))
        assertNull(sheet(again, 1500))
        assertEquals(false, app.justRanRiskAnalysis)
    }
}
