/*
 * Takes a file opened with ACTION_VIEW, forwards its data URI to AddEditHealthProfileActivity
 * under EXTRA_FAMILY_PROFILE_URI, launches that activity together with its parent stack and then
 * finishes itself.
 */
package gov.pelraro.brca

import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import gov.pelraro.brca.ui.profiles.addedit.AddEditHealthProfileActivity

class ImportProfileActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent?.action == Intent.ACTION_VIEW) {
            this.intent?.data.let { uri ->
                val addEditHealthProfileIntent = Intent(this, AddEditHealthProfileActivity::class.java).apply {
                    this.putExtra(Constants.Intents.Extras.EXTRA_FAMILY_PROFILE_URI, uri)
                }

                TaskStackBuilder.create(this).apply {
                    addNextIntentWithParentStack(addEditHealthProfileIntent)
                    // From Android 12 (API 31, S) a PendingIntent must declare its mutability, so
                    // FLAG_MUTABLE is added there; older versions take FLAG_UPDATE_CURRENT alone.
                    val pendingIntent: PendingIntent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
                    } else {
                        getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                    }

                    pendingIntent?.send()
                }

                // Finishing takes this forwarding activity off the back stack once the new stack
                // has been sent.
                finish()
            }
        }
    }
}
