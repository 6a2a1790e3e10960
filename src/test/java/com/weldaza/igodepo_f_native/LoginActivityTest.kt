package com.weldaza.igodepo_f_native

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.Spinner
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : CloudApiTest() {

    private fun launch(): LoginActivity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    @Test
    fun launcherShowsFieldsAndRefusesEmptyCodeAndEarlyLogin() {
        val activity = launch()
        for (id in listOf(R.id.etCompanyId, R.id.btnLoadCompany, R.id.spinnerUsers, R.id.etPassword, R.id.btnLogin)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        activity.findViewById<Button>(R.id.btnLoadCompany).performClick()
        assertEquals("Írd be a cégkódot!", ShadowToast.getTextOfLatestToast())
        activity.findViewById<Button>(R.id.btnLogin).performClick()
        assertEquals("Előbb töltsd be a cégkódot!", ShadowToast.getTextOfLatestToast())
    }
}
