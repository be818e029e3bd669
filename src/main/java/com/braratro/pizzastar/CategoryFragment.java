package com.braratro.pizzastar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.braratro.athenagrill.R;

/**
 * The menu: the active categories with their images. A tap opens the category's dishes. setInfo
 * must run before the view is created.
 */
public class CategoryFragment extends Fragment implements Moveable, AdapterView.OnItemClickListener {
	Business business;
	MainActivity parentM;
	Animation moveRight;
	Animation moveBack;
	LinearLayout wrapper;
	public boolean moved = false;

	public CategoryFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_category, container, false);
		ListView list = v.findViewById(R.id.listView);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.rowlayout, R.id.label, Helper.getNamesList(business.activeCategories)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				Category c = business.activeCategories.get(position);
				ImageView image = row.findViewById(R.id.icon);
				// Images are read from the cache that the business fills when it loads them.
				if (c.imageB == null)
					business.loadSpecificCatImage(c);
				if (c.imageB != null) {
					image.setImageBitmap(c.imageB);
					image.setVisibility(View.VISIBLE);
				} else {
					image.setVisibility(View.INVISIBLE);
				}
				return row;
			}
		});
		list.setOnItemClickListener(this);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DishFragment dishF = new DishFragment();
		dishF.setInfo(business, parentM, position);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
		ft.replace(R.id.container, dishF);
		ft.commit();
		parentM.newTrans(1);
		parentM.openPosition = 6;
		parentM.dishF = dishF;
		parentM.onSectionAttached(7);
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

	public void setInfo(Business b, MainActivity p) {
		business = b;
		parentM = p;
	}
}
