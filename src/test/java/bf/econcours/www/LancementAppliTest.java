/*
 * Follows the real launch path. The launcher intent comes from the package manager, so whichever
 * activity the manifest marks as launcher is built, and Appli.suivre then waits until it starts
 * the next screen. Unlike the AvecServeur subclasses, this test creates no account and stops the
 * server itself. NATIVE graphics mode makes drawing the decor view produce real pixels for the
 * PNG.
 */
package bf.econcours.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import bf.econcours.www.econcours.LoginActivity;
import econcours.bouchon.ServeurEconcours;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start under Robolectric, the phone here: launches the manifest's launcher activity,
 * waits out the splash and prints the screen reached (also saved as target/ecran.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LancementAppliTest {

    @Test
    public void leLanceurOuvreLaConnexionApresDeuxSecondes() throws Exception {
        ServeurEconcours serveur = Appli.demarrerServeur();
        Context contexte = RuntimeEnvironment.getApplication();
        Intent lanceur = contexte.getPackageManager().getLaunchIntentForPackage(contexte.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(lanceur.getComponent().getClassName()).asSubclass(Activity.class), lanceur).setup().get();
        long debut = System.currentTimeMillis();
        Activity ecran = Appli.suivre(splash);
        // The elapsed time must reach 1900 ms, just under the two seconds in the test name, and
        // the splash must have finished itself.
        assertTrue(System.currentTimeMillis() - debut >= 1900);
        assertTrue(splash.isFinishing());
        assertEquals(LoginActivity.class, ecran.getClass());

        View decor = ecran.getWindow().getDecorView();
        Bitmap image = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(image));
        // The path is relative to the working directory, so a target folder must exist there or
        // the stream cannot be opened.
        try (OutputStream png = new FileOutputStream("target/ecran.png")) {
            image.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Écran : " + ecran.getClass().getSimpleName() + "\n" + Appli.ecran(decor));
        Dialog dialogue = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is printed, because getLatestDialog can return one
        // that has already been dismissed.
        if (dialogue != null && dialogue.isShowing()) {
            System.out.println("Dialogue affiché :\n" + Appli.ecran(dialogue.getWindow().getDecorView()));
        }
        serveur.arreter();
    }
}
