package com.braratro.pizzastar;

import android.view.View;

/**
 * What Collector releases of the branch chooser when the shop's date arrives: its activity
 * indicator and its busy flag. No screen of the app creates a chooser, so MainActivity.bussesRef
 * stays null.
 */
public class Busses {
	public View activityInd;
	public boolean isWorking;
}
