/*
 * Click listener tied to one Payement screen: each click reads the text typed in that screen's
 * id_saisie_code_inscription field as a string.
 */
package bf.econcours.www.payement.listener;

import android.view.View;
import android.widget.EditText;

import bf.econcours.www.payement.Payement;
import bf.stgvap.econcours.R;

public class ValiderCodeInscriptListener implements View.OnClickListener{

    private Payement payement;

    public ValiderCodeInscriptListener(Payement payement) {
        this.payement = payement;
    }

    @Override
    public void onClick(View v) {
        String codeInscript = ((EditText)payement.findViewById(R.id.id_saisie_code_inscription)).getText().toString();
    }
}
