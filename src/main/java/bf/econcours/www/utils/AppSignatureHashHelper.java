/*
 * Computes the app's hash strings for the SMS Retriever flow. Because this class is a
 * ContextWrapper, getPackageName and getPackageManager answer for the context passed to the
 * constructor. getAppSignatures reads that package's signing certificates and hands each one,
 * together with the package name, to hacher.
 */
package bf.econcours.www.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Calcule le hachage de 11 caractères de l'application que l'API SMS Retriever attend à la fin du
 * SMS de vérification : SHA-256 de "paquet signature", 9 premiers octets, Base64 sans remplissage.
 */
public class AppSignatureHashHelper extends ContextWrapper {

    /**
     * Nine bytes are 72 bits, which Base64 writes as exactly 12 characters with no padding;
     * cutting that to NB_CARACTERES keeps 11.
     */
    private static final int NB_OCTETS = 9;
    private static final int NB_CARACTERES = 11;

    public AppSignatureHashHelper(Context context) {
        super(context);
    }

    /**
     * Returns one hash per signature, in the order the package manager lists them. Either
     * exception is printed and the list is returned as it stands; both are thrown before the first
     * add, so a failure gives an empty list.
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> hachages = new ArrayList<>();
        try {
            String paquet = getPackageName();
            Signature[] signatures = getPackageManager()
                    .getPackageInfo(paquet, PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                hachages.add(hacher(paquet, signature.toCharsString()));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hachages;
    }

    private static String hacher(String paquet, String signature) throws NoSuchAlgorithmException {
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        // The single space between the package name and the signature's character form is part of
        // the hashed input, so changing it changes every hash.
        byte[] empreinte = sha256.digest((paquet + " " + signature).getBytes(StandardCharsets.UTF_8));
        String base64 = Base64.encodeToString(Arrays.copyOfRange(empreinte, 0, NB_OCTETS),
                Base64.NO_PADDING | Base64.NO_WRAP);
        return base64.substring(0, NB_CARACTERES);
    }
}
