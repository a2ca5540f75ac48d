/*
 * Runs a four-step registration form for one competition, prefilled from a candidate profile
 * stored as JSON in preferences. onCreate binds the views and fills the spinners from static lists
 * on ConcoursOuverts and from year ranges. It then calls initialisationDonnees, which copies the
 * profile into fields that are mostly locked. One click listener shows and hides the step boxes
 * and progress bars, and a Next button moves on only when its verif method and the Tools format
 * checks pass, turning spinner positions into dates along the way. Three listeners cap the
 * February day on the birth, CNIB and diploma dates, and another records the chosen centre, domain
 * and level ids and labels; the last step writes every value into an Intent for Recapitulatif and
 * into a JSON file named info_form.
 */
package bf.econcours.www.econcours;

import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bf.econcours.www.utils.DateUtils;
import bf.econcours.www.utils.Params;
import bf.econcours.www.utils.StringUtils;
import bf.econcours.www.utils.Tools;

import com.google.android.gms.common.AccountPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All widgets are fields because the shared listeners and verif methods read them across steps;
 * the current step is not stored anywhere, it is simply whichever box is visible.
 */
public class Formulaire extends AppCompatActivity{
    private Spinner centre, domaine, sexe, niveau, joursNaissance, joursCnib, anneeNaissance, anneeCnib, joursDiplome, anneeDiplome, moisDiplome, moisNaissance, moisCnib;
    private EditText nom, prenom, lieuNaissance, paysNaissance, etablissement, reference, intituleDiplome, cnib1, cnib2, telPrimaire, telSecondaire, email;
    private TextView lbConcours;
    private Button btnFormPrec, btnFormSuiv;
    private Button btnNavDonneesPersoPrec, btnNavDonneesPersoSuiv;
    private Button btnNavContactPersoPrec, btnNavContactPersoSuiv;
    private Button btnNavCnibPrec, btnNavCnibSuiv;
    private LinearLayout progress1, progress2, progress3, progress4;
    private LinearLayout boxInfoConcours, boxDonneesPersonnelles, boxContacts, boxCnib, boxDiplome, boxBoutonsValidation;
    /**
     * The year lists are kept after onCreate because initialisationDonnees passes
     * DateUtils.definirAnnee the same list that the matching year spinner was built from.
     */
    private ArrayList<String> listeAnneeNaissance, listeAnneeCnib, listeAnneeDiplome;


    /**
     * Preference key under which initialisationDonnees reads the candidate profile JSON.
     */
    private static final String KEY_INFO_USER = "KEY_INFO_USER";
    /**
     * Request code sent with the account picker and matched in onActivityResult; results carrying
     * any other code are ignored there.
     */
    private static final int REQUEST_CODE_EMAIL = 1;
    String libelle;
    String idCandidat, idConcours;

