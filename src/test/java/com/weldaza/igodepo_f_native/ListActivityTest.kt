/*
 * Robolectric tests for the read-only ListActivity. Only the company's reports are listed, rows
 * have no delete button and open DetailActivity, and a refresh against an empty store shows the
 * empty text. Export only shows a toast, and a failed connection shows the network-error text.
 */
package com.weldaza.igodepo_f_native

import android.view.View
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
class ListActivityTest : CloudApiTest() {

    private fun open() = Robolectric.buildActivity(ListActivity::class.java).setup().get()

    @Test
    fun showsCompanyReportsWithoutDeleteOrSaysThereAreNone() {
        logIn("Kovács Anna", "DEMO")
        cloud.reports += report("DEMO", "Raktár", "Probléma", "Törött polc")
        cloud.reports += report("MASIK", "Gyár", "Elvégezve")
        val activity = open()
        val txtEmpty = activity.findViewById<TextView>(R.id.txtEmpty)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // txtEmpty turning GONE marks the first load as done.
        waitFor { txtEmpty.visibility == View.GONE }
        assertEquals(1, list.adapter!!.itemCount)
        // The row layout has a delete button, and this screen must hide it.
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.btnDelete).visibility)
        list.row(0).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals("Törött polc", detail.getStringExtra("REPORT_COMMENT"))

        // The store is emptied, so the refresh must leave zero rows and the no-reports text.
        cloud.reports.clear()
        activity.findViewById<ImageButton>(R.id.btnRefresh).performClick()
        waitFor { txtEmpty.text == "Nincs jelentés ehhez a céghez." }
        assertEquals(0, list.adapter!!.itemCount)

        activity.findViewById<ImageButton>(R.id.btnExport).performClick()
        assertEquals("Excel export a felhő adatokból hamarosan...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun serverDownSaysNetworkError() {
        logIn("Kovács Anna", "DEMO")
        // Set after logIn, so a company exists and the request is made, but to the URL in this
        // property.
        System.setProperty(NetworkClient.API_URL_PROPERTY, "http://127.0.0.1:1/")
        val txtEmpty = open().findViewById<TextView>(R.id.txtEmpty)
        waitFor { txtEmpty.text == "Hálózati hiba." }
    }
}
