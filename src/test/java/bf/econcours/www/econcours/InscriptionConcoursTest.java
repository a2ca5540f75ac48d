/*
 * Follows the candidate's path from the home screen to exam registration. Parcours.formulaire
 * opens the four-step form prefilled from the stored profile, Parcours.recapitulatif goes on to
 * the summary, and the summary's next button opens Payement. By the time the summary shows, the
 * info_form preference holds the choices as server identifiers rather than display labels. One
 * test checks each step's validation and that a failed step keeps the next box hidden. Another
 * closes the campaign on the test server and checks the red message on the categories screen.
 */
package bf.econcours.www.econcours;

import static bf.econcours.www.Appli.choisir;
import static bf.econcours.www.Appli.cliquer;
import static bf.econcours.www.Appli.saisir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import bf.econcours.www.Appli;
import bf.econcours.www.AvecServeur;
import bf.econcours.www.payement.Payement;
import bf.econcours.www.utils.Tools;
import bf.stgvap.econcours.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Categories, exams, conditions, the four-step form, the summary, then payment. */
public class InscriptionConcoursTest extends AvecServeur {

    private IdentiteCandidat accueil;

    @Before
    public void demarrer() throws Exception {
        accueil = Appli.connecter("70123456", "secret1");
    }

    /**
     * Displayed text of a TextView by id.
     */
    private static String texte(android.app.Activity activite, int id) {
        return ((TextView) activite.findViewById(id)).getText().toString();
    }

    /**
     * Selected spinner item as text; String.valueOf turns an empty selection into the text null
     * instead of throwing.
     */
    private static String choix(android.app.Activity activite, int id) {
        return String.valueOf(((Spinner) activite.findViewById(id)).getSelectedItem());
    }

    @Test
    public void duConcoursChoisiAuPaiement() throws Exception {
        Formulaire formulaire = Parcours.formulaire(accueil);
        assertEquals("Administrateurs civils", texte(formulaire, R.id.id_form_concours));
        assertEquals("OUEDRAOGO", texte(formulaire, R.id.id_form_nom));
        // The name comes from the profile and the field is disabled, so the candidate cannot
        // change it here.
        assertFalse(formulaire.findViewById(R.id.id_form_nom).isEnabled());
        assertEquals("Féminin", choix(formulaire, R.id.id_form_sexe));
        // The birth date is split across three spinners and compared as day, month name and year
        // joined by spaces.
        assertEquals("12 Mai 1995", choix(formulaire, R.id.id_form_naissance_jour) + " "
                + choix(formulaire, R.id.id_form_naissance_mois) + " " + choix(formulaire, R.id.id_form_naissance_annee));
        // The expected CNIB year is computed as the current year minus two, so the assertion holds
        // whatever year the test runs in.
        assertEquals("3 Février " + (Calendar.getInstance().get(Calendar.YEAR) - 2), choix(formulaire, R.id.id_form_cnib_jour)
                + " " + choix(formulaire, R.id.id_form_cnib_mois) + " " + choix(formulaire, R.id.id_form_cnib_annee));
        assertEquals("B1234567", texte(formulaire, R.id.id_form_cnib2));

        Recapitulatif recap = Parcours.recapitulatif(formulaire);
        assertEquals("OUAGADOUGOU", texte(recap, R.id.id_recap_centre));
        // The summary shows the birth date as day/month/year with two-digit day and month.
        assertEquals("12/05/1995", texte(recap, R.id.id_recap_date_naissance));
        assertEquals("awa@exemple.bf", texte(recap, R.id.id_recap_mail));
        assertEquals("UNIVERSITE JOSEPH KI-ZERBO", texte(recap, R.id.id_recap_etablissement));
        assertEquals("Maîtrise en droit public", texte(recap, R.id.id_recap_intitule));
        // info_form stores identifiers rather than labels: the chosen exam and centre appear as
        // numeric ids, and the diploma date is kept as day/month/year.
        JSONObject infoForm = new JSONObject(Tools.getFromPreferences(recap, "info_form"));
        assertEquals("11", infoForm.getString("id_concours"));
        assertEquals("1", infoForm.getString("id_centre"));
        assertEquals("30/06/2019", infoForm.getString("e_date_diplome"));

        cliquer(recap, R.id.id_btn_recap_suiv);
        assertEquals(Payement.class, Appli.suivre(recap).getClass());
    }

