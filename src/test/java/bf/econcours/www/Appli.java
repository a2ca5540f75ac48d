package bf.econcours.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import bf.econcours.www.utils.Tools;
import econcours.bouchon.ServeurEconcours;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The phone's part for tests and the start: the stand-in service, the app's signature, taps. */
public final class Appli {

    private Appli() {
    }

    /** Starts the web-service stand-in, points the app at it and signs the app's package. */
    public static ServeurEconcours demarrerServeur() throws Exception {
        ServeurEconcours serveur = new ServeurEconcours();
        Tools.ROOT_URL = serveur.url();
        Context contexte = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(contexte.getPackageManager()).getInternalMutablePackageInfo(contexte.getPackageName());
        info.signatures = new Signature[]{new Signature("308201a53082010ea003020102020101")};
        return serveur;
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void attendre(Callable<Boolean> condition) throws Exception {
        long fin = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity the given one starts, then starts it as the phone would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T suivre(Activity depuis) throws Exception {
        final Intent[] intent = new Intent[1];
        attendre(() -> (intent[0] = shadowOf(depuis).getNextStartedActivity()) != null);
        Class<T> classe = (Class<T>) Class.forName(intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent[0]).setup().get();
    }

    public static void cliquer(Activity activite, int id) {
        activite.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void saisir(Activity activite, int id, String texte) {
        ((TextView) activite.findViewById(id)).setText(texte);
    }

    /** The texts and hints of the visible views, one per line. */
    public static String ecran(View vue) {
        StringBuilder texte = new StringBuilder();
        if (vue.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (vue instanceof TextView) {
            TextView champ = (TextView) vue;
            if (champ.getText().length() > 0) texte.append(champ.getText()).append('\n');
            else if (champ.getHint() != null) texte.append('[').append(champ.getHint()).append("]\n");
        }
        if (vue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
                texte.append(ecran(((ViewGroup) vue).getChildAt(i)));
            }
        }
        return texte.toString();
    }
}
