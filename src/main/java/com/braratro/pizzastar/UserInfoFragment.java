/*
 * Shows a contact form that is prefilled from the shared contact data and styled from the app's
 * colour scheme. On save it checks the fields, writes them back into parentM.c.contactInfo and
 * persists them to a per-business file. In the pickup case it then opens the cart fragment
 * directly. In the delivery case it calls getAdr and shows a spinner, and receiveAdr reads
 * parentM.c.adr to decide between an error dialog and opening the cart. setInfo must run before
 * onCreateView, because the view setup reads parentM.
 */
package com.braratro.pizzastar;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.braratro.athenagrill.R;

import org.json.JSONException;

public class UserInfoFragment extends Fragment implements Moveable {

	/**
	 * Business handed to the cart fragment on navigation and queried by receiveAdr; set through
	 * setInfo.
	 */
	Business business;
	MainActivity parentM;
	/**
	 * Tracks which of the two slide animations should run next: true after moveRight has played,
	 * false after moveBack.
	 */
	public double distance;
	
	ProgressBar spinner;
	Animation moveRight, moveBack;
	LinearLayout wrapper;
	
	public boolean moved = false;
	
	
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    FragmentActivity myContext;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Factory that packs both strings into the argument bundle, so onCreate can read them back
     * into mParam1 and mParam2.
     */
    public static UserInfoFragment newInstance(String param1, String param2) {
        UserInfoFragment fragment = new UserInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public UserInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two slide animations below use fill-after, so the wrapper stays at the animation's
        // end position instead of snapping back when it finishes.
        View v = inflater.inflate(R.layout.fragment_info, container, false);
        
        
        moveRight = AnimationUtils.loadAnimation(v.getContext(), R.anim.moveanimation);
        moveBack = AnimationUtils.loadAnimation(v.getContext(), R.anim.moveback);
        wrapper = v.findViewById(R.id.linearLayoutWrapper);
        
        moveRight.setFillEnabled(true);
        moveRight.setFillAfter(true);
        moveBack.setFillEnabled(true);
        moveBack.setFillAfter(true);
       
        Button save = v.findViewById(R.id.buttonS);
        spinner = v.findViewById(R.id.progressBar1);
        
        final EditText nameV = v.findViewById(R.id.editText);
        final EditText emailV = v.findViewById(R.id.editText2);
        final EditText telefonV = v.findViewById(R.id.editText3);
        final EditText ortV = v.findViewById(R.id.editText6);
        final EditText plzV = v.findViewById(R.id.editText4);
        final EditText straßeV = v.findViewById(R.id.editText5);
        final EditText nummerV = v.findViewById(R.id.editText7);
        final EditText zusatzV = v.findViewById(R.id.editText8);
        
        // Copies each stored value into its field, skipping nulls so the layout's defaults stay;
        // with no saved contact the form stays empty.
        SaveObj data = parentM.c.contactInfo;
        if (data != null){
        	if (data.nameI != null) {
    			nameV.setText(data.nameI);
    		}
    		if (data.emailI != null) {
    			emailV.setText(data.emailI);
    		}
    		
    		if (data.telefonI != null) {
    			telefonV.setText(data.telefonI);
    		}
    		
    		if (data.ortI != null) {
    			ortV.setText(data.ortI);
    		}
    		
    		if (data.plzI != null) {
    			plzV.setText(data.plzI);
    		}
    		
    		if (data.straßeI != null) {
    			straßeV.setText(data.straßeI);
    		}
    		
    		if (data.nummerI != null) {
    			nummerV.setText(data.nummerI);
    		}
    		
    		if (data.zusatzI != null) {
    			zusatzV.setText(data.zusatzI);
    		}
        }
       
        
        try{
			// Color.parseColor throws on a malformed colour string, and a missing makeUp throws
			// too; the empty catch then leaves the button with its layout styling.
			ColorDrawable mc = new ColorDrawable(Color.parseColor(parentM.c.makeUp.mainColor));
			ColorDrawable mcp = new ColorDrawable(Color.parseColor(parentM.c.makeUp.mainColorPressed));
			
			// The state list is matched in the order added, so pressed or focused get the pressed
			// colour and the empty state set acts as the fallback.
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] {android.R.attr.state_pressed}, mcp);
			states.addState(new int[] {android.R.attr.state_focused}, mcp);
			states.addState(new int[] { }, mc);
			
			// Falls back to setBackgroundDrawable if setBackground throws.
			try{
				save.setBackground(states);
			}catch(Exception e){
				save.setBackgroundDrawable(states);
			}
			
