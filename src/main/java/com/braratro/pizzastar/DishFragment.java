/*
 * Shows the dishes of one category as a list with a themed header, and adds tapped dishes to the
 * cart or opens ExtraFragment to customise them. setInfo must run before onCreate, because
 * onCreate builds the DishArrayAdapter from category and business.newEx. onAttach stores the host
 * activity, which the click handlers need before they replace fragments. onCreateView builds the
 * header, attaches the adapter, loads the animations and wires the cart bar. The Moveable methods
 * slide the wrapper layout and track its state in moved.
 */
package com.braratro.pizzastar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braratro.athenagrill.R;

public class DishFragment extends Fragment implements AdapterView.OnItemClickListener, Moveable {

	/**
	 * Bundle keys written by newInstance and read back into mParam1 and mParam2 in onCreate.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	Business business;
	private String mParam2;
	private OnFragmentInteractionListener mListener;
	private ListView mListView;
	private DishArrayAdapter mAdapter;
	Category category;
	private FragmentActivity myContext;
	private String mParam1;
	int position = 0;
	TextView cartN;
	ImageView imgN;
	Animation moveRow;
	Animation moveImage;
	Animation moveRight;
	Animation moveBack;
	LinearLayout wrapper;
	/**
	 * True while the wrapper is slid right. The Moveable methods check and update it so the same
	 * slide is not played twice in a row.
	 */
	public boolean moved = false;
	MainActivity parentM;
	int categoryPos;

	/**
	 * Only the bundle arguments are set here, so setInfo still has to be called before the
	 * fragment is created.
	 */
	public static DishFragment newInstance(String param1, String param2) {
		DishFragment fragment = new DishFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public DishFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		// The names, descriptions, prices and ingredients are read from the category once, here,
		// so the adapter does not follow later changes to the category.
		mAdapter = new DishArrayAdapter(getActivity(), category.getNames(), category.getDescriptions(), category.getPrices(), category.getIngredients(), category, business.newEx);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dish, container, false);
		mListView = view.findViewById(R.id.listView);
		View header = inflater.inflate(R.layout.listheader, mListView, false);
		TextView nameC = header.findViewById(R.id.textView7);
		TextView nameD = header.findViewById(R.id.textView8);
		LinearLayout lL = header.findViewById(R.id.linearLayout2);
		// Text colours come from parentM's theme. Any exception, such as a missing theme or a
		// colour string parseColor rejects, keeps the layout's default colours.
		try{
			nameC.setTextColor(Color.parseColor(parentM.c.makeUp.mainTextColor));
			nameD.setTextColor(Color.parseColor(parentM.c.makeUp.mainTextColor));
		} catch (Exception e){

		}

