/*
 * Robolectric tests of helpers the screens use. They cover the registration-code check of
 * InscriptionService against a stub server, numbers spelled out in French and as Roman numerals,
 * the PDF footer, TimbreElectronique equality, and the password, SMS-code and MD5 helpers of
 * Tools. Only the first test starts a server, and it stops that server itself.
 */
package bf.econcours.www.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bf.econcours.www.Appli;
import bf.econcours.www.data.TimbreElectronique;
import bf.econcours.www.webservice.InscriptionService;
import econcours.bouchon.ServeurEconcours;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/** The public helpers the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class OutilsPublicsTest {

    @Test
    public void verifierUnCodeDInscriptionAupresDuService() throws Exception {
        // Only a paid code verifies. An unknown code gives false, and so does the paid one once
        // the server is stopped, so a failed request counts as not valid.
        ServeurEconcours serveur = Appli.demarrerServeur();
        serveur.payerTimbre("TIM123456");
        InscriptionService service = new InscriptionService();
        assertTrue(service.verififierCodeInscription("TIM123456"));
        assertFalse(service.verififierCodeInscription("TIM000000"));
        serveur.arreter();
        assertFalse(service.verififierCodeInscription("TIM123456"));
    }

    @Test
    public void nombresEnLettresEtEnChiffresRomains() {
        // French spelling: 80 alone takes the plural s, 71 is soixante + onze, 1000 is plain
        // "Mille" and 2019 is "Deux mille dix neuf" without hyphens. 1.5 reads its fraction as
        // cinquante centimes, and null gives an empty string.
        assertEquals("Quatre-vingts", NombreUtils.toLetters(80d));
        assertEquals("Soixante-onze", NombreUtils.toLetters(71d));
        assertEquals("Mille", NombreUtils.toLetters(1000d));
        assertEquals("Deux mille dix neuf", NombreUtils.toLetters(2019d));
        assertEquals("Un et cinquante centimes", NombreUtils.toLetters(1.5d));
        assertEquals("", NombreUtils.toLetters(null));
        // 47 = XL (40) + VII and 38 = XXX + VIII; the subtractive form appears only for 40.
        assertEquals("XLVII", NombreUtils.getNombreRomainDe(47));
        assertEquals("XXXVIII", NombreUtils.getNombreRomainDe(38));
    }

    @Test
    public void lePiedDePageEstPoseSurChaquePage() throws Exception {
        // A two-page PDF is written first, so the footer has to be added to every page of an
        // existing file.
        File fichier = File.createTempFile("recu", ".pdf");
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(fichier));
        document.open();
        document.add(new Paragraph("page un"));
        document.newPage();
        document.add(new Paragraph("page deux"));
        document.close();
        // The footer is expected to hold this date, formatted by DateUtils.toStringFr, after "©
        // e-Concours " and followed by a space.
        Date maintenant = new Date();

        PdfTableUtils.insertBasDePage(fichier);

        PdfReader lecteur = new PdfReader(fichier.getPath());
        assertEquals(2, lecteur.getNumberOfPages());
        // PdfReader numbers pages from 1.
        for (int page = 1; page <= 2; page++) {
            assertTrue(PdfTextExtractor.getTextFromPage(lecteur, page).contains("© e-Concours "
                    + DateUtils.toStringFr(maintenant) + " "));
        }
        lecteur.close();
    }

    @Test
    public void deuxTimbresSontEgauxParLeurCode() {
        // Equality and hash depend only on the code: a has an état and b has none, yet they are
        // equal, while a different code or no code makes them differ.
        TimbreElectronique a = new TimbreElectronique();
        a.setCodeTimbre("TIM1");
        a.setEtat("PAYE");
        TimbreElectronique b = new TimbreElectronique();
        b.setCodeTimbre("TIM1");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        b.setCodeTimbre("TIM2");
        assertNotEquals(a, b);
        assertNotEquals(a, new TimbreElectronique());
    }

    @Test
    public void motsDePasseCodesEtEmpreintes() {
        // verifPassword rules: 4 characters are too short and 5 pass; differing texts fail with
        // the mismatch message; a valid pair returns true and hides the error view.
        EditText un = new EditText(RuntimeEnvironment.getApplication());
        EditText deux = new EditText(RuntimeEnvironment.getApplication());
        TextView erreur = new TextView(RuntimeEnvironment.getApplication());
        un.setText("abcd");
        deux.setText("abcd");
        assertFalse(Tools.verifPassword(un, deux, erreur, un.getResources()));
        assertEquals("Mot de passe trôp court!", erreur.getText().toString());
        un.setText("abcde");
        deux.setText("");
        assertFalse(Tools.verifPassword(un, deux, erreur, un.getResources()));
        assertEquals("Erreur de correspondance, entre les mots de passe saisis!", erreur.getText().toString());
        deux.setText("abcde");
        assertTrue(Tools.verifPassword(un, deux, erreur, un.getResources()));
        assertEquals(View.GONE, erreur.getVisibility());

        // parseCode takes "4821" from a message in this form. A text without that form gives an
        // empty string, even if it holds digits such as 12345.
        assertEquals("4821", Tools.parseCode("<#> Votre code est : 4821 FPxY81xHK6A"));
        assertEquals("", Tools.parseCode("pas de code 12345"));
        // The standard MD5 digest of "abc", in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Tools.md5("abc"));
    }
}
