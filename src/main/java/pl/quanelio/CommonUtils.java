/*
 * Helpers for document output and numbering: making text ASCII-only, writing a string to external
 * storage in a chosen charset, composing document numbers from date and sequence tokens, and
 * rounding floats. The methods are independent of one another, and the only shared state is a
 * Random created on first use.
 */
package pl.quanelio;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class CommonUtils {
    /**
     * Created on the first call to getNextRandomBoolean and reused for every later call.
     */
    private static Random mRandom;
    public static boolean getNextRandomBoolean() {
        if ( mRandom == null ) {
            mRandom = new Random();
        }
        return mRandom.nextBoolean();
    }

    /**
     * Writes pdfContent, encoded with the charset named by cenod, to fileName under the external
     * storage root. Failures, including an unknown charset name, are caught and dropped, so the
     * caller gets no signal that nothing was written.
     */
    public static void outputToFile(String fileName,String pdfContent,String cenod)
    {
        File newFile = new File(Environment.getExternalStorageDirectory()+"/"+fileName);
        try{
            newFile.createNewFile();
            try
            {
                FileOutputStream pdfFile = new FileOutputStream(newFile);
                try {
                    pdfFile.write(pdfContent.getBytes(cenod));
                } finally {
                    pdfFile.close();
                }
            }
            catch(FileNotFoundException e)
            {
            }
        }
        catch(IOException e)
        {
        }
    }

    /**
     * Replaces each Polish diacritic letter with its ASCII base letter, so "Łódź" becomes "Lodz".
     * Both Ź and Ż map to Z, and all other characters are copied unchanged.
     */
    public static String convertWord(String str) {
        int i;
        boolean matchNotFound = true;
        //convert to char array
        char[] words = str.toCharArray();
        char[] find = {'Ą', 'ą', 'Ć', 'ć', 'Ę', 'ę', 'Ł', 'ł', 'Ó', 'ó', 'Ś', 'ś', 'Ź', 'ź', 'Ż', 'ż', 'Ń', 'ń'};
        String[] replace = {"A", "a", "C", "c", "E", "e", "L", "l", "O", "o", "S", "s", "Z", "z", "Z", "z", "N", "n"};
        StringBuilder out = new StringBuilder(str.length());

        for (i = 0; i < words.length; i++) {
            matchNotFound = true;
            for (int i2 = 0; i2 < find.length; i2++) {
                if (words[i] == find[i2]) {
                    if (i2<replace.length){
                        out.append(replace[i2]);
                    }
                    matchNotFound = false;
                    break;
                }
            }
            if (matchNotFound) {
                out.append(words[i]);
            }
        }
        return out.toString();
    }

    /**
     * Splits the pattern on "/" and rebuilds it with "/" between appended pieces. Segments without
     * "#" are copied as they are, and tokens are replaced from today's date or, for "#n", from
     * numerWSerii. Every "/#W" and "/#w" is removed before splitting.
     */
    public static String fvNumber(String seriaDkSchemat, String ostatniNumer, String numerWSerii, String dataWSerii, int numeracjaCiagla, Boolean wstecz) {
        seriaDkSchemat=seriaDkSchemat.replace("/#W","");
        seriaDkSchemat=seriaDkSchemat.replace("/#w","");
        String[] dane = seriaDkSchemat.split("/");
        String newNumer = "";
        String slash = "";
        int j = 0;
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int yearday = c.get(Calendar.DAY_OF_YEAR);
        if (!dataWSerii.isEmpty()) {
            int yearInd = Integer.parseInt(dataWSerii.split("-")[0]);
            int monthInd = Integer.parseInt(dataWSerii.split("-")[1]);
        }
        for (String wzor : dane) {
            if (++j != 1) {
                slash = "/";
            }
            if (wzor.contains("#")) {
                // #r gives the two-digit year, so 2025 becomes "25"; #R gives all four digits.
                if (wzor.contains("#r")) {
                    String sYear = String.valueOf(year);
                    sYear = sYear.substring(2, 4);

                    newNumer += slash + wzor.replace("#r", sYear);
                }
                if (wzor.contains("#R")) {
                    String sYear = String.valueOf(year);
                    newNumer += slash + wzor.replace("#R", sYear);
                }
                if (wzor.contains("#m")) {
                    newNumer += slash + wzor.replace("#m", Integer.toString(month));
                }
                // #m and #d are unpadded; #M and #D pad to two digits, so March becomes "03".
                if (wzor.contains("#M")) {
                    newNumer += slash + wzor.replace("#M", String.format("%02d", month));
                }
                if (wzor.contains("#d")) {
                    newNumer += slash + wzor.replace("#d", Integer.toString(day));
                }
                if (wzor.contains("#D")) {
                    newNumer += slash + wzor.replace("#D", String.format("%02d", day));
                }
                if (wzor.contains("#q")) {
                    newNumer += slash + wzor.replace("#q", Integer.toString(yearday));
                }
                // #Q pads the day of the year to three digits, so 1 February becomes "032".
                if (wzor.contains("#Q")) {
                    newNumer += slash + wzor.replace("#Q", String.format("%03d", yearday));
                }
                if (wzor.contains("#n")) {
                    // "#nX": sequence number zero-padded to X digits; a plain "#n" is not padded
                    String zera = wzor.substring(wzor.lastIndexOf("#") + 2).replaceAll("^(\\d?).*", "$1");
                    int iloscZer = zera.isEmpty() ? 1 : Integer.parseInt(zera);
                    int inkrement = 0;

                    Date date = Calendar.getInstance().getTime();
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String dateNow = dateFormat.format(date);
                    // Modes 1, 2 and 3 restart the sequence when the year, the year-month or the
                    // full yyyy-MM-dd date of dataWSerii differs from today. Modes 1 and 2 need
                    // dataWSerii to be at least 4 or 7 characters long.
                    if (numeracjaCiagla == 1) {
                        if (!dateNow.substring(0, 4).equals(dataWSerii.substring(0, 4))) {
                            numerWSerii = "0";
                        }
                    }
                    if (numeracjaCiagla == 2) {
                        if (!dateNow.substring(0, 7).equals(dataWSerii.substring(0, 7))) {
                            numerWSerii = "0";
                        }
                    }
                    if (numeracjaCiagla == 3) {
                        if (!dateNow.equals(dataWSerii)) {
                            numerWSerii = "0";
                        }
                    }


                    String tempNumer = numerWSerii;
                    dataWSerii = dateNow;

                    // Either numerWSerii + 1, or numerWSerii - 1 when wstecz is set, which must be
                    // non-null; an empty numerWSerii gives 0. For example, "41" with "#n4" gives
                    // "0042".
                    if (!tempNumer.isEmpty()) {
                        if (!wstecz) {
                            inkrement = Integer.parseInt(tempNumer) + 1;
                        }else {
                            inkrement = Integer.parseInt(tempNumer) - 1;
                        }
                    }
                    newNumer += slash + wzor.replace("#n" + zera, String.format("%0" + iloscZer + "d", inkrement));
                }
            } else {
                newNumer += slash + wzor;
            }
        }
        return newNumer;
    }

    /**
     * Going through Float.toString rounds the short decimal form, so precision(2, 1.005f) sees
     * "1.005" and returns 1.01, where the exact binary value, just below 1.005, would round down.
     */
    public static Float precision(int decimalPlace, Float d) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

}
