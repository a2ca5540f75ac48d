/*
 * Confirmation dialog that, on "Oui", switches the payment screen to its waiting zone, dials the
 * USSD code from Params through a call intent, and waits up to two minutes for an SMS flagged
 * through the shared static Params fields. Two threads cooperate: one sleeps 120000 ms and then
 * sets the volatile sortir flag, while the other loops until Params.smsRecu or sortir becomes
 * true. On receipt, the waiting thread checks Params.codeInscription with InscriptionService and
 * toasts the first inbox SMS from the validation number. On timeout, it replaces the waiting image
 * with a message and a back button. setPayement must be called before the dialog is shown, because
 * the click path dereferences payement.
 */
package bf.econcours.www.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bf.econcours.www.payement.Payement;
import bf.econcours.www.utils.Params;
import bf.econcours.www.webservice.InscriptionService;
import bf.stgvap.econcours.R;

public class ObtenirCodeOrangeDialog extends DialogFragment {
    /**
     * Written by the timer thread and read by the waiting thread; volatile makes the write visible
     * to the loop so that it can end.
     */
    private volatile boolean sortir;

    public void setPayement(Payement payement) {
        this.payement = payement;
    }

    private Payement payement;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String smsCout = "Une requête sera envoyé au " + Params.NUMERO_USSD_ORANGE + "  "
                + "En retour vous recevrez un code d'inscription qui terminera votre inscription."
                + "\n" + "Coût de la transaction  Orange Money: 800"
                + " F CFA. Continuez ?";
        builder.setMessage(smsCout)
                .setNegativeButton("Non", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        payement.findViewById(R.id.id_zone_choix).setVisibility(View.GONE);
                        payement.findViewById(R.id.id_zone_sms).setVisibility(View.GONE);
                        payement.findViewById(R.id.id_zone_patienter).setVisibility(View.VISIBLE);

                        // The reading window is opened and both flags are reset before dialing, so
                        // a flag left by an earlier attempt does not end the new wait at once, and
                        // a reply arriving quickly after the call is not wiped out by a later
                        // reset.
                        Params.peutLireSms = true;
                        Params.smsRecu = false;
                        sortir = false;
                        call_action(Params.USSD_ORANGE);

                        // Délai d'attente maximal de deux minutes
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("Thread1::::::::Debut");
                                try {
                                    // 120000 ms is two minutes. If this sleep is interrupted,
                                    // sortir stays false and the waiting thread keeps looping
                                    // until an SMS is flagged.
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
                                // The loop has no body: it re-reads both flags on each pass and
                                // stops once either is true. If both are true together, the
                                // received-SMS branch below wins.
                                while (!Params.smsRecu && !sortir) {
                                }
                                if (Params.smsRecu) {

                                    boolean inscrit = new InscriptionService().verififierCodeInscription(Params.codeInscription);
                                    System.out.println(":::::Vérifier code::::::::" + inscrit);

                                    // The toast is posted to the UI thread because widgets may
                                    // only be touched there, so lireSmss also runs on the UI
                                    // thread.
                                    payement.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                    Toast.makeText(payement,lireSmss(),Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } else {

                                    // Timeout branch: the waiting image is hidden, the label
                                    // explains the delay, and the back button is shown, all on the
                                    // UI thread.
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
                                // The reading window is closed whichever branch was taken.
                                Params.peutLireSms = false;
                                System.out.println("Thread2::::::::Fin");
                            }
                        }).start();
                    }
                });

        return builder.create();
    }

    /**
     * Queries the SMS inbox provider for messages whose address equals
     * Params.NUMERO_COURT_VALIDATION and returns the body of the first row the cursor yields, or
     * null when no message matches. The sort order argument is null, so which matching message
     * comes first is left to the provider.
     */
    private String lireSmss() {

        ContentResolver cResolver = payement.getContentResolver();
        String[] proj = new String[]{"body", "address"};
        String[] listeAdress = new String[]{Params.NUMERO_COURT_VALIDATION};

        Cursor cursor = cResolver.query(Uri.parse("content://sms/inbox"), proj, "address=?", listeAdress, null);
        int indexBody = cursor.getColumnIndex("body");

        String smsBody = null;

        if (cursor.moveToNext()) {
            smsBody = cursor.getString(indexBody);
        }
        cursor.close();
        return smsBody;
    }

    @SuppressLint("MissingPermission")
    public void call_action(String phoneNumber) {

        Intent callIntent = new Intent(Intent.ACTION_CALL);

        callIntent.setData(Uri.parse("tel:"+ phoneNumber));

        startActivity(callIntent);

    }
}
