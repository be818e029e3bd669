package com.braratro.pizzastar;

import android.app.Activity;

/**
 * The shop's payment page for an order (extra "id"), started by cart for a result.
 */
public class PaymentActivityS extends Activity {
}
