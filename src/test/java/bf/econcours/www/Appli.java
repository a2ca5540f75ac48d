/*
 * Static helpers that drive the app under Robolectric. demarrerServeur must come first in a test:
 * it assigns the static Tools.ROOT_URL, which later requests read, and gives the package a signing
 * certificate. The other helpers act as the user or the phone would: they type, click, press
 * dialog buttons, pick spinner entries and deliver SMS either as an SMS Retriever broadcast or as
 * a raw SMS_RECEIVED PDU. App work runs on real background threads, so attendre keeps idling the
 * main looper while it polls a condition.
 */
package bf.econcours.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.robolectric.RuntimeEnvironment;

import bf.econcours.www.econcours.IdentiteCandidat;
import bf.econcours.www.econcours.LoginActivity;
import bf.econcours.www.utils.DateUtils;
import bf.econcours.www.utils.Tools;
import bf.stgvap.econcours.R;
import econcours.bouchon.ServeurEconcours;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The phone's part for tests and the start: the stand-in service, the app's signature, taps. */
public final class Appli {

    private Appli() {
    }

    /** Starts the web-service stand-in, points the app at it and signs the app's package. */
    public static ServeurEconcours demarrerServeur() throws Exception {
        ServeurEconcours serveur = new ServeurEconcours();
        Tools.ROOT_URL = serveur.url();
        Context contexte = RuntimeEnvironment.getApplication();
        // The package info is edited in place, so a later getPackageInfo call with GET_SIGNATURES,
        // as made by AppSignatureHashHelper, finds one signature to hash.
        PackageInfo info = shadowOf(contexte.getPackageManager()).getInternalMutablePackageInfo(contexte.getPackageName());
        info.signatures = new Signature[]{new Signature("308201a53082010ea003020102020101")};
        return serveur;
    }

    /** Creates an account through the stand-in's own compte endpoint (test setup). */
    public static void creerCompte(ServeurEconcours serveur, String tel, String motDePasse, String cnib) throws Exception {
        // The password is sent through Tools.md5, and both dates are sent as epoch milliseconds.
        // getTime takes a zero-based month, so 4 is May and 1 is February, and the CNIB date
        // always falls two calendar years back.
        RequestBody corps = new FormBody.Builder().add("login", tel).add("password", Tools.md5(motDePasse))
                .add("nom", "OUEDRAOGO").add("prenom", "AWA").add("sexe", "Féminin")
                .add("dateNaissance", String.valueOf(DateUtils.getTime(12, 4, 1995).getTime()))
                .add("dateCnib", String.valueOf(DateUtils.getTime(3, 1, Calendar.getInstance().get(Calendar.YEAR) - 2).getTime()))
                .add("lieuNaissance", "KAYA").add("paysNaissance", "BURKINA FASO").add("cnib", cnib)
                .add("nomJeuneFille", "").add("model", "m").add("serial", "s").build();
        String url = serveur.url() + "econcourswebservice/webresources/inscriptionService/compte";
        // Try-with-resources closes the response, and any body that does not contain "true" fails
        // the test.
        try (Response reponse = new OkHttpClient().newCall(new Request.Builder().url(url).post(corps).build()).execute()) {
            if (!reponse.body().string().contains("true")) throw new AssertionError("compte non créé");
        }
    }

