/*
 * Checks the login screen. A right phone and password open IdentiteCandidat and store the profile,
 * while empty or wrong input keeps the user here with a message. The first-launch dialog either
 * leads to account creation or is silenced for later launches. Login and password passed as extras
 * log in without typing, and the menu opens EconcoursActivity. Once a profile is stored, a new
 * login screen goes straight to the home screen.
 */
package bf.econcours.www.econcours;

import static bf.econcours.www.Appli.cliquer;
import static bf.econcours.www.Appli.saisir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import bf.econcours.www.Appli;
import bf.econcours.www.AvecServeur;
import bf.econcours.www.utils.Tools;
import bf.stgvap.econcours.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AvecServeur {


    @Test
    public void unBonCoupleOuvreLEspaceCandidatEtGardeLeProfil() throws Exception {
        IdentiteCandidat accueil = Appli.connecter("70123456", "secret1");
        JSONObject profil = new JSONObject(Tools.getFromPreferences(accueil, Tools.KEY_INFO_USER));
        // The stored profile keeps the MD5 hash of the password, not the typed text.
        assertEquals("B1234567", profil.getString("numCnib"));
        assertEquals(Tools.md5("secret1"), profil.getString("motDePasse"));
    }

    @Test
    public void champsVidesPuisMauvaisMotDePasse() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView info = login.findViewById(R.id.id_info);
        // Fields are checked in order, phone first and then password, and a password made only of
        // spaces counts as empty.
        cliquer(login, R.id.id_connexion);
        assertEquals("Veuillez renseigner le numéro de télephone", info.getText().toString());
        saisir(login, R.id.id_login, "70123456");
        saisir(login, R.id.id_pass, "  ");
        cliquer(login, R.id.id_connexion);
        assertEquals("Veuillez renseigner le mot de passe", info.getText().toString());
        saisir(login, R.id.id_pass, "mauvais");
        cliquer(login, R.id.id_connexion);
        // A wrong password is known only after the server replies, so the message is awaited; no
        // profile is saved and no activity starts.
        Appli.attendre(() -> info.getText().toString().startsWith("Echec : Login ou mot de passe!"));
        assertFalse(Tools.containsKey(Tools.KEY_INFO_USER));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void leDialogueDuPremierLancement() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh login screen opens a welcome dialog; its positive button starts
        // InscriptionActivity and leaves KEY_INFO_FIRST_CONNECT unset, so the dialog will come
        // again.
        AlertDialog bienvenue = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(bienvenue.isShowing());
        Appli.appuyer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(InscriptionActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Tools.containsKey(Tools.KEY_INFO_FIRST_CONNECT));

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The neutral button stores KEY_INFO_FIRST_CONNECT, after which a third login screen shows
        // no dialog.
        Appli.appuyer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(Tools.containsKey(Tools.KEY_INFO_FIRST_CONNECT));
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void connexionAutomatiqueAvecLesIdentifiantsPuisProfilGarde() throws Exception {
        // The login and password extras make the screen log in by itself; suivre reaches the home
        // screen, and the profile is kept.
        Intent intent = new Intent().putExtra("login", "70123456").putExtra("password", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Appli.suivre(login);
        assertTrue(Tools.containsKey(Tools.KEY_INFO_USER));

        // With the profile stored, a plain new login screen skips the form and starts
        // IdentiteCandidat.
        LoginActivity deNouveau = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(IdentiteCandidat.class.getName(),
                shadowOf(deNouveau).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leMenuOuvreLAccueilDuConcours() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.id_login_menu);
        assertEquals(EconcoursActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
