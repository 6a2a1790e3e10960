/*
 * Form for filing a report: the user types a location, picks a status, adds a comment and
 * optionally a camera thumbnail and the device's last known position. Save then sends a
 * ReportRequest through NetworkClient.api and closes the screen on success. The camera and
 * permission callbacks only fill imageBase64 and gps. Save reads those fields together with the
 * company and user kept in "AppPrefs". Both launchers are registered in field initialisers, before
 * the activity starts, as the Activity Result API requires.
 */
package com.weldaza.igodepo_f_native

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.LocationManager
import android.os.Bundle
import android.util.Base64
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ReportActivity : AppCompatActivity() {

    private lateinit var ivPhoto: ImageView
    private lateinit var txtGpsInfo: TextView

    // A fotó Base64-ben és a GPS "lat, lng" alakban, ahogy a DetailActivity olvassa; üres, ha nincs
    private var imageBase64 = ""
    /**
     * Changed only when refreshGps finds a location. A later refresh that finds none leaves the
     * old value here while the screen shows no data.
     */
    private var gps = ""

    // Kamera: a kép bélyegképként érkezik vissza
    private val takePhotoLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicturePreview()
    ) { bitmap: Bitmap? ->
        if (bitmap != null) {
            ivPhoto.setImageBitmap(bitmap)
            val stream = ByteArrayOutputStream()
            // A null bitmap, as on cancel, skips this block and keeps any earlier photo.
            // Base64.DEFAULT breaks the text into lines, which Base64.DEFAULT decoding accepts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
            imageBase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
        }
    }

    /**
     * Launched only from refreshGps when fine location is missing. On grant it calls refreshGps
     * again, which then passes the check.
     */
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            refreshGps()
        } else {
            Toast.makeText(this, "Nincs engedély a helymeghatározáshoz!", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)

        val btnBack = findViewById<ImageButton>(R.id.btnBack)
        val etLocation = findViewById<EditText>(R.id.etLocation)
        val rgStatus = findViewById<RadioGroup>(R.id.rgStatus)
        val etComment = findViewById<EditText>(R.id.etComment)
        val btnTakePhoto = findViewById<Button>(R.id.btnTakePhoto)
        val btnGpsRefresh = findViewById<ImageButton>(R.id.btnGpsRefresh)
        val btnSave = findViewById<Button>(R.id.btnSave)
        ivPhoto = findViewById(R.id.ivPhoto)
        txtGpsInfo = findViewById(R.id.txtGpsInfo)

        btnBack.setOnClickListener { finish() }
        btnTakePhoto.setOnClickListener { takePhotoLauncher.launch(null) }
        btnGpsRefresh.setOnClickListener { refreshGps() }

        // --- MENTÉS ---
        btnSave.setOnClickListener {
            val location = etLocation.text.toString().trim()
            // The text is trimmed first, so blank input is refused and no request is sent.
            if (location.isEmpty()) {
                Toast.makeText(this, "Add meg a helyszínt!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE)
            // Missing preference keys give empty strings, so a report is still sent with an empty
            // companyId or user.
            val report = ReportRequest(
                companyId = prefs.getString("companyId", "") ?: "",
                date = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(Date()),
                user = prefs.getString("userName", "") ?: "",
                location = location,
                status = if (rgStatus.checkedRadioButtonId == R.id.rbDone) "Elvégezve" else "Probléma",
                gps = gps,
                comment = etComment.text.toString().trim(),
                imageBase64 = imageBase64
            )

            // enqueue runs the call off the main thread. NetworkClient posts both callbacks back
            // to the main thread, where Toast and finish are allowed.
            NetworkClient.api.addReport(report).enqueue(object : Callback<ReportResponse> {
                override fun onResponse(call: Call<ReportResponse>, response: Response<ReportResponse>) {
                    if (response.isSuccessful) {
                        Toast.makeText(applicationContext, "✅ Jelentés elmentve!", Toast.LENGTH_LONG).show()
                        // Only a 2xx reply closes the form. Other codes show the code and keep the
                        // entries for another try.
                        finish()
                    } else {
                        Toast.makeText(applicationContext, "Hiba: ${response.code()}", Toast.LENGTH_LONG).show()
                    }
                }

                override fun onFailure(call: Call<ReportResponse>, t: Throwable) {
                    Toast.makeText(applicationContext, "Hálózati hiba: ${t.message}", Toast.LENGTH_LONG).show()
                }
            })
        }
    }

    // GPS: az eszköz utolsó ismert helye
    private fun refreshGps() {
        // Without the permission it asks and returns, and the launcher callback re-enters this
        // method once permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            return
        }
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Only cached fixes are read: GPS first, then network. Null from both shows the no-data
        // text.
        val location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (location != null) {
            // Uses Double's toString, so 47.5 and 19.04 become "47.5, 19.04".
            gps = "${location.latitude}, ${location.longitude}"
            txtGpsInfo.text = gps
        } else {
            txtGpsInfo.text = "Nincs GPS adat"
        }
    }
}
