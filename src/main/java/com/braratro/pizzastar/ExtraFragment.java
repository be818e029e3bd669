/*
 * Builds the screen where the user picks extras for one dish and adds it to the cart. setInfo must
 * run before the view exists, because onCreateView reads the business, parent activity, category
 * and dish it stores. onCreateView builds one of two layouts: a size picker with one extras frame
 * per variant, or a single list of extras. Every choice list becomes an OptionGroup kept in
 * chkOptions. The add button checks minimum selections, animates the title row, the option groups
 * and the cart icon, adds a CartItem to parentM.cartC and swaps in a DishFragment. Checkbox ids
 * come from the shared chkId counter, which click handlers use to pick a variant frame or find the
 * owning group.
 */
package com.braratro.pizzastar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braratro.athenagrill.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements Moveable so the hosting activity can slide the content wrapper sideways; moveRight,
 * moveLeft and move all share the moved flag to know the current side.
 */
public class ExtraFragment extends Fragment implements Moveable {
    /**
     * Bundle keys written by newInstance and read back in onCreate; both ends must use these same
     * constants or the values come back null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Every OptionGroup built in onCreateView, across all variants. The add button validates and
     * collects selections from this list, and each extra checkbox's click handler searches it for
     * the group that owns the clicked id.
     */
    public ArrayList<OptionGroup> chkOptions;
    /**
     * Read for its newEx flag, which together with the variant count decides which layout
     * onCreateView builds and how the add button prices the dish.
     */
    Business business;
    /**
     * Set by setInfo; onCreateView may replace it with the object clone returns when newEx is set
     * and the dish has exactly one variant.
     */
    Dish activeDish;
    Category activeCat;
     /**
      * Assigned in onAttach and used as the Context for every view built in code and for the
      * support fragment manager; it is null until the fragment is attached.
      */
     public FragmentActivity myContext ;
    public ArrayList<RelativeLayout> checkBlocks;
    /**
     * Next view id to hand out. Variant checkboxes are numbered first, so with three variants they
     * get 0, 1 and 2 and the first extra choice gets 3; the variant click handler relies on this
     * to use an id as an index into varFrames. It has to be 0 when the variant loop starts.
     */
    public int chkId = 0;
    /**
     * Index of the chosen variant. It starts at 0, is overwritten by the last variant marked
     * preselect, and is then updated by variant checkbox clicks; the add button reads it for
     * validation and pricing.
     */
    public  int varSel = 0;
    /**
     * varCheck, varFrames and varOps are parallel lists indexed by variant position, created only
     * in the multi-variant branch of onCreateView and left null otherwise.
     */
    public ArrayList<CheckBox> varCheck;
    public ArrayList<View> varFrames;
    /**
     * For each variant index, the OptionGroups built from that variant's extras; the add button
     * uses it to skip groups that belong to variants not selected.
     */
    public ArrayList<ArrayList<OptionGroup>> varOps;
    int pos;
    Animation moveRow;
    TextView cartN;
    Animation moveImage;
      /**
       * The layout that moveRight, moveLeft and move animate as a whole.
       */
      LinearLayout wrapper;
      Animation moveExtra;
    Animation moveRight;
    ImageView cartimg;
    Animation moveBack;
    /**
     * Passed to the DishFragment created after a successful add.
     */
    public int categoryPos = 0;
    /**
     * Supplies the colour theme via c.makeUp, the cart via cartC, and simpleDialog for validation
     * messages; set only by setInfo.
     */
    MainActivity parentM;



    /**
     * The header row holding the dish name and description; the add animation lifts it from animP
     * into animH.
     */
    private LinearLayout titleBlock;
    /**
     * True while the wrapper has been shifted right by moveRight; fill-after keeps the shifted
     * position on screen, so this flag is the only record of it.
     */
    public boolean moved = false;
    private String mParam1;
    private String mParam2;



    private OnFragmentInteractionListener mListener;

