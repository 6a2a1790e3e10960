/*
 * Manages a list of local user names with passwords, all kept in the "IgodepoPrefs" shared
 * preferences. onCreate binds the views and loads the saved names into usersList, then wraps that
 * same list in the adapter. addUser and deleteUser change usersList, write it back as a string set
 * and call notifyDataSetChanged so the ListView redraws. Each password is stored only as a salted
 * PBKDF2 hash, and each row's delete button asks for confirmation before calling deleteUser.
 */
package com.weldaza.igodepo_f_native

import android.content.Context
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class UserActivity : AppCompatActivity() {

    private lateinit var etNewUser: EditText
    private lateinit var etNewPass: EditText
    private lateinit var btnAddUser: Button
    private lateinit var listViewUsers: ListView
    private lateinit var btnBack: ImageButton

    /**
     * The adapter holds this same list object, so any change made here shows once
     * notifyDataSetChanged is called.
     */
    private val usersList = mutableListOf<String>()
    private lateinit var adapter: UserListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_users)

        etNewUser = findViewById(R.id.etNewUser)
        etNewPass = findViewById(R.id.etNewPass)
        btnAddUser = findViewById(R.id.btnAddUser)
        listViewUsers = findViewById(R.id.listViewUsers)
        btnBack = findViewById(R.id.btnBack)

        btnBack.setOnClickListener { finish() }

        loadUsers()
        // addUser and deleteUser both use adapter, so it must be assigned here, before any click
        // handler can run.
        adapter = UserListAdapter(this, usersList)
        listViewUsers.adapter = adapter

        btnAddUser.setOnClickListener {
            val newName = etNewUser.text.toString().trim()
            val newPass = etNewPass.text.toString().trim()

            // Both fields are trimmed first, so input made only of spaces counts as empty.
            if (newName.isNotEmpty() && newPass.isNotEmpty()) {
                // The duplicate check is an exact, case-sensitive match, so "Anna" and "anna" can
                // both exist.
                if (usersList.contains(newName)) {
                    Toast.makeText(this, "Ez a felhasználó már létezik!", Toast.LENGTH_SHORT).show()
                } else {
                    // itt kell elmenteni jelszóval együtt
                    addUser(newName, newPass)

                    etNewUser.text.clear()
                    etNewPass.text.clear()
                    Toast.makeText(this, "Felhasználó hozzáadva!", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, "Kérlek töltsd ki mindkét mezőt!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun loadUsers() {
        val prefs = getSharedPreferences("IgodepoPrefs", MODE_PRIVATE)
        // The stored set has no order, so names are sorted for display, e.g. {"bob","Anna"}
        // becomes ["Anna","bob"].
        val savedSet = prefs.getStringSet("USERS_LIST", emptySet()) ?: emptySet()
        usersList.clear()
        usersList.addAll(savedSet.sorted())
    }

    private fun addUser(name: String, pass: String) {
        val prefs = getSharedPreferences("IgodepoPrefs", MODE_PRIVATE)
        val editor = prefs.edit()

        // Lista bővítése
        usersList.add(name)

        // Csak a nevet mentjük a listában
        editor.putStringSet("USERS_LIST", usersList.toSet())

        // A jelszónak csak a sózott PBKDF2 hash-ét mentjük, külön kulcsban: USER_PASS_<név> -> só:hash (Base64)
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        // 100,000 iterations with a 256-bit key length give a 32-byte hash, and a new random
        // 16-byte salt is drawn for each user.
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(PBEKeySpec(pass.toCharArray(), salt, 100_000, 256)).encoded
        // The value is the Base64 salt, a colon, then the Base64 hash. The Base64 alphabet has no
        // colon, so the first colon splits the two parts.
        editor.putString("USER_PASS_$name", Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP))

        // apply saves in the background, and usersList is already updated, so the screen does not
        // wait for the write.
        editor.apply()
        adapter.notifyDataSetChanged()
    }

    fun deleteUser(name: String) {
        val prefs = getSharedPreferences("IgodepoPrefs", MODE_PRIVATE)
        val editor = prefs.edit()

        // 1. Töröljük a listából a nevet
        usersList.remove(name)
        // The whole set is rewritten from the list, so the name is dropped from storage as well as
        // from memory.
        editor.putStringSet("USERS_LIST", usersList.toSet())

        // 2. Töröljük a hozzá tartozó jelszót is
        editor.remove("USER_PASS_$name")

        // The name-set update and the password removal are applied together in one edit.
        editor.apply()
        adapter.notifyDataSetChanged()
        Toast.makeText(this, "Törölve!", Toast.LENGTH_SHORT).show()
    }

    // Belső adapter osztály
    inner class UserListAdapter(context: Context, private val items: List<String>) :
        ArrayAdapter<String>(context, 0, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: layoutInflater.inflate(R.layout.item_user_list, parent, false)

            val tvName = view.findViewById<TextView>(R.id.tvUserName)
            val btnDel = view.findViewById<ImageButton>(R.id.btnDeleteUser)

            val name = items[position]
            tvName.text = name

            // The listener is set again on each bind, so a reused row deletes the name at its
            // current position.
            btnDel.setOnClickListener {
                AlertDialog.Builder(this@UserActivity)
                    .setTitle("Törlés")
                    .setMessage("Biztosan törlöd a felhasználót: $name?")
                    .setPositiveButton("Igen") { _, _ -> deleteUser(name) }
                    .setNegativeButton("Mégse", null)
                    .show()
            }

            return view
        }
    }
}
