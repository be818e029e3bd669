/*
 * Checks model classes without the Android screens: catalog hours, cart item sums, delivery
 * distance tiers read from JSON, and how an Extra arranges dependent option groups. dish() and
 * option() build a Dish and an ExtraOption from fixed arguments, varying only the price and, for
 * an option, its group, choice and dependency.
 */
package com.braratro.pizzastar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** The menu and delivery rules that the ordering jobs rest on. */
public class MenuRulesTest {

	static Dish dish(String price) {
		return new Dish("Margherita", "", "1", "89", "100", "[\"Tomaten\"]", "null", price, "t", "f", 0, 0, 0, 1, null);
	}

	static ExtraOption option(String id, String price, String optionId, String choiceId, String withRespectTo) {
		return new ExtraOption(id, price, "7", optionId, "Sauce", "Wahl " + choiceId, choiceId, withRespectTo, "", "1", "", "f", "1", "0", "f", "f");
	}

	@Test
	public void catalogIsActiveWithinItsHoursOnItsDays() {
		Catalog c = new Catalog("Mittag", "[\"100\"]", "1", "[\"1\",\"2\"]", HelperTest.CATALOG_SCHEDULE, "t", "t", "", "t");
		// isActive takes an hour, a minute and a weekday index; with this schedule, 11:30 is the
		// first and 22:45 the last active minute on days 0 and 1, and day 2 is never active.
		assertTrue(c.isActive(11, 30, 0));
		assertTrue(c.isActive(22, 45, 1));
		assertTrue(c.isActive(15, 0, 0));
		assertFalse(c.isActive(11, 29, 0));
		assertFalse(c.isActive(22, 46, 0));
		assertFalse("closed on Wednesday", c.isActive(15, 0, 2));

		// The regex sets every quoted two-digit number in the schedule to "00", so this catalog is
		// never active but is still shown.
		Catalog showOnly = new Catalog("Karte", "[\"100\"]", "2", "[\"0\"]", HelperTest.CATALOG_SCHEDULE.replaceAll("\"\\d\\d\"", "\"00\""), "t", "t", "", "t");
		assertFalse(showOnly.isActive(0, 0, 0));
		assertTrue(showOnly.isShow());
	}

	@Test
	public void cartItemSumsDishAndOptionsTimesQuantity() {
		ArrayList<ExtraOption> options = new ArrayList<ExtraOption>(Arrays.asList(option("1", "1", "5", "a", null), option("2", "0.5", "5", "b", null)));
		CartItem item = new CartItem(dish("8"), options);
		// Sums are in cents: 8 + 1 + 0.5 = 9.50 gives 950. add doubles it to 1900, two calls to
		// sub bring it to 0, and check() then returns true.
		assertEquals(950, item.sum);
		item.add();
		assertEquals(1900, item.sum);
		item.sub();
		item.sub();
		assertEquals(0, item.sum);
		assertTrue(item.check());
	}

	@Test
	public void distanceTiersComeFromTheServearea() throws Exception {
		JSONObject area = new JSONObject();
		area.put("delivery1", new JSONObject().put("area", "{\"from\":\"0\",\"to\":\"3\",\"price\":\"1.5\"}"));
		area.put("delivery2", new JSONObject().put("area", "{\"from\":\"3\",\"to\":\"6.5\",\"price\":\"3\"}"));
		DeliveryDistance d = new DeliveryDistance("1", "Umkreis", area, 500, true, 2500, 0, -1, 3000, 4000);
		// Kilometer strings become meters (3 → 3000, 6.5 → 6500), and prices become cents (1.5 →
		// 150).
		assertEquals(Arrays.asList(0, 3000), d.from);
		assertEquals(Arrays.asList(3000, 6500), d.to);
		assertEquals(Arrays.asList(150, 300), d.price);
		assertEquals("0 or less is never free", Arrays.asList(2500, 999999, 999999, 3000, 4000), d.freepurchase);
	}

	@Test
	public void dependentGroupHangsUnderItsChoice() {
		Extra extra = new Extra("Pizza", "", "0", "7", "89", "t", "7", "Ihre Wahl", "f");
		extra.addOption(option("1", "0", "5", "c1", null));
		extra.addOption(option("2", "0", "5", "c2", null));
		extra.addOption(option("3", "1", "6", "c3", "[\"5\",\"c2\"]"));
		// orderOptions runs after every addOption; the third option depends on group 5's choice
		// c2, so it hangs under that choice instead of forming a direct group.
		extra.orderOptions();
		assertEquals(1, extra.directOptions.size());
		Option sauce = extra.directOptions.get(0);
		assertEquals(2, sauce.extras.size());
		assertTrue(sauce.extras.get(0).dependent.isEmpty());
		assertEquals(1, sauce.extras.get(1).dependent.size());
		assertSame(extra.options.get(2), sauce.extras.get(1).dependent.get(0).extras.get(0));
	}
}