    @Test
    public void uneDateNulleDuProfilLaisseLeFormulaireSOuvrir() throws Exception {
        JSONObject profil = new JSONObject(Tools.getFromPreferences(accueil, Tools.KEY_INFO_USER));
        // A JSON null dateCnib must not stop the form from opening, and the CNIB number is still
        // filled.
        profil.put("dateCnib", JSONObject.NULL);
        Tools.saveJsonFile(accueil, Tools.KEY_INFO_USER, profil.toString());
        assertEquals("B1234567", texte(Parcours.formulaire(accueil), R.id.id_form_cnib2));
    }

    @Test
    public void chaqueEtapeRefuseUnChampManquantOuFaux() throws Exception {
        Formulaire formulaire = Parcours.formulaire(accueil);
        // With no centre chosen, the first step refuses to go on and the next box stays hidden.
        cliquer(formulaire, R.id.id_btn_nav_dp_suiv);
        assertEquals("Champ(s) obligatoire(s) non renseigné(s)!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, formulaire.findViewById(R.id.id_box_cp).getVisibility());

        choisir(formulaire, R.id.id_form_centre, "OUAGADOUGOU");
        cliquer(formulaire, R.id.id_btn_nav_dp_suiv);
        // A four-digit secondary phone is refused; once emptied, the field no longer blocks the
        // step, so it is optional.
        saisir(formulaire, R.id.id_form_tel2, "1234");
        cliquer(formulaire, R.id.id_btn_nav_contacts_suiv);
        assertEquals("Teléphone secondaire non valide!", ShadowToast.getTextOfLatestToast());
        saisir(formulaire, R.id.id_form_tel2, "");
        // An email with nothing after the @ is refused, and the CNIB box stays hidden until the
        // contacts step passes.
        saisir(formulaire, R.id.id_form_mail, "awa@");
        cliquer(formulaire, R.id.id_btn_nav_contacts_suiv);
        assertEquals("Email non valide!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, formulaire.findViewById(R.id.id_box_cnib).getVisibility());
        saisir(formulaire, R.id.id_form_mail, "");
        // With both optional contact fields empty the step passes, and the CNIB step passes with
        // its prefilled values, revealing the diploma box.
        cliquer(formulaire, R.id.id_btn_nav_contacts_suiv);
        cliquer(formulaire, R.id.id_btn_nav_cnib_suiv);
        assertEquals(View.VISIBLE, formulaire.findViewById(R.id.id_box_diplome).getVisibility());

        choisir(formulaire, R.id.id_form_niveau, "Maîtrise");
        saisir(formulaire, R.id.id_form_etablissement, "Université");
        saisir(formulaire, R.id.id_form_intitule_diplome, "Maîtrise");
        // Level, school and title alone are not enough: the last step still reports a missing
        // required field and no activity starts.
        cliquer(formulaire, R.id.id_btn_form_suiv);
        assertEquals("Champ(s) obligatoire(s) non renseigné(s)!!", ShadowToast.getTextOfLatestToast());
        assertTrue(Appli.prochaineActivite(formulaire) == null);
    }

    @Test
    public void sansConcoursOuvertLeMessageDuServeurEnRouge() throws Exception {
        // With the campaign closed, the categories screen shows the server's message in red only
        // once its load finishes, so the box is awaited.
        serveur.setCampagneOuverte(false);
        cliquer(accueil, R.id.btninscription);
        CategorieConcoursOuvert categories = Appli.suivre(accueil);
        TextView message = categories.findViewById(R.id.id_texte_no_connexion);
        Appli.attendre(() -> categories.findViewById(R.id.id_home_noconnexion).getVisibility() == View.VISIBLE);
        assertEquals("Aucun concours n'est ouvert actuellement.", message.getText().toString());
        assertEquals(Color.RED, message.getCurrentTextColor());
    }
}
