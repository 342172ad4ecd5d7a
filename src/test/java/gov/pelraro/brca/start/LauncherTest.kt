package gov.pelraro.brca.start

import gov.pelraro.brca.MainActivity
import gov.pelraro.brca.SplashActivity
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.start.AppDriver.launch
import gov.pelraro.brca.start.AppDriver.launcherIntent
import gov.pelraro.brca.start.AppDriver.nextStarted
import gov.pelraro.brca.ui.onboard.OnboardActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @Before @After fun cleanState() = AppDriver.reset()

    @Test
    fun launcherSendsNewUserToOnboardingAndUserWithOwnProfileHome() {
        // the launcher intent from the manifest names the splash, which finishes once it has routed
        val launcher = launcherIntent()
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)
        val splash = launch(launcher)
        assertEquals(OnboardActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(splash.isFinishing)
        // the application started first: its key pair and the analytics stand-in's start action
        assertNotNull(AppDriver.app.rsaPublicKey)
        assertTrue(ShadowLog.getLogsForTag("AdobeStandIn").any { it.msg.startsWith("trackAction App Start - Android") })

        // a relative alone is not the user's own profile
        AppDriver.store(AppDriver.profile(Gender.FEMALE, Relationship.MOTHER, "Rosa Lopez"))
        launch(launcherIntent())
        assertEquals(OnboardActivity::class.java.name, nextStarted()!!.component!!.className)

        AppDriver.store(AppDriver.profile(Gender.FEMALE))
        launch(launcherIntent())
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
