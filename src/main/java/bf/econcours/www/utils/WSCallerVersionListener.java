/*
 * Callback interface delivering one boolean, versionRecente, from a version check.
 */
package bf.econcours.www.utils;

public interface WSCallerVersionListener {
    void onGetResponse(boolean versionRecente);
}
