/*
 * Stand-in for the file picker library (not served by any registry here): only the members the
 * app calls. start() opens ExFilePickerActivity on the start folder.
 */
package ru.bartwell.exfilepicker;

import android.app.Activity;
import android.content.Intent;

public class ExFilePicker {

    static final String EXTRA_DOSSIER = "ru.bartwell.exfilepicker.DOSSIER";

    private String dossierDeDepart;

    public void setStartDirectory(String dossier) {
        dossierDeDepart = dossier;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ExFilePickerActivity.class);
        intent.putExtra(EXTRA_DOSSIER, dossierDeDepart);
        activity.startActivityForResult(intent, requestCode);
    }
}
