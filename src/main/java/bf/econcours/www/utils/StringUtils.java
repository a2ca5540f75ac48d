/*
 * Stateless helpers. The validators return false on null instead of throwing, and each list
 * builder returns a new list on every call. Each list has its placeholder at index 0, so a day or
 * month value equals its position, which DateUtils.definirAnnee relies on when it selects a parsed
 * date.
 */
package bf.econcours.www.utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Contrôles de saisie et listes des menus déroulants (jour, mois, année, sexe). La position 0 de
 * chaque liste est la valeur non choisie (Params.VALEUR_NON_CHOISI).
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
    /**
     * Requires exactly eight digits. Unlike the email and CNIB checks, the input is not trimmed,
     * so " 70123456" fails.
     */
    private static final Pattern TELEPHONE = Pattern.compile("^\\d{8}$");
    /**
     * Requires one letter followed by at least one digit, for example "B1234567".
     */
    private static final Pattern CNIB = Pattern.compile("^[A-Za-z]\\d+$");

    private static final String[] MOIS = {"Janvier", "Février", "Mars", "Avril", "Mai", "Juin",
            "Juillet", "Août", "Septembre", "Octobre", "Novembre", "Décembre"};

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmptyTrim(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    public static boolean isNumeroTelephone(String s) {
        return s != null && TELEPHONE.matcher(s).matches();
    }

    public static boolean isNumeroCnib(String s) {
        return s != null && CNIB.matcher(s.trim()).matches();
    }

    public static String toFirsLetterUpperCase(String s) {
        if (isEmpty(s)) {
            return s;
        }
        // Upper-cases the first character and lower-cases the rest, so "oUEDRAOGO" becomes
        // "Ouedraogo".
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    public static ArrayList<String> getListSelectSexe() {
        ArrayList<String> liste = new ArrayList<>();
        liste.add("-- Sexe --");
        liste.add("Féminin");
        liste.add("Masculin");
        return liste;
    }

    public static ArrayList<String> getListSelectJour() {
        ArrayList<String> liste = new ArrayList<>();
        liste.add("-- Jour --");
        for (int jour = 1; jour <= 31; jour++) {
            liste.add(String.valueOf(jour));
        }
        return liste;
    }

    public static ArrayList<String> getListSelectMois() {
        ArrayList<String> liste = new ArrayList<>();
        liste.add("-- Mois --");
        for (String mois : MOIS) {
            liste.add(mois);
        }
        return liste;
    }

    public static ArrayList<String> getListSelectAnnee(int debut, int fin) {
        ArrayList<String> liste = new ArrayList<>();
        liste.add("-- Année --");
        // When debut is after fin, the list holds only the placeholder.
        for (int annee = debut; annee <= fin; annee++) {
            liste.add(String.valueOf(annee));
        }
        return liste;
    }

    public static String completeZero(String s, int longueur) {
        StringBuilder resultat = new StringBuilder(s);
        // Pads on the left up to longueur: completeZero("7", 3) gives "007", and a string that is
        // already long enough comes back unchanged.
        while (resultat.length() < longueur) {
            resultat.insert(0, '0');
        }
        return resultat.toString();
    }
}
