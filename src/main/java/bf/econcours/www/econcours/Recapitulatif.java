/*
 * Shows a read-only summary of a registration taken from intent extras, before moving on to
 * payment. Most values go straight from extras into TextViews. The establishment and diploma
 * reference are passed through Tools.removeAccentsAndUppercase, and the diploma title comes from
 * the JSON stored in the "info_form" preference. The four id values are kept in TextViews built in
 * code that are never added to the layout. "Précédent" closes the screen and "Suivant" opens
 * Payement; nothing is sent from here.
 */
package bf.econcours.www.econcours;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bf.econcours.www.payement.Payement;
import bf.econcours.www.utils.Tools;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Recapitulatif extends AppCompatActivity {
    /**
     * The Id views hold identifiers alongside their labels; the others are bound to the layout.
     */
    TextView textViewConcours, textViewIdConcours, textViewCentre, textViewIdCentre,textViewNom,
            textViewPrenom, textViewSexe, textViewDateNaissance, textViewLieuNaissance,textViewDateCnib,
            textViewCnib, textViewTel1, textViewTel2, textViewMail, textViewEtablissement, textViewReference,
            textViewDateDiplome, textViewNiveau, textViewIdNiveau, textViewDomaine, textViewIdDomaine,
            textViewIntitule;
    RequestBody requests;
    private Button btnRecapPrec, btnRecapSuiv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recapitulatif);

        //Ajout du bouton home dans la page
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Récupération de l'intent avec les extras
        Intent intent = getIntent();
        //Recherche des widgets
        textViewConcours = (TextView) findViewById(R.id.id_recap_concours);
        // Built with the application context and never attached to the view tree, so the id is
        // stored but never displayed.
        textViewIdConcours = new TextView(getApplicationContext());
        textViewCentre = (TextView) findViewById(R.id.id_recap_centre);
        textViewIdCentre = new TextView(getApplicationContext());
        textViewNom = (TextView) findViewById(R.id.id_recap_nom);
        textViewPrenom = (TextView) findViewById(R.id.id_recap_prenom);
        textViewSexe = (TextView) findViewById(R.id.id_recap_sexe);
        textViewDateNaissance = (TextView) findViewById(R.id.id_recap_date_naissance);
        textViewLieuNaissance = (TextView) findViewById(R.id.id_recap_lieu_naissance);
        textViewCnib = (TextView) findViewById(R.id.id_recap_cnib);
        textViewDateCnib = (TextView) findViewById(R.id.id_recap_date_cnib);
        textViewTel1 = (TextView) findViewById(R.id.id_recap_tel1);
        textViewTel2 = (TextView) findViewById(R.id.id_recap_tel2);
        textViewMail = (TextView) findViewById(R.id.id_recap_mail);
        textViewEtablissement = (TextView) findViewById(R.id.id_recap_etablissement);
        textViewReference = (TextView) findViewById(R.id.id_recap_reference);
        textViewDateDiplome = (TextView) findViewById(R.id.id_recap_date_diplome);

        textViewNiveau = (TextView) findViewById(R.id.id_recap_niveau);
        textViewIdNiveau = new TextView(getApplicationContext());
        textViewDomaine = (TextView) findViewById(R.id.id_recap_domaine);
        textViewIdDomaine = new TextView(getApplicationContext());
        textViewIntitule = (TextView) findViewById(R.id.id_recap_intitule);

        //Affectation
        textViewConcours.setText(intent.getStringExtra("lb_concours"));
        textViewIdConcours.setText(intent.getStringExtra("id_concours"));

        textViewCentre.setText(intent.getStringExtra("lb_centre"));
        textViewIdCentre.setText(intent.getStringExtra("id_centre"));

        textViewNom.setText(intent.getStringExtra("e_nom"));
        textViewPrenom.setText(intent.getStringExtra("e_prenom"));
        textViewSexe.setText(intent.getStringExtra("e_sexe"));
        textViewDateNaissance.setText(intent.getStringExtra("e_date_naissance"));
        textViewLieuNaissance.setText(intent.getStringExtra("e_lieu_naissance"));

        textViewCnib.setText(intent.getStringExtra("e_cnib1"));
        textViewDateCnib.setText(intent.getStringExtra("e_date_cnib"));

        textViewTel1.setText(intent.getStringExtra("e_tel1"));
        textViewTel2.setText(intent.getStringExtra("e_tel2"));
        textViewMail.setText(intent.getStringExtra("e_e_mail"));

        // Only these two fields are normalized; other text is shown exactly as received.
        textViewEtablissement.setText(Tools.removeAccentsAndUppercase(intent.getStringExtra("e_etablissement")));
        textViewReference.setText(Tools.removeAccentsAndUppercase(intent.getStringExtra("e_ref_diplome")));
        textViewDateDiplome.setText(intent.getStringExtra("e_date_diplome"));

        textViewNiveau.setText(intent.getStringExtra("lb_niveau"));
        textViewIdNiveau.setText(intent.getStringExtra("id_niveau"));
        textViewDomaine.setText(intent.getStringExtra("lb_domaine"));
        textViewIdDomaine.setText(intent.getStringExtra("id_domaine"));

        try {
            // The diploma title is read from the saved form rather than from the extras. A missing
            // key or malformed JSON raises a JSONException, which is logged and leaves the title
            // unset.
            JSONObject infoFormJson = new JSONObject(Tools.getFromPreferences(getApplicationContext(),"info_form"));
            textViewIntitule.setText(infoFormJson.get("e_intitule_diplome").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Boutons précédent et suivant
        btnRecapPrec = (Button) findViewById(R.id.id_btn_recap_prec);
        btnRecapSuiv = (Button) findViewById(R.id.id_btn_recap_suiv);

        //Ecouteurs sur les boutons
        btnRecapPrec.setOnClickListener(clickBtnSuivPrec);
        btnRecapSuiv.setOnClickListener(clickBtnSuivPrec);
    }
    //Evennement
    View.OnClickListener clickBtnSuivPrec = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()){
                case R.id.id_btn_recap_prec:
                    // Finishing returns to the previous screen of the registration flow.
                    finish();
                    break;
                case R.id.id_btn_recap_suiv:
                    //aller vers la page de paiement
                    intent = new Intent(getApplicationContext(), Payement.class);
                    startActivity(intent);
                    break;
            }
        }
    };
    //Méthode onCreateOptionsMenu() pour remplir le menu avec des items
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the same R.menu.menu used by the question list screen, giving the shared item
        // that leads back to the main screen.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                // The Up button behaves like the system back button.
                onBackPressed();
                break;
            case R.id.id_menu:
                Intent intent = new Intent(getApplicationContext(), IdentiteCandidat.class);
                startActivity(intent);
                // Opening the main screen also closes this summary.
                finish();
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
