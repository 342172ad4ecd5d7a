/*
 * Calls SyncAdapter.onPerformSync directly and reads the counters in SyncResult. Without Play
 * services it expects exactly one auth exception and no IO exceptions.
 */
package gov.pelraro.brca.start

import android.accounts.Account
import android.content.SyncResult
import android.os.Bundle
import gov.pelraro.brca.SyncAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncAdapterTest {
    @Test
    fun syncWithoutPlayServicesCountsAnAuthError() {
        val app = AppDriver.app
        // any provider client will do: the adapter does no sync work beyond the security provider
        val provider = app.contentResolver.acquireContentProviderClient("gov.pelraro.brca.provider")!!
        val result = SyncResult()
        SyncAdapter(app).onPerformSync(Account("me", "gov.pelraro.brca"), Bundle(), "gov.pelraro.brca.provider", provider, result)
        assertEquals(1L, result.stats.numAuthExceptions)
        assertEquals(0L, result.stats.numIoExceptions)
    }
}
