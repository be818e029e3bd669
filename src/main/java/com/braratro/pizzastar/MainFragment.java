/*
 * Home screen fragment that shows opening and delivery times and colours its buttons and time
 * block from the strings in parent.c.makeUp. When a button is tapped, it swaps itself in
 * R.id.container for a CategoryFragment or an OfferFragment. setInfo must run before onCreateView,
 * which reads parent without a null check, and onAttach supplies the FragmentActivity whose
 * fragment manager performs the swap. As a Moveable, it slides the wrapper layout with two
 * fill-after animations and records the current side in moved, so repeated calls stay in step with
 * what is on screen.
 */
package com.braratro.pizzastar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braratro.athenagrill.R;

public class MainFragment extends Fragment implements Moveable{
	
	
	
	

	/**
	 * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	Business business;
	
	private ImageView img;
	Animation moveRight;
	Animation moveBack;
	MainActivity parent;
	LinearLayout wrapper;
	private OnFragmentInteractionListener mListener;
	
	/**
	 * Set in onAttach; both button listeners do nothing while it is null.
	 */
	private FragmentActivity myContext;
	
	private int ignore = 0;
	/**
	 * True while wrapper rests at the end of moveRight; the move methods read it to choose or skip
	 * an animation.
	 */
	public boolean moved=false;

	private String mParam1;
	private String mParam2;
	/**
	 * Copied from the Business in setInfo; onCreateView takes the times it shows from
	 * parent.c.makeUp instead.
	 */
	String deliveryTimes = "";
	String openingTimes = "";
	String tel = "";
	
