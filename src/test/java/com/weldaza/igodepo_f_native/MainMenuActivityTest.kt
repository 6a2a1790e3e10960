/*
 * Robolectric tests for MainMenuActivity. Export fetches the company's reports, asks for a file
 * with ACTION_CREATE_DOCUMENT and writes a CSV to the returned Uri, even when the screen is
 * recreated while the file is being chosen. With no reports, no file is asked for. Logout after
 * confirming clears the preferences and opens LoginActivity.
 */
package com.weldaza.igodepo_f_native

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.cardview.widget.CardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainMenuActivityTest : CloudApiTest() {

    private fun open() = Robolectric.buildActivity(MainMenuActivity::class.java).setup().get()

    @Test
    fun exportWritesTheCompanysReportsToTheChosenFile() {
        logIn("Kovács Anna", "DEMO")
        cloud.reports += report("DEMO", "Raktár", "Elvégezve", "első sor\nmásodik; rész", "47.5, 19.04")
        cloud.reports += report("MASIK", "Gyár", "Probléma")
        cloud.reports += report("DEMO", "Iroda", "Probléma")
        val activity = open()
        activity.findViewById<CardView>(R.id.cardExport).performClick()
        // The picker request follows an asynchronous step, so the test waits until it appears.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }

        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.action)
        // The suggested name is Jelentesek_, eight digits, an underscore, four digits and .csv.
        assertTrue(request.getStringExtra(Intent.EXTRA_TITLE)!!.matches(Regex("Jelentesek_\\d{8}_\\d{4}\\.csv")))
        val file = File.createTempFile("export", ".csv")
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))

        val bytes = file.readBytes()
        // The file must start with the UTF-8 byte order mark.
        assertEquals(listOf(0xEF, 0xBB, 0xBF), bytes.take(3).map { it.toInt() and 0xFF })
        // Fields are separated by ";" and rows end in \n. A newline in a comment becomes a space
        // and a ";" becomes a comma, so "első sor\nmásodik; rész" is written as "első sor második,
        // rész". MASIK's report is left out, and a missing comment or GPS gives an empty field.
        assertEquals(
            "Dátum;Felhasználó;Helyszín;Státusz;Megjegyzés;GPS\n" +
                "2026.12.01 08:30;Kovács Anna;Raktár;Elvégezve;első sor második, rész;47.5, 19.04\n" +
                "2026.12.01 08:30;Kovács Anna;Iroda;Probléma;;\n",
            String(bytes, 3, bytes.size - 3, Charsets.UTF_8)
        )
        assertEquals("Sikeres mentés!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun exportKeepsItsReportsWhenTheScreenIsRecreatedWhileTheFileIsChosen() {
        logIn("Kovács Anna", "DEMO")
        cloud.reports += report("DEMO", "Raktár", "Elvégezve")
        val controller = Robolectric.buildActivity(MainMenuActivity::class.java).setup()
        controller.get().findViewById<CardView>(R.id.cardExport).performClick()
        waitFor { shadowOf(controller.get()).peekNextStartedActivityForResult() != null }
        // The request code is kept so the result can be dispatched to the recreated activity's
        // registry, which must still hold the fetched reports.
        val requestCode = shadowOf(controller.get()).nextStartedActivityForResult.requestCode
        controller.recreate()
        val file = File.createTempFile("export", ".csv")
        controller.get().activityResultRegistry.dispatchResult(requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertTrue(file.readText().contains("Raktár"))
    }

    @Test
    fun exportWithoutReportsAsksForNoFile() {
        // Not logged in and nothing stored: only a toast appears and no picker starts.
        val activity = open()
        activity.findViewById<CardView>(R.id.cardExport).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Nincs exportálható adat." }
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun logoutAfterConfirmEmptiesPrefsAndOpensLogin() {
        logIn("Kovács Anna", "DEMO")
        val activity = open()
        activity.findViewById<View>(R.id.btnLogout).performClick()
        confirmDialog()
        // Every preference key is removed, not just the login flag.
        assertEquals(emptyMap<String, Any>(), appPrefs().all)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
