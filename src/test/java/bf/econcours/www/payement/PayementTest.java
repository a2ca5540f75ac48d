/*
 * Robolectric tests of the payment screen in its three modes (SMS, Orange Money, Mobicash) against
 * the stub server. Before each test, demarrer logs in and walks Parcours.payement, so every test
 * starts on a fresh Payement with the first exam chosen. A code or phone counts as paid only after
 * serveur.payerTimbre or payerMobicash is called. Results are read from the latest toast, the next
 * started activity and whether the screen is finishing.
 */
package bf.econcours.www.payement;

import static bf.econcours.www.Appli.choisir;
import static bf.econcours.www.Appli.cliquer;
import static bf.econcours.www.Appli.saisir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import bf.econcours.www.Appli;
import bf.econcours.www.AvecServeur;
import bf.econcours.www.econcours.ListeInscriptionActivity;
import bf.econcours.www.econcours.Parcours;
import bf.econcours.www.utils.Params;
import bf.econcours.www.utils.Tools;
import bf.stgvap.econcours.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The payment modes, getting a code by SMS or Orange Money, and validating. */
public class PayementTest extends AvecServeur {

    private Payement payement;

    @Before
    public void demarrer() throws Exception {
        payement = Parcours.payement(Appli.connecter("70123456", "secret1"));
    }

    private int visibilite(int id) {
        return payement.findViewById(id).getVisibility();
    }

    /**
     * Reads the text from the R.id.text view of the latest toast, which is how the replies to
     * validation are checked. The local input checks in the first test use getTextOfLatestToast
     * instead.
     */
    private String messageDuToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void chaqueModeMontreSesChampsEtLesControles() {
        // SMS mode shows only the SMS zone. "12345" is refused with a toast that is asserted right
        // after the click, with no wait.
        choisir(payement, R.id.id_mode_payement, "SMS");
        assertEquals(View.VISIBLE, visibilite(R.id.id_zone_sms));
        assertEquals(View.GONE, visibilite(R.id.id_zone_orange));
        saisir(payement, R.id.id_saisie_code_inscription, "12345");
        cliquer(payement, R.id.id_btn_valider_inscrip_code);
        assertEquals("Code non valide!", ShadowToast.getTextOfLatestToast());

        // Orange Money shows its zone, the code field and the get-code button. A 7-digit phone
        // ("7654321") is refused, with the toast text as the app spells it, accent and double
        // space included; the Mobicash test uses 8 digits.
        choisir(payement, R.id.id_mode_payement, "ORANGE MONEY");
        assertEquals(View.GONE, visibilite(R.id.id_zone_sms));
        assertEquals(View.VISIBLE, visibilite(R.id.id_zone_orange));
        assertEquals(View.VISIBLE, visibilite(R.id.id_zone_code));
        assertEquals(View.VISIBLE, visibilite(R.id.id_obtenir_code_inscrip_orange));
        saisir(payement, R.id.id_saisie_code_otp, "ABC123");
        saisir(payement, R.id.id_saisie_tel_otp, "7654321");
        cliquer(payement, R.id.id_btn_valider_inscrip_code);
        assertEquals("Teléphone  non valide!", ShadowToast.getTextOfLatestToast());

        // Mobicash keeps the Orange zone for the phone but hides the code field and the get-code
        // button, leaving validate visible.
        choisir(payement, R.id.id_mode_payement, "MOBICASH");
        assertEquals(View.VISIBLE, visibilite(R.id.id_zone_orange));
        assertEquals(View.GONE, visibilite(R.id.id_zone_code));
        assertEquals(View.GONE, visibilite(R.id.id_obtenir_code_inscrip_orange));
        assertEquals(View.VISIBLE, visibilite(R.id.id_btn_valider_inscrip_code));
    }

    @Test
    public void leCodeDemandeParSmsEstAttenduPuisRecu() throws Exception {
        choisir(payement, R.id.id_mode_payement, "SMS");
        // Confirming the dialog starts a messaging app on sms:3388 with "code" as the body. It
        // also sets Params.peutLireSms, so the receiver will accept the reply.
        cliquer(payement, R.id.id_obtenir_code_inscrip);
        Appli.appuyer(DialogInterface.BUTTON_POSITIVE);
        Intent messagerie = shadowOf(payement).getNextStartedActivity();
        assertEquals(Uri.parse("sms:3388"), messagerie.getData());
        assertEquals("code", messagerie.getStringExtra("sms_body"));
        assertTrue(Params.peutLireSms);

        // The whole reply becomes the code. The screen then clears peutLireSms later rather than
        // during delivery, which is why the test waits for it.
        Appli.smsRecu("3388", "Votre code d'inscription est TIM123456");
        assertEquals("Votre code d'inscription est TIM123456", Params.codeInscription);
        Appli.attendre(() -> !Params.peutLireSms);
    }

