/*
 * Lets a candidate choose a new password. onCreate parses the JSON array passed as the "infoUser"
 * extra, shows its phone number in a locked field and keeps its idCandidat. When the validate
 * button is pressed and Tools.verifPassword accepts the two password fields, ResetPasswordTask
 * posts a form to the updatePassword endpoint on a background thread. Any reply other than "-1" or
 * "0" counts as success: two stored preferences are cleared and LoginActivity opens with the phone
 * and the new password prefilled. Every failure path ends in a toast.
 */
package bf.econcours.www.econcours;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Reinitialise  extends AppCompatActivity {
    EditText telephone, password1, password2;
    Button Valider;
    TextView valider,ValiderCode,infoPassword;
    String infoUser,idCandidat,telCandidat,passwordCandidat,edivalue;

    /**
     * The endpoint is built from Tools.ROOT_URL when the activity instance is created, and
     * ResetPasswordTask receives it as its only argument.
     */
    String resetPasswordLink = Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/updatePassword";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reinitialiser);
        telephone = (EditText) findViewById(R.id.id_saisie_tel);
        password1 = (EditText) findViewById(R.id.id_saisie_password);
        password2 = (EditText) findViewById(R.id.id_saisie_confirm_passord);
        valider = (Button) findViewById(R.id.id_btn_valider);
        infoPassword= (TextView) findViewById(R.id.label_info);
        infoUser = getIntent().getStringExtra("infoUser");

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        valider.setOnClickListener(click);
        // This must come after telephone is bound, because initialiseInfo writes the stored phone
        // number into that field.
        initialiseInfo();

    }
    /**
     * Performs a blocking OkHttp POST, so it runs only from doInBackground. A new client with
     * 20-second connect and write timeouts is built on every call. The body is returned only for
     * HTTP 200. Any other status, or an IOException, leaves the value "-1", which onPostExecute
     * reports as a failed attempt.
     */
    public String getHttpResponse(String url, RequestBody requests) {
        String retour  = "-1";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .url(url)
                .post(requests)
                .build();
        try {
            Response responses = client.newCall(request).execute();
            int code = responses.code();
            if(code==200)
                retour = responses.body().string();
            // Closing the response releases its connection whether or not the body was read.
            responses.close();
        } catch (IOException e) {

        }
        return retour;
    }

    /**
     * Only the first object of the array is read, and optString gives "" for a missing key. If
     * infoUser is not a JSON array with an object at index 0, the catch leaves idCandidat and
     * telCandidat unset and the phone field editable.
     */
    void initialiseInfo(){
        JSONArray array;
        JSONObject object;
        try {
            array = new JSONArray(infoUser);
            object = array.getJSONObject(0);
            idCandidat = object.optString("idCandidat");
            telCandidat = object.optString("tel");
            telephone.setText(telCandidat);
            // The field is disabled because the login sent to the server is telCandidat, not
            // whatever the field shows.
            telephone.setEnabled(false);

        } catch (JSONException e) {
        }
    }


    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.id_btn_valider :
                    // The request starts only when Tools.verifPassword accepts the two entries;
                    // the info label and resources are handed to it as well.
                    if(Tools.verifPassword(password1, password2, infoPassword, getResources())){
                        new ResetPasswordTask().execute(resetPasswordLink);
                    }
                break;
            }
        }
    };

    class ResetPasswordTask extends AsyncTask<String, String, String> {
       RequestBody requests;
       /**
        * The dialog is created together with the task and is bound to this activity, so each
        * execution shows its own progress window.
        */
       ProgressDialog progressBar = new ProgressDialog(Reinitialise.this);
        @Override
        protected void onPreExecute() {
            progressBar.setMessage(getResources().getString(R.string.progressMessage));
            progressBar.show();
            // The form is built here on the UI thread because it reads the EditText content, so
            // doInBackground only sends it. The password goes out as its Tools.md5 hash, together
            // with the device model and serial from Tools.
            requests = new FormBody.Builder()
                    .add("idCandidat", idCandidat)
                    .add("login", telCandidat)
                    .add("password", Tools.md5( password1.getText().toString()))
                    .add("model", Tools.MODEL)
                    .add("serial", Tools.SERIAL)
                    .build();
        }

        @Override
        protected String doInBackground(String... urls) {
            return getHttpResponse(urls[0], requests);
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.dismiss();
            try {
                // "-1" comes from getHttpResponse when there is no HTTP 200 reply, and "0" is the
                // server's refusal. Any other body, for example "1", is treated as success. An
                // exception thrown while navigating falls into the catch and shows a
                // connection-failure toast.
                if (result.equals("-1")) {
                    Toast.makeText(getApplicationContext(), "Echec  Merci de réessayer", Toast.LENGTH_LONG).show();
                } else {
                    if (result.equals("0")) {
                        Toast.makeText(getApplicationContext(), "Echec  Merci de réessayer", Toast.LENGTH_LONG).show();
                    } else {
                        // The cached user info and form state are removed before the user is sent
                        // back to log in.
                        Tools.removePreferences("KEY_INFO_USER");
                        Tools.removePreferences("info_form");
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.putExtra("login", telephone.getText().toString());
                        // LoginActivity receives the password as typed, not the hashed value that
                        // was sent.
                        intent.putExtra("password", password1.getText().toString());
                        startActivity(intent);
                        toastCustum ("Mot de passe réinitialisé avec succès" ,true );
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Echec connexion veuillez réessayer", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Builds a custom toast from R.layout.toast. When statut is true it uses the success icon and
     * background, otherwise the danger ones. It then sets the text, centers the toast vertically
     * and gives it the long duration.
     */
    public void toastCustum(CharSequence text, Boolean statut){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        ImageView image = (ImageView) layout.findViewById(R.id.image);
        if(statut){
            image.setImageResource(R.mipmap.success);
            layout.setBackgroundColor(Color.parseColor("#3c763d"));
        } else{
            image.setImageResource(R.mipmap.danger);
            layout.setBackgroundColor(Color.parseColor("#FF0000"));
        }

        TextView text2 = (TextView) layout.findViewById(R.id.text);
        text2.setText(text);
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
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts like back. The menu item opens IdentiteCandidat and finishes this screen. The
        // result of super is returned in every case.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.id_menu:
                Intent intent = new Intent(getApplicationContext(),IdentiteCandidat.class);
                startActivity(intent);
                this.finish();
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
