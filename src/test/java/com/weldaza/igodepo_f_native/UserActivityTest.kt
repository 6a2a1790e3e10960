/*
 * Drives UserActivity only through its views under Robolectric: the helpers type into the two
 * fields and press add, read the names back from the ListView adapter, and inspect the
 * "IgodepoPrefs" preferences the activity writes, so each test checks both the screen and what is
 * stored.
 */
package com.weldaza.igodepo_f_native

import android.content.Context
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserActivityTest {

    private fun UserActivity.add(name: String, password: String) {
        findViewById<EditText>(R.id.etNewUser).setText(name)
        findViewById<EditText>(R.id.etNewPass).setText(password)
        findViewById<Button>(R.id.btnAddUser).performClick()
    }

    private fun UserActivity.listed(): List<Any> {
        val list = findViewById<ListView>(R.id.listViewUsers)
        return (0 until list.adapter.count).map { list.adapter.getItem(it) }
    }

    private fun UserActivity.prefs() = getSharedPreferences("IgodepoPrefs", Context.MODE_PRIVATE)

    @Test
    fun addedUsersAreListedSortedAfterRecreate() {
        val controller = Robolectric.buildActivity(UserActivity::class.java).setup()
        controller.get().add("Zoltán", "z1")
        controller.get().add("Anna", "a1")
        // Zoltán is added before Anna, so the sorted result after recreating shows that the list
        // is rebuilt from storage and sorted, not kept in insertion order.
        controller.recreate()
        assertEquals(listOf("Anna", "Zoltán"), controller.get().listed())
    }

    @Test
    fun emptyFieldAndExistingNameAreRefused() {
        val activity = Robolectric.buildActivity(UserActivity::class.java).setup().get()
        activity.add("Anna", "")
        assertEquals("Kérlek töltsd ki mindkét mezőt!", ShadowToast.getTextOfLatestToast())
        activity.add("Anna", "a1")
        activity.add("Anna", "másik")
        assertEquals("Ez a felhasználó már létezik!", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Anna"), activity.listed())
        // Defaulting to "a1" makes this fail both when the key is missing and when the password is
        // stored exactly as typed.
        assertNotEquals("a1", activity.prefs().getString("USER_PASS_Anna", "a1"))
    }

    @Test
    fun deleteAfterConfirmRemovesUserAndPassword() {
        val activity = Robolectric.buildActivity(UserActivity::class.java).setup().get()
        activity.add("Anna", "a1")
        val list = activity.findViewById<ListView>(R.id.listViewUsers)
        // Calling getView with no recycled view builds row 0 directly, so the list need not be
        // laid out first.
        list.adapter.getView(0, null, list).findViewById<ImageButton>(R.id.btnDeleteUser).performClick()
        confirmDialog()
        assertEquals(emptyList<Any>(), activity.listed())
        // A null default would not equal the empty set, so the key must stay as an empty set
        // rather than be removed.
        assertEquals(emptySet<String>(), activity.prefs().getStringSet("USERS_LIST", null))
        assertFalse(activity.prefs().contains("USER_PASS_Anna"))
    }
}
