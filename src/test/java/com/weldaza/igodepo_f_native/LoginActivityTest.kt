/*
 * Robolectric tests for the launcher screen: it must be LoginActivity with all fields visible. A
 * blank code and a login before loading are refused. A company code fills the worker spinner, and
 * only the selected worker's password opens MainMenuActivity and fills the preferences. An unknown
 * code removes the spinner's adapter, and a code without workers says so.
 */
package com.weldaza.igodepo_f_native

import android.view.View
import android.widget.Button
import android.widget.Spinner
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : CloudApiTest() {

    private fun launch(): LoginActivity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The manifest's launch intent must name LoginActivity, the screen a launcher opens.
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun LoginActivity.loadCompany(code: String) {
        findViewById<TextInputEditText>(R.id.etCompanyId).setText(code)
        val button = findViewById<Button>(R.id.btnLoadCompany)
        button.performClick()
        // The load is treated as finished once the button is enabled again.
        waitFor { button.isEnabled }
    }

    private fun LoginActivity.logIn(password: String) {
        findViewById<TextInputEditText>(R.id.etPassword).setText(password)
        findViewById<Button>(R.id.btnLogin).performClick()
    }

    @Test
    fun launcherShowsFieldsAndRefusesEmptyCodeAndEarlyLogin() {
        val activity = launch()
        for (id in listOf(R.id.etCompanyId, R.id.btnLoadCompany, R.id.spinnerUsers, R.id.etPassword, R.id.btnLogin)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        // A code of only spaces must be refused as empty.
        activity.loadCompany("  ")
        assertEquals("Írd be a cégkódot!", ShadowToast.getTextOfLatestToast())
        activity.logIn("anna123")
        assertEquals("Előbb töltsd be a cégkódot!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun companyCodeLoadsWorkersAndOnlyTheRightPasswordOpensMainMenu() {
        val activity = launch()
        // Lowercase input; the preferences later hold "DEMO", so the code is stored upper-cased.
        activity.loadCompany("demo")
        assertEquals("Dolgozók betöltve!", ShadowToast.getTextOfLatestToast())
        val spinner = activity.findViewById<Spinner>(R.id.spinnerUsers)
        assertEquals(listOf("Kovács Anna", "Szabó Béla"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })

        // Index 1 picks the second worker, so the first worker's password then fails and no screen
        // starts.
        spinner.setSelection(1)
        activity.logIn("anna123")
        assertEquals("Hibás jelszó!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.logIn("bela456")
        assertEquals(MainMenuActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // A successful login stores the user, the company code and the logged-in flag.
        assertEquals("Szabó Béla", appPrefs().getString("userName", null))
        assertEquals("DEMO", appPrefs().getString("companyId", null))
        assertTrue(appPrefs().getBoolean("isLoggedIn", false))
    }

    @Test
    fun unknownCompanyEmptiesSpinnerAndCompanyWithoutWorkersSaysSo() {
        val activity = launch()
        activity.loadCompany("demo")
        activity.loadCompany("nincs")
        assertEquals("Hibás cégkód!", ShadowToast.getTextOfLatestToast())
        // After a good load, an unknown code leaves the spinner with no adapter at all, not an
        // empty one.
        assertNull(activity.findViewById<Spinner>(R.id.spinnerUsers).adapter)
        activity.loadCompany("ures")
        assertEquals("Nincs dolgozó ehhez a kódhoz.", ShadowToast.getTextOfLatestToast())
    }
}
