/*
 * Runs the logged-in candidate's home screen. Six buttons share one click listener that opens
 * other activities, and onStart sends the user to login when no stored user info is found. The
 * back button and the action-bar home item both open a quit dialog. The logout button asks for
 * confirmation, then clears two stored preference keys and returns to login. As a version-check
 * listener, a true response shows a non-cancelable update dialog. Two private helpers build an A4
 * landscape receipt PDF with iText in the receipt folder and open the app's external storage
 * folder in a file viewer.
 */
package bf.econcours.www.econcours;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import bf.econcours.www.utils.Params;
import bf.econcours.www.utils.PdfTableUtils;
import bf.econcours.www.utils.Tools;
import bf.econcours.www.utils.WSCallerVersionListener;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class IdentiteCandidat extends AppCompatActivity implements WSCallerVersionListener{

    Tools tools;
    /**
     * The navigation buttons are looked up in onCreate after setContentView, and all of them are
     * bound to the same Click listener.
     */
    private Button acceuil, inscription, questionsreponses, profil, recipices, deconnexion  ;
    /**
     * Read only by the update dialog's cancel button: while true, declining the update finishes
     * this activity. It starts true and nothing in this class changes it.
     */
    boolean isForceUpdate = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identite_candidat);
        // Turns on the up arrow in the action bar. Its press arrives in onOptionsItemSelected as
        // android.R.id.home, which opens the quit dialog instead of navigating up.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // findViewById must run after setContentView; if an id were missing from the layout, the
        // returned null would make the setOnClickListener calls below throw.
        acceuil = (Button) findViewById(R.id.btnacceuil);
        inscription = (Button)findViewById( R.id.btninscription );
        questionsreponses = (Button) findViewById(R.id.btnquestion);
        profil = (Button) findViewById(R.id.btnprofil);
        recipices = (Button) findViewById(R.id.btnrecipices);
        deconnexion = (Button)findViewById( R.id.btndeconnexion );


        // Every button gets the same listener, which tells them apart by view id.
        acceuil.setOnClickListener(Click);
        inscription.setOnClickListener(Click);
        questionsreponses.setOnClickListener(Click);
        profil.setOnClickListener(Click);
        recipices.setOnClickListener(Click);
        deconnexion.setOnClickListener(Click);

    }

    /**
     * This field initializer runs when the activity object is constructed, so the listener already
     * exists when onCreate assigns it. The id checks are separate ifs, but a view has a single id,
     * so at most one branch runs per click.
     */
    View.OnClickListener Click =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
         if (v.getId() == R.id.btnacceuil )
             {
            Intent intent = new Intent(getApplicationContext(),EconcoursActivity.class);
           startActivity(intent);
             }

            if (v.getId()== R.id.btninscription)


            {
                // Either way the categories screen opens. When Tools.isConnected reports no
                // connection, a short failure toast is also shown after starting it.
                if(Tools.isConnected(getApplicationContext())){
                    Intent intent = new Intent(getApplicationContext(),CategorieConcoursOuvert.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getApplicationContext(),CategorieConcoursOuvert.class);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(),"Echec connexion veuillez réessayer",Toast.LENGTH_SHORT).show();
                }



        }
        if (v.getId() == R.id.btnquestion)
        {

            Intent intent = new Intent(getApplicationContext(),QuestionReponseActivity.class);
            startActivity(intent);
        }

        if (v.getId()== R.id.btnprofil)
        {
            Intent intent = new Intent(getApplicationContext(),EditProfil.class);

            startActivity( intent );
        }
         if (v.getId()== R.id.btnrecipices)
         {
             Intent intent = new Intent( getApplicationContext(),ListeInscriptionActivity.class );

             startActivity(intent);
         }
         // Logout is not immediate; deconnexion() first asks for confirmation in a dialog.
         if( v.getId() == R.id.btndeconnexion )
                {
                    deconnexion();
                }



     }
    };
    /**
     * Runs each time the activity becomes visible, so returning here after the user key was
     * removed also redirects. This activity is not finished, so it stays in the back stack under
     * the login screen.
     */
    @Override
    protected void onStart() {
        //Redirection vers la connexion si aucun utilisateur n'est enregistre
        if(!Tools.containsKey("KEY_INFO_USER")){
            startActivity(new Intent(getApplicationContext(),LoginActivity.class));
        }
        super.onStart();
    }
    /**
     * Lays out a receipt as three tables plus centered and justified paragraphs, written top to
     * bottom into an A4 landscape PDF. iText and file errors are reported only as toasts.
     */
    private void createPdf(String recipisse){
        // Below API 23 the manifest grant applies, so the runtime check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Demander aux utilisateurs la permission d'ecrire sur le stockage
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                String[] PERMISSIONS = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // requestPermissions only shows the prompt and returns at once, with request code
                // 1; this method carries on to the file writing without waiting for the answer.
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            }
        }
        //creation du dossier
        File pdfFolder = new File(Params.FOLDER_RECIPISSE_NAME);
        // mkdirs also creates any missing parent folders; it runs only when the folder is absent.
        if(!pdfFolder.exists()){
            pdfFolder.mkdirs();
        }



        //nom du fichier
        String filename = Params.FOLDER_RECIPISSE_NAME+"/"+"test.pdf";
        // creation d'un document au format A4 paysage
        Document pdfDoccument = new Document(PageSize.A4.rotate());
        // The file name is fixed, so each run replaces the file left at that path by the previous
        // one.
        File myFile = new File(filename);

        //creation d'une table et ajout de lignes et de colonnes
        /*----------------------------------------debut Table 01-----------------------------------*/
        try{


            // The writer must be attached before open(), because open() starts streaming the PDF
            // into the FileOutputStream created here.
            PdfWriter.getInstance(pdfDoccument,new FileOutputStream(myFile));
            pdfDoccument.open();
            pdfDoccument.addCreationDate();
            pdfDoccument.addAuthor("E-CONCOURS");
           pdfDoccument.addCreator("E-CONCOURS");

            /* Creation d'une table*/
            PdfPTable tablecentre = new PdfPTable(2);
            //pourcentage de la largeur de la page utilisees par la table
            tablecentre.setWidthPercentage(98);
           /* Creation de la cellule*/
            PdfPCell cellule1    = new PdfPCell();
            cellule1.setBorder(0);
            // The arguments are text, font size, a style code and a colour, passed to
            // PdfTableUtils.createTexte; this file uses style codes 0, 1 and 2.
            Chunk titre1 = PdfTableUtils.createTexte("MINISTERE DE LA FONCTION PUBLIQUE, \nDU TRAVAIL ET DE LA PROTECTION SOCIALE \n -----------------------",12,1, BaseColor.BLACK);
            Paragraph titre1Paragraph = new Paragraph(titre1);
            //style=====================================================================================
            //Text alignement
            titre1Paragraph.setAlignment(Element.ALIGN_CENTER);//Stylage du texte
            //ajout du titre a la cellule
            cellule1.addElement(titre1Paragraph);
            //fin titre===============================================================================
            //ajout de la cellule au tableau
            tablecentre.addCell(cellule1);

            //creation de la deuxieme cellule
            PdfPCell cellule2 = new PdfPCell();

            //styles
            cellule2.setBorder(0);
            // Content goes in through addElement, so iText lays it out by each paragraph's own
            // alignment, set to centered just below, rather than by this cell setting.
            cellule2.setHorizontalAlignment(Element.ALIGN_RIGHT);

            //titre 2
            Chunk titre2= PdfTableUtils.createTexte("BURKINA FASO \nUnité-Progrès-Justice \n ",12,1, BaseColor.BLACK);
            Paragraph titre2Paragraph = new Paragraph(titre2);
            titre2Paragraph.setAlignment(Element.ALIGN_CENTER);
            //ajout du titre a la deuxieme cellule
            cellule2.addElement(titre2Paragraph);
            //ajout de la cellule au table



            tablecentre.addCell(cellule2);
            pdfDoccument.add(tablecentre);
         /*--------------------------------------fin Table 01---------------------------------------*/
            //saut de ligne
             PdfTableUtils.sauterDe(2,pdfDoccument);

            /*----------------------------------------debut Table 02-----------------------------------*/
            //creation de la t table 02
            PdfPTable tableinfo1 =new PdfPTable(2);
            // At 75% width the table is narrower than the page, and it is centred, which is the
            // PdfPTable default.
            tableinfo1.setWidthPercentage(75);

            //creation de la premiere cellule du tab
            PdfPCell cell = new PdfPCell();
            cell.setBorder(0);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            // The label and value chunks go into one paragraph so they flow on the same line, the
            // label with style 1 and the value with style 0.
            Chunk centre = PdfTableUtils.createTexte("CENTRE DE : ", 12,  1,BaseColor.BLACK);
            Paragraph centreParagraph = new Paragraph(centre);
            Chunk chunk = PdfTableUtils.createTexte("DEDOUGOU",12,0,BaseColor.BLACK);
            centreParagraph.add(chunk);
            cell.addElement(centreParagraph);
            tableinfo1.addCell(cell);

            //creation de la deuxieme cellule
            PdfPCell cell2 = new PdfPCell();
            cell2.setBorder(0);
            // As in the header, the paragraphs in this cell set their own right alignment, and
            // that is what positions them.
            cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            //contenu de la deuxieme cellule
            Chunk recipisseLabel  = PdfTableUtils.createTexte("N° récépissé : ", 12, 0, BaseColor.BLACK);
            Paragraph recipisseParagraph = new Paragraph(recipisseLabel);
            Chunk recipisseValue  = PdfTableUtils.createTexte("00000000", 12 ,1, BaseColor.BLACK);
            recipisseParagraph.add(recipisseValue);
            recipisseParagraph.setAlignment(Element.ALIGN_RIGHT);
            cell2.addElement(recipisseParagraph);

            // Each line of the right-hand cell follows the same pattern: a label chunk, a value
            // chunk appended to the same paragraph, and right alignment.
            Chunk codeSms  = PdfTableUtils.createTexte("Code sms du concours : ", 12, 0, BaseColor.BLACK);
            Paragraph codesmsParagraph = new Paragraph(codeSms);
            Chunk codeSmsValue  = PdfTableUtils.createTexte("0009", 12 ,1, BaseColor.BLACK);
            codesmsParagraph.add(codeSmsValue);
            codesmsParagraph.setAlignment(Element.ALIGN_RIGHT);
            cell2.addElement(codesmsParagraph);

            Chunk num  = PdfTableUtils.createTexte("N°envoi sms : ", 12, 0, BaseColor.BLACK);
            Paragraph numParagraph = new Paragraph(num);
            Chunk numValue  = PdfTableUtils.createTexte("312", 12 ,1, BaseColor.BLACK);
            numParagraph.add(numValue);
            numParagraph.setAlignment(Element.ALIGN_RIGHT);
            cell2.addElement(numParagraph);

            Chunk siteweb  = PdfTableUtils.createTexte("Site web : www.econcours.gov.bf", 12, 0, BaseColor.BLACK);
            Paragraph siteParagraph = new Paragraph(siteweb);
            siteParagraph.setAlignment(Element.ALIGN_RIGHT);
            cell2.addElement(siteParagraph);
            //Ajout de la 2ieme cellule
            tableinfo1.addCell(cell2);
            //Ajout de la table au document
            pdfDoccument.add(tableinfo1);
            /*----------------------------------------fin Table 02-----------------------------------*/
            PdfTableUtils.sauterDe(1,pdfDoccument);


            /*------------------------Debut du details du concours------------------------------------*/
            Chunk concours = PdfTableUtils.createTexte("Concours direct de recrutement de cinq (5) Admin civile, session 2019", 12, 1, BaseColor.BLACK);
            // The competition title sits outside any table as a centered paragraph between the two
            // information tables.
            Paragraph concoursTitle = new Paragraph(concours);
            concoursTitle.setAlignment(Element.ALIGN_CENTER);
            pdfDoccument.add(concoursTitle);

            /*------------------------saut d'une ligne------------------------------------------------*/
            PdfTableUtils.sauterDe(1,pdfDoccument);
            /*----------------------------------------debut Table 03-----------------------------------*/
            PdfPTable detailsinfo= new PdfPTable(1);
            // A single column holding one borderless cell; the identity lines are stacked in that
            // cell in the order they are added.
            detailsinfo.setWidthPercentage(75);
            PdfPCell cellInfo= new PdfPCell();
            cellInfo.setBorder(0);

            Chunk nom = PdfTableUtils.createTexte("Nom et prénom(s) : ", 12, 0, BaseColor.BLACK);
            Paragraph nompParagraph= new Paragraph(nom);
            Chunk nomValue= PdfTableUtils.createTexte("nom prenom", 12, 0, BaseColor.BLACK);
            nompParagraph.add(nomValue);
            // ALIGN_JUSTIFIED stretches only lines that wrap, never a paragraph's last line, so a
            // one-line entry like this one renders left-aligned.
            nompParagraph.setAlignment(Element.ALIGN_JUSTIFIED);
            cellInfo.addElement(nompParagraph);

            Chunk date = PdfTableUtils.createTexte("Date de naissance : ", 12,0, BaseColor.BLACK);
            Paragraph dateParagraph= new Paragraph(date);
            Chunk dateVAlue= PdfTableUtils.createTexte("date naissance", 12, 0, BaseColor.BLACK);
            dateParagraph.add(dateVAlue);
            // The leading space keeps this label apart from the date value before it, since both
            // share one paragraph and line.
            Chunk lieu = PdfTableUtils.createTexte(" Lieu de naissance : ", 12,0, BaseColor.BLACK);
            dateParagraph.add(lieu);
            Chunk lieuValue= PdfTableUtils.createTexte("lieuNaissance", 12, 0, BaseColor.BLACK);
            dateParagraph.add(lieuValue);
            dateParagraph.setAlignment(Element.ALIGN_JUSTIFIED);
            cellInfo.addElement(dateParagraph);

            Chunk sexe = PdfTableUtils.createTexte("Sexe: ", 12,0, BaseColor.BLACK);
            Paragraph sexeParagraph= new Paragraph(sexe);
            Chunk sexeValue= PdfTableUtils.createTexte("sexe", 12, 0, BaseColor.BLACK);
            sexeParagraph.add(sexeValue);
            // No alignment is set for this paragraph, so it uses the default left alignment.
            cellInfo.addElement(sexeParagraph);

            Chunk cnib = PdfTableUtils.createTexte(" N° CNIB : ", 12,0,BaseColor.BLACK);
           Paragraph  cnibParagraph= new Paragraph(cnib);
           Chunk cnibValue= PdfTableUtils.createTexte("numero CNIB", 12,0, BaseColor.BLACK);
           cnibParagraph.add(cnibValue);
            // " du " joins the CNIB number and its delivery date into a single line.
            Chunk delivrance = PdfTableUtils.createTexte(" du ", 12,0,BaseColor.BLACK);
            cnibParagraph.add(delivrance);
            Chunk delivranceValue= PdfTableUtils.createTexte("date delivre cnib", 12, 0, BaseColor.BLACK);
            cnibParagraph.add(delivranceValue);
            cnibParagraph.setAlignment(Element.ALIGN_JUSTIFIED);
            cellInfo.addElement(cnibParagraph);

            Chunk tel = PdfTableUtils.createTexte("Téléphone : ", 12,0, BaseColor.BLACK);
            Paragraph telParagraph= new Paragraph(tel);
            Chunk telValue= PdfTableUtils.createTexte("telephone", 12,0,BaseColor.BLACK);
            telParagraph.add(telValue);
            telParagraph.setAlignment(Element.ALIGN_JUSTIFIED);
            cellInfo.addElement(telParagraph);


            Chunk email = PdfTableUtils.createTexte("E-mail : ", 12, 0,BaseColor.BLACK);
            Paragraph emailParagraph= new Paragraph(email);
            Chunk emailValue = PdfTableUtils.createTexte("email", 12, 0, BaseColor.BLACK);
            emailParagraph.add(emailValue);
            emailParagraph.setAlignment(Element.ALIGN_JUSTIFIED);
            cellInfo.addElement(emailParagraph);

            Chunk recep = PdfTableUtils.createTexte("Date de délivrance du récépissé : ", 12,  0,BaseColor.BLACK);
            Paragraph recepParagraph= new Paragraph(recep);
            Chunk recepValue= PdfTableUtils.createTexte("date delivrance recipisser", 12,0,BaseColor.BLACK);
            recepParagraph.add(recepValue);
            recepParagraph.setAlignment(Element.ALIGN_JUSTIFIED);
            cellInfo.addElement(recepParagraph);

            detailsinfo.addCell(cellInfo);

            pdfDoccument.add(detailsinfo);


            PdfTableUtils.sauterDe(2, pdfDoccument);


            /*-------------------------------------conditionDepot-----------------------------------*/
            Chunk condidtionDepot =PdfTableUtils.createTexte("condition depot",10, 2, BaseColor.BLACK);
            Paragraph condidtionDepotparagraph= new Paragraph(condidtionDepot);
           condidtionDepotparagraph.setAlignment(Element.ALIGN_JUSTIFIED);
            pdfDoccument.add(condidtionDepotparagraph);

            PdfTableUtils.sauterDe(2,pdfDoccument);


            /*----------Fin du premiere document-----------------------------*/

            Chunk ecidence = PdfTableUtils.createTexte("Récépissé délivré par la plateforme E-concours", 12, 2, BaseColor.BLACK);
           Paragraph evidenceParagraph = new Paragraph(ecidence);
           evidenceParagraph.setAlignment(Element.ALIGN_CENTER);
          pdfDoccument.add(evidenceParagraph);
           // close() finishes the PDF structure and closes the output stream; the file on disk is
           // a complete PDF only once this line runs.
           pdfDoccument.close();

        } catch (FileNotFoundException e) {
            // FileOutputStream throws this when the path cannot be opened for writing;
            // DocumentException comes from the iText add calls.
            Toast.makeText(getApplicationContext(),"fichier introuvable", Toast.LENGTH_LONG).show();
        } catch (DocumentException e) {
            Toast.makeText(getApplicationContext(),"document intouvable", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks before leaving. OK finishes this activity and brings the home launcher forward, which
     * puts the app in the background. Cancel does nothing beyond the automatic dismissal.
     */
    private void quitterActivity()
    {
        // The dialog shows the custom quitter layout together with the title, icon and message set
        // on the builder.
        View view = LayoutInflater.from(this).inflate(R.layout.quitter,null);
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setView(view);
        builder.setIcon( R.mipmap.ic_launcher );
        builder.setTitle( "Quitter" );
        builder.setMessage("Voulez vous vraiment quitter econcours?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                Intent intent = new Intent( Intent.ACTION_MAIN);
                intent.addCategory( Intent.CATEGORY_HOME);
                // FLAG_ACTIVITY_NEW_TASK starts the launcher in its own task instead of stacking
                // it on this app's task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Dialog buttons dismiss the dialog on their own, so an empty listener just closes it.
        builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
    /**
     * Confirms logout, then removes the stored user key and the saved form key. KEY_INFO_USER is
     * the key onStart checks, so after removal any return to a screen with that check goes back to
     * login.
     */
    private void deconnexion()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.quitter,null);
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setView(view);
        builder.setIcon( R.mipmap.ic_launcher );
        builder.setTitle( "Déconnexion" );
        builder.setMessage("Voulez vous vraiment déconnecter votre compte?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The toast is shown before the keys are removed and the login screen starts.
                Toast.makeText(getApplicationContext(),R.string.deconnexionMsg,Toast.LENGTH_SHORT).show();
                Tools.removePreferences("KEY_INFO_USER");
                Tools.removePreferences("info_form");
                Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                startActivity(intent);
                // finish() removes this screen so the back button on the login screen does not
                // return to it.
                finish();
            }
        });
        builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
    /**
     * Opens the app's econcours folder under external storage with a generic ACTION_VIEW of any
     * type.
     */
    private void openDirectory(String recipisse){
        Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory()+"/econcours/");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri,"*/*");
        // resolveActivityInfo returns null when no installed app can handle the intent; checking
        // first avoids calling startActivity with nothing to receive it, and the user is asked to
        // get a file explorer instead.
        if(intent.resolveActivityInfo(getPackageManager(),0)!=null){
            startActivity(intent);
        }
        else{
            Toast.makeText(getApplicationContext(),"telecharger un explorateur de fichier",Toast.LENGTH_LONG).show();
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource is inflated into the action bar; the super call returns true, so the
        // menu is shown.
        getMenuInflater().inflate(R.menu.menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id= item.getItemId();
        // android.R.id.home is the up arrow enabled in onCreate. The quit dialog opens, and super
        // still runs for every item.
        if(id==android.R.id.home){
            quitterActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        quitterActivity();
    }

    @Override
    public void onGetResponse(boolean res) {
        // Only true tells of an update and opens the update dialog.
        if(res){
            Toast.makeText(getApplicationContext(),"mise à jour disponible",Toast.LENGTH_LONG).show();
            showUpdateDialog();
        }
    }
    /**
     * setCancelable(false) stops Back and outside taps from closing the dialog, so the user must
     * choose one of its two buttons.
     */
    public void showUpdateDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.app_name));
        alertDialogBuilder
                .setMessage("Mis à jour")
                .setCancelable(false)
                .setPositiveButton("mettre à jour",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The store address is built from getPackageName(), so it opens
                                // the listing of this same app.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                dialog.cancel();
                            }
                        })
                .setNegativeButton("Annuler", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // isForceUpdate starts true, so declining the update finishes the
                        // activity; the dialog itself is dismissed in either case.
                        if(isForceUpdate){
                            finish();
                        }
                        dialog.dismiss();

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

}
