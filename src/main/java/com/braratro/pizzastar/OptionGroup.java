/*
 * Manages one group of checkboxes on an ExtraFragment and keeps the count of checked boxes within
 * the group's limits. When a box is checked, it builds a nested OptionGroup, with a title and rows
 * of checkbox cells, for each dependent Option that has choices. Nested groups are registered in
 * parentF.chkOptions, where each checkbox's click listener finds its owner by view id. Unchecking
 * a box removes the groups it opened from the layout and from chkOptions. checkBoxes,
 * extraOptions, iDs and checkBlocks are parallel lists filled in the same order, which getOpt and
 * move rely on.
 */
package com.braratro.pizzastar;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionGroup {
	MainActivity parentM;
	private ExtraFragment parentF;
	public int minSelected;
	public int maxSelected;
	/**
	 * Number of boxes currently checked; onClick brings it back within range after each click.
	 */
	public int selected=0;
	public String oName;
	public ArrayList<CheckBox> checkBoxes;
	public ArrayList<ExtraOption> extraOptions;
	public ArrayList<Integer> iDs;
	public ArrayList<RelativeLayout> checkBlocks;
	public TextView optionTextView;
	/**
	 * Set when a click first brings selected to maxSelected; a later click that again ends at the
	 * maximum shows the limit dialog.
	 */
	boolean blocked=false;
	/**
	 * View id of the checkbox whose checking created this group; disable matches it against the
	 * box being unchecked.
	 */
	public int depId;
	private ArrayList<OptionGroup> depGroups;
	/**
	 * Rows of choice cells, shared with the caller's list, so rows added after construction are
	 * still found and removed by disable.
	 */
	private ArrayList<LinearLayout> thisllrows;
	LinearLayout layoutParent;
	public OptionGroup(MainActivity p,ExtraFragment pp,LinearLayout ll,ArrayList<LinearLayout> rows,int pdepId) {
		depId= pdepId;
		thisllrows=rows;
		layoutParent=ll;
		parentM=p;
		parentF =pp;
		checkBoxes = new ArrayList<CheckBox>();
		extraOptions = new ArrayList<ExtraOption>();
		iDs = new ArrayList<Integer>();
		depGroups= new ArrayList<OptionGroup>();
		checkBlocks = new ArrayList<RelativeLayout>();
		oName = "";
	}
	
	/**
	 * Takes the group name and limits from the first choice. When exactly one choice is required,
	 * the first box is checked and counted, so extraOptions and checkBoxes each need an entry
	 * before this runs.
	 */
	public void setSelected() {
		if (extraOptions.size()>0) {
			oName = extraOptions.get(0).optionName;
			minSelected = extraOptions.get(0).minSelect;
			maxSelected = extraOptions.get(0).maxSelect;
			if (maxSelected==1&&minSelected==1) {
				enable(checkBoxes.get(0));
				selected=1;
			}
			
		}
	}
	
	public boolean hasId(int iD) {
		for (int i : iDs) {
			if (i==iD) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns -1 when the box is not in this group; enable and disable then only change its
	 * checked state.
	 */
	public int getPos(CheckBox ch) {
		for (int i=0;i<checkBoxes.size();i++) {
			if (ch.equals(checkBoxes.get(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Called after the click has toggled chk, so isChecked gives the new state. A one-of-one group
	 * acts as a radio set: with A checked, checking B makes selected 2, then A is unchecked and
	 * selected returns to 1. Unchecking the only checked box checks it again.
	 */
	public void onClick(CheckBox chk) {
		if (chk.isChecked()) {
			selected++;
			enable(chk);
		}
		else {
			selected--;
			disable(chk);
		}
		if (minSelected==1&&maxSelected==1) {
			if (selected>1) {
				for (CheckBox ch : checkBoxes) {
					if (!ch.equals(chk)) {
						if (ch.isChecked()) {
							disable(ch);
							selected--;
						}
						
					}
				}
			}
			else if (selected<1) {
				enable(chk);
				selected++;
			}
		}
		else {	
			// Otherwise, a click that goes past the maximum is undone: with maxSelected 2,
			// checking a third box makes selected 3, the box is unchecked again and selected drops
			// back to 2.
			if (selected>maxSelected) {
				disable(chk);
				selected--;
			}
			// Reaching the maximum for the first time only sets blocked, and falling below it
			// clears blocked. If blocked is already set, as it is right after the undo above, the
			// limit dialog is shown.
			if (selected==maxSelected) {
				if (!blocked) {
					blocked = true;
				}
				else {
					parentM.simpleDialog("Bitte wählen Sie maximal " + maxSelected + " Option/en");
				}
			}
			else if (selected<maxSelected) {
				if (blocked) {
					blocked = false;
				}
			}
			else if (selected>maxSelected) {
				if (blocked) {
					parentM.simpleDialog("Bitte wählen Sie maximal \"+maxSelected+\" Option/en");
				}
			}
		}
		
	}

	/**
	 * Checks the box and, for each non-null dependent Option with choices, appends a title and
	 * rows of choice cells to layoutParent as a new OptionGroup tagged with this box's id.
	 */
	public void enable(CheckBox chkb) {
		chkb.setChecked(true);
		int pos = getPos(chkb);
		if (pos!=-1) {
			
			ArrayList<LinearLayout> optRows = new ArrayList<LinearLayout>();
			for (Option dep:extraOptions.get(pos).dependent) {
				if (dep!=null) {
					if (dep.extras != null&&dep.extras.size()>0) {
						// optRows is handed over empty and filled below; the new group keeps the
						// same list, which disable later walks to remove the rows.
						OptionGroup optGroup = new OptionGroup(parentM,parentF,layoutParent,optRows,chkb.getId());
						depGroups.add(optGroup);
						// Registering the group lets the click listeners below find it by checkbox
						// id.
						parentF.chkOptions.add(optGroup);
						// With several variants it also belongs to the variant of the group that opened it.
						if (parentF.varOps != null)
							for (ArrayList<OptionGroup> ops : parentF.varOps)
								if (ops.contains(this))
									ops.add(optGroup);
						
						DisplayMetrics displayMetrics = new DisplayMetrics();
						parentF.myContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
						
						// Rows wrap against the screen width in pixels, less 10.
						int maxWidth = displayMetrics.widthPixels-10;
						
						optGroup.optionTextView = new TextView(parentF.myContext);
						optGroup.optionTextView.setText(dep.extras.get(0).textToEndUser);
						LinearLayout.LayoutParams optionTitleParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
						optionTitleParams.setMargins(Helper.getDP(4, parentF.myContext),
								Helper.getDP(8, parentF.myContext), 
								Helper.getDP(4, parentF.myContext), 
								Helper.getDP(4, parentF.myContext));
						optGroup.optionTextView.setLayoutParams(optionTitleParams);
						optGroup.optionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
						layoutParent.addView(optGroup.optionTextView);
						LinearLayout choiceRow = new LinearLayout(parentF.myContext);
						choiceRow.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams choiceRowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
						choiceRow.setLayoutParams(choiceRowParams);
						int count=0;
						int widthSoFar= 0;
						for (ExtraOption eo: dep.extras) {
							
							RelativeLayout cell = new RelativeLayout(parentF.myContext);
							RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
							cellParams.width= Helper.getDP(190, parentF.myContext);
							cell.setLayoutParams(cellParams);
							
							
							CheckBox checkBox = new CheckBox(parentF.myContext);
							checkBox.setText(eo.choiceName);
							RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
							
									checkBoxParams.setMargins(Helper.getDP(4, parentF.myContext),
									Helper.getDP(8, parentF.myContext), 
									Helper.getDP(60, parentF.myContext), 
									Helper.getDP(4, parentF.myContext));
							
							checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
							checkBox.setLayoutParams(checkBoxParams);
							
							checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
							// parentF.chkId is incremented after each box, so ids stay distinct
							// across all groups built this way, which the id lookup in the click
							// listener needs.
							checkBox.setId(parentF.chkId);
							optGroup.checkBoxes.add(checkBox);
							optGroup.extraOptions.add(eo);
							optGroup.iDs.add(parentF.chkId);
							optGroup.checkBlocks.add(cell);
							if (count==0) {
								optGroup.setSelected();
							}
							checkBox.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									for (OptionGroup og : parentF.chkOptions) {
										if (og.hasId(v.getId())) {
											og.onClick((CheckBox) v);
											break;
										}
									}
								}
							});
							parentF.chkId++;
							cell.addView(checkBox);
							TextView priceTextView = new TextView(parentF.myContext);
							priceTextView.setText(Helper.getPriceS(eo.price));
							
							RelativeLayout.LayoutParams priceParams  = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
							
							priceParams.setMargins(Helper.getDP(130, parentF.myContext),
											Helper.getDP(15, parentF.myContext), 
											0, 
											Helper.getDP(4, parentF.myContext));
							
							
							priceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
							priceTextView.setLayoutParams(priceParams);
							priceTextView.setGravity(Gravity.CENTER);
							priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
							// widthSoFar counts the cells in the current row, including this one.
							// If Helper.getDP(190) gives 570 and maxWidth is 1070, the first cell
							// fits at 570. The second reaches 1140, so the first row is closed
							// with one cell and the second cell starts a new row.
							widthSoFar+=Helper.getDP(190, parentF.myContext);
							
							cell.addView(priceTextView);
							// Start a new row once the current one would exceed the screen width
							if (widthSoFar>maxWidth) {
								layoutParent.addView(choiceRow);
								optRows.add(choiceRow);
								choiceRow = new LinearLayout(parentF.myContext);
								choiceRow.setOrientation(LinearLayout.HORIZONTAL);
								LinearLayout.LayoutParams nextChoiceRowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
								choiceRow.setLayoutParams(nextChoiceRowParams);
								// Reset to one cell's width because the current cell goes into the
								// new row.
								widthSoFar=Helper.getDP(190, parentF.myContext);
							}
							choiceRow.addView(cell);
							
						}
						// The last row is added even when it is only partly filled.
						layoutParent.addView(choiceRow);
						optRows.add(choiceRow);
					}
					
				}
				
			}
			
		}
		
		
		
	}

	/**
	 * Unchecks the box and removes the title and rows of each nested group it opened, also
	 * dropping those groups from parentF.chkOptions so their ids no longer route clicks.
	 */
	public void disable(CheckBox chkb) {
		chkb.setChecked(false);
		int pos = getPos(chkb);
		if (pos!=-1) {
			for (Option dep:extraOptions.get(pos).dependent) {
				if (dep!=null) {
					for (OptionGroup og : depGroups) {
							if (og.depId==chkb.getId()) {
								layoutParent.removeView(og.optionTextView);
								for (LinearLayout l: og.thisllrows) {
									layoutParent.removeView(l);
								}
								parentF.chkOptions.remove(og);
							}
					}
				}
			}
		}
		
	}
	
	/**
	 * Starts anim on the cell of each checked box, pairing checkBoxes and checkBlocks by index.
	 */
	public void move(Animation anim,LinearLayout animH,LinearLayout animD,Context c) {
		int i = 0;
		for (CheckBox ch : checkBoxes) {
			if (ch.isChecked()) {
				RelativeLayout rl = checkBlocks.get(i);
				rl.startAnimation(anim);
			}
			i++;
		}
		
	}
	/**
	 * Returns the choices of the checked boxes in list order; the list is empty when no box is
	 * checked.
	 */
	public ArrayList<ExtraOption> getOpt(){
		ArrayList<ExtraOption> out = new ArrayList<ExtraOption>();
		int i = 0;
		for (CheckBox ch : checkBoxes) {
			if (ch.isChecked()) {
				out.add(extraOptions.get(i));
			}
			i++;
		}
		
		
		
		
		
		return out;
	}

}
