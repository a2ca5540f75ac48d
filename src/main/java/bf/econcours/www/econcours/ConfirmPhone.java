/*
 * Lets a candidate enter a phone number, checks with the testLogin service that an account exists
 * for it, and routes to one of two reset screens. CompteExisteTask posts the number together with
 * the device model and serial. getHttpResponse turns the outcome into the body, "-1" for a non-200
 * status or "0" for a network error, and onPostExecute turns each of these into a toast or an
 * activity start. When the typed number equals the one Tools.getPhoneNumber returns, Reinitialise
 * opens; otherwise ValiderCodeReset opens.
 */
package bf.econcours.www.econcours;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class ConfirmPhone extends AppCompatActivity {
    private EditText phone;
    private Button valider;
    private final String CONFIRMCOMPTE = Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/testLogin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_phone);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        valider = (Button) findViewById(R.id.id_btn_valider_reinitialisation);
        phone = (EditText) findViewById(R.id.id_saisie_tel);
        valider.setOnClickListener(click);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS, Manifest.permission
                .RECEIVE_SMS, Manifest.permission.READ_SMS}, 1);

    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.id_btn_valider_reinitialisation:
                    String mes = "Teléphone non valide!";
                    // The request only starts when Tools.verifTel accepts the number; otherwise a
                    // toast reports it as invalid.
                    if (Tools.verifTel(phone, getResources())) {
                        new CompteExisteTask().execute(CONFIRMCOMPTE);
                    } else {
                        Toast.makeText(getApplicationContext(), mes, Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The caller tells three outcomes apart: a 200 returns the body, any other status returns
     * "-1", and an IOException returns "0".
     */
    public String getHttpResponse(String url, RequestBody body) {
        OkHttpClient client = new OkHttpClient();

        client = client.newBuilder().connectTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).build();

        Request request = new Request.Builder().addHeader("Content-Type", "application/x-www-form-urlencoded").url(url).post(body).build();
        try {
            Response reponse = client.newCall(request).execute();
            if (reponse.code() == 200) {
                return reponse.body().string();
            } else {
                // The body is not read on this path, so the response is closed here to release the
                // connection.
                reponse.close();
                return "-1";
            }
        } catch (IOException e1) {
            return "0";
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent myIntent;
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.id_menu:
                myIntent = new Intent(getApplicationContext(), IdentiteCandidat.class);
                startActivity(myIntent);
                finish();
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    class CompteExisteTask extends AsyncTask<String, String, String> {

        ProgressDialog progressBar;
        RequestBody requests;

        public CompteExisteTask() {
            progressBar = new ProgressDialog(ConfirmPhone.this);
        }

        @Override
        protected void onPreExecute() {
            String mess = getResources().getString(R.string.progressMessage);

            progressBar.setMessage(mess);
            progressBar.show();
            // The login is read on the main thread before the background call, so the posted value
            // is the text at the moment of the tap; onPostExecute reads the field again later.
            requests = new FormBody.Builder()
                    .add("login", phone.getText().toString())
                    .add("model", Tools.MODEL)
                    .add("serial", Tools.SERIAL)
                    .build();

        }

        @Override
        protected String doInBackground(String... params) {
            return getHttpResponse(params[0], requests);
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.dismiss();
            try {
                // The marker strings are checked before parsing, so they never reach the JSONArray
                // constructor.
                if (result.equals("-1")) {
                    Toast.makeText(getApplicationContext(), "Echec  ce compte n\'existe pas", Toast.LENGTH_LONG)
                            .show();
                }else if (result.equals("0")) {
                    Toast.makeText(getApplicationContext(), "Echec  de connexion Merci de réessayer",
                            Toast.LENGTH_LONG).show();
                } else {
                    // Parsing the reply and reading element 0 make a malformed or empty reply fail
                    // into the catch below before any screen opens. The next screen receives the
                    // raw reply as infoUser.
                    JSONArray compte = new JSONArray(result);
                    JSONObject c = compte.getJSONObject(0);

                    String tel=Tools.getPhoneNumber(ConfirmPhone.this);

                    // A number that matches the device's own goes straight to Reinitialise, and
                    // any other number goes to ValiderCodeReset. Both receive the raw reply and
                    // the typed number.
                    if(tel.equals(phone.getText().toString())){
                        Intent homeIntent = new Intent(getApplicationContext(), Reinitialise.class);
                        homeIntent.putExtra("infoUser", result);
                        homeIntent.putExtra("tel", phone.getText().toString());
                        startActivity(homeIntent);
                    }else{
                        Intent homeIntent = new Intent(getApplicationContext(), ValiderCodeReset.class);
                        homeIntent.putExtra("infoUser", result);
                        homeIntent.putExtra("tel", phone.getText().toString());
                        startActivity(homeIntent);
                    }


                }

            } catch (Exception e) {
                // Anything thrown in the block above, such as a parse error, ends here as a toast
                // instead of leaving the screen without feedback.
                Toast.makeText(getApplicationContext(), "Echec connexion veuillez réessayer", Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }

}
