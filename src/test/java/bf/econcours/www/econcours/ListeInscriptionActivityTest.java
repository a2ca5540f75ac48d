/*
 * Follows the list of a candidate's registrations. With none, a message box appears. After an exam
 * is paid with a stamp code, the list opens from Payement, and touching a row shows a detail
 * dialog and writes a PDF receipt. The dialog's positive button opens ExFilePickerActivity for a
 * result; the picked file comes back to the list, which then starts a chooser for a PDF viewer.
 */
package bf.econcours.www.econcours;

import static bf.econcours.www.Appli.choisir;
import static bf.econcours.www.Appli.cliquer;
import static bf.econcours.www.Appli.saisir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import bf.econcours.www.Appli;
import bf.econcours.www.AvecServeur;
import bf.econcours.www.payement.Payement;
import bf.econcours.www.utils.Params;
import bf.econcours.www.utils.Tools;
import bf.stgvap.econcours.R;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ru.bartwell.exfilepicker.ExFilePickerActivity;

/** The candidate's registrations, each receipt's PDF, and opening it from the picker. */
public class ListeInscriptionActivityTest extends AvecServeur {

    private IdentiteCandidat accueil;

    @Before
    public void demarrer() throws Exception {
        accueil = Appli.connecter("70123456", "secret1");
    }

    @Test
    public void sansInscriptionUnMessage() throws Exception {
        cliquer(accueil, R.id.btnrecipices);
        ListeInscriptionActivity liste = Appli.suivre(accueil);
        // The list loads asynchronously, so the message box is awaited before its text is read.
        Appli.attendre(() -> liste.findViewById(R.id.id_home_noconnexion).getVisibility() == View.VISIBLE);
        assertEquals("Aucune inscription trouvée pour ce candidat Veuillez vous inscrire",
                ((TextView) liste.findViewById(R.id.id_texte_no_connexion)).getText().toString());

        // Without a stored profile, a new list screen shows the same message box instead of
        // failing.
        Tools.deleteFromPreferences(liste, Tools.KEY_INFO_USER);
        ListeInscriptionActivity sansProfil = Robolectric.buildActivity(ListeInscriptionActivity.class).setup().get();
        Appli.attendre(() -> sansProfil.findViewById(R.id.id_home_noconnexion).getVisibility() == View.VISIBLE);
    }

    @Test
    public void uneInscriptionDonneSonRecepisseQuiSOuvre() throws Exception {
        Payement payement = Parcours.payement(accueil);
        // The stamp code given to the test server is then entered in SMS mode, and validating it
        // opens the list.
        serveur.payerTimbre("TIM123456");
        choisir(payement, R.id.id_mode_payement, "SMS");
        saisir(payement, R.id.id_saisie_code_inscription, "TIM123456");
        cliquer(payement, R.id.id_btn_valider_inscrip_code);
        ListeInscriptionActivity liste = Appli.suivre(payement);
        ListView lignes = liste.findViewById(R.id.id_listeinscriptions);
        // Touching the first row shows the detail dialog and writes that registration's receipt
        // under FOLDER_RECIPISSE_NAME.
        Parcours.toucher(lignes, 0);

        assertEquals("OUEDRAOGO", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_nom)).getText().toString());
        File recepisse = new File(Params.FOLDER_RECIPISSE_NAME + "/recepisse260001.pdf");
        // The receipt's first page is read with iText and the reader is closed before the checks;
        // each assertion prints the whole page text on failure.
        PdfReader pdf = new PdfReader(recepisse.getPath());
        String texte = PdfTextExtractor.getTextFromPage(pdf, 1);
        pdf.close();
        assertTrue(texte, texte.contains("OUEDRAOGO AWA"));
        assertTrue(texte, texte.contains("01-OUAGADOUGOU"));
        assertTrue(texte, texte.contains("Concours direct de recrutement de Quatre-vingts (80) administrateurs civils, session 2026"));

        Appli.appuyer(DialogInterface.BUTTON_POSITIVE);
        // The intent the list started for a result is replayed into a real picker activity, and
        // the picker's first list entry is touched.
        Intent ouverture = shadowOf(liste).getNextStartedActivityForResult().intent;
        Activity selecteur = Robolectric.buildActivity(ExFilePickerActivity.class, ouverture).setup().get();
        Parcours.toucher((ListView) ((ViewGroup) selecteur.findViewById(android.R.id.content)).getChildAt(0), 0);
        // The picker's result is handed back to the list as RESULT_OK, which makes the list start
        // a chooser.
        shadowOf(liste).receiveResult(ouverture, Activity.RESULT_OK, shadowOf(selecteur).getResultIntent());
        Intent choix = shadowOf(liste).getNextStartedActivity();
        // The actual viewer intent sits inside the chooser under Intent.EXTRA_INTENT and must name
        // the receipt file with the PDF type.
        Intent lecteur = choix.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", lecteur.getType());
        assertEquals(Uri.fromFile(new File(Params.FOLDER_RECIPISSE_NAME + "recepisse260001.pdf")), lecteur.getData());
    }
}
