/*
 * Checks that the user owns the phone number before a password reset. onCreate registers an
 * SMSReceiver and starts the Play services SMS Retriever, then CodeTask generates a random
 * four-digit code and asks the confirmeMessage endpoint to text it to the "tel" extra. When the
 * SMS arrives, onOTPReceived puts the parsed code in the field. The validate button compares the
 * field with codeRecuperer and, on a match, opens Reinitialise with the same infoUser.
 * codeRecuperer, codegetSms and smsReceiver are the state shared by the tasks, the listener and
 * the click handler.
 */
package bf.econcours.www.econcours;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bf.econcours.www.utils.AppSignatureHashHelper;
import bf.econcours.www.utils.SMSReceiver;
import bf.econcours.www.utils.Tools;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ValiderCodeReset extends AppCompatActivity implements SMSReceiver.OTPReceiveListener {
    public static final String TAG = "ValiderCodeReset";
    Spinner email, telephone;
    /**
     * codegetSms starts as "" so the length check in the obtain-code handler works before any SMS
     * has arrived.
     */
    String codeRecuperer,codegetSms="",infoUser;
    TextView valider, precedent, textAdresse;
    EditText codeEdit;
    Button obtenirCode;
    ListView liste;
    ProgressDialog progressBar;
    LinearLayout patienterNouveaucode;
    TextView patienterNouveaucodeText;
    /**
     * This is the app signature hash. The SMS Retriever delivers a message only when it contains
     * this app's hash, so CodeTask appends it through Tools.otpMessage. Only the first signature
     * is used.
     */
    String apiSignature;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valider_inscription);
        progressBar= new ProgressDialog(this);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        valider = (TextView) findViewById(R.id.id_insc_btn_valider_code);
        precedent = (TextView) findViewById(R.id.id_insc_btn_prec_code);
        codeEdit = (EditText) findViewById(R.id.id_ins_code_sms);
        obtenirCode = (Button) findViewById(R.id.id_obtenir_code);
        patienterNouveaucode =(LinearLayout)findViewById(R.id.id_infoValidation);
        patienterNouveaucodeText = (TextView) findViewById(R.id.id_infoValidationText);
        valider.setOnClickListener(click);
        precedent.setOnClickListener(click);
        obtenirCode.setOnClickListener(click);
        infoUser = getIntent().getStringExtra("infoUser");

        AppSignatureHashHelper mAppSignatureHashHelper = new AppSignatureHashHelper(this);
        apiSignature = mAppSignatureHashHelper.getAppSignatures().get(0);

        // The receiver is registered before the first code request so the reply SMS cannot arrive
        // before there is a listener.
        startSMSListener();
        new CodeTask().execute(Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/confirmeMessage");
    }

    /**
     * The receiver listens for SMS_RETRIEVED_ACTION, and startSmsRetriever lets Play services
     * deliver a matching message to it for a limited time. Any failure here is only printed.
     */
    private void startSMSListener() {
        try {
            smsReceiver = new SMSReceiver();
            smsReceiver.setOTPListener(this);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            this.registerReceiver(smsReceiver, intentFilter);

            SmsRetrieverClient client = SmsRetriever.getClient(this);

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


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Tools.parseCode extracts the code from the message text. The receiver is then unregistered
     * and set to null so that onDestroy does not unregister it a second time, which would throw.
     */
    @Override
    public void onOTPReceived(String otp) {
        codegetSms = Tools.parseCode(otp);
        codeEdit.setText(codegetSms);
        progressBar.dismiss();
        patienterNouveaucode.setVisibility(View.GONE);
        if(smsReceiver!=null)
            unregisterReceiver(smsReceiver);
        smsReceiver = null;
    }

    @Override
    public void onOTPTimeOut() {

    }

    @Override
    public void onOTPReceivedError(String error) {

    }

    /**
     * This unregisters the receiver when no SMS ever arrived.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(smsReceiver!=null)
            unregisterReceiver(smsReceiver);
    }


    class CodeTasks extends AsyncTask<String, String, String> {
        RequestBody requests;

        @Override
        protected void onPreExecute() {
            requests = new FormBody.Builder()
                    .add("message", "1840")
                    .add("numero", "01234567")
                    .build();
            progressBar.setMessage(getResources().getString(R.string.progressMessage));
            progressBar.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            return getHttpResponse(urls[0], requests);
        }

        @Override
        protected void onPostExecute(String result) {
            if("true".equals(result)){
                Intent intent = new Intent (getApplicationContext(),Reinitialise.class);
                intent.putExtra("infoUser",infoUser);
                startActivity(intent);
            } else{
                Toast.makeText(getApplicationContext(), "Echec Veuillez réessayer", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Each run draws a new code and overwrites codeRecuperer, so only the most recently requested
     * code is accepted.
     */
    class CodeTask extends AsyncTask<String, String, String> {
        RequestBody requests;
        @Override
        protected void onPreExecute() {
            patienterNouveaucode.setVisibility(View.GONE);
            SecureRandom rand = new SecureRandom();
            // nextInt(8999) returns 0 to 8998, and adding 1000 gives 1000 to 9998, always four
            // digits. For example, a draw of 0 gives "1000" and a draw of 8998 gives "9998".
            int codeInt = rand.nextInt(8999) + 1000;
            codeRecuperer = "" + codeInt;
            // The message is the localized prefix followed by the code, passed through
            // Tools.otpMessage with the signature hash.
            String Message = Tools.otpMessage(getResources().getString(R.string.codeVerificationMessage) + codeRecuperer, apiSignature);
            requests = new FormBody.Builder()
                    .add("message", Message)
                    .add("telephone", getIntent().getStringExtra("tel"))
                    .build();
            progressBar.setMessage(getResources().getString(R.string.progressMessage)+"\n Un code de vérification vous sera envoyé sur votre numéro :\n"+ getIntent().getStringExtra("tel"));
            progressBar.show();
            // The dialog cannot be dismissed while the send request is pending.
            progressBar.setCancelable(false);
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... urls) {
            return getHttpResponse(urls[0], requests);
        }

        @Override
        protected void onPostExecute(String result) {
            // A body of "true" or "200" means the SMS was sent. The "0" that getHttpResponse
            // returns on failure falls through to the error toast.
            if("true".equals(result) || "200".equals(result)){
                progressBar.dismiss();
                patienterNouveaucode.setVisibility(View.VISIBLE);
                patienterNouveaucodeText.setText("Veuillez patienter un instant... \n  un code est envoyé sur votre numéro de téléphone");
            } else{
                progressBar.dismiss();
                Toast.makeText(getApplicationContext(), "Echec Veuillez réessayer", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }



    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.id_obtenir_code :
                    // Once a code of at least four characters has arrived by SMS, no further code
                    // is requested.
                    if(codegetSms.length()>=4){
                        Toast.makeText(getApplicationContext(), "Vous avez déjà un code de validation, veuillez valider votre inscription", Toast.LENGTH_LONG).show();
                    } else{
                        new CodeTask().execute(Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/confirmeMessage");
                    }
                break;
                case R.id.id_insc_btn_prec_code :
                    finish();
                    break;
                case R.id.id_insc_btn_valider_code :
                    // The field must equal the latest generated code and be exactly four
                    // characters long. Calling finish before startActivity removes this screen
                    // from the back stack.
                    if(codeRecuperer.equals(codeEdit.getText().toString()) && codeEdit.length()==4) {
                        Intent intent = new Intent (getApplicationContext(),Reinitialise.class);
                        intent.putExtra("infoUser",infoUser);
                        finish();
                        startActivity(intent);
                    } else{
                        Toast.makeText(getApplicationContext(), "code non valide veuillez saisir un autre code", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
    /**
     * Performs the same blocking POST as in Reinitialise, but its failure value is "0" and the
     * header declares UTF-8. It is called only from the tasks' doInBackground.
     */
    public String getHttpResponse(String url, RequestBody requests) {
        String retour  = "0";
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/x-www-form-urlencoded ;charset=utf-8")
                .url(url)
                .post(requests)
                .build();
        try {
            Response responses = client.newCall(request).execute();
            int code = responses.code();
            if(code==200)
                retour =  responses.body().string();
            responses.close();
        } catch (IOException e) {

        }
        return retour;
    }
    /**
     * smsReceiver is set in startSMSListener and cleared in onOTPReceived, and onDestroy checks it
     * before unregistering.
     */
    private SMSReceiver smsReceiver;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts like back. The menu item opens IdentiteCandidat and finishes this screen.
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
