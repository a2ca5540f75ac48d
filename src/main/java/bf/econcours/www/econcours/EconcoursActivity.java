/*
 * Fetches campaign data from the web service, shows it as HTML in a WebView and caches it for
 * offline use. onCreate and the refresh button each start a HomeDataTask, which shows a progress
 * dialog and runs getHttpResponse on a background thread. In onPostExecute the task parses the
 * JSON array, saves the home HTML under "ACCUEIL_STRING" and the contacts under "KEY_CONCTACT" for
 * ContactActivity, and updates the statistics label. Any failure in that step shows the
 * no-connection layout, while the cached HTML, when present, is loaded from onCreate.
 */
package bf.econcours.www.econcours;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bf.econcours.www.utils.DateUtils;
import bf.econcours.www.utils.Tools;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EconcoursActivity extends AppCompatActivity {
    TextView nbInscriptions, nbVisiteurs, accueil, bouton_contact, bouton_question, bouton_actualiser, noConnexionText;
    LinearLayout layoutNoConnexion;
    Button bouton_accueil;
    ImageView noConnexionImage;
    WebView webViewAccueil;
    /**
     * Set by getHttpResponse, on the background thread, to whether the last response had status
     * 200.
     */
    boolean okConnection = false;
    String text;
    String keyHomeData;
    String textResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_econcours);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nbInscriptions = (TextView)findViewById(R.id.id_stat_nb_inscription);
        nbVisiteurs = (TextView)findViewById(R.id.id_stat_nb_visiteurs);
        webViewAccueil = findViewById(R.id.webViewAccueil);
        // LOAD_NO_CACHE keeps the WebView from serving stored copies, so offline display relies on
        // the HTML saved in preferences instead.
        webViewAccueil.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        layoutNoConnexion = findViewById(R.id.id_home_noconnexion);
        noConnexionText = findViewById(R.id.id_texte_no_connexion);

        bouton_contact = findViewById(R.id.id_contact);
        bouton_contact.setOnClickListener(clickContact);

        bouton_question = findViewById(R.id.id_question);
        bouton_question.setOnClickListener(clickQuestion);

        bouton_actualiser = findViewById(R.id.id_home_refresh);
        bouton_actualiser.setOnClickListener(clickActualiser);

        // execute returns immediately and the request runs on a background thread. The check below
        // therefore reads okConnection as it stands when the task has only just started.
        new HomeDataTask().execute(Tools.ROOT_URL +"econcourswebservice/webresources/inscriptionService/homeData");
        // Show the cached home text until the server answers
        if(!okConnection){
            String infosEnCache = Tools.getFromPreferences(getApplicationContext(), "ACCUEIL_STRING");
            // A stored value of "0" is treated as no cached home text; any other value is loaded
            // as HTML.
            if (!"0".equals(infosEnCache)) {
                noConnexionText.setText(R.string.labelNoConnexionInfosCache);
                webViewAccueil.loadData(infosEnCache, "text/html", "UTF-8");
            }else{
                noConnexionText.setText(R.string.labelNoConnexion);
            }
        }
    }

    View.OnClickListener clickActualiser = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tap starts a new task with its own progress dialog, and a successful result
            // hides the no-connection layout again.
            new HomeDataTask().execute(Tools.ROOT_URL +"econcourswebservice/webresources/inscriptionService/homeData");
        }
    };
    View.OnClickListener clickContact = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getApplicationContext(),ContactActivity.class);
            startActivity(intent);
        }
    };
    View.OnClickListener clickQuestion = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getApplicationContext(), QuestionReponseActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Asks for confirmation. OK finishes this activity and brings up the device home screen, while
     * Annuler only closes the dialog.
     */
    private void quitterActivity() {
        LayoutInflater layoutInflater = LayoutInflater.from(EconcoursActivity.this);
        View viewQuitter = layoutInflater.inflate(R.layout.quitter, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(EconcoursActivity.this);
        builder.setView(viewQuitter);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("alert");
        builder.setMessage("Voulez vous vraiment quitter econcours?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
        builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    public String getHttpResponse(String httpUrl) {
        OkHttpClient client = new OkHttpClient();
        // Connect and write timeouts are both 20 seconds; the read timeout keeps the OkHttp
        // default.
        client = client.newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(httpUrl)
                .build();
        try {
            Response response = client.newCall(request).execute();
            // The returned strings act as codes: the body only for status 200, "1" for any other
            // status and "10" when the request fails with an IOException. Neither code is a JSON
            // array, so the parse in onPostExecute throws and the no-connection layout is shown.
            okConnection = response.code() == 200;
            // Non-200 responses are closed here because their body is never read. On 200, string()
            // reads the whole body and closes it.
            if (!okConnection) response.close();
            return (response.code() == 200)? response.body().string() : "1";
        } catch (IOException e) {
            System.out.println("/////////////////////////////////////////////////"+e.getCause());
            return "10";
        }
    }
    /**
     * Returns an HTML block, or "" when either object is null. The keys annee, nbConcours,
     * debutInscription and finInscription must be present, and the two dates must be decimal
     * millisecond counts since the epoch for Long.parseLong. A missing key throws JSONException
     * and a non-numeric date throws NumberFormatException, and onPostExecute catches both.
     */
    private String construireAccueilText(JSONObject infosConcours, JSONObject statistiques)throws JSONException{
        if(infosConcours != null && statistiques != null){
            return "<div style=\"text-align:justify\">"+
                    "La plate-forme E-concours vous permet de vous inscrire en ligne aux concours directs de la Fonction Publique. Au titre de l'année "+
                    infosConcours.getString("annee")+", l'inscription en ligne est ouverte à <b>"+
                    statistiques.getString("nbConcours")+" Concours</b>."+
                    "<br/><br/>L'inscription est ouverte uniquement en ligne du <b>"+
                    DateUtils.toStringF(new Date(Long.parseLong(infosConcours.getString("debutInscription"))))+" au "+
                    DateUtils.toStringF(new Date(Long.parseLong(infosConcours.getString("finInscription"))))+"(24h/24). </b> "+
                    "<br/><br> La validation d'une inscription se fait par la saisie d'un code d'inscription acquis par l'un des modes suivants:" +
                    "<br> - l'envoi par SMS du mot code au numéro court <b>3388</b> avec son téléphone mobile." +
                    "<br>" +
                    "- le paiement électronique via le porte-feuille mobile <b>Orange-Money</b>." +
                    "<br>Aucun dossier n'est requis lors de l'inscription en ligne mais le candidat doit fournir les références des pièces exigées." +
                    "<br> Tout candidat retenu doit déposer un dossier physique conformément aux communiqués d'ouverture. L'admission définitive est subordonnée à la vérification et à la validation des dossiers."+
                    "</div>";
        }else{
            return "";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.id_menu:
                // Opens IdentiteCandidat and finishes this screen so it is not left on the back
                // stack.
                startActivity(new Intent(getApplicationContext(), IdentiteCandidat.class));
                finish();
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    class HomeDataTask extends AsyncTask<String, String, String>{
        /**
         * Built with the activity as its context because a dialog needs a window; each task
         * instance owns one dialog.
         */
        ProgressDialog progressBar = new ProgressDialog(EconcoursActivity.this);
        JSONArray jsonArray = null;

        @Override
        protected void onPreExecute() {
            progressBar.setMessage(getResources().getString(R.string.progressMessage));
            progressBar.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Only the first URL is used. It runs off the UI thread, so the network call does not
            // block the screen.
            return getHttpResponse(strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing so the dialog closes whether the result is valid or not.
            progressBar.dismiss();
            try {
                // [0]: campaign info, [1]: statistics, [2]: contacts
                jsonArray = new JSONArray(result);
                String accueil = construireAccueilText(jsonArray.getJSONObject(0), jsonArray.getJSONObject(1));
                // The HTML is saved before display so onCreate can show it on a later launch
                // without a connection.
                Tools.saveJsonFile(getApplicationContext(), "ACCUEIL_STRING", accueil);
                Tools.saveJsonFile(getApplicationContext(), "KEY_CONCTACT", jsonArray.getJSONArray(2).toString());
                // The label is rebuilt from its own text, so each load shows the count once.
                nbInscriptions.setText(getString(R.string.labelInscriptionsValidees) + " "+jsonArray.getJSONObject(1).getString("nbValide"));
                webViewAccueil.loadData(accueil, "text/html", "UTF-8");
                layoutNoConnexion.setVisibility(View.GONE);
            }catch (Exception e){
                Toast.makeText(getApplicationContext(), "Echec: impossible d'etablir une connexion avec les serveurs de e-Concours", Toast.LENGTH_SHORT).show();
                layoutNoConnexion.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }
    }

}
