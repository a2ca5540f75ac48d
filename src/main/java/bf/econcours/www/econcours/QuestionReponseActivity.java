/*
 * Downloads the question and answer list on creation and on each refresh click through TaskAsynk.
 * getHttpResponse runs on the background thread and records success in the shared okConnection
 * field, and onPostExecute then chooses between the fresh body and the copy cached under
 * "QUESTION_STRING". The chosen string is parsed into a JSONArray and given to a
 * ChargerListeQuestionReponse adapter. layoutNoConnexion stays visible unless that succeeds.
 * Tapping a row shows or hides that row's answer view.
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
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

/*
* Liste des Question Reponse
* Cette classe reçoit la liste des questions reponses depuis
* l'interface REST de econcours, la stocke dans les préférences
* et l'affiche. Sans connexion, la dernière liste stockée est affichée.
* On peut relancer l'import des données avec le bouton actualiser.
* */

public class QuestionReponseActivity extends AppCompatActivity {
    public ListView list; //Liste questions reponses
    TextView bouton_actualiser;
    LinearLayout  layoutNoConnexion;
    /**
     * Set by getHttpResponse on the worker thread and read by onPostExecute; when false the
     * returned string is ignored and the cache is used.
     */
    boolean okConnection = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitiy_question_reponse);

        //Ajout du bouton home dans la page
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Accéder au contenu de la listeview
        list = (ListView) findViewById(R.id.list);
        //Bouton actualiser
        bouton_actualiser = (TextView) findViewById(R.id.id_qr_refresh);
        bouton_actualiser.setOnClickListener(clickActualiser);
        layoutNoConnexion = (LinearLayout) findViewById(R.id.id_qr_noconnexion);
        //Evenement clic sur un item de la liste
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The answer view is looked up inside the tapped row, so each tap toggles only
                // that row.
                TextView textView = (TextView) view.findViewById(R.id.idreponse);
                if ( textView.getVisibility() == View.VISIBLE){
                    textView.setVisibility(View.GONE);
                }else {
                    textView.setVisibility(View.VISIBLE);
                }
            }
        });
        //Récupérer le fichier Json local ou le charger depuis la toile
        new TaskAsynk().execute("");
    }

    //Evénement d'actualisation
      View.OnClickListener clickActualiser = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Each click starts a new task because an AsyncTask instance cannot be executed twice.
            new TaskAsynk().execute();
        }
    };

    //Methode de récupération des données depuis une url et de retour d'un string
    public String getHttpResponse(String urlApi) {
        // "1" for a non-200 answer and "10" for an IOException mark failures, but onPostExecute
        // never parses them because okConnection is false in both cases.
        String result = "1";
        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        Request requete = new Request.Builder()
                .url(urlApi)
                .build();
        try {
            Response response = client.newCall(requete).execute();
            // Set before reading the body, so a 200 counts as a connection even when the body is
            // not a valid list.
            okConnection = response.code() == 200;
            if(response.code() == 200){
                result = response.body().string();
            }
            response.close();

        } catch (IOException e) {
            System.out.println("/////////////////////////////////////////////////"+ e.getCause());
            result = "10";
            okConnection = false;

        }

        return result;

    }

    //Méthode onCreateOptionsMenu() pour remplir le menu avec des items
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        switch (id){
            // The Up button behaves like the system back button.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.id_menu:
                Intent intent = new Intent(getApplicationContext(), IdentiteCandidat.class);
                startActivity(intent);
                // Opening the main screen also closes this activity.
                finish();
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    //Classe chargement du fichier Json des questions reponses
    class TaskAsynk extends AsyncTask<String, String, String>{
        ProgressDialog progressBar = new ProgressDialog(QuestionReponseActivity.this);
        //Fichier Json

        JSONArray fichier =null;
        @Override
        protected void onPreExecute() {
            progressBar.setMessage(getResources().getString(R.string.progressMessage));
            progressBar.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return getHttpResponse(Tools.ROOT_URL+"econcourswebservice/webresources/inscriptionService/listeQuestionsReponses");
        }

        @Override
        protected void onPostExecute(String json) {
            progressBar.dismiss();
            // Shown first so that any early exception leaves the no-connection panel visible; it
            // is hidden only after an adapter is set.
            layoutNoConnexion.setVisibility(View.VISIBLE);
            try {
                String fichierStringJson;

                if(!okConnection){
                    // Offline, the last cached list is shown. If nothing usable was cached, the
                    // parse below fails and the panel stays visible.
                    fichierStringJson = Tools.getFromPreferences(getApplicationContext(),"QUESTION_STRING");
                }else{
                    // Any 200 body is cached before it is checked, so an unparsable answer
                    // replaces the previous good list.
                    Tools.saveJsonFile(getApplicationContext(), "QUESTION_STRING",json);
                    fichierStringJson= json;
                }
                //Transformer le string en json array si non null pour charger la listeview
                fichier = new JSONArray(fichierStringJson);
                // Example: "[]" parses, but getJSONObject(0) throws, so the catch keeps the panel
                // visible. Likewise, an element without "question" makes getString throw.
                if(fichier != null && fichier.getJSONObject(0) != null && fichier.getJSONObject(0).getString("question")!= null) {
                    //Affichage sur la page d'accueil
                    ChargerListeQuestionReponse listeQuestionReponse = new ChargerListeQuestionReponse(QuestionReponseActivity.this, fichier);
                    list.setAdapter(listeQuestionReponse);
                    layoutNoConnexion.setVisibility(View.GONE);
                } else {
                    layoutNoConnexion.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                layoutNoConnexion.setVisibility(View.VISIBLE);
            }


            super.onPostExecute(json);
        }

    }








}
