/*
 * Runs the phone-number and password login screen and forwards the candidate to IdentiteCandidat
 * once a user record is stored. onStart picks one of three paths: skip the login when a
 * "KEY_INFO_USER" preference already exists, auto-submit credentials passed as intent extras, or
 * show a first-launch dialog. Every submission runs LoginTask. Its onPreExecute reads the
 * loginValue and passwordValue fields, so they must be set before execute. Its background step
 * calls getHttpResponse, which returns the body or "0" and sets noOkLogin. onPostExecute reads
 * both: on success it saves the first object of the returned JSON array under KEY_INFO_USER.
 */
package bf.econcours.www.econcours;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bf.econcours.www.utils.StringUtils;
import bf.econcours.www.utils.Tools;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private EditText login, password;
    private TextView connexion, incription,info, oublier,toAccueil, toQuestionResponse;
    /**
     * Filled either from the text fields in the click handler or from intent extras in onStart,
     * and read later by LoginTask.onPreExecute to build the form body.
     */
    private String loginValue, passwordValue;
    private JSONArray jsonUser;
    /**
     * Written on the background thread by getHttpResponse: true only when the last response was
     * 401, false for any other code or an IOException. Checked in onPostExecute before the
     * returned string.
     */
    private boolean noOkLogin=false;
    Tools tools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //Initialisation des variables
        login = (EditText) findViewById(R.id.id_login);
        password = (EditText) findViewById(R.id.id_pass);
        connexion = (TextView) findViewById(R.id.id_connexion);
        incription = (TextView) findViewById(R.id.id_createcompte);
        oublier = (TextView) findViewById(R.id.id_passOublier);
        info = (TextView) findViewById(R.id.id_info);

        //Déclaration des eventListeners
        connexion.setOnClickListener(click);
        incription.setOnClickListener(click);
        oublier.setOnClickListener(click);

        //Déclaration de la classe tools
        tools  = new Tools(getApplicationContext());
    }
    @Override
    protected void onStart() {
        // A stored user record means the login was already done, so the form is bypassed and no
        // extras or first-launch check are looked at.
        if(Tools.containsKey("KEY_INFO_USER")){
            Intent intent = new Intent(getApplicationContext(), IdentiteCandidat.class);
            startActivity(intent);
        }else{
            //Conencter automatiquement si le login et password y sont

            Bundle getExtras = getIntent().getExtras();

            if(getExtras != null) {
                loginValue = getExtras.getString("login");
                passwordValue = getExtras.getString("password");

                // Affichages du login et password dans les champs
                login.setText(loginValue);
                password.setText(passwordValue);

                // Auto-login happens only when the extras carry a non-empty password; otherwise
                // the fields are just pre-filled for the user to submit.
                if (!passwordValue.equalsIgnoreCase("")) {
                    //Lancement de la tâche login
                    new LoginTask().execute(Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/connecter");
                }
            }else{
                //Afficher la boîte de dialogue si c'est le premier lancement
              if(!Tools.containsKey("KEY_FIRST_CONNECT")){
                // The dialog keeps reappearing on each onStart without extras until its "Oui"
                // button stores KEY_FIRST_CONNECT; choosing "Créer un compte" does not store it.
                firstConnectInfo();
              }
            }
        }
        super.onStart();
    }
    //Evennement
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            // Both fields are read on every click, even for the navigation buttons, so LoginTask
            // always sees the current text.
            loginValue = login.getText().toString();
            passwordValue = password.getText().toString();

            switch (view.getId()) {
                case R.id.id_connexion:
                    // Any earlier message is hidden first. The login is rejected only when exactly
                    // empty, while the password goes through StringUtils.isEmptyTrim.
                    info.setVisibility(View.GONE);
                    if (loginValue.equalsIgnoreCase("")) {
                        info.setVisibility(View.VISIBLE);
                        info.setText("Veuillez renseigner le numéro de télephone");
                    } else {
                        if (StringUtils.isEmptyTrim(passwordValue)) {
                            info.setVisibility(View.VISIBLE);
                            info.setText("Veuillez renseigner le mot de passe");
                        } else {
                            //Lancement de la tâche login
                            new LoginTask().execute(Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/connecter");
                        }
                    }
                    break;
                case R.id.id_createcompte:
                    intent = new Intent(getApplicationContext(), InscriptionActivity.class);
                    startActivity(intent);
                    break;
                case R.id.id_passOublier:
                    intent = new Intent(getApplicationContext(),ConfirmPhone.class);
                    // Last case, so no break is needed.
                    startActivity(intent);
            }
        }
    };

    //---------------------------------------------------------------------

    //Methode onCreateOptionsMenu() pour remplir le menu et ajouter des items si le menu existe
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only this item starts EconcoursActivity; every item still reaches the superclass
        // handler.
        if(id == R.id.id_login_menu){
            Intent intent = new Intent(getApplicationContext(), EconcoursActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    //afficher une boite de dialogue lors de la première connexion
    private void firstConnectInfo() {
        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
        alertDialog.setTitle(" Bienvenue sur econcours ");
        alertDialog.setMessage("Avez-vous déjà un compte econcours mobile ?");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Oui", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The value is empty because onStart only tests whether the key exists with
                // Tools.containsKey.
                Tools.saveJsonFile(getApplicationContext(),"KEY_FIRST_CONNECT","");
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Créer un compte", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), InscriptionActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Created fresh for every attempt, since an AsyncTask can be executed only once; it is started
     * from both onStart and the connexion button.
     */
    class LoginTask extends AsyncTask<String, String, String> {
        ProgressDialog progressBar = new ProgressDialog(LoginActivity.this);
        RequestBody requests;

        @Override
        protected void onPreExecute() {
            // Built on the UI thread from the shared fields; the password is sent as Tools.md5 of
            // the typed text, not as entered.
            requests = new FormBody.Builder()
                    .add("login", loginValue)
                    .add("password", Tools.md5(passwordValue))
                    .build();

            progressBar.setMessage(getResources().getString(R.string.progressMessage));
            progressBar.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is the connecter URL passed to execute.
            return getHttpResponse(strings[0], requests);
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.dismiss();
         try{
            // Order matters: a 401 is reported as bad credentials even though result is then "0".
            // Otherwise "0" covers every other non-200 code and network failures.
            if(noOkLogin){
                info.setVisibility(View.VISIBLE);
                info.setText("Echec : Login ou mot de passe! Merci de réessayer");
                Tools.deleteFromPreferences(getApplicationContext(), "KEY_INFO_USER");
            }else{
                if (result.equals("0")) {
                    info.setVisibility(View.VISIBLE);
                    info.setText("Echec de connexion! Merci de réessayer");
                    Tools.deleteFromPreferences(getApplicationContext(), "KEY_INFO_USER");
                } else {
                    //Transformer le résultat reçu en objet json pour le sauvegarder dans une preference
                    jsonUser = new JSONArray(result);

                    // Only the first element is kept. An empty array throws a JSONException, so
                    // nothing is saved and the error path runs.
                    JSONObject objetCandidat = jsonUser.getJSONObject(0);

                    info.setVisibility(View.VISIBLE);
                    info.setText("Connexion réussie");

                    // The message is hidden right after being set because the next screen is
                    // opened at once.
                    Tools.saveJsonFile(getApplicationContext(), "KEY_INFO_USER", objetCandidat.toString());
                    info.setVisibility(View.GONE);

                    //lancer la prochaine page
                    Intent intent = new Intent(getApplicationContext(), IdentiteCandidat.class);
                    startActivity(intent);
                }
            }
            } catch (Exception e) {
                // Catches parse errors and any other runtime failure, shows the exception message
                // in a long toast and leaves the stored user untouched.
                info.setVisibility(View.VISIBLE);
                info.setText("Echec connexion veuillez réessayer111111");
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    //Methode de récupération des données depuis une url et de retour d'un string
    public String getHttpResponse(String urlApi, RequestBody request) {
        // "0" is the failure sentinel that onPostExecute tests for, kept unless the server answers
        // 200.
        String result = "0";
        // A new client is built per call with 20-second connect and write timeouts; the read
        // timeout keeps the OkHttp default.
        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        Request requete = new Request.Builder()
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .url(urlApi).post(request)
                .build();
        try {
            Response response = client.newCall(requete).execute();
            // Example: a 401 gives noOkLogin true and result "0"; a 500 gives noOkLogin false and
            // result "0", so the generic failure message is shown.
            if(response.code() == 401){
             noOkLogin = true;
            }else{ noOkLogin = false;}

            if(response.code() == 200){
                // The body is read only for a 200, and as a string, which consumes it.
                result = response.body().string();
            }
            // Closing the response releases its connection; on an IOException nothing is closed
            // and the sentinel is returned.
            response.close();

        } catch (IOException e) {
            noOkLogin = false;
        }
        return result;

    }
}
