/*
 * Drives the payment step of an inscription. The spinner's selected label decides which inputs are
 * shown, and the validate button checks those inputs before posting the saved form to the web
 * service. The spinner listener stores the chosen mode in choixModeValue, and the click listener
 * fills phoneValue and codeValue. FormulaireTask then reads all three, together with the JSON
 * saved under "info_form" in preferences, to build the POST body. The network call goes through
 * getHttpResponse on a background thread, and onPostExecute uses the result string to choose
 * between an error toast and opening ListeInscriptionActivity. Side actions open an SMS composer
 * or a dialer so the user can first obtain a code, with a runtime permission request in between
 * when needed.
 */
package bf.econcours.www.payement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bf.econcours.www.econcours.IdentiteCandidat;
import bf.econcours.www.econcours.ListeInscriptionActivity;
import bf.econcours.www.utils.Params;
import bf.econcours.www.utils.StringUtils;
import bf.econcours.www.utils.Tools;
import bf.stgvap.econcours.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Payement extends AppCompatActivity {

    /**
     * These three buttons are looked up again on every spinner selection. valider and
     * acquerirCodeOrangeMoney share their view ids with btnValiderCodeInscrip and
     * acquerirCodeOrange, so each pair points at the same widget.
     */
    private Button valider, acquerirCodeTelmob, acquerirCodeOrangeMoney;
    LinearLayout otp;
    Button acquerirCodeOrange, btnValiderCodeInscrip ;
    Spinner choixMode;
    /**
     * getOrangeCode is raised when the code-by-call button is pressed, and it lets
     * onRequestPermissionsResult resume the dial once CALL_PHONE is granted. noOk is written by
     * getHttpResponse and holds whether the last response had status 401.
     */
    boolean getOrangeCode = false, getSmsCode = false, noOk;
    private Payement payement;
    EditText codeSms, phoneSms, codeOtp, phoneOtp;
    ImageView imgPatienter;
    TextView labelPatienter;
    /**
     * Written by the timer thread in obtenirCodeSms and polled by the second thread there. Being
     * volatile makes the polling loop see the write, so the loop can end after the wait.
     */
    private volatile boolean sortir;
   /**
    * phoneValue and codeValue are filled by the validate click just before FormulaireTask starts,
    * because its onPreExecute copies them into the request body.
    */
   String  codeSmsValue, phoneValue ="", codeValue;
   /**
    * choixModeValue holds the short mode name sent as e_pay_choix. It starts empty and is set back
    * to empty for any spinner label not matched in the listener.
    */
   String  choixTitle ="", choixModeValue ="";



    @Override
    protected void onCreate(Bundle savedInstanceState) {

       super.onCreate(savedInstanceState);
       // The layout must be set before any findViewById call below, otherwise each lookup returns
       // null.
       setContentView(R.layout.activity_payement);
        payement = new Payement();
        // The Up arrow enabled here is routed to onBackPressed in onOptionsItemSelected.
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        acquerirCodeOrange = (Button)findViewById(R.id.id_obtenir_code_inscrip_orange);

        choixMode = (Spinner) findViewById(R.id.id_mode_payement);
        choixMode.setOnItemSelectedListener(itemSelectedListener);

        btnValiderCodeInscrip = (Button)findViewById(R.id.id_btn_valider_inscrip_code);
        codeSms = (EditText)findViewById(R.id.id_saisie_code_inscription);
        codeOtp = (EditText)findViewById(R.id.id_saisie_code_otp);
        phoneOtp = (EditText)findViewById(R.id.id_saisie_tel_otp);

        // The validate button and both code buttons share one listener, which dispatches on view
        // id.
        btnValiderCodeInscrip.setOnClickListener(click);
        findViewById(R.id.id_obtenir_code_inscrip).setOnClickListener(click);
        findViewById(R.id.id_obtenir_code_inscrip_orange).setOnClickListener(click);

        imgPatienter = (ImageView)findViewById(R.id.id_img_patienter);
        labelPatienter = (TextView)findViewById(R.id.id_label_patienter);
    }

    /**
     * Ecouteur associe a la liste deroulante des modes de paiement
     */
    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {


         // Sets every zone and button to GONE first, then reveals only what the selected mode
         // needs, so switching modes never leaves the previous mode's inputs visible. The telmob
         // button is hidden here and no branch shows it again.
         @Override
         public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
          {
              LinearLayout sms = (LinearLayout) findViewById(R.id.id_zone_sms);
              LinearLayout orange = (LinearLayout) findViewById(R.id.id_zone_orange);
              sms.setVisibility(View.GONE);
              orange.setVisibility(View.GONE);
              valider = (Button) findViewById(R.id.id_btn_valider_inscrip_code);
              acquerirCodeTelmob = (Button) findViewById(R.id.id_obtenir_code_inscrip_telmob);
              acquerirCodeOrangeMoney = (Button) findViewById(R.id.id_obtenir_code_inscrip_orange);
              otp = (LinearLayout) findViewById(R.id.id_zone_code) ;
              acquerirCodeOrangeMoney.setVisibility(View.GONE);
              acquerirCodeTelmob.setVisibility(View.GONE);
              valider.setVisibility(View.GONE);
              otp.setVisibility(View.GONE);

              // The label is matched as an exact string, so an entry whose text differs in case or
              // spacing falls into the final else and clears choixModeValue.
              String s = adapterView.getSelectedItem().toString();
              // SMS mode shows the SMS zone and the validate button; the code for it is read from
              // codeSms at validation.
              if("SMS".equals(s)) {

                  choixModeValue = "SMS";
                  sms = (LinearLayout) findViewById(R.id.id_zone_sms);

                  sms.setVisibility(View.VISIBLE);
                  valider.setVisibility(View.VISIBLE);
                  orange.setVisibility(View.GONE);
              }
              else if("ORANGE MONEY".equals(s)) {
                  choixModeValue = "ORANGE";
                  orange = (LinearLayout) findViewById(R.id.id_zone_orange);
                    orange.setVisibility(View.VISIBLE);
                  valider.setVisibility(View.VISIBLE);
                  otp.setVisibility(View.VISIBLE);
                  acquerirCodeOrangeMoney.setVisibility(View.VISIBLE);
                  sms.setVisibility(View.GONE);

              }
              else if( "MOBICASH".equals(s)) {
                  choixModeValue = "MOBICASH";
                  orange = (LinearLayout) findViewById(R.id.id_zone_orange);
                  orange.setVisibility(View.VISIBLE);
                  valider.setVisibility(View.VISIBLE);
                  sms.setVisibility(View.GONE);
                  otp.setVisibility(View.GONE);
                  acquerirCodeOrangeMoney.setVisibility(View.GONE);
              }
              else {
                  // An unknown label leaves every zone hidden, as set above, and clears the mode
                  // so an earlier value is not sent.
                  choixModeValue = "";
              }

          }
         @Override
         public void onNothingSelected(AdapterView<?> adapterView)
         {
         }
    };


    /**
     * Ecouteur associe aux boutons du formumaire de la validation
     */
    View.OnClickListener click =new  View.OnClickListener(){
        // Only the validate branch can start the network task, and only when its per-mode checks
        // pass.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_obtenir_code_inscrip:
                    obtenirCodeSms();
                    break;

                case R.id.id_obtenir_code_inscrip_orange:
                    // Raised before the dialog so that, if the dial has to wait for the permission
                    // prompt, onRequestPermissionsResult knows to retry it.
                    getOrangeCode = true;
                    obtenirCodeOrange();
                        break;

                case R.id.id_btn_valider_inscrip_code:
                    // flag stays false for any spinner label other than the three checked below,
                    // so nothing is sent.
                    boolean flag = false;
                    if(choixMode.getSelectedItem().toString().equals("SMS") ) {
                        codeValue = codeSms.getText().toString();
                        // Example: a six-character entry passes verifierCode, while five
                        // characters or blank input shows a toast and blocks the request.
                        flag = verifierCode(codeValue);
                    }


                    else if(choixMode.getSelectedItem().toString().equals("ORANGE MONEY") ) {
                        phoneValue = phoneOtp.getText().toString();
                        codeValue = codeOtp.getText().toString();
                        // The code is checked before the phone, so when both are invalid only the
                        // code toast appears.
                        flag = verifierCode(codeValue);
                        if(flag)
                            flag = verifierTelphone(phoneOtp);
                    }
                    else if(choixMode.getSelectedItem().toString().equals("MOBICASH") ) {
                        phoneValue = phoneOtp.getText().toString();
                        // This mode has no code, so codeValue is sent empty and only the phone
                        // number from phoneOtp is checked.
                        codeValue = "";
                        flag = verifierTelphone(phoneOtp);
                    }

                     if(flag){
                        // Tools.ROOT_URL is concatenated as is, so the path resolves only if it
                        // ends with a slash.
                        String url = Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/validerInscription";
                        // A fresh task is created per click because an AsyncTask instance can be
                        // executed only once.
                        new FormulaireTask().execute(url);
                }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Returns Tools.verifTel's verdict, given the EditText itself and the resources, and shows a
     * long toast when the verdict is false.
     */
    boolean verifierTelphone(EditText tel){
        boolean flag = true;
        if(!Tools.verifTel(tel, getResources())){
                Toast.makeText(getApplicationContext(), "Teléphone  non valide!", Toast.LENGTH_LONG).show();
                flag = false;
            }
        return flag;
        }

    /**
     * Accepts a code only when isEmptyTrim reports it non-empty and it has at least six
     * characters. The || short-circuits, so length() runs only after the isEmptyTrim test is
     * false. Example: "12345" is rejected and "123456" accepted.
     */
    boolean verifierCode(String code){

        boolean flag = true;

        if(StringUtils.isEmptyTrim(code) ||  code.length()<6){
                Toast.makeText(getApplicationContext(), "Code non valide!", Toast.LENGTH_LONG).show();
                flag = false;
            }
        return flag;
    }


    /**
     * Returns true at once when CALL_PHONE is already granted. Otherwise it starts the system
     * request with code 1 and returns false, leaving the follow-up to onRequestPermissionsResult.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public  boolean isPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }


    /**
     * Opens the dialer on the given number only when the permission check reports true. On API 23
     * and up, a false result means a request is pending and the call is retried from
     * onRequestPermissionsResult. Below API 23 flag stays false, so no intent is sent and a toast
     * shows Params.USSD_ORANGE instead.
     */
    @SuppressLint("MissingPermission")
    public  void call_action(String phone) {
       // Below API 23 the user is only asked to dial the request manually
       boolean flag = false;
        if (Build.VERSION.SDK_INT >= 23) {
            flag = isPermissionGranted();
        }if(flag){
            Intent phoneIntent = new Intent(Intent.ACTION_VIEW);
            // The number is appended without encoding, so it goes into the tel: URI exactly as
            // given.
            phoneIntent.setData(Uri.parse("tel:" + phone));
            startActivity(phoneIntent);
        }
        if (Build.VERSION.SDK_INT < 23) {
            Toast.makeText(getApplicationContext(),"Veuillez Composer la requete :"+ Params.USSD_ORANGE + " pour acquérir un code de paiement ", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Gérer la demande d'appel direct
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The retry runs only for request code 1, as sent by isPermissionGranted, with a first
        // result of granted. A denial or an empty result array leaves getOrangeCode raised.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (getOrangeCode) {
                call_action(Params.USSD_ORANGE);
                // Cleared after the retry so that a later permission grant does not dial again on
                // its own.
                getOrangeCode = false;
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    /********************************** Obtenir le code d'inscription par SMS **********************************/
    void obtenirCodeSms()
    {
        // Asks for confirmation before anything is sent; declining does nothing.
        final AlertDialog.Builder builder = new AlertDialog.Builder(Payement.this);
        builder.setMessage("Un SMS sera envoyé au numéro  3388. En retour vous recevrez le code d'inscription qui terminera votre inscription." +
                           "\n"+"Coût du SMS: 800 F CFA. Continuez ?").
                setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).
                setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the SMS composer addressed to Params.NUMERO_COURT with the body
                        // prefilled; the user still sends the message from that app.
                        Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("sms:" + Params.NUMERO_COURT));
                        smsIntent.putExtra("sms_body", Params.MSG_POUR_NUMERO_COURT);
                        startActivity(smsIntent);

                        // The shared Params flags and sortir are reset so the two threads below
                        // start a fresh wait. peutLireSms is raised here and lowered when that
                        // wait ends.
                        Params.peutLireSms = true;
                        Params.smsRecu = false;
                        sortir = false;

                        new Thread(new Runnable() {
                            @Override
                            public void run()
                            {
                                System.out.println("Thread1::::::::Debut");
                                try {
                                    // 3 * 4000 ms is 12000 ms, so sortir is raised about twelve
                                    // seconds after confirmation. This bounds how long peutLireSms
                                    // stays raised if smsRecu is never set.
                                    Thread.sleep(3 * 4000);
                                    sortir = true;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                System.out.println("Thread1::::::::Fin");
                            }
                        }).start();


                        new Thread(new Runnable() {
                            @Override

                            public void run()
                            {
                                System.out.println("Thread2::::::::Debut");
                                // Spins until Params.smsRecu is set elsewhere or the timer above
                                // sets sortir, then lowers Params.peutLireSms. The wait ends at
                                // whichever of the two comes first.
                                while(!Params.smsRecu  && !sortir){}
                                Params.peutLireSms = false;
                                System.out.println("Thread2::::::::Fin");
                            }
                        }).start();

                    }
                });

        builder.show();
    }
    /*** Obtenir le code de l'inscritption par SMS ***/


    /********************************** Obtenir le code d'inscription par Orange Money **********************************/
    void obtenirCodeOrange()
    {
        // Same confirm-then-act pattern as obtenirCodeSms, but the positive button dials
        // Params.USSD_ORANGE through call_action, which may first prompt for CALL_PHONE.
        final AlertDialog.Builder builder = new AlertDialog.Builder(Payement.this);
        builder.setMessage("Une requête sera envoyé au *144*4*6*800# \n En retour vous recevrez un code d'inscription qui terminera votre inscription.\n Coût de la transaction  Orange Money: 800 F CFA.\n Continuez ?\"").
                setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).
                setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        call_action(Params.USSD_ORANGE);


                    }
                });

        builder.show();
    }








    /********************************** Envoyer les donnees du formulaire d'une Inscription **********************************/
    class FormulaireTask extends AsyncTask<String, String, String> {

        /**
         * Built in onPreExecute on the UI thread and read in doInBackground; it stays null when
         * the saved form cannot be parsed.
         */
        RequestBody requests;

        /**
         * Created with the task, so each validation gets its own dialog, which onPostExecute
         * dismisses.
         */
        ProgressDialog progressBar = new ProgressDialog(Payement.this);

        @Override
        protected void onPreExecute() {
            //Start Progress Dialog (Message)
            progressBar.setMessage(getResources().getString(R.string.progressMessage));
            progressBar.show();

            // je definis les chman de mon formulaire comme ci dessous
            JSONObject jsonObject = null;
            try {
                // The form saved under "info_form" supplies every candidate field, and optString
                // gives "" for a missing key, so absent fields are sent empty. e_sexe keeps at
                // most its first character: "Masculin" gives "M", and "" stays "" because min(1,
                // 0) is 0. The four school fields pass through removeAccentsAndUppercase, and the
                // last three entries come from this activity's payment fields.
                jsonObject = new JSONObject(Tools.getFromPreferences(getApplicationContext(), "info_form"));
                requests = new FormBody.Builder()
                        .add("id_candidat", jsonObject.optString("id_candidat"))
                        .add("id_concours", jsonObject.optString("id_concours"))
                        .add("id_centre", jsonObject.optString("id_centre"))
                        .add("id_domaine", jsonObject.optString("id_domaine"))
                        .add("id_niveau", jsonObject.optString("id_niveau"))
                        .add("e_nom", jsonObject.optString("e_nom"))
                        .add("e_prenom", jsonObject.optString("e_prenom"))
                        .add("e_date_naissance", jsonObject.optString("e_date_naissance"))
                        .add("e_lieu_naissance", jsonObject.optString("e_lieu_naissance"))
                        .add("e_pays_naissance", jsonObject.optString("e_pays_naissance"))
                        .add("e_tel1", jsonObject.optString("e_tel1"))
                        .add("e_date_naissance", jsonObject.optString("e_date_naissance"))
                        .add("e_sexe", jsonObject.optString("e_sexe").substring(0, Math.min(1, jsonObject.optString("e_sexe").length())))
                        .add("e_e_mail", jsonObject.optString("e_e_mail"))
                        .add("e_cnib1", jsonObject.optString("e_cnib1"))
                        .add("e_date_cnib", jsonObject.optString("e_date_cnib"))
                        .add("e_etablissement", Tools.removeAccentsAndUppercase(jsonObject.optString("e_etablissement")))
                        .add("e_ref_diplome", Tools.removeAccentsAndUppercase(jsonObject.optString("e_ref_diplome")))
                        .add("e_date_diplome", Tools.removeAccentsAndUppercase(jsonObject.optString("e_date_diplome")))
                        .add("e_intitule_diplome", Tools.removeAccentsAndUppercase(jsonObject.optString("e_intitule_diplome")))
                        .add("e_pay_choix", choixModeValue)
                        .add("e_pay_phone", phoneValue)
                        .add("e_pay_code", codeValue)
                        .build();
            } catch (JSONException e) {
            }

            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... urls) {
            // Without a readable info_form there is no body to send: "" shows the generic failure.
            if (requests == null) {
                return "";
            }
            // Runs on the worker thread; urls[0] is the validation URL passed to execute.
            return getHttpResponse(urls[0], requests);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the dialog is dismissed and the toasts are shown here
            // directly.
            progressBar.dismiss();
            Boolean success = false;

            // "0" is what getHttpResponse returns on an IOException, so it is treated as a
            // connection failure. An empty result is not "0": new JSONObject throws on it, and it
            // ends in the generic failure toast.
            if (result.equals("0"))
            {

                toastCustum("Echec connexion veuillez réessayer", success);

            }
            else
            {
                try {
                    JSONObject jsonRootObject = new JSONObject(result);


                    // An error message from the server takes priority over any idInscription in
                    // the same object.
                    if (jsonRootObject.has("messageErreur")) {
                        toastCustum(jsonRootObject.optString("messageErreur"), success);
                    }
                    else if (jsonRootObject.has("idInscription")) {
                        // Success is recognised only by an idInscription key; this screen is
                        // finished and the list of inscriptions opens in its place.
                        finish();
                        Intent intent = new Intent(getApplicationContext(), ListeInscriptionActivity.class);
                        startActivity(intent);
                        toastCustum("Inscription effectuée avec succès", true);
                    }
                    else {
                        toastCustum("Echec veuillez réessayer", success);
                    }
                } catch (Exception e) {
                    // Any parse failure, including a non-JSON body returned with an error status,
                    // ends in the same generic toast.
                    toastCustum("Echec veuillez réessayer", success);
                }
            }
            super.onPostExecute(result);
        }

    }

    /*** Appel du webservice ***/
    public String getHttpResponse(String urlService, RequestBody bodys) {
        //Construction de la connexion
        OkHttpClient client = new OkHttpClient();
        // A new client is built per call with 20-second connect and write timeouts; the read
        // timeout keeps OkHttp's default.
        client = client.newBuilder().connectTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).build();
        //Construction du POST
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/x-www-form-urlencoded") // because i use bodyBuilder
                .url(urlService)
                .post(bodys)
                .build();


        Response response = null;

        try {
            // execute blocks, so this method must be called off the UI thread, as doInBackground
            // does.
            response = client.newCall(request).execute();
            // The body is returned for every status code; only a 401 is recorded, in noOk.
            noOk = response.code() == 401;
            return response.body().string();


        } catch (IOException e) {
            // onPostExecute reads this "0" as a connection failure.
            return "0";
        }
    }
    /******************************************************************** Sortir de l'activite en cours **************************************/
    private void quitterActivity(){

        // LayoutInflater est utilisé pour récupérer un layout xml et le transformer en object
        LayoutInflater li = LayoutInflater.from(this);

        // Nous récupérons notre layout à travers la référence R.layout.quitter
        // Et nous attribuons sa valeur à une vue
        View v = li.inflate(R.layout.quitter, null);

        // Puis nous créons  la boite de dialogue
        // grâce à et "AlertDialog.Builder" et nous y ajoutons le layout "v"
        android.support.v7.app.AlertDialog.Builder popup= new android.support.v7.app.AlertDialog.Builder(this);
        // The inflated R.layout.quitter view fills the dialog body, under the icon and title.
        popup.setView(v);
        popup.setIcon(R.mipmap.ic_launcher);
        popup.setTitle("Quitter e-concours ?");

        popup.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // On Ok, the activity finishes and the home screen is brought forward by a HOME
                // intent started with FLAG_ACTIVITY_NEW_TASK.
                finish();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Annuler only dismisses the dialog.
        popup.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // et enfin, on affiche la boite de dialogue
        popup.show();
    }
    /*** Sortir de l'activite en cours ***/



    public void toastCustum(CharSequence message, Boolean success){

        LayoutInflater inflater = getLayoutInflater();
        // The custom toast view is inflated from R.layout.toast, with the toast_layout_root view
        // found in this activity as its parent.
        View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));


        ImageView image = (ImageView) layout.findViewById(R.id.image);

        // success is unboxed here, so it must not be null. true gives the success image on green
        // #3c763d; false gives the danger image on red #FF0000.
        if(success) {
            image.setImageResource(R.mipmap.success);
            layout.setBackgroundColor(Color.parseColor("#3c763d"));
        }
        else {
            image.setImageResource(R.mipmap.danger);
            layout.setBackgroundColor(Color.parseColor("#FF0000"));

        }

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);

        // The toast is built from the application context with the custom view, centred vertically
        // and shown for the long duration.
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




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Inflates R.menu.menu, whose id_menu item is handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            // Up navigation behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                break;

                // The menu entry opens IdentiteCandidat and finishes this activity, then also
                // calls onBackPressed before the superclass result is returned.
                case R.id.id_menu:
                Intent intent= new Intent(getApplicationContext(), IdentiteCandidat.class);
                    startActivity(intent);
                    finish();
                onBackPressed();

                break;

            default:
                break;

        }

        // Returns the superclass result for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        //Go back to previous activity
        super.onBackPressed();
    }

}
