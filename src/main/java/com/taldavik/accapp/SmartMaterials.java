/*
 * Bulk entry of materials from a quick-input tab. Each multi-line editor holds one field per line,
 * and line N of every editor belongs to material N. On OK, a worker thread splits the texts into
 * parallel arrays of maxRow entries, filled with defaults first. It then inserts any missing
 * groups and parts, and adds each named row through the inherited card on the UI thread, one row
 * at a time. Names whose add fails are collected in noteAddCard and shown in one message at the
 * end.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.dalvevex.arbdatabase.ArbDBEditNull;
import com.dalvevex.arbdatabase.ArbDbMessage;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class SmartMaterials extends CardMaterials{
	/**
	 * Upper bound on rows per submission; every hold array is this long.
	 */
	private final int maxRow=10000;
	/**
	 * Parallel arrays indexed by row: entry i of each array describes the same material.
	 */
	private String[] nameHold;
	private String[] latinNameHold;
	private String[] price2Hold;
	private String[] price3Hold;
	private String[] groupHold;
	private String[] partHold;
	private String[] barcodeHold;
	private String[] unity00Hold;
	private String[] unity02Hold;
	private String[] unit02FactHold;
	/**
	 * Set by the worker and cleared on the UI thread; volatile so the worker's polling loop sees
	 * the reset.
	 */
	private volatile boolean isRunCard=false;
	/**
	 * Newline-separated names of rows whose addRow failed.
	 */
	private String noteAddCard="";
	/**
	 * Last name looked up by checkGroup/checkPart, used to skip repeated queries for the same
	 * consecutive name.
	 */
	private String lastCheckGroup="",lastCheckPart="";

	  @Override
	  public void startSetting() {
  		super.startSetting();
  		
  		findViewById(R.id.layoutTitle2).setVisibility(View.GONE);
  		findViewById(R.id.layoutCode).setVisibility(View.GONE);
  		
  		findViewById(R.id.layoutName).setVisibility(View.GONE);
  		findViewById(R.id.layoutLatinName).setVisibility(View.GONE);
  		
    		// With fewer than two units shown, all unit and conversion-factor columns are hidden.
    		if (Setting.showUnityCount()<2) {
    			findViewById(R.id.textUnity00).setVisibility(View.GONE);
    			findViewById(R.id.editUnity00).setVisibility(View.GONE);
    			findViewById(R.id.textUnity02).setVisibility(View.GONE);
    			findViewById(R.id.editUnity02).setVisibility(View.GONE);
    			findViewById(R.id.textUnit02Fact).setVisibility(View.GONE);
    			findViewById(R.id.editUnit02Fact).setVisibility(View.GONE);
			}
    		if(!Setting.isShowLatinName ){
    			findViewById(R.id.textLatinName2).setVisibility(View.GONE);
    			findViewById(R.id.editLatinName2).setVisibility(View.GONE);
    		}
    		
    		if(!Setting.isShowLatinName){
  			findViewById(R.id.textLatinName2).setVisibility(View.GONE);
  			findViewById(R.id.editLatinName2).setVisibility(View.GONE);
    		}
    		
    		// The part column shows only for restaurant POS, and not in Business1 or Simplified
    		// modes.
    		if(!Setting.isPosRestaurant() 
	    		|| TypeApp.modeApp==ArbDbTypeApp.ModeApp.Business1
	    		|| TypeApp.modeApp==ArbDbTypeApp.ModeApp.Simplified){
    			findViewById(R.id.textPart2).setVisibility(View.GONE);
    			findViewById(R.id.editPart2).setVisibility(View.GONE);
    		}

    		if(TypeApp.modeApp==ArbDbTypeApp.ModeApp.SmartPos){
    			findViewById(R.id.textBarcode00).setVisibility(View.GONE);
    			findViewById(R.id.editBarcodeA2).setVisibility(View.GONE);
    			
    			findViewById(R.id.textPrice300).setVisibility(View.GONE);
    			findViewById(R.id.editPrice3).setVisibility(View.GONE);
    		}
	    	    
  
      }
	

	  public void clickOK(View v) {
		  // A locked fiscal year makes OK do nothing.
		  if (Setting.isLockFiscalYear) return;
		try {
			ArbDBEditNull editName2=(ArbDBEditNull)findViewById(R.id.editName2);
			ArbDBEditNull editLatinName2=(ArbDBEditNull)findViewById(R.id.editLatinName2);
			
			ArbDBEditNull editPrice2=(ArbDBEditNull)findViewById(R.id.editPrice2);
			ArbDBEditNull editPrice3=(ArbDBEditNull)findViewById(R.id.editPrice3);
			
			ArbDBEditNull editGroup2=(ArbDBEditNull)findViewById(R.id.editGroup2);
			ArbDBEditNull editPart2=(ArbDBEditNull)findViewById(R.id.editPart2);
			
			ArbDBEditNull editBarcodeA2=(ArbDBEditNull)findViewById(R.id.editBarcodeA2);
			ArbDBEditNull editUnity00=(ArbDBEditNull)findViewById(R.id.editUnity00);
			ArbDBEditNull editUnity02=(ArbDBEditNull)findViewById(R.id.editUnity02);
			
			ArbDBEditNull editUnit02Fact=(ArbDBEditNull)findViewById(R.id.editUnit02Fact);
			
			// The blocking wait dialog is cancelled in the worker's finally, so it closes even
			// when parsing or inserts fail.
			final ProgressDialog dialogWait = ProgressDialog.show(SmartMaterials.this, "", Global.getLang(R.string.sync_please_wait), true);
    		new Thread() { public void run() {
    			try{
					// Arrays are recreated on each click, so rows from an earlier submission never
					// carry over.
					nameHold=new String[maxRow];
					latinNameHold=new String[maxRow];
					price2Hold=new String[maxRow];
					price3Hold=new String[maxRow];
					groupHold=new String[maxRow];
					partHold=new String[maxRow];
					barcodeHold=new String[maxRow];
					unity00Hold=new String[maxRow];
					unity02Hold=new String[maxRow];
					unit02FactHold=new String[maxRow];
					for(int i=0;i<nameHold.length;i++){
						nameHold[i]="";
						latinNameHold[i]="";
						price2Hold[i]="0";
						price3Hold[i]="0";
						// Rows without a group or part fall back to the localized "general" name,
						// which checkGroup/checkPart create if it is missing.
						groupHold[i]=Global.getLang(R.string.general);
						partHold[i]=Global.getLang(R.string.general);
						barcodeHold[i]="";
						unity00Hold[i]="";
						unity02Hold[i]="";
						unit02FactHold[i]="";
					}
					// Each editor is parsed into its own array; blank lines keep their defaults,
					// so columns stay aligned by line number.
					loadArray(editName2.getStr(),nameHold);
					loadArray(editLatinName2.getStr(),latinNameHold);
					loadArray(editPrice2.getStr(),price2Hold);
					loadArray(editPrice3.getStr(),price3Hold);
					loadArray(editGroup2.getStr(),groupHold);
					loadArray(editPart2.getStr(),partHold);
					loadArray(editBarcodeA2.getStr(),barcodeHold);
					loadArray(editUnity00.getStr(),unity00Hold);
					loadArray(editUnity02.getStr(),unity02Hold);
					loadArray(editUnit02Fact.getStr(),unit02FactHold);
					// Runs on this worker thread; addMaterialIndex hands each row to the UI
					// thread.
					addSmartMaterial();
	
    			}catch(Exception e){
    				Global.addError("Acc351",e); 
    			}finally {
            		dialogWait.cancel();
    			}
            }
	        }.start();
			
		} catch (Exception e) {
			Global.addError("Acc733",e); 
			
		}
	  }

	  // splits the text by lines into hold and returns the index of the last filled entry
	  private int loadArray(String str, String[] hold) {
		  // Example: "a\n\nb" gives hold[0]="a", leaves hold[1] at its default and sets
		  // hold[2]="b", returning 2; an empty string returns -1 and changes nothing.
		  int count=-1;
		  try{
			  if(str.equals(""))
				  return -1;
			  // Trailing whitespace and newlines are stripped first, so a final empty line does
			  // not create an extra row.
			  str=str.replaceAll("\\s+$","");
			  while(str.indexOf("\n")>=0){
				  int index = str.indexOf("\n");
				  String name = str.substring(0, index);
				  str = str.substring(index+1,str.length());
				  count++;
				  // count grows even for blank lines, which keeps later lines at their line-number
				  // index.
				  if(!name.trim().equals(""))
					  hold[count]=name.trim();
			  }
			  // The text after the last newline is the final row.
			  if(!str.equals("")){
				  count++;
				  // More than maxRow lines make this index throw; the error is logged and later
				  // lines are dropped.
				  hold[count]=str.trim();
			  }
		  }catch(Exception e){
			  Global.addError("Acc351",e); 
		  }
		  return count;
	  }

	  private void checkGroup(String groupName) {
		  try {
			// Every unused row defaults to "general", so this cache cuts thousands of identical
			// lookups down to one query per run of the same name.
			if(lastCheckGroup.equals(groupName))
				return;
			lastCheckGroup=groupName;
			// Single quotes are doubled for the SQL literal, e.g. Kid's becomes Kid''s.
			String safeName=groupName.replace("'", "''");
			int count=Global.con().getCount("Groups","Name='"+safeName+"'");
			if(count>0)
				return;
			// New groups take the next number after the current maximum and a generated code; the
			// name is stored as both Name and LatinName.
			int nextNumber= Global.getMaxNumber("Groups")+1;
			String code=Global.getCode("Groups","Code","");
			String GUID=Global.newGuid();
				
			String sCommand=" Insert into Groups "+
			  " (Number, Code, Name, LatinName, Notes, Ord, Color, IsViewPos, IsViewWaiters, IsView, IsWeb, ParentGUID, ModifiedDate, UserGUID, GUID) "+
			  " values ("+
			  Integer.toString(nextNumber)+", '"+code+"', '"+safeName+"', '"+safeName+"', '', 0, -1, 1, 1, 1, 0, '00000000-0000-0000-0000-000000000000', '"+Global.getDateTimeNow()+"', '"+Global.userGUID+"', '"+GUID+"') ";

			Global.con().execute(sCommand);
			  
		  } catch (Exception e) {
			  Global.addError("Acc351",e); 
		  }
	  }

	  /**
	   * Same flow as checkGroup for the Parts table, using the lastCheckPart cache.
	   */
	  private void checkPart(String partName) {
		  try {
			 if(lastCheckPart.equals(partName))
				 return;
			 lastCheckPart=partName;
			 String safeName=partName.replace("'", "''");
			 int count=Global.con().getCount("Parts","Name='"+safeName+"'");
			 if(count>0)
				return;
			  
			 int nextNumber= Global.getMaxNumber("Parts")+1;
			 String code=Global.getCode("Parts","Code","");
			 
			 String GUIDParts=Global.newGuid();
			 String sCommand=" Insert into Parts "+
			  " (Number, Code, Name, LatinName, Notes, IsView, PrinterGUID, ParentGUID, ClientIP, ModifiedDate, UserGUID, GUID) "+
			  " values ("+
			  Integer.toString(nextNumber)+", '"+code+"', '"+safeName+"', '"+safeName+"', '', 1, '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000', '', '"+Global.getDateTimeNow()+"', '"+Global.userGUID+"', '"+GUIDParts+"') ";
			  Global.con().execute(sCommand);
			 
		  } catch (Exception e) {
			  Global.addError("Acc351",e); 
		  }
	  }
	  
	  // fills the card on the UI thread and waits until the row has been added
	  private void addMaterialIndex(final int index) {
		  // Set before posting so the wait loop after runOnUiThread cannot finish before the row
		  // is processed.
		  isRunCard=true;
		  // Card widgets must be changed on the UI thread; the worker blocks until the runnable's
		  // finally clears isRunCard.
		  runOnUiThread(new Runnable() { public void run() {
    		try {
				newRow();
				editName.setText(nameHold[index]);
				editLatinName.setText(latinNameHold[index]);
				editConsumer.setText(price2Hold[index]);
				editWholesale.setText(price3Hold[index]);
				editUnity.setText(unity00Hold[index]);
				editBarcode.setText(barcodeHold[index]);
				editUnit2.setText(unity02Hold[index]);
				editUnit2Fact.setText(unit02FactHold[index]);
				
				// Group and part GUIDs are looked up by name, which works because addSmartMaterial
				// creates missing groups and parts before any row is added.
				String GUIDGroups=Global.con().getValueGuid("Groups","GUID", "Name='"+groupHold[index].replace("'", "''")+"'");
			 	editGroups.setGUID(GUIDGroups);
			 	
			 	String GUIDParts=Global.con().getValueGuid("Parts","GUID", "Name='"+partHold[index].replace("'", "''")+"'");
			 	editParts.setGUID(GUIDParts);

			 	// A failed add records the name for the summary message instead of stopping the
			 	// batch.
			 	if(addRow(true, true)==false) {
					noteAddCard+="\n"+nameHold[index];
	                Global.addMes(nameHold[index]);
				}
			} catch (Exception e) {
				Global.addError("Acc351",e); 
			}finally {
				 // Cleared in finally so the waiting worker is released even when filling the card
				 // throws.
				 isRunCard=false;
			 }
    		}
		  });
		  while(isRunCard) Global.sleepThread(10);
	  }
	  
	  
	  /**
	   * Order matters: all groups, then all parts, then the materials that reference them by name.
	   */
	  private void addSmartMaterial() {
		  noteAddCard="";
		  try {
			  for (int i =0; i < groupHold.length; i++) {
				  if(!groupHold[i].equals(""))
					checkGroup(groupHold[i]);
			  }
			  for (int i =0; i < partHold.length; i++) {
				  if(!partHold[i].equals(""))
					checkPart(partHold[i]);
			  }
			  
			  // Only rows with a non-empty name become materials; other columns in unnamed rows
			  // are ignored.
			  for (int i =0; i < nameHold.length; i++) {
				  if(!nameHold[i].equals(""))
				    addMaterialIndex(i);
			  }
			  
			  
		  } catch (Exception e) {
			  Global.addError("Acc351",e); 
		  }
		  // show material that not add with name
		  if(noteAddCard.equals("")==false)
			new ArbDbMessage(this,true,Global.getLang(R.string.meg_check_name),noteAddCard);
	  }

	  /**
	   * Builds tab specs for general, units, price and smart input on the shared tab host.
	   */
	  @Override
	  public void setTab() {
		try {
           TabHost tabHost=(TabHost)findViewById(R.id.tab_host);
           tabHost.setup();   
           TabSpec spec= tabHost.newTabSpec("tabGeneral");
           spec.setIndicator(getLang(R.string.general));
           spec.setContent(R.id.tabGeneral);
           TabSpec spec3 = tabHost.newTabSpec("tabUnity");
           spec3.setIndicator(getLang(R.string.units));
           spec3.setContent(R.id.tabUnity);
           TabSpec spec6 = tabHost.newTabSpec("tabPrice");
           spec6.setIndicator(getLang(R.string.price));
           spec6.setContent(R.id.tabPrice);
           
           
           TabSpec spec9 = tabHost.newTabSpec("tabQuick");
           spec9.setIndicator(getLang(R.string.smart_input));
           spec9.setContent(R.id.tabQuick);
           // The smart-input tab is the one added to the host, so setCurrentTab(0) selects it.
           tabHost.addTab(spec9);
           
           tabHost.setCurrentTab(0);
	     } catch (Exception e) {
			Global.addError("Acc196",e); 
	     }
	  }
	  

}