    /** Types the pair into LoginActivity, as the splash opens it, and taps "Se connecter". */
    public static LoginActivity essayerDeSeConnecter(String tel, String motDePasse) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // anything is typed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        saisir(login, R.id.id_login, tel);
        saisir(login, R.id.id_pass, motDePasse);
        cliquer(login, R.id.id_connexion);
        return login;
    }

    /** Logs in and returns the candidate's home. */
    public static IdentiteCandidat connecter(String tel, String motDePasse) throws Exception {
        return suivre(essayerDeSeConnecter(tel, motDePasse));
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void attendre(Callable<Boolean> condition) throws Exception {
        // The deadline is fifteen seconds. The condition is checked after each idle, so work a
        // background task posted back to the main thread has run before the test looks.
        long fin = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity the given one starts, then starts it as the phone would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T suivre(Activity depuis) throws Exception {
        // A one-element array lets the lambda keep the intent, because captured locals must be
        // effectively final.
        final Intent[] intent = new Intent[1];
        attendre(() -> (intent[0] = prochaineActivite(depuis)) != null);
        // The class comes from the intent's component, so the unchecked cast holds only if the
        // caller's T matches the screen that was actually started.
        Class<T> classe = (Class<T>) Class.forName(intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent[0]).setup().get();
    }

    /** The next screen the activity started, past the permission requests (the phone's part). */
    public static Intent prochaineActivite(Activity activite) {
        Intent intent;
        do {
            // getNextStartedActivity removes each intent it returns, so the implicit intents
            // skipped here are consumed, and the method returns null once the queue is empty.
            intent = shadowOf(activite).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** The first intent the activity started with the given action, past the others. */
    public static Intent activiteDAction(Activity activite, String action) {
        Intent intent;
        do {
            // The same consuming loop, matching on the action; intents before the match are gone
            // for later calls.
            intent = shadowOf(activite).getNextStartedActivity();
        } while (intent != null && !action.equals(intent.getAction()));
        return intent;
    }

    public static void cliquer(Activity activite, int id) {
        activite.findViewById(id).performClick();
        // Idling runs whatever the click handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog shown last. */
    public static void appuyer(int bouton) {
        Dialog dialogue = ShadowDialog.getLatestDialog();
        // Dialogs can come from the support library or from the framework, and each class has its
        // own getButton; bouton is a DialogInterface.BUTTON_ constant.
        if (dialogue instanceof AlertDialog) {
            ((AlertDialog) dialogue).getButton(bouton).performClick();
        } else {
            ((android.app.AlertDialog) dialogue).getButton(bouton).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects the spinner entry with the given text. */
    public static void choisir(Activity activite, int id, String valeur) {
        Spinner menu = activite.findViewById(id);
        for (int i = 0; i < menu.getCount(); i++) {
            // Items are compared through String.valueOf, so entries of any type match by their
            // text; the first match wins, and no match throws AssertionError.
            if (valeur.equals(String.valueOf(menu.getItemAtPosition(i)))) {
                menu.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(valeur + " absent");
    }

    /** Delivers an SMS as Play services' SMS Retriever does. */
    public static void smsRecupere(String message) {
        // The intent carries a SUCCESS status and the text, so a registered SMSReceiver that has a
        // listener passes the text to onOTPReceived.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GSM 7-bit SMS-DELIVER PDU, as the phone receives it. */
    public static byte[] pdu(String expediteur, String texte) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The PDU starts with an empty service-centre field and the first octet, then the sender's
        // digit count and address type, then the sender digits as swapped semi-octets.
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(expediteur.length());
        pdu.write(0x81);
        // An odd digit count is padded with F: "338" becomes "338F" and is written as 0x33, 0xF8.
        String chiffres = expediteur.length() % 2 == 1 ? expediteur + "F" : expediteur;
        for (int i = 0; i < chiffres.length(); i += 2) {
            pdu.write(Integer.parseInt("" + chiffres.charAt(i + 1) + chiffres.charAt(i), 16));
        }
        // Fixed protocol, coding-scheme and timestamp octets come before the user-data length,
        // which counts characters rather than bytes.
        pdu.write(new byte[]{0, 0, 0x62, 0x21, 0x61, 0x21, 0x43, 0, 0}, 0, 9);
        pdu.write(texte.length());
        int bits = 0;
        int septets = 0;
        for (char c : texte.toCharArray()) {
            // Each character's low seven bits are added at the current bit offset, and every full
            // byte is flushed. Nine characters make 63 bits, so seven bytes leave the loop and the
            // remaining 7 bits become an eighth byte.
            septets |= (c & 0x7f) << bits;
            for (bits += 7; bits >= 8; bits -= 8, septets >>= 8) {
                pdu.write(septets & 0xff);
            }
        }
        if (bits > 0) {
            pdu.write(septets & 0xff);
        }
        return pdu.toByteArray();
    }

    /** Delivers an SMS to the phone (SMS_RECEIVED). */
    public static void smsRecu(String expediteur, String texte) {
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu(expediteur, texte)}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a code on a code screen (account or reset) and checks that it is refused. */
    public static void codeRefuse(Activity activite, String code) {
        // Resetting first keeps an earlier toast from satisfying the check, and the toast text
        // must match exactly.
        ShadowToast.reset();
        saisir(activite, R.id.id_ins_code_sms, code);
        cliquer(activite, R.id.id_insc_btn_valider_code);
        org.junit.Assert.assertEquals("code non valide veuillez saisir un autre code", ShadowToast.getTextOfLatestToast());
    }

    public static void saisir(Activity activite, int id, String texte) {
        ((TextView) activite.findViewById(id)).setText(texte);
    }

    /** The texts and hints of the visible views, one per line. */
    public static String ecran(View vue) {
        StringBuilder texte = new StringBuilder();
        // An invisible or gone view hides its whole subtree, children included.
        if (vue.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (vue instanceof TextView) {
            TextView champ = (TextView) vue;
            // A field's own text wins over its hint, and hints are put in brackets to tell the two
            // apart.
            if (champ.getText().length() > 0) texte.append(champ.getText()).append('\n');
            else if (champ.getHint() != null) texte.append('[').append(champ.getHint()).append("]\n");
        }
        if (vue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
                // Children are visited depth-first in child order, one line per text.
                texte.append(ecran(((ViewGroup) vue).getChildAt(i)));
            }
        }
        return texte.toString();
    }
}
