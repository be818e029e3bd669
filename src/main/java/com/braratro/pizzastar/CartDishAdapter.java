/*
 * Renders each cart line as a row in a list, with a name, a comment, the chosen extras with their
 * prices, the line total and up/down buttons that change the quantity. Every button handler first
 * changes the cart through the owning cart screen (parentCC), then refreshes the row's count and
 * total, then calls cartC.calcSum, cartC.calcOut and parentCC.updateSum in that order. Lowering a
 * line to zero asks for confirmation, then either removes the line or adds one back. In dummy mode
 * the row shows only a placeholder text for an empty cart.
 */
package com.braratro.pizzastar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braratro.athenagrill.R;

import java.util.ArrayList;

public class CartDishAdapter extends ArrayAdapter<CartItem> {
	private final Context context;
	private int open = 0;
	private int heightM = 0;
	public ArrayList<CartItem> cartItems;
	public boolean dummy = false;
	private LinearLayout heightLayout;
	cart parentCC;
	/**
	 * One slot per position, sized from the list at construction, holding the last row inflated
	 * for that position; the comment handler passes the whole array to parentCC.comment.
	 */
	private View[] rowViews;
	public CartDishAdapter(Context context, ArrayList<CartItem> cs, boolean pDummy, cart parentCC) {
		super(context, R.layout.rowlayout, cs);
		rowViews = new View[cs.size()];
		cartItems = cs;
		this.parentCC = parentCC;
		
		this.context = context;
		dummy = pDummy;
		}
		@Override
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and convertView is not reused, so the
			// listeners below always capture this position and this row's text views.
			final View rowView = inflater.inflate(R.layout.cartdishrow, parent, false);
			rowViews[position] = rowView;
			TextView textView = rowView.findViewById(R.id.label);
			TextView textViewExName = rowView.findViewById(R.id.labelEx);
			
			TextView textViewComm = rowView.findViewById(R.id.labelComm);
			TextView textViewPr = rowView.findViewById(R.id.labelPr);
			TextView textViewPrEx = rowView.findViewById(R.id.labelPrEx);
			
			TextView textViewPrSum = rowView.findViewById(R.id.labelPrSum);
			final TextView textViewCount = rowView.findViewById(R.id.count);
			textViewComm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					parentCC.comment(position,rowViews);
				}
			});
			
			final ImageView upb = rowView.findViewById(R.id.up);
			upb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// The change goes through parentCC first, so the quantity and sum read back on
					// the next lines are already updated.
					parentCC.add(position);
					
					textViewCount.setText("x"+cartItems.get(position).quantity);
					textViewPrSum.setText(Helper.getPriceS(cartItems.get(position).sum));
					// Totals are recomputed only after the line itself has changed, and the screen
					// total is refreshed last so that it shows the new values.
					parentCC.cartC.calcSum();
					parentCC.cartC.calcOut();
					parentCC.updateSum();
				}
			});
			final ImageView downb = rowView.findViewById(R.id.down);
			downb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					parentCC.sub(position);
			
					textViewCount.setText("x"+cartItems.get(position).quantity);
					textViewPrSum.setText(Helper.getPriceS(cartItems.get(position).sum));
					parentCC.cartC.calcSum();
					parentCC.cartC.calcOut();
					parentCC.updateSum();
					// checkZero reports whether the line has dropped below one item; only then is
					// the removal prompt shown.
					if(parentCC.checkZero(position)) {
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
						        switch (which){
						        case DialogInterface.BUTTON_POSITIVE:
						        	parentCC.remove(position);
									parentCC.cartC.calcSum();
									parentCC.cartC.calcOut();
									parentCC.updateSum();
						            break;

						        case DialogInterface.BUTTON_NEGATIVE:
						        	// Answering no adds the item back, undoing the sub above, and
						        	// refreshes the row the same way as the up button.
						        	parentCC.add(position);
									textViewCount.setText("x"+cartItems.get(position).quantity);
									textViewPrSum.setText(Helper.getPriceS(cartItems.get(position).sum));
									parentCC.cartC.calcSum();
									parentCC.cartC.calcOut();
									parentCC.updateSum();
						            break;
						        }
						    }
						};

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						// Not cancelable, so the user must answer yes or no and the line cannot
						// stay at zero without a decision.
						builder.setCancelable(false);
						builder.setMessage("Möchten Sie " + cartItems.get(position).dish.name + " wirklich aus dem Warenkorb löschen?").setPositiveButton("Ja", dialogClickListener)
						    .setNegativeButton("Nein", dialogClickListener).show();
						// show() returns at once, so this refresh runs before the user answers;
						// the dialog handlers refresh the total again afterwards.
						parentCC.updateSum();
					}
				}
			});
			if(cartItems != null && cartItems.size() > 0) {
				String outN = "";
				String outS = "";
				if(dummy) {
					textViewExName.setVisibility(View.GONE);
					textViewPr.setVisibility(View.GONE);
					textViewPrEx.setVisibility(View.GONE);
					textViewComm.setVisibility(View.GONE);
					textViewPrSum.setVisibility(View.GONE);
					LinearLayout ll3 = rowView.findViewById(R.id.height);
					ll3.setVisibility(View.GONE); 
					textView.setText("bisher keine Artikel");
				}else {
					// A literal "null" string is treated like a missing name, and the label is
					// hidden.
					if(cartItems.get(position).dish.name != null && !cartItems.get(position).dish.name.equals("null")) {
						textView.setText(cartItems.get(position).dish.name);
					}else{
						textView.setVisibility(View.GONE);
					}
					textViewPrSum.setText(Helper.getPriceS(cartItems.get(position).sum));
					textViewCount.setText("x"+cartItems.get(position).quantity);
					if(cartItems.get(position).comment != null  && !cartItems.get(position).comment.equals("null")) {
						textViewComm.setText(cartItems.get(position).comment);
					} else {
						textViewComm.setText("< Kommentar hinzufügen >");
					}
					if(cartItems.get(position).options != null ) {
						outN = "";
						outS = "";
						// Extras are listed one per line, with names and prices in two columns
						// whose lines match up by index.
						for(ExtraOption e : cartItems.get(position).options) {
							outN += e.choiceName + "\n";
							outS += Helper.getPriceS(e.price) + "\n";
						}
						textViewExName.setText(outN);
						textViewPrEx.setText(outS);
								
						heightLayout = rowView.findViewById(R.id.height2);
						LinearLayout ll = rowView.findViewById(R.id.broder); 
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams(); 
						int dp = Helper.getDP(8,getContext());
						int dp1 = Helper.getDP(8,getContext());
						int dp2 = Helper.getDP(7,getContext());
						// The top margin grows by 7 dp for each extra so the bordered block sits
						// below the extras list, e.g. 3 extras give 8 + 3·7 = 29 dp.
						params.setMargins(dp, dp1 + (cartItems.get(position).options.size()*dp2), Helper.getDP(2,getContext()), Helper.getDP(6,getContext()));
						ll.requestLayout();
						textViewPr.setText(Helper.getPriceS(cartItems.get(position).dish.price));		
					}else{
						textViewExName.setVisibility(View.GONE);
						textViewPr.setVisibility(View.GONE);
						textViewPrEx.setVisibility(View.GONE);
						
					}
				}
			}
			
		return rowView;
	}
}
