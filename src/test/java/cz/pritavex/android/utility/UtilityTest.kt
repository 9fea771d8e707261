/*
 * Tests the utility helpers under Robolectric: the installation id, permission rationales, the
 * state listener and HTTP error mapping on Rx streams, the compat removeIf and the resource
 * getters. Each test builds its input in place and checks results by value.
 */
package cz.pritavex.android.utility

import android.Manifest
import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.databinding.ObservableInt
import cz.pritavex.android.PritavexApplication
import cz.pritavex.android.R
import io.reactivex.Flowable
import io.reactivex.Single
import java.io.File
import okhttp3.ResponseBody.Companion.toResponseBody
import org.alfonz.rest.HttpException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class UtilityTest {

    private val context get() = PritavexApplication.context

    @Test
    fun installationIdIsOneIdKeptInTheInstallationFile() {
        // The id is cached per process; another test may have read another sandbox's file.
        InstallationId::class.java.getDeclaredField("sID").apply { isAccessible = true }.set(null, null)
        val id = InstallationId.installationId(context)
        assertEquals(36, id.length)
        assertEquals(id, InstallationId.installationId(context))
        // The id must be the whole content of the INSTALLATION file in the app's files directory.
        assertEquals(id, File(context.filesDir, "INSTALLATION").readText())
    }

    @Test
    fun permissionRationaleNamesEachPermissionAndGoesOnAtOnce() {
        val handler = PermissionRationaleHandler()
        mapOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE to R.string.permission_write_external_storage,
            Manifest.permission.CAMERA to R.string.permission_camera,
            Manifest.permission.READ_EXTERNAL_STORAGE to R.string.permission_read_external_storage,
            Manifest.permission.RECORD_AUDIO to R.string.permission_unknown
        ).forEach { (permission, message) -> assertEquals(context.getString(message), handler.getRationaleMessage(permission)) }
        var confirmed = false
        // The continue action must run before showRationale returns.
        handler.showRationale(View(context), "message") { confirmed = true }
        assertTrue(confirmed)
    }

    @Test
    fun stateListenerIsOneWhileRunningAndZeroAfter() {
        val state = ObservableInt(5)
        // While the Single runs the state reads 1, and on success it falls to 0.
        assertEquals(1, Single.fromCallable { state.get() }.extWithStateListener(state).blockingGet())
        assertEquals(0, state.get())
        state.set(5)
        // With showProgress false the state stays at 5 during the run.
        assertEquals(5, Single.fromCallable { state.get() }.extWithStateListener(state, showProgress = false).blockingGet())
        state.set(5)
        // An error must also reset the state to 0; onErrorReturnItem keeps blockingGet from
        // throwing.
        Single.error<Int>(IllegalStateException()).extWithStateListener(state).onErrorReturnItem(0).blockingGet()
        assertEquals(0, state.get())
    }

    @Test
    fun catchHttpErrorPassesSuccessAndTurnsErrorsIntoHttpException() {
        val ok = Response.success("body")
        val notFound = Response.error<String>(404, "missing".toResponseBody())
        // A success passes through as the very same Response object.
        assertSame(ok, Single.just(ok).extCatchHttpError().blockingGet())
        // A Single with a 404 must fail with an HttpException holding that response.
        Single.just(notFound).extCatchHttpError().test().assertError { (it as HttpException).response === notFound }
        // materialize turns the stream's items and its terminal event into list entries.
        val flowable = Flowable.just(ok, notFound, ok).extCatchHttpError().materialize().toList().blockingGet()
        assertSame(ok, flowable[0].value)
        assertEquals(404, (flowable[1].error as HttpException).response.code())
        // Two entries, not four: the error at the 404 ends the stream, so the last ok never
        // arrives.
        assertEquals(2, flowable.size)
    }

    @Test
    fun removeIfCompatRemovesTheMatches() {
        val numbers = mutableListOf(1, 2, 3, 4, 5)
        // Even numbers are removed in place, and the order is kept.
        numbers.removeIfCompat { it % 2 == 0 }
        assertEquals(listOf(1, 3, 5), numbers)
    }

    @Test
    fun resourceGetters() {
        val system = Resources.getSystem()
        val sizeSuffix = system.getIdentifier("fileSizeSuffix", "string", "android")
        // The system string resource formats both arguments.
        assertEquals("12 MB", sizeSuffix.extGetString("12", "MB"))
        assertEquals("Pritavex", R.string.app_name.extGetString())
        val attempts = system.getIdentifier("pinpuk_attempts", "plurals", "android")
        // The quantity picks the plural form and the second argument fills the count.
        assertEquals("You have 1 remaining attempt before SIM is locked.", attempts.extGetPlurals(1, 1))
        assertEquals("You have 3 remaining attempts before SIM is locked.", attempts.extGetPlurals(3, 3))
        // 0xFFF2F2F2 is a Long in Kotlin, so toInt gives the signed Int that a colour getter
        // returns.
        assertEquals(0xFFF2F2F2.toInt(), R.color.global_bg_back.extGetColor())
        assertTrue(R.drawable.ic_back.extGetDrawable() is BitmapDrawable)
    }
}
