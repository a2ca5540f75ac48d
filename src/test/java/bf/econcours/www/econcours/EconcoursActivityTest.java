/*
 * Each test starts from LoginActivity, opens the campaign home through its options menu and waits
 * for one of two end states of the home's load. Either the no-connection box is shown, or the home
 * text is cached under Tools.ACCUEIL_STRING. The cache lives in preferences through Tools, so a
 * test that removes it or relies on it decides which state a later load reaches. A test can stop
 * the server from AvecServeur and replace it, and Appli.demarrerServeur points the app at each new
 * one.
 */
package bf.econcours.www.econcours;

import static bf.econcours.www.Appli.cliquer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import bf.econcours.www.Appli;
import bf.econcours.www.AvecServeur;
import bf.econcours.www.utils.Tools;
import bf.stgvap.econcours.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Campaign home and the contacts it caches. */
public class EconcoursActivityTest extends AvecServeur {

    private LoginActivity login;

    @Before
    public void demarrer() throws Exception {
        // A fresh LoginActivity for each test; ouvrir starts from it.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private EconcoursActivity ouvrir() throws Exception {
        // Clicking the menu item through the shadow skips opening the options menu, and suivre
        // then builds the EconcoursActivity that the click started.
        shadowOf(login).clickMenuItem(R.id.id_login_menu);
        return Appli.suivre(login);
    }

    private String texteAffiche(EconcoursActivity accueil) {
        ShadowWebView.LoadData charge = shadowOf((WebView) accueil.findViewById(R.id.webViewAccueil)).getLastLoadData();
        // Null until the home has called loadData on the WebView; after that, the last HTML
        // loaded.
        return charge == null ? null : charge.data;
    }

    private void attendreLaFin(EconcoursActivity accueil) throws Exception {
        View boite = accueil.findViewById(R.id.id_home_noconnexion);
        // Either condition marks the end of a load, online or offline, so the asserts that follow
        // do not race the background task.
        Appli.attendre(() -> boite.getVisibility() == View.VISIBLE || Tools.containsKey(Tools.ACCUEIL_STRING));
    }

    @Test
    public void lAccueilAfficheLaCampagneEtLeNombreDInscriptions() throws Exception {
        EconcoursActivity accueil = ouvrir();
        Appli.attendre(() -> texteAffiche(accueil) != null);
        // The HTML must carry the campaign wording and the opening period sent by the server.
        assertTrue(texteAffiche(accueil).contains("Au titre de l'année 2026, l'inscription en ligne est ouverte à <b>3 Concours</b>"));
        assertTrue(texteAffiche(accueil).contains("du <b>01 décembre 2026 au 31 janvier 2027(24h/24)"));
        assertEquals("Inscriptions validées : 0",
                ((TextView) accueil.findViewById(R.id.id_stat_nb_inscription)).getText().toString());
        // The HTML on screen must also be what was stored in preferences.
        assertEquals(texteAffiche(accueil), Tools.getFromPreferences(accueil, Tools.ACCUEIL_STRING));
    }

    @Test
    public void deuxChargementsAffichentLeNombreUneFois() throws Exception {
        EconcoursActivity accueil = ouvrir();
        attendreLaFin(accueil);
        // Removing the cached text makes attendreLaFin wait for the second load, instead of
        // returning at once on the cache condition.
        Tools.removePreferences(Tools.ACCUEIL_STRING);
        cliquer(accueil, R.id.id_home_refresh);
        attendreLaFin(accueil);
        // After two loads, the count label must still hold a single value rather than one per
        // load.
        assertEquals("Inscriptions validées : 0",
                ((TextView) accueil.findViewById(R.id.id_stat_nb_inscription)).getText().toString());
    }

    @Test
    public void horsConnexionLeTexteEnCachePuisActualiser() throws Exception {
        // When the server is stopped before the home opens and nothing is cached, the home must
        // show the plain no-connection label.
        serveur.arreter();
        EconcoursActivity sansCache = ouvrir();
        TextView info = sansCache.findViewById(R.id.id_texte_no_connexion);
        assertEquals(sansCache.getString(R.string.labelNoConnexion), info.getText().toString());
        attendreLaFin(sansCache);
        assertEquals(View.VISIBLE, sansCache.findViewById(R.id.id_home_noconnexion).getVisibility());

        // The new server is assigned to the field, so AvecServeur's @After stops this one, and
        // ROOT_URL now points at it.
        serveur = Appli.demarrerServeur();
        cliquer(sansCache, R.id.id_home_refresh);
        // The box disappearing marks a successful refresh, and its HTML is kept for the offline
        // comparison.
        Appli.attendre(() -> sansCache.findViewById(R.id.id_home_noconnexion).getVisibility() == View.GONE);
        String texte = texteAffiche(sansCache);

        serveur.arreter();
        // Offline again, a new home must show the cached HTML and the label that marks the
        // information as coming from the cache.
        EconcoursActivity avecCache = ouvrir();
        assertEquals(texte, texteAffiche(avecCache));
        assertEquals(avecCache.getString(R.string.labelNoConnexionInfosCache),
                ((TextView) avecCache.findViewById(R.id.id_texte_no_connexion)).getText().toString());
    }

    @Test
    public void lesContactsEnvoientUnMailOuAppellent() throws Exception {
        EconcoursActivity accueil = ouvrir();
        // The contact list is read from the cache, so the test waits until the home has stored it.
        Appli.attendre(() -> Tools.containsKey(Tools.KEY_CONCTACT));
        cliquer(accueil, R.id.id_contact);
        ContactActivity contacts = Appli.suivre(accueil);
        ListView liste = contacts.findViewById(R.id.id_list_view_mail);
        assertEquals(2, liste.getCount());

        shadowOf(liste).performItemClick(0);
        Intent choix = shadowOf(contacts).getNextStartedActivity();
        // The first entry opens a chooser wrapping an email intent addressed to the first contact.
        assertEquals(Intent.ACTION_CHOOSER, choix.getAction());
        Intent mail = choix.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@econcours.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        shadowOf(liste).performItemClick(1);
        // The second entry must first ask for CALL_PHONE, and nothing with a component is started
        // yet.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contacts).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(Appli.prochaineActivite(contacts));
        // Granting the permission in the shadow application and calling the result handler by
        // hand, with request code 1, replaces the system's permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        contacts.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the call intent must dial the second contact's number.
        Intent appel = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, appel.getAction());
        assertEquals(Uri.parse("tel:25300000"), appel.getData());
    }
}
