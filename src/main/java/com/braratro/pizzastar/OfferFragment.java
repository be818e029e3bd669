package com.braratro.pizzastar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braratro.athenagrill.R;

/**
 * Shows the shop's offer. changeText must run before the view is created.
 */
public class OfferFragment extends Fragment implements Moveable {
	String text = "";
	Animation moveRight;
	Animation moveBack;
	LinearLayout wrapper;
	public boolean moved = false;

	public OfferFragment() {
		// Required empty public constructor
	}

	public void changeText(String t) {
		text = t;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_offer, container, false);
		((TextView) v.findViewById(R.id.offerText)).setText(text);
		moveRight = AnimationUtils.loadAnimation(v.getContext(), R.anim.moveanimation);
		moveBack = AnimationUtils.loadAnimation(v.getContext(), R.anim.moveback);
		wrapper = v.findViewById(R.id.linearLayoutWrapper);
		moveRight.setFillEnabled(true);
		moveRight.setFillAfter(true);
		moveBack.setFillEnabled(true);
		moveBack.setFillAfter(true);
		return v;
	}

	@Override
	public void moveRight() {
		if (!moved) {
			wrapper.startAnimation(moveRight);
			moved = true;
		}
	}

	@Override
	public void moveLeft() {
		if (moved) {
			wrapper.startAnimation(moveBack);
			moved = false;
		}
	}

	@Override
	public void move() {
		if (moved) {
			wrapper.startAnimation(moveBack);
			moved = false;
		} else {
			wrapper.startAnimation(moveRight);
			moved = true;
		}
	}
}
