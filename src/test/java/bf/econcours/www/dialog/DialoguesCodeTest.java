/*
 * Each test starts on a Payement screen, reached with AvecServeur's account through
 * Appli.connecter, then shows one code dialog and presses its positive button. The SMS route
 * checks that a request goes out through SmsManager and that an incoming SMS clears
 * Params.peutLireSms. The Orange route also needs the BoiteSms provider, registered under the
 * authority "sms", to answer the inbox query, and serveur.payerTimbre called with the same code.
 * Both tests read static Params fields, which keep their values between tests.
 */
package bf.econcours.www.dialog;

import static bf.econcours.www.Appli.choisir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import bf.econcours.www.Appli;
import bf.econcours.www.AvecServeur;
import bf.econcours.www.econcours.Parcours;
import bf.econcours.www.payement.Payement;
import bf.econcours.www.utils.Params;
import bf.stgvap.econcours.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The payment-code dialogs, shown over a Payement screen reached from the start. */
public class DialoguesCodeTest extends AvecServeur {

    /** The phone's SMS inbox (the host's part): one message from 3388. */
    public static class BoiteSms extends ContentProvider {
        /**
         * Static, so the test can set the body before Robolectric creates the provider instance.
         */
        static String corps;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] colonnes, String selection, String[] arguments, String tri) {
            MatrixCursor curseur = new MatrixCursor(new String[]{"body", "address"});
            // A row comes back only when the first selection argument is "3388", with the sender
            // in address and the test's text in body; any other sender gets an empty cursor.
            if ("3388".equals(arguments[0])) {
                curseur.addRow(new Object[]{corps, "3388"});
            }
            return curseur;
        }

        /**
         * Type lookups and writes do nothing; only query is used.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues valeurs) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] arguments) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues valeurs, String selection, String[] arguments) {
            return 0;
        }
    }

    private Payement payement;

    @Before
    public void demarrer() throws Exception {
        // connecter needs the account that AvecServeur's @Before has already created.
        payement = Parcours.payement(Appli.connecter("70123456", "secret1"));
    }

    @Test
    public void leDialogueSmsEnvoieCodeAu3388EtAttend() throws Exception {
        ObtenirCodeSmsDialog dialogue = new ObtenirCodeSmsDialog();
        dialogue.setPayement(payement);
        dialogue.show(payement.getSupportFragmentManager(), "sms");
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button should send the request SMS and switch the screen to its waiting
        // zone; the next asserts read both through the shadows.
        Appli.appuyer(android.content.DialogInterface.BUTTON_POSITIVE);
        ShadowSmsManager.TextSmsParams envoye = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("3388", envoye.getDestinationAddress());
        assertEquals("code", envoye.getText());
        assertEquals(View.VISIBLE, payement.findViewById(R.id.id_zone_patienter).getVisibility());
        assertTrue(Params.peutLireSms);

        // The reply arrives as an SMS_RECEIVED PDU. attendre polls until the flag drops, and then
        // the stored code must equal the whole message text.
        Appli.smsRecu("3388", "Votre code est TIM654321");
        Appli.attendre(() -> !Params.peutLireSms);
        assertEquals("Votre code est TIM654321", Params.codeInscription);
    }

    @Test
    public void leDialogueOrangeComposeLaRequeteAttendLeSmsEtVerifieLeCode() throws Exception {
        // Set before registration, so the inbox already holds the code when the app queries it.
        BoiteSms.corps = "TIM777777";
        Robolectric.setupContentProvider(BoiteSms.class, "sms");
        // The server is given the same code the inbox returns, so the check after the SMS can
        // succeed.
        serveur.payerTimbre("TIM777777");
        // The payment mode is chosen on the screen before the dialog opens.
        choisir(payement, R.id.id_mode_payement, "ORANGE MONEY");
        ObtenirCodeOrangeDialog dialogue = new ObtenirCodeOrangeDialog();
        dialogue.setPayement(payement);
        dialogue.show(payement.getSupportFragmentManager(), "orange");
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("au *144*4*6*800# "));
        Appli.appuyer(android.content.DialogInterface.BUTTON_POSITIVE);
        // In the tel: URI the # of the dialled code is percent-encoded as %23. activiteDAction
        // skips the other started intents to reach the ACTION_CALL one.
        assertEquals("tel:*144*4*6*800%23", Appli.activiteDAction(payement, Intent.ACTION_CALL).getDataString());
        assertEquals(View.GONE, payement.findViewById(R.id.id_zone_choix).getVisibility());
        assertEquals(View.VISIBLE, payement.findViewById(R.id.id_zone_patienter).getVisibility());

        Appli.smsRecu("3388", "TIM777777");
        // Success shows up as a toast with the code, after which the app must have stopped reading
        // SMS.
        Appli.attendre(() -> "TIM777777".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!Params.peutLireSms);
    }
}
