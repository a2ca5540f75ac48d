/*
 * Robolectric tests, with no stub server, of the SMS receiver and two screens. The tests set the
 * static fields of Params directly, so each sets what it relies on first. Appli.smsRecu and
 * Appli.pdu build the messages that the receiver and SaisieCode read.
 */
package bf.econcours.www.econcours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import bf.econcours.www.Appli;
import bf.econcours.www.utils.Params;
import bf.stgvap.econcours.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SMS receiver of the manifest and the SMS screens. */
@RunWith(RobolectricTestRunner.class)
public class SmsEtEcransTest {

    @Test
    public void leRecepteurNeGardeQueLeSmsDu3388PendantLAttente() {
        // Params is static and outlives a test, so the flags are reset first: no SMS received, the
        // code set to a known value and reading turned off.
        Params.smsRecu = false;
        Params.codeInscription = "code";
        Params.peutLireSms = false;
        // With peutLireSms false, even a message from 3388 is ignored. Once it is true, a message
        // from another sender is still ignored, and only the 3388 one sets smsRecu and becomes the
        // code, body kept whole.
        Appli.smsRecu("3388", "TIM111111");
        assertFalse(Params.smsRecu);

        Params.peutLireSms = true;
        Appli.smsRecu("70123456", "TIM222222");
        assertFalse(Params.smsRecu);
        Appli.smsRecu("3388", "TIM333333");
        assertTrue(Params.smsRecu);
        assertEquals("TIM333333", Params.codeInscription);
    }

    @Test
    public void saisieCodeAfficheLeSmsDuCodeEtSonMenu() throws Exception {
        Bundle sms = new Bundle();
        // The SMS arrives as Android delivers it, raw PDUs under "pdus" in a Bundle, and that
        // Bundle is passed as the "monSms" extra.
        sms.putSerializable("pdus", new Object[]{Appli.pdu("3388", "Bonjour, votre code est TIM444444")});
        SaisieCode ecran = Robolectric.buildActivity(SaisieCode.class, new Intent().putExtra("monSms", sms)).setup().get();
        // The code field shows the full text of a message holding the code.
        assertEquals("Bonjour, votre code est TIM444444", ((TextView) ecran.findViewById(R.id.id_code)).getText().toString());
        shadowOf(ecran).clickMenuItem(R.id.id_menu);
        // The menu item starts IdentiteCandidat and finishes this screen.
        assertEquals(IdentiteCandidat.class.getName(), Appli.prochaineActivite(ecran).getComponent().getClassName());
        assertTrue(ecran.isFinishing());

        // The same Bundle is reused with a message that lacks the code text, and the field then
        // stays empty.
        sms.putSerializable("pdus", new Object[]{Appli.pdu("3388", "Bienvenue")});
        SaisieCode autre = Robolectric.buildActivity(SaisieCode.class, new Intent().putExtra("monSms", sms)).setup().get();
        assertEquals("", ((TextView) autre.findViewById(R.id.id_code)).getText().toString());
    }

    @Test
    public void nouveauMotDePasseOuvreSonEcran() {
        NewMotDepasseActivity ecran = Robolectric.buildActivity(NewMotDepasseActivity.class).setup().get();
        // The screen's text, read from the whole content view by Appli.ecran, is trimmed before
        // the comparison.
        assertEquals("Nouveau mot de passe", Appli.ecran(ecran.findViewById(android.R.id.content)).trim());
    }
}
