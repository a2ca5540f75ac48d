/*
 * Confirmation dialog that, on "Oui", sends Params.MSG_POUR_NUMERO_COURT to Params.NUMERO_COURT
 * through the default SmsManager, shows the payment screen's waiting zone, and waits up to two
 * minutes for a reply flagged in Params.smsRecu. As in the USSD variant, one thread sets sortir
 * after 120000 ms and another loops until the reply flag or the timeout flag is true. Only the
 * timeout changes the screen: the waiting image gives way to a message and a back button.
 * setPayement must be called before the dialog is shown.
 */
package bf.econcours.www.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bf.econcours.www.payement.Payement;
import bf.econcours.www.utils.Params;
import bf.stgvap.econcours.R;

public class ObtenirCodeSmsDialog extends DialogFragment {

    String codegetSms;

    public void setPayement(Payement payement) {
        this.payement = payement;
    }

    private Payement payement;
    /**
     * Set by the timer thread and polled by the waiting thread; volatile makes the timer's write
     * visible to the loop.
     */
    private volatile boolean sortir;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String smsCout = "Un SMS sera envoyé au numéro  3388. En retour vous recevrez le code d'inscription qui terminera votre inscription."
                + "\n" + "Coût du SMS: 800"
                + " F CFA. Continuez ?";
        builder.setMessage(smsCout)
                .setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        demarerlireSms();
                        SmsManager smsManager = SmsManager.getDefault();
                        // The sent and delivery intents are null, so nothing reports whether the
                        // message left or arrived; the wait depends only on the reply flag and the
                        // timer.
                        smsManager.sendTextMessage(Params.NUMERO_COURT, null,
                                Params.MSG_POUR_NUMERO_COURT, null, null);

                        payement.findViewById(R.id.id_zone_patienter).setVisibility(View.VISIBLE);

                        Params.peutLireSms = true;
                        // Both flags are reset so a previous attempt's values do not end this wait
                        // immediately.
                        Params.smsRecu = false;
                        sortir = false;

                        // Délai d'attente maximal de deux minutes
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("Thread1::::::::Debut");
                                try {
                                    Thread.sleep(120000);
                                    sortir = true;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                System.out.println("Thread1::::::::Fin");
                            }
                        }).start();

                        // Attend la réception du SMS ou la fin du délai
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("Thread2::::::::Debut");
                                // The loop has no body and re-reads both flags each pass, leaving
                                // as soon as the reply is flagged or the two minutes have passed.
                                while (!Params.smsRecu && !sortir) {
                                }
                                // Only the timeout updates the screen, on the UI thread; when a
                                // reply is flagged the waiting zone is left as it is.
                                if (!Params.smsRecu) {

                                    payement.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                    ImageView imageView = payement.findViewById(R.id.id_img_patienter);

                                    imageView.setVisibility(View.GONE);
                                    ((TextView) payement.findViewById(R.id.id_label_patienter)).setText("L'obtention du code d'inscription a pris trop de temps.\nVeuillez revenir en arrière pour attendre la réception du code et le saisir.");
                                    ImageView retour = payement.findViewById(R.id.id_btn_retour);
                                    retour.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    System.out.println(":::::Trop de temp::::::::");
                                }
                                // The reading window is closed in both outcomes.
                                Params.peutLireSms = false;

                                System.out.println("Thread2::::::::Fin");
                            }
                        }).start();

                    }
                });

        return builder.create();
    }




    private void demarerlireSms() {

    }
}
