/*
 * Converts between month numbers and Polish month names in both directions, using two independent
 * static methods built on switch statements with no shared state; input that matches no month
 * gives the string "brak".
 */
package pl.quanelio.zadania;

public class Months {


    public static String fromNumberToMonthName(String number) {

        String monthname;
        // Integer.parseInt throws NumberFormatException for null, blank or non-numeric text such
        // as " 3", but accepts "03" or "+3" as 3.
        int monthnumber= Integer.parseInt(number);
        switch (monthnumber) {


                case 1: monthname="styczeń";
                break;


                case 2: monthname="luty";
                break;

                case 3: monthname="marzec";
                break;

                case 4: monthname="kwiecień";
                    break;

                case 5: monthname="maj";
                    break;

                case 6: monthname="czerwiec";


                    break;

                case 7: monthname="lipiec";

                    break;

                case 8: monthname="sierpień";

                    break;

                case 9: monthname="wrzesień";
                    break;

                case 10: monthname="październik";
                    break;

                case 11: monthname="listopad";
                    break;

                case 12: monthname="grudzień";
                    break;

                // Catches 0, negatives and anything above 12, so "13" returns "brak".
                default: monthname="brak";


            }

        return monthname;

    }


    public static String fromMonthNametoNumber(String monthName) {

        String monthnumber;

        // A String switch matches exactly and case-sensitively, diacritics included, so "Styczeń"
        // or "styczen" fall to "brak", and null throws NullPointerException.
        switch (monthName) {


            case "styczeń": monthnumber="1";
                break;


            case "luty": monthnumber="2";
                break;

            case "marzec": monthnumber="3";
                break;

            case "kwiecień": monthnumber="4";
                break;

            case "maj": monthnumber="5";
                break;

            case "czerwiec": monthnumber="6";


                break;

            case "lipiec": monthnumber="7";

                break;

            case "sierpień": monthnumber="8";

                break;

            case "wrzesień": monthnumber="9";
                break;

            case "październik": monthnumber="10";
                break;

            case "listopad": monthnumber="11";
                break;

            case "grudzień": monthnumber="12";
                break;

            // Feeding this "brak" back into fromNumberToMonthName makes parseInt throw.
            default: monthnumber="brak";


        }

        return monthnumber;


    }




}
