/*
 * Activity listing the open exam categories fetched from the web service. onCreate wires the
 * layout and a refresh button, then starts TaskAsynk. TaskAsynk shows a progress dialog, fetches
 * the JSON over OkHttp in the background, and on the UI thread either shows the server's
 * messageErreur text or binds the array to ChargerListeCategorieConcoursOuvert. Tapping a row
 * opens ConcoursOuverts with that row's idCategorieConcours as the "idCategorie" extra. Any parse
 * failure shows the no-connection layout, from which refresh runs the task again.
 */
package bf.econcours.www.econcours;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bf.econcours.www.utils.Tools;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategorieConcoursOuvert extends AppCompatActivity {
    LinearLayout layoutNoConnexion;
    TextView noConnexionText;
    ListView listeConcours;
    /**
     * Set by the row click listener just before it is put into the intent; urlCategories is filled
     * by doInBackground.
     */
    String idCategorie;
    String urlCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.liste_niveau);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layoutNoConnexion = findViewById(R.id.id_home_noconnexion);
        noConnexionText = findViewById(R.id.id_texte_no_connexion);


        final TextView refresh = findViewById(R.id.id_home_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layoutNoConnexion.setVisibility(View.GONE);
                // A new task is created on each refresh because an AsyncTask instance can run only
                // once. The error layout is hidden first, so it reappears only if this attempt
                // fails too.
                new TaskAsynk().execute("");
            }
        });

        listeConcours = findViewById(R.id.id_listeConcours);
        new TaskAsynk().execute("");
    }

    /**
     * Blocking GET with 20-second connect and write timeouts; the read timeout keeps OkHttp's
     * default. The body text is returned whatever the status code, so an error body reaches
     * onPostExecute as is. It must run off the main thread, which is why it is only called from
     * doInBackground.
     */
    public String getHttpResponse(String url) {
        OkHttpClient httpClient = new OkHttpClient();
        httpClient = httpClient.newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        String res = null;
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = httpClient.newCall(request).execute();
            if (response.code() == 200) {
                res = response.body().string();
            } else {
                res = response.body().string();
            }
        } catch (IOException e) {
            System.out.println("/////////////////////////////////////////////////" + e.getCause());
            // This value contains no "messageErreur" and is not a JSON array, so onPostExecute's
            // JSONArray constructor throws and the catch shows the no-connection layout.
            res = "10";

        }

        return res;
    }

    class TaskAsynk extends AsyncTask<String, String, String> {
        /**
         * Built when the task is constructed, which happens on the UI thread where execute is
         * called.
         */
        ProgressDialog progressBar = new ProgressDialog(CategorieConcoursOuvert.this);
        JSONArray fichier = null;

        @Override
        protected void onPreExecute() {
            progressBar.setMessage(getResources().getString(R.string.progressMessage));
            progressBar.show();
        }

        @Override
        protected String doInBackground(String... params) {
            urlCategories = Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/listeCategorieConcoursOuverts";
            return getHttpResponse(urlCategories);
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.dismiss();
            try {
                // Any body containing the text messageErreur is parsed as an error object, and its
                // message is shown in red, centred, at size 15.
                if (result.contains("messageErreur")) {
                    JSONObject erreur = new JSONObject(result);
                    noConnexionText.setText(erreur.optString("messageErreur"));
                    noConnexionText.setTextColor(Color.RED);
                    noConnexionText.setGravity(Gravity.CENTER_HORIZONTAL);
                    noConnexionText.setTextSize(15);
                    layoutNoConnexion.setVisibility(View.VISIBLE);
                } else {

                    // Text that is not a JSON array makes this constructor throw. An empty array
                    // "[]" parses, but getJSONObject(0) then throws. Both cases end in the catch
                    // below with the no-connection layout.
                    fichier = new JSONArray(result);
                    if (fichier != null) {
                        if (fichier.getJSONObject(0) != null) {
                            if (fichier.getJSONObject(0).optString("libelle") != null) {
                                // The adapter and the click listener share the same array, so a
                                // clicked position indexes fichier directly.
                                final ChargerListeCategorieConcoursOuvert listeCategorieConcoursOuvert = new ChargerListeCategorieConcoursOuvert(CategorieConcoursOuvert.this, fichier);
                                listeConcours.setAdapter(listeCategorieConcoursOuvert);
                                listeConcours.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        JSONObject data = null;
                                        try {
                                            data = fichier.getJSONObject(position);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            idCategorie = data.getString("idCategorieConcours");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // The category id travels to ConcoursOuverts under the key
                                        // "idCategorie".
                                        Intent intent = new Intent(getApplicationContext(), ConcoursOuverts.class);
                                        intent.putExtra("idCategorie", idCategorie);

                                        startActivity(intent);
                                    }
                                });
                            } else {
                                layoutNoConnexion.setVisibility(View.VISIBLE);
                            }
                        } else {
                            layoutNoConnexion.setVisibility(View.VISIBLE);
                        }
                    } else {
                        layoutNoConnexion.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception exception) {
                layoutNoConnexion.setVisibility(View.VISIBLE);
            }

            super.onPostExecute(result);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item opens IdentiteCandidat and finishes this activity so it does not stay
        // below the new screen. Home acts like the back button.
        switch (item.getItemId()) {
            case R.id.id_menu: {
                Intent intent = new Intent(getApplicationContext(), IdentiteCandidat.class);

                startActivity(intent);
                finish();
                onBackPressed();
                break;
            }
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
