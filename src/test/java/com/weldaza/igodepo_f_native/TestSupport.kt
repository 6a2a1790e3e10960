package com.weldaza.igodepo_f_native

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.CloudApiStub

/** Runs the main looper until [done] holds: Retrofit's replies arrive from OkHttp's threads. */
fun waitFor(done: () -> Boolean) {
    // Gives up after 10 seconds by throwing IllegalStateException("timed out"). The 10 ms sleep
    // leaves OkHttp's threads time to deliver a reply between idles.
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
    }
}

/** Every test of a screen that talks to the cloud API runs against its stand-in. */
abstract class CloudApiTest {
    lateinit var cloud: CloudApiStub

    @Before
    fun startCloud() {
        cloud = CloudApiStub()
        // Each stub listens on its own free port, so the property must be reset before every test
        // builds a screen.
        System.setProperty(NetworkClient.API_URL_PROPERTY, cloud.url)
    }

    @After
    fun stopCloud() = cloud.stop()

    fun appPrefs() = RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)

    fun logIn(user: String, companyId: String) =
        appPrefs().edit().putString("userName", user).putString("companyId", companyId).putBoolean("isLoggedIn", true).commit()
}

/** Presses the positive button of the dialog on screen. */
fun confirmDialog() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Runs the click's queued work, so assertions see the dialog's outcome.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The view of row [position], after laying the list out. */
fun RecyclerView.row(position: Int): View {
    // Without measure and layout no holder is bound and the !! throws. Rows that don't fit in 1600
    // px stay null too.
    measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
    layout(0, 0, 480, 1600)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * A null image leaves out imageBase64 altogether, while the default "" sends it empty. Date and
 * user are fixed for every report.
 */
fun report(companyId: String, location: String, status: String, comment: String = "", gps: String = "", image: String? = "") = JsonObject().apply {
    addProperty("companyId", companyId)
    addProperty("date", "2026.12.01 08:30")
    addProperty("user", "Kovács Anna")
    addProperty("location", location)
    addProperty("status", status)
    addProperty("gps", gps)
    addProperty("comment", comment)
    if (image != null) addProperty("imageBase64", image)
}
