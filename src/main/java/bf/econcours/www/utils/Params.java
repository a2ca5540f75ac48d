/*
 * Constants shared across the app: SMS short numbers and message text, a USSD code in raw and
 * URI-encoded form, February day limits, the minimum password length and a receipts folder on
 * external storage. It also holds mutable static state (two SMS flags, a code string, the Civilite
 * titles) that any component can read or change.
 */
package bf.econcours.www.utils;

import android.net.Uri;
import android.os.Environment;

public class Params {

    public static final String NUMERO_COURT = "3388";

    public static final String NUMERO_COURT_VALIDATION = "3388";

    public static final String SMS_LINK ="http://203.0.113.10:7411/stgv/public/smsvalidation";


    public static final String MSG_POUR_NUMERO_COURT = "code";

    public static final String KEY_INFO_FORM = "info_form";

    public static final String NUMERO_USSD_ORANGE = "*144*4*6*800#";

    public static final Integer VALEUR_NON_CHOISI = 0;

    public static final Integer FEVRIER = 2;

    public static final Integer FEVRIER_JOURS_MAX_BISSEXTILE = 29;

    public static final Integer FEVRIER_JOURS_MAX_28 = 28;

    /**
     * volatile makes a change written on one thread visible to readers on other threads without
     * locking.
     */
    public static volatile boolean peutLireSms = false;

    public static volatile boolean smsRecu = false;

    public static final int MIN_PASSWORD_LENGTH = 5;

    /**
     * Uri.encode turns # into %23, so the code can sit inside a URI, where a raw # would start a
     * fragment.
     */
    public static final String USSD_ORANGE = "*144*4*6*800" + Uri.encode("#");


    public static final String FOLDER_RECIPISSE_NAME = Environment.getExternalStorageDirectory().getPath()+"/econcours/";

    public static String codeInscription = "code";

    public static class Civilite {

        public static String MLE = "Mle";

        public static String MME = "Mme";

        public static String MR = "Mr";
    }

    public static class Flag {

        public static final String OUI = "O";

        public static final String NON = "N";
    }
}
