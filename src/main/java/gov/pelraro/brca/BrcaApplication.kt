/*
 * Sets up process-wide state when the app process starts: it publishes itself through the
 * companion's instance, loads or creates a Base64-encoded RSA key pair in the app's shared
 * preferences, then registers and starts the Adobe Mobile SDK extensions. The environment and the
 * two onboarding flags are properties whose getters read shared preferences on every access and
 * whose setters write there synchronously with commit(), so their values persist across process
 * restarts. Other code reaches all of this through BrcaApplication.instance, which is set only
 * once onCreate has run.
 */
package gov.pelraro.brca

import android.app.Application
import android.util.Log
import com.adobe.marketing.mobile.Analytics
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.InvalidInitException
import com.adobe.marketing.mobile.Lifecycle
import com.adobe.marketing.mobile.LoggingMode
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.Signal
import com.adobe.marketing.mobile.UserProfile
import gov.pelraro.brca.model.Environment
import gov.pelraro.brca.security.RSAKeyPairGenerator
import java.util.Base64

class BrcaApplication : Application() {
    companion object {
        private val TAG = "BrcaApplication"
        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException,
         * which matters for Constants.WebServices.SERVICE_BASE_PATH.
         */
        lateinit var instance: BrcaApplication
            private set
    }

    var rsaPublicKey: String? = null
        private set
    var rsaPrivateKey: String? = null
        private set
    /**
     * The getter ignores the backing field and parses the stored name with Environment.valueOf,
     * falling back to INTEGRATION when nothing is stored; a stored string that is not an enum name
     * makes valueOf throw.
     */
    var currentEnvironment: Environment = Environment.INTEGRATION
        get() {
            return Environment.valueOf(getSharedPreferences(Constants.App.SHARED_PREFS_NAME, MODE_PRIVATE)
                .getString(Constants.App.PREF_ENVIRONMENT_KEY, Environment.INTEGRATION.name) ?:
                    Environment.INTEGRATION.name)
        }
        set(value) {
            field = value
            getSharedPreferences(Constants.App.SHARED_PREFS_NAME, MODE_PRIVATE).edit().apply {
                putString(Constants.App.PREF_ENVIRONMENT_KEY, value.name)
                commit()
            }
        }
    var gettingStartedCompleted: Boolean = false
        get() = getSharedPreferences(Constants.App.SHARED_PREFS_NAME, MODE_PRIVATE)
            .getBoolean(Constants.App.PREF_GETTING_STARTED_COMPLETED_KEY, false)
        set(newValue) {
            field = newValue
            getSharedPreferences(Constants.App.SHARED_PREFS_NAME, MODE_PRIVATE).edit().apply {
                putBoolean(Constants.App.PREF_GETTING_STARTED_COMPLETED_KEY, newValue)
                commit()
            }
        }
    var doNotAskForSurvey: Boolean = false
        get() = getSharedPreferences(Constants.App.SHARED_PREFS_NAME, MODE_PRIVATE)
            .getBoolean(Constants.App.PREF_DO_NOT_ASK_FOR_SURVEY_KEY, false)
        set(newValue) {
            field = newValue
            getSharedPreferences(Constants.App.SHARED_PREFS_NAME, MODE_PRIVATE).edit().apply {
                putBoolean(Constants.App.PREF_DO_NOT_ASK_FOR_SURVEY_KEY, newValue)
                commit()
            }
        }
    /**
     * Unlike the flags above, this is kept only in memory, so it starts as false in every new
     * process.
     */
    var justRanRiskAnalysis = false

    override fun onCreate() {
        super.onCreate()

        instance = this

        getSharedPreferences(Constants.App.SHARED_PREFS_NAME, MODE_PRIVATE)?.apply {
            rsaPublicKey = getString(Constants.App.PREF_RSA_PUBLIC_KEY, null)
            rsaPrivateKey = getString(Constants.App.PREF_RSA_PRIVATE_KEY, null)

            // If either half is missing, both are regenerated and overwritten, so the stored
            // public and private keys always come from the same pair.
            if((rsaPublicKey == null) || (rsaPrivateKey == null)) {
                val generator = RSAKeyPairGenerator()

                rsaPublicKey = Base64.getEncoder().encodeToString(generator.publicKey.encoded)
                rsaPrivateKey = Base64.getEncoder().encodeToString(generator.privateKey.encoded)

                edit().apply {
                    putString(Constants.App.PREF_RSA_PUBLIC_KEY, rsaPublicKey)
                    putString(Constants.App.PREF_RSA_PRIVATE_KEY, rsaPrivateKey)
                    commit()
                }
            }
        } ?: return

        MobileCore.setApplication(this)
        MobileCore.setLogLevel(LoggingMode.DEBUG)

        // A failure from registration or start is only logged; onCreate still finishes and the app
        // keeps running without analytics.
        try {
            Analytics.registerExtension()
            UserProfile.registerExtension()
            Identity.registerExtension()
            Lifecycle.registerExtension()
            Signal.registerExtension()

            MobileCore.start {
                MobileCore.configureWithAppID("YOUR_ADOBE_LAUNCH_APP_ID")

                MobileCore.trackAction("App Start - Android", mapOf(
                    "gov.pelraro.appname" to "MFHP Cancer - Android"
                ))
            }
        } catch(e: InvalidInitException) {
            Log.e(TAG, "Failed to setup Adobe Analytics: ${e.localizedMessage}")
        }
    }
}
