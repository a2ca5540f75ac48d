/*
 * Test helpers that drive the registration screens in Robolectric. Each step taps a control on the
 * current activity, then takes the activity that tap started through Appli.suivre, typed as the
 * caller's variable. formulaire leads from the identity screen to the form, and recapitulatif
 * fills the form and validates it to reach the summary. payement chains both and then moves on to
 * the payment screen. The helpers keep no state, so each test starts them from an IdentiteCandidat
 * already on screen.
 */
package bf.econcours.www.econcours;

import static bf.econcours.www.Appli.choisir;
import static bf.econcours.www.Appli.cliquer;
import static bf.econcours.www.Appli.saisir;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import bf.econcours.www.Appli;
import bf.econcours.www.payement.Payement;
import bf.stgvap.econcours.R;

/** The registration path a candidate taps through, from the home screen to payment. */
public final class Parcours {

    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private Parcours() {
    }

    public static void toucher(ListView liste, int position) throws Exception {
        // Waits until at least position + 1 rows are laid out (one row for position 0) before
        // clicking, because the list may still be empty when its screen opens.
        Appli.attendre(() -> liste.getChildCount() > position);
        shadowOf(liste).performItemClick(position);
    }

    /** Home → first category → first exam → conditions ticked → the form. */
    public static Formulaire formulaire(IdentiteCandidat accueil) throws Exception {
        // The register button leaves the identity screen, and each Appli.suivre after that returns
        // the activity the previous tap started.
        cliquer(accueil, R.id.btninscription);
        CategorieConcoursOuvert categories = Appli.suivre(accueil);
        // Always position 0, the first category and then the first exam, so the path depends on
        // the order in which the lists are filled.
        toucher(categories.findViewById(R.id.id_listeConcours), 0);
        ConcoursOuverts concours = Appli.suivre(categories);
        toucher(concours.findViewById(R.id.id_listeConcoursActif), 0);
        ConditionCandidature conditions = Appli.suivre(concours);
        cliquer(conditions, R.id.id_check);
        cliquer(conditions, R.id.id_insc_btn_suite);
        return Appli.suivre(conditions);
    }

    /** Fills the four steps and validates: the summary screen. */
    public static Recapitulatif recapitulatif(Formulaire formulaire) throws Exception {
        // Fields are set before the next button of their page. Nothing is entered between the
        // contacts and CNIB next buttons, so that page goes forward with what it already shows.
        choisir(formulaire, R.id.id_form_centre, "OUAGADOUGOU");
        choisir(formulaire, R.id.id_form_domaine, "Droit");
        cliquer(formulaire, R.id.id_btn_nav_dp_suiv);
        saisir(formulaire, R.id.id_form_mail, "awa@exemple.bf");
        cliquer(formulaire, R.id.id_btn_nav_contacts_suiv);
        cliquer(formulaire, R.id.id_btn_nav_cnib_suiv);
        choisir(formulaire, R.id.id_form_niveau, "Maîtrise");
        saisir(formulaire, R.id.id_form_etablissement, "Université Joseph Ki-Zerbo");
        saisir(formulaire, R.id.id_form_reference, "M-2019-0042");
        saisir(formulaire, R.id.id_form_intitule_diplome, "Maîtrise en droit public");
        // The diploma date is picked from three separate choices, with the month given by its
        // French name; each string must match an entry's label as shown, accents included.
        choisir(formulaire, R.id.id_form_diplome_jour, "30");
        choisir(formulaire, R.id.id_form_diplome_mois, "Juin");
        choisir(formulaire, R.id.id_form_diplome_annee, "2019");
        cliquer(formulaire, R.id.id_btn_form_suiv);
        return Appli.suivre(formulaire);
    }

    public static Payement payement(IdentiteCandidat accueil) throws Exception {
        // Both helpers chained, then the summary's next button; PayementTest runs this from a
        // fresh login before every test.
        Recapitulatif recap = recapitulatif(formulaire(accueil));
        cliquer(recap, R.id.id_btn_recap_suiv);
        return Appli.suivre(recap);
    }
}
