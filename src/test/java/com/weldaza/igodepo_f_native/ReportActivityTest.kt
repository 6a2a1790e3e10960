/*
 * Robolectric tests that reach ReportActivity through the main menu, fill the form, feed it a
 * camera thumbnail and a last known GPS fix, and save. They then check the stored fields, the JPEG
 * and the History list; a second test checks that an empty location sends nothing. Native graphics
 * mode lets the bitmap be compressed and decoded for real.
 */
package com.weldaza.igodepo_f_native

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.provider.MediaStore
import android.util.Base64
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportActivityTest : CloudApiTest() {

    // The new report card of the main menu, as the app starts the screen
    private fun openFromMenu(): ReportActivity {
        val menu = Robolectric.buildActivity(MainMenuActivity::class.java).setup().get()
        menu.findViewById<CardView>(R.id.cardNewReport).performClick()
        val intent = shadowOf(menu).nextStartedActivity
        assertEquals(ReportActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ReportActivity::class.java, intent).setup().get()
    }

    @Test
    fun savedReportIsStoredUnderTheCompanyAndListedInHistory() {
        logIn("Kovács Anna", "DEMO")
        val activity = openFromMenu()
        activity.findViewById<EditText>(R.id.etLocation).setText("Raktár")
        activity.findViewById<RadioGroup>(R.id.rgStatus).check(R.id.rbIssue)
        activity.findViewById<EditText>(R.id.etComment).setText("Törött polc")

        activity.findViewById<Button>(R.id.btnTakePhoto).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        // TakePicturePreview reads the bitmap from the "data" extra of the camera result.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", photo))

        val app = RuntimeEnvironment.getApplication()
        // Granted before the click, so refreshGps reads the location instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider has a fix; 47.5 and 19.04 must show as "47.5, 19.04".
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 47.5
            longitude = 19.04
        })
        activity.findViewById<ImageButton>(R.id.btnGpsRefresh).performClick()
        assertEquals("47.5, 19.04", activity.findViewById<TextView>(R.id.txtGpsInfo).text)

        activity.findViewById<Button>(R.id.btnSave).performClick()
        waitFor { activity.isFinishing }
        // single() also fails unless exactly one report was stored.
        val stored = cloud.reports.single()
        // companyId and user come from the preferences set by logIn. The status is "Probléma"
        // because rbIssue, not rbDone, was checked.
        assertEquals(
            listOf("DEMO", "Kovács Anna", "Raktár", "Probléma", "Törött polc", "47.5, 19.04"),
            listOf("companyId", "user", "location", "status", "comment", "gps").map { stored[it].asString }
        )
        val jpeg = Base64.decode(stored["imageBase64"].asString, Base64.DEFAULT)
        // The 40×30 thumbnail went through JPEG and Base64 and must decode back to width 40.
        assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size).width)

        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.recyclerViewHistory)
        // The saved report must also appear in History for the same company.
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals("Raktár", list.row(0).findViewById<TextView>(R.id.tvLocation).text)
    }

    @Test
    fun emptyLocationSendsNothing() {
        logIn("Kovács Anna", "DEMO")
        val activity = openFromMenu()
        activity.findViewById<Button>(R.id.btnSave).performClick()
        // No location was typed, so the toast comes before any request.
        assertEquals("Add meg a helyszínt!", ShadowToast.getTextOfLatestToast())
        Thread.sleep(200)
        waitFor { true }
        // After the sleep and the waitFor call, the store must still be empty.
        assertEquals(0, cloud.reports.size)
    }
}
