/*
 * Stand-in for the file picker library's screen: lists the files of the start folder; a tap
 * returns that file, Back returns nothing.
 */
package ru.bartwell.exfilepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import ru.bartwell.exfilepicker.data.ExFilePickerResult;

public class ExFilePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final File dossier = new File(getIntent().getStringExtra(ExFilePicker.EXTRA_DOSSIER));
        final ArrayList<String> noms = new ArrayList<>();
        // This stub lists only the plain files of the start folder and gives no way into
        // subfolders, whereas the library's picker lets the user browse folders.
        File[] fichiers = dossier.listFiles();
        if (fichiers != null) {
            for (File fichier : fichiers) {
                if (fichier.isFile()) noms.add(fichier.getName());
            }
        }
        Collections.sort(noms);
        ListView liste = new ListView(this);
        liste.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, noms));
        liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent resultat = new Intent();
                resultat.putExtra(ExFilePickerResult.EXTRA_RESULTAT,
                        new ExFilePickerResult(dossier.getAbsolutePath() + "/", noms.get(position)));
                setResult(RESULT_OK, resultat);
                finish();
            }
        });
        setContentView(liste);
    }
}