    /**
     * spinclik writes these ids and labels on each selection, and only the last step reads them,
     * so they hold whatever the spinners last reported.
     */
    String idDomaineSelect, idNiveauSelect, idCentreSelect;
    String lbDomaineSelect, lbNiveauSelect, lbCentreSelect;
    /**
     * Each date is filled from its spinners only when the matching step's Next passes; until then
     * it is null.
     */
    Date dateNaissance, dateDiplome, dateCnib;
    private boolean noOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_formulaire);

        // Shows the Up arrow; pressing it reaches onOptionsItemSelected as android.R.id.home and
        // is handled as a Back press.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Birth years are counted back from the current year: in a year N the list runs from N-40
        // to N-18, which bounds the age that can be entered by year.
        listeAnneeNaissance = StringUtils.getListSelectAnnee(Calendar.getInstance().get(Calendar.YEAR)-40, Calendar.getInstance().get(Calendar.YEAR)-18);
        // CNIB years run from ten years back up to the current year, and diploma years from forty
        // years back; the -0 keeps the same shape as the other bounds.
        listeAnneeCnib = StringUtils.getListSelectAnnee(Calendar.getInstance().get(Calendar.YEAR)-10, Calendar.getInstance().get(Calendar.YEAR)-0);
        listeAnneeDiplome = StringUtils.getListSelectAnnee(Calendar.getInstance().get(Calendar.YEAR)-40, Calendar.getInstance().get(Calendar.YEAR)-0);

        etablissement = (EditText) findViewById(R.id.id_form_etablissement);
        reference = (EditText) findViewById(R.id.id_form_reference);
        intituleDiplome = (EditText) findViewById(R.id.id_form_intitule_diplome);
        cnib1 = (EditText) findViewById(R.id.id_form_num_cnib);
        cnib2 = (EditText) findViewById(R.id.id_form_cnib2);
        telPrimaire = (EditText) findViewById(R.id.id_form_tel1);
        telSecondaire = (EditText) findViewById(R.id.id_form_tel2);
        email = (EditText) findViewById(R.id.id_form_mail);
        centre = (Spinner) findViewById(R.id.id_form_centre);
        domaine = (Spinner) findViewById(R.id.id_form_domaine);
        niveau = (Spinner) findViewById(R.id.id_form_niveau);
        lbConcours = (TextView) findViewById(R.id.id_form_concours);

        nom = (EditText) findViewById(R.id.id_form_nom);
        prenom = (EditText) findViewById(R.id.id_form_prenom);
        lieuNaissance = (EditText) findViewById(R.id.id_form_lieu_naissance);
        paysNaissance = (EditText) findViewById(R.id.id_form_pays_naissance);
        // Identity values and the primary contact come from the stored profile, so these fields
        // are shown but locked. The secondary phone, the email, the diploma fields and the centre,
        // domain, level and diploma date spinners stay editable.
        nom.setEnabled(false);
        prenom.setEnabled(false);
        lieuNaissance.setEnabled(false);
        paysNaissance.setEnabled(false);
        telPrimaire.setEnabled(false);
        cnib1.setEnabled(false);
        cnib2.setEnabled(false);

        //Progression et box
        progress1 = (LinearLayout) findViewById(R.id.id_layout_progress_1);
        // Progress bars 2 to 4 become VISIBLE as each step is reached and INVISIBLE, not GONE, on
        // the way back, so they keep their layout space.
        progress2 = (LinearLayout) findViewById(R.id.id_layout_progress_2);
        progress3 = (LinearLayout) findViewById(R.id.id_layout_progress_3);
        progress4 = (LinearLayout) findViewById(R.id.id_layout_progress_4);
        // Step 1 is boxInfoConcours plus boxDonneesPersonnelles, step 2 is boxContacts, step 3 is
        // boxCnib, and step 4 is boxDiplome together with boxBoutonsValidation.
        boxInfoConcours = (LinearLayout) findViewById(R.id.id_box_info_concours);
        boxDonneesPersonnelles = (LinearLayout) findViewById(R.id.id_box_dp);
        boxContacts = (LinearLayout) findViewById(R.id.id_box_cp);
        boxCnib = (LinearLayout) findViewById(R.id.id_box_cnib);
        boxDiplome = (LinearLayout) findViewById(R.id.id_box_diplome);
        boxBoutonsValidation = (LinearLayout) findViewById(R.id.id_box_btn);

        //Instancier Spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ConcoursOuverts.itemCentresLibelle);
        // These adapters wrap the static ConcoursOuverts label lists directly. spinclik later
        // reads the id list at the same position, so each label list must stay aligned, item for
        // item, with its id list.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        centre.setAdapter(adapter);
        //Instancier Domaine
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ConcoursOuverts.itemDomaineLibelle);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        domaine.setAdapter(adapter1);
        //Instancier Niveau
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ConcoursOuverts.itemNiveauLibelle);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        niveau.setAdapter(adapter2);

        //Sexe
        sexe = (Spinner) findViewById(R.id.id_form_sexe);
        // The sex spinner is filled here and then locked; its value is chosen later from the
        // profile in initialisationDonnees.
        Tools. constructSpinnerValues(this, sexe, StringUtils.getListSelectSexe());
        sexe.setEnabled(false);

        //DateNaissance
        joursNaissance = (Spinner) findViewById(R.id.id_form_naissance_jour);
        Tools. constructSpinnerValues(this, joursNaissance, StringUtils.getListSelectJour());
        joursNaissance.setEnabled(false);
        // The listener fields are set by instance initializers, which run at construction before
        // onCreate, so they already exist here. One listener serves day, month and year and tells
        // them apart by view id.
        joursNaissance.setOnItemSelectedListener(onClickAdapterNaissanceItem);

        moisNaissance = (Spinner) findViewById(R.id.id_form_naissance_mois);
        Tools. constructSpinnerValues(this, moisNaissance, StringUtils.getListSelectMois());
        moisNaissance.setEnabled(false);
        moisNaissance.setOnItemSelectedListener(onClickAdapterNaissanceItem);

        anneeNaissance = (Spinner) findViewById(R.id.id_form_naissance_annee);
        Tools. constructSpinnerValues(this, anneeNaissance, listeAnneeNaissance);
        anneeNaissance.setEnabled(false);
        anneeNaissance.setOnItemSelectedListener(onClickAdapterNaissanceItem);

        //DateCnib
        joursCnib = (Spinner) findViewById(R.id.id_form_cnib_jour);
        Tools. constructSpinnerValues(this, joursCnib, StringUtils.getListSelectJour());
        joursCnib.setOnItemSelectedListener(onClickAdapterCnibItem);
        joursCnib.setEnabled(false);

        moisCnib = (Spinner) findViewById(R.id.id_form_cnib_mois);
        Tools. constructSpinnerValues(this, moisCnib, StringUtils.getListSelectMois());
        moisCnib.setOnItemSelectedListener(onClickAdapterCnibItem);
        moisCnib.setEnabled(false);

        anneeCnib = (Spinner) findViewById(R.id.id_form_cnib_annee);
        Tools. constructSpinnerValues(this, anneeCnib, listeAnneeCnib);
        anneeCnib.setOnItemSelectedListener(onClickAdapterCnibItem);
        anneeCnib.setEnabled(false);

        //DateDiplome
        joursDiplome = (Spinner) findViewById(R.id.id_form_diplome_jour);
        // The diploma date spinners are not disabled and initialisationDonnees never sets them, so
        // this date is chosen in step 4.
        Tools. constructSpinnerValues(this, joursDiplome, StringUtils.getListSelectJour());
        joursDiplome.setOnItemSelectedListener(onClickAdapterDiplomeItem);

        moisDiplome = (Spinner) findViewById(R.id.id_form_diplome_mois);
        Tools. constructSpinnerValues(this, moisDiplome, StringUtils.getListSelectMois());
        moisDiplome.setOnItemSelectedListener(onClickAdapterDiplomeItem);

        anneeDiplome = (Spinner) findViewById(R.id.id_form_diplome_annee);
        Tools. constructSpinnerValues(this, anneeDiplome, listeAnneeDiplome);
        anneeDiplome.setOnItemSelectedListener(onClickAdapterDiplomeItem);

        // This looks up the same view id that was bound above, so niveau still refers to the
        // spinner whose adapter is already set.
        niveau = (Spinner) findViewById(R.id.id_form_niveau);

        // Every navigation button shares clickBtnSuivPrec, which dispatches on the button's view
        // id.
        btnNavDonneesPersoPrec = (Button) findViewById(R.id.id_btn_nav_dp_prec);
        btnNavDonneesPersoSuiv = (Button) findViewById(R.id.id_btn_nav_dp_suiv);
        btnNavDonneesPersoPrec.setOnClickListener(clickBtnSuivPrec);
        btnNavDonneesPersoSuiv.setOnClickListener(clickBtnSuivPrec);

        btnNavContactPersoPrec = (Button) findViewById(R.id.id_btn_nav_contacts_prec);
        btnNavContactPersoSuiv = (Button) findViewById(R.id.id_btn_nav_contacts_suiv);
        btnNavContactPersoPrec.setOnClickListener(clickBtnSuivPrec);
        btnNavContactPersoSuiv.setOnClickListener(clickBtnSuivPrec);

        btnNavCnibPrec = (Button) findViewById(R.id.id_btn_nav_cnib_prec);
        btnNavCnibSuiv = (Button) findViewById(R.id.id_btn_nav_cnib_suiv);
        btnNavCnibPrec.setOnClickListener(clickBtnSuivPrec);
        btnNavCnibSuiv.setOnClickListener(clickBtnSuivPrec);

        // spinclik records the id and label for centre, domain and level on every selection,
        // including the first selection Android reports when a spinner is laid out.
        centre.setOnItemSelectedListener(spinclik);
        domaine.setOnItemSelectedListener(spinclik);
        niveau.setOnItemSelectedListener(spinclik);

        btnFormPrec = (Button) findViewById(R.id.id_btn_form_prec);
        btnFormSuiv = (Button) findViewById(R.id.id_btn_form_suiv);
        btnFormPrec.setOnClickListener(clickBtnSuivPrec);
        btnFormSuiv.setOnClickListener(clickBtnSuivPrec);

        // This runs after every spinner has its adapter, because definirAnnee receives the birth
        // and CNIB spinners together with the year lists they were built from.
        initialisationDonnees();

        // The competition id comes from the launching Intent. It is read again only when the last
        // step forwards it, and it stays null if the extra is missing.
        idConcours = getIntent().getStringExtra("idConcours");
    }

    /**
     * Opens the Google Play services account chooser, limited to the com.google account type; the
     * chosen name comes back through onActivityResult under REQUEST_CODE_EMAIL.
     */
    public void getEmailAdressFromDevice(){
        // If no activity can handle the picker, the exception is dropped and the email field keeps
        // its current text.
        try {
            Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},false,null,null,null,null);
            startActivityForResult(googlePicker, REQUEST_CODE_EMAIL);
        }
        catch(ActivityNotFoundException e) {
        }
    }


    /**
     * Only a successful pick for REQUEST_CODE_EMAIL changes the form: the account name, which for
     * a Google account is its address, replaces the email text. A cancelled pick leaves the field
     * as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == REQUEST_CODE_EMAIL && resultCode == RESULT_OK){
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            email.setText(accountName);
        }
    }

    // Initialisation des donnees communes
    private boolean initialisationDonnees(){
        // Parses the profile string stored under KEY_INFO_USER. getString throws on a missing key,
        // so the first absent key jumps to the catch: views set earlier keep their values, later
        // ones stay blank, and false is returned. Android's org.json gives the text null for a
        // JSON null, which is why each value is compared with the string null and replaced by an
        // empty string.
        try {
            String infoUser = Tools.getFromPreferences(getApplicationContext(), KEY_INFO_USER);
            JSONObject itemObject = new JSONObject(infoUser);
            // idCandidat is read first and kept only for the final step; no view shows it.
            idCandidat = itemObject.getString("idCandidat");

            String nomStr = itemObject.getString("nom");
            if (nomStr.equalsIgnoreCase("null") || nomStr == null) nomStr = "";

            String prenomStr = itemObject.getString("prenom");
            if (prenomStr.equalsIgnoreCase("null") || prenomStr == null) prenomStr = "";

            String emailStr = itemObject.getString("email");
            if (emailStr.equalsIgnoreCase("null") || emailStr == null) emailStr = "";

            String telStr = itemObject.getString("tel");
            if (telStr.equalsIgnoreCase("null") || telStr == null) telStr = "";

            String telSecStr = itemObject.getString("telSecondaire");
            if (telSecStr.equalsIgnoreCase("null") || telSecStr == null) telSecStr = "";

            String cnibStr = itemObject.getString("numCnib");
            if (cnibStr.equalsIgnoreCase("null") || cnibStr == null) cnibStr = "";

            String lieuNaissanceStr = itemObject.getString("lieuNaissance");
            if (lieuNaissanceStr.equalsIgnoreCase("null") || lieuNaissanceStr == null) lieuNaissanceStr = "";

            // Unlike the getString calls, optString returns an empty string when paysNaissance is
            // missing, so a missing country does not abort the rest of the initialisation.
            String paysNaissanceStr = itemObject.optString("paysNaissance");
            if (paysNaissanceStr.equalsIgnoreCase("null") || paysNaissanceStr == null) paysNaissanceStr = "";


            // concourLib is a static field on ConcoursOuverts, so the title shows whatever was
            // last stored there.
            lbConcours.setText(ConcoursOuverts.concourLib);
            nom.setText(nomStr);nom.setActivated(false);
            prenom.setText(prenomStr);
            Tools.initialiseSexe(sexe, itemObject.getString("sexe"));

            // This local shadows the dateNaissance field, which is filled only when the first
            // step's Next passes. The stored value is read as a string of epoch milliseconds.
            // A JSON null date leaves its spinners unselected, as the text fields above.
            if (!"null".equals(itemObject.getString("dateNaissance"))) {
                Date dateNaissance = new Date(Long.parseLong(itemObject.getString("dateNaissance")));
                // The Date is turned back into text with DateUtils.toStringFr before definirAnnee
                // receives it, along with the three birth spinners and the year list they were
                // built from.
                DateUtils.definirAnnee(joursNaissance, moisNaissance, anneeNaissance, listeAnneeNaissance, DateUtils.toStringFr(dateNaissance));
            }

            // The CNIB date gets the same handling; a JSON null skips it and leaves the CNIB
            // spinners untouched.
            if (!"null".equals(itemObject.getString("dateCnib"))) {
                Date dateCnib = new Date(Long.parseLong(itemObject.getString("dateCnib")));
                DateUtils.definirAnnee(joursCnib, moisCnib, anneeCnib, listeAnneeCnib, DateUtils.toStringFr(dateCnib));
            }

            lieuNaissance.setText(lieuNaissanceStr); paysNaissance.setText(paysNaissanceStr);
            telPrimaire.setText(telStr);
            telSecondaire.setText(telSecStr);

            email.setText(emailStr);
            // Both CNIB fields receive the stored number, so the equality test in step 3 compares
            // two identical strings.
            cnib1.setText(cnibStr);
            cnib2.setText(cnibStr);

            return true;
        } catch (JSONException e) {
            // A parse failure only shows a warning; the form stays open with the fields that were
            // filled before the failure.
            Toast.makeText(getApplicationContext(), "Echec d'initialisation de certaines données", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }
    }

    // Listenner sur les items des spinners
    AdapterView.OnItemSelectedListener spinclik = new AdapterView.OnItemSelectedListener() {
        // Each position indexes parallel lists on ConcoursOuverts, and the label and id at the
        // same position describe one choice. For example, picking domain position 3 stores
        // itemDomaineLibelle.get(3) and itemDomaineId.get(3).
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            switch (adapterView.getId()) {
                case R.id.id_form_centre:
                    lbCentreSelect = ConcoursOuverts.itemCentresLibelle.get(position);
                    idCentreSelect = ConcoursOuverts.itemCentresId.get(position);
                    break;
                case R.id.id_form_domaine:
                    lbDomaineSelect = ConcoursOuverts.itemDomaineLibelle.get(position);
                    // Domain position 0 keeps its id but stores an empty label, so the summary
                    // shows no domain text for the first entry; centre and level keep their first
                    // label as is.
                    if (position == 0)  lbDomaineSelect = "";
                    idDomaineSelect = ConcoursOuverts.itemDomaineId.get(position);
                    break;
                case R.id.id_form_niveau:
                    lbNiveauSelect = ConcoursOuverts.itemNiveauLibelle.get(position);
                    idNiveauSelect = ConcoursOuverts.itemNiveauId.get(position);
                    break;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    // Listenner sur les items des spinners de naissance
    AdapterView.OnItemSelectedListener onClickAdapterNaissanceItem = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Each branch reacts only to the spinner that changed and compares positions, not day
            // numbers, with the Params constants. When the day changes, February is chosen, a year
            // is chosen and the day position is past FEVRIER_JOURS_MAX_28, the day is pulled back
            // to FEVRIER_JOURS_MAX_28 for a common year or FEVRIER_JOURS_MAX_BISSEXTILE for a leap
            // year, and a toast names the year.
            if(adapterView.getId() == R.id.id_form_naissance_jour){
                // The year position is checked against VALEUR_NON_CHOISI first, so parseInt only
                // runs once a year is chosen; with no year chosen the day is left alone.
                if(moisNaissance.getSelectedItemPosition() == Params.FEVRIER && anneeNaissance.getSelectedItemPosition() != Params.VALEUR_NON_CHOISI && adapterView.getSelectedItemPosition() > Params.FEVRIER_JOURS_MAX_28){
                    if(!DateUtils.isLeapYear(Integer.parseInt(anneeNaissance.getSelectedItem().toString()))){
                        joursNaissance.setSelection(Params.FEVRIER_JOURS_MAX_28);
                        Toast.makeText(getApplicationContext(), "Le mois de fevrier de l'année  "+anneeNaissance.getSelectedItem().toString() + " est de 28 jours, merci de  revoir  votre date!", Toast.LENGTH_LONG).show();
                    }else {
                        joursNaissance.setSelection(Params.FEVRIER_JOURS_MAX_BISSEXTILE);
                        Toast.makeText(getApplicationContext(), "Le mois de fevrier de l'année  "+anneeNaissance.getSelectedItem().toString() + " est de 29 jours, merci de  revoir  votre date!", Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Switching the month to February caps the day only at FEVRIER_JOURS_MAX_BISSEXTILE,
            // because the year may not be known yet. The year branch below tightens the cap once a
            // common year is chosen.
            if(adapterView.getId() == R.id.id_form_naissance_mois){
                if(adapterView.getSelectedItemPosition() == Params.FEVRIER && joursNaissance.getSelectedItemPosition() > Params.FEVRIER_JOURS_MAX_BISSEXTILE){
                    Toast.makeText(getApplicationContext(), "Le Mois de  "+ adapterView.getSelectedItem().toString()+"  ne peut excéder 29 jours, merci de  revoir le jour!", Toast.LENGTH_LONG).show();
                    joursNaissance.setSelection(Params.FEVRIER_JOURS_MAX_BISSEXTILE);
                }
            }

            // When the year changes to a common year while February is chosen and the day is at or
            // past FEVRIER_JOURS_MAX_BISSEXTILE, the day drops to FEVRIER_JOURS_MAX_28. A year
            // item that does not parse as an integer throws NumberFormatException, which is
            // caught, so the check is skipped.
            if(adapterView.getId() == R.id.id_form_naissance_annee){
                try {
                    if(            !DateUtils.isLeapYear(Integer.parseInt(adapterView.getSelectedItem().toString()))
                            && moisNaissance.getSelectedItemPosition() == Params.FEVRIER
                            && joursNaissance.getSelectedItemPosition() >=  Params.FEVRIER_JOURS_MAX_BISSEXTILE){

                        Toast.makeText(getApplicationContext(), "L'année "+adapterView.getSelectedItem().toString()+" n'est pas bissextile, donc ne peut exceder 28 jours, merci de revoir le jour", Toast.LENGTH_LONG).show();
                        joursNaissance.setSelection(Params.FEVRIER_JOURS_MAX_28);
                    }
                }catch (NumberFormatException nfe){

                }
            }

        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    // Listenner sur les items des spinners de cnib
    AdapterView.OnItemSelectedListener onClickAdapterCnibItem = new AdapterView.OnItemSelectedListener() {
        // The same three rules as the birth listener, applied to joursCnib, moisCnib and
        // anneeCnib. A change to this logic has to be repeated in the other two listeners to keep
        // the three dates consistent.
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if(adapterView.getId() == R.id.id_form_cnib_jour){
                if(moisCnib.getSelectedItemPosition() == Params.FEVRIER && anneeCnib.getSelectedItemPosition() != Params.VALEUR_NON_CHOISI && adapterView.getSelectedItemPosition() > Params.FEVRIER_JOURS_MAX_28){
                    if(!DateUtils.isLeapYear(Integer.parseInt(anneeCnib.getSelectedItem().toString()))){
                        joursCnib.setSelection(Params.FEVRIER_JOURS_MAX_28);
                        Toast.makeText(getApplicationContext(), "Le mois de fevrier de l'année  "+anneeCnib.getSelectedItem().toString() + " est de 28 jours, merci de  revoir  votre date!", Toast.LENGTH_LONG).show();
                    }else {
                        joursCnib.setSelection(Params.FEVRIER_JOURS_MAX_BISSEXTILE);
                        Toast.makeText(getApplicationContext(), "Le mois de fevrier de l'année  "+anneeCnib.getSelectedItem().toString() + " est de 29 jours, merci de  revoir  votre date!", Toast.LENGTH_LONG).show();
                    }
                }
            }

            if(adapterView.getId() == R.id.id_form_cnib_mois){
                if(adapterView.getSelectedItemPosition() == Params.FEVRIER && joursCnib.getSelectedItemPosition() > Params.FEVRIER_JOURS_MAX_BISSEXTILE){
                    Toast.makeText(getApplicationContext(), "Le Mois de  "+ adapterView.getSelectedItem().toString()+"  ne peut excéder 29 jours, merci de  revoir le jour!", Toast.LENGTH_LONG).show();
                    joursCnib.setSelection(Params.FEVRIER_JOURS_MAX_BISSEXTILE);
                }
            }

            if(adapterView.getId() == R.id.id_form_cnib_annee){
                try {
                    if(            !DateUtils.isLeapYear(Integer.parseInt(adapterView.getSelectedItem().toString()))
                            && moisCnib.getSelectedItemPosition() == Params.FEVRIER
                            && joursCnib.getSelectedItemPosition() >=  Params.FEVRIER_JOURS_MAX_BISSEXTILE){

                        Toast.makeText(getApplicationContext(), "L'année "+adapterView.getSelectedItem().toString()+" n'est pas bissextile, donc ne peut exceder 28 jours, merci de revoir le jour", Toast.LENGTH_LONG).show();
                        joursCnib.setSelection(Params.FEVRIER_JOURS_MAX_28);
                    }
                }catch (NumberFormatException nfe){

                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    // Listenner sur les items des spinners de diplome
    AdapterView.OnItemSelectedListener onClickAdapterDiplomeItem = new AdapterView.OnItemSelectedListener() {
        // The same February capping for the diploma date. These spinners stay enabled, so every
        // user change of day, month or year runs through here.
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if(adapterView.getId() == R.id.id_form_diplome_jour){
                if(moisDiplome.getSelectedItemPosition() == Params.FEVRIER && anneeDiplome.getSelectedItemPosition() != Params.VALEUR_NON_CHOISI && adapterView.getSelectedItemPosition() > Params.FEVRIER_JOURS_MAX_28){
                    if(!DateUtils.isLeapYear(Integer.parseInt(anneeDiplome.getSelectedItem().toString()))){
                        joursDiplome.setSelection(Params.FEVRIER_JOURS_MAX_28);
                        Toast.makeText(getApplicationContext(), "Le mois de fevrier de l'année  "+anneeDiplome.getSelectedItem().toString() + " est de 28 jours, merci de  revoir  votre date!", Toast.LENGTH_LONG).show();
                    }else {
                        joursDiplome.setSelection(Params.FEVRIER_JOURS_MAX_BISSEXTILE);
                        Toast.makeText(getApplicationContext(), "Le mois de fevrier de l'année  "+anneeDiplome.getSelectedItem().toString() + " est de 29 jours, merci de  revoir  votre date!", Toast.LENGTH_LONG).show();
                    }
                }
            }

            if(adapterView.getId() == R.id.id_form_diplome_mois){
                if(adapterView.getSelectedItemPosition() == Params.FEVRIER && joursDiplome.getSelectedItemPosition() > Params.FEVRIER_JOURS_MAX_BISSEXTILE){
                    Toast.makeText(getApplicationContext(), "Le Mois de  "+ adapterView.getSelectedItem().toString()+"  ne peut excéder 29 jours, merci de  revoir le jour!", Toast.LENGTH_LONG).show();
                    joursDiplome.setSelection(Params.FEVRIER_JOURS_MAX_BISSEXTILE);
                }
            }

            if(adapterView.getId() == R.id.id_form_diplome_annee){
                try {
                    if(            !DateUtils.isLeapYear(Integer.parseInt(adapterView.getSelectedItem().toString()))
                            && moisDiplome.getSelectedItemPosition() == Params.FEVRIER
                            && joursDiplome.getSelectedItemPosition() >=  Params.FEVRIER_JOURS_MAX_BISSEXTILE){

                        Toast.makeText(getApplicationContext(), "L'année "+adapterView.getSelectedItem().toString()+" n'est pas bissextile, donc ne peut exceder 28 jours, merci de revoir le jour", Toast.LENGTH_LONG).show();
                        joursDiplome.setSelection(Params.FEVRIER_JOURS_MAX_28);
                    }
                }catch (NumberFormatException nfe){

                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    // Listenner sur les boutons de suivant et precedent
    View.OnClickListener clickBtnSuivPrec = new View.OnClickListener(){
        @Override
        public void onClick(View view){

            // Every step button lands here and is identified by its view id. A Next that fails
            // validation shows a toast and leaves the visible boxes as they are.
            switch (view.getId()){
                //Box 1 => CB 2
                case R.id.id_btn_nav_dp_prec:
                    // Back from the first step closes the form activity.
                    finish();
                    break;
                case R.id.id_btn_nav_dp_suiv:

                    if(verifDonnesPerso()){

                        try {
                            // The day position is passed unchanged, while the month position is
                            // lowered by one (month position 2 becomes 1) before DateUtils.getTime
                            // builds the date. Any failure, such as a year that does not parse, is
                            // swallowed, and dateNaissance keeps its previous value, which is null
                            // on a first pass.
                            int jour = joursNaissance.getSelectedItemPosition();
                            int mois = moisNaissance.getSelectedItemPosition()-1 ;
                            int annee = Integer.parseInt(anneeNaissance.getSelectedItem().toString());
                            dateNaissance = DateUtils.getTime(jour, mois , annee);
                        }catch(Exception e){ }

                        // Entering contacts focuses the email field and shows the editInfoEmail
                        // string as its error popup with no icon, because the drawable is null. If
                        // the field is blank, the account picker opens to fill it.
                        email.requestFocus();
                        email.setError(getResources().getString(R.string.editInfoEmail), null);
                        if(StringUtils.isEmptyTrim(email.getText().toString())) getEmailAdressFromDevice();

                        // Step 2 replaces both step-1 boxes, and progress2 marks the advance.
                        progress2.setVisibility(View.VISIBLE);
                        boxInfoConcours.setVisibility(View.GONE);
                        boxDonneesPersonnelles.setVisibility(View.GONE);
                        boxContacts.setVisibility(View.VISIBLE);
                    }else{
                        Toast.makeText(getApplicationContext(),  "Champ(s) obligatoire(s) non renseigné(s)!!", Toast.LENGTH_LONG).show();
                    }

                    break;

                //Box 2 => Cb 1 ; Gestion des contacts
                case R.id.id_btn_nav_contacts_prec:
                    // Back to step 1 restores both of its boxes and hides progress2 while keeping
                    // its space.
                    progress2.setVisibility(View.INVISIBLE);
                    boxInfoConcours.setVisibility(View.VISIBLE);
                    boxDonneesPersonnelles.setVisibility(View.VISIBLE);
                    boxContacts.setVisibility(View.GONE);
                    break;
                case R.id.id_btn_nav_contacts_suiv:

                    if(verifDonneesContacts()){

                        // The checks run in order and stop at the first failure: the primary phone
                        // format, then the secondary phone only if it is filled, then the email
                        // only if it is filled. Step 3 appears only when all of them pass.
                        if(!Tools.verifTel(telPrimaire, getResources())){
                            Toast.makeText(getApplicationContext(),  "Teléphone primaire non valide!", Toast.LENGTH_LONG).show();
                        }else if(!StringUtils.isEmptyTrim(telSecondaire.getText().toString()) && !Tools.verifTel(telSecondaire, getResources())){
                            Toast.makeText(getApplicationContext(),  "Teléphone secondaire non valide!", Toast.LENGTH_LONG).show();
                        }else if(!StringUtils.isEmptyTrim(email.getText().toString()) && !Tools.verifMail(email, getResources())){
                            Toast.makeText(getApplicationContext(),  "Email non valide!", Toast.LENGTH_LONG).show();
                        }else {

                            email.setError(getResources().getString(R.string.editInfoEmail), null);
                            progress3.setVisibility(View.VISIBLE);
                            boxCnib.setVisibility(View.VISIBLE);
                            boxContacts.setVisibility(View.GONE);
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),  "Champ(s) obligatoire(s) non renseigné(s)!!", Toast.LENGTH_LONG).show();
                    }

                    break;

                // Box 3 dediée aux CNIB => Cb 2
                case R.id.id_btn_nav_cnib_prec:
                    // Going back to contacts repeats the email focus, hint popup and picker step
                    // used when step 2 is first entered.
                    email.requestFocus();
                    email.setError(getResources().getString(R.string.editInfoEmail), null);
                    if(StringUtils.isEmptyTrim(email.getText().toString())) getEmailAdressFromDevice();
                    progress3.setVisibility(View.INVISIBLE);
                    boxContacts.setVisibility(View.VISIBLE);
                    boxCnib.setVisibility(View.GONE);
                    break;

                case R.id.id_btn_nav_cnib_suiv:
                    if(verifDonneesCnib()){

                        // Both CNIB entries must pass Tools.verifCnib and then match exactly as
                        // strings. A mismatch gives cnib2 the bg_edit_error background, and a
                        // match restores bg_edit so an earlier error mark is cleared.
                        if(!Tools.verifCnib(cnib1, getResources())){
                            Toast.makeText(getApplicationContext(),  "Cnib non valide!", Toast.LENGTH_LONG).show();
                        }else if(!Tools.verifCnib(cnib2, getResources())){
                            Toast.makeText(getApplicationContext(),  "Cnib ressaisi non valide!", Toast.LENGTH_LONG).show();
                        }else if(!(cnib1.getText().toString().equals(cnib2.getText().toString()))){
                            cnib2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_error));
                            Toast.makeText(getApplicationContext(),  "Les numéros Cnib saisi ne sont pas conformes!", Toast.LENGTH_LONG).show();
                        } else {
                            cnib2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit));

                            try {
                                // The CNIB date is built like the birth date, with the same month
                                // shift by one and the same silent failure.
                                int jour = joursCnib.getSelectedItemPosition();
                                int mois = moisCnib.getSelectedItemPosition()-1 ;
                                int annee = Integer.parseInt(anneeCnib.getSelectedItem().toString());
                                dateCnib = DateUtils.getTime(jour, mois , annee);
                            }catch(Exception e){ }

                            // Step 4 shows both the diploma box and the validation buttons, and
                            // its Back case below hides both again.
                            progress4.setVisibility(View.VISIBLE);
                            boxCnib.setVisibility(View.GONE);
                            boxDiplome.setVisibility(View.VISIBLE);
                            boxBoutonsValidation.setVisibility(View.VISIBLE);
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),  "Champ(s) obligatoire(s) non renseigné(s)!!", Toast.LENGTH_LONG).show();
                    }
                    break;

                // Box 4 de diplome => Valider ou prec
                case R.id.id_btn_form_prec:
                    progress4.setVisibility(View.INVISIBLE);
                    boxDiplome.setVisibility(View.GONE);
                    boxBoutonsValidation.setVisibility(View.GONE);
                    boxCnib.setVisibility(View.VISIBLE);
                    break;

                case R.id.id_btn_form_suiv :
                    if(verifDonneesDiplome()){

                        try {
                            // The diploma date is converted the same way as the two earlier dates.
                            int jour = joursDiplome.getSelectedItemPosition();
                            int mois = moisDiplome.getSelectedItemPosition()-1 ;
                            int annee = Integer.parseInt(anneeDiplome.getSelectedItem().toString());
                            dateDiplome = DateUtils.getTime(jour, mois , annee);
                        }catch(Exception e){ }


                        // The same values go out two ways: as extras on this Intent for
                        // Recapitulatif and as a JSON object saved to the info_form file, using
                        // matching key names.
                        Intent intent = new Intent(getApplicationContext(), Recapitulatif.class);
                        JSONObject object = new JSONObject();

                        intent.putExtra("id_candidat", idCandidat);
                        intent.putExtra("id_concours", idConcours);
                        intent.putExtra("lb_concours", ConcoursOuverts.concourLib);
                        intent.putExtra("id_centre", idCentreSelect);

                        intent.putExtra("lb_centre", lbCentreSelect);
                        intent.putExtra("id_domaine", idDomaineSelect);
                        intent.putExtra("lb_domaine", lbDomaineSelect);

                        intent.putExtra("id_niveau", idNiveauSelect);
                        intent.putExtra("lb_niveau", lbNiveauSelect);

                        intent.putExtra("e_nom", nom.getText().toString());
                        intent.putExtra("e_prenom", prenom.getText().toString());

                        intent.putExtra("e_date_naissance", DateUtils.toStringFr(dateNaissance));
                        intent.putExtra("e_lieu_naissance", lieuNaissance.getText().toString());
                        intent.putExtra("e_pays_naissance", paysNaissance.getText().toString());
                        intent.putExtra("e_tel1", telPrimaire.getText().toString());
                        intent.putExtra("e_tel2", telSecondaire.getText().toString());
                        intent.putExtra("e_sexe", sexe.getSelectedItem().toString());
                        intent.putExtra("e_e_mail", email.getText().toString());
                        intent.putExtra("e_cnib1", cnib1.getText().toString());
                        intent.putExtra("e_cnib2", cnib2.getText().toString());
                        intent.putExtra("e_date_cnib", DateUtils.toStringF(dateCnib));
                        intent.putExtra("e_etablissement", etablissement.getText().toString());
                        intent.putExtra("e_ref_diplome", reference.getText().toString());
                        intent.putExtra("e_date_diplome", DateUtils.toStringFr(dateDiplome));
                        intent.putExtra("e_intitule_diplome", intituleDiplome.getText().toString());

                        // JSONObject.put replaces an existing key, so a repeated key keeps its
                        // last value. e_intitule_diplome therefore ends as the typed diploma
                        // title, and the level label is kept under e_niveau.
                        try {
                            object.put("id_candidat", idCandidat);
                            object.put("id_concours", idConcours);
                            object.put("lb_concours", ConcoursOuverts.concourLib);
                            object.put("id_centre", idCentreSelect);

                            object.put("lb_centre", lbCentreSelect);
                            object.put("id_domaine", idDomaineSelect);
                            object.put("lb_domaine", lbDomaineSelect);

                            object.put("id_niveau", idNiveauSelect);
                            object.put("lb_niveau", lbNiveauSelect);

                            object.put("e_sexe", sexe.getSelectedItem().toString());
                            object.put("e_nom", nom.getText().toString());
                            object.put("e_prenom", prenom.getText().toString());

                            object.put("e_date_naissance", DateUtils.toStringFr(dateNaissance));
                            object.put("e_lieu_naissance", lieuNaissance.getText().toString());

                            object.put("e_pays_naissance", paysNaissance.getText().toString());
                            object.put("e_pays_naissance", paysNaissance.getText().toString());

                            object.put("e_tel1", telPrimaire.getText().toString());
                            object.put("e_tel2", telSecondaire.getText().toString());
                            object.put("e_e_mail", email.getText().toString());
                            object.put("e_cnib1", cnib1.getText().toString());
                            object.put("e_cnib2", cnib2.getText().toString());
                            object.put("e_date_cnib", DateUtils.toStringF(dateCnib));
                            object.put("e_etablissement", etablissement.getText().toString());
                            object.put("e_ref_diplome", reference.getText().toString());
                            object.put("e_date_diplome", DateUtils.toStringFr(dateDiplome));

                            object.put("id_niveau", idNiveauSelect);
                            object.put("e_niveau", niveau.getSelectedItem().toString());
                            object.put("e_intitule_diplome", niveau.getSelectedItem().toString());
                            object.put("e_intitule_diplome", intituleDiplome.getText().toString());


                            // The save sits inside the try, so a JSONException skips the file
                            // write but not the startActivity call below, which runs in either
                            // case.
                            Tools.saveJsonFile(getApplicationContext(), "info_form", object.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The form is not finished here, so Back from the summary returns to step
                        // 4 with the entered values still in place.
                        startActivity(intent);
                    }else{
                        Toast.makeText(getApplicationContext(),  "Champ(s) obligatoire(s) non renseigné(s)!!", Toast.LENGTH_LONG).show();
                    }

            }
        }
    };

    /**
     * The contacts step only requires a non-empty primary phone; formats are checked afterwards in
     * the click handler.
     */
    private boolean verifDonneesContacts() {
        boolean test = true;
        if(!Tools.testEditTextNonEmpty(telPrimaire, getResources())) test = false;
        return test;
    }

    /**
     * Every check runs even after one fails, instead of stopping at the first failure, so each
     * field's Tools helper is called on every attempt. Centre, sex and the three birth date parts
     * must have a chosen value, and name, first name and birth place must be non-empty.
     */
    private boolean verifDonnesPerso() {
        boolean test = true;
        if(!Tools.verifValeurChoisi(centre, getResources())) test = false;
        if(!Tools.verifValeurChoisi(sexe, getResources())) test = false;
        if(!Tools.verifValeurChoisi(joursNaissance, getResources())) test = false;
        if(!Tools.verifValeurChoisi(moisNaissance, getResources())) test = false;
        if(!Tools.verifValeurChoisi(anneeNaissance, getResources())) test = false;
        if(!Tools.testEditTextNonEmpty(nom, getResources())) test = false;
        if(!Tools.testEditTextNonEmpty(prenom, getResources())) test = false;
        if(!Tools.testEditTextNonEmpty(lieuNaissance, getResources())) test = false;
        return test;
    }

    /**
     * The diploma step needs a non-empty school and title, and a chosen value for the three
     * diploma date parts and the level; domain and reference are not checked here.
     */
    private boolean verifDonneesDiplome() {
        boolean test = true;
        if(!Tools.testEditTextNonEmpty(etablissement, getResources())) test = false;
        if(!Tools.testEditTextNonEmpty(intituleDiplome, getResources())) test = false;
        if(!Tools.verifValeurChoisi(joursDiplome, getResources())) test = false;
        if(!Tools.verifValeurChoisi(moisDiplome, getResources())) test = false;
        if(!Tools.verifValeurChoisi(anneeDiplome, getResources())) test = false;
        if(!Tools.verifValeurChoisi(niveau, getResources())) test = false;
        return test;
    }

    /**
     * The CNIB step needs both number fields non-empty and the three CNIB date parts chosen;
     * format and equality are checked later in the click handler.
     */
    private boolean verifDonneesCnib() {
        boolean test = true;
        if(!Tools.testEditTextNonEmpty(cnib1, getResources())) test = false;
        if(!Tools.testEditTextNonEmpty(cnib2, getResources())) test = false;
        if(!Tools.verifValeurChoisi(joursCnib, getResources())) test = false;
        if(!Tools.verifValeurChoisi(moisCnib, getResources())) test = false;
        if(!Tools.verifValeurChoisi(anneeCnib, getResources())) test = false;
        return test;
    }

    //Quitter le formulaire
    private void quitterActivity(){
        // Builds a confirmation dialog from the quitter layout. Ok finishes this activity and
        // starts the home-screen intent in a new task, which sends the user to the launcher;
        // Annuler has an empty handler, so the dialog just closes.
        View layout = LayoutInflater.from(this).inflate(R.layout.quitter, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("alert");
        builder.setMessage("Voulez vous vraiment quitter le formulaure?");

        builder.setPositiveButton("Ok",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int which)
            {
                finish();

                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);

            }
        });

        builder.setNegativeButton("Annuler",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int which)
            {

            }
        });
        builder.show();
    }


    /**
     * Inflates R.menu.menu, which supplies the id_menu item handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up is handled as Back. The id_menu item opens IdentiteCandidat and finishes this form, so
     * Back from there does not return to it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.id_menu:
                startActivity(new Intent(getApplicationContext(), IdentiteCandidat.class));
                finish();
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
