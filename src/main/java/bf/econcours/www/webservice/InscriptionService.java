/*
 * Checks a registration code with a remote web service by running a WebServiceTask on a URL ending
 * in the code and blocking for its answer; only a first response line reading "true" gives true.
 */
package bf.econcours.www.webservice;

import bf.econcours.www.AsyncTaskCostum.WebServiceTask;
import bf.econcours.www.utils.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class InscriptionService {

    public Boolean verififierCodeInscription(String code) {
        String url = Tools.ROOT_URL + "econcourswebservice/webresources/timbreService/verifierTimbre/" + code;
        try {
            // get() blocks until the task ends, and Boolean.TRUE.equals turns a null result into
            // false.
            return Boolean.TRUE.equals(new WebServiceTask<Boolean>() {
                @Override
                public Boolean extraireDonnees(BufferedReader lis) throws IOException {
                    String identifiant = lis.readLine();
                    if (identifiant == null) {
                        return false;
                    } else {
                        // Boolean.valueOf is case-insensitive, so "TRUE" gives true but "1" or
                        // "yes" give false.
                        return Boolean.valueOf(identifiant);
                    }
                }
            }.execute(url).get());
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only after an interrupted or failed task.
        return false;
    }

}
