/*
 * Static helpers for an Android app, built around one shared Context: they read and write strings
 * in the private "pref" SharedPreferences file, check whether the network and the server can be
 * reached, make blocking OkHttp calls, and check form widgets by switching each field's background
 * between the normal and error drawables. The constructor stores its argument in the static
 * context, so a Tools must be built before any preferences, toast or progress-dialog method
 * without a Context parameter is called, and the most recently built instance decides the context
 * they all use. The progress-dialog methods keep state per instance and make every change on the
 * activity's UI thread. The HTTP methods block and so have to run off the main thread.
 */
package bf.econcours.www.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bf.stgvap.econcours.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools extends Activity {
    public static final String KEY_CONCTACT = "KEY_CONCTACT";
    public static final String KEY_INFO_USER = "KEY_INFO_USER";
    public static final String KEY_INFO_FIRST_CONNECT = "KEY_FIRST_CONNECT";
    public static final String KEY_STATS = "KEY_STATS";
    public static final String QUESTION_STRING = "QUESTION_STRING";
    public static final String ACCUEIL_STRING = "ACCUEIL_STRING";

    // Prefix placed in front of OTP SMS messages
    static final String PREFIX_OTP_MESSAGE = "<#> ";

    /**
     * URL is computed from ROOT_URL once, when the class loads, so assigning ROOT_URL later leaves
     * URL and getURL() on the old root.
     */
    public static String ROOT_URL = "https://www.concours-portal.example/";
    public static String URL = ROOT_URL + "econcourswebservice/webresources/inscriptionService/connecter";
    public static String racine = "";
    public static String getURL() {
        return URL;
    }
    public static final String TAG = "Utils";
    /**
     * Read from Build once, when the class loads.
     */
    public static final String  MODEL = Build.MODEL;
    public static final String SERIAL = Build.SERIAL;
    // sharedpreferences file name
    public static final String PREF_FILE_NAME = "pref";
    StringBuffer buffer;

    /**
     * Shared by every instance and every static method and replaced by each constructor call;
     * until the first Tools is built it is null, and the preference helpers that take no Context
     * then throw NullPointerException.
     */
    static Context context;
    public Tools(Context ctx) {
         context = ctx;
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, always
     * 32 characters long; if MD5 is unavailable it prints the stack trace and returns an empty
     * string.
     */
    public static final String md5(String message) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(message.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte into 0..255, and the loop below pads
                // single digits, so byte 0x0A becomes "0a" rather than "a" and byte -1 becomes
                // "ff".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Counts the server as reachable when a connection to URL opens within 43 seconds, so the
     * caller can block for that long; any exception, including a timeout or a cast failure on a
     * non-HTTP connection, gives false.
     */
    public static boolean isConnectedd() {

        try {
            URLConnection myConn = new URL(URL).openConnection();
            myConn.setConnectTimeout(43000);
            myConn.connect();
            ((HttpURLConnection) myConn).disconnect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Looks only at the device's active network, not the server: true when one exists and is both
     * available and connected; a missing service or any other exception gives false.
     */
    public static boolean isConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isAvailable()
                    && cm.getActiveNetworkInfo().isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }

    public static void afficheToastNo_con(Context context) {
        Toast.makeText(context, "V\u00e9rifier votre connexion svp !", Toast.LENGTH_LONG).show();
    }

    /**
     * Writes synchronously with commit(), so the key is gone from storage before the method
     * returns.
     */
    public static void removePreferences(String key) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                PREF_FILE_NAME, context.MODE_PRIVATE);

        SharedPreferences.Editor editer = sharedpreferences.edit();
        editer.remove(key);
        editer.commit();
    }

    public static Boolean containsKey(String key) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                PREF_FILE_NAME, Context.MODE_PRIVATE);
        return sharedpreferences.contains(key);
    }

    /**
     * Stores any string under the key, replacing an earlier value; nothing checks that the text is
     * JSON, and the overload below does the same through an explicit context instead of the static
     * one.
     */
    public static void saveJsonFile(String key, String jsonValue) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                PREF_FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences.edit();

        editor.putString(key, jsonValue);
        editor.commit();
    }

    public static void saveJsonFile(Context ctx, String key, String jsonValue) {
        SharedPreferences sharedpreferences = ctx.getSharedPreferences(
                PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        editor.putString(key, jsonValue);
        editor.commit();
    }

    /**
     * Gives "0" when the key is absent, so a stored "0" and a missing key look the same;
     * containsKey tells them apart.
     */
    public static String getFromPreferences(String key) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                PREF_FILE_NAME, Context.MODE_PRIVATE);
        return sharedpreferences.getString(key, "0");
    }

    public static String getFromPreferences(Context context, String key) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                PREF_FILE_NAME, Context.MODE_PRIVATE);
        return sharedpreferences.getString(key, "0");
    }

    /**
     * Returns false only if getting or editing the preferences throws; the boolean that commit()
     * returns is not consulted.
     */
    public static boolean deleteFromPreferences(Context context, String key) {
        try {
            SharedPreferences sharedpreferences = context.getSharedPreferences(
                    PREF_FILE_NAME, Context.MODE_PRIVATE);
            sharedpreferences.edit().remove(key).commit();
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Needs the static context to be an Activity because the toast goes through its runOnUiThread,
     * which lets it be called from any thread.
     */
    public static void showToast(final String txt, final int length) {

        ((Activity)context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(context, txt, length).show();

            }
        });
    }

    // Variable qui permet de stocker la ProgressBar courante
    ProgressDialog pb;

    /**
     * Builds a new non-cancelable dialog on each call and keeps only the newest one in pb, so a
     * second showPB before hidePB leaves the first dialog with no reference left for dismissing
     * it; the static context must be a FragmentActivity.
     */
    public void showPB(final String message) {
        ((FragmentActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb = new ProgressDialog(context);
                pb.setCancelable(false);
                pb.setMessage(message);
                pb.show();
            }
        });
    }

    /**
     * Cette permet de cacher la ProgressBar courante
     */
    public void hidePB() {
        ((FragmentActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both methods go through runOnUiThread, so a hidePB issued after showPB from the
                // same thread runs after the dialog exists; the null check covers a hide with no
                // show before it.
                if (pb != null && pb.isShowing())
                    pb.dismiss();
            }
        });
    }

    /**
     * Met à jour le message de la ProgressBar courante
     */
    public void updatePBMessage(final String newMessage) {
        ((FragmentActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a dialog that is still showing gets the text; after hidePB the new message
                // is dropped.
                if (pb != null && pb.isShowing())
                    pb.setMessage(newMessage);
            }
        });
    }
    /**
     * Posts a fixed multipart form and returns the body only for status 200; any other status or
     * an IOException leaves the result at "0", so callers cannot tell a failure from a reply whose
     * body is "0".
     */
    public String getHttpResponse(String address){

        String resultat = "0";
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("d", "d")
                .addFormDataPart("d", "d").build();
        OkHttpClient client = new OkHttpClient();

        // newBuilder keeps the client's defaults and overrides only the connect and write
        // timeouts, both 20 seconds; the read timeout stays at the OkHttp default.
        client = client.newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(address)
                .post(body).build();
        try {
            Response response = client.newCall(request).execute();
            if(response.code()==200){
                resultat = response.body().string();
            }
            // The body has already been read into resultat, and closing gives the connection back
            // to the client.
            response.close();
        } catch (IOException e) {
        }
        return resultat;
    }
    /**
     * Sends a GET with the coupon added as a query parameter, which HttpUrl encodes, and returns
     * the body as a String whatever the status code; an IOException is logged and null is
     * returned.
     */
    public Object getQueryHttpResponse(String idcoupon,String address){
        Object result = null;
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(address).newBuilder();
        urlBuilder.addQueryParameter("coupon",  idcoupon);

            Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .build();
            try {
                Response response = client.newCall(request).execute();
                result =  response.body().string();
            } catch (IOException e) {
                Log.e(TAG, "error in getting response get request with query string okhttp");
            }

        return result;
    }
    /**
     * Posts params as a UTF-8 JSON body with default OkHttp timeouts and returns the reply body
     * for any status; network errors reach the caller as IOException.
     */
    public String postJson(String address,String params) throws IOException{
        final MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(JSON, params);
        Request request = new Request.Builder().url(address).post(body).build();
        // execute() blocks the calling thread until the reply arrives.
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Returns the element count when str parses as a JSON array, so 0 means either invalid JSON or
     * the empty array "[]".
     */
    public int testJson(String str){
        try {
            JSONArray array=new JSONArray(str);
            // ok le json est correct
            return array.length();
        } catch (JSONException e) {
            // le format de json n'est pas correct
            return 0;
        }
    }
    /**
     * Parses str as an object and returns the named member as text through optString, which gives
     * "" when the member is missing, and null only when str is not a valid object; a nested array
     * comes back as its JSON text, so {"a":[1,2]} with "a" gives "[1,2]".
     */
    public String readJsonArray(String str,String array){
        try {
            JSONObject json=new JSONObject(str);
            // ok le json est correct
            return json.optString(array);

        } catch (JSONException e) {
            // le format de json n'est pas correct
            return null;
        }
    }

    /**
     * From API 24 the overload with flags is called in legacy mode; older versions have only the
     * one-argument form.
     */
    public static Spanned fromHtml(String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(message);
        }
    }

    /**
     * The dropdown item layout serves both the closed spinner and its list.
     */
    public static void constructSpinnerValues(Context ctx, Spinner spinner, ArrayList<String> resultatList){
        ArrayAdapter adapter = new ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, resultatList);
        spinner.setAdapter(adapter);
    }


    /**
     * Fails when the selected position equals Params.VALEUR_NON_CHOISI and sets the error or
     * normal background to match, so a later valid choice clears the red background.
     */
    public static boolean verifValeurChoisi(Spinner spinner, Resources r) {
        boolean success = true;
        if (spinner.getSelectedItemPosition() == Params.VALEUR_NON_CHOISI.intValue()) {
            success = false;
        }
        if (!success) {
            spinner.setBackgroundDrawable(r
                    .getDrawable(R.drawable.bg_edit_error));
        } else {
            spinner.setBackgroundDrawable(r.getDrawable(R.drawable.bg_edit));
        }
        return success;
    }

    /**
     * A null field gives false without any styling; text that StringUtils.isEmptyTrim reports as
     * empty gets the error background, and anything else gets the normal one.
     */
    public static boolean testEditTextNonEmpty(EditText et, Resources r) {
        if (et == null)
            return false;
        if (StringUtils.isEmptyTrim(et.getText().toString())) {
            et.setBackgroundDrawable(r.getDrawable(R.drawable.bg_edit_error));
            return false;
        } else {
            et.setBackgroundDrawable(r.getDrawable(R.drawable.bg_edit));
            return true;
        }
    }

    /**
     * Replaces accented Latin letters and a few symbols with plain characters, then upper-cases
     * the whole string, so "Élève ñ" becomes "ELEVE N"; characters missing from the table pass
     * through unchanged, and null returns an empty string.
     */
    public static String removeAccentsAndUppercase(String text) {
        Map<Character, Character> vals = new HashMap<>();
        vals.put('À','A');
        vals.put('Á','A');
        vals.put('Â','A');
        vals.put('Ã','A');
        vals.put('Ä','A');
        vals.put('È','E');
        vals.put('É','E');
        vals.put('Ê','E');
        vals.put('Ë','E');
        vals.put('Í','I');
        vals.put('Ì','I');
        vals.put('Î','I');
        vals.put('Ï','I');
        vals.put('Ù','U');
        vals.put('Ú','U');
        vals.put('Û','U');
        vals.put('Ü','U');
        vals.put('Ò','O');
        vals.put('Ó','O');
        vals.put('Ô','O');
        vals.put('Õ','O');
        vals.put('Ö','O');
        vals.put('Ñ','N');
        vals.put('Ç','C');
        vals.put('ª','A');
        vals.put('º','O');
        vals.put('§','S');
        vals.put('³','3');
        vals.put('²','2');
        vals.put('¹','1');
        vals.put('à','a');
        vals.put('á','a');
        vals.put('â','a');
        vals.put('ã','a');
        vals.put('ä','a');
        vals.put('è','e');
        vals.put('é','e');
        vals.put('ê','e');
        vals.put('ë','e');
        vals.put('í','i');
        vals.put('ì','i');
        vals.put('î','i');
        vals.put('ï','i');
        vals.put('ù','u');
        vals.put('ú','u');
        vals.put('û','u');
        vals.put('ü','u');
        vals.put('ò','o');
        vals.put('ó','o');
        vals.put('ô','o');
        vals.put('õ','o');
        vals.put('ö','o');
        vals.put('ñ','n');
        vals.put('ç','c');
        if (text == null) return "";
        StringBuilder textWithoutSpecials = new StringBuilder(text);
        // setCharAt keeps the length, so looping up to text.length() stays in step with the
        // builder.
        for (int i = 0; i < text.length(); i++) {
            Character ch = vals.get(textWithoutSpecials.charAt(i));
            if(ch!=null) textWithoutSpecials.setCharAt(i, ch);
        }
        // toUpperCase() without arguments follows the default locale.
        return textWithoutSpecials.toString().toUpperCase();
    }

    /**
     * Same pattern as testEditTextNonEmpty, with StringUtils.isNumeroTelephone deciding whether
     * the text passes and the background set to match.
     */
    public static boolean verifTel(EditText et, Resources r) {
        if (et == null)
            return false;
        if (StringUtils.isNumeroTelephone(et.getText().toString())) {
            et.setBackgroundDrawable(r.getDrawable(R.drawable.bg_edit));
            return true;
        } else {
            et.setBackgroundDrawable(r.getDrawable(R.drawable.bg_edit_error));
            return false;
        }
    }

    /**
     * Same pattern, with StringUtils.isEmail as the test.
     */
    public static boolean verifMail(EditText et, Resources r) {
        if (et == null)
            return false;
        if (StringUtils.isEmail(et.getText().toString())) {
            et.setBackgroundDrawable(r.getDrawable(R.drawable.bg_edit));
            return true;
        } else {
            et.setBackgroundDrawable(r.getDrawable(R.drawable.bg_edit_error));
            return false;
        }
    }

    /**
     * Same pattern, with StringUtils.isNumeroCnib as the test.
     */
    public static boolean verifCnib(EditText et, Resources r) {
        if (et == null)
            return false;
        if (StringUtils.isNumeroCnib(et.getText().toString())) {
            et.setBackgroundDrawable(r.getDrawable(R.drawable.bg_edit));
            return true;
        } else {
            et.setBackgroundDrawable(r.getDrawable(R.drawable.bg_edit_error));
            return false;
        }
    }

    /**
     * Renvoie les 8 derniers chiffres du numéro de la ligne, ou une chaîne vide.
     */
    public static String getPhoneNumber(Context context){

        String phoneNumber = "";
        // TELEPHONY_SERVICE is the Context constant this class inherits through Activity.
        TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(TELEPHONY_SERVICE);
        try {
            // Returns "" without a query only when READ_SMS, READ_PHONE_NUMBERS and
            // READ_PHONE_STATE are all denied; any one of them granted lets the query go ahead.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context,Manifest.permission.READ_PHONE_NUMBERS)!=PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            phoneNumber = telephonyManager.getLine1Number();
            // Keeps the last 8 characters, so "+12345678901" becomes "45678901"; a shorter number
            // is returned whole, and a null from getLine1Number throws here and is caught below as
            // "".
            if (phoneNumber.length() >= 8) {
                phoneNumber = phoneNumber.substring(phoneNumber.length() - 8);
            }
        }catch(NullPointerException npe){
            phoneNumber = "";
        }
        return phoneNumber;
    }

    /**
     * Checks, in this order, that both fields are non-blank, that the first reaches
     * Params.MIN_PASSWORD_LENGTH and that the two are equal; each failing check marks its field
     * and overwrites the error text, so the last failure is the one shown, and the error view is
     * hidden only when everything passes. No branch restores bg_edit, so a field marked red stays
     * red after a later successful call.
     */
    public static boolean verifPassword(EditText et1, EditText et2,
                                        TextView error, Resources r) {
        boolean ok = true;
        if (et1 == null)
            return false;
        if (et2 == null)
            return false;

        if (StringUtils.isEmptyTrim(et1.getText().toString())) {
            et1.setBackgroundDrawable(r.getDrawable(R.drawable.bg_edit_error));
            ok = false;
        }

        if (StringUtils.isEmptyTrim(et2.getText().toString())) {
            et2.setBackgroundDrawable(r.getDrawable(R.drawable.bg_edit_error));
            ok = false;
        }

        if (!ok && error != null) {
            error.setText("Le mot de passe ne peut être vide!");
            error.setVisibility(View.VISIBLE);
        }
        // Length is measured on the raw text, so spaces count toward the minimum.
        if (et1.getText().toString().length() < Params.MIN_PASSWORD_LENGTH) {
            if (error != null) {
                error.setText("Mot de passe trôp court!");
                error.setVisibility(View.VISIBLE);
            }
            et1.setBackgroundDrawable(r
                    .getDrawable(R.drawable.bg_edit_error));
            ok = false;
        }
        // On vérifie que les mots de passe correspondent
        if (!et1.getText().toString().equals(et2.getText().toString())) {
            if (error != null) {
                error.setText("Erreur de correspondance, entre les mots de passe saisis!");
                error.setVisibility(View.VISIBLE);
            }
            // A mismatch marks only the second field.
            et2.setBackgroundDrawable(r
                    .getDrawable(R.drawable.bg_edit_error));
            ok = false;
        }
        if (ok&&error!=null) {
            error.setVisibility(View.GONE);
        }
        return ok;
    }

    /**
     * Returns the last stand-alone four-digit number in the message, or "" when there is none;
     * "ref 1234, code 5678" gives "5678", while "12345" gives nothing because \b needs the four
     * digits to stand alone.
     */
    public static String parseCode(String message) {
        Pattern p = Pattern.compile("\\b\\d{4}\\b");
        Matcher m = p.matcher(message);
        String code="";
        while (m.find()) {
            code = m.group(0);
        }
        return code;
    }


    /**
     * OTP used for automatically verifying the user on device.
     */
    public static String otpMessage (String appHash,String randomOtp) {
        // Joins PREFIX_OTP_MESSAGE, the hash and the code with one space between the last two, so
        // hash "abc" and code "1234" give "<#> abc 1234".
        return PREFIX_OTP_MESSAGE + appHash + " " + randomOtp;
    }

    /**
     * A null spinner gives false. Whenever the month is unchosen the method returns true, whatever
     * the day or year; otherwise it compares the day position with DateUtils.monthDays for that
     * month, and only February past that limit goes on to the leap-year rules.
     */
    public static boolean verifDateNaissance(Spinner jour, Spinner mois,
                                             Spinner annee, TextView error) {
        boolean ok = false;
        if (jour == null)
            return false;
        if (mois == null)
            return false;
        if (annee == null)
            return false;
        if (annee.getSelectedItemPosition() == Params.VALEUR_NON_CHOISI.intValue()
                && mois.getSelectedItemPosition() == Params.VALEUR_NON_CHOISI.intValue()
                && jour.getSelectedItemPosition() == Params.VALEUR_NON_CHOISI.intValue()) {
            // la valeur n'a pas été choisie... il ne faut pas vérifier
            return true;
        } else if (annee.getSelectedItemPosition() == Params.VALEUR_NON_CHOISI.intValue()
                && mois.getSelectedItemPosition() == Params.VALEUR_NON_CHOISI.intValue()) {
            // la valeur de l'année n'a pas été choisie... il ne faut pas
            // vérifier
            return true;

        } else if (mois.getSelectedItemPosition() == Params.VALEUR_NON_CHOISI.intValue()) {
            // la valeur du mois n'a pas été choisie... il ne faut pas vérifier
            return true;

        } else {

            // On doit savoir si le jour ne dépasse pas le nombre jours du mois
            int nbredejour = jour.getSelectedItemPosition();
            // The month position minus one indexes monthDays, so position 1 reads monthDays[0];
            // the day position itself is compared as the day count.
            int nbrjour = DateUtils.monthDays[mois.getSelectedItemPosition() - 1];
            if (nbredejour > nbrjour) {
                // Any month other than Params.FEVRIER fails at once, with the month's name and
                // limit in the message; February goes on to the limits that depend on the year.
                if (mois.getSelectedItemPosition() != Params.FEVRIER.intValue()) {
                    if (error != null) {
                        error.setText(mois.getSelectedItem() + " ne peut exceder " + nbrjour + " jours.");
                        error.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
                // On doit se poser la question si l'année est bissextil
                if (annee.getSelectedItemPosition() != Params.VALEUR_NON_CHOISI.intValue()) {
                    // The selected year item's text is parsed as an integer, so the year list must
                    // hold plain numbers or parseInt throws NumberFormatException.
                    if (DateUtils.isLeapYear(Integer.parseInt(annee
                            .getSelectedItem().toString()))) {
                        // L'année est bissextile
                        if (jour.getSelectedItemPosition() > Params.FEVRIER_JOURS_MAX_BISSEXTILE.intValue()) {
                            if (error != null) {
                                error.setText("Le mois de " + mois.getSelectedItem()
                                                + " de l'année "
                                                + annee.getSelectedItem()
                                                + " ne peut exceder "
                                                + Params.FEVRIER_JOURS_MAX_BISSEXTILE
                                                + " jours.");
                                error.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ok = true;
                        }
                    } else {
                        // pas bissextile
                        if (jour.getSelectedItemPosition() > Params.FEVRIER_JOURS_MAX_28.intValue()) {
                            if (error != null) {
                                error.setText("Le mois de " + mois.getSelectedItem()
                                                + " de l'année "
                                                + annee.getSelectedItem()
                                                + " ne peut exceder "
                                                + Params.FEVRIER_JOURS_MAX_28
                                                + " jours.");
                                error.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ok = true;
                        }
                    }
                } else {
                    // With no year chosen, February is held to Params.FEVRIER_JOURS_MAX_28, while
                    // the message still prints the selected year item.
                    if (jour.getSelectedItemPosition() > Params.FEVRIER_JOURS_MAX_28.intValue()) {
                        if (error != null) {
                            error.setText("Le mois de " + mois.getSelectedItem()
                                            + " de l'année "
                                            + annee.getSelectedItem()
                                            + " ne peut exceder "
                                            + Params.FEVRIER_JOURS_MAX_28
                                            + " jours.");
                            error.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ok = true;
                    }
                }
            } else {
                ok = true;
            }
        }
        // The failing February branches leave ok false and the message showing; only success hides
        // the error view.
        if (ok&&error!=null) {
            error.setVisibility(View.GONE);
        }
        return ok;
    }

    /**
     * Applies the same non-blank test as testEditTextNonEmpty but leaves the field's background as
     * it is.
     */
    public boolean controlePassword(EditText et) {
        // On doit controler que ce mot de passe ne soit pas vide
        if (et == null)
            return false;
        if (StringUtils.isEmptyTrim(et.getText().toString())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Starts from verifValeurChoisi on the sex spinner; when the selection's first letter is F and
     * both boxes are checked, the jeunefille field must be non-blank and is then upper-cased in
     * place, while other selections skip that field entirely.
     */
    public static boolean testNomJeuneFille(Spinner sexe1, CheckBox nomjeunefille, CheckBox situation,
                                            EditText jeunefille, Resources r) {
        boolean ok;
        ok = verifValeurChoisi(sexe1, r);
        // Upper-casing the first letter lets "f" and "F" both match.
        if ("F".equals(sexe1.getSelectedItem().toString().substring(0, 1).toUpperCase())) {
            if (nomjeunefille.isChecked() && situation.isChecked()) {
                if (!testEditTextNonEmpty(jeunefille, r)) {
                    ok = false;
                } else {
                    jeunefille.setText(jeunefille.getText().toString().toUpperCase());
                }
            }
        }

        return ok;
    }

    /**
     * Sets the selection at every position whose entry has the same first letter as sex, ignoring
     * case, so the last match wins; the result is true in every case.
     */
    public static boolean initialiseSexe(Spinner sexe, String sex) {
        int i = 0;
        for (String s : StringUtils.getListSelectSexe()) {
            if (s.substring(0, 1).equalsIgnoreCase(sex.substring(0, 1))) {
                sexe.setSelection(i);
            }
            i++;
        }
        return true;
    }

    // Envoie la demande et renvoie le code HTTP de la réponse ("500" en cas d'erreur)
    public static String getDemandeAccessHttpResponse(String address,RequestBody requestBody){
        OkHttpClient client = new OkHttpClient();

        client = client.newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .addHeader("Content-Type","application/x-www-form-urlencoded")
                .url(address).post(requestBody).build();
        try {
            Response response = client.newCall(request).execute();
            // The status code stays readable on the Response after close(); the body is released
            // without being read.
            response.close();
            return  Integer.toString(response.code());
        }catch (IOException e) {
            e.printStackTrace();
            return Integer.toString(500);
        }
    }

}
