/*
 * Stand-in for the e-Concours web service, which can't be had here. It listens on 127.0.0.1,
 * serves the endpoints the app calls (read from its callers) and does their work on state kept in
 * memory, seeded from stubs/serveur/donnees.json. Payment is billing: a registration code or a
 * Mobicash phone is unpaid unless a test's own call (payerTimbre, payerMobicash) pays it.
 */
package econcours.bouchon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ServeurEconcours {

    private static final String RACINE = "/econcourswebservice/webresources/";

    private final HttpServer serveur;
    private final JSONObject donnees;
    private final List<JSONObject> comptes = new ArrayList<>();
    private final List<JSONObject> inscriptions = new ArrayList<>();
    private final List<String[]> smsEnvoyes = new ArrayList<>();
    private final Set<String> timbresPayes = new HashSet<>();
    private final Set<String> telephonesMobicashPayes = new HashSet<>();
    private boolean campagneOuverte = true;

    public ServeurEconcours() throws IOException, JSONException {
        donnees = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/serveur/donnees.json")),
                StandardCharsets.UTF_8));
        serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serveur.createContext(RACINE, this::traiter);
        serveur.start();
    }

    public String url() {
        return "http://127.0.0.1:" + serveur.getAddress().getPort() + "/";
    }

    public void arreter() {
        serveur.stop(0);
    }

    /** SMS que le service aurait envoyés : {téléphone, message}. */
    public synchronized List<String[]> smsEnvoyes() {
        return new ArrayList<>(smsEnvoyes);
    }

    public synchronized void payerTimbre(String code) {
        timbresPayes.add(code);
    }

    public synchronized void payerMobicash(String telephone) {
        telephonesMobicashPayes.add(telephone);
    }

    public synchronized void setCampagneOuverte(boolean ouverte) {
        campagneOuverte = ouverte;
    }

    private synchronized void traiter(HttpExchange echange) throws IOException {
        String chemin = echange.getRequestURI().getPath().substring(RACINE.length());
        int statut = 200;
        String reponse;
        try {
            Map<String, String> p = parametres(echange.getRequestBody());
            if (chemin.startsWith("timbreService/verifierTimbre/")) {
                reponse = String.valueOf(timbresPayes.contains(chemin.substring(chemin.lastIndexOf('/') + 1)));
            } else {
                switch (chemin.replace("inscriptionService/", "")) {
                    case "connecter": {
                        JSONObject compte = trouver("login", p.get("login"));
                        if (compte == null || !compte.getString("motDePasse").equals(p.get("password"))) {
                            statut = 401;
                            reponse = "";
                        } else {
                            reponse = new JSONArray().put(compte).toString();
                        }
                        break;
                    }
                    case "testLogin": {
                        JSONObject compte = trouver("login", p.get("login"));
                        statut = compte == null ? 404 : 200;
                        reponse = compte == null ? "" : new JSONArray().put(compte).toString();
                        break;
                    }
                    case "updatePassword": {
                        JSONObject compte = trouver("idCandidat", p.get("idCandidat"));
                        if (compte == null || !compte.getString("login").equals(p.get("login"))) {
                            statut = 404;
                            reponse = "";
                        } else {
                            compte.put("motDePasse", p.get("password"));
                            reponse = "true";
                        }
                        break;
                    }
                    case "demandeAccess":
                        reponse = "";
                        break;
                    case "confirmeMessage":
                        smsEnvoyes.add(new String[]{p.get("telephone"), p.get("message")});
                        reponse = "true";
                        break;
                    case "compte":
                        reponse = creerCompte(p).toString();
                        break;
                    case "updateCompte":
                        reponse = modifierCompte(p).toString();
                        break;
                    case "homeData":
                        reponse = accueil().toString();
                        break;
                    case "listeQuestionsReponses":
                        reponse = donnees.getJSONArray("faq").toString();
                        break;
                    case "listeCategorieConcoursOuverts":
                        reponse = campagneOuverte ? donnees.getJSONArray("categories").toString()
                                : new JSONObject().put("messageErreur", "Aucun concours n'est ouvert actuellement.").toString();
                        break;
                    case "listeConcours": {
                        JSONArray liste = new JSONArray();
                        JSONArray concours = donnees.getJSONArray("concours");
                        for (int i = 0; i < concours.length(); i++) {
                            if (concours.getJSONObject(i).getString("idCategorie").equals(p.get("idCategorie"))) {
                                liste.put(concours.getJSONObject(i));
                            }
                        }
                        reponse = liste.toString();
                        break;
                    }
                    case "concoursOuvert": {
                        JSONArray paragraphes = new JSONArray();
                        JSONArray conditions = concours(p.get("idConcours")).getJSONArray("conditions");
                        for (int i = 0; i < conditions.length(); i++) {
                            paragraphes.put(new JSONObject().put("paragraphe", conditions.getString(i)));
                        }
                        reponse = paragraphes.toString();
                        break;
                    }
                    case "validerInscription":
                        reponse = validerInscription(p).toString();
                        break;
                    case "inscriptionData": {
                        JSONArray liste = new JSONArray();
                        for (JSONObject inscription : inscriptions) {
                            if (inscription.getString("numeroCnib").equalsIgnoreCase(p.get("cnib"))) {
                                liste.put(inscription);
                            }
                        }
                        reponse = liste.toString();
                        break;
                    }
                    default:
                        statut = 404;
                        reponse = "";
                }
            }
        } catch (JSONException | ParseException | RuntimeException e) {
            statut = 500;
            reponse = String.valueOf(e);
        }
        byte[] corps = reponse.getBytes(StandardCharsets.UTF_8);
        echange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        echange.sendResponseHeaders(statut, corps.length == 0 ? -1 : corps.length);
        try (OutputStream sortie = echange.getResponseBody()) {
            sortie.write(corps);
        }
    }

    private JSONObject creerCompte(Map<String, String> p) throws JSONException {
        if (trouver("login", p.get("login")) != null) {
            return message(false, "Ce numéro de téléphone est déjà utilisé par un compte.");
        }
        if (trouver("numCnib", p.get("cnib")) != null) {
            return message(false, "Ce numéro de CNIB est déjà utilisé par un compte.");
        }
        String sexe = p.get("sexe").substring(0, 1).toUpperCase();
        String nomJeuneFille = p.get("nomJeuneFille");
        JSONObject compte = new JSONObject()
                .put("idCandidat", String.valueOf(comptes.size() + 1))
                .put("login", p.get("login"))
                .put("tel", p.get("login"))
                .put("motDePasse", p.get("password"))
                .put("nom", p.get("nom"))
                .put("prenom", p.get("prenom"))
                .put("sexe", sexe)
                .put("civilite", "M".equals(sexe) ? "Mr" : nomJeuneFille.isEmpty() ? "Mle" : "Mme")
                .put("dateNaissance", p.get("dateNaissance"))
                .put("dateCnib", p.get("dateCnib"))
                .put("lieuNaissance", p.get("lieuNaissance"))
                .put("paysNaissance", p.get("paysNaissance"))
                .put("numCnib", p.get("cnib"))
                .put("nomJeuneFille", nomJeuneFille)
                .put("email", JSONObject.NULL)
                .put("telSecondaire", JSONObject.NULL);
        comptes.add(compte);
        return message(true, "Votre compte a été créé avec succès.");
    }

    private JSONObject modifierCompte(Map<String, String> p) throws JSONException {
        JSONObject compte = trouver("idCandidat", p.get("idCandidat"));
        if (compte == null || !compte.getString("login").equals(p.get("login"))
                || !compte.getString("motDePasse").equals(p.get("password"))) {
            return message(false, "Compte ou mot de passe non reconnu.");
        }
        JSONObject autre = trouver("numCnib", p.get("numeroCnib"));
        if (autre != null && autre != compte) {
            return message(false, "Ce numéro de CNIB est déjà utilisé par un compte.");
        }
        compte.put("nom", p.get("nom")).put("prenom", p.get("prenom"))
                .put("sexe", p.get("sexe")).put("civilite", p.get("civilite"))
                .put("dateNaissance", p.get("dateNaissance")).put("lieuNaissance", p.get("lieuNaissance"))
                .put("nomJeuneFille", p.get("nomJeuneFille")).put("numCnib", p.get("numeroCnib"))
                .put("dateCnib", p.get("dateCnib"))
                .put("email", p.get("mail").isEmpty() ? JSONObject.NULL : p.get("mail"))
                .put("telSecondaire", p.get("telSecondaire").isEmpty() ? JSONObject.NULL : p.get("telSecondaire"));
        return message(true, "Votre profil a été mis à jour.");
    }

    private JSONArray accueil() throws JSONException, ParseException {
        JSONObject campagne = donnees.getJSONObject("campagne");
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.FRENCH);
        JSONObject infos = new JSONObject()
                .put("annee", campagne.getString("annee"))
                .put("debutInscription", String.valueOf(format.parse(campagne.getString("debutInscription")).getTime()))
                .put("finInscription", String.valueOf(format.parse(campagne.getString("finInscription")).getTime()));
        JSONObject statistiques = new JSONObject()
                .put("nbConcours", String.valueOf(campagneOuverte ? donnees.getJSONArray("concours").length() : 0))
                .put("nbValide", String.valueOf(inscriptions.size()));
        return new JSONArray().put(infos).put(statistiques).put(donnees.getJSONArray("contacts"));
    }

    private JSONObject validerInscription(Map<String, String> p) throws JSONException {
        for (JSONObject inscription : inscriptions) {
            if (inscription.getString("idCandidat").equals(p.get("id_candidat"))
                    && inscription.getString("idConcours").equals(p.get("id_concours"))) {
                return new JSONObject().put("messageErreur", "Vous êtes déjà inscrit à ce concours.");
            }
        }
        boolean mobicash = "MOBICASH".equals(p.get("e_pay_choix"));
        Set<String> payes = mobicash ? telephonesMobicashPayes : timbresPayes;
        if (!payes.remove(mobicash ? p.get("e_pay_phone") : p.get("e_pay_code"))) {
            return new JSONObject().put("messageErreur", mobicash ? "Aucun paiement Mobicash n'a été reçu de ce numéro."
                    : "Code d'inscription non valide ou déjà utilisé.");
        }
        JSONObject concours = concours(p.get("id_concours"));
        JSONObject centre = null;
        JSONArray centres = concours.getJSONArray("listeCentres");
        for (int i = 0; i < centres.length(); i++) {
            if (centres.getJSONObject(i).getString("idCentre").equals(p.get("id_centre"))) {
                centre = centres.getJSONObject(i);
            }
        }
        int numero = inscriptions.size() + 1;
        JSONObject inscription = new JSONObject()
                .put("idInscription", String.valueOf(numero))
                .put("idCandidat", p.get("id_candidat"))
                .put("idConcours", concours.getString("idConcours"))
                .put("libelleConcours", concours.getString("libelleConcours"))
                .put("libelleCentre", centre.getString("libelleCentre"))
                .put("codeCentre", centre.getString("codeCentre"))
                .put("region", centre.getString("region"))
                .put("recepisse", String.valueOf(260000 + numero))
                .put("annee", donnees.getJSONObject("campagne").getString("annee"))
                .put("codeSms", concours.getString("codeSms"))
                .put("NumEnvoiSms", String.valueOf(numero))
                .put("nom", p.get("e_nom"))
                .put("prenom", p.get("e_prenom"))
                .put("dateNaissance", p.get("e_date_naissance"))
                .put("paysNaissance", p.get("e_pays_naissance"))
                .put("lieuNaissance", p.get("e_lieu_naissance"))
                .put("sexe", p.get("e_sexe"))
                .put("conditionDepotCentre", donnees.getString("conditionDepotCentre"))
                .put("conditionDepotRegion", donnees.getString("conditionDepotRegion"))
                .put("dateDelivreCnib", p.get("e_date_cnib"))
                .put("numeroCnib", p.get("e_cnib1"))
                .put("tel", p.get("e_tel1"))
                .put("mail", p.get("e_e_mail"))
                .put("dateRecepisse", new SimpleDateFormat("dd/MM/yyyy", Locale.FRENCH).format(new Date()))
                .put("nbPoste", concours.getInt("nbPoste"))
                .put("lbPoste", concours.getString("lbPoste"));
        inscriptions.add(inscription);
        return new JSONObject().put("idInscription", inscription.getString("idInscription"))
                .put("recepisse", inscription.getString("recepisse"));
    }

    private JSONObject concours(String idConcours) throws JSONException {
        JSONArray concours = donnees.getJSONArray("concours");
        for (int i = 0; i < concours.length(); i++) {
            if (concours.getJSONObject(i).getString("idConcours").equals(idConcours)) {
                return concours.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("concours inconnu : " + idConcours);
    }

    private JSONObject trouver(String cle, String valeur) throws JSONException {
        for (JSONObject compte : comptes) {
            if (compte.getString(cle).equalsIgnoreCase(String.valueOf(valeur))) {
                return compte;
            }
        }
        return null;
    }

    private static JSONObject message(boolean succes, String libelle) throws JSONException {
        return new JSONObject().put("succes", succes).put("libelleMessage", libelle);
    }

    private static Map<String, String> parametres(InputStream corps) throws IOException {
        ByteArrayOutputStream tampon = new ByteArrayOutputStream();
        byte[] bloc = new byte[4096];
        for (int n; (n = corps.read(bloc)) > 0; ) {
            tampon.write(bloc, 0, n);
        }
        Map<String, String> parametres = new HashMap<>();
        for (String paire : new String(tampon.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int egal = paire.indexOf('=');
            if (egal > 0) {
                parametres.put(URLDecoder.decode(paire.substring(0, egal), "UTF-8"),
                        URLDecoder.decode(paire.substring(egal + 1), "UTF-8"));
            }
        }
        return parametres;
    }
}
