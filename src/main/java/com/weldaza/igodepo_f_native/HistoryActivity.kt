/*
 * Lists the reports of the user's company in a RecyclerView, fetched from the server with the
 * company id kept in shared preferences. reportList is the one list that both the activity and its
 * adapter read. The load and delete callbacks change it in place and then tell the adapter what
 * changed. The list is fetched when the screen is created and when the refresh button is pressed.
 * Tapping a row opens DetailActivity with the row's fields as extras. The row's bin button asks
 * for confirmation, deletes the report on the server and removes the row only after a success
 * response.
 */
package com.weldaza.igodepo_f_native

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryActivity : AppCompatActivity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ReportAdapter
    /**
     * Changed only by the load and delete callbacks; the adapter holds a reference to this same
     * list, so it must be changed in place and never replaced.
     */
    private val reportList = mutableListOf<ReportItemResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)

        recyclerView = findViewById(R.id.recyclerViewHistory)
        val btnBack = findViewById<ImageButton>(R.id.btnBack)
        val btnRefresh = findViewById<ImageButton>(R.id.btnRefresh)

        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = ReportAdapter(reportList)
        recyclerView.adapter = adapter

        btnBack.setOnClickListener { finish() }

        // Frissítés gomb logikája
        btnRefresh.setOnClickListener {
            loadDataFromCloud()
        }

        // Induláskor betöltés
        loadDataFromCloud()
    }

    private fun loadDataFromCloud() {
        val prefs = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        val myCompanyId = prefs.getString("companyId", "") ?: ""

        // A missing key and a stored empty string both stop here with a toast, sending no request
        // and leaving the current rows as they are.
        if (myCompanyId.isEmpty()) {
            Toast.makeText(this, "Hiba: Nincs cégkód!", Toast.LENGTH_SHORT).show()
            return
        }

        // The callbacks run on the main thread, so they can change the list and notify the adapter
        // directly.
        NetworkClient.api.getCompanyReports(myCompanyId).enqueue(object : Callback<List<ReportItemResponse>> {
            override fun onResponse(call: Call<List<ReportItemResponse>>, response: Response<List<ReportItemResponse>>) {
                // A success code with no body, e.g. 204, falls to the error toast showing that
                // code.
                if (response.isSuccessful && response.body() != null) {
                    // Clearing before adding replaces the whole content, so rows removed on the
                    // server vanish and new ones appear; notifyDataSetChanged then rebinds every
                    // visible row.
                    reportList.clear()
                    reportList.addAll(response.body()!!)
                    adapter.notifyDataSetChanged()
                } else {
                    Toast.makeText(applicationContext, "Hiba: ${response.code()}", Toast.LENGTH_SHORT).show()
                }
            }
            override fun onFailure(call: Call<List<ReportItemResponse>>, t: Throwable) {
                Toast.makeText(applicationContext, "Hálózati hiba: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun deleteReportFromCloud(item: ReportItemResponse) {
        NetworkClient.api.deleteReport(item).enqueue(object : Callback<ReportResponse> {
            override fun onResponse(call: Call<ReportResponse>, response: Response<ReportResponse>) {
                if (response.isSuccessful) {
                    Toast.makeText(applicationContext, "✅ Sikeres törlés!", Toast.LENGTH_SHORT).show()
                    // Azonnali UI frissítés:
                    // the row is looked up now, as the list may have changed since the tap (a refresh
                    // or another delete); a refresh may also have dropped it already.
                    val position = reportList.indexOf(item)
                    if (position >= 0) {
                        reportList.removeAt(position)
                        // notifyItemRemoved animates just this row and shifts the positions of the
                        // rows after it, without rebinding the whole list.
                        adapter.notifyItemRemoved(position)
                    }
                } else {
                    // On a failed delete the row stays in the list.
                    Toast.makeText(applicationContext, "Hiba a törléskor", Toast.LENGTH_SHORT).show()
                }
            }
            override fun onFailure(call: Call<ReportResponse>, t: Throwable) {
                Toast.makeText(applicationContext, "Hiba: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * An inner class so its holders can call the activity's deleteReportFromCloud; items is the
     * activity's reportList, so getItemCount follows every change made to it.
     */
    inner class ReportAdapter(private val items: List<ReportItemResponse>) : RecyclerView.Adapter<ReportAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_report, parent, false)
            return ViewHolder(view)
        }

        /**
         * Holders are recycled, so each bind sets every field and the status colour again;
         * otherwise a previous row's colour could remain.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.tvDate.text = item.date
            holder.tvLocation.text = item.location
            holder.tvUser.text = item.user
            holder.tvStatus.text = item.status

            // This is the same status rule and colour as DetailActivity.
            if (item.status.contains("OK", true) || item.status.contains("Elvégezve", true)) {
                holder.tvStatus.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.status_ok))
            } else {
                holder.tvStatus.setTextColor(Color.RED)
            }
        }

        override fun getItemCount() = items.size

        /**
         * Listeners are attached once per holder and read adapterPosition at click time, because
         * the row a holder shows changes as it is recycled and as rows are removed.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvDate: TextView = view.findViewById(R.id.tvDate)
            val tvStatus: TextView = view.findViewById(R.id.tvStatus)
            val tvLocation: TextView = view.findViewById(R.id.tvLocation)
            val tvUser: TextView = view.findViewById(R.id.tvUser)
            val btnDelete: ImageButton = view.findViewById(R.id.btnDelete)

            init {
                // Kattintás -> Részletek
                view.setOnClickListener {
                    val position = adapterPosition
                    // adapterPosition is NO_POSITION while the row is being removed or a layout
                    // update is pending, and such clicks are ignored.
                    if (position != RecyclerView.NO_POSITION) {
                        val item = items[position]
                        // The extra keys must match the ones DetailActivity reads; an absent image
                        // is passed as an empty string, which DetailActivity treats as having no
                        // photo.
                        val intent = Intent(view.context, DetailActivity::class.java)
                        intent.putExtra("REPORT_DATE", item.date)
                        intent.putExtra("REPORT_LOCATION", item.location)
                        intent.putExtra("REPORT_USER", item.user)
                        intent.putExtra("REPORT_STATUS", item.status)
                        intent.putExtra("REPORT_COMMENT", item.comment)
                        intent.putExtra("REPORT_GPS", item.gps)
                        intent.putExtra("REPORT_IMAGE_BASE64", item.imageBase64 ?: "")
                        view.context.startActivity(intent)
                    }
                }

                // Kuka gomb -> Törlés
                btnDelete.setOnClickListener {
                    val currentPosition = adapterPosition
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        // The dialog shows this report's location so the user can tell which row
                        // is about to be deleted.
                        val item = items[currentPosition]
                        AlertDialog.Builder(view.context)
                            .setTitle("Törlés")
                            .setMessage("Biztosan törölni szeretnéd?\n\n${item.location}")
                            .setPositiveButton("Igen") { _, _ ->
                                deleteReportFromCloud(item)
                            }
                            .setNegativeButton("Mégse", null)
                            .show()
                    }
                }
            }
        }
    }
}
