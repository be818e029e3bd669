/*
 * Cart screen of the ordering app: a fragment that shows the items in the activity's shared cart
 * collector, switches between delivery and pickup, takes order and item comments and a voucher
 * code, and submits the order. setInfo must run before the fragment is attached, because onAttach,
 * onCreate and onCreateView all read the activity and business it stores. updateSum recomputes
 * delivery cost, discount, total and tax, then calls check, which sets the colour, text and click
 * action of the order bar at the bottom. makeOrder leads to order, which posts a JSON order in the
 * background. orderResult then branches by payment method: it opens a PayPal or Sofortüberweisung
 * activity, starts a card payment through makeTransaction, or shows a confirmation at once. When
 * the business works with a tablet, StatusAsync and statusResult poll the server until the order
 * is accepted or rejected.
 */
package com.braratro.pizzastar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braratro.athenagrill.R;

import de.evlabex.paymentsdk.EvlabexClient;
import de.evlabex.paymentsdk.EvlabexClientBuilder;
import de.evlabex.paymentsdk.EvlabexEnvironment;
import de.evlabex.paymentsdk.EvlabexException;
import de.evlabex.paymentsdk.EvlabexPaymentResponse;
import de.evlabex.paymentsdk.EvlabexPaymentType;
import de.evlabex.paymentsdk.EvlabexResponseError;
import de.evlabex.paymentsdk.EvlabexResponseListener;
import de.evlabex.paymentsdk.EvlabexTransactionState;
import de.evlabex.paymentsdk.EvlabexTransactionType;
import de.evlabex.paymentsdk.api.models.json.helpers.CardToken;
import de.evlabex.paymentsdk.models.Notification;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.EvlabexCardPayment;
import de.evlabex.paymentsdk.models.EvlabexPayment;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Moveable so the activity can slide the cart's wrapper layout sideways through
 * moveRight, moveLeft and move.
 */
public class cart extends Fragment implements Moveable{
	/**
	 * Both animations are loaded in onCreateView with fill-after enabled, so the wrapper stays
	 * where the last one ended.
	 */
	Animation moveRight;
	Animation moveBack;
	private Business business;
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	
	private String mParam1;
	private String mParam2;
	/**
	 * True while the wrapper sits in its shifted position; the move methods read it so an
	 * animation never plays from the wrong side.
	 */
	public boolean moved = false;

	private MainActivity parentM;

	private ListView mListView;
	private CartDishAdapter mAdapter;
	/**
	 * updateSum sets this just before it calls check, so check can show the order button at once
	 * instead of starting a new availability check; check clears it only when it reaches that
	 * branch, so a true value survives a call that stops at an earlier gate.
	 */
	public boolean skipCheck;
	
	
	
	/**
	 * Same object as parentM.cartC, since setInfo and onCreateView both assign it; item list, sum,
	 * comment and delivery flag are therefore shared with the rest of the app.
	 */
	public CartCollector cartC;
	

	LinearLayout wrapper;

	private OnFragmentInteractionListener mListener;

	RelativeLayout bg;
	RelativeLayout besBar;
	TextView besT;
	RelativeLayout progress;
	ProgressBar pBar;
	private View footer;
	/**
	 * Discount in the same integer money units as cartC.sum; updateSum recomputes it, and check
	 * and order read the last value.
	 */
	private int discountSum;
	/**
	 * The lastOrder flags record the delivery mode and payment method of the order that order last
	 * built, so orderResult and the confirmation code can route the server's answer after the
	 * request has finished.
	 */
	boolean lastOrderDel;
	boolean lastOrderPP;
	boolean lastOrderWCCC;
	boolean lastOrderWCSO;
	/**
	 * Order number from the server's answer; for card payments only the part before the "<--->"
	 * separator is kept.
	 */
	private String lastOrderNr;
	boolean discountActive;
	View header;
	FragmentActivity myContext;
	Spinner sItems;
	private EvlabexClient evlabexClient;
	/**
	 * makeTransaction sets this to true only when the payment starts with a stored card token.
	 */
	boolean loadedLastCC = false;
	private TextView deliveryC;
	private TextView minC;
	private TextView sum;



