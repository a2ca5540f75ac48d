/*
 * Runs the forgotten-password path. confirmer opens ConfirmPhone from the login screen's link and
 * submits a phone number, ValiderCodeReset checks the SMS code, and Reinitialise takes the new
 * password. LoginActivity then logs in with that new password. When the device's line number
 * matches, ConfirmPhone skips the SMS and goes straight to Reinitialise, and an unknown number
 * stops at ConfirmPhone with a toast.
 */
package bf.econcours.www.econcours;

import static bf.econcours.www.Appli.cliquer;
import static bf.econcours.www.Appli.codeRefuse;
import static bf.econcours.www.Appli.saisir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import bf.econcours.www.Appli;
import bf.econcours.www.AvecServeur;
import bf.econcours.www.utils.Tools;
import bf.stgvap.econcours.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password: ConfirmPhone, ValiderCodeReset, Reinitialise, then login again. */
public class MotDePasseOublieTest extends AvecServeur {


    /**
     * Returns the ConfirmPhone screen after submitting; the caller decides whether to follow it or
     * wait for an error.
     */
    private ConfirmPhone confirmer(String tel) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        cliquer(login, R.id.id_passOublier);
        ConfirmPhone confirm = Robolectric.buildActivity(ConfirmPhone.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        saisir(confirm, R.id.id_saisie_tel, tel);
        cliquer(confirm, R.id.id_btn_valider_reinitialisation);
        return confirm;
    }

    /**
     * Expects the phone to be prefilled, then checks that length is tested before matching: a
     * three-letter password is too short even when both entries agree, and two long but different
     * entries give the mismatch message.
     */
    private void reinitialiser(Reinitialise reinit) throws Exception {
        TextView info = reinit.findViewById(R.id.label_info);
        assertEquals("70123456", ((TextView) reinit.findViewById(R.id.id_saisie_tel)).getText().toString());
        saisir(reinit, R.id.id_saisie_password, "abc");
        saisir(reinit, R.id.id_saisie_confirm_passord, "abc");
        cliquer(reinit, R.id.id_btn_valider);
        assertEquals("Mot de passe trôp court!", info.getText().toString());
        saisir(reinit, R.id.id_saisie_password, "nouveau1");
        saisir(reinit, R.id.id_saisie_confirm_passord, "nouveau2");
        cliquer(reinit, R.id.id_btn_valider);
        assertEquals("Erreur de correspondance, entre les mots de passe saisis!", info.getText().toString());
        saisir(reinit, R.id.id_saisie_confirm_passord, "nouveau1");
        // Only matching entries of sufficient length lead to LoginActivity, which logs in by
        // itself with the new password and stores the profile.
        cliquer(reinit, R.id.id_btn_valider);
        LoginActivity login = Appli.suivre(reinit);
        Appli.suivre(login);
        assertTrue(Tools.containsKey(Tools.KEY_INFO_USER));
    }

    @Test
    public void leCodeParSmsMeneALaReinitialisationPuisALaConnexion() throws Exception {
        ValiderCodeReset valider = Appli.suivre(confirmer("70123456"));
        // The SMS is sent asynchronously, so the test waits until the server has recorded it
        // before reading it.
        Appli.attendre(() -> !serveur.smsEnvoyes().isEmpty());
        Appli.smsRecupere(serveur.smsEnvoyes().get(0)[1]);
        String recu = ((TextView) valider.findViewById(R.id.id_ins_code_sms)).getText().toString();
        // A wrong code is refused; then the code taken from the auto-filled field is typed back
        // and passes.
        codeRefuse(valider, "0000");
        saisir(valider, R.id.id_ins_code_sms, recu);
        cliquer(valider, R.id.id_insc_btn_valider_code);
        reinitialiser(Appli.suivre(valider));

        // With the profile removed, the old password is tried and must fail, which shows the reset
        // replaced it.
        Tools.deleteFromPreferences(RuntimeEnvironment.getApplication(), Tools.KEY_INFO_USER);
        LoginActivity login = Appli.essayerDeSeConnecter("70123456", "secret1");
        TextView info = login.findViewById(R.id.id_info);
        Appli.attendre(() -> info.getText().toString().startsWith("Echec : Login ou mot de passe!"));
    }

    @Test
    public void unCodeTapeEstAccepteUnFauxRefuse() throws Exception {
        ValiderCodeReset valider = Appli.suivre(confirmer("70123456"));
        Appli.attendre(() -> !serveur.smsEnvoyes().isEmpty());
        codeRefuse(valider, "0000");
        codeRefuse(valider, "7177");
        // Two wrong codes in a row do not stop the right one, taken from the parsed SMS, from
        // opening Reinitialise.
        saisir(valider, R.id.id_ins_code_sms, Tools.parseCode(serveur.smsEnvoyes().get(0)[1]));
        cliquer(valider, R.id.id_insc_btn_valider_code);
        assertEquals(Reinitialise.class.getName(), Appli.prochaineActivite(valider).getComponent().getClassName());
    }

    @Test
    public void unNumeroInconnuEstRefuse() throws Exception {
        ConfirmPhone confirm = confirmer("70000001");
        // The refusal for an unknown number arrives as a toast after the server replies, and no
        // screen follows.
        Appli.attendre(() -> "Echec  ce compte n'existe pas".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Appli.prochaineActivite(confirm));
    }

    @Test
    public void leNumeroDuTelephoneVaDroitALaReinitialisation() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The line number here equals the typed one exactly, so the code step is skipped and no
        // SMS is sent.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("70123456");
        reinitialiser(Appli.suivre(confirmer("70123456")));
        assertTrue(serveur.smsEnvoyes().isEmpty());
    }
}
