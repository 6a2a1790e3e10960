/*
 * Robolectric tests that start DetailActivity directly and check the shown fields, the status
 * colour, the photo and the GPS text. They then delete through the confirm dialog: a stored report
 * is removed and the screen closes, while an unstored one gets the server's error toast and the
 * screen stays open. Native graphics mode makes PNG encoding and decoding produce real pixels.
 */
package com.weldaza.igodepo_f_native

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DetailActivityTest : CloudApiTest() {

    // The extras that a list row sends for a stored report
    private fun open(report: JsonObject): DetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailActivity::class.java)
        // "date" becomes "REPORT_DATE", the key ReportAdapter uses. Every key must be present and
        // non-null in the report object.
        for (key in listOf("date", "status", "location", "user", "comment", "gps")) {
            intent.putExtra("REPORT_" + key.uppercase(), report[key].asString)
        }
        // Set separately because "imageBase64".uppercase() would give "REPORT_IMAGEBASE64", not
        // the key the screen reads.
        intent.putExtra("REPORT_IMAGE_BASE64", report["imageBase64"].asString)
        return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
    }

    private fun DetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsReportWithPhotoAndDeleteClosesScreen() {
        // A 40×30 picture: a width of 40 on the ImageView shows that the sent Base64 was decoded
        // into the displayed bitmap.
        val photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val png = ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val stored = report("DEMO", "Raktár", "Elvégezve", "Polc javítva", "47.5, 19.04", Base64.encodeToString(png, Base64.DEFAULT))
        cloud.reports += stored

        val activity = open(stored)
        assertEquals("Raktár", activity.text(R.id.tvLocation))
        assertEquals("Kovács Anna", activity.text(R.id.tvUser))
        assertEquals("2026.12.01 08:30", activity.text(R.id.tvDate))
        assertEquals("Polc javítva", activity.text(R.id.tvComment))
        assertEquals(activity.getColor(R.color.status_ok), activity.findViewById<TextView>(R.id.tvStatus).currentTextColor)
        val ivPhoto = activity.findViewById<ImageView>(R.id.ivPhoto)
        assertEquals(40, (ivPhoto.drawable as BitmapDrawable).bitmap.width)
        assertNull(ivPhoto.colorFilter)
        // Robolectric's Geocoder knows no address: the coordinates stay
        assertEquals("47.5, 19.04", activity.text(R.id.tvGps))

        activity.findViewById<ImageButton>(R.id.btnDelete).performClick()
        confirmDialog()
        waitFor { activity.isFinishing }
        // The report added to cloud.reports must be gone after the confirmed delete.
        assertEquals(0, cloud.reports.size)
    }

    @Test
    fun missingGpsAndCommentAndRefusedDelete() {
        // Only gps is given, as text that is not coordinates. The other fields come from report's
        // defaults, and the screen must show its no-GPS and no-comment texts and a red status.
        val activity = open(report("DEMO", "Iroda", "Probléma", gps = "ismeretlen"))
        assertEquals("Nincs GPS adat", activity.text(R.id.tvGps))
        assertEquals("Nincs megjegyzés.", activity.text(R.id.tvComment))
        assertEquals(Color.RED, activity.findViewById<TextView>(R.id.tvStatus).currentTextColor)

        // Not stored: the server refuses the delete
        activity.findViewById<ImageButton>(R.id.btnDelete).performClick()
        confirmDialog()
        waitFor { ShadowToast.getTextOfLatestToast() == "Hiba: 404" }
        // With a 404 toast shown, the screen must not be finishing: a refused delete keeps it
        // open.
        assertFalse(activity.isFinishing)
    }
}