	/**
	 * Puts two string arguments into the fragment's bundle, and onCreate reads them back. It does
	 * not call setInfo, so callers still have to call it before the fragment is attached.
	 */
	public static cart newInstance(String param1, String param2) {
		cart fragment = new cart();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public cart() {
		// Required empty public constructor
	}

	/**
	 * Reads the optional arguments, then builds the payment SDK client for the production or the
	 * test environment depending on business.evlabexTest, so business must already be set. If the
	 * builder throws EvlabexException, the failure is only logged and evlabexClient stays null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		String environment;
		if (!business.evlabexTest)
			environment = EvlabexEnvironment.PROD.getValue();
		else
			environment = EvlabexEnvironment.TEST.getValue();
		try {
			evlabexClient = EvlabexClientBuilder
				    .newInstance(getContext(), environment).build();
		} catch (EvlabexException e) {
			Log.d("de.evlabex.paymentsdk", "device is rooted");

		}
		
	}
	
	
	  /**
	   * Builds a card purchase for the payment SDK and opens its payment page with a white
	   * background. Only the CARD type creates a payment object. It asks for a 3-D Secure attempt,
	   * marks the payment as recurring and registers one notification for success and one for
	   * failure, both carrying this order's id. When card is non-null, its token id and masked
	   * number are attached so the stored card is used. redirect is accepted but not read.
	   */
	  private void makeTransaction(EvlabexPaymentType evlabexPaymentType,
	            EvlabexTransactionType transactionType, String merchantID, String signature, String timestamp,
	            String requestID, BigDecimal amount, String currency, String redirect, String orderId, final CardToken card) {
	    	 EvlabexPayment evlabexPayment = null;
	    	 switch (evlabexPaymentType)
	    	    {
	    	      case CARD:
	    	        evlabexPayment = new EvlabexCardPayment(timestamp, requestID,
	    	            merchantID, transactionType, amount, currency, signature);
	    	        ((EvlabexCardPayment) evlabexPayment).setAttempt3d(true);
	    	        List<Notification> notis = new ArrayList<Notification>();
	    	        // The order id goes into the notification query strings, so outer whitespace
	    	        // and newline-space pairs are removed first: " 123\n 4" becomes "123\n 4"
	    	        // after trim and "1234" after the replace.
	    	        orderId = orderId.trim();
	    	        orderId = orderId.replaceAll("\n ", "");
	    	        Notification no = new Notification(EvlabexTransactionState.SUCCESS, "https://shop.example/panel/payment-gateway/evlabex/newsend.php?item_number="+orderId+"&sign="+requestID+"&merch="+merchantID);
	    	        notis.add(no);
	    	        Notification  no2 = new Notification(EvlabexTransactionState.FAILED, "https://shop.example/panel/payment-gateway/evlabex/failcc.php?id="+orderId);
	    	        notis.add(no2);
	    	        evlabexPayment.setNotifications(notis);
	    	        // Reset before the token check so that an earlier stored-card payment does not
	    	        // leave the flag set.
	    	        loadedLastCC = false;
	    	       if(card!=null){
		    	        loadedLastCC = true;
		    	        ((EvlabexCardPayment) evlabexPayment).setCardToken(new de.evlabex.paymentsdk.models.CardToken(card.getTokenId(),card.getMaskedAccountNumber()));
	    	       }
	    	       ((EvlabexCardPayment) evlabexPayment).setRecurring(true);
	    	        break;
	    	      default:
	    	        break;
	    	    }
	    	    PaymentPageStyle style = new PaymentPageStyle();
	    	    style.backgroundResourceId = R.color.white;
	       
		evlabexClient.makePayment(evlabexPayment, style, new EvlabexResponseListener() {
    	    	  
    	    	  @Override
    	    	  public void onResponse(EvlabexPaymentResponse evlabexPaymentResponse) {
    	    	    // check the transaction state and handle the response
    	    	 
    	    	    Log.d("de.evlabex.paymentsdk", "response received");
    	    	    for (de.evlabex.paymentsdk.api.models.json.helpers.Status status : evlabexPaymentResponse.getStatuses().getStatus()) {
    	    	    }
    	    	    // Only the exact state value "failed" is routed to ccfail; any other state
    	    	    // goes to ccsuccess with the full response.
    	    	    if(evlabexPaymentResponse.getTransactionState().getValue().equals("failed"))
    	    	    	ccfail();
    	    	    else
    	    	    	ccsuccess(evlabexPaymentResponse);
    	    	  }
    	    	  
    	    	  @Override
    	    	  public void onError(EvlabexResponseError evlabexResponseError) {
    	    	    // error! Handle the error
    	    	    Log.d("de.evlabex.paymentsdk", evlabexResponseError.getErrorMessage());
    	    	    // SDK errors take the same path as a failed transaction, so the user sees one
    	    	    // error message in both cases.
    	    	    ccfail();
    	    	  }
				
    	    	});
	  }

	/**
	 * Hides the card overlay and the progress view and shows a payment error. The cart is not
	 * cleared, so the same items stay ready for another attempt.
	 */
	private void ccfail() {
			bg.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			simpleDialog("Fehler: Bezahlung konnte nicht abgeschlossen werden");
	}
	/**
	 * Number of status polls answered with "0" for the current order; statusResult stops polling
	 * once it reaches 23.
	 */
	private int orderCheckTries = 0;
	
	
	/**
	 * Runs after the payment SDK reports a card payment whose state is not "failed". It stores the
	 * transaction id and card token on parentM.c, clears the cart and runs the same confirmation
	 * flow as a cash order. Afterwards, when no valid stored card exists, it asks whether this
	 * card should be saved. The save question appears on top of the confirmation dialog.
	 */
	private void ccsuccess(final EvlabexPaymentResponse wpres) {
		
		parentM.c.transId = wpres.getTransactionId();
		parentM.c.lastToken = wpres.getCardToken();

		
		bg.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
		clearCart();
		if (parentM.preorder) {
			simpleDialogToStartO(
					"Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
							+ lastOrderNr + ".");
		} else {
			// When business.usesTablet is set and the order is not a preorder, the final time
			// comes from polling. StatusAsync starts with type "1" for delivery or "0" for pickup,
			// and a non-cancelable wait dialog stays open until statusResult closes it.
			if (business.usesTablet) {
				if (lastOrderDel) {
					orderCheckTries = 0;
					new StatusAsync()
							.execute("https://shop.example/app/checkstatus.php?id=",
									lastOrderNr, "1");
					if (business.deliverTime != null) {
						showStatusWait("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
								+ lastOrderNr
								+ ".\nWir werden Ihnen in Kürze die Lieferzeit mitteilen...");
					} else {
						showStatusWait("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
								+ lastOrderNr
								+ ".\nWir werden Ihnen in Kürze die Lieferzeit mitteilen...");
					}
				} else {
					orderCheckTries = 0;
					new StatusAsync()
							.execute("https://shop.example/app/checkstatus.php?id=",
									lastOrderNr, "0");
					if (business.pickupTime != null) {
						showStatusWait("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
								+ lastOrderNr
								+ ".\nWir werden Ihnen in Kürze die Abholzeit mitteilen...");
					} else {
						showStatusWait("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
								+ lastOrderNr
								+ ".\nWir werden Ihnen in Kürze die Abholzeit mitteilen...");
					}
				}
			} else {
				// Without polling, the confirmation adds the business's stored delivery or pickup
				// estimate when one is set; its OK button returns to the start screen.
				if (lastOrderDel) {
					if (business.deliverTime != null) {
						simpleDialogToStartO("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
								+ lastOrderNr
								+ ". \nGeschätzte Lieferzeit: " + business.deliverTime);
					} else {
						simpleDialogToStartO("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
								+ lastOrderNr + ".");
					}
				} else {
					if (business.pickupTime != null) {
						simpleDialogToStartO("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
								+ lastOrderNr
								+ ". \nAbholbereit in: "
								+ business.pickupTime);
					} else {
						simpleDialogToStartO("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
								+ lastOrderNr + ".");
					}
				}
			}
		}
		
		 // A stored card counts as valid only when the decoded preference value splits on "VALID"
		 // into exactly two parts, token id and masked number; any other result leads to the save
		 // question.
		 boolean  validSave = true;
	    	String name = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("USERLOCATION","defaultStringIfNothingFound");
         
        	String lastname = new StringXORer().decode(name,"YOUR_XOR_KEY");
        	String[] partsc = lastname.split("VALID");
        	if(partsc.length!=2)
        		validSave = false;
		
		if(!validSave){
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        			// Stores the card as token id, "VALID", masked number, XORed with
			        			// the key and Base64-encoded. This is the format that orderResult
			        			// decodes before offering the stored card.
			        			PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("USERLOCATION",new StringXORer().encode(wpres.getCardToken().getTokenId()+"VALID"+wpres.getCardToken().getMaskedAccountNumber(),"YOUR_XOR_KEY")).commit();
			        			dialog.cancel();
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			            dialog.cancel();
			            break;
			        }
			    }
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage("Möchten Sie Ihre Kreditkartendaten hinterlegen?").setPositiveButton("Ja", dialogClickListener)
			    .setNegativeButton("Nein", dialogClickListener).show();
		}
		
	

		
	}
	
	/**
	 * Dialog for storing a card token. The PIN field and its hint are shown only while the radio
	 * button is checked. With the button checked, OK saves only once the PIN has at least four
	 * characters, and shorter input leaves the dialog open. With it unchecked, OK closes without
	 * saving. The PIN text itself is neither stored nor passed on.
	 */
	private void saveIT(final CardToken card){
		  final Dialog dialog = new Dialog(getContext());
		  dialog.setCancelable(false);
		  dialog.setContentView(R.layout.savedialog);
		  dialog.setTitle("This is my custom dialog box");
		  // This later call overrides the false set above, so the dialog can be dismissed with
		  // back.
		  dialog.setCancelable(true);
		  final RadioButton rd1 = dialog.findViewById(R.id.rd_1);
		  final EditText pinin = dialog.findViewById(R.id.pinin);
		  final TextView pininfo = dialog.findViewById(R.id.pininfo);
		  Button okbut = dialog.findViewById(R.id.okbuts);
		  rd1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
				      pinin.setVisibility(View.VISIBLE);
				      pininfo.setVisibility(View.VISIBLE);
				}else{
				      pinin.setVisibility(View.GONE);
				      pininfo.setVisibility(View.GONE);
				}
			}
		});
		  okbut.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(rd1.isChecked()){
				if(pinin.getText().toString().length()>3){
				      // Writes the token to preferences in the format orderResult reads, then
				      // serializes the CardToken object into the app-private file "nameser". A
				      // failure while writing the file is ignored and does not undo the preference
				      // write.
				      PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("USERLOCATION",new StringXORer().encode(card.getTokenId()+"VALID"+card.getMaskedAccountNumber(),"YOUR_XOR_KEY")).commit();
						try {

				            FileOutputStream fos = getContext().openFileOutput("nameser", Context.MODE_PRIVATE);
				            ObjectOutputStream os = new ObjectOutputStream(fos);
				            os.writeObject(card);
				            os.close();
				            fos.close();
				        } catch (Exception e) {
				        }
					dialog.cancel();
				}
				}else{
					//pin wird nicht gespeichert
					dialog.cancel();
				}
			}
		});
		  rd1.setChecked(false);
		  dialog.show();
	  }

	/**
	 * Returns the current UTC time as fourteen digits from year to seconds. The English locale
	 * keeps the digits ASCII whatever the device language is.
	 */
	private String generateTimestamp() {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		Calendar cal = Calendar.getInstance(tz);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
		sdf.setTimeZone(tz);
		return sdf.format(cal.getTime());
	}

	/**
	 * Returns the SHA-256 digest of text's UTF-8 bytes as 64 lowercase hex characters.
	 */
	public String generateSignature(String text) {

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		try {
			md.update(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte mbs[] = md.digest();

		sb.setLength(0); // clear old values
		for (int i = 0; i < mbs.length; i++) {
			// Adding 0x100 makes every byte print as three hex digits, and the first is dropped,
			// so each byte yields exactly two: 0x0a becomes 0x10a, then "10a", then "0a".
			sb.append(Integer.toString((mbs[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();

	}

	/**
	 * Builds the cart screen: a list with a header (address plus delivery and pickup buttons) and
	 * a footer (payment spinner, cost rows, order comment, voucher button), filled from the shared
	 * cart. check runs early, right after the order bar views are found, because it needs only
	 * those views, the cart and the contact data. The footer cost views are looked up later,
	 * before updateSum uses them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater
				.inflate(R.layout.fragment_cart, container, false);
		
		footer = inflater.inflate(R.layout.cartlistfooter, mListView, false);

		
		besBar = v.findViewById(R.id.besbar);
		pBar = v.findViewById(R.id.ctrlActivity);
		besT = v.findViewById(R.id.best);
		bg = v.findViewById(R.id.cartbg);
		// Forces pickup when the first active catalog does not offer delivery, before any view
		// shows the mode.
		if(!parentM.c.business.activeCatalogs.get(0).delivery)
			parentM.cartC.delivery = false;
		check();
		
		// An empty or null item list is shown as one placeholder CartItem with the adapter's empty
		// flag set, so the list shows one row instead of none.
		if(cartC.cItems!=null&&cartC.cItems.size()>=1)
			mAdapter = new CartDishAdapter(getActivity(), cartC.cItems, false, this);
		else{
			ArrayList<CartItem> cartItems = new ArrayList<CartItem>();
			cartItems.add(new CartItem(null, null));
			mAdapter = new CartDishAdapter(getActivity(), cartItems, true, this);
		}
			
		moveRight = AnimationUtils.loadAnimation(v.getContext(),
				R.anim.moveanimation);
		moveBack = AnimationUtils.loadAnimation(v.getContext(),
				R.anim.moveback);
		wrapper = v.findViewById(R.id.linearLayoutWrapper);
		// Set the animation's behavior
		moveRight.setFillEnabled(true);
		moveRight.setFillAfter(true);
		moveBack.setFillEnabled(true);
		moveBack.setFillAfter(true);
		cartC = parentM.cartC;
		cartC.business = business;
		

		progress = v.findViewById(R.id.progresscart);

		mListView = v.findViewById(R.id.listCart);
		header = inflater.inflate(R.layout.cartlistheader, mListView, false);
		// Header and footer are added as non-selectable rows before setAdapter, which older
		// ListView versions require.
		mListView.addHeaderView(header, null, false);
		mListView.addFooterView(footer, null, false);
		
		// The spinner shows German labels for each enabled payment method. makeOrder and order
		// compare the selected item with these exact strings, so a label changed here has to be
		// changed in those comparisons too.
		ArrayList<String> payments = new ArrayList<String>();
		if(business.cash)
			payments.add("Barzahlung");
		if(business.paypal)
			payments.add("PayPal");
		if(business.wCCreditCard)
			payments.add("Kreditkarte");
		if(business.wCSofortUber)
			payments.add("Sofortüberweisung");
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(myContext, R.layout.customspinner, payments);
		adapter.setDropDownViewResource(R.layout.customspinner);
		sItems = footer.findViewById(R.id.spinnerpay);
		sItems.setAdapter(adapter);

		
		
		deliveryC = footer.findViewById(R.id.driving);
		minC = footer.findViewById(R.id.minvalue);
		
		final TextView commentText = footer.findViewById(R.id.commtext);
		
		
		LinearLayout commall = footer.findViewById(R.id.commall);
		commall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// custom dialog
				final Dialog dialog = new Dialog(myContext);
				dialog.setContentView(R.layout.commdialog);
				TextView prompt = dialog.findViewById(R.id.textView3);
				prompt.setText("Geben Sie einen Kommentar zu Ihrer Bestellung ein:");
				String comm = parentM.cartC.comment;
				final EditText et = dialog.findViewById(R.id.editText1);
				// When the stored comment is still the placeholder hint, the edit field starts
				// empty instead of showing the hint as text.
				if(!comm.equals("Hier können Sie eine allgemeine Anmerkung hinzufügen")){
					et.setText(comm);
				}
				dialog.setTitle("Kommentar");
				dialog.setCanceledOnTouchOutside(false);
				

				Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String out = et.getText().toString();
						// An empty entry keeps the previous comment instead of clearing it.
						if(out==null||out.equals("")){
						}else{
							parentM.cartC.comment = out;
							commentText.setText(out);
						}
						dialog.dismiss();
					}
				});

				dialog.show();
				
			}
		});
		

		

		
		
		
		SaveObj data = parentM.c.contactInfo;
		
		
		TextView addressTitle= header.findViewById(R.id.address);
		TextView addressText= header.findViewById(R.id.address2);
		Button deliveryButton= header.findViewById(R.id.buttonL);
		Button pickupButton= header.findViewById(R.id.buttonP);
		
		deliveryButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toDeliver();
				
			}
		});
		pickupButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toPickup();
				
			}
		});
		// The active mode button uses the main colours from makeUp, and a colour that fails to
		// parse falls back to white on black. Delivery mode shows the delivery-cost and
		// minimum-order rows and needs a full address. Pickup hides those rows and needs only
		// name, e-mail and phone.
		if(parentM.cartC.delivery){
			try {
				deliveryButton.setBackgroundColor(Color.parseColor(parentM.c.makeUp.mainColorSolid));
				deliveryButton.setTextColor(Color.parseColor(parentM.c.makeUp.mainTextColorSolid));
			} catch (Exception e) {
				deliveryButton.setBackgroundColor(myContext.getResources().getColor(R.color.black));
				deliveryButton.setTextColor(myContext.getResources().getColor(R.color.white));
			}
			pickupButton.setBackgroundColor(myContext.getResources().getColor(R.color.bgrey));
			pickupButton.setTextColor(myContext.getResources().getColor(R.color.black));
    		RelativeLayout deliveryCostRow = footer.findViewById(R.id.delivercost);
			deliveryCostRow.setVisibility(View.VISIBLE);
			View deliveryCostDivider = footer.findViewById(R.id.deliverview);
			deliveryCostDivider.setVisibility(View.VISIBLE);
			RelativeLayout minPurchaseRow = footer.findViewById(R.id.minpurchase);
			minPurchaseRow.setVisibility(View.VISIBLE);
			View minPurchaseDivider = footer.findViewById(R.id.minpurchaseview);
			minPurchaseDivider.setVisibility(View.VISIBLE);
			// The address counts as complete only when all seven fields are non-null and non-empty
			// and data.valid is true; otherwise a prompt replaces it.
			if(data==null||data.nameI==null||data.nameI.equals("")||data.emailI==null||data.emailI.equals("")||data.telefonI==null||data.telefonI.equals("")||data.ortI==null||data.ortI.equals("")||data.plzI==null||data.plzI.equals("")||data.straßeI==null||data.straßeI.equals("")||data.nummerI==null||data.nummerI.equals("")||!data.valid){
				addressText.setText("Bitte geben Sie Ihre Lieferadresse an");
			}else{
				addressText.setText(data.nameI+"\n"+data.emailI+"\n"+data.telefonI+"\n"+data.ortI+"\n"+data.plzI+"\n"+data.straßeI+" "+data.nummerI);
				
			}
			addressTitle.setText("Lieferadresse");
		}else{
			try {
				pickupButton.setBackgroundColor(Color.parseColor(parentM.c.makeUp.mainColorSolid));
				pickupButton.setTextColor(Color.parseColor(parentM.c.makeUp.mainTextColorSolid));
			} catch (Exception e) {
				pickupButton.setBackgroundColor(myContext.getResources().getColor(R.color.black));
				pickupButton.setTextColor(myContext.getResources().getColor(R.color.white));
			}	
			deliveryButton.setBackgroundColor(myContext.getResources().getColor(R.color.bgrey));
			deliveryButton.setTextColor(myContext.getResources().getColor(R.color.black));

			RelativeLayout deliveryCostRow = footer.findViewById(R.id.delivercost);
			deliveryCostRow.setVisibility(View.GONE);
			View deliveryCostDivider = footer.findViewById(R.id.deliverview);
			deliveryCostDivider.setVisibility(View.GONE);
			RelativeLayout minPurchaseRow = footer.findViewById(R.id.minpurchase);
			minPurchaseRow.setVisibility(View.GONE);
			View minPurchaseDivider = footer.findViewById(R.id.minpurchaseview);
			minPurchaseDivider.setVisibility(View.GONE);
			
			
			
			if(data==null||data.nameI==null||data.nameI.equals("")||data.emailI==null||data.emailI.equals("")||data.telefonI==null||data.telefonI.equals("")){
				addressText.setText("Bitte geben Sie Ihre Kontaktdaten an");
			}else{
				addressText.setText(data.nameI+"\n"+data.emailI+"\n"+data.telefonI);
			}
			addressTitle.setText("Kontakt");
		}

		
		// Sets the initial delivery cost: zero once the sum reaches activeFreePurchase. updateSum
		// recomputes it below and also takes the delivery mode into account.
		if (business.activeFreePurchase <= cartC.sum) {
			deliveryC.setText(Helper.getPriceS(0));
			cartC.currentDeliveryCost = 0;
		} else {
			deliveryC.setText(Helper.getPriceS(business.activeDeliveryCost));
			cartC.currentDeliveryCost = business.activeDeliveryCost;
		}
		minC.setText(Helper.getPriceS(business.activeMinPurchase));
		LinearLayout contactRow = header.findViewById(R.id.delivery);
		contactRow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        	
	        	if(myContext!=null){
	            	FragmentManager fragmentManager = myContext.getSupportFragmentManager();
	            	UserInfoFragment userF = new UserInfoFragment();
	            	userF.setInfo(business, parentM);
	            	android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
	            	ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
					ft.replace(R.id.container, userF);
					ft.commit();
					if(parentM!=null){
						parentM.openPosition = 8;
						parentM.userF = userF;
						parentM.onSectionAttached(9);
					}
	        	}	
			}
		});
		Button addCode = footer.findViewById(R.id.codebutton);
		// When a discount is already active for the business, the discount row is shown and the
		// voucher button hidden, so a second code can't be entered.
		if(business.discount){
    		View discountDivider = footer.findViewById(R.id.discountview);
			discountDivider.setVisibility(View.VISIBLE);
			RelativeLayout discountRow = footer.findViewById(R.id.discount);
			discountRow.setVisibility(View.VISIBLE);
			addCode.setVisibility(View.GONE);
		}else{
			addCode.setVisibility(View.VISIBLE);
			addCode.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// custom dialog
					final Dialog dialog = new Dialog(myContext);
					dialog.setContentView(R.layout.commdialog);
					TextView prompt = dialog.findViewById(R.id.textView3);
					prompt.setText("Geben Sie einen Gutschein-Code ein:");
					final EditText et = dialog.findViewById(R.id.editText1);
					dialog.setCanceledOnTouchOutside(false);
					

					Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
					// if button is clicked, close the custom dialog
					
					dialogButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							String out = et.getText().toString();
							// Codes are sent in upper case. The code is stored on business before
							// the server answers, and order later sends it as discountcode when a
							// discount is active.
							out = out.toUpperCase();
							
							
							business.discountCode = out;
							// Uri.encode keeps spaces or symbols in the code from breaking the
							// query string.
							new AsyncJSON(cart.this).execute("https://shop.example/app/checkcode.php?code="+Uri.encode(out)+"&bus="+parentM.c.BUSINESS_ID, "code");
							
							dialog.dismiss();
						}
					});
					

					dialog.show();
					
				}
			});
		}
		
		// First full computation of the totals; through check it also sets the order bar.
		updateSum();
		
		mListView.setAdapter(mAdapter);
		return v;
	}
	
	
	/**
	 * Switches to delivery only when pickup is the current mode and delivery is possible: while
	 * the business is open that means business.deliveryAllowed, otherwise the first active
	 * catalog's delivery flag. When delivery is not possible, a message is shown and the mode
	 * stays. check and updateSum run in every case, so the bar and the totals follow the current
	 * mode.
	 */
	private void toDeliver() {

		SaveObj data = parentM.c.contactInfo;
		
		
		TextView addressTitle= header.findViewById(R.id.address);
		TextView addressText= header.findViewById(R.id.address2);
		Button deliveryButton= header.findViewById(R.id.buttonL);
		Button pickupButton= header.findViewById(R.id.buttonP);
		
		if(!parentM.cartC.delivery){
			if((business.openNow&&business.deliveryAllowed)||(!business.openNow&&parentM.c.business.activeCatalogs.get(0).delivery)){
			try {
				deliveryButton.setBackgroundColor(Color.parseColor(parentM.c.makeUp.mainColorSolid));
				deliveryButton.setTextColor(Color.parseColor(parentM.c.makeUp.mainTextColorSolid));
			} catch (Exception e) {
				deliveryButton.setBackgroundColor(myContext.getResources().getColor(R.color.black));
				deliveryButton.setTextColor(myContext.getResources().getColor(R.color.white));
			}
			pickupButton.setBackgroundColor(myContext.getResources().getColor(R.color.bgrey));
			pickupButton.setTextColor(myContext.getResources().getColor(R.color.black));
    		RelativeLayout deliveryCostRow = footer.findViewById(R.id.delivercost);
			deliveryCostRow.setVisibility(View.VISIBLE);
			View deliveryCostDivider = footer.findViewById(R.id.deliverview);
			deliveryCostDivider.setVisibility(View.VISIBLE);
			RelativeLayout minPurchaseRow = footer.findViewById(R.id.minpurchase);
			minPurchaseRow.setVisibility(View.VISIBLE);
			View minPurchaseDivider = footer.findViewById(R.id.minpurchaseview);
			minPurchaseDivider.setVisibility(View.VISIBLE);
			parentM.cartC.delivery = true;
			// The same full-address rule as in onCreateView decides between the address and a
			// prompt.
			if(data==null||data.nameI==null||data.nameI.equals("")||data.emailI==null||data.emailI.equals("")||data.telefonI==null||data.telefonI.equals("")||data.ortI==null||data.ortI.equals("")||data.plzI==null||data.plzI.equals("")||data.straßeI==null||data.straßeI.equals("")||data.nummerI==null||data.nummerI.equals("")||!data.valid){
				addressText.setText("Bitte geben Sie Ihre Lieferadresse an");
			}else{
				addressText.setText(data.nameI+"\n"+data.emailI+"\n"+data.telefonI+"\n"+data.ortI+"\n"+data.plzI+"\n"+data.straßeI+" "+data.nummerI);
				
			}
			addressTitle.setText("Lieferadresse");
		}else{
			simpleDialog("Zu dieser Zeit ist leider keine Lieferung möglich");
		}
		}
		check();
		updateSum();
	}

	/**
	 * Mirror of toDeliver for pickup: it acts only from delivery mode, uses business.pickupAllowed
	 * while open and the first catalog's pickup flag otherwise, hides the delivery rows and needs
	 * only name, e-mail and phone.
	 */
	public void toPickup() {
		SaveObj data = parentM.c.contactInfo;
		
		
		TextView addressTitle= header.findViewById(R.id.address);
		TextView addressText= header.findViewById(R.id.address2);
		Button deliveryButton= header.findViewById(R.id.buttonL);
		Button pickupButton= header.findViewById(R.id.buttonP);
		if(parentM.cartC.delivery){
			if((business.openNow&&business.pickupAllowed)||(!business.openNow&&parentM.c.business.activeCatalogs.get(0).pickup)){
			try {
				pickupButton.setBackgroundColor(Color.parseColor(parentM.c.makeUp.mainColorSolid));
				pickupButton.setTextColor(Color.parseColor(parentM.c.makeUp.mainTextColorSolid));
			} catch (Exception e) {
				pickupButton.setBackgroundColor(myContext.getResources().getColor(R.color.black));
				pickupButton.setTextColor(myContext.getResources().getColor(R.color.white));
			}	
			deliveryButton.setBackgroundColor(myContext.getResources().getColor(R.color.bgrey));
			deliveryButton.setTextColor(myContext.getResources().getColor(R.color.black));
			RelativeLayout deliveryCostRow = footer.findViewById(R.id.delivercost);
			deliveryCostRow.setVisibility(View.GONE);
			View deliveryCostDivider = footer.findViewById(R.id.deliverview);
			deliveryCostDivider.setVisibility(View.GONE);
			RelativeLayout minPurchaseRow = footer.findViewById(R.id.minpurchase);
			minPurchaseRow.setVisibility(View.GONE);
			View minPurchaseDivider = footer.findViewById(R.id.minpurchaseview);
			minPurchaseDivider.setVisibility(View.GONE);
			parentM.cartC.delivery = false;
			if(data==null||data.nameI==null||data.nameI.equals("")||data.emailI==null||data.emailI.equals("")||data.telefonI==null||data.telefonI.equals("")){
				addressText.setText("Bitte geben Sie Ihre Kontaktdaten an");
			}else{
				addressText.setText(data.nameI+"\n"+data.emailI+"\n"+data.telefonI);
			}
			addressTitle.setText("Kontakt");
		}else{
			simpleDialog("Zu dieser Zeit ist leider keine Abholung möglich");
		}
		}
		
		check();
		updateSum();
	}
	
	/**
	 * Replaces the cart with the contact and address form, with a slide animation, and records
	 * that form in parentM's navigation fields. Nothing happens while no activity is attached.
	 */
	private void toUserInfo() {
		if (myContext != null) {
			FragmentManager fragmentManager = myContext
					.getSupportFragmentManager();
			UserInfoFragment userF = new UserInfoFragment();
			userF.setInfo(business, parentM);

			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left);
			ft.replace(R.id.container, userF);
			ft.commit();
			if(parentM!=null){
				parentM.openPosition = 8;
				parentM.userF = userF;
				parentM.onSectionAttached(9);
			}
		}
	}
	
	


	
	/**
	 * Replaces the cart with the start screen after an order, resets the preorder flag and updates
	 * parentM's navigation fields; the success dialogs use it as their OK action.
	 */
	private void toStart() {
		if (myContext != null) {
			FragmentManager fragmentManager = myContext
					.getSupportFragmentManager();
			MainFragment mainF = new MainFragment();
			mainF.setInfo(business, parentM);

			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(R.anim.enter_from_right,
					R.anim.exit_to_left);

			ft.replace(R.id.container, mainF);
			ft.commit();
			if(parentM!=null){
				// The order is done, so a preorder's time no longer holds for the next one.
				parentM.preorder = false;
				parentM.newTrans(1);
				parentM.openPosition = 0;
				parentM.mainF = mainF;
				parentM.onSectionAttached(1);
			}
		}
	}
	
	
	/**
	 * Replaces the cart with the category list. The order bar uses it when the cart is empty,
	 * below the minimum or closed.
	 */
	private void toCard() {
		if (myContext != null) {
			FragmentManager fragmentManager = myContext
					.getSupportFragmentManager();
			
			CategoryFragment categoryF = new CategoryFragment();
			categoryF.setInfo(business, parentM);

			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(R.anim.enter_from_right,
					R.anim.exit_to_left);

			ft.replace(R.id.container, categoryF);
			ft.commit();
			if(parentM!=null){
				parentM.newTrans(2);
				parentM.openPosition = 1;
				parentM.categoryF = categoryF;
				parentM.onSectionAttached(2);
			}
		}
	}
	
	
	/**
	 * Recomputes all footer amounts in integer money units, in this order: delivery cost,
	 * discount, total, tax. Delivery costs activeDeliveryCost only in delivery mode with a sum
	 * below activeFreePurchase. Discount type 1 is a percentage of the sum, plus the delivery cost
	 * in delivery mode, and type 2 is a fixed amount. Both need sum ≥ discountMin×100. Example:
	 * sum 2000, delivery 250, 10 % gives (2000+250)×0.10 = 225 and a total of 2025.
	 */
	public void updateSum() {

		if (cartC.sum < business.activeFreePurchase&&cartC.delivery) {
			cartC.currentDeliveryCost = business.activeDeliveryCost;
		} else {
			cartC.currentDeliveryCost = 0;
		}
		
		
		discountSum = 0;
		discountActive = false;
		
		if(business.discount){
			if(business.discountType==1){
				if(cartC.sum>=business.discountMin*100){
					if(parentM.cartC.delivery)
						discountSum = (int) ((cartC.sum + cartC.currentDeliveryCost) * (business.discountValue/100f));
					else
						discountSum = (int) ((cartC.sum) * (business.discountValue/100f));
					discountActive = true;
				}
			}else if(business.discountType==2){
				if(cartC.sum>=business.discountMin*100){
					// The fixed discount is given in whole units and scaled by 100: a value of 5.0
					// subtracts 500.
					discountSum = (int) (business.discountValue*100);
					discountActive = true;
				}
			}
		}
		



		if (discountActive) {
			View discountDivider = footer.findViewById(R.id.discountview);
			discountDivider.setVisibility(View.VISIBLE);
			RelativeLayout discountRow = footer.findViewById(R.id.discount);
			discountRow.setVisibility(View.VISIBLE);
			TextView disView = footer.findViewById(R.id.discountvalue);
			disView.setText(Helper.getPriceS(discountSum));
		}else{
			// Zeroed again so that check and order, which read discountSum, see no discount when
			// the minimum is not met.
			discountSum = 0;
			View discountDivider = footer.findViewById(R.id.discountview);
			discountDivider.setVisibility(View.GONE);
			RelativeLayout discountRow = footer.findViewById(R.id.discount);
			discountRow.setVisibility(View.GONE);
			
			
		}
		
		
		
		
		sum = footer.findViewById(R.id.sum);
		if(parentM.cartC.delivery)
			sum.setText(Helper.getPriceS(cartC.sum + cartC.currentDeliveryCost - discountSum));
		else
			sum.setText(Helper.getPriceS(cartC.sum - discountSum));
		
		// Prices include 7 % tax, so the tax is the gross amount minus gross/1.07, truncated: a
		// gross of 2140 gives 2140 − 2000 = 140.
		TextView tax = footer.findViewById(R.id.tax);
		float taxV;
		if(parentM.cartC.delivery)
			taxV = cartC.sum + cartC.currentDeliveryCost - discountSum - ((cartC.sum + cartC.currentDeliveryCost - discountSum)/1.07f);
		else
			taxV = cartC.sum - discountSum - ((cartC.sum - discountSum)/1.07f);
		tax.setText(Helper.getPriceS((int) taxV));
		
		
		deliveryC.setText(Helper.getPriceS(cartC.currentDeliveryCost));
		minC = footer.findViewById(R.id.minvalue);
		minC.setText(Helper.getPriceS(business.activeMinPurchase));

		// With skipCheck set, a cart that passes every gate in check gets the green order button
		// at once.
		skipCheck = true;
		
		this.check();
		

	}

	/**
	 * Passes the URI to the activity's listener; does nothing after onDetach has cleared it.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	/**
	 * Calls parentM.c.getAdr() before super.onAttach, so setInfo must already have run. An
	 * activity that does not implement OnFragmentInteractionListener makes attachment fail with a
	 * ClassCastException naming it.
	 */
	@Override
	public void onAttach(Activity activity) {
		parentM.c.getAdr();
		myContext = (FragmentActivity) activity;
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	
		
		
	}

	/**
	 * position is an index into the shared parentM.cartC.cItems; quantity and sum change inside
	 * the CartItem.
	 */
	public void add(int position) {
		parentM.cartC.cItems.get(position).add();
	}

	public void sub(int position) {
		parentM.cartC.cItems.get(position).sub();
	}

	/**
	 * Opens a comment dialog for the item at position, and rowViews[position] must be that item's
	 * row so its label can be updated. With no items it does nothing.
	 */
	public void comment(int position, View[] rowViews) {
		if (parentM.cartC.cItems != null && parentM.cartC.cItems.size() > 0) {
			final View v2 = rowViews[position];
			final int pos = position;
			final Dialog dialog = new Dialog(myContext);
			dialog.setContentView(R.layout.commdialog);
			TextView tv = dialog.findViewById(R.id.textView3);
			tv.setText("Geben Sie einen Kommentar zum Gericht "
					+ parentM.cartC.cItems.get(position).dish.name
					+ " ein:");
			String comm = parentM.cartC.cItems.get(position).comment;
			final EditText et = dialog.findViewById(R.id.editText1);
			// The placeholder "Kommentar hinzufügen" marks an item without a comment, so it is not
			// copied into the edit field.
			if(!comm.equals("Kommentar hinzufügen")){
				et.setText(comm);
			}
			dialog.setTitle("Kommentar");

			Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
			// if button is clicked, close the custom dialog
			dialogButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String out = et.getText().toString();
					// Empty input restores the placeholder, which order treats as no comment.
					if(out==null||out.equals("")){
						out = "Kommentar hinzufügen";
					}
					parentM.cartC.cItems.get(pos).comment = out;
					TextView tv = v2.findViewById(R.id.labelComm);
					// Only the label is shortened, and the item keeps the full text: 45 characters
					// show as the first 30 plus "...".
					if(out.length()>30){
						out=out.substring(0,30);
						out+="...";
					}
					tv.setText(out);
					dialog.dismiss();
				}
			});

			dialog.show();

		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so onButtonPressed stops forwarding once the activity is gone.
		mListener = null;
	}

	@Override
	public void moveRight() {
		// Does nothing when already shifted, so repeated calls don't restart the animation.
		if (!moved) {
			wrapper.startAnimation(moveRight);
			this.moved = true;
		}
	}

	@Override
	public void moveLeft() {
		if (moved) {
			this.wrapper.startAnimation(moveBack);
			this.moved = false;
		}
	}

	@Override
	public void move() {
		// Plays whichever animation leads away from the current position and flips moved.
		if (moved) {
			this.wrapper.startAnimation(moveBack);
			this.moved = false;
		} else {
			this.wrapper.startAnimation(moveRight);
			this.moved = true;
		}

	}


	
	/**
	 * Removes the row through the adapter, then checkNull puts the placeholder back when the list
	 * has become empty.
	 */
	public void remove(int position) {
		mAdapter.remove(mAdapter.getItem(position));
		checkNull();
	}
	
	/**
	 * A new adapter is created for the placeholder row because the empty flag is fixed when the
	 * adapter is built.
	 */
	private void checkNull(){
		
		
		if(mAdapter.getCount()==0){
			ArrayList<CartItem> cartItems = new ArrayList<CartItem>();
			cartItems.add(new CartItem(null, null));
			mAdapter = new CartDishAdapter(getActivity(), cartItems, true, this);
			
			
			mListView.setAdapter(mAdapter);
		}
	}

	public interface OnFragmentInteractionListener {

		void onFragmentInteraction(Uri uri);
	}

	/**
	 * Must run before the fragment is attached or created: onAttach, onCreate and onCreateView all
	 * dereference parentM and business.
	 */
	public void setInfo(Business b, MainActivity p) {
		parentM = p;
		this.business = b;
		cartC = parentM.cartC;

	}

	/**
	 * Sets the order bar by checking gates in this order: closed, then no items, then incomplete
	 * contact data, then delivery below the minimum. Each failed gate shows a red bar that leads
	 * to the menu or the contact form. Past all gates, skipCheck shows the green button bound to
	 * makeOrder. Otherwise, outside a preorder, parentM.c.getCartUhr() is called and the bar stays
	 * red, with no action and the spinner showing, until updateSum or checkSimple runs again.
	 */
	public void check() {
		boolean pickSave = false;
		
		// In pickup mode, name, e-mail and phone are enough, so a contactInfo whose valid flag is
		// false does not block a pickup order.
		if(cartC!=null&&!cartC.delivery&&parentM.c.contactInfo!=null&&parentM.c.contactInfo.nameI!=null&&!parentM.c.contactInfo.nameI.equals("")&&parentM.c.contactInfo.emailI!=null&&!parentM.c.contactInfo.emailI.equals("")&&parentM.c.contactInfo.telefonI!=null&&!parentM.c.contactInfo.telefonI.equals("")){
			pickSave = true;
		}
		
		
		
		
		
		
		
		pBar.setVisibility(View.GONE);
		boolean valid = false;
		if(business.onlyShowItems){
			// While onlyShowItems is set the bar shows closed, but getCartUhr is still called.
			parentM.c.getCartUhr();
			
			besBar.setBackgroundColor(myContext.getResources().getColor(R.color.bred));
			besBar.setOnClickListener(null);
			besT.setText("Zurzeit geschlossen");
			besBar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toCard();
				}
			});
		}else{
			if (parentM.cartC.cItems == null || parentM.cartC.cItems.size() == 0) {
				besBar.setBackgroundColor(myContext.getResources().getColor(
						R.color.bred));
				besBar.setOnClickListener(null);
				besT.setText("Bitte wählen Sie ein Produkt");
				besBar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						toCard();
					}
				});
			} else if (parentM.c.contactInfo == null
					|| (!parentM.c.contactInfo.valid&&!pickSave)) {
				besBar.setBackgroundColor(myContext.getResources().getColor(
						R.color.bred));
				besBar.setOnClickListener(null);
				besT.setText("Bitte Daten vervollständigen");
				besBar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						toUserInfo();
					}
				});
			} else if (parentM.cartC.delivery && cartC.sum-discountSum < business.activeMinPurchase) {
				besBar.setBackgroundColor(myContext.getResources().getColor(
						R.color.bred));
				besBar.setOnClickListener(null);
				besT.setText("Mindestbestellwert nicht erreicht");
				besBar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						toCard();
					}
				});
			} else if(skipCheck){
				besBar.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						makeOrder();
					}
				});
				besT.setText("Zahlungspflichtig Bestellen");
				besBar.setBackgroundColor(myContext.getResources().getColor(
						R.color.bgreen));
				skipCheck = false;
			}else{
				if (!parentM.preorder) {
					parentM.c.getCartUhr();
				} else {
					// A preorder's menu is that of its chosen time, so the light check decides at once.
					checkSimple();
					return;
				}
	
				besBar.setBackgroundColor(myContext.getResources().getColor(R.color.bred));
				besBar.setOnClickListener(null);
				besT.setText("");
				pBar.setVisibility(View.VISIBLE);
			}
		}
		
		
		if (valid) {
			besBar.setBackgroundColor(myContext.getResources().getColor(
					R.color.bgreen));
		}
	}
	
	
	/**
	 * Runs the same gates as check, but when all pass it shows the green order button directly,
	 * without getCartUhr or skipCheck. check calls it for preorders.
	 */
	public void checkSimple() {
		boolean pickSave = false;
		
		if(cartC!=null&&!cartC.delivery&&parentM.c.contactInfo!=null&&parentM.c.contactInfo.nameI!=null&&!parentM.c.contactInfo.nameI.equals("")&&parentM.c.contactInfo.emailI!=null&&!parentM.c.contactInfo.emailI.equals("")&&parentM.c.contactInfo.telefonI!=null&&!parentM.c.contactInfo.telefonI.equals("")){
			pickSave = true;
		}
		
		
		
		
		
		
		
		pBar.setVisibility(View.GONE);
		boolean valid = false;
		if(business.onlyShowItems){
			
			besBar.setBackgroundColor(myContext.getResources().getColor(R.color.bred));
			besBar.setOnClickListener(null);
			besT.setText("Zurzeit geschlossen");
			besBar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					toCard();
				}
			});
		}else{
			if (parentM.cartC.cItems == null || parentM.cartC.cItems.size() == 0) {
				besBar.setBackgroundColor(myContext.getResources().getColor(
						R.color.bred));
				besBar.setOnClickListener(null);
				besT.setText("Bitte wählen Sie ein Produkt");
				besBar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						toCard();
					}
				});
			} else if (parentM.c.contactInfo == null
					|| (!parentM.c.contactInfo.valid&&!pickSave)) {
				besBar.setBackgroundColor(myContext.getResources().getColor(
						R.color.bred));
				besBar.setOnClickListener(null);
				besT.setText("Bitte Daten vervollständigen");
				besBar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						toUserInfo();
					}
				});
			} else if (parentM.cartC.delivery && cartC.sum-discountSum < business.activeMinPurchase) {
				besBar.setBackgroundColor(myContext.getResources().getColor(
						R.color.bred));
				besBar.setOnClickListener(null);
				besT.setText("Mindestbestellwert nicht erreicht");
				besBar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						toCard();
					}
				});
			} else{
					besBar.setOnClickListener(new OnClickListener() {
	
						@Override
						public void onClick(View v) {
							makeOrder();
						}
					});
					besT.setText("Zahlungspflichtig Bestellen");
					besBar.setBackgroundColor(myContext.getResources().getColor(
							R.color.bgreen));
					
			}
		}

		
		if (valid) {
			besBar.setBackgroundColor(myContext.getResources().getColor(
					R.color.bgreen));
		}
	}

	/**
	 * Returns whatever CartItem.check reports for the item at position in the shared list.
	 */
	public boolean checkZero(int position) {
		return parentM.cartC.cItems.get(position).check();
	}

	/**
	 * Returns the live row when pos is on screen, otherwise a new unattached row from the adapter.
	 * Example: first visible 3 with 5 children covers positions 3–7, so pos 5 returns child 2 and
	 * pos 9 is built fresh. Header rows count in these positions.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}
	/**
	 * Builds parallel display arrays from cartC.cItems: dish name, price, comment, line sum and
	 * quantity per item. For items with options it adds newline-joined option names and prices,
	 * and lengths[k] counts that item's options.
	 */
	public void updateList(){
		
		String[] dNames = new String[cartC.cItems.size()];
		String[] dPrices = new String[cartC.cItems.size()];
		String[] eNames = new String[cartC.cItems.size()];
		String[] ePrices = new String[cartC.cItems.size()];
		String[] dCount = new String[cartC.cItems.size()];
		String[] comm = new String[cartC.cItems.size()];
		String[] sumDE = new String[cartC.cItems.size()];
		int[] lengths = new int[cartC.cItems.size()];
		int k = 0;
		for(CartItem cI : cartC.cItems){
			dNames[k] = cI.dish.name;
			dPrices[k] = Helper.getPriceS(cI.dish.price);
			comm[k] = cI.comment;
			sumDE[k] = Helper.getPriceS(cI.sum);
			dCount[k] = ""+cI.quantity;
			
			// Items without options get null in both option arrays instead of empty strings.
			if (cI.options != null&&cI.options.size()>0){
				String outN = "";
				String outP = "";
				for(ExtraOption eO : cI.options){
					lengths[k]++;
					outN += eO.choiceName + "\n";
					outP += Helper.getPriceS(eO.price) + "\n";
				}
				eNames[k] = outN;
				ePrices[k] = outP;
			}else{
				eNames[k] = null;
				ePrices[k] = null;
			}
			
			
			k++;
		}
		
		
		
		// The "keine Artikel" entry is used only when the name array is null or has no element.
		if(dNames==null||dNames.length<1){
			dNames = new String[1];
			dNames[0] = "keine Artikel";
		}
	}

	private void makeOrder() {
		// The chosen method is read from the spinner's adapter: its row view exists only once the
		// footer has been laid out, which a long cart leaves for later.
		String chosenPayment = (String) sItems.getSelectedItem();
		// PayPal and Sofortüberweisung send the user to an external payment flow, so they first
		// ask for confirmation, because the cart can't be changed afterwards. Cash and card go
		// straight to order with the progress view shown.
		if(chosenPayment.equals("PayPal")){
			AlertDialog.Builder adb=new AlertDialog.Builder(getContext());  
			adb.setTitle("PayPal");  
			adb.setMessage("Sie werden nun zu Paypal weitergeleitet. Sie können den Warenkorb nachträglich nicht mehr bearbeiten. Möchten Sie mit dem Bezahlvorgang fortfahren?");  
			adb.setIcon(android.R.drawable.ic_dialog_alert);
			adb.setPositiveButton("Fortfahren", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				progress.setVisibility(View.VISIBLE);
				order();			
			}  
			});  
			adb.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.cancel();
			}  
			});  
			adb.show();  
			
		}else if(chosenPayment.equals("Sofortüberweisung")){
			AlertDialog.Builder adb=new AlertDialog.Builder(getContext());  
			adb.setTitle("Sofortüberweisung");  
			adb.setMessage("Sie werden nun zu Sofortüberweisung weitergeleitet. Sie können den Warenkorb nachträglich nicht mehr bearbeiten. Möchten Sie mit dem Bezahlvorgang fortfahren?");  
			adb.setIcon(android.R.drawable.ic_dialog_alert);
			adb.setPositiveButton("Fortfahren", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				progress.setVisibility(View.VISIBLE);
				order();			
			}  
			});  
			adb.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.cancel();
			}  
			});  
			adb.show();  
			
		}else{
			progress.setVisibility(View.VISIBLE);
			order();
		}
		
	}

	/**
	 * Runs after the contact data changes. While the business is open, a current mode that is no
	 * longer allowed is switched to the other one, then totals and the order bar are recomputed.
	 */
	public void receiveAdr() {
		// CheckAdr
		if(cartC.delivery){
			if(business.openNow&&!business.deliveryAllowed){
				toPickup();
			}
			
		}
		else
			if(business.openNow&&!business.pickupAllowed)
				toDeliver();
		updateSum();
		
		check();
		
	}

	/**
	 * Builds the order JSON from the business data, the cart items, the buyer data, discount and
	 * totals, and posts it with OrderAsync. The totals reuse currentDeliveryCost and discountSum
	 * from the last updateSum. It also sets the lastOrder flags that orderResult needs to route
	 * the answer. A JSONException ends the method before anything is sent, so no answer arrives
	 * for this attempt.
	 */
	public void order() {
		JSONObject order;
		try {
			order = new JSONObject();
			JSONArray businesses = new JSONArray();
			JSONObject businessJson = new JSONObject();
			businessJson.put("id", Integer.parseInt(parentM.c.business.id));
			businessJson.put("name", parentM.c.business.name);
			businessJson.put("tel", parentM.c.business.tel);
			businessJson.put("email", parentM.c.business.email);
			String chosenPayment = (String) sItems.getSelectedItem();
			JSONObject payMethod = new JSONObject();
			// Exactly one of the four payment flags is true, chosen by the spinner label. The
			// matching lastOrder flag is stored for orderResult.
			if(chosenPayment.equals("PayPal")){
				payMethod.put("cash", false);
				payMethod.put("paypal", true);
				payMethod.put("wccc", false);
				payMethod.put("wcso", false);
				this.lastOrderPP = true;
				this.lastOrderWCCC = false;
				this.lastOrderWCSO = false;
			}
			else if(chosenPayment.equals("Barzahlung")){
				payMethod.put("cash", true);
				payMethod.put("paypal", false);			
				payMethod.put("wccc", false);
				payMethod.put("wcso", false);
				this.lastOrderPP = false;
				this.lastOrderWCCC = false;
				this.lastOrderWCSO = false;
			}
			else if (chosenPayment.equals("Kreditkarte")) {
				payMethod.put("cash", false);
				payMethod.put("paypal", false);
				payMethod.put("wccc", true);
				payMethod.put("wcso", false);
				this.lastOrderPP = false;
				this.lastOrderWCCC = true;
				this.lastOrderWCSO = false;		
			}else if (chosenPayment.equals("Sofortüberweisung")) {
				payMethod.put("cash", false);
				payMethod.put("paypal", false);
				payMethod.put("wccc", false);
				payMethod.put("wcso", true);
				this.lastOrderPP = false;
				this.lastOrderWCCC = false;
				this.lastOrderWCSO = true;		
			}
			// The other gateway flags and the whole paymethoddetails object are constant and do
			// not depend on the choice.
			payMethod.put("card",  false);
			payMethod.put("braintree",  false);
			payMethod.put("authorize", false);
			payMethod.put("mercury",  false);
			payMethod.put("worldpay",  false);
			payMethod.put("paypaladaptive",  false);
			payMethod.put("mercadopago",  false);
			businessJson.put("paymethod",  payMethod);
			JSONObject payMethodDetails = new JSONObject();
			payMethodDetails.put("cash",  true);
			payMethodDetails.put("card",  false);
			payMethodDetails.put("braintree",  false);
			payMethodDetails.put("authorize", false);
			payMethodDetails.put("mercury",  false);
			payMethodDetails.put("paypal",  true);
			payMethodDetails.put("worldpay",  false);
			payMethodDetails.put("paypaladaptive",  false);
			payMethodDetails.put("mercadopago",  false);
			businessJson.put("paymethoddetails",  payMethodDetails);
			// currentDeliveryCost is 0 in pickup mode after updateSum, so pickup orders send zero
			// shipping.
			businessJson.put("shipping",  Helper.getPriceD(cartC.currentDeliveryCost));
			businessJson.put("minimum",  Helper.getPriceD(this.business.activeMinPurchase));
			JSONArray dishes = new JSONArray();
			for(CartItem ci : parentM.cartC.cItems){
				ArrayList<String> exId = new ArrayList<String>();
				JSONObject dish = new JSONObject();
				dish.put("id", ""+ci.dish.id);
				dish.put("name", ci.dish.name);
				if(ci.comment!=null&&!ci.comment.equals("")&&!ci.comment.equals("Kommentar hinzufügen"))
					dish.put("comments", ci.comment);
				// Unit price is the line sum divided by quantity in integer arithmetic: 1050 over
				// 3 gives 350.
				dish.put("price", Helper.getPriceD((ci.sum/ci.quantity)));
				dish.put("ingredients", "");
				if(ci.options!=null&&ci.options.size()>0){
					String optionsText = "";
					String optionChoiceIds = "";
					String optionsOnlyText = "";
					// Options are grouped by their textToEndUser title, keeping first-seen order:
					// Size/L, Extra/Cheese, Extra/Ham gives the groups Size[L] and Extra[Cheese,
					// Ham].
					ArrayList<ArrayList<ExtraOption>> grouped = new ArrayList<ArrayList<ExtraOption>>();
					for(ExtraOption eo : ci.options){
						boolean found = false;
						if(grouped.size()<1){
							ArrayList<ExtraOption> subgroup = new ArrayList<ExtraOption>();
							subgroup.add(eo);
							grouped.add(subgroup);
							found = true;
						}else{
							for (ArrayList<ExtraOption> subg : grouped){
								if(subg.get(0).textToEndUser.equals(eo.textToEndUser)){
									subg.add(eo);
									found = true;
								}
							}
						}
						if(!found){
							ArrayList<ExtraOption> subgroup = new ArrayList<ExtraOption>();
							subgroup.add(eo);
							grouped.add(subgroup);
						}

					}
					// For those groups optionsText becomes "_@_Size@@@L    €price_@_Extra@@@Cheese
					// €priceHam    €price", and optionsOnlyText becomes "Size: :L,Extra:
					// :Cheese,Ham,".
					for(ArrayList<ExtraOption> subg : grouped){
						optionsText+="_@_"+subg.get(0).textToEndUser+"@@@";
						optionsOnlyText+=subg.get(0).textToEndUser+": :";
						for(ExtraOption e : subg){
							boolean foundE = false;
							// exId collects each distinct setId once and later becomes the extras
							// array.
							for (String s : exId){
								if(s.equals(e.setId))
									foundE = true;
							}
							if(!foundE)
								exId.add(e.setId);

							optionsText += e.choiceName+"    €"+Helper.getPriceD(e.price);
							optionChoiceIds += e.choiceId+",";
							optionsOnlyText += e.choiceName+",";
						}
					}

					
					// Drops the trailing comma: "11,12,13," becomes "11,12,13".
					try{
						optionChoiceIds = optionChoiceIds.substring(0, optionChoiceIds.length() - 1);
					}catch(Exception e){}

					dish.put("options", optionsText);
					dish.put("optionChoiceId", optionChoiceIds );
					dish.put("optionsOnlytext", optionsOnlyText);
				}
				dish.put("quantity", ci.quantity);
				dish.put("total",Helper.getPriceD(ci.sum));
				JSONArray extras = new JSONArray();
				// Each extra carries only its set id; name and price are the string "null" and
				// enabled is false.
				for(String s : exId){
					JSONObject ex = new JSONObject();
					ex.put("id", s);
					ex.put("name", "null");
					ex.put("price", "null");
					ex.put("enabled", false);
					extras.put(ex);
				}
				dish.put("extras", extras);
				dishes.put(dish);
			}
			businessJson.put("dishes", dishes);
			businessJson.put("twiliophone", parentM.c.business.twiliophone);
			businessJson.put("twilioenabled", parentM.c.business.twilioenabled);
			businesses.put(businessJson);
			order.put("business", businesses);
			JSONObject buyer = new JSONObject();
			buyer.put("address", parentM.c.contactInfo.straßeI+" "+parentM.c.contactInfo.nummerI);
			buyer.put("city", "3");
			buyer.put("cityname", parentM.c.contactInfo.ortI);
			buyer.put("tax", "7");
			if(parentM.preorder){
				buyer.put("deliverydate",  parentM.c.business.preorderDate);
			}else{
			buyer.put("deliverydate",  "So schnell wie möglich");
			}
			if(parentM.cartC.comment!=null)
				buyer.put("comments", "*1.13   "+parentM.cartC.comment);
			else
				buyer.put("comments", "*1.13   ");
			buyer.put("taxtype", "2");
			buyer.put("api", "");
			buyer.put("address2", parentM.c.contactInfo.zusatzI);
			buyer.put("zipcode", parentM.c.contactInfo.plzI);
			buyer.put("colony", parentM.c.contactInfo.ortI);
			// Records the mode of this order for the confirmation texts and for the polling type.
			if(parentM.cartC.delivery)
			{

				lastOrderDel = true;
				buyer.put("deliveryType", "delivery");
			}
			else
			{
				lastOrderDel = false;
				buyer.put("deliveryType", "pickup");
			}
				
			buyer.put("name", parentM.c.contactInfo.nameI);
			buyer.put("lastname2", parentM.c.contactInfo.nameI);
			buyer.put("email", parentM.c.contactInfo.emailI);
			buyer.put("tel", parentM.c.contactInfo.telefonI);
			buyer.put("version", "*1.13   ");
			buyer.put("osid",  "Android");
			order.put("buyer", buyer);
			order.put("reserve",  new JSONObject());
			order.put("reserveQty", new JSONObject());
			order.put("reservePrice", new JSONObject());
			
			
			order.put("twilioenabledclient", false);
			order.put("servicefee",  0);
			
			
			// The preorder time is parsed as preorderDate plus curH and curM in the device's
			// default time zone, so preorderDate must use the yyyy-MM-dd form. On a parse failure
			// the value stays 0. kk is a 1–24 hour, so curH 18 and curM 30 give the time 18:30.
			long timeInMillisSinceEpoch  = 0; 
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS"); 
			try {
				timeInMillisSinceEpoch = sdf.parse(parentM.c.business.preorderDate+" "+parentM.c.business.curH+":"+parentM.c.business.curM+":00.000").getTime();
			} catch (Exception e) {
				
			}
			
			if(parentM.preorder){
				order.put("preorder",  "true");
				order.put("preorderDate",  timeInMillisSinceEpoch);
				order.put("preordertimehh",  ""+parentM.c.business.curH);
				order.put("preordertimemm",  parentM.c.business.curM);
			}
			// The discount fields are sent only while updateSum found a discount active. A null
			// discountCode marks an offer from the business, anything else a code entered by the
			// user.
			if(discountActive){
				order.put("discountprice", Helper.getPriceD(discountSum));
				order.put("discountrate", this.business.discountValue);
				order.put("discountminshop", this.business.discountMin);
				order.put("discounttype", this.business.discountType);
				if(this.business.discountCode==null){
					order.put("discountcategory", "discountoffer");
				}else{
					order.put("discountcategory", "discountcode");
					order.put("discountcode", this.business.discountCode);
				}
				order.put("discountactive", true);
				
				
			}else
				order.put("discountprice", "0.00");
			
			
			
			order.put("servicefeeTotal", 0);
			order.put("servicefeeTotal1", 0);
			// The tax uses the same 7 % included-tax formula as updateSum, so the sent tax matches
			// the footer.
			float taxV;
			if(parentM.cartC.delivery)
				taxV = cartC.sum + cartC.currentDeliveryCost - discountSum - ((cartC.sum + cartC.currentDeliveryCost-discountSum)/1.07f);
			else
				taxV = cartC.sum-discountSum  - ((cartC.sum-discountSum)/1.07f);
			order.put("tax", ""+Helper.getPriceD((int)taxV));
			// Adding currentDeliveryCost in every mode is correct because updateSum sets it to 0
			// for pickup.
			order.put("total",  ""+Helper.getPriceD(cartC.sum+cartC.currentDeliveryCost-discountSum));
			order.put("grandtotal", ""+Helper.getPriceD(cartC.sum+cartC.currentDeliveryCost-discountSum));
			order.put("Total", ""+Helper.getPriceD(cartC.sum+cartC.currentDeliveryCost-discountSum));
			order.put("customslug", parentM.c.business.customslug);
			
			JSONObject reservePayMethod = new JSONObject();
			reservePayMethod.put("cash", false);
			reservePayMethod.put("card", false);
			reservePayMethod.put("braintree", false);
			reservePayMethod.put("authorize", false);
			reservePayMethod.put("mercury", false);
			reservePayMethod.put("paypal", false);
			reservePayMethod.put("worldpay", false);
			reservePayMethod.put("paypaladaptive", false);
			reservePayMethod.put("mercadopago", false);
			order.put("reservepaymethod",reservePayMethod);
			
			JSONObject reservePayMethodDetails = new JSONObject();
			reservePayMethodDetails.put("cash", true);
			reservePayMethodDetails.put("card", false);
			reservePayMethodDetails.put("braintree", false);
			reservePayMethodDetails.put("authorize", false);
			reservePayMethodDetails.put("mercury", false);
			reservePayMethodDetails.put("paypal", true);
			reservePayMethodDetails.put("worldpay", false);
			reservePayMethodDetails.put("paypaladaptive", false);
			reservePayMethodDetails.put("mercadopago", false);
			order.put("reservepaymethoddetails",reservePayMethodDetails);
			
			// PayPal orders get an id made of business.paypaldate and Helper.hex().
			if(chosenPayment.equals("PayPal")){
				order.put("paypalid", this.business.paypaldate+"-"+Helper.hex());
			}
			
			JSONObject recentdata = new JSONObject();
			
			
			JSONObject user = new JSONObject();
			
			user.put("name", parentM.c.contactInfo.nameI);
			
			JSONObject business = new JSONObject();
			business.put("id", Integer.parseInt(parentM.c.business.id));
			business.put("name", parentM.c.business.name);
			recentdata.put("user", user);
			recentdata.put("business", business);
			
			
			
			
			String orderJson = order.toString(); 
			String recentJson = recentdata.toString();
			
			// The last form field tells the server the payment method: "1" PayPal, "2" card, "3"
			// Sofortüberweisung, "0" cash.
			if(chosenPayment.equals("PayPal")){
				new OrderAsync()
				.execute("https://shop.example/app/sendorderpost.php", orderJson,
							recentJson, parentM.c.contactInfo.emailI,
							parentM.c.business.email, "1");
			}
			else if (chosenPayment.equals("Kreditkarte")) {
				new OrderAsync()
				.execute("https://shop.example/app/sendorderpost.php", orderJson,
							recentJson, parentM.c.contactInfo.emailI,
							parentM.c.business.email, "2");
			}else if (chosenPayment.equals("Sofortüberweisung")) {
				new OrderAsync()
				.execute("https://shop.example/app/sendorderpost.php", orderJson,
							recentJson, parentM.c.contactInfo.emailI,
							parentM.c.business.email, "3");
			}
			else{
				new OrderAsync()
				.execute("https://shop.example/app/sendorderpost.php", orderJson,
							recentJson, parentM.c.contactInfo.emailI,
							parentM.c.business.email, "0");
			}
			
			
		} catch (JSONException e) {
		}
				
	}

	/**
	 * Shows a message whose only button closes it; back can't dismiss it.
	 */
	public void simpleDialog(String s) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
		builder.setMessage(s).setCancelable(false).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Like simpleDialog, but its OK button returns to the start screen via toStart.
	 */
	public void simpleDialogToStartO(String s) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
		builder.setMessage(s).setCancelable(false).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						toStart();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	/**
	 * Keeps the wait dialog in statusWait so statusResult can close it when the poll ends.
	 */
	public void showStatusWait(String s) {
		ProgressDialog pd = new ProgressDialog(myContext);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(s);
        pd.setCancelable(false);
        pd.show();
        statusWait = pd;
	}
	ProgressDialog statusWait;
	/**
	 * Handles two kinds of answer. A non-null code array is a voucher check: code[0] is the type
	 * or an error code, code[1] the minimum and code[2] the value, both in whole units. Otherwise
	 * result is OrderAsync's reply to the order post, and it is routed by the lastOrder flags that
	 * order set.
	 */
	public void orderResult(String result, float[] code) {
		
		if (code!=null){
			// -1 means the code is unknown, -2 that it was already used; the discount stays
			// unchanged in both cases.
			if (code[0]==-1){
				this.simpleDialog("Dieser Gutschein ist leider nicht gültig");
			}else if(code[0]==-2){
				this.simpleDialog("Dieser Gutschein kann leider nur einmal genutzt werden");
			}else{
				// Example: {1, 20, 10} gives a 10 % discount from a 20.00 order, that is
				// discountMin×100 = 2000. The message shows the value as "10,0".
				business.discount = true;
				business.discountType = (int)code[0];
				business.discountMin = code[1];
				business.discountValue = code[2];
				String out = "";
				if(business.discountType==1){
					out = "Ihr Gutschein wurde akzeptiert. Sie erhalten einen ";
					String value = business.discountValue+"";
					value = value.replace('.', ',');
					out += value+"% Rabatt";
				}else{
					out = "Ihr Gutschein wurde akzeptiert. Sie erhalten einen Rabatt in Höhe von ";
					String value = Helper.getPriceS((int)(business.discountValue*100));
					out += value;
				}
				out += " bei einem Mindestbestellwert von "+Helper.getPriceS((int)(business.discountMin*100))+"!";
				this.simpleDialog(out);
				
				Button addCode = footer.findViewById(R.id.codebutton);
				addCode.setVisibility(View.GONE);
				
				updateSum();
			}
		}else{
			// Server errors contain "-ERROR-", and the text from index 9 onward is shown to the
			// user.
			if (result != null && result.contains("-ERROR-")) {
				progress.setVisibility(View.GONE);
				simpleDialog(result.substring(9));
			} else if (result == null || result.equals("")) {
				progress.setVisibility(View.GONE);
				simpleDialog("Fehler: Bestellung konnte nicht aufgegeben werden");
			} else {
				
				lastOrderNr = result;
				// PayPal and Sofortüberweisung open their payment activities with the order id and
				// request code 1; their outcome is not handled in this method.
				if (lastOrderPP) {
					Intent intent = new Intent(myContext, PaymentActivity.class);
					intent.putExtra("id", result);
					startActivityForResult(intent, 1);
				}else if(lastOrderWCSO){
					Intent intent = new Intent(myContext, PaymentActivityS.class);
					intent.putExtra("id", result);
					startActivityForResult(intent, 1);
				} else if (lastOrderWCCC) {
					
					// Card answers are "order number<--->payment JSON", and a reply without the
					// separator makes parts[1] throw.
					final String[] parts = result.split("<--->");
					lastOrderNr = parts[0];
					String paymentInfo = parts[1];
					bg.setVisibility(View.VISIBLE);
					try {
						CardToken carde = new CardToken();
					    	// The stored card is read back from preferences. When the decoded
					    	// value doesn't split into exactly two parts, no stored card is
					    	// offered.
					    	String name = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("USERLOCATION","defaultStringIfNothingFound");
			             
				        	String lastname = new StringXORer().decode(name,"YOUR_XOR_KEY");
				        	String[] partsc = lastname.split("VALID");
				        	if(partsc.length!=2)
				        		carde = null;
				        	else{
						    	 carde.setMaskedAccountNumber(partsc[1]);
								 carde.setTokenId(partsc[0]);
				        	}
				       
				        // The payment JSON must provide merchant_id, signature, timestamp,
				        // request_id, amount, currency and redirect_url. A missing key ends this
				        // branch in the catch below with only a stack trace.
				        final JSONObject loc = new JSONObject(paymentInfo);
				       
						if(carde!=null){
							final CardToken finalCarde = carde;
							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
							        switch (which){
							        case DialogInterface.BUTTON_POSITIVE:
							            try {
							            	makeTransaction(EvlabexPaymentType.CARD, EvlabexTransactionType.PURCHASE, loc.getString("merchant_id"), loc.getString("signature"), loc.getString("timestamp"), loc.getString("request_id"), new BigDecimal(loc.getString("amount")), loc.getString("currency"), loc.getString("redirect_url"), lastOrderNr, finalCarde);
											dialog.cancel();
							            }catch(Exception e){
							            	
							            }
							            break;

							        case DialogInterface.BUTTON_NEGATIVE:
							            try {
							            	makeTransaction(EvlabexPaymentType.CARD, EvlabexTransactionType.PURCHASE, loc.getString("merchant_id"), loc.getString("signature"), loc.getString("timestamp"), loc.getString("request_id"), new BigDecimal(loc.getString("amount")), loc.getString("currency"), loc.getString("redirect_url"), lastOrderNr, null);
											dialog.cancel();
							            }catch(Exception e){
							            	
							            }
							            break;
							        }
							    }
							};

							AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
							// Non-cancelable, so the user must choose: "Ja" pays with the stored
							// token, "Nein" enters a card on the payment page.
							builder.setMessage("Möchten Sie Ihre Kreditkartendaten laden?").setPositiveButton("Ja", dialogClickListener)
							    .setNegativeButton("Nein", dialogClickListener).setCancelable(false).show();
						}else{					
							makeTransaction(EvlabexPaymentType.CARD, EvlabexTransactionType.PURCHASE, loc.getString("merchant_id"), loc.getString("signature"), loc.getString("timestamp"), loc.getString("request_id"), new BigDecimal(loc.getString("amount")), loc.getString("currency"), loc.getString("redirect_url"), lastOrderNr, null);
						}
				        
						
					 			 
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					
				} else {
					// Cash orders are confirmed at once: the cart is cleared and the same
					// preorder, tablet polling or estimate dialogs are used as in ccsuccess.
					progress.setVisibility(View.GONE);
					clearCart();
					if (parentM.preorder) {
						simpleDialogToStartO("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
								+ result + ".");
					} else {
						if (business.usesTablet) {
							if (lastOrderDel) {
								orderCheckTries = 0;
								new StatusAsync()
										.execute("https://shop.example/app/checkstatus.php?id=",
												lastOrderNr, "1");
								if (business.deliverTime != null) {
									showStatusWait("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
											+ result
											+ ".\nWir werden Ihnen in Kürze die Lieferzeit mitteilen...");
								} else {
									showStatusWait("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
											+ result
											+ ".\nWir werden Ihnen in Kürze die Lieferzeit mitteilen...");
								}
							} else {
								orderCheckTries = 0;
								new StatusAsync()
										.execute("https://shop.example/app/checkstatus.php?id=",
												lastOrderNr, "0");
								if (business.pickupTime != null) {
									showStatusWait("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
											+ result
											+ ".\nWir werden Ihnen in Kürze die Abholzeit mitteilen...");
								} else {
									showStatusWait("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
											+ result
											+ ".\nWir werden Ihnen in Kürze die Abholzeit mitteilen...");
								}
							}
						} else {
							if (lastOrderDel) {
								if (business.deliverTime != null) {
									simpleDialogToStartO("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
											+ result
											+ ". \nGeschätzte Lieferzeit: " + business.deliverTime);
								} else {
									simpleDialogToStartO("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
											+ result + ".");
								}
							} else {
								if (business.pickupTime != null) {
									simpleDialogToStartO("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
											+ result
											+ ". \nAbholbereit in: "
											+ business.pickupTime);
								} else {
									simpleDialogToStartO("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
											+ result + ".");
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Finishes a PayPal or Sofortüberweisung payment: "success" clears the cart and runs the usual
	 * confirmation flow with lastOrderNr, any other value shows a payment error and keeps the
	 * cart.
	 */
	public void resultPP(String r) {
		if (r.equals("success")) {
			progress.setVisibility(View.GONE);
			clearCart();
			if (parentM.preorder) {
				simpleDialogToStartO("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
						+ lastOrderNr + ".");
			} else {
				if (business.usesTablet) {
					if (lastOrderDel) {
						orderCheckTries = 0;
						new StatusAsync()
								.execute("https://shop.example/app/checkstatus.php?id=",
										lastOrderNr, "1");
						if (business.deliverTime != null) {
							showStatusWait("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
									+ lastOrderNr
									+ ".\nWir werden Ihnen in Kürze die Lieferzeit mitteilen...");
						} else {
							showStatusWait("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
									+ lastOrderNr
									+ ".\nWir werden Ihnen in Kürze die Lieferzeit mitteilen...");
						}
					} else {
						orderCheckTries = 0;
						new StatusAsync()
								.execute("https://shop.example/app/checkstatus.php?id=",
										lastOrderNr, "0");
						if (business.pickupTime != null) {
							showStatusWait("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
									+ lastOrderNr
									+ ".\nWir werden Ihnen in Kürze die Abholzeit mitteilen...");
						} else {
							showStatusWait("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
									+ lastOrderNr
									+ ".\nWir werden Ihnen in Kürze die Abholzeit mitteilen...");
						}
					}
				} else {
					if (lastOrderDel) {
						if (business.deliverTime != null) {
							simpleDialogToStartO("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
									+ lastOrderNr
									+ ". \nGeschätzte Lieferzeit: " + business.deliverTime);
						} else {
							simpleDialogToStartO("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
									+ lastOrderNr + ".");
						}
					} else {
						if (business.pickupTime != null) {
							simpleDialogToStartO("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
									+ lastOrderNr
									+ ". \nAbholbereit in: "
									+ business.pickupTime);
						} else {
							simpleDialogToStartO("Vielen Dank, wir haben Ihre Bestellung erhalten. Ihre Bestellnummer lautet "
									+ lastOrderNr + ".");
						}
					}
				}
			}

		} else {
			progress.setVisibility(View.GONE);
			simpleDialog("Fehler: Bezahlung konnte nicht abgeschlossen werden");
		}
	}

	/**
	 * Empties the adapter and the shared collector, restores the placeholder row, then updateSum
	 * resets the totals and the order bar.
	 */
	private void clearCart() {
		mAdapter.clear();
		parentM.cartC.clear();
		checkNull();
		updateSum();
	}
	
	/**
	 * Handles one status poll. An unreadable answer counts as status "0", and each "0" increments
	 * orderCheckTries and schedules the same request again after 5 seconds. Status "1" shows the
	 * accepted time, "2" the rejection, and any other status just closes the wait dialog.
	 * Exceptions are swallowed, which leaves the wait dialog open.
	 */
	public void statusResult(String response, final String url, final String orderNr, final String type, boolean del) {
		try {

			JSONObject answer = new JSONObject();
			try {
				answer = new JSONObject(response);
			} catch (JSONException e) {
				// A failed poll, or an answer that can't be read, counts as no answer yet.
			}
			// An empty response from a failed StatusAsync request fails to parse, so it counts as
			// "0" and polling continues.
			String status = answer.optString("status", "0");
			if(status.equals("0")){
				orderCheckTries++;
				// The first request plus 22 retries gives at most 23 polls, about 110 seconds of
				// waiting, before the stored estimate is shown.
				if(orderCheckTries<23){
					
					Handler handler = new Handler();
					handler.postDelayed(new Runnable(){
						public void run() {
							new StatusAsync().execute(url, orderNr, type);
						}
					}, 5000);
				}else{
					// After the last poll a final dialog appears only when the business has a
					// stored estimate; without one, the wait dialog just closes.
					statusWait.dismiss();
					if(del){
						if (business.deliverTime != null) {
							this.simpleDialogToStartO("Geschätzte Lieferzeit: "+business.deliverTime);
						}
					}else{
						if (business.pickupTime != null) {
							this.simpleDialogToStartO("Geschätzte Abholzeit "+business.pickupTime);
						}
					}
					
					orderCheckTries = 0;
				}
			}else if(status.equals("1")){
				if(statusWait!=null){
				   	statusWait.dismiss(); 
				   	// For an accepted order, "data" holds a JSON string with escaped quotes, which
				   	// are unescaped before it is parsed.
				   	String comment = answer.getString("comment");
					String dataText = answer.getString("data");
					dataText = dataText.replace("\\\"", "\"");
					JSONObject data = new JSONObject(dataText);
					String time = data.getString("timeleft");
					AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
					// timeleft is a long formatted with the pattern HH:mm, with wording for pickup
					// by default and for delivery when del is true.
					String message = "Abholbereit um "+Helper.getDate(Long.parseLong(time), "HH:mm")+" Uhr";
					if(del){
						message = "Voraussichtliche Lieferung um "+Helper.getDate(Long.parseLong(time), "HH:mm")+" Uhr";
					}
					if(comment!=null&&!comment.equals("")){
						message += " \n\nKommentar: "+comment; 
					}
					builder.setMessage(message).setCancelable(true).setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									toStart();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}else if(status.equals("2")){
				statusWait.dismiss();
				String message = "Leider mussten wir Ihre Bestellung ablehnen.";
				String comment = answer.getString("comment");
				if(comment!=null&&!comment.equals("")){
					
					message += "\n\n Kommentar: "+comment; 
				}
				this.simpleDialogToStartO(message);
				
				
			}else{
				statusWait.dismiss();
			}
			
		} catch (Exception e) {
		}
	}

	/**
	 * Posts a status request and passes the body to statusResult. url, orderNr and type are kept
	 * so statusResult can repeat the same request.
	 */
	private class StatusAsync extends AsyncTask<String, Void, String> {
		String url = "";
		String orderNr = "";
		String type = "0";

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			// params are the URL prefix, the order number (trimmed and appended to the prefix) and
			// the type, "1" for delivery and "0" for pickup.
			String t = params[1].toString();
			t = t.trim();
			url = params[0];
			orderNr = t;
			type = params[2];
			InputStream is = null;

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0] + t);

			try {

				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// convert inputstream to string
			String s = "";
			try {

				// Reads the body as ISO-8859-1 and joins lines without separators. Any failure,
				// including a null stream after a failed request, returns an empty string.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				is.close();
				s = sb.toString();
			} catch (Exception e) {
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// Type "1" maps to a delivery order, which changes the wording of the final messages.
			boolean del = false;
			if(type.equals("1"))
				del = true;
			statusResult(result,url, orderNr,type, del);
		}
	}

	/**
	 * Posts the order as a URL-encoded form and hands the reply body to orderResult with no code
	 * array.
	 */
	private class OrderAsync extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(params[0]);
			try {
				// The five fields are the order JSON, the recent-data JSON, the buyer's e-mail,
				// the business e-mail and the payment method code.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("data", params[1]));
				nameValuePairs
						.add(new BasicNameValuePair("recentdata", params[2]));
				nameValuePairs.add(new BasicNameValuePair("buyer", params[3]));
				nameValuePairs.add(new BasicNameValuePair("owner", params[4]));
				nameValuePairs.add(new BasicNameValuePair("ispp", params[5]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				String responseBody = EntityUtils.toString(response.getEntity());
				return responseBody;
			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			}

			// An empty string stands for a network failure; orderResult reports it as an order
			// error.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			orderResult(result, null);
		}
	}

	/**
	 * Turns a string into Base64 of its bytes XORed with a repeating key, and back. Both
	 * directions use the platform default charset.
	 */
	private class StringXORer {

	    public String encode(String s, String key) {
	     return base64Encode(xorWithKey(s.getBytes(), key.getBytes()));
	    }

	    public String decode(String s, String key) {
	     // Decoding reverses encoding because XOR with the same key byte twice restores the
	     // original byte.
	     return new String(xorWithKey(base64Decode(s), key.getBytes()));
	    }

	    private byte[] xorWithKey(byte[] a, byte[] key) {
	        byte[] out = new byte[a.length];
	        for (int i = 0; i < a.length; i++) {
	            // The key repeats over the input: with a three-byte key, input byte 4 is XORed
	            // with key byte 1.
	            out[i] = (byte) (a[i] ^ key[i%key.length]);
	        }
	        return out;
	    }

	    private byte[] base64Decode(String s) {
	     return Base64.decode(s, Base64.DEFAULT);
	    }

	    private String base64Encode(byte[] bytes) {
	     // Base64.DEFAULT inserts line breaks in long output; the stored value keeps them, and
	     // decode accepts them.
	     return Base64.encodeToString(bytes, Base64.DEFAULT);
	    }
	}
	
}
