/*
 * Signs a worker in by company code in two steps. The first button fetches the company's user list
 * and fills the spinner with their names, and the login button checks the chosen name and typed
 * password against that downloaded list. downloadedUsers is the state the two handlers share, so
 * login is refused until a load has succeeded. On success, the user name, the company code from
 * the matched record and a logged-in flag go into "AppPrefs", which the other screens read, and
 * the main menu replaces this screen.
 */
package com.weldaza.igodepo_f_native

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {

    /**
     * Holds the result of the last successful company load; it is replaced on each success and
     * emptied when the server rejects the code.
     */
    var downloadedUsers: List<UserResponse> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val etCompanyId = findViewById<TextInputEditText>(R.id.etCompanyId)
        val btnLoadCompany = findViewById<Button>(R.id.btnLoadCompany)
        val spinnerUsers = findViewById<Spinner>(R.id.spinnerUsers)
        val etPassword = findViewById<TextInputEditText>(R.id.etPassword)
        val btnLogin = findViewById<Button>(R.id.btnLogin)

        // 1. CÉGKÓD BETÖLTÉSE
        btnLoadCompany.setOnClickListener {
            // The code is trimmed and upper-cased, so " abc " is sent as "ABC".
            val companyId = etCompanyId.text.toString().trim().uppercase()

            if (companyId.isEmpty()) {
                Toast.makeText(this, "Írd be a cégkódot!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Disabled while the request is in flight so the code cannot be submitted twice; both
            // callbacks enable it again.
            btnLoadCompany.isEnabled = false
            btnLoadCompany.text = "..."

            // HÍVÁS A CÉGKÓDÉRT
            NetworkClient.api.getCompanyUsers(companyId).enqueue(object : Callback<List<UserResponse>> {
                override fun onResponse(call: Call<List<UserResponse>>, response: Response<List<UserResponse>>) {
                    btnLoadCompany.isEnabled = true
                    btnLoadCompany.text = "OK"

                    if (response.isSuccessful && response.body() != null) {
                        downloadedUsers = response.body()!!

                        if (downloadedUsers.isNotEmpty()) {
                            // Spinner positions follow the order of downloadedUsers, because the
                            // names are mapped without sorting or filtering.
                            val userNames = downloadedUsers.map { it.name }
                            val adapter = ArrayAdapter(this@LoginActivity, android.R.layout.simple_spinner_dropdown_item, userNames)
                            spinnerUsers.adapter = adapter

                            Toast.makeText(applicationContext, "Dolgozók betöltve!", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(applicationContext, "Nincs dolgozó ehhez a kódhoz.", Toast.LENGTH_LONG).show()
                        }
                    } else {
                        // Clearing both the spinner and the list makes the login button refuse
                        // until a valid code is loaded.
                        Toast.makeText(applicationContext, "Hibás cégkód!", Toast.LENGTH_LONG).show()
                        spinnerUsers.adapter = null
                        downloadedUsers = emptyList()
                    }
                }

                override fun onFailure(call: Call<List<UserResponse>>, t: Throwable) {
                    btnLoadCompany.isEnabled = true
                    btnLoadCompany.text = "OK"
                    // A network failure leaves downloadedUsers and the spinner as they were.
                    Toast.makeText(applicationContext, "Hálózati hiba: ${t.message}", Toast.LENGTH_SHORT).show()
                }
            })
        }

        // --- BEJELENTKEZÉS GOMB ---
        btnLogin.setOnClickListener {
            // Refuses to log in before any users are loaded or while the spinner has nothing
            // selected.
            if (downloadedUsers.isNotEmpty() && spinnerUsers.selectedItem != null) {
                val selectedName = spinnerUsers.selectedItem.toString()
                val enteredPass = etPassword.text.toString().trim()
                // The record is looked up by display name; if two users share a name, find returns
                // the first one.
                val matchedUser = downloadedUsers.find { it.name == selectedName }

                if (matchedUser != null && matchedUser.password == enteredPass) {
                    val sharedPref = getSharedPreferences("AppPrefs", MODE_PRIVATE)
                    val editor = sharedPref.edit()

                    editor.putString("userName", matchedUser.name)
                    // The saved company code is the one in the matched record, not the typed text,
                    // and ListActivity and MainMenuActivity read this key.
                    editor.putString("companyId", matchedUser.companyId)
                    editor.putBoolean("isLoggedIn", true)
                    editor.apply()

                    val intent = Intent(this, MainMenuActivity::class.java)
                    startActivity(intent)
                    // Finishing removes the login screen from the back stack, so Back from the
                    // menu does not come here.
                    finish()
                } else {
                    Toast.makeText(this, "Hibás jelszó!", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, "Előbb töltsd be a cégkódot!", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
