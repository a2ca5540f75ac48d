/*
 * Exercises the home screen of a logged-in candidate: the navigation buttons, the logout and quit
 * confirmations, the redirect when no profile is stored, and the update dialog. Each test logs in
 * through demarrer first. Dialogs are read and answered through the latest dialog Robolectric
 * recorded.
 */
package bf.econcours.www.econcours;

import static bf.econcours.www.Appli.cliquer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import bf.econcours.www.Appli;
import bf.econcours.www.AvecServeur;
import bf.econcours.www.utils.Tools;
import bf.stgvap.econcours.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class IdentiteCandidatTest extends AvecServeur {

    private IdentiteCandidat accueil;

    @Before
    public void demarrer() throws Exception {
        accueil = Appli.connecter("70123456", "secret1");
    }

    /**
     * Text of the message view in the most recently created dialog, used to tell the confirmation
     * dialogs apart.
     */
    private String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void chaqueBoutonOuvreSonEcran() {
        // boutons and ecrans are parallel arrays: button i must open screen i, so both must keep
        // the same order and length.
        int[] boutons = {R.id.btnacceuil, R.id.btninscription, R.id.btnquestion, R.id.btnprofil, R.id.btnrecipices};
        Class<?>[] ecrans = {EconcoursActivity.class, CategorieConcoursOuvert.class, QuestionReponseActivity.class,
                EditProfil.class, ListeInscriptionActivity.class};
        for (int i = 0; i < boutons.length; i++) {
            cliquer(accueil, boutons[i]);
            assertEquals(ecrans[i].getName(), Appli.prochaineActivite(accueil).getComponent().getClassName());
        }
    }

    @Test
    public void laDeconnexionEffaceLeProfil() throws Exception {
        // An extra info_form entry is stored so the logout can be shown to remove it as well as
        // the profile.
        Tools.saveJsonFile(accueil, "info_form", "{}");
        cliquer(accueil, R.id.btndeconnexion);
        assertEquals("Voulez vous vraiment déconnecter votre compte?", message());
        // Confirming the logout clears both keys, finishes the home screen and leads to
        // LoginActivity.
        Appli.appuyer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(Tools.containsKey(Tools.KEY_INFO_USER));
        assertFalse(Tools.containsKey("info_form"));
        assertTrue(accueil.isFinishing());
        LoginActivity login = Appli.suivre(accueil);
        assertEquals(LoginActivity.class, login.getClass());
    }

    @Test
    public void retourEtHautDemandentDeQuitter() {
        // The back key and the home menu item raise the same quit question; the negative answer
        // keeps the screen open, the positive one finishes it.
        accueil.onBackPressed();
        assertEquals("Voulez vous vraiment quitter econcours?", message());
        Appli.appuyer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(accueil.isFinishing());
        shadowOf(accueil).clickMenuItem(android.R.id.home);
        assertEquals("Voulez vous vraiment quitter econcours?", message());
        Appli.appuyer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(accueil.isFinishing());
    }

    @Test
    public void sansProfilRetourALaConnexion() {
        // With the profile gone, a newly built home screen starts LoginActivity straight away.
        Tools.removePreferences(Tools.KEY_INFO_USER);
        IdentiteCandidat sansProfil = Robolectric.buildActivity(IdentiteCandidat.class).setup().get();
        assertEquals(LoginActivity.class.getName(), Appli.prochaineActivite(sansProfil).getComponent().getClassName());
    }

    @Test
    public void uneVersionRecenteOuvreLaMiseAJour() {
        // onGetResponse is called directly with true, so the update dialog appears without a
        // network round trip; its negative button closes the dialog and finishes the screen.
        accueil.onGetResponse(true);
        AlertDialog miseAJour = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Mis à jour", message());
        Appli.appuyer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(miseAJour.isShowing());
        assertTrue(accueil.isFinishing());
    }
}
