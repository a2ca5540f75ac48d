package bf.econcours.www.AsyncTaskCostum;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Ce type de tache s'assure de fermer la connection lors qu'une exception d'entrée/sortie est levée.
 *
 * @param <R> type des données extraites de la réponse du Web service
 */

public abstract class WebServiceTask<R> extends AsyncTask<String, Void, R> {

    /**
     * Only the first parameter is read as the URL, and any others are ignored. The task returns
     * null when the server answers anything other than 200, or when an I/O error occurs before
     * extraction finishes.
     */
    @Override
    protected R doInBackground(String... params) {
        // Without a URL the task fails at once instead of opening a connection.
        if (params == null || params.length == 0) {
            throw new IllegalArgumentException("Veuillez définir l'URL du Web service");
        }
        HttpURLConnection connection = null;
        R donnees = null;
        try {
            String urlChaine = params[0];
            URL url = new URL(urlChaine);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null; // Le serveur n'a pas répondu 200.
            }


            InputStream flux = null;
            BufferedReader buffer = null;

            try {
                flux = connection.getInputStream();

                buffer = new BufferedReader(new InputStreamReader(flux));

                // The subclass reads the body through this reader, and its result is what the task
                // delivers.
                donnees = extraireDonnees(buffer);

            } finally {
                // On s'assure que tout est bien refermé.
                // Le buffer, puis le flux lui-même.
                if (buffer != null) {
                    buffer.close();
                }
                if (flux != null) {
                    flux.close();
                }
                connection.disconnect();
            }
        } catch (IOException e) {
            // On ferme la connection puis on affiche l'exception.
            if (connection != null) {
                connection.disconnect();
            }
            e.printStackTrace();
        }
        return donnees;
    }

    /**
     * @return Les données extraites du flux
     */
    public abstract R extraireDonnees(BufferedReader reader) throws IOException;
}
