/*
 * Sync adapter whose sync pass first brings the security provider up to date through Google Play
 * services' ProviderInstaller. When that fails, it records the failure in the SyncResult stats and
 * returns, and for repairable failures it also shows the user a notification.
 */
package gov.pelraro.brca

import android.accounts.Account
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.Context
import android.content.SyncResult
import android.os.Bundle
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller

/**
 * The true argument asks the framework to auto-initialize this adapter.
 */
class SyncAdapter(context: Context) : AbstractThreadedSyncAdapter(context, true) {
    override fun onPerformSync(account: Account, extras: Bundle, authority: String, provider: ContentProviderClient, syncResult: SyncResult) {
        try {
            ProviderInstaller.installIfNeeded(context)
        } catch (e: GooglePlayServicesRepairableException) {
            // Repairable case: Play services posts a notification the user can act on for this
            // status code.
            GoogleApiAvailability.getInstance().showErrorNotification(context, e.connectionStatusCode)
            // SyncResult counts I/O exceptions as a soft error, which the sync framework may retry
            // later.
            syncResult.stats.numIoExceptions++
            return
        } catch (e: GooglePlayServicesNotAvailableException) {
            // Auth exceptions count as a hard error in SyncResult rather than a soft one.
            syncResult.stats.numAuthExceptions++
            return
        }
    }
}
