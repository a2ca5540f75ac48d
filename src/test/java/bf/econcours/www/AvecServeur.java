/*
 * Base class for tests that need a server and an existing account. JUnit runs these @Before and
 * @After methods around each subclass's own, so a subclass's @Before can already log in.
 */
package bf.econcours.www;

import econcours.bouchon.ServeurEconcours;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test gets the web-service stand-in with one account: 70123456 / secret1, CNIB B1234567. */
@RunWith(RobolectricTestRunner.class)
public abstract class AvecServeur {

    protected ServeurEconcours serveur;

    @Before
    public void demarrerLeServeur() throws Exception {
        serveur = Appli.demarrerServeur();
        Appli.creerCompte(serveur, "70123456", "secret1", "B1234567");
    }

    @After
    public void arreterLeServeur() {
        serveur.arreter();
    }
}
