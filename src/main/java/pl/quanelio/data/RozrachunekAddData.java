/*
 * Holds one payment row from ses_pn with the amounts it allocates to other documents, and moves
 * that state between the database, a list screen and a printout. loadPnData fills the fields and
 * the rozadd_* display strings from ses_pn, ses_doctype and ses_kh. loadRlData then lists
 * candidate documents from lista_naleznosci, restores saved allocations from ses_rl into rl_kwoty,
 * and lets taps and long presses change them through rl_put, which keeps kwota equal to its
 * earlier value plus every allocation change. savePnData writes the row back and calls saveRlData,
 * which replaces this payment's ses_rl rows and lowers each allocated document's wartosc;
 * delPnData puts those reductions back and removes the rows. setContext must be called before any
 * method that opens the database.
 */
package pl.quanelio.data;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.ByteArrayBuffer;

import pl.quanelio.R;
import pl.quanelio.bluetooth.PrintGenerator;
import pl.quanelio.dictionary.Slownie;
import pl.quanelio.sage.NumberGenerating;
import pl.quanelio.sec_SQLite;

public class RozrachunekAddData {
	private  long _ID;
	
	private int _status;
	private boolean NEW = false;
	
	/**
	 * idpn keys this payment in every ses_pn and ses_rl query here. duplicate gives new rows the
	 * negated _ID, and isSynchronized reports a value above zero.
	 */
	private long idpn, typ, iddk, wyplata, idsd;
	private String rejestrkod, kod, typdk, termin, dkkod, data;
  private BigDecimal wartoscstart = null;
	private String opis;
	private long khid;
	/**
	 * kwota is the payment total. It must be non-null before rl_put runs, which is why the list
	 * handlers first replace a null with a zero of scale 2.
	 */
	private BigDecimal kwota = null;

  private String datarozl;
  private BigDecimal kwotarozl = null;
  /**
   * wartosc is the part of the payment not yet allocated. savePnData stores it as kwota minus the
   * sum of rl_kwoty, and the list's full-amount tap resets it to zero.
   */
  private BigDecimal wartosc = null;
  private int numerWSerii;

  /**
   * List rows react to a tap or a long press only while modeI is 1, 2 or 3.
   */
  private int modeI;

  private int ok = 0;
  private int status;
  private String seria;
  private int printedI;
  
  Context context;

  /**
   * The rozadd_* strings are ready-made screen text. For example, rozadd_kwota is the
   * currency-formatted kwota and rozadd_kh may hold two lines.
   */
  public String rozadd_datawyst;
  public String rozadd_kh;
  public String rozadd_kwota;
  public String rozadd_opis;
  public String rozadd_rejestr;
  public String rozadd_typdk;
  public String rozadd_wartosc;
	
	/**
	 * Maps the idpn of each settled document (stored as idpndk in ses_rl) to the amount this
	 * payment puts against it. A HashMap has no order, so the per-document lines that savePnData
	 * appends to opis follow no fixed order.
	 */
	private Map<Long, BigDecimal> rl_kwoty = new HashMap<Long, BigDecimal>();

	// Constructor
	public RozrachunekAddData(){
		status = 4;
		ok = 0;
	}

