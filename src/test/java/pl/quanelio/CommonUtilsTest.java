package pl.quanelio;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class CommonUtilsTest {

	private static String date(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void fvNumberStepsBackWithinTheSameYearAndMonth() {
		String today = date(Calendar.getInstance());
		assertEquals("FV/0041", CommonUtils.fvNumber("FV/#n4", "FV/0042", "42", today, 1, true));
		assertEquals("FV/0041", CommonUtils.fvNumber("FV/#n4", "FV/0042", "42", today, 2, true));
	}

	@Test
	public void fvNumberRestartsAYearlySeriesInAnotherYear() {
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		assertEquals("FV/0001", CommonUtils.fvNumber("FV/#n4", "FV/0042", "42", date(lastYear), 1, false));
	}

	@Test
	public void fvNumberRestartsAMonthlySeriesInAnotherMonthOfTheSameYear() {
		Calendar other = Calendar.getInstance();
		other.set(Calendar.DAY_OF_MONTH, 1);
		other.set(Calendar.MONTH, other.get(Calendar.MONTH) == Calendar.JANUARY ? Calendar.FEBRUARY : other.get(Calendar.MONTH) - 1);
		assertEquals("FV/0001", CommonUtils.fvNumber("FV/#n4", "FV/0042", "42", date(other), 2, false));
		assertEquals("FV/0043", CommonUtils.fvNumber("FV/#n4", "FV/0042", "42", date(other), 1, false));
	}
}
