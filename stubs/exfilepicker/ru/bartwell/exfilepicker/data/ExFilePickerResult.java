/*
 * Stand-in for the file picker library's result: the chosen folder (ending with '/') and names.
 */
package ru.bartwell.exfilepicker.data;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExFilePickerResult implements Serializable {

    public static final String EXTRA_RESULTAT = "ru.bartwell.exfilepicker.RESULTAT";

    private final String path;
    private final ArrayList<String> names;

    public ExFilePickerResult(String path, String name) {
        this.path = path;
        // A result here always holds exactly one name, whereas the library's picker can return
        // several chosen items.
        this.names = new ArrayList<>(Collections.singletonList(name));
    }

    public static ExFilePickerResult getFromIntent(Intent intent) {
        return intent == null ? null : (ExFilePickerResult) intent.getSerializableExtra(EXTRA_RESULTAT);
    }

    public String getPath() {
        return path;
    }

    public List<String> getNames() {
        return names;
    }

    public int getCount() {
        return names.size();
    }
}
