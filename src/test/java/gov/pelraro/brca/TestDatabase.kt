package gov.pelraro.brca

import android.os.Looper
import androidx.lifecycle.LiveData
import gov.pelraro.brca.model.BrcaRoomDatabase
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

/**
 * Test helpers for the app's one Room database. BrcaRoomDatabase keeps its instance in a static
 * field, and its file, which both outlive Robolectric's per-test application: reset() closes and
 * forgets the instance and deletes the file.
 */
object TestDatabase {
    fun reset() {
        val field = BrcaRoomDatabase::class.java.getDeclaredField("INSTANCE")
        field.isAccessible = true
        (field.get(null) as BrcaRoomDatabase?)?.close()
        field.set(null, null)
        RuntimeEnvironment.getApplication().deleteDatabase("brca_database")
    }

    /** Runs [block] on a worker thread (Room refuses queries on the main thread) and waits. */
    fun <T> onWorker(block: () -> T): T {
        var result: Result<T>? = null
        thread { result = runCatching(block) }.join()
        return result!!.getOrThrow()
    }

    /** Idles the main looper until [condition] holds, for Room's LiveData and repository threads. */
    fun waitFor(timeoutMs: Long = 5000, what: String = "the condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what ($timeoutMs ms)")
            Thread.sleep(10)
        }
    }

    /** The first value [liveData] emits, observed until it is not null. */
    fun <T> valueOf(liveData: LiveData<T>?, timeoutMs: Long = 5000): T {
        var value: T? = null
        val observer = androidx.lifecycle.Observer<T> { value = it }
        liveData!!.observeForever(observer)
        try {
            waitFor(timeoutMs) { value != null }
        } finally {
            liveData.removeObserver(observer)
        }
        return value!!
    }
}
