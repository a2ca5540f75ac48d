/*
 * Robolectric tests of the FAQ screen against the stub server that AvecServeur keeps in serveur.
 * One test checks that tapping a row toggles its answer and that a recycled row shows its new
 * question; the other checks that the list stays on screen from cache after the server stops.
 * Every visit starts from the LoginActivity built in demarrer and goes through its menu item and
 * the campaign home. ouvrir returns only once the list is filled or the no-connection view shows.
 */
package bf.econcours.www.econcours;

import static bf.econcours.www.Appli.cliquer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bf.econcours.www.Appli;
import bf.econcours.www.AvecServeur;
import bf.stgvap.econcours.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** FAQ, opened from the campaign home. */
public class QuestionReponseActivityTest extends AvecServeur {

    private LoginActivity login;

    @Before
    public void demarrer() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private QuestionReponseActivity ouvrir() throws Exception {
        shadowOf(login).clickMenuItem(R.id.id_login_menu);
        EconcoursActivity accueil = Appli.suivre(login);
        cliquer(accueil, R.id.id_question);
        QuestionReponseActivity faq = Appli.suivre(accueil);
        // Either outcome ends the wait: an adapter set means the FAQ loaded, the visible
        // no-connection view means it did not. Waiting on only one of them would never be met in
        // the offline test.
        Appli.attendre(() -> faq.list.getAdapter() != null
                || faq.findViewById(R.id.id_qr_noconnexion).getVisibility() == View.VISIBLE);
        return faq;
    }

    @Test
    public void uneQuestionTapeeMontrePuisCacheSaReponse() throws Exception {
        QuestionReponseActivity faq = ouvrir();
        ListView liste = faq.list;
        // Two rows, the number of entries the stub server sends.
        assertEquals(2, liste.getCount());
        View ligne = liste.getChildAt(0);
        assertEquals("Comment obtenir un code d'inscription ?",
                ((TextView) ligne.findViewById(R.id.idquestion)).getText().toString());
        TextView reponse = ligne.findViewById(R.id.idreponse);
        // Answers start hidden, and each click on the same row toggles between GONE and VISIBLE,
        // as the two clicks that follow show.
        assertEquals(View.GONE, reponse.getVisibility());
        shadowOf(liste).performItemClick(0);
        assertEquals(View.VISIBLE, reponse.getVisibility());
        assertEquals("Envoyez le mot code par SMS au 3388, ou payez par Orange Money.", reponse.getText().toString());
        shadowOf(liste).performItemClick(0);
        assertEquals(View.GONE, reponse.getVisibility());

        // A row scrolled away is handed back for another question: its own views show it.
        liste.getAdapter().getView(1, ligne, liste);
        // The expected question is read from the adapter's item 1, a JSONObject, so the check
        // holds whatever the FAQ's wording.
        assertEquals(((JSONObject) liste.getAdapter().getItem(1)).optString("question"),
                ((TextView) ligne.findViewById(R.id.idquestion)).getText().toString());
    }

    @Test
    public void horsConnexionLaListeEnCacheResteApresActualiser() throws Exception {
        // With the server down and nothing cached yet, the screen can only show the no-connection
        // view.
        serveur.arreter();
        QuestionReponseActivity sansCache = ouvrir();
        assertEquals(View.VISIBLE, sansCache.findViewById(R.id.id_qr_noconnexion).getVisibility());

        // A new server is put back into serveur so the rest of the test uses the running instance.
        // One online visit lets the list be kept.
        serveur = Appli.demarrerServeur();
        QuestionReponseActivity enLigne = ouvrir();
        assertEquals(2, enLigne.list.getCount());
        serveur.arreter();
        // Refresh runs with the server stopped. The test waits for the latest dialog to close, so
        // the failed reload is over before the screen is reopened; the list must then come from
        // cache, with the no-connection view hidden.
        cliquer(enLigne, R.id.id_qr_refresh);
        Appli.attendre(() -> !ShadowDialog.getLatestDialog().isShowing());
        QuestionReponseActivity horsLigne = ouvrir();
        assertEquals(View.GONE, horsLigne.findViewById(R.id.id_qr_noconnexion).getVisibility());
        assertEquals(2, horsLigne.list.getCount());
    }
}
