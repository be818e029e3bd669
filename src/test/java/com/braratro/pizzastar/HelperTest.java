/*
 * Plain JUnit tests, without Robolectric, of Helper's static parsers for prices, flags, catalog
 * opening times and the business schedule with eight day entries. Two fixtures supply schedule
 * JSON with every number written as a quoted string. getTimes needs that form: the same schedule
 * with unquoted numbers gives null.
 */
package com.braratro.pizzastar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The parsing rules of Helper that the shop's data passes through. */
public class HelperTest {

	static final String CATALOG_SCHEDULE =
			"{\"opens\":{\"hour\":\"11\",\"minute\":\"30\"},\"closes\":{\"hour\":\"22\",\"minute\":\"45\"}}";

	/**
	 * Builds entries "1" to "8". Entry d opens at hour 1d, minute 15 (entry 7 at 17:15) and closes
	 * at 22:00. Entry 8 instead closes as day8closes gives, so a test can break just that entry.
	 */
	static String businessSchedule(String day8closes) {
		StringBuilder sb = new StringBuilder("{\"days\":[\"0\"],\"sdays\":{");
		for (int d = 1; d <= 8; d++) {
			String closes = d == 8 ? day8closes : "{\"hour\":\"22\",\"minute\":\"00\"}";
			sb.append('"').append(d).append("\":{\"opens\":{\"hour\":\"1").append(d).append("\",\"minute\":\"15\"},\"closes\":")
					.append(closes).append('}').append(d < 8 ? "," : "");
		}
		return sb.append("}}").toString();
	}

	@Test
	public void pricesAreReadAsCents() {
		// Prices become cents: "4.5" and "4.50" are both 450, and a missing integer part still
		// counts (".5" is 50).
		assertEquals(450, Helper.getPrice("4.5"));
		assertEquals(450, Helper.getPrice("4.50"));
		assertEquals(405, Helper.getPrice("4.05"));
		assertEquals(400, Helper.getPrice("4"));
		assertEquals(50, Helper.getPrice(".5"));
		assertEquals(0, Helper.getPrice(""));
		assertEquals(0, Helper.getPrice("null"));
		assertEquals(0, Helper.getPrice(null));
		// getPriceS writes cents with a comma and the euro sign, while getPriceD writes a point
		// and two decimals, so 7 gives "0.07".
		assertEquals("12,05€", Helper.getPriceS(1205));
		assertEquals("0.07", Helper.getPriceD(7));
	}

	@Test
	public void onlyTIsTrue() {
		assertTrue(Helper.getBoolean("t"));
		assertFalse(Helper.getBoolean("f"));
		assertFalse(Helper.getBoolean("true"));
	}

	@Test
	public void catalogScheduleGivesOpeningAndClosing() {
		assertArrayEquals(new int[][] {{11, 30}, {22, 45}}, Helper.getTimes(CATALOG_SCHEDULE));
		assertNull(Helper.getTimes("{\"opens\":{\"hour\":11,\"minute\":30},\"closes\":{\"hour\":22,\"minute\":45}}"));
		// A single field that is no number, here a minute of "halb", also makes the whole result
		// null.
		assertNull(Helper.getTimes(CATALOG_SCHEDULE.replace("30", "halb")));
	}

	@Test
	public void businessScheduleGivesEachDayAndTheHoliday() {
		int[][][] t = Helper.getDayTime(businessSchedule("{\"hour\":\"20\",\"minute\":\"30\"}"));
		// t[0] to t[6] come from entries "1" to "7", and t[7] comes from "8", whose closing time
		// is the one passed in.
		assertEquals(8, t.length);
		assertArrayEquals(new int[][] {{11, 15}, {22, 0}}, t[0]);
		assertArrayEquals(new int[][] {{17, 15}, {22, 0}}, t[6]);
		assertArrayEquals(new int[][] {{18, 15}, {20, 30}}, t[7]);
		assertNull("a day without its closing time", Helper.getDayTime(businessSchedule("{\"hour\":\"20\"}")));
		assertNull(Helper.getDayTime(""));
	}

	@Test
	public void dayListsSetTheirFlags() {
		// "0" sets all eight flags; any other value sets the flag at its number minus one, so "2"
		// sets index 1.
		assertArrayEquals(new boolean[] {true, true, true, true, true, true, true, true}, Helper.getDays("[\"0\"]"));
		assertArrayEquals(new boolean[] {false, true, false, false, false, false, true, true}, Helper.getDays("[\"2\",\"7\",\"8\"]"));
		// Reads the days list of a whole schedule object, here with sdays empty; "1" sets index 0
		// only.
		assertArrayEquals(new boolean[] {true, false, false, false, false, false, false, false},
				Helper.getDayWithoutTime("{\"days\":[\"1\"],\"sdays\":{}}"));
	}
}
