/*
 * Binds a fixed list to item_report rows with date, location, user and a coloured status. A tap
 * passes the report's fields as "REPORT_" extras. The adapter has no way to replace its list, so
 * new data needs a new adapter.
 */
package com.weldaza.igodepo_f_native

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

// Csak olvasható lista (ListActivity): a sor megnyitja a részleteket, törlés gomb nincs.
class ReportAdapter(private val items: List<ReportItemResponse>) : RecyclerView.Adapter<ReportAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_report, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tvDate.text = item.date
        holder.tvLocation.text = item.location
        holder.tvUser.text = item.user
        holder.tvStatus.text = item.status

        // Case-insensitive substring match. A status containing "OK" or "Elvégezve" in any case
        // gets status_ok, and every other status, such as "Probléma", is red.
        if (item.status.contains("OK", true) || item.status.contains("Elvégezve", true)) {
            holder.tvStatus.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.status_ok))
        } else {
            holder.tvStatus.setTextColor(Color.RED)
        }
    }

    override fun getItemCount() = items.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDate: TextView = view.findViewById(R.id.tvDate)
        val tvStatus: TextView = view.findViewById(R.id.tvStatus)
        val tvLocation: TextView = view.findViewById(R.id.tvLocation)
        val tvUser: TextView = view.findViewById(R.id.tvUser)

        init {
            // Hidden once, when the holder is created. Holders come only from onCreateViewHolder,
            // so every rebound row also stays without the button.
            view.findViewById<ImageButton>(R.id.btnDelete).visibility = View.GONE

            // Kattintás -> Részletek
            view.setOnClickListener {
                // Read at click time because the holder may have been rebound to another row since
                // binding. NO_POSITION, as while a row is being removed, ignores the tap.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val item = items[position]
                    val intent = Intent(view.context, DetailActivity::class.java)
                    intent.putExtra("REPORT_DATE", item.date)
                    intent.putExtra("REPORT_LOCATION", item.location)
                    intent.putExtra("REPORT_USER", item.user)
                    intent.putExtra("REPORT_STATUS", item.status)
                    intent.putExtra("REPORT_COMMENT", item.comment)
                    intent.putExtra("REPORT_GPS", item.gps)
                    // This keeps the extra a String even for a report stored without a photo.
                    intent.putExtra("REPORT_IMAGE_BASE64", item.imageBase64 ?: "")
                    view.context.startActivity(intent)
                }
            }
        }
    }
}