	/**
	 * String.valueOf turns null into the text null before escaping. sqlEscapeString wraps the
	 * value in single quotes and doubles inner ones, so O'Neil becomes 'O''Neil'.
	 */
	private static String sqlText(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	

  /**
   * Builds the receipt from the customer address (ses_ad), the customer name (ses_kh), the seller
   * row (ses_wl) and this payment's fields, and returns PrintGenerator's byte buffer. typdk, kod
   * and kwota must be non-null here.
   */
  public ByteArrayBuffer Printer() {
    String NABYWCA = "", nazwa = "", nip = "", kodpocztowy = "", miasto = "", ulica = "", nrlokalu = "", Opiss = "";
    sec_SQLite sec_dub=new sec_SQLite(context, false);
    //Pobieranie danych o Adresie ST
    Cursor srursor=sec_dub.select_one_field("ses_ad", "*", "idkh = " + khid);
    String adres="";
    if(srursor.getCount()>0){
      adres+=srursor.getString(7)+" "+srursor.getString(6)+"\n ";
      adres+=srursor.getString(8)+" "+srursor.getString(9)+" "+srursor.getString(10);
    }
    srursor.close();
    sec_dub.close();

    sec_SQLite sec_debe=new sec_SQLite(context);
    srursor=sec_debe.select_one_field("ses_kh", "nip, nazwa", "idkh = " + khid);
    if(srursor.getCount()>0){
      srursor.getString(0);
      NABYWCA = srursor.getString(1);
    }
    srursor.close();
    sec_debe.close();

    // Pobierz dane o sprzedawcy (nazwa, NIP, adres, ...)
    sec_SQLite sec_debe1=new sec_SQLite(context);
    Cursor cur=sec_debe1.select_one_field("ses_wl", "nazwa, nip, kodpocztowy, miasto, ulica, nrlokalu", null);
    nazwa = cur.getString(0);
    nip = cur.getString(1);
    kodpocztowy = cur.getString(2);
    miasto = cur.getString(3);
    ulica = cur.getString(4);
    nrlokalu = cur.getString(5);
    cur.close();
    sec_debe1.close();
    PrintGenerator printGenerator = new PrintGenerator();
    printGenerator.setlinespace(28);
    printGenerator.addRow("\n\n---------------------------------------------------------------------\n\n");
    printGenerator.addRow("                            Dowód wpłaty\n");
    // wyśrodkowanie na szerokości wydruku (69 znaków)
    String space = "";
    // Centres "(typdk)" on the 69-character print width using integer division: a 4-character
    // typdk gives (69 - 6) / 2 = 31 spaces. A bracketed text of 69 characters or more gets no
    // padding, because the loop bound is zero or negative.
    for (int i = 0; i < (69 - (typdk.length() + 2)) / 2; i++) space += " ";
    printGenerator.addRow(space + "(" + typdk + ")\n");
    space = "";
    // Centres kod in the same way, without brackets.
    for (int i = 0; i < (69 - kod.length()) / 2; i++) space += " ";
    printGenerator.addRow(space + kod);
    printGenerator.addRow("\n");
    printGenerator.addRow("Data wpłaty: " + datarozl + "\n\n");
    printGenerator.addRow("Sprzedawca:\n "+nazwa+", \n "+nip+" \n "+ulica+" "+nrlokalu+"\n "+kodpocztowy+" "+miasto+"\n");
    printGenerator.addRow("Wpłacający: \n");
    printGenerator.addRow(" "+NABYWCA+"\n");
    printGenerator.addRow(" "+adres+"\n\n");
    printGenerator.addRow("Tytuł wpłaty:\n");

    Opiss=opis;
    printGenerator.addRow(Opiss+"\n\n");

    // Prints the total with two decimals and a decimal comma, so 12.5 becomes 12,50.
    printGenerator.addRow("Kwota: "+kwota.setScale(2, BigDecimal.ROUND_HALF_UP).toString().replace(".", ",") + "\n");

    // The amount-in-words line is left out only for the register code Inne. Calling equals on the
    // literal keeps a null rejestrkod on the printing path.
    if (!"Inne".equals(rejestrkod)) printGenerator.addRow("Słownie: " + Slownie.procKwotaSlownie(kwota.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()) + "\n\n\n\n\n");

    printGenerator.addRow("_____________________________________________________________________\n");
    printGenerator.addRow("                           podpis kasjera\n\n\n\n\n");
    return printGenerator.Print();
  }

  public boolean isPrinted() {

    // printedI is 1 only after setprintedI, or when loadPnData reads 1 from the printed column.
    return (printedI == 1);
  }

  public boolean isSynchronized() {

    return (idpn > 0);
  }

  public int getprintedI() {
    return printedI;
  }

  /**
   * Sets the flag both in memory and in the printed column of this idpn's ses_pn row. No other
   * column is written.
   */
  public void setprintedI() {
    sec_SQLite sec_db = new sec_SQLite(context, true);
    printedI = 1;
    sec_db.update_one_field("ses_pn", "printed", "1", "idpn = " + idpn);
    sec_db.close();
  }

  public String getRozadd_kwota() {
    // Requires a non-null kwota. After setKwota it has scale 2, so 12.5 is returned as 12.50.
    return kwota.toString();
  }

  public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns idpn, not the _ID field that loadPnData and duplicate fill.
	 */
	public long get_ID() {
		return idpn;
	}
	
	public long getIdPn() {
		return idpn;
	}
	public void setIdPn(long idpn) {
		this.idpn = idpn;
	}
	public void setRejestrKod(String rejestrKod) {
		rejestrkod = rejestrKod;
        rozadd_rejestr = rejestrKod;
	}
	public String getRejestrKod() {
		return rejestrkod;
	}
	public void setTypDk(String typDk) {
		typdk = typDk;
        rozadd_typdk = typDk;
	}
	public String  getTypDk() {
		return typdk;
	}
	
	public void setTyp(long typp) {
		typ = typp;
	}
	
	/**
	 * One date feeds the issue date, the term, the settlement date and its display string.
	 * savePnData likewise writes data into all three columns.
	 */
	public void setData(String Data) {
		data = Data;
        termin = Data;
        datarozl = Data;
        rozadd_datawyst = Data;
	}

	/**
	 * Needs the Context already set, because it queries ses_kh at once. When no customer row
	 * matches, rozadd_kh keeps its old text. Unlike loadPnData, it stores only the name, without
	 * the code line.
	 */
	public void setKhId(long khId) {
		khid = khId;

    sec_SQLite db = new sec_SQLite(context);
    Cursor mainCursor = db.select_one_field("ses_kh", "nazwa", "idkh = " + khid);
    if(mainCursor.getCount() > 0)
    {
      rozadd_kh = mainCursor.getString(0);
    }

    mainCursor.close();
    db.close();
	}
	
	public void setOpis(String Opis) {
		opis = Opis;
	}
	
	/**
	 * Rounds half-up to two places and refreshes rozadd_kwota with the default locale's currency
	 * format, so 10.005 becomes 10.01. Callers also pass kwota itself just to refresh the text. A
	 * null argument fails on setScale.
	 */
	public void setKwota(BigDecimal Kwota) {
		kwota = Kwota;
    kwota = kwota.setScale(2, BigDecimal.ROUND_HALF_UP);
    NumberFormat nf_in = NumberFormat.getCurrencyInstance();
    rozadd_kwota = nf_in.format(kwota);
	}

  /**
   * Formats the current wartosc into rozadd_wartosc, so wartosc must already be set.
   */
  public void setWartosc() {
    NumberFormat nf_in = NumberFormat.getCurrencyInstance();
    rozadd_wartosc = nf_in.format(wartosc);
  }
	
	/**
	 * compareTo ignores scale, so both 0 and 0.00 count as settled. A null wartosc also counts as
	 * settled.
	 */
	public boolean nieRozliczony() {
		return ((wartosc != null) && (wartosc.compareTo(BigDecimal.ZERO) != 0));
	}
	
	public void setIdSd(long idsd) {
		this.idsd = idsd;
	}

	public String getKod() {
		return kod;
	}
	
	public long getKhId() {
		return khid;
	}

	/**
	 * Issues the document: it sets the state flags and typ, then asks NumberGenerating for the
	 * next number in the series of the document type chosen by idsd and dated data. setIdSd and
	 * setData must therefore be called first.
	 */
	public void Wystaw() {
		// ok 1 with _status 40 is the pair loadPnData restores, and _status 40 makes savePnData
		// skip Zapisz.
		_status = 40;
		status = 32;
		ok = 1;

    typ = 2;
		
		NumberGenerating ng = new NumberGenerating(context);
		ng.loadDocTypeByWhere("idsd = " + Long.toString(idsd));
		ng.setTargetDate(data);
		
    String appliedModuleCodeString = "pn";
		// The module code pn is passed in before the next number is taken.
		ng.findLastNumerWSerii(appliedModuleCodeString);
		String typDk = ng.getTypDk();
		String seriaDk = ng.getSeriaDk();
		int numerWSerii = (int) ng.setNextNumerWSerii();
		String seriaDkNumer = ng.getSeriaDkNumer();
				
		// kod is the text getSeriaDkNumer returns after setNextNumerWSerii; typdk and seria are
		// overwritten from the same generator.
		kod = seriaDkNumer;
		this.numerWSerii = numerWSerii;
		this.typdk = typDk;
		this.seria = seriaDk;
	}
	
	/**
	 * Acts only on a kod beginning with [. It rewrites kod as [KP][n], where n counts the typ 2
	 * ses_pn rows whose data matches this data; three such rows give [KP][3]. A null, empty or
	 * other kod is left as it is.
	 */
	public void Zapisz() {

    if (kod != null && kod.length() >= 1) {
      if (kod.substring(0, 1).equalsIgnoreCase("[")) {
        sec_SQLite ses_db = new sec_SQLite(context);
        kod = "[KP]";
        // data is used as a LIKE pattern, so any % or _ in it works as a wildcard.
        Cursor mCursor = ses_db.select_one_field("ses_pn", "*", "data LIKE " + sqlText(data) + " AND typ = 2");
        kod = kod + "[" + mCursor.getCount() + "]";
        mCursor.close();
        ses_db.close();

        // These state values are set only on the bracket path; savePnData then writes them as
        // _STATUS and status.
        _status = 20;
        status = 8;

      }
    }
	}
    public void setCreate(boolean x){
			this.NEW =x;
	}

  public int get_status(){
    return _status;
  }

    /**
     * Only values 1, 2 and 3 enable the row handlers in loadRlData.
     */
    public void setModeI(int status){
        modeI = status;
    }

    public long getTyp() {
        return typ;
    }

    /**
     * Records this payment's own idpn with wartosc as its allocation, so kwota grows by the
     * change; both kwota and wartosc must be non-null.
     */
    public void onEdytujTypZero() {
      rl_put(idpn, wartosc);
    }

    /**
     * rl_put changes kwota, but the next line replaces it with wartosc, so the total ends up equal
     * to wartosc whatever was allocated before.
     */
    public void setKwotaAtWystaw() {
      rl_put(idpn, wartosc);
      kwota = wartosc;
      typ = 2;
    }

	/**
	 * Loads the ses_pn row for _ID into the fields, then builds the display strings from the
	 * lookup tables. Null columns leave a field as it was, except typ, which becomes 2.
	 */
	public void loadPnData(long _ID) {
	
		sec_SQLite sec_db = new sec_SQLite(context);
		String cols = "*";
		String[] columns = new String[] {cols};
		
		// These positions follow the column order of ses_pn as returned by *, so adding or
		// reordering table columns shifts every index.
		int col_ID = 0,
		col_status = 1,
		colidpn = 2,
		coltyp = 3,
		colrejestrkod = 4,
		colkod = 5,
		coltypdk = 6,
		coldata = 7,
		coltermin = 8,
		coliddk = 9,
		coldkkod = 10,
		colopis = 11,
		colkhid = 12,
		colkwota = 13,
		colwyplata = 14,
		colkwotarozl = 15,
		colwartosc = 16,
		colok = 17,
		colstatus = 18,
		coldatarozl = 19,
		colseria = 20,
		colnumerWSerii = 21,
      colprinted = 22;
		
		Cursor mCursor = sec_db.select_obj("ses_pn", columns, "idpn = " + Long.toString(_ID));
		
		if(mCursor.getCount() > 0 && mCursor.moveToFirst()) {
			if(!mCursor.isNull(col_ID)) this._ID = mCursor.getLong(col_ID);
			if(!mCursor.isNull(col_status)) this._status = mCursor.getInt(col_status);
			
			if(!mCursor.isNull(colidpn)) this.idpn = mCursor.getLong(colidpn);
			if(!mCursor.isNull(coltyp)) typ = mCursor.getLong(coltyp); else typ = 2;
			if(!mCursor.isNull(colrejestrkod)) rejestrkod = mCursor.getString(colrejestrkod);
			if(!mCursor.isNull(colkod)) kod = mCursor.getString(colkod);
			if(!mCursor.isNull(coltypdk)) typdk = mCursor.getString(coltypdk);
			if(!mCursor.isNull(coldata)) data = mCursor.getString(coldata);
			if(!mCursor.isNull(coltermin)) termin = mCursor.getString(coltermin);
			if(!mCursor.isNull(coliddk)) iddk = (mCursor.getLong(coliddk));
			if(!mCursor.isNull(coldkkod)) dkkod = mCursor.getString(coldkkod);
			if(!mCursor.isNull(colopis)) opis = mCursor.getString(colopis);
			if(!mCursor.isNull(colkhid)) khid = (mCursor.getLong(colkhid));
			// new BigDecimal(double) keeps the double's exact binary value; only kwota is rounded
			// back to two places further down, while kwotarozl and wartosc are not.
			if(!mCursor.isNull(colkwota)) kwota = new BigDecimal(mCursor.getDouble(colkwota));		
			if(!mCursor.isNull(colwyplata)) wyplata = (mCursor.getLong(colwyplata));
	    if(!mCursor.isNull(colkwotarozl)) kwotarozl = new BigDecimal(mCursor.getDouble(colkwotarozl));
			if(!mCursor.isNull(colwartosc)) wartosc = new BigDecimal(mCursor.getDouble(colwartosc));
			if(!mCursor.isNull(colok)) ok = mCursor.getInt(colok);
			if(!mCursor.isNull(colstatus)) status = mCursor.getInt(colstatus);		
			if(!mCursor.isNull(coldatarozl)) datarozl = mCursor.getString(coldatarozl);
			if(!mCursor.isNull(colseria)) seria = mCursor.getString(colseria);
			if(!mCursor.isNull(colnumerWSerii)) numerWSerii = mCursor.getInt(colnumerWSerii);
      if(!mCursor.isNull(colprinted)) printedI = mCursor.getInt(colprinted);
		}

		mCursor.close();

		// A stored ok of 1 overrides the stored _status with 40.
		if(ok == 1) _status = 40;
		
		if(kwota != null) kwota = kwota.setScale(2, BigDecimal.ROUND_HALF_UP);
	
        rozadd_rejestr = rejestrkod;

    // Shows the document type's name from ses_doctype, falling back to the raw typdk code when no
    // row matches.
    mCursor = sec_db.select_one_field("ses_doctype", "typDkNazwa", "typDk = " + sqlText(typdk));
    if(mCursor != null){
      if(mCursor.getCount() == 0)
        rozadd_typdk = typdk;
      else
      rozadd_typdk = mCursor.getString(0);
    }

        rozadd_datawyst = data;


    if(mCursor != null) mCursor.close();
    // rozadd_kh becomes the customer code, a line break and the name.
    mCursor = sec_db.select_one_field("ses_kh", "nazwa, kod", "idkh = "+ Long.toString(khid));
    if(mCursor != null && mCursor.getCount()>0){
      rozadd_kh = mCursor.getString(1) + "\n" + mCursor.getString(0);
    }
    if(mCursor != null) mCursor.close();
    sec_db.close();

    // Goes through setKwota only to refresh rozadd_kwota, since kwota is already rounded.
    if(kwota != null) {
      setKwota(kwota);
    }

    rozadd_opis = opis;
	}
	/**
	 * Fills rozadd_lista with documents from lista_naleznosci, restores this payment's saved
	 * allocations into rl_kwoty, and wires each row so a tap allocates the full amount due and a
	 * long press lets the user type a partial amount. Every change updates kwota through rl_put
	 * and copies rozadd_kwota into rozadd_kwotaET.
	 */
	public void loadRlData(final View fragmentView, final ListView rozadd_lista, final EditText rozadd_kwotaET) {
		sec_SQLite sec_db = new sec_SQLite(context);
		
	int col_idpn =1,
		col_numer = 2,
		col_data = 3,
		col_kod = 5,
		col_nazwa = 6,
		col_kraj = 7,
		col_kodPocz = 8,
		col_miejscowosc = 9, 
		col_ulica = 10,
		col_dom = 11,
		col_lokal = 12, 
		col_nip = 13, 
		col_wartosc = 14,
    col_termin = 15, 
		col_cKwota = 16, 
		col_ok = 17; 
		
		String cols = "*";
		String[] columns = new String[] {cols};
		
		String whereSQL = "";
		
		// With khid 15 and typ 1 the filter reads idkh = 15 AND typ <> 2. With khid 0 it is just
		// typ = 2 or typ <> 2, with a leading space.
		if (khid != 0) whereSQL = "idkh = " + Long.toString(khid);

		if (whereSQL.length()>0) whereSQL += " AND";
    if (typ == 0 || typ == 3) {
      whereSQL += " typ = 2";
    } else {
      whereSQL += " typ <> 2";
    }
		
		// Rows are sorted newest date first, then by kod, both with Android's locale-aware
		// collation.
		String orderBySQL = "data COLLATE LOCALIZED DESC, kod COLLATE LOCALIZED ASC";
		
		final List<HashMap<String, String>> twList = new ArrayList<HashMap<String, String>>();
		
		Cursor mCursor = sec_db.select_obj("lista_naleznosci", columns, whereSQL, orderBySQL);
		
		for(int i = 0; i < mCursor.getCount(); i++) {
			mCursor.moveToPosition(i);

			HashMap<String, String> hm = new HashMap<String, String>();
			
			if(!mCursor.isNull(col_idpn)) hm.put("idpn", mCursor.getString(col_idpn));
			if(!mCursor.isNull(col_numer)) hm.put("numer", mCursor.getString(col_numer));
			// Only the first ten characters of the date are shown, so a stored date shorter than
			// ten characters throws here.
			if(!mCursor.isNull(col_data)) hm.put("data", "z dnia: " + mCursor.getString(col_data).substring(0, 10));
			if(!mCursor.isNull(col_kod)) hm.put("kod", mCursor.getString(col_kod));
			if(!mCursor.isNull(col_nazwa)) hm.put("nazwa", mCursor.getString(col_nazwa));
			
			String buf = "";
			
			// Each present address part adds its own separator, so missing columns leave no stray
			// brackets or line breaks.
			if(!mCursor.isNull(col_kraj)) buf += "[" + mCursor.getString(col_kraj) + "]";
			if(!mCursor.isNull(col_kodPocz)) buf += " " + mCursor.getString(col_kodPocz);
			if(!mCursor.isNull(col_miejscowosc)) buf += " " + mCursor.getString(col_miejscowosc);
				
			if(!mCursor.isNull(col_ulica)) buf += "\n" + mCursor.getString(col_ulica);
			if(!mCursor.isNull(col_dom)) buf += " " + mCursor.getString(col_dom);
			if(!mCursor.isNull(col_lokal)) buf += " " + mCursor.getString(col_lokal);

			hm.put("adres", buf);
			if(!mCursor.isNull(col_nip)) hm.put("nip", "NIP: " + mCursor.getString(col_nip));
			NumberFormat nf = NumberFormat.getCurrencyInstance();
			Double wartosc = 0.0;
			if(!mCursor.isNull(col_wartosc)) wartosc = mCursor.getDouble(col_wartosc);
			// This local wartosc shadows the field. BigDecimal.valueOf goes through
			// Double.toString, so 120.5 is kept as the plain text 120.5 in wartoscstart, and later
			// handlers parse that back, unlike the formatted wartosc text.
			BigDecimal wartoscstart =  BigDecimal.valueOf(wartosc);
			hm.put("wartosc", "do zapłaty: " + nf.format(wartosc));
      hm.put("wartoscstart", wartoscstart.toString());
			
			if(!mCursor.isNull(col_cKwota)) hm.put("kwota", nf.format(mCursor.getDouble(col_cKwota)));
			if(!mCursor.isNull(col_termin)) hm.put("termin", mCursor.getString(col_termin).substring(0,10));
			if(!mCursor.isNull(col_ok)) hm.put("ok", mCursor.getString(col_ok));
			
			twList.add(hm);

		}

    mCursor.close();
    // Reads every ses_rl row already stored for this payment, so the list opens with earlier
    // allocations marked.
    mCursor = sec_db.select_obj("ses_rl", columns, "idpn = " + Long.toString(idpn));
		
    if(mCursor != null) {
      for(int i = 0; i < mCursor.getCount(); i++) {
        mCursor.moveToPosition(i);
        // Column 2 is read as idpndk and column 5 as the amount, and rows missing either are
        // skipped. Restored allocations go straight into rl_kwoty, since the stored kwota
        // already includes them.
        if(!mCursor.isNull(2) && !mCursor.isNull(5)) {
          long iidpn = mCursor.getLong(2); //idpndk, która jest jednocześnie idpn z listy na tym widoku
          BigDecimal kkwota = BigDecimal.valueOf(mCursor.getDouble(5));
          rl_kwoty.put(iidpn, kkwota);
        }
      }
    }

    mCursor.close();
    sec_db.close();

		// The keys and view ids pair up by position: kwota is shown in roz_wartosc and wartosc,
		// the amount still due, in roz_doZaplaty.
		String[] from = new String[] {"numer", "data", "kod", "nazwa", "adres", "nip", "kwota","termin", "wartosc"};
    int[] to = new int[] {R.id.roz_numer, R.id.roz_zDnia, R.id.roz_kod, R.id.roz_nazwa, R.id.roz_adres,R.id.roz_nip, R.id.roz_wartosc,R.id.roz_termin, R.id.roz_doZaplaty};
		
		SimpleAdapter adapter = new SimpleAdapter(context, twList, R.layout.activity_rozrachunki_listitem, from, to){



      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
        // SimpleAdapter binds the texts first; the rest sets the row's colour and mark from
        // rl_kwoty and attaches the handlers, which close over this row's map o.
        final View view = super.getView(position, convertView, parent);


        // Get the data item for this position
        final HashMap<String, String> o = twList.get(position);
        // Lookup view for data population
        final TextView dozaplaty = (TextView) view.findViewById(R.id.roz_doZaplaty);
        dozaplaty.setText(o.get("wartosc"));
        dozaplaty.setTextColor(Color.RED);
        final ImageView roz_stan =(ImageView) view.findViewById(R.id.roz_stan);


        final RelativeLayout roz_ll =(RelativeLayout) view.findViewById(R.id.roz_ll);




        if (roz_ll != null) {
          // Here wartosc is the outer field, because the loop's local is out of scope; a null
          // field becomes zero.
          if (wartosc == null) wartosc = new BigDecimal(0);

          if (o.get("idpn") != null) {
            if (rl_kwoty.get(Long.parseLong(o.get("idpn"))) != null) {

              // Recovers a number from the formatted text. Commas become dots, and every digit run
              // (with an optional leading dot) is joined: do zapłaty: 1 234,50 zł gives 1, 234 and
              // .50, so 1234.50.
              String Swartosc = o.get("wartosc").toString().replace(",", ".");
              String _Swartosc = "";
              String mPattern = "\\.?\\d+";
              Pattern p = Pattern.compile(mPattern);
              Matcher m = p.matcher(Swartosc);
              while (m.find()) {
                _Swartosc = _Swartosc + m.group();
              }

              String Skwota = o.get("kwota").toString().replace(",", ".");
              String _Skwota = "";
              Pattern p2 = Pattern.compile(mPattern);
              Matcher m2 = p2.matcher(Skwota);
              while (m2.find()) {
                _Skwota = _Skwota + m2.group();
              }

              // If nothing is left due, the row is marked. If the amount due still equals the
              // row's kwota, it shows as untouched. Any other allocated row, meaning a partial
              // one, gets the light green background.
              if (Double.parseDouble(_Swartosc) == 0) {

                roz_stan.setVisibility(View.VISIBLE);
                roz_ll.setBackgroundResource(R.drawable.listview_gradient);
              } else if (Double.parseDouble(_Swartosc) ==  Double.parseDouble(_Skwota)) {
                roz_stan.setVisibility(View.INVISIBLE);
                roz_ll.setBackgroundResource(R.drawable.listview_gradient);
              } else {
                roz_stan.setVisibility(View.INVISIBLE);
                roz_ll.setBackgroundResource(R.color.lightgreen);

              }
            } else {
              roz_stan.setVisibility(View.INVISIBLE);
              roz_ll.setBackgroundResource(R.drawable.listview_gradient);
            }
          }

          // A tap acts only on an unmarked row. It allocates the whole amount shown as due, marks
          // the row and shows zero due.
          roz_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (modeI == 1 || modeI == 2 || modeI == 3) {

                if (roz_stan.getVisibility() == View.INVISIBLE) {
                  if (kwota == null) {
                    kwota = new BigDecimal(0);
                    kwota = kwota.setScale(2, BigDecimal.ROUND_HALF_UP);
                  }
                  roz_stan.setVisibility(View.VISIBLE);
                  roz_ll.setBackgroundResource(R.drawable.listview_gradient);
                  TextView roz_kwota = (TextView) v.findViewById(R.id.roz_doZaplaty);
                  String k = roz_kwota.getText().toString().replace(',', '.');
                  String kw = "";
                  String mPattern = "\\.?\\d+";
                  Pattern p = Pattern.compile(mPattern);
                  Matcher m = p.matcher(k);
                  while (m.find()) {
                    kw = kw + m.group();
                  }

                  long ido = Long.parseLong((String) o.get("idpn"));
                  // do zapłaty: 250,00 zł is reduced to 250.00 and allocated as 250.0. rl_put adds
                  // only the difference from any earlier amount for this document.
                  BigDecimal currKwota = BigDecimal.valueOf(Double.parseDouble(kw));
                  rl_put(ido, currKwota);
                  setKwota(kwota);

                  if (kwota == null) {
                    kwota = new BigDecimal(0);
                    kwota = kwota.setScale(2, BigDecimal.ROUND_HALF_UP);

                  }
                  if (wartosc == null) wartosc = new BigDecimal(0);

                  // The outer wartosc is reset to zero after a full allocation.
                  wartosc = BigDecimal.valueOf(0);
                  o.put("wartosc", "do zapłaty: 0,00 zł");
                  roz_kwota.setText("do zapłaty: " + "0,00 zł");
                  rozadd_kwotaET.setText(rozadd_kwota);

                }
              }
            }
          });

          NumberFormat.getCurrencyInstance();

          // A long press opens a dialog in which the amount for this row can be typed, cleared or
          // changed.
          roz_ll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
              if (modeI == 1 || modeI == 2 || modeI == 3) {
                final Dialog dialogNew = new Dialog(fragmentView.getContext());
                dialogNew.setContentView(R.layout.dialog_edycja_kwoty);
                dialogNew.setTitle("Edycja kwoty");
                dialogNew.show();

                TextView rozadd_kwota_info = (TextView) dialogNew.findViewById(R.id.rozadd_kwota_info);
                rozadd_kwota_info.setText(o.get("wartosc"));

                final EditText rozadd_kwota_wartosc = (EditText) dialogNew.findViewById(R.id.rozadd_kwota_wartosc);
                Button rozadd_kwota_ok = (Button) dialogNew.findViewById(R.id.rozadd_kwota_ok);

                rozadd_kwota_ok.setOnClickListener(new View.OnClickListener() {

                  @Override
                  public void onClick(View v) {

                    // matches("") accepts only an empty entry and matches("0") only the exact text
                    // 0, so 0,00 takes the else branch as a zero allocation.
                    if(rozadd_kwota_wartosc.getText().toString().matches("") || rozadd_kwota_wartosc.getText().toString().matches("0"))
                    {
                      // An empty or zero amount takes back what was allocated to this document.
                      long ido = Long.parseLong((String) o.get("idpn"));
                      // Putting zero first takes the old amount back out of kwota (for example,
                      // 100 with 40 allocated becomes 60). Removing the key then keeps the
                      // document out of the saves.
                      if (rl_get(ido) != null) { rl_put(ido, BigDecimal.ZERO); rl_kwoty.remove(ido); }
                      // The amount due shown returns to the original value kept in wartoscstart.
                      o.put("wartosc", "do zapłaty: " + NumberFormat.getCurrencyInstance().format(new BigDecimal(o.get("wartoscstart"))));
                      dozaplaty.setText(o.get("wartosc"));
                      roz_stan.setVisibility(View.INVISIBLE);
                      roz_ll.setBackgroundResource(R.drawable.listview_gradient);
                      if (kwota != null) setKwota(kwota);
                      rozadd_kwotaET.setText(rozadd_kwota);
                    }
                    else {
                      if (kwota == null) {
                        kwota = new BigDecimal(0);
                        kwota = kwota.setScale(2, BigDecimal.ROUND_HALF_UP);
                      }
                      roz_ll.setBackgroundResource(R.color.lightgreen);
                      roz_stan.setVisibility(View.INVISIBLE);

                      long ido = Long.parseLong((String) o.get("idpn"));
                      Double dd;
                      String ss = rozadd_kwota_wartosc.getText().toString().replace(",", ".");
                      if (ss.matches("")) dd = 0.0;
                      else dd = Double.parseDouble(ss.replaceAll("\\.(?=.*\\.)", "")); // only the last dot is the decimal one
                      BigDecimal currKwota = BigDecimal.valueOf(dd);
                      rl_put(ido, currKwota);
                      setKwota(kwota);

                      rozadd_kwotaET.setText(rozadd_kwota);

                      // The amount due shown is the original minus the typed amount, with no lower
                      // limit: 300 - 120 shows 180, and 300 - 400 shows -100.
                      BigDecimal nowawart = BigDecimal.valueOf(Double.parseDouble((String) o.get("wartoscstart")));
                      nowawart = nowawart.subtract(currKwota);
                      NumberFormat nf = NumberFormat.getCurrencyInstance();
                      o.put("wartosc", "do zapłaty: " + nf.format(nowawart));
                    }
                    dialogNew.dismiss();
                  }
                });
              }
              // Returning true consumes the long press, so the tap handler does not also fire.
              return true;
            }
          });
        }

        // Return the completed view to render on screen
		return view;
      }

    };
    // Without a ListView the adapter is built but never attached.
    if (rozadd_lista != null) {
      rozadd_lista.setFastScrollEnabled(true);
      rozadd_lista.setAdapter(adapter);
    }
    }

	
	/**
	 * Stores the new amount and adds only its change to this.kwota, where the parameter kwota
	 * shadows the field. For example, a total of 100 with 40 already on the document becomes 130
	 * when 70 is put. A first allocation adds its whole amount.
	 */
	public void rl_put(long idpndk, BigDecimal kwota) {
		// AKTUALIZACJA KWOT W LISCIE KWOT
		BigDecimal bd = rl_get(idpndk);
		rl_kwoty.put(idpndk, kwota);

    // AKTUALIZACJA RESZTY DO ROZLICZENIA

    BigDecimal kwotaPlus = kwota;
		if (bd != null) {
			// doliczana jest tylko różnica względem poprzedniej kwoty
			kwotaPlus = kwota.subtract(bd);
		} 
    this.kwota = this.kwota.add(kwotaPlus);
	}
	
	/**
	 * Returns null both for a document that has no entry and for one stored with a null amount.
	 */
	public BigDecimal rl_get(long idpndk_) {
		BigDecimal r = null;
		if(rl_kwoty.containsKey(idpndk_))
			r = rl_kwoty.get(idpndk_);

		return r;
	}
	
	/**
	 * Writes this payment back to its ses_pn row, then rewrites its allocations through
	 * saveRlData. Unless the document was issued (_status below 40), Zapisz runs first.
	 */
	public void savePnData() {

		if(_status < 40) Zapisz();
		//Tworzy tablice do nazwa columns'ów
    String[] cols = {"typ", "rejestrkod", "kod","typdk", "data", "termin", "dkkod", "opis", "khid", "kwota", "wyplata", "kwotarozl",
        "wartosc", "ok", "status", "datarozl", "seria", "numerWSerii", "_STATUS", "printed"};
		
    // A payment with no amount is stored as 0.
    if (kwota == null) kwota = new BigDecimal(0);
    BigDecimal sumarl = new BigDecimal(0);
    Cursor srursor=null;
    sec_SQLite sec_debe=new sec_SQLite(context);

      // Non-empty text gets a line break so the allocation lines start on a new line. A null opis
      // becomes empty.
      if(opis != null) {
        if(!opis.matches(""))  opis += "\n";
      }
      else
      {
        opis = "";
      }

      BigDecimal sumarl2 = new BigDecimal(0);
      if(rl_kwoty.size()>0){
        for(Long key : rl_kwoty.keySet()){
          sumarl2 = sumarl2.add(rl_kwoty.get(key));

          // For each allocation, the settled document's kod and the first ten characters of its
          // date are added to opis, followed by the amount with a decimal comma, for example
          // 70,00.
          srursor=sec_debe.select_one_field("ses_pn", "kod", "idpn = " + "'" + key + "'");
          if(srursor.getCount()>0) opis+="nr dok: " + srursor.getString(0) + "; ";
          srursor.close();
          srursor=sec_debe.select_one_field("ses_pn", "data", "idpn = " + "'" + key + "'");
          if(srursor.getCount()>0) opis+="z dnia " + srursor.getString(0).substring(0, 10) + "; ";
          srursor.close();
          opis += rl_kwoty.get(key).setScale(2, BigDecimal.ROUND_HALF_UP).toString().replace(".", ",") + "\n";
          rozadd_opis = opis;

          sumarl = sumarl.add(rl_kwoty.get(key));
        }

      }
      if(srursor != null) srursor.close();
      sec_debe.close();


		//Tworzy tablice values'ow (typ(long) nie moze byc z Strings)
		String[] vals = {
										 Long.toString(typ), rejestrkod, kod, typdk, data, data, "0", opis, 
                     Long.toString(khid), kwota.setScale(2, BigDecimal.ROUND_HALF_UP).toString(), "0", sumarl.setScale(2, BigDecimal.ROUND_HALF_UP).toString(),
                     kwota.subtract(sumarl).setScale(2, BigDecimal.ROUND_HALF_UP).toString(),
										 Integer.toString(ok), Long.toString(status), data, seria, Integer.toString(numerWSerii), Long.toString(_status), Integer.toString(printedI)};
		
		//Zapisuje dane w ses_pn w wierszu edytowanego dokumentu
		sec_SQLite sec_db = new sec_SQLite(context, true);
		// vals matches cols by position. kwotarozl is the sum of rl_kwoty and wartosc is kwota
		// minus that sum, so a total of 500 with allocations of 200 and 150 stores 350 and 150.
		// Only an existing row for idpn is updated.
		long l = sec_db.update_obj("ses_pn", cols, vals, "idpn = " + Long.toString(idpn));
		sec_db.close();
		//Zapisuje dane rozrachunku w ses_rl
		saveRlData();
	}
	
	// Zapisuje dane rozrachunku w ses_rl + aktualizacja "wartość" dla idpn w ses_pn
	public void saveRlData() {
		
		BigDecimal sumarl = new BigDecimal(0);
		
		sec_SQLite sec_db = new sec_SQLite(context, true);
		// What an earlier save of this payment stored is taken back first (as delPnData does), so
		// saving again writes each allocation in rl_kwoty, and lowers its document, once.
		sec_db.execSQL("UPDATE ses_pn SET wartosc = wartosc + (SELECT SUM(kwota) FROM ses_rl WHERE ses_rl.idpn = ? AND ses_rl.idpndk = ses_pn.idpn) "
				+ "WHERE idpn IN (SELECT idpndk FROM ses_rl WHERE idpn = ?)", new Object[] {idpn, idpn});
		// The old rows are deleted only after their amounts have been added back to the documents,
		// because the UPDATE above reads them.
		sec_db.execSQL("DELETE FROM ses_rl WHERE idpn = ?", new Object[] {idpn});
		
		for(Long key : rl_kwoty.keySet())	{
			
			String[] cols = {"idpndk","idpn","kwota","koddk"};
			String[] vals = {Long.toString(key), 
											 Long.toString(idpn),
											 rl_kwoty.get(key).setScale(2, BigDecimal.ROUND_HALF_UP).toString(), null};
			// koddk is inserted as null and filled in below when the document's code can be found.
			sec_db.insert_obj("ses_rl", cols, vals);
      // Rows that have no idrl yet take the negated _ID, so a row with _ID 57 gets idrl -57.
      sec_db.execSQL("UPDATE ses_rl SET idrl = -(_ID) WHERE idrl IS NULL;");
			
			String dkkodS = "";
			// The settled document's dkkod is checked against ses_dk. If a matching kod exists, it
			// is written to every ses_rl row for that document, not only this payment's.
			Cursor mCursor = sec_db.select_one_field("ses_pn", "dkkod","idpn " + " = " + Long.toString(key));
			if(mCursor.getCount() > 0) {
				dkkodS = mCursor.getString(0);
			}
			mCursor.close();
			
			mCursor = sec_db.select_one_field("ses_dk", "kod", "kod" + " = " + sqlText(dkkodS));

			if(mCursor.getCount() > 0 ) {
				String kodS = null;
				
				if(mCursor.getString(0) != null) {
					kodS = mCursor.getString(0);
				}
				
				
				// Aktualizacja
				if(kodS != null) {
					sec_db.execSQL("UPDATE ses_rl " + "SET " + "koddk" + " = " + sqlText(kodS) + " WHERE " 
												 + "idpndk" + " = " + "'" + Long.toString(key) + "'" + ";");
				}
				mCursor.close();
				
				
				mCursor = sec_db.select_one_field("ses_rl", "koddk", "idpndk" + " = " + "'" + Long.toString(key) + "'"); 
			}
			
			mCursor.close();
		}
    sec_db.close();
		
		sec_db = new sec_SQLite(context, true);
		
		// Subtracts each allocation from its document's wartosc. Together with the earlier
		// add-back, a document that had 40 and now has 70 changes by -30.
		for(Long key : rl_kwoty.keySet()) {

			String updateSql = 
				"UPDATE ses_pn " +
				"SET " +
				"wartosc" +
				" = " +
				"(" +
				"wartosc" + "-" + rl_kwoty.get(key).toString() +
				")" +
				" WHERE " +
				"idpn" + " = " + Long.toString(key) +
				";";
		sec_db.execSQL(updateSql);
		}
		sec_db.close();
	}
	
	/**
	 * Reverses this payment's stored allocations using ses_rl (the local map shadows rl_kwoty),
	 * adding each amount back to its document's wartosc. It then deletes the payment and its
	 * ses_rl rows when the stored _STATUS is 40 or less, or missing. The add-back runs before that
	 * check whatever its result.
	 */
	public void delPnData() {
		
		// REVERT Zmian
		Map<Long, BigDecimal> rl_kwoty = new HashMap<Long, BigDecimal>();
		
		sec_SQLite db = new sec_SQLite(context, true);
		
		String[] cols = {"idpndk", "kwota"};
		
		Cursor mCursor = db.select_obj("ses_rl", cols, "idpn" + " = " + Long.toString(idpn));
		if(mCursor != null) {
			
			for(int i = 0; i < mCursor.getCount(); i++) {
				
				mCursor.moveToPosition(i);
			
				if(!mCursor.isNull(0) && !mCursor.isNull(1)) {
					long idpndk = mCursor.getLong(0);
					BigDecimal kwota = BigDecimal.valueOf(mCursor.getDouble(1));
						
					rl_kwoty.put(idpndk, kwota);
				}
			}
		}
			
		if(mCursor != null) mCursor.close();

		for(Long key : rl_kwoty.keySet()) {

			String updateSql = 
				"UPDATE ses_pn " +
				"SET " +
				"wartosc" +
				" = " +
				"(" +
				"wartosc" + "+" + rl_kwoty.get(key).toString() +
				")" +
				" WHERE " +
				"idpn" + " = " + Long.toString(key) +
				";";
			
			db.execSQL(updateSql);
		}
		
		// Usunięcie danych
		mCursor = db.select_one_field("ses_pn", "_STATUS", "idpn" + " = " + Long.toString(idpn)); 
		
		int statusI = 0;
		
		// A missing row or a null _STATUS leaves statusI at 0, which still allows the delete.
		if(mCursor.getCount() > 0) {
			if(!mCursor.isNull((0))) {
				statusI = mCursor.getInt(0);
			}
		}
		mCursor.close();
		if(statusI <= 40) {
			db.delete_obj("ses_pn", "idpn" + " = " + Long.toString(idpn));
			db.delete_obj("ses_rl", "idpn" + " = " + Long.toString(idpn));
		}
		
		db.close();
	}
	
	/**
	 * Inserts a new typ 2 row from the current fields, with kwotarozl set to kwota minus all
	 * allocations (500 - 350 gives 150). It then switches this object to the new row. kwota and
	 * wartosc must be non-null. No ses_rl rows are written.
	 */
	public long duplicate() {
	    BigDecimal sumarl = new BigDecimal(0);
	    if(rl_kwoty.size()>0){
	      for(Long key : rl_kwoty.keySet()){
	        sumarl = sumarl.add(rl_kwoty.get(key));
	      }
	    }
	    //wpłata częściowa
	    kwotarozl=kwota.subtract(sumarl).setScale(2, BigDecimal.ROUND_HALF_UP);
    String[] cols = {"typ", "rejestrkod", "kod","typdk", "data", "termin", "dkkod", "opis", "khid", "kwota", "wyplata", "kwotarozl",
        "wartosc", "ok", "status", "datarozl", "seria", "numerWSerii", "_STATUS"};

    String[] vals = {"2", rejestrkod, kod, typdk, data, data,
        "0", opis, Long.toString(khid), kwota.toString(), "0", kwotarozl.toString(), wartosc.toString(),
        Integer.toString(ok),Long.toString(status), data,seria, Integer.toString(numerWSerii), Long.toString(_status)};


      sec_SQLite sec_db = new sec_SQLite(context, true);
		sec_db.insert_obj("ses_pn", cols, vals);
		// The row with the largest _ID is taken as the one just inserted; its idpn becomes the
		// negated _ID, so _ID 57 gives idpn -57.
		Cursor mCursor = sec_db.select_one_field("ses_pn", "MAX(_ID)", null);
		if(mCursor != null) {
			_ID = mCursor.getLong(0);
			idpn = -1*_ID;
			sec_db.update_one_field("ses_pn", "idpn", Long.toString(idpn), "_ID" + " = " + Long.toString(_ID));
			mCursor.close();
		}
		sec_db.close();
		return _ID;

	}

	/**
	 * Links document idpnzo to the row whose idpn is -idpn_, such as an _ID returned by duplicate.
	 * It stores kwotarozl as the ses_rl amount, sets idpnzo's wartosc to zero and its status to
	 * 32, and gives the linked row the next number in the series. kwotarozl must be set
	 * beforehand, as duplicate does.
	 */
	public void rozlicz(long idpnzo, long idpn_) {

    NumberGenerating ng = new NumberGenerating(context);
    ng.loadDocTypeByWhere("idsd = " + Long.toString(idsd));
    ng.setTargetDate(data);

    String appliedModuleCodeString = "pn";
    ng.findLastNumerWSerii(appliedModuleCodeString);
    String typDk = ng.getTypDk();
    String seriaDk = ng.getSeriaDk();
    int numerWSerii = (int) ng.setNextNumerWSerii();
    String seriaDkNumer = ng.getSeriaDkNumer();

    sec_SQLite db = new sec_SQLite(context, true);
    // SQLite computes (-1)*57 itself, so the ses_rl row gets idpn -57, matching the row renumbered
    // below.
    String insertSql =
        "INSERT INTO ses_rl (idpndk, idpn, kwota) " +
            "VALUES " +
            "(" +
            Long.toString(idpnzo) +
            ", (-1)*" +
            Long.toString(idpn_) +
            ", " + kwotarozl.toString() +
            ")";
    db.execSQL(insertSql);

    String updateSql1 = "UPDATE ses_rl SET idrl = -_ID WHERE idrl IS NULL";
    db.execSQL(updateSql1);


    String updateSql =
        "UPDATE ses_pn " +
            "SET " +
            "wartosc" +
            " = " +
            "0, kwotarozl = " +
            kwotarozl.setScale(2, BigDecimal.ROUND_HALF_UP) +
            ", status = 32" +
            " WHERE " +
            "idpn" +
            " = " +
            Long.toString(idpnzo);
    db.execSQL(updateSql);


    // The linked row gets the new number, its series position, the document type and the series
    // from NumberGenerating.
    String updateSql2 =
        "UPDATE ses_pn " +
            "SET " +
            "kod" +
            " = " + sqlText(seriaDkNumer) + ", " +
            "numerWSerii" + " = " + numerWSerii  +
            ", " +
            "typDk" + " = " + sqlText(typDk)  +
            ", " +
            "seria" + " = " + sqlText(seriaDk)  +
            "  WHERE " +
            "idpn" +
            " = " +
            Long.toString(-1*idpn_);
        db.execSQL(updateSql2);




    // The body uses idpnzo and never the key, so it runs the same statements once per rl_kwoty
    // entry. When the map is empty it does not run and koddk stays unset.
    for(Long key : rl_kwoty.keySet()) {
      db.execSQL("UPDATE ses_rl SET idrl = -(_ID) WHERE idrl IS NULL;");

      // Looks for the ses_dk row whose idzo equals idpnzo. If found, its kod is copied into koddk
      // of every ses_rl row for that document.
      Cursor mCursor = db.select_one_field("ses_dk", "idzo, kod", "idzo " + " = " + Long.toString(idpnzo));
      if (mCursor.getCount() > 0) {
        String kodS = null;
        String idpnZOS = null;
        if (mCursor.getString(0) != null) {
          idpnZOS = mCursor.getString(0);
        }
        if (mCursor.getString(0) != null) {
          kodS = mCursor.getString(1);
        }
        // Aktualizacja
        if (idpnZOS != null &&  kodS!= null) {
          db.execSQL("UPDATE ses_rl " + "SET " + "koddk" + " = " + sqlText(kodS) + " WHERE "
              + "idpndk" + " = " + idpnZOS + ";");
        }
      }
      mCursor.close();
    }

    db.close();
	}
}
