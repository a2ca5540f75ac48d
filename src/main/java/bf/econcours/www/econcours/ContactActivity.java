/*
 * Shows a list of contacts stored as JSON and lets the user act on a tapped entry. onCreate builds
 * the list from the array saved under "KEY_CONCTACT", and a tap either opens a mail chooser or
 * places a call. Calling needs the CALL_PHONE runtime permission. When it is missing, the
 * permission is requested and the tapped number is kept in phoneNumber, so
 * onRequestPermissionsResult can finish the call once the user allows it.
 */
package bf.econcours.www.econcours;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bf.econcours.www.utils.StringUtils;
import bf.econcours.www.utils.Tools;

import org.json.JSONArray;
import org.json.JSONException;

public class ContactActivity extends AppCompatActivity {
    ListView liste;
    /**
     * Number or address of the last tapped entry. It is kept as a field because the call may only
     * go out later, from onRequestPermissionsResult.
     */
    String phoneNumber;
    TextView textAdresse;
    Spinner telephone, email;
    View.OnClickListener click = new View.OnClickListener() {
        @SuppressLint("MissingPermission")
        @Override
        public void onClick(View view) {
            switch (view.getId()){

            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // Stays null when the stored text is not a valid JSON array, and setAdapter(null) then
        // leaves the list empty.
        ChargerListeContact adapter = null;
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        liste =(ListView) findViewById(R.id.id_list_view_mail);
        liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The value is read from the tapped row's own view rather than from the adapter
                // data, so it is whatever text the row shows.
                textAdresse = (TextView) view.findViewById(R.id.id_mail_adresse);
                phoneNumber = textAdresse.getText().toString();
                // An entry is either an e-mail address or a phone number
                if(StringUtils.isEmail(phoneNumber)){
                    sendEmail(phoneNumber);
                }else{
                    // When this returns false, a permission dialog has been opened. The call is
                    // then made from onRequestPermissionsResult, not here.
                    if(isPermissionGranted()){
                        call_action(phoneNumber);
                    }
                }

            }
        });
        try {
            // Reads the contacts array that EconcoursActivity's HomeDataTask saved from element 2
            // of the home data response.
            adapter = new ChargerListeContact(getApplicationContext(),new JSONArray(Tools.getFromPreferences(getApplicationContext(), "KEY_CONCTACT")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        liste.setAdapter(adapter);
    }

    public void sendEmail(String adresseMail) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle e-mail. EXTRA_EMAIL must
        // be a String array, here holding the one address.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{adresseMail});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Inscription en ligne 2019");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Econcours");

        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean isPermissionGranted(){
        // Below API 23 permissions are granted at install time, so true is returned without
        // asking.
        if(Build.VERSION.SDK_INT >= 23){
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) == (PackageManager.PERMISSION_GRANTED)){
                return true;
            }else{
                // Request code 1 is the one matched in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        }else{
            return true;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 1:
                // An empty grantResults array, which happens when the request is interrupted, is
                // handled as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(getApplicationContext(), "Permission accordée", Toast.LENGTH_SHORT).show();
                    call_action(phoneNumber);
                }else{
                    Toast.makeText(getApplicationContext(), "Permission refusée", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    @SuppressLint("MissingPermission")
    public void call_action(String phone_number){

        // ACTION_CALL dials at once without showing the dialer, which is why the CALL_PHONE
        // permission is checked before reaching here. A number such as 12345678 becomes the URI
        // tel:12345678.
        Intent callingIntent = new Intent(Intent.ACTION_CALL);
        callingIntent.setData(Uri.parse("tel:" + phone_number));
        startActivity(callingIntent);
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
            // Opens IdentiteCandidat and finishes this screen so it is not left on the back stack.
            case R.id.id_menu:
                startActivity(new Intent(getApplicationContext(), IdentiteCandidat.class));
                finish();
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