		try {
			ColorDrawable mc = new ColorDrawable(Color.parseColor(parentM.c.makeUp.mainColorSolid));
			// If setBackground throws an exception, the older setBackgroundDrawable call is used
			// instead.
			try {
				lL.setBackground(mc);
			} catch (Exception e) {
				lL.setBackgroundDrawable(mc);
			}
		} catch(Exception e){

		}
		if(category != null){
			ImageView dishImage = header.findViewById(R.id.imageView2);
			// A cached bitmap is used directly. Otherwise the business is asked to load it, and
			// the image view is hidden if it is still null afterwards.
			if(category.imageB!=null){
				dishImage.setImageBitmap(category.imageB);
			}else {
				business.loadSpecificCatImage(category);
				if(category.imageB == null) {
					dishImage.setVisibility(View.GONE);
				} else {
					dishImage.setImageBitmap(category.imageB);
				}
			}
			nameC.setText(category.name);
			// The description line is hidden for null, an empty string or the literal "null".
			if(category.description == null || category.description.equals("") || category.description.equals("null")){
				nameD.setVisibility(View.GONE);
			}else {
				nameD.setText(category.description);
			}
		}
		// The header is added as non-selectable before the adapter is set. It takes list position
		// 0, which is why onItemClick shifts indexes by one.
		mListView.addHeaderView(header, null, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		moveRight =  AnimationUtils.loadAnimation(view.getContext(), R.anim.moveanimation);
		moveBack = AnimationUtils.loadAnimation(view.getContext(), R.anim.moveback);
		moveRow = AnimationUtils.loadAnimation(view.getContext(), R.anim.rowdown);
		moveImage = AnimationUtils.loadAnimation(view.getContext(), R.anim.addcart);
		wrapper = view.findViewById(R.id.linearLayoutWrapper);
		// fillAfter keeps the wrapper at the end of each slide rather than snapping back.
		moveRight.setFillEnabled(true);
		moveRight.setFillAfter(true);
		moveBack.setFillEnabled(true);
		moveBack.setFillAfter(true);


		LinearLayout cartBar = view.findViewById(R.id.linlay);
		// Swaps the container for a new cart fragment that shares this business and activity. It
		// also updates parentM's transition, open position, cartF and section state, but only when
		// the fragment is attached.
		cartBar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(myContext!=null) {
					FragmentManager fragmentManager = myContext.getSupportFragmentManager();
					cart cartF = new cart();
					cartF.setInfo(business, parentM);
					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
					ft.replace(R.id.container, cartF);
					ft.commit();
					if(parentM!=null) {
						parentM.newTrans(6);
						parentM.openPosition = 2;
						parentM.cartF = cartF;
						parentM.onSectionAttached(3);
					}
				}
			}
		});
		cartN = view.findViewById(R.id.textViewCat);
		imgN = view.findViewById(R.id.imageViewCart);
		setCart();
		return view;
	}

	/**
	 * Copies the cart's current summary text into the cart bar. parentM must already be set
	 * through setInfo.
	 */
	public void setCart(){
		cartN.setText(parentM.cartC.outPut);
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// myContext is stored before super.onAttach. The host must be a FragmentActivity and must
		// implement OnFragmentInteractionListener, or a ClassCastException is thrown.
		myContext = (FragmentActivity)activity;
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,
			long id) {
		if(myContext!=null) {
			// the list has a header row, so shift the index by one
			position = pos - 1;
            // In variant mode the dish is customised in ExtraFragment when it has more than one
            // variant, or one variant with a non-empty extras list. Otherwise it goes straight to
            // the cart.
            if (business.newEx) {
                if(category.dishes.get(position)
                            != null && category.dishes.get(position).variants != null &&
                            (category.dishes.get(position).variants.size() > 1 ||
                                    (category.dishes.get(position).variants.size() == 1 && category.dishes.get(position).variants.get(0).extras != null && category.dishes.get(position).variants.get(0).extras.size() > 0))
                        ){
                    FragmentManager fragmentManager = myContext.getSupportFragmentManager();
                    ExtraFragment extraF = new ExtraFragment();
                    // Passes the dish's index within the category together with the category's
                    // index in activeCategories.
                    extraF.setInfo(business, parentM, position, category, categoryPos);
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    ft.replace(R.id.container, extraF);
                    ft.commit();
                    if (parentM != null) {
                        parentM.newTrans(6);
                        parentM.openPosition = 7;
                        parentM.extraF = extraF;
                        parentM.onSectionAttached(8);
                    }
                } else {
                    view.startAnimation(moveRow);
                    // A copy is put in the cart so that overwriting its price with the first
                    // variant's price leaves the dish in the category unchanged.
                    Dish d = category.dishes.get(position).clone();
                    d.price = Helper.getPrice(d.variants.get(0).price);
                    parentM.cartC.addItem(new CartItem(d, null));
                    setCart();
                    imgN.startAnimation(moveImage);
                }
            } else {
                // In the older extras mode, any extras send the user to ExtraFragment. Without
                // extras the category's own Dish object, not a copy, is added to the cart.
                if (category.dishes.get(position)
                        != null && category.dishes.get(position).extras != null && category.dishes.get(position).extras.size() > 0) {
                    FragmentManager fragmentManager = myContext.getSupportFragmentManager();
                    ExtraFragment extraF = new ExtraFragment();
                    extraF.setInfo(business, parentM, position, category, categoryPos);
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    ft.replace(R.id.container, extraF);
                    ft.commit();
                    if (parentM != null) {
                        parentM.newTrans(6);
                        parentM.openPosition = 7;
                        parentM.extraF = extraF;
                        parentM.onSectionAttached(8);
                    }
                } else {
                    view.startAnimation(moveRow);
                    parentM.cartC.addItem(new CartItem(category.dishes.get(position), null));
                    setCart();
                    imgN.startAnimation(moveImage);
                }
            }
		}
	}

	@Override
	public void moveRight() {
		if(!moved) {
			wrapper.startAnimation(moveRight);
			moved = true;
		}
	}

	@Override
	public void moveLeft() {
		// Slides back only when the wrapper is currently moved.
		if(moved) {
			wrapper.startAnimation(moveBack);
			moved = false;
		}

	}

	@Override
	public void move() {
		if(moved) {
			wrapper.startAnimation(moveBack);
			moved = false;
		} else {
			wrapper.startAnimation(moveRight);
			moved = true;
		}

	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

	/**
	 * position indexes business.activeCategories and is kept as categoryPos to pass on to ExtraFragment.
	 */
	public void setInfo(Business b, MainActivity p, int position) {
		parentM = p;
		business = b;
		// The category is resolved now, so later changes to activeCategories do not affect this
		// fragment.
		category = b.activeCategories.get(position);
		categoryPos = position;
	}

}
