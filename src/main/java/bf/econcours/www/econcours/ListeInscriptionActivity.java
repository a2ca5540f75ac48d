/*
 * Lists a candidate's competition registrations from a web service and writes a PDF receipt for
 * the one the user opens. onCreate starts ListeInscriptionTask. The task reads the stored
 * candidate's CNIB number from preferences, posts it through getHttpResponse on a background
 * thread, and fills the ListView with a ChargerListeInscription adapter built from the returned
 * JSON array. Tapping a row passes its JSON object to getdetail, which fills a details dialog and
 * calls createPdf to write the receipt under Params.FOLDER_RECIPISSE_NAME. The dialog's receipt
 * button opens a file picker in that folder, and onActivityResult hands the chosen file to a PDF
 * viewer.
 */
package bf.econcours.www.econcours;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bf.econcours.www.utils.NombreUtils;
import bf.econcours.www.utils.Params;
import bf.econcours.www.utils.PdfTableUtils;
import bf.econcours.www.utils.StringUtils;
import bf.econcours.www.utils.Tools;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.Barcode128;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;

public class ListeInscriptionActivity extends AppCompatActivity {
    ListView liste;
    /**
     * Assigned only after a load returns a usable array; the row click handler reads items from
     * it, and rows exist only once it is set on the list.
     */
    ChargerListeInscription adapter;
    /**
     * CNIB number sent as the "cnib" form field; it stays empty until stored user info parses, and
     * keeps its last value across refreshes.
     */
    String cnibValue="";
    String idConcours=null;
    /**
     * Request code for the file picker; onActivityResult acts only on results carrying this value.
     */
    private static final int EX_FILE_PICKER_RESULT = 0;
   /**
    * Shared panel for failed or empty loads: onPostExecute shows it, and the refresh link hides it
    * before loading again.
    */
   LinearLayout layoutNoConnexion;
       TextView noConnexionText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liste_inscription);
        this.liste=(ListView)findViewById(R.id.id_listeinscriptions);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.layoutNoConnexion=(LinearLayout)findViewById(R.id.id_home_noconnexion);
        this.noConnexionText=(TextView)findViewById(R.id.id_texte_no_connexion);
        TextView vRafraichir=(TextView)findViewById(R.id.id_home_refresh);
        vRafraichir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the panel first means it comes back only if the new load fails or finds
                // nothing.
                layoutNoConnexion.setVisibility(View.GONE);
                new ListeInscriptionTask().execute();
            }
        });

        this.liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's JSON object goes to getdetail, so the adapter must already be set,
                // which holds once rows are shown.
                getdetail(adapter.getItem(position));
            }
        });
        // First load runs as soon as the views and listeners are in place.
        new ListeInscriptionTask().execute();

    }
    class ListeInscriptionTask extends AsyncTask<String, String, String> {
        RequestBody requestBody;
        JSONArray fichier = null;
        /**
         * Each execute() uses a new task instance, so each load gets its own progress dialog tied
         * to this activity.
         */
        ProgressDialog progressBar = new ProgressDialog(ListeInscriptionActivity.this);
        @Override
        protected void onPreExecute() {
            progressBar.setMessage(getResources().getString(R.string.progressMessage));
            progressBar.show();
            super.onPreExecute();
            try {
                // If the stored user info does not parse, cnibValue keeps its previous value,
                // which is empty on the first load.
                JSONObject jo = new JSONObject(Tools.getFromPreferences(ListeInscriptionActivity.this.getApplicationContext(), "KEY_INFO_USER"));
                cnibValue = jo.optString("numCnib");
            } catch (JSONException e) {
            }
            // The body is built on the UI thread before doInBackground starts and carries a single
            // field; with no stored info it sends an empty cnib.
            requestBody = new FormBody.Builder()
                    .add("cnib", cnibValue)
                    .build();


        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread, which getHttpResponse needs because OkHttp's execute()
            // blocks until the response arrives.
            return getHttpResponse(Tools.ROOT_URL + "econcourswebservice/webresources/inscriptionService/inscriptionData", requestBody);
        }


        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing so the dialog closes on every outcome, including the catch
            // path.
            progressBar.dismiss();
            try {
                // The "0" returned on a network failure, and any body that is not a JSON array,
                // throw here and go to the catch block.
                fichier = new JSONArray(result);
                // A valid but empty array means the server answered and the candidate has no
                // registration, so a red centred message replaces the list.
                if(fichier.length()==0){
                    noConnexionText.setTextColor(Color.RED);
                    noConnexionText.setGravity(Gravity.CENTER_HORIZONTAL);
                   noConnexionText.setTextSize(15);
                    noConnexionText.setText("Aucune inscription trouv\u00e9e pour ce candidat Veuillez vous inscrire");
                    layoutNoConnexion.setVisibility(View.VISIBLE);
                }else if (fichier != null && fichier.getJSONObject(0) != null && fichier.getJSONObject(0).getString("recepisse") != null) {
                        adapter = new ChargerListeInscription(ListeInscriptionActivity.this, fichier);
                        liste.setAdapter(adapter);

                }else {
                    layoutNoConnexion.setVisibility(View.VISIBLE);
                    noConnexionText.setText("Aucune inscription trouv\u00e9e pour ce candidat");

                }
            } catch (Exception e) {
                // The panel shows whatever text noConnexionText already holds, from the layout or
                // from an earlier run.
                layoutNoConnexion.setVisibility(View.VISIBLE);

            }
            super.onPostExecute(result);
        }

    }
    /**
     * Synchronous form POST that builds a new client on each call; it must not run on the main
     * thread.
     */
    public String getHttpResponse(String url, RequestBody requestBody) {
        OkHttpClient client = new OkHttpClient();
        // Connect and write are capped at 20 seconds each; the read timeout is not set here, so
        // OkHttp's default applies.
        client = client.newBuilder().connectTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().addHeader("Content-Type", "application/x-www-form-urlencoded")
                .url(url)
                .post(requestBody)
                .build();
        try {
            Response response = client.newCall(request).execute();
            // The body is returned whatever the HTTP status, so an error page reaches
            // onPostExecute and fails JSON parsing there.
            return response.body().string();

        } catch (IOException e) {
            // "0" is the failure marker; it is not a JSON array, so the caller treats it as a
            // failed load.
            return "0";
        }
    }
   /**
    * Every field is read with optString, so a missing key gives an empty string rather than an
    * exception.
    */
   public void getdetail(JSONObject test) {


       String idInscription=test.optString("idInscription");
       String idConcours=test.optString("idConcours");
       String libellConcours=test.optString("libelleConcours");
       String centre=test.optString("libelleCentre");
       String recepisse= test.optString("recepisse");
       String codeCentre=test.optString("codeCentre");
       String annee=test.optString("annee");
       String codeSms=test.optString("codeSms");
       String numenvoiSms=test.optString("NumEnvoiSms");
       String nom= test.optString("nom");
       String prenom=test.optString("prenom");
       String dateNaissance=test.optString("dateNaissance");
       String paysNaissance=test.optString("paysNaissance");
       String villenaissance=test.optString("lieuNaissance");
       String sexe=test.optString("sexe");
       String conditionDepotCentre=test.optString("conditionDepotCentre");
       String conditionDepotRegion=test.optString("conditionDepotRegion");
       String dateCnib=test.optString("dateDelivreCnib");
       String numCnib=test.optString("numeroCnib");
       String telephone= test.optString("tel");
        String email=test.optString("mail");
       String dateRecepisse= test.optString("dateRecepisse");
       String region=test.optString("region");
       // Must hold an integer string, because createPdf parses it to print the number of posts.
       String nbrRetenus=test.optString("nbPoste");
       // Despite its name, this holds "lbPoste", the label createPdf prints after the post count;
       // the dialog shows libellConcours, taken from "libelleConcours".
       String libelleConcours=test.optString("lbPoste");
       AlertDialog.Builder builder = new AlertDialog.Builder(ListeInscriptionActivity.this);
       // Get the layout inflater
       LayoutInflater inflater = getLayoutInflater();
       View vueR=inflater.inflate(R.layout.detail_inscription, null);
       builder.setView(vueR);
       builder.setTitle("informations concours");

       TextView vnom=(TextView)vueR.findViewById(R.id.id_nom);
       TextView vprenom=(TextView)vueR.findViewById(R.id.id_prenom);
       TextView vIntituleConcours=(TextView)vueR.findViewById(R.id.id_concours);
       TextView vcentre =(TextView)vueR.findViewById(R.id.id_centre);
       TextView vdateNaissance=(TextView)vueR.findViewById(R.id.id_dateNaissance);
       TextView vVillenaissance=(TextView)vueR.findViewById(R.id.id_paysNaissance);
       TextView vlieuNaissance=(TextView)vueR.findViewById(R.id.id_villeVillage);
        TextView vNumCnib=(TextView)vueR.findViewById(R.id.id_numeroCinib);
        TextView vDateCnib=(TextView)vueR.findViewById(R.id.id_dateCnib);
       TextView vRegion=(TextView)vueR.findViewById(R.id.id_region);
       TextView vSexe=(TextView)vueR.findViewById(R.id.id_sexe);
       TextView vtellephone=(TextView)vueR.findViewById(R.id.id_telephone);
       TextView vEmail=(TextView)vueR.findViewById(R.id.id_email);
       // optString turns a JSON null into the text "null"; blanking it keeps that word out of both
       // the dialog and the PDF, since createPdf receives the updated value.
       if(email.equalsIgnoreCase("null")) {
           email="";
       }
       vnom.setText(nom);
       vprenom.setText(prenom);

       vcentre.setText(centre);
     vIntituleConcours.setText(libellConcours);
       vdateNaissance.setText(dateNaissance);
    vlieuNaissance.setText(villenaissance);
        vVillenaissance.setText(paysNaissance);
           // The country is filled in but its view is hidden, so the dialog shows only the town.
           vVillenaissance.setVisibility(View.GONE);
       vRegion.setText(region);
      vNumCnib.setText(numCnib);
       vDateCnib.setText(dateCnib);
       vSexe.setText(sexe);
      vtellephone.setText(telephone);
       vEmail.setText(email);
       // The receipt is written on the UI thread before the dialog appears, each time details are
       // opened, and it overwrites any earlier file with the same receipt number.
       createPdf(idInscription,centre,recepisse,codeCentre,annee,codeSms,numenvoiSms,nom,prenom,dateNaissance,paysNaissance,villenaissance,sexe,numCnib,dateCnib,telephone,email,dateRecepisse,conditionDepotCentre,conditionDepotRegion,region,nbrRetenus,libelleConcours);


       builder.setPositiveButton("Recipiss\u00e9", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
               ExFilePicker exFilePicker = new ExFilePicker();
           // Starts browsing in the folder createPdf writes to; the chosen file comes back through
           // onActivityResult with EX_FILE_PICKER_RESULT.
           exFilePicker.setStartDirectory(Params.FOLDER_RECIPISSE_NAME);
               exFilePicker.start(ListeInscriptionActivity.this, EX_FILE_PICKER_RESULT);
           }
       });

       builder.setNegativeButton("Fermer", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
               dialog.cancel();


           }
       });
       builder.show();


   }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked; a cancel is only filtered out by the null or empty result
        // test below.
        if (requestCode == EX_FILE_PICKER_RESULT) {

            ExFilePickerResult result = ExFilePickerResult.getFromIntent(data);
            if (result != null && result.getCount() > 0) {
                String name;
                // Only the first selected name is used, even if several are picked.
                name=result.getNames().get(0);
                String path = result.getPath();
                // Path and name are joined with no separator added, so the full path depends on
                // the form of getPath().
                File file=new File(path+name);
                Toast.makeText(this,path+name, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                // NO_HISTORY keeps the viewer out of the back stack, so returning lands on this
                // list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // The chooser lets the user pick among installed PDF viewers; with none,
                // startActivity throws and a toast asks for one.
                Intent target = Intent.createChooser(intent, "Open File");
                try {
                    startActivity(target);
                } catch (ActivityNotFoundException e) {
                    // Instruct the user to install a PDF reader
                    Toast.makeText(this,"Veuillez installer un lecteur de fichier  PDF sur votre appareil", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * annee is printed as the session. nbrRetenus ("nbPoste") must parse as an int, because
     * Integer.parseInt below is outside the two caught exception types.
     */
    private void createPdf(String  idInscription,String centreConcours,String numeroRecepisse,String codeCentre,String annee,String codeSms,String NumenvoiSms,
                           String nom,String prenom,String dateNaissance,String pays,String lieuNaissance,
                           String sexe,String numeroCnib,String dateDelivreCnib,String telephone,String email,
                           String dateRecepisse,String dGrhCondition,String ddfpCondition,String nomRegion,
                           String nbrRetenus,String lbl_concours) {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progressMessage));
        progressDialog.show();
        // From API 23 on, storage write needs a runtime grant. The request is answered
        // asynchronously, so this run does not wait; a write refused now surfaces as the
        // FileNotFoundException handled below.
        if (Build.VERSION.SDK_INT >= 23) {
            // Marshmallow+
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,},1);

            }
        }

        // The receipt folder is created on demand; the mkdirs result is not checked, and a failure
        // shows up when the file is opened.
        File folder = new File(Params.FOLDER_RECIPISSE_NAME);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // For receipt number "AB1234" this gives FOLDER_RECIPISSE_NAME + "/recepisseAB1234.pdf";
        // the same number always maps to the same file.
        String path=Params.FOLDER_RECIPISSE_NAME+"/recepisse"+numeroRecepisse+".pdf";
        // Landscape A4, so the 98% and 75% table widths below are fractions of the wide page.
        Document document=new Document(PageSize.A4.rotate());

        File fichier=new File(path);
        try {
            PdfWriter docWriter=PdfWriter.getInstance(document, new FileOutputStream(fichier));
            document.open();
            document.addCreationDate();
            document.addAuthor("E-CONCOURS");
            document.addCreator("E-CONCOURS");
            // Two borderless cells place the ministry header on the left and the country heading
            // on the right.
            PdfPTable headTable=new PdfPTable(2);
            headTable.setWidthPercentage(98);
            PdfPCell left= new PdfPCell();
            left.setBorder(0);
            Chunk chunkHeader= PdfTableUtils.createTexte("MINISTERE DE LA FONCTION PUBLIQUE, \nDU TRAVAIL ET DE LA PROTECTION SOCIALE \n -----------------------",12, Font.BOLD,BaseColor.BLACK);
            Paragraph pHeader=new Paragraph(chunkHeader);
            pHeader.setAlignment(Paragraph.ALIGN_CENTER);
            left.addElement(pHeader);
            headTable.addCell(left);

            PdfPCell right=new PdfPCell();
            right.setBorder(0);
            right.setHorizontalAlignment(Element.ALIGN_RIGHT);
            Chunk chunkHeaderRight=PdfTableUtils.createTexte("BURKINA FASO \nUnit\u00e9-Progr\u00e8s-Justice \n ",12,Font.BOLD,BaseColor.BLACK);
            Paragraph pr=new Paragraph(chunkHeaderRight);
            pr.setAlignment(Paragraph.ALIGN_CENTER);
            right.addElement(pr);
            headTable.addCell(right);
            document.add(headTable);
            PdfTableUtils.sauterDe(2, document);//saut de ligne
            //corp page
            PdfPTable corpPremier=new PdfPTable(2);
            corpPremier.setWidthPercentage(75);

            PdfPCell corpLeft=new PdfPCell();
            corpLeft.setBorder(0);
            corpLeft.setVerticalAlignment(Element.ALIGN_TOP);
            Chunk cble= PdfTableUtils.createTexte("CENTRE DE : ",12, Font.BOLD,BaseColor.BLACK);
            Paragraph cb=new Paragraph(cble);
            // Code and name are joined with a dash and the name upper-cased, e.g. "03" and
            // "Koudougou" give "03-KOUDOUGOU".
            Chunk cd = PdfTableUtils.createTexte(codeCentre+"-" +centreConcours.toUpperCase(),12,Font.NORMAL, BaseColor.BLACK);
            cb.add(cd);
            corpLeft.addElement(cb);
            corpPremier.addCell(corpLeft);

            PdfPCell corpRight=new PdfPCell();
            corpRight.setBorder(0);
            corpRight.setHorizontalAlignment(Element.ALIGN_RIGHT);
            Chunk rble= PdfTableUtils.createTexte("N\u00b0 r\u00e9c\u00e9piss\u00e9 : ",12, Font.NORMAL,BaseColor.BLACK);
            Paragraph rb=new Paragraph(rble);
            String unSix=numeroRecepisse;
            // Only the first six characters are printed: "12345678" prints as "123456", while
            // "1234" prints unchanged.
            if(numeroRecepisse.length()>6)
            {
                unSix=numeroRecepisse.substring(0,6);
            }
            Chunk rc = PdfTableUtils.createTexte(unSix,12,Font.BOLD, BaseColor.BLACK);
            rb.add(rc);
            rb.setAlignment(Element.ALIGN_RIGHT);
            corpRight.addElement(rb);
            Chunk codesmsTxt= PdfTableUtils.createTexte("Code sms du concours : ",12,Font.NORMAL,BaseColor.BLACK);
            Paragraph codebeb=new Paragraph(codesmsTxt);
            Chunk codeSMSbb=PdfTableUtils.createTexte(codeSms,12,Font.BOLD,BaseColor.BLACK);
            codebeb.add(codeSMSbb);
            codebeb.setAlignment(Element.ALIGN_RIGHT);
            corpRight.addElement(codebeb);
            Chunk codesmsTxtNum= PdfTableUtils.createTexte("N\u00b0envoi sms : ",12,Font.NORMAL,BaseColor.BLACK);
            Paragraph codeNumbb=new Paragraph(codesmsTxtNum);
            Chunk codeSMSNumbb=PdfTableUtils.createTexte(NumenvoiSms,12,Font.BOLD,BaseColor.BLACK);
            codeNumbb.add(codeSMSNumbb);
            codeNumbb.setAlignment(Element.ALIGN_RIGHT);
            corpRight.addElement(codeNumbb);
            Chunk siteTxt= PdfTableUtils.createTexte("Site web : www.econcours.example",12,Font.NORMAL,BaseColor.BLACK);
            Paragraph sitePgh=new Paragraph(siteTxt);
            sitePgh.setAlignment(Element.ALIGN_RIGHT);
            corpRight.addElement(sitePgh);
            corpPremier.addCell(corpRight);
            document.add(corpPremier);
            PdfTableUtils.sauterDe(1, document);//saut de ligne
            //corp deuxième ligne
            Chunk interest=PdfTableUtils.createTexte("Concours direct de recrutement de "+NombreUtils.toLetters((double) Integer.parseInt(nbrRetenus))+
                    " ("+nbrRetenus+") "+lbl_concours+", session "+annee,12,Font.BOLD,BaseColor.BLACK);
            Paragraph lignInt=new Paragraph(interest);
            lignInt.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(lignInt);
            PdfTableUtils.sauterDe(1, document);//saut de ligne
            //tableau
            PdfPTable tableaukd = new PdfPTable(1);
            tableaukd.setWidthPercentage(75.0f);
            PdfPCell pCell = new PdfPCell();
            pCell.setBorder(0);
            Chunk nomPc = PdfTableUtils.createTexte("Nom et pr\u00e9nom(s) : ", 12, Font.NORMAL, BaseColor.BLACK);
            Paragraph pgh2ss = new Paragraph(nomPc);
            Chunk nomNom = PdfTableUtils.createTexte(nom + " " + prenom, 12, Font.NORMAL, BaseColor.BLACK);
            pgh2ss.add(nomNom);
            pgh2ss.setAlignment(Paragraph.ALIGN_JUSTIFIED);
            pCell.addElement(pgh2ss);
            Chunk nDateNaiss = PdfTableUtils.createTexte("Date de naissance : ", 12, Font.NORMAL, BaseColor.BLACK);
            Paragraph pn = new Paragraph(nDateNaiss);
            Chunk nDaBe = PdfTableUtils.createTexte(dateNaissance, 12, Font.NORMAL, BaseColor.BLACK);
            pn.add(nDaBe);
            Chunk sLieuN = PdfTableUtils.createTexte(" Lieu de naissance : ", 12, Font.NORMAL, BaseColor.BLACK);
            pn.add(sLieuN);
            Chunk sLieuNn = PdfTableUtils.createTexte(lieuNaissance, 12, Font.NORMAL, BaseColor.BLACK);
            pn.add(sLieuNn);
            pn.setAlignment(Paragraph.ALIGN_JUSTIFIED);
            pCell.addElement(pn);
            Chunk sSx = PdfTableUtils.createTexte("Sexe: ", 12, Font.NORMAL, BaseColor.BLACK);
            Paragraph psx = new Paragraph(sSx);
            Chunk sexs = PdfTableUtils.createTexte(sexe, 12, Font.NORMAL, BaseColor.BLACK);
            psx.add(sexs);
            pCell.addElement(psx);
            Chunk scnib = PdfTableUtils.createTexte(" N\u00b0 CNIB : ", 12, Font.NORMAL, BaseColor.BLACK);
            Paragraph scnibPh = new Paragraph(scnib);
            Chunk snumCnib = PdfTableUtils.createTexte(numeroCnib, 12, Font.NORMAL, BaseColor.BLACK);
            scnibPh.add(snumCnib);
            Chunk sdate = PdfTableUtils.createTexte(" du ", 12, Font.NORMAL, BaseColor.BLACK);
            scnibPh.add(sdate);
            Chunk stDateDelivre = PdfTableUtils.createTexte(dateDelivreCnib, 12, Font.NORMAL, BaseColor.BLACK);
            scnibPh.add(stDateDelivre);
            scnibPh.setAlignment(Paragraph.ALIGN_JUSTIFIED);
            pCell.addElement(scnibPh);
            Chunk snumTel = PdfTableUtils.createTexte("T\u00e9l\u00e9phone : ", 12, Font.NORMAL, BaseColor.BLACK);
            Paragraph snumTelPh = new Paragraph(snumTel);
            Chunk semailTtxt2 = PdfTableUtils.createTexte(telephone, 12, Font.NORMAL, BaseColor.BLACK);
            snumTelPh.add(semailTtxt2);
            snumTelPh.setAlignment(Paragraph.ALIGN_JUSTIFIED);
            pCell.addElement(snumTelPh);
            Chunk stxt = PdfTableUtils.createTexte("E-mail : ", 12, Font.NORMAL, BaseColor.BLACK);
            Paragraph semailTtxtPh = new Paragraph(stxt);
            Chunk semailTtxt1 = PdfTableUtils.createTexte(email, 12, Font.NORMAL, BaseColor.BLACK);
            semailTtxtPh.add(semailTtxt1);
            semailTtxtPh.setAlignment(Paragraph.ALIGN_JUSTIFIED);
            pCell.addElement(semailTtxtPh);
            Chunk sdateRep = PdfTableUtils.createTexte("Date de d\u00e9livrance du r\u00e9c\u00e9piss\u00e9 : ", 12, Font.NORMAL, BaseColor.BLACK);
            Paragraph sdateRepssPh = new Paragraph(sdateRep);
            Chunk sdateRepss = PdfTableUtils.createTexte(dateRecepisse, 12, Font.NORMAL, BaseColor.BLACK);
            sdateRepssPh.add(sdateRepss);
            sdateRepssPh.setAlignment(Paragraph.ALIGN_JUSTIFIED);
            pCell.addElement(sdateRepssPh);
            tableaukd.addCell(pCell);
            document.add(tableaukd);
            PdfTableUtils.sauterDe(2, document);//saut de ligne
            //fin tableau
            Chunk cconditions;
            // Exact, case-sensitive match: only the centre text "OUAGADOUGOU" gets the centre
            // deposit condition; any other value, "Ouagadougou" included, gets the regional
            // condition followed by the region name.
            if(!centreConcours.equals("OUAGADOUGOU")) {
                // condition de dépôt en région
                cconditions= PdfTableUtils.createTexte(ddfpCondition+", "+nomRegion,10, Font.ITALIC,BaseColor.BLACK);
            } else {
                // condition de dépôt au centre
                cconditions=PdfTableUtils.createTexte(dGrhCondition,10, Font.ITALIC,BaseColor.BLACK);
            }
            Paragraph conditionDepot=new Paragraph(cconditions);
            conditionDepot.setAlignment(Paragraph.ALIGN_JUSTIFIED);
            document.add(conditionDepot);

            PdfTableUtils.sauterDe(2, document);//saut de ligne
            Chunk sgnecat=PdfTableUtils.createTexte("R\u00e9c\u00e9piss\u00e9 d\u00e9livr\u00e9 par la plateforme E-concours",12,Font.ITALIC,BaseColor.BLACK);
            Paragraph signcat=new Paragraph(sgnecat);
            signcat.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(signcat);
            //bar code
            Barcode128 code128 = new Barcode128();
            code128.setCodeType(Barcode128.CODE128);
            code128.setCode(StringUtils.completeZero(idInscription,10) );
            // Null bar and text colours leave iText's defaults; the writer's direct content is
            // needed to render the barcode image.
            Image code128Image = code128.createImageWithBarcode(docWriter.getDirectContent(), null, null);
            code128Image.scalePercent(100);
            code128Image.setAlignment(Image.ALIGN_CENTER);
            document.add(code128Image);
            // The same platform paragraph is added again, so the line appears both above and below
            // the barcode.
            document.add(signcat);
            //end bar code
            document.close();
            progressDialog.dismiss();

        }catch (FileNotFoundException i){
            // Success-path dismissal is skipped when an exception is thrown, so each handler
            // dismisses the dialog before its toast.
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(),"fichier introuvable",Toast.LENGTH_LONG).show();
        }
        catch (DocumentException i){
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(),"document intouvable",Toast.LENGTH_LONG).show();
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens IdentiteCandidat, then ends this screen with finish() followed by
            // onBackPressed().
            case R.id.id_menu:
                startActivity(new Intent(this.getApplicationContext(), IdentiteCandidat.class));
                finish();
                onBackPressed();
                break;
            // The action bar's up arrow, enabled in onCreate, acts as the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
