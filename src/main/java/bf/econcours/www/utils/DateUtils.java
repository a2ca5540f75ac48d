/*
 * Static helpers whose only shared state is the constant month table. getTime builds dates from a
 * zero-based month, and the three formatters turn a Date into French text. definirAnnee goes the
 * other way for the forms: it parses dd/MM/yyyy and moves three spinners whose position 0 is a
 * placeholder.
 */
package bf.econcours.www.utils;

import android.widget.Spinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates des formulaires : jours par mois, années bissextiles, formats français et sélection d'une
 * date dans les trois menus jour, mois, année.
 */
public class DateUtils {

    /** Jours de chaque mois ; février compte 28 jours, le 29 passe par isLeapYear. */
    public static final int[] monthDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public static boolean isLeapYear(int annee) {
        // A year is leap when it is divisible by 4 but not by 100, or when it is divisible by 400:
        // 2024 and 2000 are leap years, 1900 is not.
        return (annee % 4 == 0 && annee % 100 != 0) || annee % 400 == 0;
    }

    /** Date à minuit du jour donné ; le mois commence à 0. */
    public static Date getTime(int jour, int mois, int annee) {
        Calendar calendrier = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is midnight instead of the current time of
        // day. The calendar stays lenient, so day 31 of month 1 rolls over to 3 March in a
        // non-leap year.
        calendrier.clear();
        calendrier.set(annee, mois, jour);
        return calendrier.getTime();
    }

    public static String toStringFr(Date date) {
        return format(date, "dd/MM/yyyy");
    }

    public static String heureToStringFr(Date date) {
        return format(date, "HH:mm");
    }

    public static String toStringF(Date date) {
        return format(date, "dd MMMM yyyy");
    }

    private static String format(Date date, String motif) {
        // A null date gives an empty string instead of an exception.
        return date == null ? "" : new SimpleDateFormat(motif, Locale.FRENCH).format(date);
    }

    /** Sélectionne dans les trois menus la date donnée au format dd/MM/yyyy. */
    public static void definirAnnee(Spinner jour, Spinner mois, Spinner annee, ArrayList<String> annees,
                                    String date) {
        try {
            Calendar calendrier = Calendar.getInstance();
            calendrier.setTime(new SimpleDateFormat("dd/MM/yyyy", Locale.FRENCH).parse(date));
            // Positions equal the calendar values because index 0 of each spinner is the
            // placeholder: "12/05/1995" selects day position 12 and month position 4 + 1 = 5.
            jour.setSelection(calendrier.get(Calendar.DAY_OF_MONTH));
            mois.setSelection(calendrier.get(Calendar.MONTH) + 1);
            int position = annees.indexOf(String.valueOf(calendrier.get(Calendar.YEAR)));
            // A year missing from annees gives -1 and leaves the year spinner where it was; index
            // 0 is the placeholder and never a year.
            if (position > 0) {
                annee.setSelection(position);
            }
        } catch (ParseException e) {
            // A date that fails to parse is printed, and no spinner moves, because parsing happens
            // before any selection.
            e.printStackTrace();
        }
    }
}
