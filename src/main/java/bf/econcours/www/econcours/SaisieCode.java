/*
 * Shows a code-entry field. When the activity is started with a "monSms" bundle extra holding raw
 * SMS PDUs, it decodes only the first PDU. If that message body contains "votre code", the whole
 * body is placed in the field. The options menu behaves as in the other screens.
 */
package bf.econcours.www.econcours;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

public class SaisieCode extends AppCompatActivity {
    EditText code;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saisiecode);
        code = (EditText) findViewById(R.id.id_code);
        Bundle bundle = getIntent().getBundleExtra("monSms");
        if(bundle!=null){
            Object[] pdus = (Object[]) bundle.get("pdus");
            // Only pdus[0] is decoded, with the single-argument createFromPdu, so later parts of a
            // multi-part message are never read.
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[0]);
            String messageSms = sms.getMessageBody();
            if (messageSms.contains("votre code")){
                code.setText(messageSms);
            }
        }
    }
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
