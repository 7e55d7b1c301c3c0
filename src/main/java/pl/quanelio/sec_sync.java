/*
 * Talks to the sync server for one context. The constructor reads hostname and port from sec_conf,
 * and the transfer methods pass them, with a stored timestamp, to sec_sync_tcp. Incoming data is
 * fetched as a file into the app's files directory. It is then imported from CSV into the matching
 * sec_ or ses_ table, and the file's timestamp is stored under a lits- key that the next fetch
 * sends. Outgoing records are written by sec_sync_xml into XML files in the same directory and
 * sent from there; sec_clean_dir empties that directory.
 */
package pl.quanelio;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class sec_sync {
    /**
     * The app's private files directory: fetched files are read from it, XML files are written to
     * it, and sec_clean_dir deletes its files.
     */
    private String fileImportDirectory;
    private String sesHostname;
    private String sesPort;
    private String secTimeStamp;
    private Context context;
        
    /**
     * Reads the server settings once, so later changes to sec_conf are not seen by this instance.
     */
    public sec_sync(Context mContext) {
        context = mContext;

        fileImportDirectory =  context.getFilesDir().toString();

        //pobierz połączenie
        sec_SQLite sec_db = new sec_SQLite(context, false);
        Cursor mCursor;
        mCursor = sec_db.select_one_field("sec_conf","wartosc", "klucz LIKE 'hostname'" );
        sesHostname = mCursor.getString(0);
        mCursor.close();
        
        mCursor = sec_db.select_one_field("sec_conf","wartosc","klucz LIKE 'port'");
        sesPort = mCursor.getString(0);
        Log.wtf("",""+sesPort);
        mCursor.close();

        sec_db.close();

    }
    
    public void sec_clean_dir() {
      //Metoda do skasowania z telefonu plików zapisanych w trybie prywatnym
      String[]fList=context.fileList();
      // Removes each name returned by fileList, which covers both fetched CSV files and written
      // XML files.
      for (int i=0; i<fList.length;i++){
        context.deleteFile(fList[i]);
      }
    }
    
    /**
     * Fetches the file for file_name and sends along the last timestamp stored for it: the key is
     * lits-sec_conf for conf and lits-ses_<name> for tables. Without a stored value it sends the
     * default 19530101000000. Returns the result of sec_TCP_get_loud, or 1000 on an IOException.
     */
    public int sec_sync_in_loud_get_file(String file_name, String ses_dev_id) {

        int n_err = 1000;
        
        //pobierz timestamp
        String sec_data = "19530101000000";
        sec_SQLite sec_db = new sec_SQLite(context, false);        
        Cursor mCursor;
        
        if ("conf".equals(file_name)) {
            //pobierz timestamp dla konfiga
            mCursor = sec_db.select_one_field("sec_conf", "wartosc", "klucz LIKE " + DatabaseUtils.sqlEscapeString("lits-sec_" + file_name));
        } else {
            //pobierz timestamp dla tabel
            mCursor = sec_db.select_one_field("sec_conf", "wartosc", "klucz LIKE " + DatabaseUtils.sqlEscapeString("lits-ses_" + file_name));
        }
        if (mCursor.getCount() > 0) {
            sec_data = mCursor.getString(0);
        }
        
        if (mCursor!=null){
            mCursor.close();
        }
        sec_db.close();
        
        sec_sync_tcp TCP = new sec_sync_tcp(context);
        
        try {
            n_err = TCP.sec_TCP_get_loud(sesHostname, sesPort, ses_dev_id, fileImportDirectory, file_name, sec_data);
        } catch (IOException e) {
            Log.wtf("synchro get TCP loud",e.getStackTrace().toString());
            n_err = 1000;
        }
        
        return n_err;
        
    }
    
    /**
     * Imports one fetched file and returns 0 whatever the import gave; sesErr only decides whether
     * the timestamp is stored.
     */
    public int sec_sync_in_loud_get_csv(Context mContext, String xFileName){

        int sesErr = 0;

        sec_sync_csv mCsv = new sec_sync_csv(mContext);

        // nazwa pliku: <tabela>_<yyyyMMddHHmmss>.csv
        if (xFileName.substring(0,xFileName.length()-19).equalsIgnoreCase("conf")) {
            // conf is imported into sec_conf, and every other name into ses_<name>.
            sesErr = mCsv.import_csv_data(fileImportDirectory +"/"+ xFileName,"sec_"+xFileName.substring(0,xFileName.length()-19));
        } else {
            sesErr = mCsv.import_csv_data(fileImportDirectory +"/"+ xFileName,"ses_"+xFileName.substring(0,xFileName.length()-19));
        }

        String ts = xFileName.substring(xFileName.length()-18, xFileName.length()-4);
        String tn = xFileName.substring(0,xFileName.length()-19);

        // The timestamp is stored only after a successful import, so the next fetch for a failed
        // file still sends the old timestamp.
        if(sesErr == 0){
            sec_SQLite sec_db = new sec_SQLite(mContext, false);
            if( xFileName.substring(0,xFileName.length()-19).equalsIgnoreCase("conf")){
                sec_db.update_one_field("sec_conf", "wartosc", ts, "klucz LIKE " + DatabaseUtils.sqlEscapeString("lits-sec_" + tn));
            }else{
                String date = xFileName.substring(xFileName.length() - 18, xFileName.length() - 4);
                // For tables, a file carrying the default timestamp 19530101000000 leaves the
                // stored timestamp as it was.
                if((!xFileName.equals("zo") || !xFileName.equals("pn") || !xFileName.equals("dk")) && !date.equals("19530101000000")){
                    sec_db.update_one_field("sec_conf", "wartosc", ts, "klucz LIKE " + DatabaseUtils.sqlEscapeString("lits-ses_" + tn));
                }

            }

            sec_db.close();
        }
        // Every imported file except doctype's is deleted afterwards.
        if(!(xFileName.substring(0,xFileName.length()-19).equalsIgnoreCase("doctype"))) {
            mContext.deleteFile(xFileName);
        }
        return 0;
    }
        
    /**
     * Sends xml_data under file_name with the timestamp stored for lits-ses_<file_name>, or the
     * default when there is none; an IOException gives 1000. The cursor stays open until after the
     * send.
     */
    public int sec_sync_ou_loud_send_xml(String xml_data, String file_name, String ses_dev_id) {
        
        int n_err = 1000;
        
        //pobierz timestamp
        String sec_data = "19530101000000";
        sec_SQLite sec_db = new sec_SQLite(context, false);        
        Cursor mCursor;
        mCursor = sec_db.select_one_field("sec_conf", "wartosc", "klucz LIKE " + DatabaseUtils.sqlEscapeString("lits-ses_" + file_name));
        if (mCursor.getCount() > 0) {        
            sec_data = mCursor.getString(0);
        }       
        sec_db.close();
        
        sec_sync_tcp TCP = new sec_sync_tcp(context);
        
        try {
            n_err = TCP.sec_TCP_send_xml(sesHostname, sesPort, ses_dev_id, xml_data, file_name, sec_data);
        } catch (IOException e) {
            e.printStackTrace();
            n_err = 1000;
        }
        mCursor.close();
        
        return n_err;
    }
    
    /**
     * Builds the XML for the given ids and writes it to codeFile in the files directory. Type KH,
     * ZO or PN selects xml_data_kh, xml_data_zo or xml_data_pn, and any other type writes nothing.
     * Returns 0 in every case, and write failures are only printed.
     */
    public int sec_sync_out_loud_send_xml(Context context, String codeFile, String type, String[] ids) {

         String xml_data = "";
        int n_err = 0;

        if (type.equals("KH")) {
        //kontrahenci
            sec_sync_xml xml = new sec_sync_xml();
            xml_data = xml.xml_data_kh(context,ids);
            //utworz plik .xml
            FileOutputStream fo = null;
            File f = new File(fileImportDirectory,codeFile);
            try {
                fo = new FileOutputStream(f);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            try {
                OutputStreamWriter osw = new OutputStreamWriter(fo);
                osw.write(xml_data);
                osw.flush();
                osw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //ZO
         if (type.equals("ZO")) {
            sec_sync_xml xml = new sec_sync_xml();
            xml_data = xml.xml_data_zo(context, ids);
            //utworz plik .xml
            File dir = new File(fileImportDirectory);

            File f = new File(dir,codeFile);
            try {
                FileWriter fw = new FileWriter(f);
                fw.write(xml_data);
                fw.flush();
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        //PN
         if (type.equals("PN")) {
            sec_sync_xml xml = new sec_sync_xml();
            xml_data = xml.xml_data_pn(context,ids);
            //utworz plik .xml
            File dir = new File(fileImportDirectory);

            File f = new File(dir,codeFile);
            try {
                FileWriter fw = new FileWriter(f);
                fw.write(xml_data);
                fw.flush();
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return n_err;
    }
    
    /**
     * Sends the named file from the files directory with secTimeStamp as its timestamp; an
     * IOException is printed and the result stays 0.
     */
    public int sec_sync_out_loud_send_file(String file_name, String ses_dev_id) {
        
        int n_err = 0;
        
        sec_sync_tcp TCP = new sec_sync_tcp(context);
        try {
            n_err = TCP.sec_TCP_send_loud(sesHostname, sesPort, ses_dev_id, fileImportDirectory, file_name, secTimeStamp);
        } catch (IOException e) {
            e.printStackTrace();
        }
       
        return n_err;
        
    }

    /**
     * Runs a select_obj of _ID on each table listed and closes each cursor without reading it.
     */
    public void statystyki_tabel(){
        sec_SQLite sec_db = new sec_SQLite(context, true);

        String tabele[] = {
          "sec_conf"
            ,"sec_st"

            ,"ses_ad"
            ,"ses_ck"
            ,"ses_cn"
            ,"ses_fplat"
            ,"ses_grc"
            ,"ses_jm"
          
            ,"ses_katalog"
            ,"ses_kh"

            ,"ses_pn"
            ,"ses_sm"
            ,"ses_sm_mag"

            ,"ses_tw"
            ,"ses_tw_jm"
            ,"ses_vat"

            ,"ses_zo"
            ,"ses_zp"
            
            ,"ses_dk"
            ,"ses_dp"
            
            ,"ses_op"
            ,"ses_zd"
            
        };
        
        String kolumny[] = {"_ID"};
        
        for (int i = 0; i < tabele.length; i++){
            Cursor mCursor = sec_db.select_obj(tabele[i], kolumny);
            if (mCursor!=null){
                mCursor.close();
            }
        } 
  
        sec_db.close();
    }
}
