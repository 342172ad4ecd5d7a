/*
 * Runs the home screen: it shows the user's own health profile card and the cancer screening cards
 * that suit it, both filled from the myProfile LiveData of FamilyProfileViewModel. A VIEW intent
 * carrying a link is handed to the add/edit profile screen with its parent stack, and this
 * activity then finishes. Each onResume reads flags on BrcaApplication.instance: after a risk
 * analysis it sends a survey permission request, and if the JSON reply enables it, the survey
 * sheet, the Play in-app review and a closing dialog follow in that order. The menu opens HTML
 * disclaimer and privacy dialogs, and a toolbar long press can switch the environment.
 */
package gov.pelraro.brca

import android.animation.LayoutTransition
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.tasks.Task
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import gov.pelraro.brca.model.CancerScreeningType
import gov.pelraro.brca.model.Environment
import gov.pelraro.brca.model.FamilyProfileViewModel
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.RelationshipCategory
import gov.pelraro.brca.survey.SurveyAndReviewBottomSheet
import gov.pelraro.brca.survey.SurveyListener
import gov.pelraro.brca.survey.SurveyObtainPermissionListener
import gov.pelraro.brca.survey.SurveyObtainPermissionResponse
import gov.pelraro.brca.survey.SurveyObtainPermissionWorker
import gov.pelraro.brca.ui.main.GettingStartedView
import gov.pelraro.brca.ui.main.Screening
import gov.pelraro.brca.ui.main.ScreeningAdapter
import gov.pelraro.brca.ui.profiles.HealthProfile
import gov.pelraro.brca.ui.profiles.HealthProfileAdapter
import gov.pelraro.brca.ui.profiles.HealthProfilesActivity
import gov.pelraro.brca.ui.profiles.addedit.AddEditHealthProfileActivity
import gov.pelraro.brca.ui.screenings.CancerScreeningActivity
import gov.pelraro.brca.ui.views.VarColumnGridLayoutManager

