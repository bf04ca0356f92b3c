/*
 * A payment calculator dialog for the point of sale. The constructor shows the bill total and
 * wires the banknote images and keypad buttons to listeners that edit the amount field. After
 * every edit, reloadRemaining recomputes remaining = amount − total. Confirming through setOK
 * hands the paid amount to the POS activity, calls its print method with the view and three flags
 * stored at construction, and dismisses the dialog. The three edit fields and the dialog are
 * shared by all the inner listeners, so the constructor must finish wiring before any click is
 * handled.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class CalculatorDialog {
	private POS act;
	public View view;
	public boolean isLatinName;
	public boolean isCloseBill;
	public boolean isPrintPreview;
	
	private ArbDBEditTotal editAmont;
	private ArbDBEditTotal editTotal;
	private ArbDBEditTotal editRemaining;
	private Dialog dialog;
	
	/**
	 * Any exception while building or showing the dialog is logged rather than thrown, so a failed
	 * build leaves the caller with an object whose fields may be null.
	 */
	public CalculatorDialog(POS activity , double total , View viewPos, boolean isLatinNameBill, boolean isPrintPreviewBill, boolean isCloseBillPos) {
		try {
			if(dialog != null && dialog.isShowing()) {
				return;
			}
			
			act = activity;
			view = viewPos;
			isLatinName = isLatinNameBill;
			isCloseBill = isCloseBillPos;
			isPrintPreview = isPrintPreviewBill;
			
			dialog = new Dialog(act);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.calculator_dialog);
			
			Global.setLayoutLang(dialog , R.id.layout_main);
			Global.setColorLayout(null, dialog, R.id.layout_main , true);
			
			TextView textTitle = (TextView) dialog.findViewById(R.id.textTitle);
			textTitle.setText(Global.getLang(R.string.calculator));
			
			editAmont = (ArbDBEditTotal)dialog.findViewById(R.id.editAmont);
			editTotal = (ArbDBEditTotal)dialog.findViewById(R.id.editTotal);
			editRemaining = (ArbDBEditTotal)dialog.findViewById(R.id.editRemaining);
			
			editTotal.setText(ArbDbFormat.price(total));
			
			ImageView imageDollar1 = (ImageView)dialog.findViewById(R.id.imageDollar1);
			// Banknote images carry Integer tags, which dollar_clicker casts back to Integer. The
			// keypad buttons below carry String tags, which num_clicker casts to String. Giving a
			// view the wrong tag type makes the cast throw, and the listener's catch only logs it.
			imageDollar1.setTag(1);
			imageDollar1.setOnClickListener(new dollar_clicker());
			ImageView imageDollar2 = (ImageView)dialog.findViewById(R.id.imageDollar2);
			imageDollar2.setTag(2);
			imageDollar2.setOnClickListener(new dollar_clicker());
			ImageView imageDollar5 = (ImageView)dialog.findViewById(R.id.imageDollar5);
			imageDollar5.setTag(5);
			imageDollar5.setOnClickListener(new dollar_clicker());
			ImageView imageDollar10 = (ImageView)dialog.findViewById(R.id.imageDollar10);
			imageDollar10.setTag(10);
			imageDollar10.setOnClickListener(new dollar_clicker());
			ImageView imageDollar20 = (ImageView)dialog.findViewById(R.id.imageDollar20);
			imageDollar20.setTag(20);
			imageDollar20.setOnClickListener(new dollar_clicker());
			ImageView imageDollar50 = (ImageView)dialog.findViewById(R.id.imageDollar50);
			imageDollar50.setTag(50);
			imageDollar50.setOnClickListener(new dollar_clicker());

			Button butNumber0 = (Button)dialog.findViewById(R.id.butNumber0);
			butNumber0.setTag("0");
			butNumber0.setOnClickListener(new num_clicker());
			Button butNumber1 = (Button)dialog.findViewById(R.id.butNumber1);
			butNumber1.setTag("1");
			butNumber1.setOnClickListener(new num_clicker());
			Button butNumber2 = (Button)dialog.findViewById(R.id.butNumber2);
			butNumber2.setTag("2");
			butNumber2.setOnClickListener(new num_clicker());
			Button butNumber3 = (Button)dialog.findViewById(R.id.butNumber3);
			butNumber3.setTag("3");
			butNumber3.setOnClickListener(new num_clicker());
			Button butNumber4 = (Button)dialog.findViewById(R.id.butNumber4);
			butNumber4.setTag("4");
			butNumber4.setOnClickListener(new num_clicker());
			Button butNumber5 = (Button)dialog.findViewById(R.id.butNumber5);
			butNumber5.setTag("5");
			butNumber5.setOnClickListener(new num_clicker());
			Button butNumber6 = (Button)dialog.findViewById(R.id.butNumber6);
			butNumber6.setTag("6");
			butNumber6.setOnClickListener(new num_clicker());
			Button butNumber7 = (Button)dialog.findViewById(R.id.butNumber7);
			butNumber7.setTag("7");
			butNumber7.setOnClickListener(new num_clicker());
			Button butNumber8 = (Button)dialog.findViewById(R.id.butNumber8);
			butNumber8.setTag("8");
			butNumber8.setOnClickListener(new num_clicker());
			Button butNumber9 = (Button)dialog.findViewById(R.id.butNumber9);
			butNumber9.setTag("9");
			butNumber9.setOnClickListener(new num_clicker());
			Button butNumber00 = (Button)dialog.findViewById(R.id.butNumber00);
			butNumber00.setTag("00");
			butNumber00.setOnClickListener(new num_clicker());
			Button butComma = (Button)dialog.findViewById(R.id.butComma);
			butComma.setTag(".");
			butComma.setOnClickListener(new num_clicker());
			Button butClear = (Button)dialog.findViewById(R.id.butClear);
			butClear.setOnClickListener(new clear_clicker());
			
			Button butOK = (Button)dialog.findViewById(R.id.butOK);
			butOK.setOnClickListener(new ok_clicker());
			butOK.setOnLongClickListener(new ok_clicker2());
			Button butDeleteNum = (Button)dialog.findViewById(R.id.butDeleteNum);
			butDeleteNum.setOnClickListener(new delete_clicker());
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			
			dialog.setCanceledOnTouchOutside(false);
			
			dialog.show();
			
		}catch(Exception e) {
			Global.addError("Acc545" , e);
		}
	}

	/**
	 * Adds the tapped note's face value to the current amount instead of typing digits. For
	 * example, 7.5 plus the 10 image gives 17.5, which is formatted as a price and then drives a
	 * remaining update.
	 */
	private class dollar_clicker implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				int dollar = (Integer)v.getTag();
				double amount = editAmont.getDouble();
				amount += dollar;
				
				try {
					editAmont.setText(ArbDbFormat.price(amount));
					reloadRemaining();
				}catch(Exception e) {
					Global.addError("Acc639", e);				
				}
			} catch (Exception e) {
				Global.addError("Acc639", e);
			}
		}
	}
	
	/**
	 * Builds the amount as text. A lone "0" is replaced rather than extended, so "0" then "5"
	 * gives "5", not "05". "00" on an empty or zero field collapses to "0". A leading "." becomes
	 * "0.".
	 */
	private class num_clicker implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				String nums = (String)v.getTag();
				String nowNums = editAmont.getStr();
				
				// A second decimal point is ignored, so "3.5" followed by "." stays "3.5".
				if (nums.equals(".")) {
					if (nowNums.indexOf(".") >= 0) {
						return;
					}
				}
				
				if(!nowNums.equals("0")) {
					nowNums += nums;
				}else {
					nowNums = nums; 
				}
				
				if (nowNums.equals("00")) {
					nowNums = "0";
				}
				
				if (nowNums.equals(".")) {
					nowNums = "0.";
				}
				
				editAmont.setText(nowNums);
				reloadRemaining();
			} catch (Exception e) {
				Global.addError("Acc639", e);
			}
		}
	}
	
	private class clear_clicker implements View.OnClickListener{
		@Override
		public void onClick(View v) {
		
			try {
				editAmont.setText("");
				reloadRemaining();
			} catch (Exception e) {
				Global.addError("Acc642", e);
			}
			
		}
	}
	
	private class ok_clicker implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			setOK();
		}
	}
	
	/**
	 * A long press pays exactly the total: it copies the total into the amount and confirms.
	 * Returning true consumes the long press, so Android does not also deliver the normal click.
	 */
	private class ok_clicker2 implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			try {
				editAmont.setText(editTotal.getStr());
				reloadRemaining();
				setOK();
			}catch(Exception e) {
				Global.addError("Acc641", e);
			}
			
			return true;
		}

	}
	
	/**
	 * With a zero amount, the first OK only fills in the total and keeps the dialog open, so two
	 * short presses on an empty field pay the exact total. The paid amount is passed to the
	 * activity before the print call, and the dialog is dismissed only if both calls return
	 * without throwing.
	 */
	private void setOK(){
		try {
			if (editAmont.getDouble() == 0) {
				editAmont.setText(editTotal.getStr());
				reloadRemaining();
				return;
			}
						
			act.setAmountPaid(editAmont.getDouble());
			act.clickPrintPos2(view , isLatinName , isCloseBill , isPrintPreview);
			
			dialog.dismiss();
		} catch (Exception e) {
			Global.addError("Acc638", e);
		}
	}
	
	/**
	 * Removes the last typed character. For example, "12.5" becomes "12.". An empty field stays
	 * empty because newNum starts as "".
	 */
	private class delete_clicker implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				String nowNums = editAmont.getStr();
				String newNum = "";
				if (nowNums.length() == 1) {
					newNum = "";
				}else if (nowNums.length() > 1){
					newNum = nowNums.substring(0 , nowNums.length() - 1);
				}
				editAmont.setText(newNum);
				reloadRemaining();
			} catch (Exception e) {
				Global.addError("Acc640", e);
			}
			
		}
	}
	
	/**
	 * A positive result is change due and a negative one is still owed. For example, total 12.75
	 * with amount 20 gives 7.25, and amount 10 gives −2.75. Both fields are read as text, so
	 * partial entries such as "5." go through StrToDouble.
	 */
	private void reloadRemaining() {
		try {
			
			String total = editTotal.getStr();
			String amount = editAmont.getStr();
			double remaining = ArbConvert.StrToDouble(amount) - ArbConvert.StrToDouble(total);
			editRemaining.setText(ArbDbFormat.price(remaining));
		} catch (Exception e) {
			Global.addError("Acc641", e);
		}
	}
}
