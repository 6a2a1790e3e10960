/*
 * Shows the signed-in company's reports in a scrolling list, downloaded from the server each time
 * the screen comes to the foreground and whenever the refresh button is pressed. The company code
 * comes from the shared "AppPrefs" store written at login, and without it the screen only shows a
 * sign-in message. One mutable list is given to the adapter once, then cleared and refilled after
 * each successful download. txtEmpty serves as the loading, empty and error message.
 */
package com.weldaza.igodepo_f_native

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ListActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ReportAdapter
    private lateinit var txtEmpty: TextView
    private lateinit var btnBack: ImageButton
    private lateinit var btnRefresh: ImageButton
    private lateinit var btnExport: ImageButton

    /**
     * Never reassigned: each successful load clears and refills this same list instance, the one
     * given to the adapter in onCreate.
     */
    private val reportList = mutableListOf<ReportItemResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)

        recyclerView = findViewById(R.id.recyclerView)
        txtEmpty = findViewById(R.id.txtEmpty)
        btnBack = findViewById(R.id.btnBack)
        btnRefresh = findViewById(R.id.btnRefresh)
        btnExport = findViewById(R.id.btnExport)

        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = ReportAdapter(reportList)
        recyclerView.adapter = adapter

        // Gombok
        btnBack.setOnClickListener { finish() }
        // onCreate does not load data itself; the first load comes from onResume, which always
        // follows onCreate.
        btnRefresh.setOnClickListener { loadDataFromCloud() }

        btnExport.setOnClickListener {
            Toast.makeText(this, "Excel export a felhő adatokból hamarosan...", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reloading here means that returning from any other screen fetches a fresh list.
     */
    override fun onResume() {
        super.onResume()
        loadDataFromCloud()
    }

    private fun loadDataFromCloud() {
        val prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE)
        val myCompanyId = prefs.getString("companyId", "")

        // A missing key yields "" and a stored null yields null, and both stop here before any
        // network call.
        if (myCompanyId.isNullOrEmpty()) {
            Toast.makeText(this, "Nincs cégkód! Kérlek lépj be újra.", Toast.LENGTH_LONG).show()
            txtEmpty.text = "Nincs bejelentkezve"
            txtEmpty.visibility = View.VISIBLE
            return
        }

        txtEmpty.text = "Adatok betöltése a felhőből..."
        txtEmpty.visibility = View.VISIBLE
        // Stays disabled until one of the callbacks runs, so repeated taps cannot queue
        // overlapping requests from this button.
        btnRefresh.isEnabled = false

        // HÍVÁS A NETWORKCLIENT SEGÍTSÉGÉVEL
        NetworkClient.api.getCompanyReports(myCompanyId).enqueue(object : Callback<List<ReportItemResponse>> {
            override fun onResponse(call: Call<List<ReportItemResponse>>, response: Response<List<ReportItemResponse>>) {
                // On Android, Retrofit delivers these callbacks on the main thread, so views can
                // be changed directly.
                btnRefresh.isEnabled = true
                if (response.isSuccessful && response.body() != null) {
                    val cloudData = response.body()!!

                    reportList.clear()
                    reportList.addAll(cloudData)

                    // A successful but empty body gets its own message, and a non-empty one hides
                    // the label.
                    if (reportList.isEmpty()) {
                        txtEmpty.text = "Nincs jelentés ehhez a céghez."
                        txtEmpty.visibility = View.VISIBLE
                    } else {
                        txtEmpty.visibility = View.GONE
                    }
                    adapter.notifyDataSetChanged()
                } else {
                    // The label is still visible from the loading step, and the rows shown before
                    // stay on screen.
                    txtEmpty.text = "Szerver hiba."
                    Toast.makeText(applicationContext, "Hiba: ${response.code()}", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<List<ReportItemResponse>>, t: Throwable) {
                btnRefresh.isEnabled = true
                txtEmpty.text = "Hálózati hiba."
                Toast.makeText(applicationContext, "Nem sikerült csatlakozni: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