    @Test
    public void orangeMoneyComposeLaRequeteUnefoisLAppelPermis() {
        choisir(payement, R.id.id_mode_payement, "ORANGE MONEY");
        // Confirming first asks for CALL_PHONE. Robolectric does not answer permission requests
        // itself, so the test grants it and calls onRequestPermissionsResult by hand with code 1.
        cliquer(payement, R.id.id_obtenir_code_inscrip_orange);
        Appli.appuyer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(payement).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        payement.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Only after the grant does the screen start an ACTION_VIEW intent on the tel: URI shown.
        Intent composer = Appli.activiteDAction(payement, Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, composer.getAction());
        assertEquals("tel:*144*4*6*800%23", composer.getDataString());
    }

    @Test
    public void unCodeNonPayeEstRefuseUnCodePayeInscrit() throws Exception {
        // The code is still unpaid, so the first validation gets the server's refusal and the
        // screen stays open. After payerTimbre, the same click opens ListeInscriptionActivity,
        // finishes the payment screen and shows the success toast.
        choisir(payement, R.id.id_mode_payement, "SMS");
        saisir(payement, R.id.id_saisie_code_inscription, "TIM123456");
        cliquer(payement, R.id.id_btn_valider_inscrip_code);
        Appli.attendre(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Code d'inscription non valide ou déjà utilisé.", messageDuToast());
        assertFalse(payement.isFinishing());

        serveur.payerTimbre("TIM123456");
        cliquer(payement, R.id.id_btn_valider_inscrip_code);
        assertEquals(ListeInscriptionActivity.class, Appli.suivre(payement).getClass());
        assertTrue(payement.isFinishing());
        assertEquals("Inscription effectuée avec succès", messageDuToast());
    }

    @Test
    public void unFormulaireSansSexeOuIlisibleEchoueSansFermerLEcran() throws Exception {
        choisir(payement, R.id.id_mode_payement, "SMS");
        saisir(payement, R.id.id_saisie_code_inscription, "TIM123456");
        // info_form is overwritten directly. An empty object still gets the server's refusal,
        // because the code is unpaid. Unparseable text ends in the app's own "Echec" message, and
        // neither case closes the screen.
        Tools.saveJsonFile(payement, "info_form", "{}");
        cliquer(payement, R.id.id_btn_valider_inscrip_code);
        Appli.attendre(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Code d'inscription non valide ou déjà utilisé.", messageDuToast());

        // reset clears the previous toast so that the next wait sees only the new one.
        ShadowToast.reset();
        Tools.saveJsonFile(payement, "info_form", "illisible");
        cliquer(payement, R.id.id_btn_valider_inscrip_code);
        Appli.attendre(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Echec veuillez réessayer", messageDuToast());
        assertFalse(payement.isFinishing());
    }

    @Test
    public void mobicashAvecUnTelephonePayeUneSeuleFoisParConcours() throws Exception {
        // The first registration for this exam succeeds with a paid phone. A second Payement,
        // built directly, then uses another paid phone and is refused, because the candidate
        // already has a registration for the same exam, which the server checks before payment.
        choisir(payement, R.id.id_mode_payement, "MOBICASH");
        saisir(payement, R.id.id_saisie_tel_otp, "76543210");
        serveur.payerMobicash("76543210");
        cliquer(payement, R.id.id_btn_valider_inscrip_code);
        Appli.suivre(payement);

        serveur.payerMobicash("76543211");
        Payement encore = Robolectric.buildActivity(Payement.class).setup().get();
        choisir(encore, R.id.id_mode_payement, "MOBICASH");
        saisir(encore, R.id.id_saisie_tel_otp, "76543211");
        ShadowToast.reset();
        cliquer(encore, R.id.id_btn_valider_inscrip_code);
        Appli.attendre(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Vous êtes déjà inscrit à ce concours.", messageDuToast());
    }
}
