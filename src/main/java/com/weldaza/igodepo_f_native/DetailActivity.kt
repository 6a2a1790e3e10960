/*
 * Shows one report passed in through intent extras and lets the user delete it on the server.
 * onCreate reads every extra, using an empty string when one is missing. It then fills the views,
 * colours the status, decodes the Base64 photo and wires the back and delete buttons. The GPS text
 * is first shown raw; when it holds a comma, a worker thread looks up an address and replaces it.
 * Deletion rebuilds a ReportItemResponse from the same extras after a confirmation dialog, and the
 * screen closes only when the server answers with a success code.
 */
package com.weldaza.igodepo_f_native

import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Geocoder
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import java.util.Locale
import kotlin.concurrent.thread
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DetailActivity : AppCompatActivity() {

    private val DELETE_API_URL = "https://api.example/api/deleteReport?code=YOUR_DELETE_API_KEY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        // UI elemek
        val btnBack = findViewById<ImageButton>(R.id.btnBack)
        val btnDelete = findViewById<ImageButton>(R.id.btnDelete)
        val tvDate = findViewById<TextView>(R.id.tvDate)
        val tvStatus = findViewById<TextView>(R.id.tvStatus)
        val tvLocation = findViewById<TextView>(R.id.tvLocation)
        val tvUser = findViewById<TextView>(R.id.tvUser)
        val tvGps = findViewById<TextView>(R.id.tvGps)
        val tvComment = findViewById<TextView>(R.id.tvComment)
        val ivPhoto = findViewById<ImageView>(R.id.ivPhoto)

        btnBack.setOnClickListener { finish() }

        // 2. Adatok beolvasása (Biztonságos null kezelés)
        val reportDate = intent.getStringExtra("REPORT_DATE") ?: ""
        // Each extra falls back to an empty string, so the view code below never sees null;
        // HistoryActivity puts these same keys when it opens this screen.
        val reportStatus = intent.getStringExtra("REPORT_STATUS") ?: ""
        val reportLocation = intent.getStringExtra("REPORT_LOCATION") ?: ""
        val reportUser = intent.getStringExtra("REPORT_USER") ?: ""
        val reportComment = intent.getStringExtra("REPORT_COMMENT") ?: ""
        val reportGpsRaw = intent.getStringExtra("REPORT_GPS") ?: ""
        val imageBase64 = intent.getStringExtra("REPORT_IMAGE_BASE64") ?: ""

        // 3. Megjelenítés
        tvDate.text = reportDate
        tvStatus.text = reportStatus
        tvLocation.text = reportLocation
        tvUser.text = reportUser
        // An empty comment, including a missing extra, shows a fixed placeholder text instead of a
        // blank field.
        tvComment.text = if (reportComment.isEmpty()) "Nincs megjegyzés." else reportComment

        // GPS kezelése
        tvGps.text = reportGpsRaw
        // A comma only starts the lookup; if parsing or geocoding then fails, the raw value set
        // just above stays on screen.
        if (reportGpsRaw.contains(",")) {
            convertGpsToAddress(reportGpsRaw, tvGps)
        } else {
            // With no comma, e.g. an empty extra, the raw text is overwritten with a fixed no-GPS
            // message.
            tvGps.text = "Nincs GPS adat"
        }

        // Színezés
        if (reportStatus.contains("OK", ignoreCase = true) || reportStatus.contains("Elvégezve", ignoreCase = true)) {
            // The match is a case-insensitive substring test, so "ok" or "done: OK" also get the
            // status_ok colour; every other status, including an empty one, is red.
            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.status_ok))
        } else {
            tvStatus.setTextColor(Color.RED)
        }

        // 4. Kép kezelése
        if (imageBase64.isNotEmpty() && imageBase64.length > 20) {
            // Strings of 20 characters or fewer, the empty default among them, are treated as
            // having no photo; only longer ones are decoded.
            try {
                // Base64.decode throws IllegalArgumentException on malformed input, which lands in
                // the catch and shows the camera icon without the grey tint.
                val decodedString = Base64.decode(imageBase64, Base64.DEFAULT)
                // decodeByteArray returns null when the bytes are not a recognised image, so valid
                // Base64 that is not a picture leaves the view empty rather than showing the icon.
                val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                ivPhoto.setImageBitmap(decodedByte)

                ivPhoto.visibility = View.VISIBLE

                // Removes any tint so the photo shows in its own colours.
                ivPhoto.clearColorFilter()
            } catch (e: Exception) {
                ivPhoto.setImageResource(android.R.drawable.ic_menu_camera)
            }
        } else {
            ivPhoto.setImageResource(android.R.drawable.ic_menu_camera)
            // The placeholder is tinted with the secondary text colour only on this path, not in
            // the catch above.
            ivPhoto.setColorFilter(ContextCompat.getColor(this, R.color.text_secondary))
        }

        // 5. TÖRLÉS Gomb
        btnDelete.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("Jelentés törlése")
                .setMessage("Biztosan törölni szeretnéd ezt a jelentést?")
                .setPositiveButton("Igen, Törlés") { _, _ ->
                    // Objektum létrehozása
                    val itemToDelete = ReportItemResponse(
                        date = reportDate,
                        user = reportUser,
                        location = reportLocation,
                        status = reportStatus,
                        gps = reportGpsRaw,
                        comment = reportComment,
                        imageBase64 = imageBase64
                    )
                    // The body is rebuilt from the extras, so missing fields travel as empty
                    // strings and the full Base64 image is sent along with the other fields.
                    deleteReportFromCloud(itemToDelete)
                }
                .setNegativeButton("Mégse", null)
                .show()
        }
    }

    // --- TÖRLÉS FÜGGVÉNY ---
    private fun deleteReportFromCloud(item: ReportItemResponse) {
        // Retrofit runs the enqueued call off the main thread and on Android delivers these
        // callbacks on the main thread, so the toasts and finish() can run directly.
        NetworkClient.api.deleteReport(item).enqueue(object : Callback<ReportResponse> {
            override fun onResponse(call: Call<ReportResponse>, response: Response<ReportResponse>) {
                if (response.isSuccessful) {
                    Toast.makeText(applicationContext, "✅ Sikeres törlés!", Toast.LENGTH_LONG).show()
                    // The screen closes only on a 2xx response; on an error code or a network
                    // failure it stays open so the user can try again.
                    finish()
                } else {
                    // response.code() is the HTTP status, e.g. a 404 shows "Hiba: 404".
                    Toast.makeText(applicationContext, "Hiba: ${response.code()}", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<ReportResponse>, t: Throwable) {
                Toast.makeText(applicationContext, "Hálózati hiba: ${t.message}", Toast.LENGTH_LONG).show()
            }
        })
    }

    // GPS -> Cím
    private fun convertGpsToAddress(gpsString: String, textView: TextView) {
        // Geocoder.getFromLocation blocks while it looks up the address, so it runs on a new plain
        // thread; nothing stops that thread if the activity closes first.
        thread {
            try {
                val parts = gpsString.split(",")
                if (parts.size >= 2) {
                    val lat = parts[0].trim().toDoubleOrNull()
                    val lng = parts[1].trim().toDoubleOrNull()
                    if (lat != null && lng != null) {
                        val geocoder = Geocoder(this, Locale.getDefault())
                        // Asks for at most one result and shows only the first address line of it.
                        val addresses = geocoder.getFromLocation(lat, lng, 1)
                        if (!addresses.isNullOrEmpty()) {
                            val fullAddress = addresses[0].getAddressLine(0)
                            // Views may only be changed on the UI thread, so the text is set
                            // through runOnUiThread.
                            runOnUiThread { textView.text = fullAddress }
                        }
                    }
                }
            } catch (e: Exception) { e.printStackTrace() }
        }
    }
}
