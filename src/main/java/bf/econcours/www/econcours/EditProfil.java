/*
 * Shows the signed-in candidate's stored profile in an edit form, checks the edits and sends them
 * to the account-update web service. onCreate parses the cached profile JSON from preferences into
 * the widgets and into the fields later sent with the form (idCandidat, tel, password, civil).
 * Listeners show or hide the maiden-name widgets and re-check dates as the user changes them.
 * Pressing save runs verifDonnees, turns the spinners into dateNsceValue and dateCnibValue, then
 * starts UpdateCompteTask. That task reads those fields in onPreExecute, posts on a background
 * thread through getHttpResponse, and on success clears the cached profile and opens
 * LoginActivity.
 */
package bf.econcours.www.econcours;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bf.econcours.www.utils.DateUtils;
import bf.econcours.www.utils.StringUtils;
import bf.econcours.www.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Widgets are bound once in onCreate and read again by verifDonnees and UpdateCompteTask, so the
 * save flow depends on onCreate having finished.
 */
public class EditProfil extends AppCompatActivity {


    private TextView btnProfilAnnuler, btnProfilValider;

    private LinearLayout layoutBoxGestionNomJF, layoutChampNomJF;
    private EditText nomJF;
    private EditText nom;
    private EditText prenom;
    private EditText lieuNaissance;
    private CheckBox civilite, porteNomMari;
    private Spinner sexe;
    private TextView telTextView, titreEntete;
    private EditText tel2;
    private EditText email;

    private Spinner joursNaissance;

    private Spinner moisNaissance;
    private ArrayList<String> listeAnneeNaissance;
    private Spinner anneeNaissance;
    private ArrayList<String> listeAnneeCnib;
    private Spinner jourCnib;
    private Spinner moisCnib;
    private Spinner anneeCnib;
    /**
     * Both dates start from the stored epoch milliseconds in onCreate and are rebuilt from the
     * spinners on every save click before the task starts; onPreExecute calls getTime on them.
     */
    private Date dateCnibValue, dateNsceValue;
    private TextView infoDateNaissance, infoDateCnib;

    private TextView nomComplet;

    private ArrayList<String> listeAnneeDiplome;

    /**
     * Parsed from the KEY_INFO_USER preference and read only in onCreate; later values come from
     * the widgets instead.
     */
    private JSONObject infoProfils;

    /**
     * tel takes the stored "tel" value, or "login" when that key is absent; it and password are
     * sent back as the login and password form fields, and tel is handed to LoginActivity after a
     * successful update.
     */
    private String tel, password;
    /**
     * Rewritten on every getHttpResponse call: true only when the server answered 401.
     */
    boolean noOkLogin;

    /**
     * civil starts from the stored "civilite" value, but verifDonnees recomputes it from sexe and
     * civilite before any send.
     */
    private String civil, idCandidat;

    private EditText cnib;

