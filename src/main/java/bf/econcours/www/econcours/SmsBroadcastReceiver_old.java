/*
 * Handles incoming-SMS broadcasts while Params.peutLireSms is true. Each PDU is decoded, and the
 * first one whose sender equals Params.NUMERO_COURT_VALIDATION has its body stored in
 * Params.codeInscription and sets Params.smsRecu. These static Params fields are the state other
 * code can read. lireSms queries the SMS inbox for messages from the same number and prints each
 * sender and body.
 */
package bf.econcours.www.econcours;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import bf.econcours.www.utils.Params;

public class SmsBroadcastReceiver_old extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // When the flag is false, the broadcast is ignored before any decoding.
        if(!Params.peutLireSms)
            return;

        System.out.println("--------Receive SMS--------");
        SmsMessage msg;
        //Step 1 : check that an SMS has been received
        if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
            Bundle bundle = intent.getExtras();
            String smsMessage = "";
            if (bundle != null) {
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                if (pdus != null) {
                    // Each PDU is checked on its own. Only the body of the first matching part is
                    // stored, and the method then returns, so later parts are skipped.
                    for (Object pdu : pdus) {
                        msg = getIncomingMessage(pdu, bundle);
                        //Step 2: Check if the message is from particular Address
                        if (msg.getDisplayOriginatingAddress().equals(Params.NUMERO_COURT_VALIDATION)) {
                            smsMessage = msg.getDisplayMessageBody();
                            //Step 3: store the message body as the registration code

                            Params.codeInscription = smsMessage;
                            Params.smsRecu = true;
                            return;
                        }
                    }
                }
            }
        }
    }

    private SmsMessage getIncomingMessage(Object aObject, Bundle bundle) {
        SmsMessage currentSMS;
        // On M and newer, the "format" extra from the broadcast tells createFromPdu how to decode
        // the PDU. Older platforms use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // If Android version M or newer:
            String format = bundle.getString("format");
            currentSMS = SmsMessage.createFromPdu((byte[]) aObject, format);
        } else { // If Android version L or older:
            currentSMS =SmsMessage.createFromPdu((byte[]) aObject);
        }
        return currentSMS;
    }

    private void lireSms(Context context){
        ContentResolver cr = context.getContentResolver();

        String[] projection = new String[] { Telephony.Sms.BODY, Telephony.Sms.ADDRESS};
        String[] selectionArray = new String[] { Params.NUMERO_COURT_VALIDATION } ;

        // The number is bound through the "address=?" selection argument instead of being pasted
        // into the query text.
        Cursor c = cr.query(Uri.parse("content://sms/inbox"), projection,"address=?",selectionArray, null);
        int indexBody = c.getColumnIndex(Telephony.Sms.BODY);
        int indexAddress = c.getColumnIndex(Telephony.Sms.ADDRESS);
        while(c.moveToNext()) {
            String str = "SMS From: " + c.getString(indexAddress) + "\n";
            str += c.getString(indexBody) + "\n";
            System.out.println(str);
        }
    }
}
