/*
 * Covers account creation. formulaire reaches InscriptionActivity from the login screen's
 * create-account link and fills every field; a test then submits it, waits for the SMS the server
 * records, and either feeds that SMS back or types a code. A right code creates the account and
 * leads through LoginActivity to a stored profile. Wrong codes, an invalid form, a number already
 * in use and a failing send each keep the screen open with a message. When the device's own line
 * number matches the typed one, no SMS is sent at all.
 */
package bf.econcours.www.econcours;

import static bf.econcours.www.Appli.choisir;
import static bf.econcours.www.Appli.cliquer;
import static bf.econcours.www.Appli.codeRefuse;
import static bf.econcours.www.Appli.saisir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import bf.econcours.www.Appli;
import bf.econcours.www.AvecServeur;
import bf.econcours.www.utils.Tools;
import bf.stgvap.econcours.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class InscriptionActivityTest extends AvecServeur {

    /**
     * The CNIB issue year is two years before the year the test runs in, so in year Y it is Y-2
     * and always lies in the past.
     */
    private static final String ANNEE_CNIB = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 2);

    /**
     * The form is built from the intent that LoginActivity started, so it opens as it would from
     * the create-account link; only the phone, the second password and the birth date vary between
     * tests.
     */
    private InscriptionActivity formulaire(String tel, String motDePasse2, String jour, String mois, String annee) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        cliquer(login, R.id.id_createcompte);
        InscriptionActivity inscription = Robolectric.buildActivity(InscriptionActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        choisir(inscription, R.id.id_sexe, "Masculin");
        saisir(inscription, R.id.id_insc_nom, "Sawadogo");
        saisir(inscription, R.id.id_insc_prenom, "ali");
        choisir(inscription, R.id.id_jour, jour);
        choisir(inscription, R.id.id_mois, mois);
        choisir(inscription, R.id.id_anne, annee);
        saisir(inscription, R.id.id_insc_lieu_naiss, "Kaya");
        saisir(inscription, R.id.id_insc_pays_naiss, "Burkina Faso");
        saisir(inscription, R.id.id_form_num_cnib, "b7654321");
        choisir(inscription, R.id.id_profil_cnib_jour, "3");
        choisir(inscription, R.id.id_profil_cnib_mois, "Mars");
        choisir(inscription, R.id.id_profil_cnib_annee, ANNEE_CNIB);
        saisir(inscription, R.id.id_insc_tel, tel);
        // The first password is fixed, so any other value passed as motDePasse2 produces the
        // mismatch message.
        saisir(inscription, R.id.id_motDepasse1, "motdepasse");
        saisir(inscription, R.id.id_motDepasse2, motDePasse2);
        return inscription;
    }

    /**
     * Submits the form, waits until the code-entry panel becomes visible, and returns the body of
     * the first recorded SMS; element 0 of each record is the recipient and element 1 the text.
     */
    private String attendreLeSms(InscriptionActivity inscription) throws Exception {
        cliquer(inscription, R.id.id_insc_btn_valider);
        Appli.attendre(() -> inscription.findViewById(R.id.id_insc_infoValidation).getVisibility() == View.VISIBLE);
        return serveur.smsEnvoyes().get(0)[1];
    }

    @Test
    public void leCodeRecuParSmsCreeLeCompteQuiSeConnecte() throws Exception {
        InscriptionActivity inscription = formulaire("70999888", "motdepasse", "15", "Juin", "1995");
        String sms = attendreLeSms(inscription);
        assertEquals("70999888", serveur.smsEnvoyes().get(0)[0]);
        // smsRecupere fills the code field. The SMS must start with the fixed prefix followed by
        // exactly that code and a space, proving the extracted code matches the one sent.
        Appli.smsRecupere(sms);
        String code = ((TextView) inscription.findViewById(R.id.id_ins_code_sms)).getText().toString();
        assertTrue(sms.startsWith("<#> Votre code de vérification e-Concours est : " + code + " "));

        cliquer(inscription, R.id.id_insc_btn_valider_code);
        LoginActivity login = Appli.suivre(inscription);
        assertTrue(inscription.isFinishing());
        // Following LoginActivity once more ends logged in, where the stored profile shows the
        // name and CNIB upper-cased and the sex choice reduced to M.
        Appli.suivre(login);
        JSONObject profil = new JSONObject(Tools.getFromPreferences(login, Tools.KEY_INFO_USER));
        assertEquals("SAWADOGO", profil.getString("nom"));
        assertEquals("M", profil.getString("sexe"));
        assertEquals("B7654321", profil.getString("numCnib"));
    }

    @Test
    public void unFormulaireFauxEstRefuse() throws Exception {
        // Three faults at once: a seven-digit phone, differing passwords, and the 29th of February
        // in a year that is not a leap year.
        InscriptionActivity inscription = formulaire("7012345", "autre", "29", "Février", "1995");
        TextView infoDate = inscription.findViewById(R.id.id_info_date);
        // The date message appears as soon as day, month and year are chosen, before any click.
        assertEquals("Le mois de Février de l'année 1995 ne peut exceder 28 jours.", infoDate.getText().toString());
        cliquer(inscription, R.id.id_insc_btn_valider);
        assertEquals("Des erreurs existent sur les données saisies", ShadowToast.getTextOfLatestToast());
        assertEquals("Erreur de correspondance, entre les mots de passe saisis!",
                ((TextView) inscription.findViewById(R.id.id_info_password)).getText().toString());
        assertEquals(View.VISIBLE, infoDate.getVisibility());
        // Validation fails on the screen itself, so no SMS reaches the server.
        assertTrue(serveur.smsEnvoyes().isEmpty());

        // Switching to a leap year makes the same 29 February valid and hides the message.
        choisir(inscription, R.id.id_anne, "1996");
        assertEquals(View.GONE, infoDate.getVisibility());
    }

    @Test
    public void unMauvaisCodePuisUnNumeroDejaUtilise() throws Exception {
        // The number belongs to an existing account, yet the SMS step still runs; the conflict is
        // reported only after a correct code.
        InscriptionActivity inscription = formulaire("70123456", "motdepasse", "15", "Juin", "1995");
        String sms = attendreLeSms(inscription);
        codeRefuse(inscription, "0000");
        codeRefuse(inscription, "7177");
        Appli.smsRecupere(sms);
        // A wrong code typed over the auto-filled one is still refused, so the content of the code
        // field is what gets checked, not the received SMS.
        codeRefuse(inscription, "0000");

        // parseCode extracts the code from the SMS text, as a user would type it.
        saisir(inscription, R.id.id_ins_code_sms, Tools.parseCode(sms));
        cliquer(inscription, R.id.id_insc_btn_valider_code);
        TextView info = inscription.findViewById(R.id.id_insc_info_validation);
        Appli.attendre(() -> info.getVisibility() == View.VISIBLE);
        assertEquals("Ce numéro de téléphone est déjà utilisé par un compte.", info.getText().toString());
    }

    @Test
    public void unEnvoiDeCodeRefuseParLeServiceEstSignale() throws Exception {
        InscriptionActivity inscription = formulaire("70999888", "motdepasse", "15", "Juin", "1995");
        inscription.findViewById(R.id.id_insc_btn_valider).performClick();
        // Tools.ROOT_URL is pointed at a path under the test server for the rest of the test, and
        // the failure toast is awaited.
        Tools.ROOT_URL = serveur.url() + "absent/";
        Appli.attendre(() -> "Echec Veuillez réessayer".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the code panel stays hidden and the progress dialog is dismissed.
        assertEquals(View.GONE, inscription.findViewById(R.id.id_insc_infoValidation).getVisibility());
        assertFalse(inscription.progressBar.isShowing());
    }

    @Test
    public void leNumeroDuTelephoneLuiMemeSePasseDeCode() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The device line carries an international prefix while the form holds the bare local
        // number, and they are still treated as the same line.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+22670999888");
        InscriptionActivity inscription = formulaire("70999888", "motdepasse", "15", "Juin", "1995");
        cliquer(inscription, R.id.id_insc_btn_valider);
        Appli.suivre(inscription);
        // The account is created without any SMS, and logging in with the new password succeeds.
        assertTrue(serveur.smsEnvoyes().isEmpty());
        Appli.connecter("70999888", "motdepasse");
    }
}
