// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for
// layout activity_login (kotlinx.android.synthetic.main.activity_login): each finds its view by id.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.alletro.lib.R

val Activity.btn_suivant: View get() = findViewById(R.id.btn_suivant)
val Activity.loginProgressBar: View get() = findViewById(R.id.loginProgressBar)
val Activity.editTextIdentifiant: EditText get() = findViewById(R.id.editTextIdentifiant)
val Activity.editTextMotDePasse: EditText get() = findViewById(R.id.editTextMotDePasse)
