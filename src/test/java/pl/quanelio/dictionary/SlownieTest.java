/*
 * Checks that Slownie.procKwotaSlownie spells a złoty amount in Polish words. The cases cover unit
 * forms, thousands and millions, and rounding to whole grosze.
 */
package pl.quanelio.dictionary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SlownieTest {

	@Test
	public void amountsInWordsWithTheirForms() {
		// Forms follow the last digits: 1 takes złoty/grosz, and 2 to 4 take złote/grosze, as does
		// 22. Numbers from 5 up and the teens, such as 12 and 13, take złotych/groszy.
		assertEquals("jeden złoty zero groszy", Slownie.procKwotaSlownie(1));
		assertEquals("dwa złote jeden grosz", Slownie.procKwotaSlownie(2.01));
		assertEquals("pięć złotych dwa grosze", Slownie.procKwotaSlownie(5.02));
		assertEquals("trzynaście złotych dwanaście groszy", Slownie.procKwotaSlownie(13.12));
		assertEquals("dwadzieścia dwa złote dwadzieścia dwa grosze", Slownie.procKwotaSlownie(22.22));
		assertEquals("sto dwadzieścia trzy złote czterdzieści groszy", Slownie.procKwotaSlownie(123.4));
		assertEquals("zero złotych dziewięćdziesiąt dziewięć groszy", Slownie.procKwotaSlownie(0.99));
	}

	@Test
	public void thousandsAndMillions() {
		// A lone thousand or million is said without jeden, and 101011 still takes tysięcy. An
		// empty group, such as the thousands of 5000004, is left out.
		assertEquals("tysiąc złotych zero groszy", Slownie.procKwotaSlownie(1000));
		assertEquals("dwa tysiące trzysta czterdzieści pięć złotych zero groszy", Slownie.procKwotaSlownie(2345));
		assertEquals("sto jeden tysięcy jedenaście złotych zero groszy", Slownie.procKwotaSlownie(101011));
		assertEquals("milion dwieście tysięcy złotych pięćdziesiąt groszy", Slownie.procKwotaSlownie(1200000.5));
		assertEquals("pięć milionów cztery złote zero groszy", Slownie.procKwotaSlownie(5000004));
	}

	@Test
	public void groszeAreRoundedHalfUp() {
		// 10.005 is expected to give one grosz, rounding half up, while 999.001 holds a tenth of a
		// grosz and drops to zero.
		assertEquals("dziesięć złotych jeden grosz", Slownie.procKwotaSlownie(10.005));
		assertEquals("dziewięćset dziewięćdziesiąt dziewięć złotych zero groszy", Slownie.procKwotaSlownie(999.001));
	}
}
