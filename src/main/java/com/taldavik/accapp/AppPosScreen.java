/*
 * Drives a customer-facing POS display: it binds the views of either an activity or a secondary
 * Presentation, loads the materials to show from the database, and cycles through them one at a
 * time every 15 seconds. The constructor binds views and loads materials through startSetting,
 * then applies fonts and sizes, so the views must exist before loadFontMat runs. The row array and
 * indexMat are the shared state: reloadMats fills the array, showMats advances the index and
 * renders, and timerMat keeps re-posting itself until finish clears isEnableTimer. Callers can
 * pause rotation with isRefreshMat or jump to one material with showMats(String).
 */
package com.taldavik.accapp;

import android.app.Presentation;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbInfo;
import com.dalvevex.arbstandard.ArbViewLCD;

import java.util.Timer;
import java.util.TimerTask;

/**
 * View references are resolved once during setup, and most methods use them without null checks;
 * failures are logged with an error code rather than thrown.
 */
public class AppPosScreen{
    private PosBase act1; 
    private Presentation act2; 
    private TextView textName;
    private TextView textLatinName;
    private TextView textPrice;
    private TextView textNotes;
    private ImageView imageMat;
    private ImageView imageLogo;
    private TextView textLogo;
    public TextView textTotal;
    private ArbViewLCD viewLCD1;
    /**
     * When false the timer keeps ticking but stops advancing to the next material, so a caller can
     * hold the current one on screen.
     */
    public boolean isRefreshMat = true;
    /**
     * Cleared only by finish; the next timer tick then returns without rescheduling, which ends
     * the rotation chain.
     */
    private boolean isEnableTimer = true;
    /**
     * Column name spliced into the materials query and aliased as Price, so the caller picks which
     * price column is displayed.
     */
    public String priceField = "PriceNull";
    /**
     * Suffix appended to the text passed to restartTextLogo(String).
     */
    public String currencyCode = "";

    /**
     * Binds to act1 when it is non-null, otherwise to act2; binding must run before font styling
     * because loadFontMat dereferences the bound views.
     */
    public AppPosScreen(PosBase act1, Presentation act2, String priceField)
    {
        this.act1 = act1;
        this.act2 = act2;
        this.priceField = priceField;

        startSetting();
        loadFontMat();
    }
    
    public void startSetting()
    {
        try
        {
            Global.addMes("AppPosScreen: Create");
            if(act1 != null)
            {   
                textTotal = act1.findViewById(R.id.textTotal);
                textName = act1.findViewById(R.id.textName);          
                textLatinName = act1.findViewById(R.id.textLatinName);     
                textPrice = act1.findViewById(R.id.textPrice);
                textNotes = act1.findViewById(R.id.textNotes);
                imageMat = act1.findViewById(R.id.imageMat);
                imageLogo = act1.findViewById(R.id.imageLogo);
                textLogo = act1.findViewById(R.id.textLogo);
                viewLCD1 = act1.findViewById(R.id.viewLCD);        
            }
            else
            {   
                textTotal = act2.findViewById(R.id.textTotal);
                textName = act2.findViewById(R.id.textName);          
                textLatinName = act2.findViewById(R.id.textLatinName);     
                textPrice = act2.findViewById(R.id.textPrice);
                textNotes = act2.findViewById(R.id.textNotes);
                imageMat = act2.findViewById(R.id.imageMat);
                imageLogo = act2.findViewById(R.id.imageLogo);
                textLogo = act2.findViewById(R.id.textLogo);
                viewLCD1 = act2.findViewById(R.id.viewLCD);        
            }
            
            // Only hides the view; showMats still writes the price into it.
            if(!Setting.isShowPrice)
                textPrice.setVisibility(View.GONE);
            // Loads and shows the first material and starts rotation before the logo and ticker
            // are configured.
            reloadMats();
            
            restartTextLogo();
            
            // Logo lookup order is the default branch's ScreenGUID image, then the company image;
            // if neither loads, the layout's own image remains.
            Bitmap image = null;
            if(!Setting.branchDef.equals("00000000-0000-0000-0000-000000000000"))
                image = ArbDbSdcard.loadImageSystem(Global.conSync().getValueGuid("Branchs", "ScreenGUID", "GUID = '" + Setting.branchDef + "'"));
            if(image == null)
                image = ArbDbSdcard.loadImageSystem(Setting.companyGUID);
            if(image != null)
                imageLogo.setImageBitmap(image);

            // A non-empty customer message runs as a scrolling LCD ticker, right-to-left when the
            // text is Arabic; an empty message hides the whole LCD layout instead.
            viewLCD1.text = Setting.customerMes;
            if(!viewLCD1.text.equals(""))
            {
                viewLCD1.timeMove  = 50;
                viewLCD1.rowCount = 16;
                viewLCD1.running = true;
                viewLCD1.isRight = ArbInfo.isWordArabic(viewLCD1.text);
                viewLCD1.lightOff = 0xff47212c;
                viewLCD1.lightOn = 0xff00ff00;
                viewLCD1.restart();
            }
            else
            {   
                if(act1 != null)
                    act1.findViewById(R.id.layoutLCD).setVisibility(View.GONE);        
                else
                    act2.findViewById(R.id.layoutLCD).setVisibility(View.GONE);        
            }
        }
        catch (Exception e)
        {
            Global.addError("Acc052", e);
        }
    }
    