			save.setTextColor(Color.parseColor(parentM.c.makeUp.mainTextColor));
		}catch(Exception e){
			
		}
        
        
        save.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				// Only the pickup success path sets this, so only that path navigates to the cart
				// here; the delivery path waits for receiveAdr instead.
				boolean set = false;
				// myContext is set in onAttach; before that a click does nothing.
				if (myContext != null) {
					if (emailV.getText() != null) {
						emailV.setText((emailV.getText().toString().trim()));
					}
					// Delivery needs the full address (the Zusatz field is optional); pickup needs
					// only name, email and phone.
					if (parentM.cartC.delivery) {
						if (nameV.getText() == null || nameV.getText().length() == 0 || emailV.getText() == null || emailV.getText().length() == 0 || telefonV.getText() == null || telefonV.getText().length() == 0
								|| ortV.getText() == null || ortV.getText().length() == 0 || plzV.getText() == null || plzV.getText().length() == 0 || straßeV.getText() == null
								|| straßeV.getText().length() == 0 || nummerV.getText() == null || nummerV.getText().length() == 0) {
								parentM.simpleDialog("Bitte füllen Sie alle Felder aus");
						} else {
							String r = emailV.getText().toString();
							if (r.length() > 0) {
								if (r.substring(r.length()-1).equals(" ")) {
									emailV.setText(r.substring(0, r.length() -1));
								}
							}
							if (!Helper.isValidEmail(emailV.getText())) {
								parentM.simpleDialog("Bitte geben Sie eine korrekte eMail-Adresse an");
							} else {
								InputMethodManager imm = (InputMethodManager)myContext.getSystemService(myContext.INPUT_METHOD_SERVICE);
							    imm.hideSoftInputFromWindow(nameV.getWindowToken(), 0);
								if (parentM.c.contactInfo == null) {
									SaveObj out = new SaveObj();
									out.nameI = nameV.getText().toString().replaceFirst("\\s+$", "");
									out.emailI = emailV.getText().toString().replaceAll("\\s+", "");
									out.telefonI = telefonV.getText().toString().replaceFirst("\\s+$", "");
									out.ortI = ortV.getText().toString().replaceFirst("\\s+$", "");
									out.plzI = plzV.getText().toString().replaceFirst("\\s+$", "");
									out.straßeI = straßeV.getText().toString().replaceFirst("\\s+$", "");
									out.nummerI = nummerV.getText().toString().replaceFirst("\\s+$", "");
									out.zusatzI = zusatzV.getText().toString().replaceFirst("\\s+$", "");
									parentM.c.contactInfo = out;
									// Both branches end in getAdr, so an address lookup starts
									// whether the contact was new or edited.
									parentM.c.getAdr();
								} else {
									parentM.c.contactInfo.nameI = nameV.getText().toString().replaceFirst("\\s+$", "");
									parentM.c.contactInfo.emailI = emailV.getText().toString().replaceAll("\\s+", "");
									parentM.c.contactInfo.telefonI = telefonV.getText().toString().replaceFirst("\\s+$", "");
									parentM.c.contactInfo.ortI = ortV.getText().toString().replaceFirst("\\s+$", "");
									parentM.c.contactInfo.plzI = plzV.getText().toString().replaceFirst("\\s+$", "");
									parentM.c.contactInfo.straßeI = straßeV.getText().toString().replaceFirst("\\s+$", "");
									parentM.c.contactInfo.nummerI = nummerV.getText().toString().replaceFirst("\\s+$", "");
									parentM.c.contactInfo.zusatzI = zusatzV.getText().toString().replaceFirst("\\s+$", "");
									parentM.c.getAdr();
								}
								// The spinner stays visible until receiveAdr hides it.
								spinner.setVisibility(View.VISIBLE);
								// The file name includes BUSINESS_ID, so each business keeps its
								// own saved contact.
								parentM.c.writeToFile(parentM.c.contactInfo, "contacts" + parentM.c.BUSINESS_ID + ".ser");
							}
						} 
					} else {
						if (nameV.getText().toString() == null || nameV.getText().length() == 0 || emailV.getText() == null || emailV.getText().length() == 0 || telefonV.getText() == null || telefonV.getText().length() == 0) {
							parentM.simpleDialog("Bitte füllen Sie alle Felder aus");
						} else {
							String r = emailV.getText().toString();
							if (r.length() > 0) {
								if (r.substring(r.length()-1).equals(" ")) {
									emailV.setText(r.substring(0, r.length() -1));
								}
							}
							if (!Helper.isValidEmail(emailV.getText())) {
								parentM.simpleDialog("Bitte geben Sie eine korrekte eMail-Adresse an");
							} else {
								set = true;
								InputMethodManager imm = (InputMethodManager)myContext.getSystemService(myContext.INPUT_METHOD_SERVICE);
							    imm.hideSoftInputFromWindow(nameV.getWindowToken(), 0);
								if (parentM.c.contactInfo == null) {
									SaveObj out = new SaveObj();
									// Pickup stores the text unstripped and touches only three
									// fields, so any address saved during an earlier delivery
									// order stays in contactInfo.
									out.nameI = nameV.getText().toString();
									out.emailI = emailV.getText().toString();
									out.telefonI = telefonV.getText().toString();
									parentM.c.contactInfo = out;
								} else {
									parentM.c.contactInfo.nameI = nameV.getText().toString();
									parentM.c.contactInfo.emailI = emailV.getText().toString();
									parentM.c.contactInfo.telefonI = telefonV.getText().toString();
								}
								parentM.c.writeToFile(parentM.c.contactInfo, "contacts" + parentM.c.BUSINESS_ID + ".ser");
							}
						}
					}
					
					if (set) {
						FragmentManager fragmentManager = myContext.getSupportFragmentManager();
						
						cart cartF = new cart();
						cartF.setInfo(business, parentM);
						
		 				FragmentTransaction ft = fragmentManager.beginTransaction();
		 				// Slides the cart in from the left and this form out to the right.
		 				ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
		 				ft.replace(R.id.container, cartF);
		 				ft.commit();
	
		 				if (parentM != null) {
		 					// Sets openPosition to 2 and keeps the new cart fragment on the
		 					// activity.
		 					parentM.openPosition = 2;
			 				parentM.cartF = cartF;
		 				}
					}
	 				
				}
			}
		});
        
        // The address block is shown only for delivery, which matches the extra fields required on
        // save.
        if (parentM != null && parentM.cartC.delivery) {
        	((LinearLayout)v.findViewById(R.id.addinfo)).setVisibility(View.VISIBLE);
        } else {
        	((LinearLayout)v.findViewById(R.id.addinfo)).setVisibility(View.GONE);
        }
       
        
        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast to FragmentActivity happens outside the try, so a plain Activity fails here
        // with the runtime's own ClassCastException rather than the custom message.
        myContext=(FragmentActivity) activity;
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener here makes onButtonPressed a no-op once the fragment is detached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    
    

	@Override
	public void moveRight() {
		// The moved flag keeps the animation consistent with the current position, so a second
		// moveRight in a row does nothing.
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
	
	/**
	 * Must be called before the fragment's view is created, because onCreateView dereferences
	 * parentM.
	 */
	public void setInfo(Business b, MainActivity p) {
		this.business = b;
		this.parentM = p;
	}
	
	public void receiveAdr() {
		// The spinner is null if the view has not been created yet.
		if (spinner != null) {
			spinner.setVisibility(View.GONE);
		}

		try {
			// The "error" value is checked with contains for the two failure markers before the
			// exact "none" match; any other value leaves the user without a dialog or navigation.
			// A missing "error" key makes getString throw JSONException, which is handled like a
			// failed check.
			if (parentM.c.adr.getString("error").contains("noaddress")) {
				parentM.simpleDialog("Ihre Adresse konnte nicht gefunden werden. Bitte überprüfen Sie Ihre Angaben.");
			} else if (parentM.c.adr.getString("error").contains("notfound")) {
				parentM.simpleDialog("Zu dieser Adresse wird nicht geliefert. Überprüfen Sie ggf. Ihre Angaben.");
			} else {
				if (parentM.c.adr.getString("error").equals("none")) {
					// When checkDeliveryN returns true the address is accepted, the user is warned
					// that delivery costs may change, and the same cart navigation as the pickup
					// path runs; otherwise the check counts as failed.
					if (business.checkDeliveryN()) {
						parentM.simpleDialog("Ihre Adresse wurde geändert. Bitte beachten Sie ggf. Änderungen bei den Lieferkosten.");
						FragmentManager fragmentManager = myContext.getSupportFragmentManager();
						
						cart cartF = new cart();
						cartF.setInfo(business, parentM);
						
		 				FragmentTransaction ft = fragmentManager.beginTransaction();
		 				ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
		 				ft.replace(R.id.container, cartF);
		 				ft.commit();
	
		 				if (parentM != null) {
		 					parentM.openPosition = 2;
			 				parentM.cartF = cartF;
		 				}
					} else {
						parentM.simpleDialog("Ihre Adresse konnte nicht geprüft werden. Bitte versuchen Sie es noch einmal.");
					}
					
				}
			}
		} catch (JSONException e) {
			parentM.simpleDialog("Ihre Adresse konnte nicht geprüft werden. Bitte versuchen Sie es noch einmal.");
		}
	}

}
