/*
 * Routes app launch to onboarding or the main screen. A worker thread looks up the SELF profile,
 * then the UI thread opens OnboardActivity when none exists and MainActivity otherwise.
 */
package gov.pelraro.brca

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import gov.pelraro.brca.model.FamilyProfileRepository
import gov.pelraro.brca.ui.onboard.OnboardActivity
import kotlin.concurrent.thread

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Room rejects blocking queries on the main thread, so the lookup runs here and only the
        // result is handed back through runOnUiThread.
        thread {
            val me = FamilyProfileRepository(applicationContext).getMyProfileSync()
            runOnUiThread {
                startActivity(
                        if (me == null)
                            Intent(this, OnboardActivity::class.java)
                        else
                            Intent(this, MainActivity::class.java)
                )
                // Finishing keeps the splash screen out of the back stack.
                finish()
            }
        }
    }
}
