/*
 * Main menu that opens the report and history screens, logs out, and exports the company's reports
 * to a CSV file the user places. Export is a chain: startExportProcess downloads the reports into
 * dataToExport and launches the system save-document picker with a timestamped name. The picker's
 * result then calls writeFileToUri, which writes that same list. dataToExport carries the data
 * across the picker and sits in the companion object so it outlives recreation of the activity.
 * Logout wipes every "AppPrefs" value and restarts at the login screen in a fresh task.
 */
package com.weldaza.igodepo_f_native

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainMenuActivity : AppCompatActivity() {

    companion object {
        // Ideiglenes tároló az adatoknak, amíg a felhasználó dönt a mentésről; a companion objectben
        // megmarad, ha a képernyő közben újra létrejön (pl. elforgatáskor)
        private var dataToExport: List<ReportItemResponse> = emptyList()
    }

    // Ez a launcher indítja el a rendszer FÁJLVÁLASZTÓJÁT
    private val createFileLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("text/csv")
    ) { uri: Uri? ->
        if (uri != null) {
            // The URI is null when the user cancels the picker, and then nothing is written.
            writeFileToUri(uri)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_menu)

        findViewById<CardView>(R.id.cardNewReport).setOnClickListener {
            startActivity(Intent(this, ReportActivity::class.java))
        }

        findViewById<CardView>(R.id.cardHistory).setOnClickListener {
            startActivity(Intent(this, HistoryActivity::class.java))
        }

        // ITT INDUL AZ EXPORTÁLÁS
        findViewById<CardView>(R.id.cardExport).setOnClickListener {
            // Each tap starts a new download; the picker opens only after a download succeeds with
            // at least one report.
            startExportProcess()
        }

        findViewById<View>(R.id.btnLogout).setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("Kilépés")
                .setMessage("Biztosan ki szeretnél lépni?")
                .setPositiveButton("Igen") { _, _ ->
                    val prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE)
                    // clear removes every key, including companyId and isLoggedIn, not just the
                    // user's name.
                    prefs.edit().clear().apply()
                    val intent = Intent(this, LoginActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK drops the whole back stack, so Back from
                    // the login screen cannot reach the menu or earlier screens.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                }
                .setNegativeButton("Mégse", null)
                .show()
        }
    }

    // 1. LÉPÉS: Adatok letöltése a szerverről
    private fun startExportProcess() {
        Toast.makeText(this, "Adatok letöltése...", Toast.LENGTH_SHORT).show()
        // A missing code becomes "", and the request is still sent with it.
        val companyId = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("companyId", "") ?: ""

        NetworkClient.api.getCompanyReports(companyId).enqueue(object : Callback<List<ReportItemResponse>> {
            override fun onResponse(call: Call<List<ReportItemResponse>>, response: Response<List<ReportItemResponse>>) {
                if (response.isSuccessful && response.body() != null) {
                    // Stored before the picker opens because writeFileToUri runs later, from the
                    // picker's result, and reads this field.
                    dataToExport = response.body()!!

                    if (dataToExport.isNotEmpty()) {
                        // 2. LÉPÉS: Ha van adat, mehet a mentés neve
                        val timestamp = SimpleDateFormat("yyyyMMdd_HHmm", Locale.getDefault()).format(Date())
                        // The pattern gives an eight-digit day, an underscore and a four-digit
                        // time, so names sort in time order but repeat within the same minute.
                        val fileName = "Jelentesek_${timestamp}.csv"

                        // Megjelenítjük a Mentés ablakot
                        createFileLauncher.launch(fileName)
                    } else {
                        Toast.makeText(applicationContext, "Nincs exportálható adat.", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(applicationContext, "Hiba a letöltésnél: ${response.code()}", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<List<ReportItemResponse>>, t: Throwable) {
                Toast.makeText(applicationContext, "Hálózati hiba: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    // 3. LÉPÉS: Adatok kiírása a kiválasztott helyre
    private fun writeFileToUri(uri: Uri) {
        // Sortörés és ';' nélkül, hogy minden mező a saját oszlopában maradjon
        fun clean(text: String) = text.replace("\n", " ").replace(";", ",")

        try {
            contentResolver.openOutputStream(uri)?.use { outputStream ->
                // UTF-8 BOM
                outputStream.write(0xEF)
                outputStream.write(0xBB)
                outputStream.write(0xBF)

                // Fejléc
                val header = "Dátum;Felhasználó;Helyszín;Státusz;Megjegyzés;GPS\n"
                // Kotlin's toByteArray encodes as UTF-8 by default, which matches the marker bytes
                // written before it, so the accented headers read correctly.
                outputStream.write(header.toByteArray())

                // Adatsorok
                for (item in dataToExport) {
                    // Only user, location and comment pass through clean; for example "Hall
                    // A;\nGate" becomes "Hall A, Gate". Date, status and gps are written as
                    // received.
                    val row = "${item.date};${clean(item.user)};${clean(item.location)};${item.status};${clean(item.comment)};${item.gps}\n"
                    outputStream.write(row.toByteArray())
                }
            }
            // Shown once the block above has finished without an exception.
            Toast.makeText(this, "Sikeres mentés!", Toast.LENGTH_LONG).show()

        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception from opening or writing the stream ends up here as a toast instead of
            // crashing the activity.
            Toast.makeText(this, "Hiba a mentés során: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