    /**
     * Shows only the first line of the company name, so "Shop\nMain St" becomes "Shop"; a newline
     * at index 0 is not cut because indexOf must be greater than 0. An empty name falls back to a
     * localized string. When a customer message exists, the logo text is hidden because the LCD
     * ticker carries that message.
     */
    public void restartTextLogo()
    {
        try
        {
            if(Setting.customerMes.equals(""))
            {
                String txt = Setting.companyName;
                int indexEnter = txt.indexOf("\n");
                if(indexEnter > 0)
                    txt = txt.substring(0, indexEnter);
                if(txt.equals(""))
                    textLogo.setText(Global.getLang(R.string.golden_accounting));
                else
                    textLogo.setText(txt);
            }
            else
            {
                textLogo.setText("");
                textLogo.setVisibility(View.GONE);
            }
        }
        catch (Exception e) 
        {
            Global.addError("Acc052", e);
        }
    }
    
    /**
     * Makes the logo text visible again even if restartTextLogo() hid it, and shows the given text
     * followed by currencyCode.
     */
    public void restartTextLogo(String textLogoCode)
    {
        try
        {
            textLogo.setVisibility(View.VISIBLE);
            textLogo.setText(textLogoCode + currencyCode);
        }
        catch (Exception e) 
        {
            Global.addError("Acc052", e);
        }
    }
    
    /**
     * Uses one font asset when indexLangUser is 1 and the other otherwise, both bolded. Sizes go
     * through setTextSize(float), which uses scaled pixels; any TypeSize other than Small or
     * Medium gets the largest set.
     */
    public void loadFontMat()
    {
        try
        {
            Typeface tf;
            if(Setting.indexLangUser == 1)
                tf = Typeface.create(Typeface.createFromAsset(Global.act.getAssets(), "fonts/print_ar2.ttf"), Typeface.BOLD);
            else
                tf = Typeface.create(Typeface.createFromAsset(Global.act.getAssets(), "fonts/print_en2.ttf"), Typeface.BOLD);
            // Captured before any styling so both name views keep the layout's original colour
            // while the other views get fixed colours.
            ColorStateList color = textName.getTextColors();
            if(Setting.typeSize == ArbDbClass.TypeSize.Small)
            {
                textName.setTextSize(40);
                textLatinName.setTextSize(40);         
                textPrice.setTextSize(30);
                textNotes.setTextSize(30);  
                textLogo.setTextSize(40);         
                textTotal.setTextSize(150);
            }
            else if(Setting.typeSize == ArbDbClass.TypeSize.Medium)
            {
                textName.setTextSize(50);
                textLatinName.setTextSize(50);         
                textPrice.setTextSize(40);
                textNotes.setTextSize(40);  
                textLogo.setTextSize(50);         
                textTotal.setTextSize(200);
            }
            else
            {
                textName.setTextSize(60);
                textLatinName.setTextSize(60);
                textPrice.setTextSize(50);
                textNotes.setTextSize(50);
                textLogo.setTextSize(60);
                textTotal.setTextSize(300);
            }
            textName.setTextColor(color);
            textLatinName.setTextColor(color);
            textPrice.setTextColor(0xff1901ff); 
            textNotes.setTextColor(0xff009640); 
            textLogo.setTextColor(0xff009640); 
            textTotal.setTextColor(0xff009640); 
            textName.setTypeface(tf);      
            textLatinName.setTypeface(tf);    
            textPrice.setTypeface(tf);  
            textNotes.setTypeface(tf);   
            textLogo.setTypeface(tf);   
            textTotal.setTypeface(tf);   
        }
        catch(Exception e) 
        {
            Global.addError("Acc949", e);
        }        
    }

    /**
     * One material as read by reloadMats; the enclosing class sets its fields directly.
     */
    public static class Row
    {
        private String guid;
        private String name;
        private String latinName;
        private double price;
        private String notes;
    }
    /**
     * Rotation list in query order; indexMat is the position last shown, and it is -1 before the
     * first showMats call.
     */
    public Row[] row;
    private int indexMat = -1;