/**
 * Keeps no data of its own beyond the view model reference; profile data comes from LiveData and
 * the shared flags live on BrcaApplication.instance.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Assigned once in onCreate through ViewModelProvider, so it is tied to this activity's
     * ViewModelStore and outlives configuration changes; it stays null before that.
     */
    private var familyProfileViewModel: FamilyProfileViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The long-press handler is attached only when the constant is enabled, so in other builds
        // the environment picker cannot be reached.
        if (Constants.App.INCLUDE_ENVIRONMENT_SELECTION) findViewById<Toolbar>(R.id.toolbar).setOnLongClickListener { onEnvironmentLongClick(it) }

        val ctx = this

        // finish() does not return from onCreate, so the view setup below still runs for an
        // activity that is about to close.
        if (intent.action == Intent.ACTION_VIEW) {
            // May be null when the intent has no data, in which case the extra is stored as null.
            val familyProfileUri = intent.data
            // This local intent shadows the activity's own intent for the rest of this block.
            val intent = Intent(ctx, AddEditHealthProfileActivity::class.java)
            intent.putExtra("EXTRA_FAMILY_PROFILE_URI", familyProfileUri)
            val taskStackBuilder = TaskStackBuilder.create(ctx)
            // Adds the parent activities declared for AddEditHealthProfileActivity ahead of it, so
            // Back from the editor walks up that stack rather than leaving the app.
            taskStackBuilder.addNextIntentWithParentStack(intent)
            // Request code 0 with FLAG_UPDATE_CURRENT means a matching pending intent that already
            // exists has its extras replaced by this link's URI. Android 12 and later require an
            // explicit mutability flag.
            val pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // getPendingIntent can return null; then nothing is sent, but the activity still
            // finishes.
            pendingIntent?.send()
            finish() // the deep link is in the back stack so no point in keeping the MainActivity
        }


        // layoutTransition is non-null only if the container enables layout-change animation; with
        // CHANGING on, size changes such as hiding the getting-started view are animated.
        findViewById<LinearLayout>(R.id.linear_layout_container).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        // Cancer screening early info recyclerView
        val screeningsRecyclerView = findViewById<RecyclerView>(R.id.screenings_recycler_view)
        // A negative top margin equal to the card margin pulls the grid up by that much, e.g. a
        // 12.0px dimension gives -12; toInt truncates, so 12.7px also gives -12.
        val lp = screeningsRecyclerView.layoutParams as? ViewGroup.MarginLayoutParams
        if (lp != null) {
            val margin = resources.getDimension(R.dimen.screening_card_margin).toInt()
            lp.topMargin = -margin
        }
        screeningsRecyclerView.layoutParams = lp
        // The minimum card width is passed in pixels as a float, straight from getDimension.
        screeningsRecyclerView.layoutManager = VarColumnGridLayoutManager(ctx, resources.getDimension(R.dimen.screening_card_min_width))
        // The breast, ovarian and colorectal cards each open CancerScreeningActivity with their
        // own type as the extra; any other screening type does nothing on click.
        val screeningAdapter = ScreeningAdapter(object : ScreeningAdapter.OnItemClickListener {
            override fun onItemClicked(screening: Screening) {
                when (screening.screeningType) {
                    CancerScreeningType.BREAST -> {
                        val intent = Intent(ctx, CancerScreeningActivity::class.java)
                        intent.putExtra("EXTRA_SCREENING_TYPE", CancerScreeningType.BREAST)
                        ctx.startActivity(intent)
                    }
                    CancerScreeningType.OVARIAN -> {
                        val intent = Intent(ctx, CancerScreeningActivity::class.java)
                        intent.putExtra("EXTRA_SCREENING_TYPE", CancerScreeningType.OVARIAN)
                        ctx.startActivity(intent)
                    }
                    CancerScreeningType.COLORECTAL -> {
                        val intent = Intent(ctx, CancerScreeningActivity::class.java)
                        intent.putExtra("EXTRA_SCREENING_TYPE", CancerScreeningType.COLORECTAL)
                        ctx.startActivity(intent)
                    }
                    else -> { }
                }
            }
        })
        screeningsRecyclerView.adapter = screeningAdapter

        // See all profiles ...
        findViewById<TextView>(R.id.family_health_profiles_text_view)
                .setOnClickListener { showHealthProfiles() }
        // The label, the arrow and the button all lead to the same profiles list.
        findViewById<ImageButton>(R.id.profiles_arrow_button)
                .setOnClickListener { showHealthProfiles() }
        findViewById<MaterialButton>(R.id.profiles_button)
                .setOnClickListener { showHealthProfiles() }

        val myProfileRecyclerView = findViewById<RecyclerView>(R.id.my_profile_recycler_view)
        myProfileRecyclerView.layoutManager = LinearLayoutManager(ctx)
        // Tapping the user's card opens the editor in edit mode; the relationship category goes as
        // the enum's name string, so the receiver must turn it back with valueOf.
        val myProfileAdapter = HealthProfileAdapter(object : HealthProfileAdapter.OnItemClickListener {
            override fun onItemClicked(healthProfile: HealthProfile) {
                val i = Intent(ctx, AddEditHealthProfileActivity::class.java)
                i.putExtra("EXTRA_IS_EDITING", true)
                i.putExtra("EXTRA_HEALTH_PROFILE", healthProfile)
                i.putExtra("EXTRA_RELATIONSHIP_CATEGORY", RelationshipCategory.SELF.name)
                startActivity(i)
            }
        })
        myProfileRecyclerView.adapter = myProfileAdapter

        // Scoped to this activity, so the observer below gets the profile again after a rotation
        // without a fresh load.
        familyProfileViewModel = ViewModelProvider(this).get(FamilyProfileViewModel::class.java)
        familyProfileViewModel?.let {
            // If myProfile is null no observer is registered and both lists stay empty; a null
            // emission is skipped and the lists keep what they last showed.
            it.myProfile?.observe(this) { profile ->
                if (profile == null) {
                    return@observe
                }

                Log.d(TAG, "my profile: ${profile.fullName}")

                // profile header
                myProfileAdapter.setProfiles(listOf(
                        HealthProfile(profile.profileId, resources.getString(R.string.your_health_profile), profile.firstName, profile.lastName, profile.sexAssignedAtBirth, profile.relationship, profile.hasPreexistingConditions(), profile.hasCancerHistory())
                ))

                // screenings
                val screenings = when (profile.sexAssignedAtBirth) {
                    Gender.FEMALE -> listOf(
                            Screening(CancerScreeningType.BREAST, resources.getString(R.string.title_breast_cancer), profile.isScreeningTypeRun(CancerScreeningType.BREAST)),
                            Screening(CancerScreeningType.OVARIAN, resources.getString(R.string.title_ovarian_cancer), profile.isScreeningTypeRun(CancerScreeningType.OVARIAN)),
                            Screening(CancerScreeningType.COLORECTAL, resources.getString(R.string.title_colorectal_cancer), profile.isScreeningTypeRun(CancerScreeningType.COLORECTAL))
                    )
                    else -> listOf(
                            Screening(CancerScreeningType.BREAST, resources.getString(R.string.title_breast_cancer), profile.isScreeningTypeRun(CancerScreeningType.BREAST)),
                            Screening(CancerScreeningType.COLORECTAL, resources.getString(R.string.title_colorectal_cancer), profile.isScreeningTypeRun(CancerScreeningType.COLORECTAL))
                    )
                }
                screeningAdapter.setScreenings(screenings)
            }
        }

        // Quick tutorial
        val gettingStartedView = findViewById<GettingStartedView>(R.id.getting_started_view)
        // Hides the view now and stores the flag; because onResume rereads the flag every time,
        // the tutorial stays hidden after this.
        gettingStartedView.setOnDismissListener(object : GettingStartedView.OnDismissListener {
            override fun onDismissClicked() {
                findViewById<GettingStartedView>(R.id.getting_started_view).visibility = View.GONE
                BrcaApplication.instance.gettingStartedCompleted = true
            }
        })

        // Sync
        SyncAdapter(ctx)

    }

    /**
     * The view argument is unused; returning true consumes the long press so no other long-click
     * handling runs.
     */
    private fun onEnvironmentLongClick(view: View): Boolean {
        selectEnvironment()
        return true
    }

    override fun onResume() {
        super.onResume()

        // The flag is cleared before the request so one risk analysis triggers at most one survey
        // check, even if the activity resumes again before the reply.
        if (BrcaApplication.instance.justRanRiskAnalysis) {
            BrcaApplication.instance.justRanRiskAnalysis = false
            if (!BrcaApplication.instance.doNotAskForSurvey) {
                // Start and failure callbacks are ignored; a failed request simply shows nothing.
                val worker = SurveyObtainPermissionWorker(this, object : SurveyObtainPermissionListener {
                    override fun onObtainPermissionStarted() { }

                    override fun onObtainPermissionCompleted(responseJson: String) {
                        try {
                            // Gson returns null for an empty reply, and the safe call then treats
                            // it like a disabled survey; only an explicit surveyEnabled of true
                            // opens the sheet.
                            val response: SurveyObtainPermissionResponse? = Gson().fromJson(responseJson, SurveyObtainPermissionResponse::class.java)
                            if (response?.surveyEnabled == true)
                                showSurveyAndReviewProfileBottomSheet()
                        } catch (e: JsonSyntaxException) {
                            // Malformed response: don't show the survey
                        }
                    }

                    override fun onObtainPermissionFailed(reason: String) { }
                })
                worker.sendObtainPermissionRequest()
            }
        }

        // Set on every resume, so a tutorial completed elsewhere is hidden when the user returns
        // here.
        findViewById<GettingStartedView>(R.id.getting_started_view).visibility = (if (BrcaApplication.instance.gettingStartedCompleted) View.GONE else View.VISIBLE)
    }

    /**
     * super is not called, so the system Back press has no effect on this screen.
     */
    override fun onBackPressed() {
        // back is disabled on the home screen
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId

        if (id == R.id.action_disclaimer) {
            // Inflated with a null root because the dialog supplies the parent; the root's layout
            // params from XML are ignored.
            val dv = this.layoutInflater.inflate(R.layout.dialog_disclaimer, null)
            val tv = dv.findViewById<TextView>(R.id.disclaimer_text_view)
            // FROM_HTML_MODE_LEGACY keeps block elements separated by blank lines, and
            // LinkMovementMethod below makes the links in the text tappable.
            tv.text = Html.fromHtml(this.resources.getString(R.string.disclaimer), Html.FROM_HTML_MODE_LEGACY)
            tv.movementMethod = LinkMovementMethod.getInstance()

            // Not cancelable, so only the OK button closes the dialog.
            MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialogTheme)
                    .setTitle(this.resources.getString(R.string.disclaimer_title))
                    .setView(dv)
                    .setPositiveButton(android.R.string.ok) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                    .setCancelable(false)
                    .show()
            return true
        }

        // Same pattern as the disclaimer, with the privacy policy layout and strings.
        if (id == R.id.action_privacy_policy) {
            val dv = this.layoutInflater.inflate(R.layout.dialog_privacy_policy, null)
            val tv = dv.findViewById<TextView>(R.id.pp_text_view)
            tv.text = Html.fromHtml(this.resources.getString(R.string.privacy_policy), Html.FROM_HTML_MODE_LEGACY)
            tv.movementMethod = LinkMovementMethod.getInstance()

            MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialogTheme)
                    .setTitle(this.resources.getString(R.string.pp_title))
                    .setView(dv)
                    .setPositiveButton(android.R.string.ok) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                    .setCancelable(false)
                    .show()
            return true
        }

        // Any other item, such as the Up button, falls back to the default handling.
        return super.onOptionsItemSelected(item)
    }

    private fun showHealthProfiles() {
        startActivity(Intent(this, HealthProfilesActivity::class.java))
    }

    /**
     * When the survey sheet reports that it has finished, the in-app review request follows.
     */
    private fun showSurveyAndReviewProfileBottomSheet() {
        val bottomSheet = SurveyAndReviewBottomSheet()
        bottomSheet.listener = object : SurveyListener {
            override fun onFinished() {
                requestAppReview()
            }
        }

        bottomSheet.show(supportFragmentManager, "survey_and_review_bottom_sheet")
    }

    private fun requestAppReview() {
        val reviewManager = ReviewManagerFactory.create(this)
        // requestReviewFlow runs asynchronously; its result is needed before the review flow can
        // be launched.
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = reviewManager.launchReviewFlow(this, reviewInfo)
                // The Play review API does not report whether a review was shown or submitted, so
                // this completion dialog appears in either case.
                flow.addOnCompleteListener { _: Task<Void?> ->
                    val dialogBuilder = MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialogTheme)
                    val dialogView = layoutInflater.inflate(R.layout.survey_completed_layout, null)
                    dialogBuilder.setView(dialogView)
                            .setPositiveButton(R.string.close) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                            .setCancelable(false)
                            .show()
                }
            } else {
                // task.exception is nullable; Kotlin's toString on null gives the text "null", so
                // the message still reads cleanly.
                val msg = task.exception.toString()
                MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialogTheme)
                        .setTitle(resources.getString(R.string.unable_to_complete_review_title))
                        .setMessage(resources.getString(R.string.unable_to_complete_review_message) + ": " + msg)
                        .setPositiveButton(android.R.string.ok) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                        .setCancelable(false)
                        .show()
            }
        }
    }

    private fun selectEnvironment() {
        // The order here must match the index checks both above the dialog and inside the OK
        // handler: 0 Debug, 1 Integration, 2 Production.
        val items: Array<CharSequence?> = arrayOfNulls(3)
        items[0] = this.resources.getString(R.string.env_debug)
        items[1] = this.resources.getString(R.string.env_integration)
        items[2] = this.resources.getString(R.string.env_production)

        // Any current environment other than INTEGRATION or PRODUCTION preselects Debug; the list
        // click handler updates this captured var, and OK reads it.
        var selected = 0
        val ce = BrcaApplication.instance.currentEnvironment
        if (ce == Environment.INTEGRATION) {
            selected = 1
        } else if (ce == Environment.PRODUCTION) {
            selected = 2
        }

        MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialogTheme)
                .setTitle(this.resources.getString(R.string.select_environment_title))
                .setSingleChoiceItems(items, selected) { _: DialogInterface?, which: Int -> selected = which }
                .setPositiveButton(R.string.ok) { dialog: DialogInterface, _: Int ->
                    var environment = Environment.DEBUG
                    if (selected == 1) {
                        environment = Environment.INTEGRATION
                    } else if (selected == 2) {
                        environment = Environment.PRODUCTION
                    }
                    BrcaApplication.instance.currentEnvironment = environment
                    dialog.dismiss()
                }
                .setCancelable(false)
                .create()
                .show()
    }

    companion object {
        /**
         * Log tag for the profile debug message in onCreate.
         */
        private const val TAG = "MainActivity"
    }
}