	public MainFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 * 
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment MainFragment.
	 */
	public static MainFragment newInstance(String param1, String param2) {
		MainFragment fragment = new MainFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment built with the public constructor has no arguments, so both fields stay null
		// in that case.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_m, container, false);
		moveRight = AnimationUtils.loadAnimation(v.getContext(), R.anim.moveanimation);
		moveBack = AnimationUtils.loadAnimation(v.getContext(), R.anim.moveback);
		wrapper = v.findViewById(R.id.linearLayoutWrapper);
		// Fill-after keeps the wrapper at the animation's end position; without it the view would
		// jump back when the animation ends and moved would no longer match the screen.
		moveRight.setFillEnabled(true);
		moveRight.setFillAfter(true);
		
		moveBack.setFillEnabled(true);
		moveBack.setFillAfter(true);
		
		TextView openTimesText = v.findViewById(R.id.textView4);
		TextView deliveryTimesText = v.findViewById(R.id.textView6);
		TextView openTimesLabel = v.findViewById(R.id.textView);
		TextView deliveryTimesLabel = v.findViewById(R.id.textView5);
		
		LinearLayout timesBlock = v.findViewById(R.id.linearLayout);
		
	
		
		Button menuButton = v.findViewById(R.id.button);
		Button offerButton = v.findViewById(R.id.button2);
		// If parent.c is still null, the UI thread sleeps one second and checks again, up to
		// twice. It calls parent.fail() when both checks still find it null.
		if (parent.c==null) {
			try {
		       Thread.sleep(1000);
		    } catch (InterruptedException e) {
		        // Restore interrupted state...
		        Thread.currentThread().interrupt();
		    };
		    if (parent.c==null) {
		    	try {
			       Thread.sleep(1000);
			    } catch (InterruptedException e) {
			        // Restore interrupted state...
			        Thread.currentThread().interrupt();
			    };
			    if (parent.c==null) {
			    	parent.fail();
			    }
		    }
		}
		// Each time string is shown only when it is non-null and non-empty; otherwise both its
		// label and its value are hidden, so an empty string hides the row just as null does.
		if (parent.c.makeUp!=null) {
			if (parent.c.makeUp.openTimesStr !=null&&
					!parent.c.makeUp.openTimesStr.equals("")) {
				
			    openTimesText.setText(parent.c.makeUp.openTimesStr);
			}
			else {
				 openTimesLabel.setVisibility(View.GONE);
				 openTimesText.setVisibility(View.GONE);
			}
			if (parent.c.makeUp.deliveryTimesStr !=null&&
					!parent.c.makeUp.deliveryTimesStr.equals("")) {
				
			    deliveryTimesText.setText(parent.c.makeUp.deliveryTimesStr);
			}
			else {
				 deliveryTimesText.setVisibility(View.GONE);
				 deliveryTimesLabel.setVisibility(View.GONE);
			}
			
			// Color.parseColor throws on a malformed or null string, and the empty catch below
			// then skips every styling step after the failing one. So a bad mainTextColor leaves
			// the backgrounds set but no text colours applied.
			try {
			ColorDrawable mc= new ColorDrawable(Color.parseColor(parent.c.makeUp.mainColor));
			
			
			ColorDrawable mcp= new ColorDrawable(Color.parseColor(parent.c.makeUp.mainColorPressed));
			
			
			
			// A StateListDrawable uses the first state set that matches, so the empty set must
			// come last as the fallback; pressed or focused buttons show mainColorPressed, all
			// others mainColor.
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] {android.R.attr.state_pressed},
			    mcp);
			states.addState(new int[] {android.R.attr.state_focused},
					mcp);
			states.addState(new int[] { },
			    mc);
			
			
			
			// If setBackground throws an Exception, the older setBackgroundDrawable call is used
			// instead.
			try {
			    menuButton.setBackground(states);
			} catch (Exception e) {
				menuButton.setBackgroundDrawable(states);
			}
			
			// A drawable holds one current state, so each button gets its own StateListDrawable
			// with the same colours.
			StateListDrawable states2 = new StateListDrawable();
			states2.addState(new int[] {android.R.attr.state_pressed},
			    mcp);
			states2.addState(new int[] {android.R.attr.state_focused},
					mcp);
			states2.addState(new int[] { },
			    mc);
			
			
			
			try {
			    offerButton.setBackground(states2);
			} catch (Exception e) {
				offerButton.setBackgroundDrawable(states2);
			}
			
			openTimesText.setTextColor(Color.parseColor(parent.c.makeUp.mainTextColor));
			
			deliveryTimesText.setTextColor(Color.parseColor(parent.c.makeUp.mainTextColor));
			
			openTimesLabel.setTextColor(Color.parseColor(parent.c.makeUp.mainTextColor));
			
			
			deliveryTimesLabel.setTextColor(Color.parseColor(parent.c.makeUp.mainTextColor));
			offerButton.setTextColor(Color.parseColor(parent.c.makeUp.mainTextColor));
			menuButton.setTextColor(Color.parseColor(parent.c.makeUp.mainTextColor));
			
			ColorDrawable cd= new ColorDrawable(Color.parseColor(parent.c.makeUp.mainColor));
			
			try {
				timesBlock.setBackground(cd);
			} catch (Exception e) {
				timesBlock.setBackgroundDrawable(cd);
			}
			}
			catch (Exception e) {
				
			}
		}
		
		ImageView view = v.findViewById(R.id.imageView);
		  // Tapping the image hands a fixed web address to whichever app handles ACTION_VIEW.
		  view.setOnClickListener(new View.OnClickListener() 
		     {
		         @Override
		         public void onClick(View v) 
		         {
		          
		          Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pizzashop.example"));
		          startActivity(browserIntent);

		         }
		     });
		
		// Replaces this fragment in R.id.container with a new CategoryFragment given the same
		// business and parent, then updates the parent with newTrans(0), openPosition 1 and
		// section 2.
		menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
        	public void onClick(View v) {
            	if (myContext!=null) {
            		FragmentManager fragmentManager = myContext.getSupportFragmentManager();
            		CategoryFragment categoryF = new CategoryFragment();
            		categoryF.setInfo(business,parent);
            		
            		 FragmentTransaction ft = fragmentManager.beginTransaction();
					 ft.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left);
					 ft.replace(R.id.container,categoryF);
					 ft.commit();

					 if (parent!=null) {
						 parent.newTrans(0);
						 parent.openPosition = 1;
		                 parent.categoryF = categoryF;
		                 parent.onSectionAttached(2);
		                 
					 }
            	}
            }
        });
		
		
		
		
		offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
        	public void onClick(View v) {
            	if (myContext!=null) {
            		FragmentManager fragmentManager = myContext.getSupportFragmentManager();
            		
            		OfferFragment offerF = new OfferFragment();
            		// The offer text is passed on only when parent.c and its business exist and
            		// the offer is non-null and non-empty.
            		if (parent.c!=null&&
            		parent.c.business!=null) {
            			if (parent.c.business.offer!=null&&!parent.c.business.offer.equals("")) {
            				offerF.changeText(parent.c.business.offer);
            			}
            		}
            		
            		
            		
            		 FragmentTransaction ft = fragmentManager.beginTransaction();
            		
	                 ft.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left);
	                 ft.replace(R.id.container,offerF);
	                 
	                 ft.commit();
	                 parent.newTrans(0);
	                 if (parent!=null) {
	                	 parent.openPosition = 3;
	                     parent.offerF = offerF;
	                     parent.onSectionAttached(4);
	                 }
	                	
	                
            	}
            }
        });
		// The offer button is hidden when there is no offer to show, including when the offer is
		// the literal string "null".
		if (parent.c==null||
    			parent.c.business==null||
    			parent.c.business.offer==null||
    			parent.c.business.offer.equals("")
    			||parent.c.business.offer.equals("null")) {
			offerButton.setVisibility(View.GONE);
			
		}
		return v;
	}

	/**
	 * Forwards uri to the attached activity; does nothing once onDetach has cleared mListener.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the soft keyboard each time the fragment resumes, using wrapper's window token,
		// since onCreateView has set wrapper by then.
		InputMethodManager imm = (InputMethodManager)getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(wrapper.getWindowToken(), 0);
	}

	@Override
	public void onAttach(Activity activity) {
		// The activity must be a FragmentActivity for this cast and must also implement
		// OnFragmentInteractionListener; the second failure is rethrown with a message naming the
		// activity.
		myContext=(FragmentActivity) activity;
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
	public void moveRight() {
		if (!moved) {
		wrapper.startAnimation(moveRight);
		
		moved=true;
	
		
		}
		
	}
	@Override
	public void moveLeft() {
		if (moved) {
			wrapper.startAnimation(moveBack);
			
			moved=false;
		}
	}
	@Override
	public void move() {
		if (moved) {
			wrapper.startAnimation(moveBack);
			
			moved=false;
		}
		else {
			wrapper.startAnimation(moveRight);
			
			moved=true;
			
		}
		
	}
	
	/**
	 * Must be called before the view is created; stores parent and the Business that the menu
	 * button later hands to CategoryFragment.
	 */
	public void setInfo(Business b, MainActivity p) {
		deliveryTimes =b.deliveryTimesS;
		openingTimes = b.openingTimesS;
		tel = b.tel;
		parent = p;
		this.business = b;
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity and potentially other fragments contained in that activity.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