    /**
     * Rebuilds the rotation list from Materials, resets the index, shows the first entry, then
     * starts a timer chain.
     */
    public void reloadMats()
    {
        try
        {
            String whereSql = "";
            // Optional filters: only Type 0 materials unless service materials are allowed, and
            // inclusion or exclusion of the default POS group together with the groups returned by
            // getParentGroup.
            if(!Setting.isScreenServiceMat)
                whereSql = whereSql + " and (Type = 0) ";
            if(!Setting.groupsPosDef.equals("00000000-0000-0000-0000-000000000000"))
            {
                if(Setting.isNotShowGroups)
                    whereSql = whereSql + " and (Materials.GroupGUID not in (" + Global.getParentGroup(Setting.groupsPosDef) + ")) ";
                else
                    whereSql = whereSql + " and (Materials.GroupGUID in (" + Global.getParentGroup(Setting.groupsPosDef) + ")) ";
            }
           
            String sql = "select GUID, Name, LatinName";
            // Aliasing the configurable column as Price lets the cursor read it by one fixed name.
            sql = sql + ", " + priceField + " as Price";
            sql = sql + ", Notes, GroupGUID";
            sql = sql + " from Materials";
            sql = sql + " where (IsView = 1)";
            sql = sql + " and (IsViewPos = 1)";
            sql = sql + whereSql;
            // This ordering is the order in which the screen cycles through materials.
            sql = sql + " order by GroupGUID, Ord";
            ArbDbCursor cursor = null;
            try
            {
                cursor = Global.conSync().rawQuery(sql);
                Global.addMes("reloadMats Screen: " + cursor.getCountRow());
                // The array is sized from the cursor's row count; i starts at -1 and is
                // pre-incremented so the first row lands at index 0.
                row = new Row[cursor.getCountRow()];
                int i = -1;
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                {
                    i++;
                    row[i] = new Row();
                    row[i].guid = cursor.getStr("GUID");
                    row[i].name = cursor.getStr("Name");
                    row[i].latinName = cursor.getStr("LatinName");
                    row[i].price = cursor.getDouble("Price");
                    row[i].notes = cursor.getStr("Notes");
                }                               
            } 
            finally
            {
                if (cursor != null)
                    cursor.close();
            }

            // With no materials this returns before showing anything or starting the timer, so the
            // screen keeps its layout defaults.
            if(row.length == 0)
                return;
        }
        catch(Exception e)
        {
            Global.addError("Acc262", e);
        }
        // Reset to -1 because showMats increments first, so the first entry shown is index 0.
        indexMat = -1;
        showMats();
        timerMat();
    }
    
    /**
     * Advances to the next material and wraps: with 3 rows, index 2 goes to 3 and then wraps to 0.
     */
    public void showMats()
    {
        try
        {
            indexMat ++;
            if(indexMat >= row.length)
                indexMat = 0;
            
            // Image fallback chain is the material's external logo, then its system image, then
            // the configured screen logo, then the bundled placeholder drawable.
            Bitmap image = ArbDbSdcard.loadLogoExternal(row[indexMat].guid);
            if(image == null)
                image = ArbDbSdcard.loadImageSystem(row[indexMat].guid);
            if(image == null)
            {
                if(!Setting.screenLogoGUID.equals("00000000-0000-0000-0000-000000000000"))
                    image = ArbDbSdcard.loadImageSystem(Setting.screenLogoGUID);
            }
            if(image != null)
                imageMat.setImageBitmap(image);
            else
                imageMat.setImageResource(R.drawable.material);  

            textName.setText(row[indexMat].name);  
            textLatinName.setText(row[indexMat].latinName);  
            // The Latin name is set but always kept hidden.
            textLatinName.setVisibility(View.GONE);  
            textPrice.setText(ArbDbFormat.price(row[indexMat].price));  
            textNotes.setText(row[indexMat].notes);  
            // The notes view is collapsed when empty so it leaves no gap.
            if(row[indexMat].notes.equals(""))
                textNotes.setVisibility(View.GONE);  
            else
                textNotes.setVisibility(View.VISIBLE);  
        }
        catch(Exception e)
        {
            Global.addError("Acc262", e);
        }
    }
    
    /**
     * Sets indexMat one before the match so the increment in showMats lands on it: a match at i =
     * 4 sets 3, then shows 4. An unknown GUID leaves the index and display unchanged.
     */
    public void showMats(String materialGUID)
    {
        try
        {
            for (int i = 0; i < row.length; i++)
            {
                if(row[i].guid.equals(materialGUID))
                {
                    indexMat = i - 1;
                    showMats();
                    return;
                }
            }
        }
        catch(Exception e)
        {
            Global.addError("Acc262", e);
        }
    }

     /**
      * Each call creates a one-shot Timer that fires after 15000 ms. Its task posts to a Handler
      * bound to the calling thread's Looper, so the UI work runs on that thread, and then cancels
      * its own Timer thread. The posted runnable calls timerMat again, which forms a chain of
      * ticks.
      */
     private void timerMat()
    { 
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        TimerTask tt = new TimerTask() 
        {
            @Override
            public void run() 
            {                           
                handler.post(new Runnable() 
                {
                    public void run() 
                    {
                        try
                        {
                            if(!isEnableTimer) 
                                return;
                            
                            if(isRefreshMat)
                                showMats();
                            timerMat();
                        }
                        catch(Exception e) { Global.addError("Acc262", e); }
                    }                                                                   
                });
                timer.cancel();
            }
        };
        timer.schedule(tt, 15000);
    } 
    
    /**
     * Stops the rotation lazily: a pending tick still fires but returns without rescheduling. Also
     * tears down the LCD ticker if it was bound.
     */
    public void finish()
    {
        try
        {
            Global.addMes("AppPosScreen: dismiss");
            isEnableTimer = false;
            if(viewLCD1 != null)
                viewLCD1.destroy();
        }
        catch (Exception e)
        {
            Global.addError("Acc262", e);
        }
    }
}
