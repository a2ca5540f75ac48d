/*
 * Shows the conditions text of one contest and lets the candidate continue to Formulaire only
 * after ticking the acceptance box. The contest id arrives in the idConcours extra and is written
 * into textViewConcours. ConditionAsyncTask reads it back from that view and posts it to the
 * concoursOuvert service, then fills the conditions view from the first object's paragraphe field.
 * A "0" reply or a parse failure shows the no-connection panel, and its refresh text repeats the
 * request.
 */
package bf.econcours.www.econcours;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import bf.econcours.www.utils.Tools;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConditionCandidature extends AppCompatActivity {
    private TextView textViewConcours;
    private TextView conditions;
    CheckBox accepter;
    Button continuer;
    String idConcours;

    LinearLayout layoutNoConnexion;
    TextView noConnexionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition_candidature);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layoutNoConnexion = (LinearLayout) findViewById(R.id.id_home_noconnexion);
        noConnexionText = (TextView) findViewById(R.id.id_texte_no_connexion);

        TextView refresh = (TextView) findViewById(R.id.id_home_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutNoConnexion.setVisibility(View.GONE);
                // This uses the same URL as the first request, and the id is read again from
                // textViewConcours, so the retry sends the same contest.
                new ConditionAsyncTask().execute(Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/concoursOuvert");
            }
        });
        textViewConcours = (TextView) findViewById(R.id.id_continuer);
        conditions = (TextView) findViewById(R.id.id_conditions);
        continuer = (Button) findViewById(R.id.id_insc_btn_suite);
        accepter = (CheckBox) findViewById(R.id.id_check);
        // One listener serves both the check box and the button. Each click on either one sets the
        // button's visibility from the box state before acting on the view id.
        accepter.setOnClickListener(click);
        continuer.setOnClickListener(click);
        idConcours = getIntent().getStringExtra("idConcours");
        textViewConcours.setText(idConcours);

        new ConditionAsyncTask().execute(Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/concoursOuvert");
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (accepter.isChecked()) {
                continuer.setVisibility(View.VISIBLE);
                final ScrollView scrol = (ScrollView) findViewById(R.id.id_scrollView);
                // Posting delays the scroll until the newly visible button has been laid out, so
                // the view scrolls all the way down to it.
                scrol.post(new Runnable() {
                    @Override
                    public void run() {
                        scrol.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            } else {
                continuer.setVisibility(View.GONE);
            }
            switch (v.getId()) {
                // This case can only fire while the button is visible, which is only while the box
                // is checked.
                case R.id.id_insc_btn_suite:
                    final Intent myIntent = new Intent(getApplicationContext(), Formulaire.class);
                    myIntent.putExtra("idConcours", idConcours);
                    startActivity(myIntent);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Unlike the other screens, this returns the body for any HTTP status; only an IOException
     * yields "0".
     */
    public String getHttpResponse(String url, RequestBody body) {

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient = okHttpClient.newBuilder().connectTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().addHeader("Content-Type", "application/x-www-form-urlencoded").url(url).post(body).build();
        try {
            Response reponse = okHttpClient.newCall(request).execute();

            // An error body that is not a JSON array fails to parse in onPostExecute, and the
            // JSONException there shows the panel.
            return reponse.body().string();

        } catch (IOException e1) {
            e1.printStackTrace();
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

    class ConditionAsyncTask extends AsyncTask<String, String, String> {
        ProgressDialog progressBar;
        RequestBody requests;

        public ConditionAsyncTask() {
            progressBar = new ProgressDialog(ConditionCandidature.this);
        }

        @Override
        protected void onPreExecute() {

            String mess = getResources().getString(R.string.progressMessage);
            progressBar.setMessage(mess);
            progressBar.show();
            // The id is taken from the on-screen text, not from the idConcours field, so changing
            // what textViewConcours shows changes what is sent.
            requests = new FormBody.Builder()
                    .add("idConcours", textViewConcours.getText().toString())
                    .build();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            return getHttpResponse(params[0], requests);
        }

        @Override
        protected void onPostExecute(String result) {

            progressBar.dismiss();

            // "0" marks the network failure case from getHttpResponse.
            if ("0".equals(result)) {
                layoutNoConnexion.setVisibility(View.VISIBLE);
            } else {
                try {
                    JSONArray fichier = new JSONArray(result);
                    // Only the first element is used; an empty array throws here and shows the
                    // panel.
                    JSONObject conds = fichier.getJSONObject(0);

                    conditions.setText(conds.getString("paragraphe"));

                } catch (JSONException e) {
                    layoutNoConnexion.setVisibility(View.VISIBLE);
                }
            }

            super.onPostExecute(result);
        }
    }
}
