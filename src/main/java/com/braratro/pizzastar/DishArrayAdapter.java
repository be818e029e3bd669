/*
 * Fills the list rows of a category's dishes. The constructor takes parallel name, description,
 * price and ingredient string arrays together with the Category. getView uses the row position to
 * index both those arrays and category.dishes, so all of them must share the same order and cover
 * every row. Each call inflates a new dishrow view. The row's price text is chosen by the newEx
 * flag: variant prices when it is set, or size extras and then the stored price string when it is
 * not.
 */
package com.braratro.pizzastar;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braratro.athenagrill.R;

/**
 * Class inherits from array adapter to configure the view.
 */
public class DishArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	private String[] valuesDes;
	private String[] valuesPr;
	private String[] valuesIn;
	private Category category;
    /**
     * When set, row prices come from dish variants; otherwise they come from size extras.
     */
    private boolean newEx;
	
	
	/**
	 * Constructor, calls super with information.
	 * @param context
	 * @param values
	 * @param des
	 * @param pr
	 * @param in
	 */
	public DishArrayAdapter(Context context, String[] values, String[] des, String[] pr, String[] in, Category cat, boolean pNewEx) {
		super(context, R.layout.rowlayout, values);
		this.context = context;
		this.values = values;
		category = cat;
		valuesDes = des;
		valuesPr = pr;
		valuesIn = in;
        newEx = pNewEx;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.dishrow, parent, false);
		TextView textView = rowView.findViewById(R.id.label);
		TextView textViewDes = rowView.findViewById(R.id.labelDes);
		TextView textViewP = rowView.findViewById(R.id.labelPr);
		ImageView dishImage = rowView.findViewById(R.id.dimage);
		// Rows for dishes without a loaded bitmap hide the image view.
		if(category.dishes.get(position).image!=null){
			dishImage.setImageBitmap(category.dishes.get(position).image);
		} else {
			dishImage.setVisibility(View.GONE);
		}
		// Null or the literal "null" is replaced with "" in the shared array itself, so later
		// calls for this position see the empty string.
		if(valuesIn[position] == null || valuesIn[position].equals("null")){
			valuesIn[position] = "";
		}
	
		if(values[position]!=null && !values[position].equals("null")) {
			// The ingredients appear as small superscript text after the name, rendered by
			// Html.fromHtml.
			textView.setText(Html.fromHtml(values[position]+"<sup><small>"+valuesIn[position]+"</small></sup>"));
		}else {
			textView.setVisibility(View.GONE);
		}
		if(valuesDes[position]!=null && !valuesDes[position].equals("null")) {
			textViewDes.setText(valuesDes[position]);
		}else {
			textViewDes.setVisibility(View.GONE);
		}

        if(newEx){
            String priceP = category.dishes.get(position).getCheapestSizeNew();
            textViewP.setText(priceP);
        }else {
            int priceP = category.dishes.get(position).getCheapestSize();
            // -1 means the dish has no size extra with size options, so the precomputed price
            // string is shown, or the price view is hidden when that string is missing.
            if (priceP == -1) {
                if (valuesPr[position] != null && !valuesPr[position].equals("null")) {
                    textViewP.setText(valuesPr[position]);
                } else {
                    textViewP.setVisibility(View.GONE);
                }
            } else {
                textViewP.setText("ab " + Helper.getPriceS(priceP));
            }
        }
	
		return rowView;
	}
}
