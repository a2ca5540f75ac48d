/*
 * Drives a candidate sign-up screen: the user fills identity, birth and ID-card fields, then the
 * screen checks the device's access rights, confirms the phone number with a four-digit SMS code,
 * and posts the account to a web service. A press on the validate button runs verifDonnees, then
 * DemandeAccessTask; a 200 reply swaps the form for the code panel and either creates the account
 * directly (the SIM number matches the typed one) or starts the SMS listener and CodeTask. The
 * code arrives through onOTPReceived, and the code-validation button compares it with codeReturn
 * before InscriptionCompteTask posts the account. The flow's state lives in activity fields shared
 * by the listeners and tasks: okAccess, codeReturn, codeSaisi, civil and the two dates.
 */
package bf.econcours.www.econcours;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bf.econcours.www.utils.AppSignatureHashHelper;
import bf.econcours.www.utils.DateUtils;
import bf.econcours.www.utils.Params.Civilite;
import bf.econcours.www.utils.SMSReceiver;
import bf.econcours.www.utils.StringUtils;
import bf.econcours.www.utils.Tools;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InscriptionActivity extends AppCompatActivity implements SMSReceiver.OTPReceiveListener {
    /**
     * Captured once when the activity is built; the birth-year range is computed from its year in
     * onCreate.
     */
    Calendar date = Calendar.getInstance();
    EditText nomValue, prenomValue, nomJeuneFille, lieuNsceValue, cnibValue, tel;
    EditText paysNaissance, passwordValue, passwordValue2, codeValue;
    Spinner sexe, jour, mois, annee, jourCnib, moisCnib, anneeCnib;
    TextView titreEntete, infoDate, infoDateCnib, btnAnnuler, infoPassword, btnSuite;
    TextView btnValider, btnValidationCode, btnPrecedent, btnAccueil, btnPrecedentCode;
    Date dateNsceValue, dateCnib;
    /**
     * Bounds of the birth-year spinner, set in onCreate to the current year minus 40 and minus 18.
     */
    int startAnne, endAnnee;
    String model, serial, apiSignature;
    CheckBox civilite, porteNomMari;
    private ArrayList<String> listeAnneeCnib;
    /**
     * codeReturn holds the code generated by CodeTask and sent by SMS; codeSaisi holds the code
     * pulled from the received SMS. Both start empty, so the length test on the get-code button
     * passes until an SMS has been read.
     */
    String codeReturn = "", codeSaisi = "";
    String civil;
    /**
     * noOk is set by getHttpResponse when the server answers 401; okAccess becomes true only after
     * DemandeAccessTask gets a 200 and gates the code-validation button.
     */
    boolean noOk, okAccess;
    Button obtenirCode;
    ProgressDialog progressBar;
    ScrollView scrollView;
    public static final String TAG = ValiderCodeReset.class.getSimpleName();
    LinearLayout layoutBoxGestionNomJF, layoutChampNomJF, layoutInscSuite, layoutInfoValidation, patienterNouveaucode;
    EditText nomJF;
    TextView nomPrenomComplet, patienterNouveaucodeText;
    /**
     * Kept so a later startSMSListener call, or onOTPReceived, can unregister the same instance;
     * null means nothing is registered.
     */
    private SMSReceiver smsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inscription);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // One dialog shared by CodeTask and InscriptionCompteTask and dismissed by their results
        // and by onOTPReceived.
        progressBar = new ProgressDialog(this);
        // Device model and serial are read once here and sent by InscriptionCompteTask;
        // DemandeAccessTask uses Tools.MODEL and Tools.SERIAL instead.
        model = android.os.Build.MODEL;
        serial = android.os.Build.SERIAL;
        sexe = (Spinner) findViewById(R.id.id_sexe);
        Tools.constructSpinnerValues(this, sexe, StringUtils.getListSelectSexe());
        btnAnnuler = (TextView) findViewById(R.id.id_insc_btn_annuler);
        btnValider = (TextView) findViewById(R.id.id_insc_btn_valider);
        titreEntete = (TextView) findViewById(R.id.id_title_entete);
        titreEntete.setText("Création de compte");
        btnValidationCode = (TextView) findViewById(R.id.id_insc_btn_valider_code);
        btnPrecedentCode = (TextView) findViewById(R.id.id_insc_btn_prec_code);
        obtenirCode = (Button) findViewById(R.id.id_obtenir_code);
        btnAccueil = (TextView) findViewById(R.id.id_insc_btn_accueil);
        btnSuite = (TextView) findViewById(R.id.id_insc_btn_suite);
        nomJeuneFille = (EditText) findViewById(R.id.nom_jf);
        patienterNouveaucode = (LinearLayout) findViewById(R.id.id_insc_infoValidation);
        patienterNouveaucodeText = (TextView) findViewById(R.id.id_infoValidationText);

        btnValider.setOnClickListener(click);
        btnAnnuler.setOnClickListener(click);
        obtenirCode.setOnClickListener(click);
        btnValidationCode.setOnClickListener(click);
        btnPrecedentCode.setOnClickListener(click);
        btnAccueil.setOnClickListener(click);
        btnSuite.setOnClickListener(click);
        tel = (EditText) findViewById(R.id.id_insc_tel);
        lieuNsceValue = (EditText) findViewById(R.id.id_insc_lieu_naiss);
        paysNaissance = (EditText) findViewById(R.id.id_insc_pays_naiss);
        nomValue = (EditText) findViewById(R.id.id_insc_nom);
        prenomValue = (EditText) findViewById(R.id.id_insc_prenom);
        nomValue.setOnFocusChangeListener(focusChangeListener);
        prenomValue.setOnFocusChangeListener(focusChangeListener);
        tel.setOnFocusChangeListener(focusChangeListener);
        passwordValue = (EditText) findViewById(R.id.id_motDepasse1);
        passwordValue2 = (EditText) findViewById(R.id.id_motDepasse2);
        infoPassword = (TextView) findViewById(R.id.id_info_password);
        infoDateCnib = (TextView) findViewById(R.id.id_profil_info_date_cnib);
        cnibValue = (EditText) findViewById(R.id.id_form_num_cnib);
        jourCnib = (Spinner) findViewById(R.id.id_profil_cnib_jour);
        // ID-card issue years run from ten years ago up to the current year.
        listeAnneeCnib = StringUtils.getListSelectAnnee(Calendar.getInstance().get(Calendar.YEAR) - 10, Calendar.getInstance().get(Calendar.YEAR) - 0);
        Tools.constructSpinnerValues(this, jourCnib, StringUtils.getListSelectJour());
        moisCnib = (Spinner) findViewById(R.id.id_profil_cnib_mois);
        Tools.constructSpinnerValues(this, moisCnib, StringUtils.getListSelectMois());
        anneeCnib = (Spinner) findViewById(R.id.id_profil_cnib_annee);
        Tools.constructSpinnerValues(this, anneeCnib, listeAnneeCnib);
        codeValue = (EditText) findViewById(R.id.id_ins_code_sms);
        layoutBoxGestionNomJF = (LinearLayout) findViewById(R.id.id_box_gestion_nom_jf);
        layoutChampNomJF = (LinearLayout) findViewById(R.id.id_champ_jf);
        layoutInscSuite = (LinearLayout) findViewById(R.id.id_box_insc_suite);
        layoutInfoValidation = (LinearLayout) findViewById(R.id.id_info_inscription);
        scrollView = (ScrollView) findViewById(R.id.id_insc_scrollview);
        nomJF = (EditText) findViewById(R.id.nom_jf);
        nomPrenomComplet = (TextView) findViewById(R.id.id_nom_prenom_complet);
        nomJF.addTextChangedListener(textWatcher);
        civilite = (CheckBox) findViewById(R.id.id_mariee);
        civilite.setOnCheckedChangeListener(onChange);
        porteNomMari = (CheckBox) findViewById(R.id.id_porte_nom_mari);
        porteNomMari.setOnCheckedChangeListener(onChange);
        jour = (Spinner) findViewById(R.id.id_jour);
        Tools.constructSpinnerValues(this, jour, StringUtils.getListSelectJour());
        mois = (Spinner) findViewById(R.id.id_mois);
        Tools.constructSpinnerValues(this, mois, StringUtils.getListSelectMois());
        annee = (Spinner) findViewById(R.id.id_anne);
        // With current year Y the birth-year list spans Y-40 to Y-18, so the candidate's birth
        // year makes them 18 to 40 years old.
        startAnne = date.get(Calendar.YEAR) - 40;
        endAnnee = date.get(Calendar.YEAR) - 18;
        Tools.constructSpinnerValues(this, annee, StringUtils.getListSelectAnnee(startAnne, endAnnee));
        infoDate = (TextView) findViewById(R.id.id_info_date);
        sexe.setOnItemSelectedListener(choixitem);
        jour.setOnItemSelectedListener(choixitem);
        mois.setOnItemSelectedListener(choixitem);
        annee.setOnItemSelectedListener(choixitem);
        jourCnib.setOnItemSelectedListener(choixitem);
        moisCnib.setOnItemSelectedListener(choixitem);
        anneeCnib.setOnItemSelectedListener(choixitem);
        // The first app signature hash is kept so CodeTask can embed it in the SMS text; the SMS
        // Retriever API only hands over messages that carry the app's hash.
        AppSignatureHashHelper appSignatureHashHelper = new AppSignatureHashHelper(this);
        apiSignature = appSignatureHashHelper.getAppSignatures().get(0);
    }

    /**
     * Registers a fresh SMS receiver and starts the Play services SMS Retriever so the next code
     * SMS reaches onOTPReceived. Any failure in registering or starting is printed and otherwise
     * ignored, so the user can still type the code by hand.
     */
    private void startSMSListener() {
        try {
            // Unregistering the previous receiver first keeps at most one receiver registered when
            // the code is requested more than once.
            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
            }
            smsReceiver = new SMSReceiver();
            smsReceiver.setOTPListener(InscriptionActivity.this);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            registerReceiver(smsReceiver, intentFilter);

            SmsRetrieverClient client = SmsRetriever.getClient(this);

            // The retriever must be started after the receiver is registered, or the retrieved-SMS
            // broadcast could arrive with no one listening.
            Task<Void> task = client.startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // API successfully started
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    // Fail to start API
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One selection listener for all seven spinners, dispatched on the spinner's view id. Each
     * date change re-runs Tools.verifDateNaissance on its own day/month/year trio so infoDate or
     * infoDateCnib reflects the latest choice.
     */
    AdapterView.OnItemSelectedListener choixitem = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            switch (adapterView.getId()) {
                case R.id.id_anne:
                    Tools.verifDateNaissance(jour, mois, annee, infoDate);
                    break;

                case R.id.id_jour:
                    if (Tools.verifDateNaissance(jour, mois, annee, infoDate)) {
                        // When the date checks out but both day and month have item id 1, an extra
                        // notice is shown on infoDate asking the user to edit the birth date.
                        if (jour.getSelectedItemId() == 1 && mois.getSelectedItemId() == 1) {
                            infoDate.setVisibility(View.VISIBLE);
                            infoDate.setText(getResources().getString(R.string.editInfoDateNaissance));
                        }
                    }
                    break;

                case R.id.id_mois:
                    if (Tools.verifDateNaissance(jour, mois, annee, infoDate)) {
                        if (jour.getSelectedItemId() == 1 && mois.getSelectedItemId() == 1) {
                            infoDate.setVisibility(View.VISIBLE);
                            infoDate.setText(getResources().getString(R.string.editInfoDateNaissance));
                        }
                    }
                    break;

                case R.id.id_profil_cnib_annee:
                    Tools.verifDateNaissance(jourCnib, moisCnib, anneeCnib, infoDateCnib);
                    break;

                case R.id.id_profil_cnib_jour:
                    Tools.verifDateNaissance(jourCnib, moisCnib, anneeCnib, infoDateCnib);
                    break;

                case R.id.id_profil_cnib_mois:
                    Tools.verifDateNaissance(jourCnib, moisCnib, anneeCnib, infoDateCnib);
                    break;

                // The maiden-name section is shown only when the chosen sex label starts with
                // upper-case F; any other label hides it.
                case R.id.id_sexe:
                    String value = sexe.getSelectedItem().toString();
                    String sexeSubstr = value.substring(0, 1);
                    if (sexeSubstr.equals("F")) {
                        layoutBoxGestionNomJF.setVisibility(View.VISIBLE);
                    } else {
                        layoutBoxGestionNomJF.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Chains the two checkboxes: ticking the married box reveals the carries-husband's-name box,
     * and ticking that one reveals the maiden-name field. Unticking the first only hides the
     * second box; its checked state and the maiden-name field stay as they were.
     */
    CompoundButton.OnCheckedChangeListener onChange = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.id_mariee:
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
     * Attached to the maiden-name field only; changes to the surname do not refresh the preview.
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
            // Builds the preview as surname, slash, maiden name, e.g. "A" and "B" show as "A/B"; a
            // blank or whitespace-only maiden name clears it.
            if (!StringUtils.isEmptyTrim(nomJF.getText().toString())) {
                nomPrenomComplet.setText(nomValue.getText().toString() + "/" + nomJF.getText().toString());
            } else {
                nomPrenomComplet.setText("");
            }
        }
    };

    /**
     * Routes every button of the screen. The form is in scrollView, the code-entry panel in
     * layoutInscSuite, and layoutInfoValidation is shown while a code is being checked; each
     * branch decides which of the three is visible.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.id_insc_btn_valider:
                    // dateNsceValue and dateCnib are only assigned here, after all checks pass;
                    // InscriptionCompteTask reads both, so any path reaching it relies on this
                    // branch having run first.
                    if (verifDonnees()) {
                        int jourNaissance = jour.getSelectedItemPosition();
                        int moisNaissance = mois.getSelectedItemPosition();
                        // Day and month come from spinner positions while the year is parsed from
                        // the selected label, so the year list must hold plain numbers.
                        int anneeNaissance = Integer.parseInt(annee.getSelectedItem().toString());
                        int jourCnibInt = jourCnib.getSelectedItemPosition();
                        int moisCnibInt = moisCnib.getSelectedItemPosition();
                        int anneeCnibInt = Integer.parseInt(anneeCnib.getSelectedItem().toString());
                        // The month position is passed minus one, e.g. position 3 goes to
                        // DateUtils.getTime as 2.
                        dateNsceValue = DateUtils.getTime(jourNaissance, moisNaissance - 1, anneeNaissance);
                        dateCnib = DateUtils.getTime(jourCnibInt, moisCnibInt - 1, anneeCnibInt);
                        new DemandeAccessTask().execute(Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/demandeAccess");
                    } else {
                        Toast.makeText(getApplicationContext(), "Des erreurs existent sur les données saisies", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.id_insc_btn_valider_code:
                    // Ignored until DemandeAccessTask has set okAccess, so the code cannot be
                    // submitted before the access check succeeds.
                    if (okAccess) {
                        scrollView.setVisibility(View.GONE);
                        layoutInscSuite.setVisibility(View.GONE);
                        layoutInfoValidation.setVisibility(View.VISIBLE);
                        // the entered code must have 4 digits and match the code sent by SMS
                        if (!codeReturn.equals(codeValue.getText().toString()) || codeValue.length() != 4) {
                            scrollView.setVisibility(View.GONE);
                            getCode(layoutInscSuite);
                            layoutInfoValidation.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "code non valide veuillez saisir un autre code", Toast.LENGTH_LONG).show();
                        } else {
                            new InscriptionCompteTask().execute(Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/compte");
                        }
                    }
                    break;
                case R.id.id_obtenir_code:
                    // codeSaisi reaches four characters only after an SMS has been parsed, which
                    // stops a second code from being requested once one arrived.
                    if (codeSaisi.length() >= 4) {
                        Toast.makeText(getApplicationContext(), "Vous avez déjà un code de validation, veuillez valider votre inscription", Toast.LENGTH_LONG).show();
                    } else {
                        // If the number the device reports for itself equals the typed number, the
                        // phone is taken as already proven and the account is created without an
                        // SMS round trip.
                        if (Tools.getPhoneNumber(InscriptionActivity.this).equals(tel.getText().toString())) {
                            new InscriptionCompteTask().execute(Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/compte");
                        } else {

                            // The listener is started before the request so an SMS arriving
                            // quickly is not missed.
                            startSMSListener();
                            new CodeTask().execute(Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/confirmeMessage");
                        }
                    }
                    break;
                case R.id.id_insc_btn_annuler:
                    finish();
                    break;
                // Returns to the form without clearing anything, so okAccess, codeReturn and the
                // entered values survive a second attempt.
                case R.id.id_insc_btn_prec_code:
                    scrollView.setVisibility(View.VISIBLE);
                    layoutInscSuite.setVisibility(View.GONE);
                    layoutInfoValidation.setVisibility(View.GONE);
                    break;
                // Hands the typed phone number and the plain password to the login screen so the
                // user does not retype them.
                case R.id.id_insc_btn_suite:
                    finish();
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("login", tel.getText().toString());
                    intent.putExtra("password", passwordValue.getText().toString());
                    startActivity(intent);
                    break;
                case R.id.id_jour:
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.editInfoDateNaissance), Toast.LENGTH_LONG).show();

                    break;
            }
        }
    };

    /**
     * Puts a guidance message on the name, first-name or phone field each time its focus changes,
     * on entering and on leaving alike; the null argument shows the error text with no icon.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.id_insc_nom:
                    nomValue.setError(getResources().getString(R.string.editInfoNom), null);
                    break;
                case R.id.id_insc_prenom:
                    prenomValue.setError(getResources().getString(R.string.editInfoPrenom), null);
                    break;
                case R.id.id_insc_tel:
                    tel.setError(getResources().getString(R.string.editInfoTelephone), null);
                    break;
            }
        }
    };

    /**
     * When attached to a field, rewrites five fields (surname, first name, birth country, birth
     * place, ID-card number) in upper case on every text change.
     */
    final TextWatcher upperCaseTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            nomValue.setText(nomValue.getText().toString().toUpperCase());
            prenomValue.setText(prenomValue.getText().toString().toUpperCase());
            paysNaissance.setText(paysNaissance.getText().toString().toUpperCase());
            lieuNsceValue.setText(lieuNsceValue.getText().toString().toUpperCase());
            cnibValue.setText(cnibValue.getText().toString().toUpperCase());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Runs every check instead of stopping at the first failure, so each wrong field gets its own
     * error mark in one pass. Valid text fields are normalised in place as a side effect: surname
     * to upper case, first name, birth place and country to an initial capital.
     */
    private boolean verifDonnees() {
        boolean ok = true;
        if (!Tools.verifValeurChoisi(sexe, this.getResources()))
            ok = false;
        if (!Tools.verifValeurChoisi(jour, this.getResources()))
            ok = false;
        if (!Tools.verifValeurChoisi(mois, this.getResources()))
            ok = false;
        if (!Tools.verifValeurChoisi(annee, this.getResources()))
            ok = false;
        if (!Tools.verifValeurChoisi(jourCnib, this.getResources()))
            ok = false;
        if (!Tools.verifValeurChoisi(moisCnib, this.getResources()))
            ok = false;
        if (!Tools.verifValeurChoisi(anneeCnib, this.getResources()))
            ok = false;
        // testEditTextNonEmpty decides both the result and whether the field is rewritten; a
        // failed field keeps what the user typed.
        if (!Tools.testEditTextNonEmpty(nomValue, this.getResources())) {
            ok = false;
        } else {
            nomValue.setText(nomValue.getText().toString().toUpperCase());
        }
        if (!Tools.testEditTextNonEmpty(prenomValue, this.getResources())) {
            ok = false;
        } else {
            prenomValue.setText(StringUtils.toFirsLetterUpperCase(prenomValue.getText().toString()));
        }
        if (!Tools.testEditTextNonEmpty(passwordValue, this.getResources()))
            ok = false;
        if (!Tools.testEditTextNonEmpty(passwordValue2, this.getResources()))
            ok = false;

        if (!Tools.testEditTextNonEmpty(lieuNsceValue, this.getResources())) {
            ok = false;
        } else {
            lieuNsceValue.setText(StringUtils.toFirsLetterUpperCase(lieuNsceValue.getText().toString()));
        }
        if (!Tools.testEditTextNonEmpty(paysNaissance, this.getResources())) {
            ok = false;
        } else {
            paysNaissance.setText(StringUtils.toFirsLetterUpperCase(paysNaissance.getText().toString()));
        }
        if (!Tools.verifTel(tel, this.getResources())) {
            ok = false;
        }
        if (!Tools.testNomJeuneFille(sexe, civilite, porteNomMari, nomJF, this.getResources()))
            ok = false;
        // civil is set even when other checks fail: married and sex starting with F gives
        // Civilite.MME, unmarried F gives Civilite.MLE, and any other sex gives Civilite.MR
        // regardless of the checkbox.
        if (civilite.isChecked() && "F".equals(sexe.getSelectedItem().toString().substring(0, 1).toUpperCase())) {
            civil = Civilite.MME;
        } else if ("F".equals(sexe.getSelectedItem().toString().substring(0, 1).toUpperCase())) {
            civil = Civilite.MLE;
        } else {
            civil = Civilite.MR;
        }
        if (!Tools.verifPassword(passwordValue, passwordValue2, infoPassword, this.getResources())) {
            ok = false;
        }
        // Only the day spinner gets the error background, and nothing here puts the normal
        // background back once the date becomes valid.
        if (!Tools.verifDateNaissance(jour, mois, annee, infoDate)) {
            jour.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_error));
            ok = false;
        }
        if (!Tools.verifDateNaissance(jourCnib, moisCnib, anneeCnib, infoDateCnib)) {
            jourCnib.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edit_error));
            ok = false;
        }
        // The ID-card check is the only one that also raises its own toast, on top of the generic
        // error toast shown by the validate button.
        if (!Tools.verifCnib(cnibValue, this.getResources())) {
            Toast.makeText(getApplicationContext(), "Cnib non valide!", Toast.LENGTH_LONG).show();
            ok = false;
        }
        return ok;
    }

    /**
     * Called by SMSReceiver with the SMS text. The code is extracted, written into the code field
     * for the user to confirm, and the waiting dialog and waiting panel are closed.
     */
    @Override
    public void onOTPReceived(String otp) {
        // Setting codeSaisi here is what makes the get-code button refuse a second request
        // afterwards.
        codeSaisi = Tools.parseCode(otp);
        codeValue.setText(codeSaisi);
        progressBar.dismiss();
        patienterNouveaucode.setVisibility(View.GONE);
        // The receiver is released and nulled after the first code so a later startSMSListener
        // call does not unregister it twice.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onOTPTimeOut() {

    }

    @Override
    public void onOTPReceivedError(String error) {

    }

    /**
     * Generates the verification code on the UI thread, posts it to the message service in the
     * background, and on a positive reply shows the waiting panel until the SMS arrives through
     * onOTPReceived.
     */
    class CodeTask extends AsyncTask<String, String, String> {
        RequestBody requests;

        protected void onPreExecute() {
            patienterNouveaucode.setVisibility(View.GONE);
            // codeReturn is overwritten on every run, so only the most recently sent code is
            // accepted by the validation button.
            SecureRandom random = new SecureRandom();
            // nextInt(8999) yields 0 to 8998, so the code runs from 1000 to 9998 and always has
            // four digits, matching the length test on the validation button.
            int randomInt = random.nextInt(8999) + 1000;
            codeReturn = randomInt + "";
            String message = getResources().getString(R.string.codeVerificationMessage) + codeReturn;
            // Tools.otpMessage combines the text with the app hash, which lets the SMS Retriever
            // route the message to this app.
            String otpMessage = Tools.otpMessage(message, apiSignature);
            requests = new FormBody.Builder().add("message", otpMessage)
                    .add("telephone", tel.getText().toString())
                    .build();
            progressBar.setMessage(getResources().getString(R.string.progressMessage)
                    + "\n Un code d'activation vous sera envoyé sur votre numéro :\n"
                    + tel.getText());
            progressBar.show();
            // Made non-cancelable so the user cannot dismiss the wait while the request is in
            // flight.
            progressBar.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Runs off the UI thread; getHttpResponse returns the body on 200, the status code as
            // text otherwise, or "0" on a network error.
            return getHttpResponse(args[0], requests);
        }

        protected void onPostExecute(String result) {
            // Accepts either a body of "true" or the string "200"; any other status code, "0", or
            // another body counts as failure and the user is asked to retry.
            if ("true".equals(result) || "200".equals(result)) {
                progressBar.dismiss();
                patienterNouveaucode.setVisibility(View.VISIBLE);
                patienterNouveaucodeText.setText("Veuillez patienter un instant... \n " + " un code est envoyé sur votre numéro de téléphone");
            } else {
                progressBar.dismiss();
                Toast.makeText(getApplicationContext(), "Echec Veuillez réessayer", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Shows a toast with a custom layout: a success icon on a green background when succes is
     * true, a danger icon on red otherwise. succes is unboxed, so it must not be null.
     */
    public void toastCustum(CharSequence c, Boolean succes) {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        if (succes) {
            image.setImageResource(R.mipmap.success);
            layout.setBackgroundColor(Color.parseColor("#3c763d"));
        } else {
            image.setImageResource(R.mipmap.danger);
            layout.setBackgroundColor(Color.parseColor("#FF0000"));
        }
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(c);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
        toast.show();
        toast.show();
        toast.show();
        toast.show();
        toast.show();
        toast.show();
        toast.show();
        toast.show();
    }

    /**
     * Posts a form synchronously and must run off the UI thread. A 200 returns the body text,
     * another status returns its number as text (e.g. "500"), and an IOException returns "0". Each
     * call builds its own client with 20-second connect and write timeouts.
     */
    public String getHttpResponse(String postCible, RequestBody request) {

        final OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        Response response = null;
        Request request1 = new Request.Builder()
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .url(postCible)
                .post(request)
                .build();
        try {
            response = client.newCall(request1).execute();
            // Recorded on every call, so noOk reflects only the latest response.
            noOk = response.code() == 401;
            // The body is read before the finally block closes the response, so the returned text
            // is complete.
            return (response.code() == 200 ? response.body().string() : String.valueOf(response.code()));
        } catch (IOException e) {
            return "0";
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Unlike getHttpResponse, returns the body whatever the status code, so error pages reach
     * InscriptionCompteTask, and returns "0" only when the call throws IOException.
     */
    public String getCreationHttpResponse(String postCible, RequestBody request) {
        final OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        Response response = null;
        Request request1 = new Request.Builder()
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .url(postCible)
                .post(request)
                .build();
        try {
            response = client.newCall(request1).execute();
            // A body that is not a JSON object, like "0", makes the JSON parse in
            // InscriptionCompteTask throw and lands in its connection-problem branch.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "0";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stores the profile locally as JSON under the key KEY_INFO_USER, using the phone number as
     * both tel and login and the MD5 of the password. The two dates must already be set by the
     * validate button.
     */
    private void sauvegarderLeCompte() {
        JSONObject rep = new JSONObject();

        try {
            rep.put("tel", tel.getText().toString());
            rep.put("login", tel.getText().toString());
            rep.put("password", Tools.md5(passwordValue.getText().toString()));
            rep.put("nom", nomValue.getText().toString());
            rep.put("prenom", prenomValue.getText().toString());
            rep.put("sexe", sexe.getSelectedItem().toString());
            rep.put("dateNaissance", Long.toString(dateNsceValue.getTime()));
            rep.put("dateCnib", Long.toString(dateCnib.getTime()));
            rep.put("lieuNaissance", lieuNsceValue.getText().toString());
            rep.put("paysNaissance", paysNaissance.getText().toString());
            rep.put("civilite", civil);
            rep.put("nomJeuneFille", nomJF.getText().toString());
            Tools.saveJsonFile(getApplicationContext(), "KEY_INFO_USER", rep.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only makes the given view visible; callers pass layoutInscSuite to show the code-entry
     * panel.
     */
    private void getCode(View v) {
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the full account to the compte service and, on a success flag in the JSON reply,
     * closes this screen and opens the login screen with the credentials. Any other flag puts the
     * code panel back with the server's message; an unreadable reply returns to the form.
     */
    class InscriptionCompteTask extends AsyncTask<String, String, String> {
        TextView infoValidation;
        RequestBody requests;

        protected void onPreExecute() {

            progressBar.setMessage(getResources().getString(R.string.progressMessage));
            progressBar.show();
            // On KitKat and later the form is encoded as UTF-8, below it the platform default
            // charset is used.
            Charset charset;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                charset = Charset.forName(StandardCharsets.UTF_8.name());
            else
                charset = Charset.defaultCharset();
            // Text fields are sent upper-cased, names and places also stripped of accents by
            // Tools.removeAccentsAndUppercase, the login is the phone number, and the password
            // goes as its MD5 hash.
            requests = new FormBody.Builder(charset)
                    .add("login", tel.getText().toString().toUpperCase())
                    .add("password", Tools.md5(passwordValue.getText().toString()))
                    .add("nom", Tools.removeAccentsAndUppercase(nomValue.getText().toString()))
                    .add("prenom", Tools.removeAccentsAndUppercase(prenomValue.getText().toString()))
                    .add("sexe", sexe.getSelectedItem().toString())
                    .add("dateNaissance", Long.toString(dateNsceValue.getTime()))
                    .add("dateCnib", Long.toString(dateCnib.getTime()))
                    .add("lieuNaissance", Tools.removeAccentsAndUppercase(lieuNsceValue.getText().toString()))
                    .add("paysNaissance", Tools.removeAccentsAndUppercase(paysNaissance.getText().toString()))
                    .add("cnib", cnibValue.getText().toString().toUpperCase())
                    .add("nomJeuneFille", nomJF.getText().toString().toUpperCase())
                    .add("model", model)
                    .add("serial", serial)
                    .build();
            // Looked up here on the UI thread so onPostExecute can show the server's refusal
            // message in it.
            infoValidation = (TextView) findViewById(R.id.id_insc_info_validation);
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... args) {
            return getCreationHttpResponse(args[0], requests);
        }

        /**
         * The dialog is dismissed first so it closes on every outcome, including parse errors.
         */
        protected void onPostExecute(String result) {
            progressBar.dismiss();
            try {
                JSONObject rep = new JSONObject(result);
                // The reply must hold "succes" and "libelleMessage"; a missing key throws and is
                // handled like a connection problem.
                if ("true".equals(rep.get("succes").toString())) {
                    finish();
                    toastCustum(rep.get("libelleMessage").toString(), true);
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("login", tel.getText().toString());
                    intent.putExtra("password", passwordValue.getText().toString());
                    startActivity(intent);
                } else {
                    // A refusal keeps the user on the code panel with the server's text both
                    // inline and as a toast, so the code or data can be retried.
                    scrollView.setVisibility(View.GONE);
                    getCode(layoutInscSuite);
                    layoutInfoValidation.setVisibility(View.GONE);
                    infoValidation.setVisibility(View.VISIBLE);
                    infoValidation.setText(rep.get("libelleMessage").toString());
                    Toast.makeText(getApplicationContext(), (rep.get("libelleMessage").toString()), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Reached when the reply is "0" or any non-JSON text: the form is shown again so
                // the user can resubmit.
                scrollView.setVisibility(View.VISIBLE);
                layoutInscSuite.setVisibility(View.GONE);
                layoutInfoValidation.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Problème de connexion. Merci de recommencer!", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Asks the server whether this device may register, sending Tools.MODEL and Tools.SERIAL. The
     * reply must be a status code as text; only 200 opens the code step.
     */
    class DemandeAccessTask extends AsyncTask<String, String, String> {
        RequestBody requests;

        protected void onPreExecute() {

            requests = new FormBody.Builder()
                    .add("model", Tools.MODEL)
                    .add("serial", Tools.SERIAL)
                    .build();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            return Tools.getDemandeAccessHttpResponse(args[0], requests);
        }

        protected void onPostExecute(String result) {
            try {
                // A non-numeric result makes parseInt throw, which only clears okAccess and shows
                // no message.
                if (200 == Integer.parseInt(result)) {
                    okAccess = true;
                    scrollView.setVisibility(View.GONE);
                    getCode(layoutInscSuite);
                    // Same shortcut as the get-code button: a matching device number creates the
                    // account at once, skipping the SMS.
                    if (Tools.getPhoneNumber(InscriptionActivity.this).equals(tel.getText().toString())) {
                        new InscriptionCompteTask().execute(Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/compte");
                    } else if (codeValue.getText().length() != 4) {
                        startSMSListener();
                        new CodeTask().execute(Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/confirmeMessage");
                    }
                } else {
                    // Refusal resets okAccess and returns to the form so the code button stays
                    // inert.
                    okAccess = false;
                    scrollView.setVisibility(View.VISIBLE);
                    layoutInscSuite.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Problème de  connexion, merci de recommencer!", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                okAccess = false;
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu entry opens the candidate identity screen and closes this one before continuing
        // into the home case.
        switch (item.getItemId()) {
            case R.id.id_menu:
                startActivity(new Intent(getApplicationContext(), IdentiteCandidat.class));
                finish();
                // falls through
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
