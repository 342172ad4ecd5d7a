/*
 * Groups the app's shared-preference keys, intent extra names and the web service base URL as
 * constants in nested classes. The base URL is the one computed value: it is chosen from
 * BrcaApplication's current environment each time it is read.
 */
package gov.pelraro.brca

import gov.pelraro.brca.model.Environment

class Constants {
    class App {
        companion object {
            const val PREF_RSA_PUBLIC_KEY = "app_rsa_public_key"
            const val PREF_RSA_PRIVATE_KEY = "app_rsa_private_key"
            const val PREF_ENVIRONMENT_KEY = "app_environment_key"
            const val PREF_GETTING_STARTED_COMPLETED_KEY = "app_getting_started_completed_key"
            const val SHARED_PREFS_NAME = "app_shared_prefs"
            const val PREF_DO_NOT_ASK_FOR_SURVEY_KEY = "app_do_not_ask_for_survey_key"
            const val INCLUDE_ENVIRONMENT_SELECTION = false // Change if need be.
            // the whole base URL of the DEBUG environment's service (WebServices.SERVICE_BASE_PATH)
            const val PREF_DEBUG_SERVICE_BASE_PATH_KEY = "app_debug_service_base_path_key"
        }
    }

    class Intents {
        class Extras {
            companion object {
                const val EXTRA_HEALTH_PROFILE = "EXTRA_HEALTH_PROFILE"
                /**
                 * ImportProfileActivity puts the opened file's URI under this key.
                 */
                const val EXTRA_FAMILY_PROFILE_URI = "EXTRA_FAMILY_PROFILE_URI"
                const val EXTRA_SCREENING_TYPE = "EXTRA_SCREENING_TYPE"
                const val EXTRA_RELATIONSHIP_CATEGORY = "EXTRA_RELATIONSHIP_CATEGORY"
                const val EXTRA_IS_EDITING = "EXTRA_IS_EDITING"
                const val EXTRA_FILENAME = "EXTRA_FILENAME"
            }
        }
        companion object {
        }
    }

    class WebServices {
        companion object {

            /**
             * Re-evaluated on every access, so a change to currentEnvironment takes effect the
             * next time this is read; it needs BrcaApplication.instance to be set. For DEBUG, a
             * string saved under PREF_DEBUG_SERVICE_BASE_PATH_KEY wins, and only when none is
             * stored does it use the emulator host address.
             */
            val SERVICE_BASE_PATH: String get() {
                return when(BrcaApplication.instance.currentEnvironment) {
                    Environment.PRODUCTION -> "https://service.example"
                    Environment.INTEGRATION -> "https://qa.service.example"
                    Environment.DEBUG -> {
                        // The preference, when set, points it elsewhere (e.g. a local stand-in)
                        BrcaApplication.instance.getSharedPreferences(App.SHARED_PREFS_NAME, android.content.Context.MODE_PRIVATE)
                            .getString(App.PREF_DEBUG_SERVICE_BASE_PATH_KEY, null) ?:
                        // Host machine as seen from the Android emulator.
                        "https://10.0.2.2:5001"
                    }
                }
            }
        }
    }
}
