package com.weldaza.igodepo_f_native

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import stubs.CloudApiStub
import java.io.File

/**
 * The app's start here (not part of the test run): starts the cloud API stand-in, points NetworkClient
 * at it, starts the launcher activity as a launcher would and saves what the screen shows as
 * target/screen.png.   mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val cloud = CloudApiStub()
        // Set before any request. The interceptor reads it per request, so it works even if
        // NetworkClient was already created.
        System.setProperty(NetworkClient.API_URL_PROPERTY, cloud.url)
        val app = RuntimeEnvironment.getApplication()
        // The launcher activity comes from the manifest, not a fixed class, so this follows any
        // change there.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup().get()
        val view = activity.window.decorView
        // The size comes from layout during setup. A zero width or height would make createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Launched ${launch.component!!.className}; screen saved to target/screen.png")
        cloud.stop()
    }
}
