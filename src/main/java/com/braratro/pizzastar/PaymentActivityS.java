package com.braratro.pizzastar;

/**
 * The shop's Sofortüberweisung page for an order (extra "id"), started by cart for a result; it
 * works as PaymentActivity does.
 */
public class PaymentActivityS extends PaymentActivity {

	@Override
	String page() {
		return "https://shop.example/app/sofort.php?id=";
	}
}
