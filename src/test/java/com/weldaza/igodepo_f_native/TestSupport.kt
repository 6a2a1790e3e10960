package com.weldaza.igodepo_f_native

import android.content.Context
import android.os.Looper
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.CloudApiStub

/** Runs the main looper until [done] holds: Retrofit's replies arrive from OkHttp's threads. */
fun waitFor(done: () -> Boolean) {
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
        System.setProperty(NetworkClient.API_URL_PROPERTY, cloud.url)
    }

    @After
    fun stopCloud() = cloud.stop()

    fun appPrefs() = RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)

    fun logIn(user: String, companyId: String) =
        appPrefs().edit().putString("userName", user).putString("companyId", companyId).putBoolean("isLoggedIn", true).commit()
}
