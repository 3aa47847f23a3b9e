// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for
// layout activity_ajout (kotlinx.android.synthetic.main.activity_ajout): each finds its view by id.
package kotlinx.android.synthetic.main.activity_ajout

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alletro.lib.R

/**
 * Each access here calls findViewById again, whereas the plugin's accessors cache views already
 * found in the activity.
 */
val Activity.ajout_spinner_axe: View get() = findViewById(R.id.ajout_spinner_axe)
val Activity.ajout_spinner_value_axe: View get() = findViewById(R.id.ajout_spinner_value_axe)
val Activity.ajout_spinner_dossier: View get() = findViewById(R.id.ajout_spinner_dossier)
val Activity.ajout_spinner_nature: View get() = findViewById(R.id.ajout_spinner_nature)
val Activity.ajout_progresseAjoutActivity: View get() = findViewById(R.id.ajout_progresseAjoutActivity)
val Activity.my_input_nom: EditText get() = findViewById(R.id.my_input_nom)
val Activity.my_axe_spinner: EditText get() = findViewById(R.id.my_axe_spinner)
val Activity.my_valeur_spinner: EditText get() = findViewById(R.id.my_valeur_spinner)
val Activity.my_dossier_spinner: EditText get() = findViewById(R.id.my_dossier_spinner)
val Activity.my_nature_spinner: EditText get() = findViewById(R.id.my_nature_spinner)
val Activity.my_dossier_spinner_text: TextView get() = findViewById(R.id.my_dossier_spinner_text)
val Activity.text_scan_error: TextView get() = findViewById(R.id.text_scan_error)
val Activity.imgBack: View get() = findViewById(R.id.imgBack)
val Activity.imgValidate: View get() = findViewById(R.id.imgValidate)
val Activity.ic_more_dossier: View get() = findViewById(R.id.ic_more_dossier)
val Activity.ic_more_axe: View get() = findViewById(R.id.ic_more_axe)
val Activity.ic_more_valeur: View get() = findViewById(R.id.ic_more_valeur)
val Activity.ic_search_axe: View get() = findViewById(R.id.ic_search_axe)
val Activity.ic_search_valeur: View get() = findViewById(R.id.ic_search_valeur)
val Activity.divider_axe: View get() = findViewById(R.id.divider_axe)
val Activity.divider_valeur: View get() = findViewById(R.id.divider_valeur)
val Activity.my_nature_spinner_btn: View get() = findViewById(R.id.my_nature_spinner_btn)
