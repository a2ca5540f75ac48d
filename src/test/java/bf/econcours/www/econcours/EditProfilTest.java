/*
 * Drives the profile screen of a logged-in account: demarrer logs in and follows the profile
 * button, then each test reads the prefilled fields, edits some of them and saves. A successful
 * save finishes the screen, removes the stored KEY_INFO_USER record and leads to LoginActivity, so
 * the edited values can only be checked after logging in again. The second test rewrites the
 * stored record before rebuilding the screen. The third stays on the screen to check that
 * validation blocks the save.
 */
package bf.econcours.www.econcours;

import static bf.econcours.www.Appli.cliquer;
import static bf.econcours.www.Appli.saisir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import bf.econcours.www.Appli;
import bf.econcours.www.AvecServeur;
import bf.econcours.www.utils.Tools;
import bf.stgvap.econcours.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The profile, prefilled, checked, saved with updateCompte, then login again. */
public class EditProfilTest extends AvecServeur {

    /**
     * Profile screen reached from the home screen in demarrer, so each test starts from a fresh
     * one.
     */
    private EditProfil profil;

    @Before
    public void demarrer() throws Exception {
        IdentiteCandidat accueil = Appli.connecter("70123456", "secret1");
        cliquer(accueil, R.id.btnprofil);
        profil = Appli.suivre(accueil);
    }

    @Test
    public void leProfilModifieEstEnregistrePuisRetourneALaConnexion() throws Exception {
        assertEquals("OUEDRAOGO", ((TextView) profil.findViewById(R.id.id_profil_nom)).getText().toString());
        assertEquals("70123456", ((TextView) profil.findViewById(R.id.id_profil_tel)).getText().toString());
        assertEquals("Mai", ((Spinner) profil.findViewById(R.id.id_profil_naissance_mois)).getSelectedItem());
        saisir(profil, R.id.id_profil_prenom, "mariam");
        saisir(profil, R.id.id_profil_mail, "mariam@exemple.bf");
        cliquer(profil, R.id.id_btn_profil_enreg);
        LoginActivity login = Appli.suivre(profil);
        assertTrue(profil.isFinishing());
        assertEquals("Votre profil a été mis à jour.", ShadowToast.getTextOfLatestToast());
        // The saved profile is dropped from preferences, which is why the test has to log in again
        // before it can read the new values.
        assertFalse(Tools.containsKey(Tools.KEY_INFO_USER));

        Appli.connecter("70123456", "secret1");
        JSONObject nouveau = new JSONObject(Tools.getFromPreferences(login, Tools.KEY_INFO_USER));
        // The first name was typed in lower case and comes back upper-cased, while civilite, never
        // touched on the form, is checked to survive the round trip.
        assertEquals("MARIAM", nouveau.getString("prenom"));
        assertEquals("mariam@exemple.bf", nouveau.getString("email"));
        assertEquals("Mle", nouveau.getString("civilite"));
    }

    @Test
    public void unProfilSansTelephoneSEnregistreSousSonLogin() throws Exception {
        JSONObject stocke = new JSONObject(Tools.getFromPreferences(profil, Tools.KEY_INFO_USER));
        // Removing tel from the stored JSON and building a new EditProfil shows that the phone
        // field, and the login handed to the next activity, still carry the account number.
        stocke.remove("tel");
        Tools.saveJsonFile(profil, Tools.KEY_INFO_USER, stocke.toString());
        EditProfil sansTel = Robolectric.buildActivity(EditProfil.class).setup().get();
        assertEquals("70123456", ((TextView) sansTel.findViewById(R.id.id_profil_tel)).getText().toString());
        cliquer(sansTel, R.id.id_btn_profil_enreg);
        // Finishing is polled with attendre because it happens after the click returns.
        Appli.attendre(() -> sansTel.isFinishing());
        assertEquals("70123456", Appli.prochaineActivite(sansTel).getStringExtra("login"));
    }

    @Test
    public void uneCnibFausseOuUnNomVideSontRefuses() {
        // A seven-digit CNIB with no leading letter is refused with its own toast; prefixing a
        // letter makes it pass, so the next refusal comes from the name alone.
        saisir(profil, R.id.id_profil_cnib, "1234567");
        cliquer(profil, R.id.id_btn_profil_enreg);
        assertTrue(ShadowToast.showedToast("Cnib  non valide!"));
        saisir(profil, R.id.id_profil_cnib, "B1234567");
        // A name made of one space counts as empty and yields the general error toast, and no
        // activity is started.
        saisir(profil, R.id.id_profil_nom, " ");
        cliquer(profil, R.id.id_btn_profil_enreg);
        assertEquals("Des erreurs existent sur les données saisies", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Appli.prochaineActivite(profil));
    }
}
