package pl.quanelio.dictionary;

import java.math.BigDecimal;

/**
 * Kwota słownie do wiersza "Słownie:" na wydrukach, np. 123.4 daje
 * "sto dwadzieścia trzy złote czterdzieści groszy".
 */
public class Slownie
{
	private static final String JEDNOSTKI[] = { "", "jeden", "dwa", "trzy", "cztery", "pięć", "sześć", "siedem", "osiem", "dziewięć" };
	private static final String NASTKI[] = { "dziesięć", "jedenaście", "dwanaście", "trzynaście", "czternaście", "piętnaście",
			"szesnaście", "siedemnaście", "osiemnaście", "dziewiętnaście" };
	private static final String DZIESIATKI[] = { "", "", "dwadzieścia", "trzydzieści", "czterdzieści", "pięćdziesiąt",
			"sześćdziesiąt", "siedemdziesiąt", "osiemdziesiąt", "dziewięćdziesiąt" };
	private static final String SETKI[] = { "", "sto", "dwieście", "trzysta", "czterysta", "pięćset", "sześćset", "siedemset",
			"osiemset", "dziewięćset" };
	private static final String RZEDY[][] = { { "", "", "" }, { "tysiąc", "tysiące", "tysięcy" },
			{ "milion", "miliony", "milionów" }, { "miliard", "miliardy", "miliardów" } };

	public static String procKwotaSlownie(double kwota)
	{
		long grosze = BigDecimal.valueOf(kwota).setScale(2, BigDecimal.ROUND_HALF_UP).movePointRight(2).longValue();
		long zlote = grosze / 100;
		grosze = grosze % 100;
		return liczba(zlote) + " " + forma(zlote, "złoty", "złote", "złotych") + " "
				+ liczba(grosze) + " " + forma(grosze, "grosz", "grosze", "groszy");
	}

	// Grupy po trzy cyfry od najniższej; "tysiąc", "milion" bez "jeden" przed nimi.
	private static String liczba(long n)
	{
		if (n == 0) return "zero";
		String wynik = "";
		for (int rzad = 0; n > 0; rzad++, n /= 1000)
		{
			int grupa = (int) (n % 1000);
			if (grupa == 0) continue;
			String slowa = (grupa == 1 && rzad > 0) ? "" : SETKI[grupa / 100] + " "
					+ (grupa % 100 >= 10 && grupa % 100 < 20 ? NASTKI[grupa % 10] : DZIESIATKI[grupa % 100 / 10] + " " + JEDNOSTKI[grupa % 10]);
			wynik = slowa + " " + forma(grupa, RZEDY[rzad][0], RZEDY[rzad][1], RZEDY[rzad][2]) + " " + wynik;
		}
		return wynik.trim().replaceAll(" +", " ");
	}

	// 1 złoty; 2-4, 22-24, ... złote (bez 12-14); pozostałe złotych.
	private static String forma(long n, String jeden, String kilka, String wiele)
	{
		if (n == 1) return jeden;
		long j = n % 10, d = n % 100;
		return (j >= 2 && j <= 4 && (d < 12 || d > 14)) ? kilka : wiele;
	}
}
