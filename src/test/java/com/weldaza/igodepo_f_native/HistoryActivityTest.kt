/*
 * Robolectric tests for HistoryActivity against reports put into cloud.reports. Only the logged-in
 * company's rows are listed, status sets the colour and refresh reloads. A row opens
 * DetailActivity, and a confirmed delete removes the stored report. A delete started before a
 * refresh lands removes its own report, and without a company no request is made.
 */
package com.weldaza.igodepo_f_native

import android.graphics.Color
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest : CloudApiTest() {

    private fun open(): Pair<HistoryActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        return activity to activity.findViewById(R.id.recyclerViewHistory)
    }

    @Test
    fun listsOnlyTheCompanysReportsColouredByStatusAndRefreshReloads() {
        logIn("Kovács Anna", "DEMO")
        cloud.reports += report("DEMO", "Raktár", "Elvégezve")
        cloud.reports += report("MASIK", "Gyár", "Elvégezve")
        cloud.reports += report("DEMO", "Iroda", "Probléma")
        val (activity, list) = open()
        // Two of the three reports belong to DEMO, so a count of 2 shows that MASIK's report is
        // left out. Rows keep the stored order, Raktár first.
        waitFor { list.adapter!!.itemCount == 2 }
        val done = list.row(0).findViewById<TextView>(R.id.tvStatus)
        assertEquals("Raktár", list.row(0).findViewById<TextView>(R.id.tvLocation).text)
        assertEquals(activity.getColor(R.color.status_ok), done.currentTextColor)
        assertEquals(Color.RED, list.row(1).findViewById<TextView>(R.id.tvStatus).currentTextColor)

        // This report is added after the first load, so the count of 3 can only come from the
        // refresh click.
        cloud.reports += report("DEMO", "Műhely", "OK")
        activity.findViewById<ImageButton>(R.id.btnRefresh).performClick()
        waitFor { list.adapter!!.itemCount == 3 }
    }

    @Test
    fun rowOpensDetailAndDeleteRemovesTheStoredReport() {
        logIn("Kovács Anna", "DEMO")
        cloud.reports += report("DEMO", "Raktár", "Elvégezve", comment = "Kész", gps = "47.5, 19.04", image = null)
        val (activity, list) = open()
        waitFor { list.adapter!!.itemCount == 1 }

        list.row(0).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals("Raktár", detail.getStringExtra("REPORT_LOCATION"))
        assertEquals("47.5, 19.04", detail.getStringExtra("REPORT_GPS"))
        // The stored image was null and must arrive as an empty extra.
        assertEquals("", detail.getStringExtra("REPORT_IMAGE_BASE64"))

        list.row(0).findViewById<ImageButton>(R.id.btnDelete).performClick()
        confirmDialog()
        waitFor { list.adapter!!.itemCount == 0 }
        assertEquals(0, cloud.reports.size)
    }

    @Test
    fun deleteRemovesItsOwnRowWhenARefreshArrivesMeanwhile() {
        logIn("Kovács Anna", "DEMO")
        cloud.reports += report("DEMO", "Raktár", "Elvégezve")
        cloud.reports += report("DEMO", "Iroda", "Probléma")
        val (activity, list) = open()
        waitFor { list.adapter!!.itemCount == 2 }
        // Trace: the list shows [Raktár, Iroda], and delete is tapped on row 1 (Iroda) before the
        // refresh brings [Műhely, Raktár, Iroda]. After confirming, Iroda must go, not Raktár,
        // which by then sits at index 1.
        cloud.reports.add(0, report("DEMO", "Műhely", "OK"))
        activity.findViewById<ImageButton>(R.id.btnRefresh).performClick()
        list.row(1).findViewById<ImageButton>(R.id.btnDelete).performClick()
        waitFor { list.adapter!!.itemCount == 3 }
        confirmDialog()
        waitFor { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("Műhely", "Raktár"), (0..1).map { list.row(it).findViewById<TextView>(R.id.tvLocation).text.toString() })
    }

    @Test
    fun withoutCompanyNothingIsAsked() {
        // No logIn here, so no company is stored, and any request would go to the URL in this
        // property. After the sleep and the waitFor call, the missing-company toast must still be
        // the latest and the list must stay empty.
        System.setProperty(NetworkClient.API_URL_PROPERTY, "http://127.0.0.1:1/")
        val (_, list) = open()
        assertEquals("Hiba: Nincs cégkód!", ShadowToast.getTextOfLatestToast())
        Thread.sleep(200)
        waitFor { true }
        assertEquals("Hiba: Nincs cégkód!", ShadowToast.getTextOfLatestToast())
        assertEquals(0, list.adapter!!.itemCount)
    }
}