    /**
     * Attached only to nomJF, so only edits to the maiden-name field refresh the combined name;
     * editing nom alone leaves nomComplet unchanged until nomJF changes.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // With nom "X" and a non-blank nomJF "Y", nomComplet shows "X/Y"; a blank or
            // whitespace-only nomJF clears it.
            if (!StringUtils.isEmptyTrim(nomJF.getText().toString())) {
                nomComplet.setText(nom.getText().toString() + "/" + nomJF.getText().toString());
            } else {
                nomComplet.setText("");
            }
        }
    };

    /**
     * Shared by the two checkboxes and dispatched on the view id: the married box controls whether
     * porteNomMari is shown, and porteNomMari controls whether the maiden-name input row is shown.
     */
    CompoundButton.OnCheckedChangeListener onChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {
                case R.id.id_mariee:
                    // Unchecking the married box hides porteNomMari but leaves its checked state
                    // and the maiden-name row as they were.
                    if (buttonView.isChecked()) {
                        porteNomMari.setVisibility(View.VISIBLE);
                    } else {
                        porteNomMari.setVisibility(View.GONE);
                    }
                    break;
                case R.id.id_porte_nom_mari:
                    if (buttonView.isChecked()) {
                        layoutChampNomJF.setVisibility(View.VISIBLE);
                    } else {
                        layoutChampNomJF.setVisibility(View.GONE);
                    }
                    break;
            }

        }
    };

    /**
     * Shared by the sexe spinner and the birth-date spinners. It dispatches on the spinner id,
     * either showing the maiden-name box or re-running the date check so the matching info
     * TextView is updated.
     */
    AdapterView.OnItemSelectedListener choixitem = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            switch (parent.getId()) {
                case R.id.id_profil_sexe:
                    // Compares the first character of the selected label case-sensitively; only a
                    // label starting with upper-case "F" shows the maiden-name box.
                    if (sexe.getSelectedItem().toString().substring(0, 1).equals("F")) {
                        layoutBoxGestionNomJF.setVisibility(View.VISIBLE);
                    } else {
                        layoutBoxGestionNomJF.setVisibility(View.GONE);
                    }
                    break;
                //je verifie la date
                case R.id.id_profil_naissance_annee:
                    Tools.verifDateNaissance(joursNaissance, moisNaissance, anneeNaissance, infoDateNaissance);
                    break;
                case R.id.id_profil_cnib_jour:
                    Tools.verifDateNaissance(jourCnib, moisCnib, anneeCnib, infoDateCnib);
                case R.id.id_profil_cnib_mois:
                    Tools.verifDateNaissance(jourCnib, moisCnib, anneeCnib, infoDateCnib);
                case R.id.id_profil_cnib_annee:
                    Tools.verifDateNaissance(jourCnib, moisCnib, anneeCnib, infoDateCnib);
                    break;
                // return and break have the same effect here, because nothing follows the switch.
                case R.id.id_profil_naissance_jour:
                    Tools.verifDateNaissance(joursNaissance, moisNaissance, anneeNaissance, infoDateNaissance);
                    return;
                case R.id.id_profil_naissance_mois:
                    Tools.verifDateNaissance(joursNaissance, moisNaissance, anneeNaissance, infoDateNaissance);
                    return;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Shared by both footer buttons: cancel closes the screen without sending anything; save
     * validates first and only starts the network task when every check passed.
     */
    View.OnClickListener clickBtnSuivPrec = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.id_btn_profil_annuler:
                    finish();
                    break;
                case R.id.id_btn_profil_enreg:
                    if (verifDonnees()) {
                        //je recupere la donnee saisie de la date de naissance
                        int jour = joursNaissance.getSelectedItemPosition();
                        // Spinner positions are passed through as they are: the day uses its
                        // position and the month its position minus one. For example, month
                        // position 3 gives month argument 2 to DateUtils.getTime.
                        int mois = moisNaissance.getSelectedItemPosition();
                        // The year is parsed from the selected label, so a non-numeric label
                        // throws NumberFormatException here, and it is not caught.
                        int annee = Integer.parseInt(anneeNaissance.getSelectedItem().toString());

                        dateNsceValue = DateUtils.getTime(jour, mois - 1, annee);

                        //j'affecte la date du cnib
                        jour = jourCnib.getSelectedItemPosition();
                        mois = moisCnib.getSelectedItemPosition();
                        annee = Integer.parseInt(anneeCnib.getSelectedItem().toString());

                        // Overwrites the value loaded in onCreate, so the request always carries
                        // what the spinners show at save time.
                        dateCnibValue = DateUtils.getTime(jour, mois - 1, annee);

                        // The full service URL reaches doInBackground as strings[0].
                        new UpdateCompteTask().execute(Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/updateCompte");
                    } else {
                        Toast.makeText(getApplicationContext(), "Des erreurs existent sur les données saisies", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Views are bound and their adapters and listeners attached before the stored profile is
     * applied. Setting the sexe and date spinners from the profile can therefore trigger
     * choixitem, which updates the maiden-name box and the date messages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profil);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titreEntete = (TextView) findViewById(R.id.id_title_entete);
        titreEntete.setText("Mon profil");


        // Birth years run from 40 to 18 years before the current year, CNIB years from 10 years
        // before up to the current year, and diploma years from 40 years before up to the current
        // year.
        listeAnneeNaissance = StringUtils.getListSelectAnnee(Calendar.getInstance().get(Calendar.YEAR) - 40, Calendar.getInstance().get(Calendar.YEAR) - 18);
        listeAnneeCnib = StringUtils.getListSelectAnnee(Calendar.getInstance().get(Calendar.YEAR) - 10, Calendar.getInstance().get(Calendar.YEAR) + 0);
        listeAnneeDiplome = StringUtils.getListSelectAnnee(Calendar.getInstance().get(Calendar.YEAR) - 40, Calendar.getInstance().get(Calendar.YEAR) + 0);

        //j'initialise les boutons annuler et enregistrer et je gere leur clic
        btnProfilAnnuler = (TextView) findViewById(R.id.id_btn_profil_annuler);
        btnProfilValider = (TextView) findViewById(R.id.id_btn_profil_enreg);
        btnProfilAnnuler.setOnClickListener(clickBtnSuivPrec);
        btnProfilValider.setOnClickListener(clickBtnSuivPrec);

        //case mariée
        civilite = (CheckBox) findViewById(R.id.id_mariee);
        civilite.setOnCheckedChangeListener(onChange);
        porteNomMari = (CheckBox) findViewById(R.id.id_porte_nom_mari);
        porteNomMari.setOnCheckedChangeListener(onChange);
        //les layouts de gestion du nom de jeune fille
        layoutBoxGestionNomJF = (LinearLayout) findViewById(R.id.id_box_gestion_nom_jf);
        layoutChampNomJF = (LinearLayout) findViewById(R.id.id_champ_jf);

        nomJF = (EditText) findViewById(R.id.nom_jf);
        nomComplet = (TextView) findViewById(R.id.id_nom_prenom_complet);
        // Only nomJF gets the watcher; nom has none.
        nomJF.addTextChangedListener(textWatcher);
        infoDateNaissance = (TextView) findViewById(R.id.id_profil_info_date);
        infoDateCnib = (TextView) findViewById(R.id.id_profil_info_date_cnib);

        nom = (EditText) findViewById(R.id.id_profil_nom);
        prenom = (EditText) findViewById(R.id.id_profil_prenom);
        lieuNaissance = (EditText) findViewById(R.id.id_profil_lieu_naissance);
        //je parametre mon sexe
        sexe = (Spinner) findViewById(R.id.id_profil_sexe);
        // The sexe adapter is set before the listener, and its selection is later set from the
        // profile by Tools.initialiseSexe.
        Tools.constructSpinnerValues(this, sexe, StringUtils.getListSelectSexe());
        sexe.setOnItemSelectedListener(choixitem);

        telTextView = (TextView) findViewById(R.id.id_profil_tel);
        tel2 = (EditText) findViewById(R.id.id_profil_tel2);
        email = (EditText) findViewById(R.id.id_profil_mail);

        joursNaissance = (Spinner) findViewById(R.id.id_profil_naissance_jour);
        Tools.constructSpinnerValues(this, joursNaissance, StringUtils.getListSelectJour());
        joursNaissance.setOnItemSelectedListener(choixitem);
        moisNaissance = (Spinner) findViewById(R.id.id_profil_naissance_mois);
        Tools.constructSpinnerValues(this, moisNaissance, StringUtils.getListSelectMois());
        moisNaissance.setOnItemSelectedListener(choixitem);
        anneeNaissance = (Spinner) findViewById(R.id.id_profil_naissance_annee);
        Tools.constructSpinnerValues(this, anneeNaissance, listeAnneeNaissance);
        anneeNaissance.setOnItemSelectedListener(choixitem);

        cnib = (EditText) findViewById(R.id.id_profil_cnib);
        // The CNIB spinners get adapters but no selection listener, so their date is checked only
        // when saving.
        jourCnib = (Spinner) findViewById(R.id.id_profil_cnib_jour);
        Tools.constructSpinnerValues(this, jourCnib, StringUtils.getListSelectJour());
        moisCnib = (Spinner) findViewById(R.id.id_profil_cnib_mois);
        Tools.constructSpinnerValues(this, moisCnib, StringUtils.getListSelectMois());
        anneeCnib = (Spinner) findViewById(R.id.id_profil_cnib_annee);
        Tools.constructSpinnerValues(this, anneeCnib, listeAnneeCnib);

        // All loading shares one try: any missing key read with getString throws JSONException,
        // which stops the remaining fields from being filled and is only printed.
        try {
            infoProfils = new JSONObject(Tools.getFromPreferences(getApplicationContext(), "KEY_INFO_USER"));

            // optString gives "" for these three keys when they are absent.
            idCandidat = infoProfils.optString("idCandidat");
            civil = infoProfils.optString("civilite");
            password = infoProfils.optString("motDePasse");
            // The null fallback is returned only when "tel" is absent, which is what lets the code
            // fall back to "login".
            tel = infoProfils.optString("tel", null);
            if (tel == null) {
                tel = infoProfils.getString("login");
            }
            //j'initais les differents composant de ma page
            nom.setText(infoProfils.getString("nom"));
            prenom.setText(infoProfils.getString("prenom"));
            lieuNaissance.setText(infoProfils.getString("lieuNaissance"));

            //je parametre mon sexe
            Tools.initialiseSexe(sexe, infoProfils.getString("sexe"));

            // A JSON null is read by getString as the text "null", which is why that literal is
            // tested; otherwise the string is taken as epoch milliseconds. It is formatted in
            // French and passed to DateUtils.definirAnnee, which selects the day, month and year
            // spinners.
            if (infoProfils.getString("dateNaissance") != null && !"null".equals(infoProfils.getString("dateNaissance"))) {
                dateNsceValue = new Date(Long.parseLong(infoProfils.getString("dateNaissance")));
                DateUtils.definirAnnee(joursNaissance, moisNaissance, anneeNaissance, listeAnneeNaissance, DateUtils.toStringFr(dateNsceValue));

            }

            cnib.setText(infoProfils.getString("numCnib"));
            // The CNIB date follows the same rule: a text "null" skips it and leaves the CNIB
            // spinners at their default selection.
            if (infoProfils.getString("dateCnib") != null && !"null".equals(infoProfils.getString("dateCnib"))) {
                dateCnibValue = new Date(Long.parseLong(infoProfils.getString("dateCnib")));
                DateUtils.definirAnnee(jourCnib, moisCnib, anneeCnib, listeAnneeCnib, DateUtils.toStringFr(dateCnibValue));
            }

            telTextView.setText(tel);
            // A stored JSON null arrives as the text "null" and is shown as an empty field
            // instead.
            String tel2V = infoProfils.getString("telSecondaire");
            if (tel2V.equalsIgnoreCase("null") || tel2V==null) {
                tel2V = "";
            }
            String emailV = infoProfils.getString("email");
            if (emailV.equalsIgnoreCase("null") || emailV==null) {
                emailV = "";
            }
            tel2.setText(tel2V);
            email.setText(emailV);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //je verifie toutes les donnes saisies
    private boolean verifDonnees() {

        boolean test = true;

        //je vérifie le champ sexe
        if (!Tools.verifValeurChoisi(sexe, getResources())) {
            test = false;
        }
//        je verifie le jour
        if (!Tools.verifValeurChoisi(joursNaissance, getResources())) {
            test = false;
        }
//        je verifie le mois
        if (!Tools.verifValeurChoisi(moisNaissance, getResources())) {
            test = false;
        }
//        je verifie l'annnee
        if (!Tools.verifValeurChoisi(anneeNaissance, getResources())) {
            test = false;
        }

        //        je verifie le jour
        if (!Tools.verifValeurChoisi(jourCnib, getResources())) {
            test = false;
        }
//        je verifie le mois
        if (!Tools.verifValeurChoisi(moisCnib, getResources())) {
            test = false;
        }
//        je verifie l'annnee
        if (!Tools.verifValeurChoisi(anneeCnib, getResources())) {
            test = false;
        }

        ///je teste le nom
        if (!Tools.testEditTextNonEmpty(nom, this.getResources())) {
            test = false;
        } else {
            //validation nom
            nom.setText(nom.getText().toString().toUpperCase());
        }

        ///je teste le prenom
        if (!Tools.testEditTextNonEmpty(prenom, this.getResources())) {
            test = false;
        } else {
            //validation prenom
            prenom.setText(StringUtils.toFirsLetterUpperCase(prenom.getText().toString()));
        }


        //je veriie mon lieu de naissance

        ///je teste le lieu de naissance
        if (!Tools.testEditTextNonEmpty(lieuNaissance, this.getResources())) {
            test = false;
        } else {
            //validation lieuNaissance
            lieuNaissance.setText(StringUtils.toFirsLetterUpperCase(lieuNaissance.getText().toString()));
        }

        //je vérifie le nom de jeune fille
        if (!Tools.testNomJeuneFille(sexe, civilite, porteNomMari, nomJF, this.getResources())) {
            test = false;
        }

        // Apart from any marking done by Tools.verifCnib, an invalid CNIB also raises its own
        // toast, on top of the general error toast shown by the click handler.
        if (!Tools.verifCnib(cnib, this.getResources())) {
            Toast.makeText(getApplicationContext(),"Cnib  non valide!",Toast.LENGTH_LONG).show();
            test = false;
        }

        // j'affecte une civilite selon le sexe
        if (civilite.isChecked() && "F".equals(sexe.getSelectedItem().toString().substring(0, 1).toUpperCase())) {
            civil = bf.econcours.www.utils.Params.Civilite.MME;
        } else if ("F".equals(sexe.getSelectedItem().toString().substring(0, 1).toUpperCase())) {
            civil = bf.econcours.www.utils.Params.Civilite.MLE;
        } else {
            civil = bf.econcours.www.utils.Params.Civilite.MR;
        }

        // On a failed birth-date check, only the day spinner gets the error background.
        if (!Tools.verifDateNaissance(joursNaissance, moisNaissance, anneeNaissance, infoDateNaissance)) {
            joursNaissance.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_error));
            test = false;
        }


//je vérifie le numero de cnib
        if (Tools.testEditTextNonEmpty(cnib, this.getResources())) {
            //je verifie mon champ date du cnib
            if (!Tools.verifDateNaissance(jourCnib, moisCnib, anneeCnib, infoDateCnib)) {
                jourCnib.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_error));
                test = false;
            }
        }
        return test;
    }

    /**
     * Envoie la requete POST et retourne le corps de la reponse si le code est 200,
     * sinon le code HTTP, ou "0" en cas d'erreur reseau.
     */
    public String getHttpResponse(String url, RequestBody requestBody) {
        String ret = "";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder().addHeader("Content-Type", "application/x-www-form-urlencoded")
                .url(url)
                .post(requestBody)
                .build();
        try {
            okhttp3.Response response = client.newCall(request).execute();
            // noOkLogin is recomputed on every response, not kept from earlier calls.
            if (response.code() == 401) {
                noOkLogin = true;
            } else {
                noOkLogin = false;
            }
            if (response.code() == 200) {
                // The body is read only on 200. Any other status comes back as its number, for
                // example "500", which makes the JSONObject constructor in onPostExecute throw and
                // show the connection-problem toast.
                ret = response.body().string();
            } else {
                ret = response.code() + "";
                response.close();
            }

        } catch (IOException e) {
            // Any IOException, timeouts included, comes back as "0", which the caller handles the
            // same way.
            ret = "0";
        }
        return ret;
    }

    /**
     * Each step of the AsyncTask does one job: onPreExecute runs on the UI thread and snapshots
     * the widgets into a form body, doInBackground only posts it, and onPostExecute runs back on
     * the UI thread and reads the JSON answer.
     */
    class UpdateCompteTask extends AsyncTask<String, String, String> {
        RequestBody requests;
        /**
         * The dialog is created when the task object is built in the click handler, shown in
         * onPreExecute, and dismissed first thing in onPostExecute, whatever the result.
         */
        ProgressDialog progressBar = new ProgressDialog(EditProfil.this);

        @Override
        protected void onPreExecute() {

            progressBar.setMessage(getResources().getString(R.string.progressMessage));
            progressBar.show();

            // The names and the birth place are sent without accents and in upper case, sexe as
            // the first character of its label, and both dates as epoch milliseconds.
            // nomJeuneFille is sent even when its row is hidden.
            requests = new FormBody.Builder()
                    .add("idCandidat", idCandidat)
                    .add("login", tel)
                    .add("password", password)
                    .add("nom", Tools.removeAccentsAndUppercase(nom.getText().toString()))
                    .add("prenom", Tools.removeAccentsAndUppercase(prenom.getText().toString()))
                    .add("sexe", sexe.getSelectedItem().toString().substring(0, 1))
                    .add("dateNaissance", Long.toString(dateNsceValue.getTime()))
                    .add("lieuNaissance", Tools.removeAccentsAndUppercase(lieuNaissance.getText().toString()))
                    .add("civilite", civil)
                    .add("nomJeuneFille", nomJF.getText().toString())
                    .add("numeroCnib", cnib.getText().toString())
                    .add("dateCnib", Long.toString(dateCnibValue.getTime()))
                    .add("mail", email.getText().toString())
                    .add("telSecondaire", tel2.getText().toString())
                    .add("model", Tools.MODEL)
                    .add("serial", Tools.SERIAL)
                    .build();
            // Everything the form needs must be set before execute: idCandidat, tel and password
            // in onCreate, and civil and the two dates by the save click.
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return getHttpResponse(strings[0], requests);
        }

        @Override
        protected void onPostExecute(String result) {

            progressBar.dismiss();
            try {
                JSONObject reponse = new JSONObject(result);
                // succes is compared through toString, so both a JSON boolean true and the string
                // "true" count as success; a missing succes or libelleMessage key throws and ends
                // in the connection-problem toast.
                if ("true".equals(reponse.get("succes").toString())) {
                    Toast.makeText(getApplicationContext(), reponse.get("libelleMessage").toString(), Toast.LENGTH_LONG).show();
                    EditProfil.this.finish();
                    // After a successful update, the cached profile and the "info_form" preference
                    // are removed. The user is then sent to LoginActivity with the login
                    // pre-filled and an empty password.
                    Tools.removePreferences("KEY_INFO_USER");
                    Tools.removePreferences("info_form");
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("login", tel);
                    intent.putExtra("password", "");
                    startActivity(intent);
                } else {
                    // On failure the screen stays open and the server's libelleMessage is shown as
                    // it is.
                    Toast.makeText(getApplicationContext(), reponse.get("libelleMessage").toString(), Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Problème de connexion. Merci de recommencer!", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }
    }


    /**
     * Posts only the device model and serial through Tools.getDemandeAccessHttpResponse. The
     * result is read as an HTTP status number; if it is not a number, parseInt throws, the
     * exception is only printed, and no toast appears.
     */
    class DemandeAccessTask extends AsyncTask<String, String, String> {
        RequestBody requests;

        @Override
        protected void onPreExecute() {

            requests = new FormBody.Builder()
                    .add("model", Tools.MODEL)
                    .add("serial", Tools.SERIAL)
                    .build();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return Tools.getDemandeAccessHttpResponse(strings[0], requests);
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // Only the exact value 200 counts as success; every other number shows the
                // connection-problem toast.
                if (200 == Integer.parseInt(result)) {

                    Toast.makeText(getApplicationContext(), "Connexion...", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "/.\\ Problème de connexion, merci de recommencer!", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPostExecute(result);
        }
    }

    //je gère les icones du menu, quand on selectionne le menu hambuger

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The same menu resource is inflated here, and its id_menu item is handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action-bar up arrow, enabled in onCreate, behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.id_menu:
                // Opens IdentiteCandidat and closes this screen; the edits are not saved.
                Intent intent = new Intent(getApplicationContext(), IdentiteCandidat.class);
                startActivity(intent);
                finish();
                onBackPressed();
                break;
        }


        // Handled items still reach the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }
}
