/*
 * Shows the contests open for the category passed in the idCategorie extra, then hands the chosen
 * one to ConditionCandidature. TaskAsynk posts the category to the listeConcours service through
 * getHttpResponse, parses the reply as a JSON array and fills the list through
 * ChargerListeConcoursOuvert. Tapping a row flattens that contest's nested centre, domain and
 * level arrays into the public static label and id lists, then starts the next screen with
 * idConcours. Any reply that fails to parse, including an empty array, shows the no-connection
 * panel, and its refresh text runs the task again.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bf.econcours.www.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConcoursOuverts extends AppCompatActivity {
    ListView listeConcours;
    /**
     * These hold the raw JSON strings of the last tapped contest; because they are static, they
     * outlive this activity instance.
     */
    static String listecentre, listeniveau, listeDomaine, concourLib;
    /**
     * Each label list stays index-aligned with its id list: entry i of a label list names the id
     * at entry i of the matching id list, and index 0 holds a placeholder.
     */
    public static ArrayList<String> itemCentresLibelle = new ArrayList<String>(),
            itemCentresId = new ArrayList<String>();
    public static ArrayList<String> itemNiveauLibelle = new ArrayList<String>(),
            itemNiveauId = new ArrayList<String>();
    public static ArrayList<String> itemDomaineLibelle = new ArrayList<String>(),
            itemDomaineId = new ArrayList<String>();
    String idCategorie;
    String idConcours;
    LinearLayout layoutNoConnexion;
    TextView noConnexionText;
    /**
     * Each request sets this to whether the server answered 401.
     */
    private boolean noOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concours_actifs);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        idCategorie = getIntent().getStringExtra("idCategorie");
        // The task can start before the views below are looked up. onPostExecute is the only step
        // that touches them, and it runs on the main thread after onCreate returns; onPreExecute
        // runs at once but only needs idCategorie, which is read above.
        new TaskAsynk().execute("");

        layoutNoConnexion = (LinearLayout) findViewById(R.id.id_home_noconnexion);
        noConnexionText = (TextView) findViewById(R.id.id_texte_no_connexion);

        TextView refresh = (TextView) findViewById(R.id.id_home_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden first so that a failed retry can show it again from
                // onPostExecute.
                layoutNoConnexion.setVisibility(View.GONE);
                new TaskAsynk().execute("");
            }
        });

        listeConcours = (ListView) findViewById(R.id.id_listeConcoursActif);
    }

    public String getHttpResponse(String url, RequestBody body) {

        // "0" is returned for any non-200 status and for an IOException. It is not a JSON array,
        // so the caller's parse throws and the no-connection panel appears.
        String response = "0";
        OkHttpClient okHttpClient = new OkHttpClient();
        // Connect and write waits are each capped at 20 seconds; reads keep OkHttp's default
        // timeout.
        okHttpClient = okHttpClient.newBuilder().connectTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).build();

        Request request = new Request.Builder().addHeader("Content-Type", "application/x-www-form-urlencoded").url(url).post(body).build();
        try {
            Response reponse = okHttpClient.newCall(request).execute();


            if (reponse.code() == 401) {
                noOk = true;
            } else {
                noOk = false;
            }

            if (reponse.code() == 200) {
                response = reponse.body().string();

            }
            // Closing releases the connection; on a 200, string() has already read the body in
            // full.
            reponse.close();

        } catch (IOException e1) {
        }

        return response;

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
            // Opens IdentiteCandidat and ends this activity.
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

    class TaskAsynk extends AsyncTask<String, String, String> {
        ProgressDialog progressBar;
        RequestBody requests;
        JSONArray fichier = null;

        public TaskAsynk() {
            progressBar = new ProgressDialog(ConcoursOuverts.this);
        }

        @Override
        protected void onPreExecute() {

            String mess = getResources().getString(R.string.progressMessage);
            progressBar.setMessage(mess);
            progressBar.show();
            // The form body is built here on the main thread, so doInBackground only has to send
            // it.
            requests = new FormBody.Builder()
                    .add("idCategorie", idCategorie)
                    .build();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/listeConcours";
            return getHttpResponse(url, requests);
        }

        @Override
        protected void onPostExecute(String result) {

            progressBar.dismiss();

            try {
                fichier = new JSONArray(result);

                // Reading element 0 throws JSONException on an empty array, so a category with no
                // contests also lands in the catch below and shows the panel.
                if (fichier == null || fichier.getJSONObject(0) == null || fichier.getJSONObject(0).getString("libelleConcours") == null) {
                    layoutNoConnexion.setVisibility(View.VISIBLE);
                } else {
                    // The adapter is final so that the click listener can read the tapped row
                    // through it.
                    final ChargerListeConcoursOuvert adapter = new ChargerListeConcoursOuvert(ConcoursOuverts.this, fichier);
                    listeConcours.setAdapter(adapter);
                    listeConcours.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> a, View view, int pos, long id) {
                            concourLib = adapter.getItem(pos).optString("libelleConcours");
                            // optString returns an empty string for a missing key, and parsing an
                            // empty string below throws JSONException. That shows the panel
                            // instead of opening the next screen.
                            listecentre = adapter.getItem(pos).optString("listeCentres");
                            listeniveau = adapter.getItem(pos).optString("listeNiveaux");
                            listeDomaine = adapter.getItem(pos).optString("listeDomaines");
                            try {
                                JSONArray centres = new JSONArray(listecentre);
                                JSONArray domaines = new JSONArray(listeDomaine);
                                JSONArray niveaux = new JSONArray(listeniveau);
                                // Fresh lists are created on each tap, so no labels from a
                                // previously tapped contest remain.
                                itemCentresLibelle = new ArrayList<String>();
                                itemDomaineLibelle = new ArrayList<String>();
                                itemNiveauLibelle = new ArrayList<String>();
                                itemCentresId = new ArrayList<String>();
                                itemDomaineId = new ArrayList<String>();
                                itemNiveauId = new ArrayList<String>();

                                // The placeholder goes first. For centres [{idCentre:"5",
                                // libelleCentre:"A"}] the lists end as labels ["--Choisir un
                                // centre--","A"] and ids ["0","5"], so a selected index 0 maps to
                                // id "0".
                                itemCentresLibelle.add("--Choisir un centre--");
                                itemDomaineLibelle.add("--Choisir un domaine --");
                                itemNiveauLibelle.add("--Choisir un niveau--");
                                itemCentresId.add("0");
                                itemDomaineId.add("0");
                                itemNiveauId.add("0");
                                //menu déroulant des centre
                                for (int i = 0; i < centres.length(); i++) {
                                    JSONObject c = centres.getJSONObject(i);
                                    itemCentresLibelle.add(c.optString("libelleCentre"));
                                    itemCentresId.add(c.optString("idCentre"));
                                }
                                //menu déroulant des domaines
                                for (int i = 0; i < domaines.length(); i++) {
                                    JSONObject c = domaines.getJSONObject(i);
                                    itemDomaineLibelle.add(c.optString("libelleDomaine"));
                                    itemDomaineId.add(c.optString("idDomaine"));
                                }
                                //menu déroulant des niveaux
                                for (int i = 0; i < niveaux.length(); i++) {
                                    JSONObject c = niveaux.getJSONObject(i);
                                    itemNiveauLibelle.add(c.optString("libelleNiveau"));
                                    itemNiveauId.add(c.optString("idNiveau"));
                                }
                                // The id comes from fichier at the tapped position. getString
                                // throws if the key is missing, which also ends in the panel.
                                JSONObject c = fichier.getJSONObject(pos);
                                idConcours = c.getString("idConcours");

                                // Only the id travels in the intent; the centre, domain and level
                                // lists stay in the static fields for other code to read.
                                Intent conditionCandidature = new Intent(getApplicationContext(), ConditionCandidature.class);
                                conditionCandidature.putExtra("idConcours", idConcours);
                                startActivity(conditionCandidature);
                            } catch (JSONException e) {
                                layoutNoConnexion.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

            } catch (JSONException e) {
                layoutNoConnexion.setVisibility(View.VISIBLE);
            }

            super.onPostExecute(result);
        }

    }
}