    /**
     * All data this fragment needs arrives through setInfo, not through constructor parameters.
     */
    public ExtraFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment extra.
     */
    public static ExtraFragment newInstance(String param1, String param2) {
        // Only the two strings go into the arguments; business, dish and category still come from
        // setInfo.
        ExtraFragment fragment = new ExtraFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when no bundle was set, as happens when the fragment is built
        // with the plain constructor, so both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Builds the whole extras UI from business and activeDish. It reads fields set by setInfo, so
     * calling it before setInfo fails on the first access to business. Styling errors are caught
     * and ignored, while layout building is not wrapped in any try.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v =  inflater.inflate(R.layout.fragment_extra, container, false);
        // Receives the cart summary text from setCart at the end of this method and after every
        // cart change.
        cartN = v.findViewById(R.id.textViewCat);
        // Starts empty on each view creation; option groups keep their own cell lists in
        // optGroup.checkBlocks.
        checkBlocks = new ArrayList<>();
        moveRight = AnimationUtils.loadAnimation(v.getContext(),R.anim.moveanimation);
        moveBack = AnimationUtils.loadAnimation(v.getContext(),R.anim.moveback);
        wrapper = v.findViewById(R.id.linearLayoutWrapper);
        // Fill-after keeps the wrapper at the animation's end position; without it the view would
        // jump back once moveRight or moveBack finished.
        moveRight.setFillEnabled(true);
        moveRight.setFillAfter(true);
        moveBack.setFillEnabled(true);
        moveBack.setFillAfter(true);

        // With newEx and exactly one variant, the single variant's price and extras are copied
        // onto the object clone returns. The later else-branch then builds the plain extras list
        // from those extras, and the add button puts this dish straight into the cart with no
        // variant suffix on its name.
        if(business.newEx&& activeDish.variants.size()==1){
            activeDish = activeDish.clone();
            activeDish.price = Helper.getPrice(activeDish.variants.get(0).price);
            activeDish.extras =activeDish. variants.get(0).extras;

        }
        // Uses the dish image when present, else the category image; if both are null the layout's
        // own image stays.
        ImageView dishImage = v.findViewById(R.id.imageEx);
        if(activeDish.image!=null)dishImage.setImageBitmap(activeDish.image);
        else if(activeCat.imageB!=null) dishImage.setImageBitmap(activeCat.imageB);
         moveRow = AnimationUtils.loadAnimation(v.getContext(),R.anim.fastdown);
        moveImage = AnimationUtils.loadAnimation(v.getContext(),R.anim.addcart);
        moveExtra = AnimationUtils.loadAnimation(v.getContext(),R.anim.extraanim);


        chkOptions = new ArrayList<>();
        titleBlock = v.findViewById(R.id.linearLayout2);
        final LinearLayout animH = v.findViewById(R.id.animl);
        final LinearLayout animP = v.findViewById(R.id.animp);
        final LinearLayout animD = v.findViewById(R.id.extrawrapper);
        cartimg = v.findViewById(R.id.imageViewCart);

        Button addB = v.findViewById(R.id.button1);
        try {
            // Parses both colours up front; if either string cannot be parsed the exception jumps
            // to the empty catch, no drawable is set, and the button keeps its layout background.
            new ColorDrawable(android.graphics.Color.parseColor(parentM.c.makeUp.mainColor));
            new ColorDrawable(android.graphics.Color.parseColor(parentM.c.makeUp.mainColorPressed));
            // Normal-state background: main colour, corner radius 3 and a 1-pixel black outline.
            GradientDrawable circle = new GradientDrawable();
            circle.setColor(android.graphics.Color.parseColor(parentM.c.makeUp.mainColor));
            circle.setCornerRadius(3);
            circle.setStroke(1, Color.BLACK);

            // Same shape as circle but in the pressed colour, used for the pressed and focused
            // states.
            GradientDrawable circle2 = new GradientDrawable();
            circle2.setColor(android.graphics.Color.parseColor(parentM.c.makeUp.mainColorPressed));
            circle2.setCornerRadius(3);
            circle2.setStroke(1, Color.BLACK);

            // StateListDrawable takes the first state set that matches, and an empty set matches
            // any state, so the default entry must be added last or it would hide the pressed and
            // focused entries.
            StateListDrawable states2 = new StateListDrawable();

            states2.addState(new int[]{android.R.attr.state_pressed}, circle2);
            states2.addState(new int[]{android.R.attr.state_focused}, circle2);
            states2.addState(new int[]{}, circle);
            // If setBackground throws an Exception, the older setBackgroundDrawable call is used
            // for the same drawable.
            try{
               addB.setBackground(states2);
            }catch (Exception e){
                addB.setBackgroundDrawable(states2);
            }

        }catch (Exception e){

        }
        // Validates the choices, collects the selected ExtraOptions into eopt, and only when
        // everything passes runs the animation, the cart add and the switch back to the dish list.
        addB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Stays true unless some group lacks its minimum. The loop does not stop at the
                // first failure, so each failing group shows its own dialog and nothing is added.
                boolean ok = true;
                ArrayList<ExtraOption> eopt = new ArrayList<ExtraOption>();
                for (OptionGroup og : ExtraFragment.this.chkOptions) {
                    // In variant mode only the groups registered in varOps for the current varSel
                    // are checked and collected; groups of the hidden variants are skipped even if
                    // boxes in them are ticked.
                    if(business.newEx&& activeDish.variants.size()>1) {
                        // only option groups of the selected variant are taken into account
                        boolean f = false;
                        for(OptionGroup oo:varOps.get(varSel)){
                            if(oo.equals(og)){f = true;}
                        }
                        if(f) {
                            // Groups with minSelected above 0 and maxSelected other than 1 must
                            // have at least minSelected choices. For example, minSelected 2,
                            // maxSelected 3 and one tick gives 1 < 2, so a dialog is shown and ok
                            // becomes false. Groups with maxSelected 1 or minSelected 0 add
                            // whatever is selected.
                            if (og.minSelected > 0 && og.maxSelected != 1) {
                                if (og.getOpt().size() < og.minSelected) {
                                    ok = false;
                                    parentM.simpleDialog("Von der Option " + og.oName + " müssen mindestens " + og.minSelected + " ausgewählt werden");
                                } else {
                                    eopt.addAll(og.getOpt());

                                }
                            } else {


                                eopt.addAll(og.getOpt());

                            }
                        }
                    }else{
                        // The same minimum check as above, applied to every group because without
                        // variants there is no varOps filter.
                        if (og.minSelected > 0 && og.maxSelected != 1) {
                            if (og.getOpt().size() < og.minSelected) {
                                ok = false;
                                parentM.simpleDialog("Von der Option " + og.oName + " müssen mindestens " + og.minSelected + " ausgewählt werden");
                            } else {
                                eopt.addAll(og.getOpt());

                            }
                        } else {


                            eopt.addAll(og.getOpt());

                        }
                    }


                }
                if (ok) {
                    // Screen coordinates of the title row, taken before it is removed from animP,
                    // because once detached it has no position to read.
                    int[] locations = new int[2];
                    titleBlock.getLocationOnScreen(locations);
                    int x = locations[0];
                    int y = locations[1];
                    // The index must be read before titleBlock is removed so that the placeholder takes
                    // the same slot.
                    int index = animP.indexOfChild(titleBlock);
                    // placeholder has margins that equal titleBlock's width and height. This
                    // keeps the rest of animP from jumping up when titleBlock is lifted out.
                    LinearLayout placeholder = new LinearLayout(myContext);
                    placeholder.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams placeholderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The placeholder's left and top margins equal the title's width and height,
                    // so it takes up about the same space in animP.
                    placeholderParams.setMargins(titleBlock.getWidth(), titleBlock.getHeight(), 0, 0);
                    placeholder.setLayoutParams(placeholderParams);
                    animP.removeView(titleBlock);
                    animP.addView(placeholder, index);
                    // titleBlock moves into animH with margins at its former screen coordinates, 40 dp
                    // higher. The row animation then starts about where the row was drawn.
                    animH.addView(titleBlock);
                    LinearLayout.LayoutParams liftedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    liftedParams.setMargins(x, y - Helper.getDP(40, myContext), Helper.getDP(4, myContext), Helper.getDP(4, myContext));
                    titleBlock.setLayoutParams(liftedParams);
                    titleBlock.startAnimation(moveRow);
                    // Each option group animates itself with the shared moveExtra animation, given
                    // animH as the overlay and animD as the extras container.
                    for (OptionGroup og : ExtraFragment.this.chkOptions) {

                        og.move(moveExtra, animH, animD, myContext);

                    }
                    cartimg.startAnimation(moveImage);
                    // bringToFront after starting the animation keeps the cart icon drawn above
                    // its siblings while it moves.
                    cartimg.bringToFront();
                    // The selected variant's price replaces the dish price and its name is
                    // appended, so dish "Pizza" with variant "Large" enters the cart as "Pizza,
                    // Large". Only the object from clone is changed, not activeDish itself.
                    if(business.newEx&& activeDish.variants.size()>1) {
                        Dish d = activeDish.clone();
                        d.price = Helper.getPrice(activeDish.variants.get(varSel).price);
                        d.name = d.name + ", " + activeDish.variants.get(varSel).name;
                        parentM.cartC.addItem(new CartItem(d, eopt));
                        // setCart refreshes the cart summary right after the add, while this view
                        // is still on screen during the transaction.
                        setCart();
                    }else {
                        // Without variants, or with the single-variant clone from onCreateView,
                        // activeDish is put in the cart as it is.
                        parentM.cartC.addItem(new CartItem(activeDish, eopt));
                        setCart();
                    }
                    // After the add, the dish list replaces this fragment. categoryPos from setInfo is
                    // passed on to it.
                    FragmentManager fragmentManager = myContext.getSupportFragmentManager();
                    // The new DishFragment gets the same business and parent, plus categoryPos so
                    // it opens the category the dish came from.
                    DishFragment dishF = new DishFragment();
                    dishF.setInfo(business, parentM, categoryPos);
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // Slides the dish list in from the left, the reverse of the direction the cart
                    // screen uses.
                    ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                    ft.replace(R.id.container, dishF);
                    ft.commit();
                    if (parentM != null) {
                        // openPosition 6 and dishF record in MainActivity which screen is now
                        // shown; popBS is called after them.
                        parentM.openPosition = 6;
                        parentM.dishF = dishF;
                        parentM.popBS();
                    }

                }
            }
        });

        // Tapping the cart bar opens the cart screen in the same container this fragment occupies.
        LinearLayout cartBar = v.findViewById(R.id.linlay);
        cartBar
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The transaction needs the attached activity's fragment manager, so a tap
                        // before attach or after detach does nothing.
                        if(myContext!=null) {
                            // pass params to fragment
                            FragmentManager fragmentManager = myContext.getSupportFragmentManager();
                            cart cartF = new cart();
                            cartF.setInfo(business, parentM);
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                            ft.replace(R.id.container, cartF);
                            ft.commit();
                            if (parentM != null) {
                                // openPosition 2 and cartF record the cart screen as the one now
                                // shown.
                                parentM.openPosition = 2;
                                parentM.cartF = cartF;
                            }
                            setCart();
                        }
                    }
                });
        // nameC shows the dish name and nameD its description; each is hidden when its value is
        // missing.
        TextView nameC  = v.findViewById(R.id.textViewEx);
        TextView nameD = v.findViewById(R.id.textViewEx2);
        LinearLayout lL = v.findViewById(R.id.linearLayout2);
        // A missing or unparseable theme colour leaves the layout's text colour, because the catch
        // swallows the error.
        try{
            nameC.setTextColor(android.graphics.Color.parseColor(parentM.c.makeUp.mainTextColor));
            nameD.setTextColor(android.graphics.Color.parseColor(parentM.c.makeUp.mainTextColor));
        }catch(Exception e){}
        // Title row background from mainColorSolid; if the colour cannot be parsed the row keeps
        // its layout background.
        try{ColorDrawable mc = new ColorDrawable(android.graphics.Color.parseColor(parentM.c.makeUp.mainColorSolid));
            try{
                lL.setBackground(mc);}catch (Exception ex){
                lL.setBackgroundDrawable(mc);
            }
        }catch(Exception e){}

        // Variant mode: builds a size picker with one checkbox per variant, then one extras frame
        // per variant, showing only the frame of varSel.
        if(business.newEx && activeDish.variants.size()>1) {
            varCheck = new ArrayList<>();
            varFrames = new ArrayList<>();
            varOps = new ArrayList<>();
            if (activeDish != null) {
                // The literal text "null" is treated like a missing name, which hides the name
                // view.
                if (activeDish.name != null && !activeDish.name.equals("null"))
                    nameC.setText(activeDish.name);
                else
                    nameC.setVisibility(View.GONE);
                // A description that is null, the text "null", empty or a single space hides the
                // description view.
                if (activeDish.description != null && !activeDish.description.equals("null") && !activeDish.description.equals("") && !activeDish.description.equals(" "))
                    nameD.setText(activeDish.description);
                else
                    nameD.setVisibility(View.GONE);
                // Grey header holding the fixed prompt for choosing a size.
                LinearLayout variantHeader = new LinearLayout( myContext);
                variantHeader.setBackgroundColor(android.graphics.Color.parseColor("#FFF1F1F1"));
                variantHeader.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams variantHeaderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                variantHeader.setLayoutParams(variantHeaderParams);
                variantHeader.setClipChildren(false);

                TextView variantTitle = new TextView( myContext);
                variantTitle.setText("Bitte wählen Sie eine Größe");
                LinearLayout.LayoutParams variantTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                variantTitleParams.setMargins(Helper.getDP(4, myContext), Helper.getDP(8, myContext), Helper.getDP(4, myContext), Helper.getDP(4, myContext));
                variantTitle.setLayoutParams(variantTitleParams);
                variantTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                variantHeader.addView(variantTitle);
                LinearLayout variantRow = new LinearLayout( myContext);
                variantRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams variantRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                variantRow.setLayoutParams(variantRowParams);

                DisplayMetrics variantDisplayMetrics = new DisplayMetrics();
                myContext.getWindowManager().getDefaultDisplay().getMetrics(variantDisplayMetrics);
                // Row width limit in pixels: the screen width minus 10, reserved as a margin.
                int variantMaxWidth = variantDisplayMetrics.widthPixels - 10;
                LinearLayout variantRows = new LinearLayout( myContext);
                variantRows.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams variantRowsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                variantRows.setLayoutParams(variantRowsParams);
                // Picks the last variant flagged preselect; if none is flagged varSel stays at 0,
                // so the first variant starts selected.
                if (activeDish.variants != null)
                    for (int i = 0; i < activeDish.variants.size(); i++) {
                        if (activeDish.variants.get(i).preselect) varSel = i;
                    }


                int variantRowWidth = 0;
                if (activeDish.variants != null)
                    for (int i = 0; i < activeDish.variants.size(); i++) {

                        // Each variant cell has a fixed width of getDP(190); the wrapping check
                        // below adds this same amount per cell.
                        final RelativeLayout cell = new RelativeLayout(myContext);
                        RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                        cellParams.width = Helper.getDP(190, myContext);
                        cell.setLayoutParams(cellParams);

                        CheckBox checkBox = new CheckBox(myContext);
                        checkBox.setText(activeDish.variants.get(i).name);
                        RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                        // The 60 right margin keeps the checkbox text clear of the price shown on
                        // the right side of the cell.
                        checkBoxParams.setMargins(Helper.getDP(4, myContext), Helper.getDP(8, myContext), Helper.getDP(60, myContext), Helper.getDP(4, myContext));
                        checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        checkBox.setLayoutParams(checkBoxParams);
                        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        // Variant i gets id i here because chkId starts at 0 and this loop runs
                        // before any extra checkbox takes an id.
                        checkBox.setId(chkId);
                        // selecting a variant unchecks the others and shows only its extras frame
                        checkBox.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Makes the checkboxes act like radio buttons: every
                                                            // other variant box is unchecked. The clicked box
                                                            // keeps the state the click gave it, so a second tap
                                                            // on it unchecks it while varSel still names it.
                                                            for(CheckBox ch:varCheck){
                                                                if(ch!=v){
                                                                    ch.setChecked(false);
                                                                }
                                                            }
                                                            for(int i = 0;i<varFrames.size();i++){
                                                                // The clicked id is compared with frame positions,
                                                                // so this works only while variant ids equal their
                                                                // indexes in varFrames.
                                                                if(i!= v.getId()){
                                                                    varFrames.get(i).setVisibility(View.GONE);
                                                                }else{
                                                                    varFrames.get(i).setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                            // The add button reads varSel to filter groups and
                                                            // to price the dish.
                                                            varSel = v.getId();
                                                        }
                         });
                        chkId++;
                        // Starts with the preselected variant ticked, matching the frame left
                        // visible further down.
                        if (i == varSel) {
                            checkBox.setChecked(true);
                        }
                        varCheck.add(checkBox);
                        cell.addView(checkBox);

                        TextView priceTextView = new TextView( myContext);
                        // Shows the variant price after the same Helper.getPrice conversion the
                        // add button uses for the cart price, then formats it with
                        // Helper.getPriceS.
                        priceTextView.setText(Helper.getPriceS(Helper.getPrice(activeDish.variants.get(i).price)));
                        RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

                        // A left margin of 130 out of the 190 cell width keeps the price to the
                        // right of the checkbox.
                        priceParams.setMargins(Helper.getDP(130, myContext), Helper.getDP(15, myContext), 0, Helper.getDP(4, myContext));
                        priceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        priceTextView.setLayoutParams(priceParams);
                        priceTextView.setGravity(Gravity.CENTER);
                        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        variantRowWidth = variantRowWidth + Helper.getDP(190, myContext);
                        cell.addView(priceTextView);
                        // start a new row once the screen width is exceeded
                        if (variantRowWidth > variantMaxWidth) {
                            // The cell that overflowed is not placed in the full row. For example,
                            // if getDP(190) returns 285 and the screen is 1080 pixels wide, the
                            // limit is 1070: three cells reach 855, the fourth makes 1140, so the
                            // three-cell row is added and the fourth cell starts a new row counted
                            // at 285.
                            variantRows.addView(variantRow);
                            variantRow = new LinearLayout(myContext);
                            variantRow.setOrientation(LinearLayout.HORIZONTAL);
                            LinearLayout.LayoutParams nextVariantRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            variantRow.setLayoutParams(nextVariantRowParams);
                            variantRowWidth = Helper.getDP(190, myContext);

                        }
                        variantRow.addView(cell);

                    }
                // The last row is added after the loop, since the overflow check only adds a row
                // when the next cell does not fit.
                variantRows.addView(variantRow);
                LinearLayout llh = v.findViewById(R.id.extrawrapper);

                // The picker goes into extrawrapper before any extras frame, which keeps the size
                // choice above the extras.
                llh.addView(variantHeader);
                llh.addView(variantRows);

                if (activeDish.variants != null)
                    for (int i = 0; i < activeDish.variants.size(); i++) {
                        // Adds an empty group list for variant i even if that variant has no
                        // usable extras, so varOps.get(varSel) in the add button always finds a
                        // list.
                        varOps.add(new ArrayList<OptionGroup>());

                        LinearLayout extrasFrame = new LinearLayout(myContext);
                        extrasFrame.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams extrasFrameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        extrasFrame.setLayoutParams(variantRowsParams);
                        // Only the selected variant's frame starts visible; the variant click
                        // handler switches visibility afterwards.
                        if(i!=varSel){
                            extrasFrame.setVisibility(View.GONE);
                        }
                        for (Extra e : activeDish.variants.get(i).extras) {

                            // An extra without textToEndUser gets no header, body or option groups
                            // at all.
                            if (e.textToEndUser != null) {
                                LinearLayout extraHeader = new LinearLayout(myContext);
                                extraHeader.setBackgroundColor(android.graphics.Color.parseColor("#FFF1F1F1"));
                                extraHeader.setOrientation(LinearLayout.VERTICAL);
                                LinearLayout.LayoutParams extraHeaderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                extraHeader.setLayoutParams(extraHeaderParams);
                                extraHeader.setClipChildren(false);

                                TextView nameTextView = new TextView(myContext);
                                nameTextView.setText(e.textToEndUser);
                                LinearLayout.LayoutParams extraTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                extraTitleParams.setMargins(Helper.getDP(4, myContext), Helper.getDP(8, myContext), Helper.getDP(4, myContext), Helper.getDP(4, myContext));
                                nameTextView.setLayoutParams(extraTitleParams);
                                nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                extraHeader.addView(nameTextView);
                                LinearLayout extraBody = new LinearLayout(myContext);
                                extraBody.setOrientation(LinearLayout.VERTICAL);
                                LinearLayout.LayoutParams extraBodyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                extraBody.setLayoutParams(extraBodyParams);
                                extraBody.setClipChildren(false);
                                // Options are sorted in their natural order before groups are
                                // created, which sets the order in which groups appear and enter
                                // chkOptions.
                                if (e.directOptions != null)
                                    Collections.sort(e.directOptions);
                                if (e.directOptions != null) {
                                    for (Option o : e.directOptions) {

                                        // One OptionGroup per Option, added to chkOptions and to
                                        // this variant's varOps list even when the option has no
                                        // choices and so gets no checkboxes.
                                        final OptionGroup optGroup = new OptionGroup(parentM, this, extraBody, null, -1);
                                        chkOptions.add(optGroup);
                                        varOps.get(i).add(optGroup);
                                        // Only options with at least one choice get a title,
                                        // checkbox rows and a setSelected call.
                                        if (o.extras != null && o.extras.size() > 0) {
                                            DisplayMetrics displayMetrics = new DisplayMetrics();
                                            myContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                            int maxWidth = displayMetrics.widthPixels - 10;
                                            TextView optionTextView = new TextView(myContext);
                                            // The title is read before the sort two statements
                                            // below, so it comes from the first choice in the
                                            // list's incoming order.
                                            optionTextView.setText(o.extras.get(0).textToEndUser);
                                            LinearLayout.LayoutParams optionTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            optionTitleParams.setMargins(Helper.getDP(4, myContext), Helper.getDP(8, myContext), Helper.getDP(4, myContext), Helper.getDP(4, myContext));
                                            optionTextView.setLayoutParams(optionTitleParams);
                                            optionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                            extraBody.addView(optionTextView);
                                            LinearLayout choiceRow = new LinearLayout(myContext);
                                            choiceRow.setOrientation(LinearLayout.HORIZONTAL);
                                            LinearLayout.LayoutParams choiceRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            choiceRow.setLayoutParams(choiceRowParams);
                                            int widthSoFar = 0;
                                            Collections.sort(o.extras);
                                            for (ExtraOption eo : o.extras) {

                                                final RelativeLayout cell = new RelativeLayout(myContext);
                                                RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                                                cellParams.width = Helper.getDP(190, myContext);
                                                cell.setLayoutParams(cellParams);

                                                CheckBox checkBox = new CheckBox(myContext);
                                                checkBox.setText(eo.choiceName);
                                                RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                                                checkBoxParams.setMargins(Helper.getDP(4, myContext), Helper.getDP(8, myContext), Helper.getDP(60, myContext), Helper.getDP(4, myContext));
                                                checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                                checkBox.setLayoutParams(checkBoxParams);
                                                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                                // The group keeps the checkbox, its ExtraOption, its
                                                // id and its cell in four lists filled in the same
                                                // order, so one index refers to the same choice in
                                                // all of them.
                                                checkBox.setId(chkId);
                                                optGroup.checkBoxes.add(checkBox);
                                                optGroup.extraOptions.add(eo);
                                                optGroup.iDs.add(chkId);
                                                optGroup.checkBlocks.add(cell);
                                                // The handler finds the owning group by id through
                                                // hasId and passes the click to it; ids are unique
                                                // across the fragment, so at most one group matches
                                                // and the loop stops there.
                                                checkBox.setOnClickListener(new View.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(View v) {
                                                                                    for(OptionGroup og: chkOptions){
                                                                                        if(og.hasId(v.getId())){og.onClick((CheckBox)v);break;}
                                                                                    }
                                                                                }
                                                                            }
                                                );
                                                chkId++;
                                                cell.addView(checkBox);


                                                TextView priceTextView = new TextView(myContext);
                                                priceTextView.setText(Helper.getPriceS(eo.price));
                                                RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

                                                priceParams.setMargins(Helper.getDP(130, myContext), Helper.getDP(15, myContext), 0, Helper.getDP(4, myContext));
                                                priceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                                priceTextView.setLayoutParams(priceParams);
                                                priceTextView.setGravity(Gravity.CENTER);
                                                priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                                // Same wrapping scheme as the variant rows: each
                                                // choice cell counts getDP(190) against the screen
                                                // width minus 10.
                                                widthSoFar = widthSoFar + Helper.getDP(190, myContext);
                                                cell.addView(priceTextView);
                                                if (widthSoFar > maxWidth) {
                                                    extraBody.addView(choiceRow);
                                                    choiceRow = new LinearLayout(myContext);
                                                    choiceRow.setOrientation(LinearLayout.HORIZONTAL);
                                                    LinearLayout.LayoutParams nextChoiceRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    choiceRow.setLayoutParams(nextChoiceRowParams);
                                                    widthSoFar = Helper.getDP(190, myContext);

                                                }
                                                choiceRow.addView(cell);

                                            }
                                            extraBody.addView(choiceRow);
                                            // Called only after all of this option's checkboxes
                                            // are registered in the group.
                                            optGroup.setSelected();
                                        }

                                    }
                                }
                                extrasFrame.addView(extraHeader);
                                extrasFrame.addView(extraBody);
                            }

                        }
                        // Added at index i, so the frame of variant i sits at the index equal to
                        // that variant's checkbox id.
                        varFrames.add(extrasFrame);
                        LinearLayout ll = v.findViewById(R.id.extrawrapper);
                        ll.addView(extrasFrame);

                    }




            }


        }else if (activeDish != null) {
            if (activeDish.name != null && !activeDish.name.equals("null"))
                nameC.setText(activeDish.name);
            else
                nameC.setVisibility(View.GONE);
            if (activeDish.description != null && !activeDish.description.equals("null") && !activeDish.description.equals("") && !activeDish.description.equals(" "))
                nameD.setText(activeDish.description);
            else
                nameD.setVisibility(View.GONE);
            // A null extras list leaves only the title row and the cart bar on screen.
            if (activeDish.extras != null)
                for (Extra e : activeDish.extras) {
                    if (e.textToEndUser != null) {
                        LinearLayout extraHeader = new LinearLayout( myContext);
                        extraHeader.setBackgroundColor(android.graphics.Color.parseColor("#FFF1F1F1"));
                        extraHeader.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams extraHeaderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        extraHeader.setLayoutParams(extraHeaderParams);
                        extraHeader.setClipChildren(false);

                        TextView nameTextView = new TextView( myContext);
                        nameTextView.setText(e.textToEndUser);
                        LinearLayout.LayoutParams extraTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        extraTitleParams.setMargins(Helper.getDP(4, myContext), Helper.getDP(8, myContext), Helper.getDP(4, myContext), Helper.getDP(4, myContext));
                        nameTextView.setLayoutParams(extraTitleParams);
                        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        extraHeader.addView(nameTextView);
                        LinearLayout extraBody = new LinearLayout( myContext);
                        extraBody.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams extraBodyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        extraBody.setLayoutParams(extraBodyParams);
                        extraBody.setClipChildren(false);
                        // Sorted in place on the dish's own option list, so later views of the
                        // same dish see this order.
                        Collections.sort(e.directOptions);
                        for (Option o : e.directOptions) {

                            // Registered in chkOptions even when the option has no choices, in
                            // which case the add loop still visits it.
                            final OptionGroup optGroup = new OptionGroup(parentM, this, extraBody, null, -1);
                            chkOptions.add(optGroup);
                            if (o.extras != null && o.extras.size() > 0) {
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                myContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                int maxWidth = displayMetrics.widthPixels - 10;
                                TextView optionTextView = new TextView( myContext);
                                // Like the variant branch, the title comes from the first choice
                                // before the list is sorted on the next lines.
                                optionTextView.setText(o.extras.get(0).textToEndUser);
                                LinearLayout.LayoutParams optionTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                optionTitleParams.setMargins(Helper.getDP(4, myContext), Helper.getDP(8, myContext), Helper.getDP(4, myContext), Helper.getDP(4, myContext));
                                optionTextView.setLayoutParams(optionTitleParams);
                                optionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                extraBody.addView(optionTextView);
                                LinearLayout choiceRow = new LinearLayout( myContext);
                                choiceRow.setOrientation(LinearLayout.HORIZONTAL);
                                LinearLayout.LayoutParams choiceRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                choiceRow.setLayoutParams(choiceRowParams);
                                int widthSoFar = 0;
                                Collections.sort(o.extras);
                                for (final ExtraOption eo : o.extras) {

                                    final RelativeLayout cell = new RelativeLayout( myContext);
                                    RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                                    cellParams.width = Helper.getDP(190, myContext);
                                    cell.setLayoutParams(cellParams);

                                    CheckBox checkBox = new CheckBox( myContext);
                                    checkBox.setText(eo.choiceName);
                                    RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                                    checkBoxParams.setMargins(Helper.getDP(4, myContext), Helper.getDP(8, myContext), Helper.getDP(60, myContext), Helper.getDP(4, myContext));
                                    checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                    checkBox.setLayoutParams(checkBoxParams);
                                    checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                    checkBox.setId(chkId);
                                    optGroup.checkBoxes.add(checkBox);
                                    optGroup.extraOptions.add(eo);
                                    optGroup.iDs.add(chkId);
                                    optGroup.checkBlocks.add(cell);
                                    // Same lookup as the variant branch: the clicked id selects
                                    // its group through hasId, and the click goes to that group
                                    // alone.
                                    checkBox.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        for(OptionGroup og: chkOptions){
                                                                            if(og.hasId(v.getId())){og.onClick((CheckBox)v);break;}
                                                                        }
                                                                    }
                                                                }
                                    );
                                    chkId++;

                                    cell.addView(checkBox);


                                    TextView priceTextView = new TextView(myContext);
                                    priceTextView.setText(Helper.getPriceS(eo.price));
                                    RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

                                    priceParams.setMargins(Helper.getDP(130, myContext), Helper.getDP(15, myContext), 0, Helper.getDP(4, myContext));
                                    priceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    priceTextView.setLayoutParams(priceParams);
                                    priceTextView.setGravity(Gravity.CENTER);
                                    priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                    widthSoFar = widthSoFar + Helper.getDP(190, myContext);
                                    cell.addView(priceTextView);
                                    if (widthSoFar > maxWidth) {
                                        extraBody.addView(choiceRow);
                                        choiceRow = new LinearLayout( myContext);
                                        choiceRow.setOrientation(LinearLayout.HORIZONTAL);
                                        LinearLayout.LayoutParams nextChoiceRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        choiceRow.setLayoutParams(nextChoiceRowParams);
                                        widthSoFar = Helper.getDP(190, myContext);

                                    }
                                    choiceRow.addView(cell);



                                }
                                extraBody.addView(choiceRow);
                                // Run once the group holds all its checkboxes, the same as in the
                                // variant branch.
                                optGroup.setSelected();
                            }

                        }

                        // Without variants, headers and bodies go straight into extrawrapper in
                        // the order of activeDish.extras.
                        LinearLayout ll = v.findViewById(R.id.extrawrapper);
                        ll.addView(extraHeader);
                        ll.addView(extraBody);
                    }

                }

        }

        // Shows the current cart summary as soon as the screen opens.
        setCart();
        return v;

    }

    /**
     * Copies the cart's outPut text into the cart bar; it needs parentM and the view from
     * onCreateView, so it cannot run before the view exists.
     */
    public void setCart(){cartN.setText(parentM.cartC.outPut);}

    /**
     * Passes the uri to the attached activity; it does nothing once onDetach has cleared
     * mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the activity as a FragmentActivity for the support fragment manager and the window
        // manager used to measure screen width.
        myContext = (FragmentActivity) activity;
        try {
            // The host activity must implement OnFragmentInteractionListener; if not, attaching
            // fails with a ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is cleared; myContext keeps the activity reference after detach.
        mListener = null;
    }

    @Override
    public void moveRight() {
        if(!moved){
            wrapper.startAnimation(moveRight);
            moved = true;
        }
    }

    @Override
    public void moveLeft() {
        if(moved){
            wrapper.startAnimation(moveBack);
            moved = false;
        }
    }

    @Override
    public void move() {
        if(moved){
            wrapper.startAnimation(moveBack);
            moved = false;
        }else{
            wrapper.startAnimation(moveRight);
            moved = true;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with whatever uri it receives.
         */
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Must be called before the view is created, because onCreateView reads all of these fields.
     * position indexes c.dishes. categoryPos is only passed on to DishFragment after an add. The values
     * live in plain fields, not in the arguments bundle.
     */
    public void setInfo(Business b, MainActivity p, int position, Category c,int categoryPos){

        parentM = p;
        business = b;
        activeCat=c;
        // activeDish is the dish object from the category's list at position; onCreateView may
        // later swap it for a clone while the list entry stays as it is.
        activeDish = c.dishes.get(position);
        // Stored so that a successful add can send the DishFragment back to the same category.
        this.categoryPos = categoryPos;


    }
}
