/*
 * Tracks whether the user has edited a form shown in an activity or dialog, and asks before
 * leaving when edits are pending. setChangeLayout walks a view tree from a LinearLayout root,
 * going through nested layouts and tab hosts, and hooks text, checkbox and radio listeners that
 * set isChangeCard. startChangeCard then clears the flag once at once and again after half a
 * second. finish and onBackPressed go through checkChangesSave, which either quits directly or
 * shows an OK/Cancel/No dialog. A pair of helpers shows and dismisses a wait dialog on the UI
 * thread.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.dalvevex.arbstandard.ArbGlobal;

public class ArbDbChangeActivity extends ArbDbStyleActivity{
    /**
     * The progress dialog most recently opened by showDialogWait; a new one replaces it, and
     * closeDialogWait dismisses it only while it is showing.
     */
    public ProgressDialog dialogWait;
    /**
     * When false, finish and back press leave without prompting even if isChangeCard is true.
     */
    public boolean isModifiedHold      = true;
    public boolean isChangeCard        = false;
    public boolean isActiveChangeCard  = true;
    /**
     * When true, quitFinish asks the shared ArbDbGlobal.activity to reload its balance before
     * closing.
     */
    public boolean isReloadBalance     = false;
    public boolean isAdd               = true;
    /**
     * Copied from the global setting when the instance is built, so later changes to
     * ArbDbSetting.isShowProcesses do not reach an existing screen.
     */
    public boolean isShowProcesses     = ArbDbSetting.isShowProcesses;
    /**
     * Clears the flag now and again 500 ms later. Off the main thread, the start of the delayed
     * clear is posted to the UI thread; either way the wait itself runs on a new worker thread, so
     * the caller never blocks.
     */
    public void startChangeCard(){
        try {
            setChangeCard(false);
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        startChangeCardThread();
                    }
                });
            }else {
                startChangeCardThread();
            }
        }catch (Exception e){
            ArbDbGlobal.addError("DB038",e);
        }
    }
    /**
     * Edit events raised during the 500 ms sleep are wiped by the clear that follows it.
     */
    private void startChangeCardThread(){
        new Thread() {
            public void run() {
                ArbGlobal.sleepThread(500);
                setChangeCard(false);
            }
        }.start();
    }
    public boolean getChangeCard(){
        return isChangeCard;
    }
    /**
     * Listeners and startChangeCard both come through here, so with isActiveChangeCard false every
     * change and every reset is ignored and the flag keeps its last value.
     */
    public void setChangeCard(boolean isChangeCard) {
        if (isActiveChangeCard){
            setChangeCard0(isChangeCard);
        }
    }
    /**
     * Writes the flag regardless of isActiveChangeCard.
     */
    public void setChangeCard0(boolean isChangeCard) {
        this.isChangeCard = isChangeCard;
    }
    /**
     * Only LinearLayout children are descended into; any other child of the scroll view is
     * skipped.
     */
    private void setChangeLayout(ScrollView root) {
        try {
            int childCount = root.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = root.getChildAt(i);
                if (childAt instanceof LinearLayout) {
                    setChangeLayout((LinearLayout)childAt);
                }
            }
        }catch (Exception e){
            ArbDbGlobal.addError("DB038",e);
        }
    }
    /**
     * Only FrameLayout children of the tab strip are walked.
     */
    private void setChangeLayout(TabWidget root) {
        try {
            int childCount = root.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = root.getChildAt(i);
                if (childAt instanceof FrameLayout) {setChangeLayout((FrameLayout)childAt);}
            }
        }catch (Exception e){
            ArbDbGlobal.addError("DB039",e);
        }
    }
    private void setChangeLayout(FrameLayout root) {
        try {
            int childCount = root.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = root.getChildAt(i);
                if (childAt instanceof LinearLayout) {
                    setChangeLayout((LinearLayout)childAt);
                }
            }
        }catch (Exception e){
            ArbDbGlobal.addError("DB040",e);
        }
    }
    /**
     * The tab strip is handed to setElement and the FrameLayout content is walked for fields.
     */
    private void setChangeLayout(TabHost root){
        try {
            int childCount = root.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = root.getChildAt(i);
                if (childAt instanceof TabWidget) {
                    setElement((TabWidget)childAt);
                } else if (childAt instanceof FrameLayout) {
                    setChangeLayout((FrameLayout)childAt);
                }
            }
        }catch (Exception e){
            ArbDbGlobal.addError("DB041",e);
        }
    }
    /**
     * Main walker: recurses into containers and attaches a change listener to each edit field,
     * checkbox and radio button it meets.
     */
    private void setChangeLayout(LinearLayout root) {
        try {
            int childCount = root.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = root.getChildAt(i);
                // TabHost extends FrameLayout, so it is tested first to reach the tab walk;
                // likewise TabWidget extends LinearLayout and is tested before the LinearLayout
                // branch.
                if (childAt instanceof TabHost) {
                    setChangeLayout((TabHost) childAt);
                } else if (childAt instanceof FrameLayout) {
                    setChangeLayout((FrameLayout) childAt);
                } else if (childAt instanceof TabWidget) {
                    setChangeLayout((TabWidget)childAt);
                } else if (childAt instanceof ScrollView) {
                    setChangeLayout((ScrollView) childAt);
                } else if (childAt instanceof LinearLayout) {
                    setChangeLayout((LinearLayout)childAt);
                } else if (childAt instanceof ArbDbEditBut) {
                    try {
                        ArbDbEditBut editText = (ArbDbEditBut) childAt;
                        // Every watcher callback marks the form changed. Each call to
                        // setChangeLayout adds one more watcher instead of replacing the old one.
                        editText.addTextChangedListener(new TextWatcher() {
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                setChangeCard(true);
                            }
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                setChangeCard(true);
                            }
                            public void afterTextChanged(Editable s) {
                                setChangeCard(true);
                            }
                        });
                    } catch (Exception e) {
                        ArbDbGlobal.addError("DB021",e);
                    }
                }else if (childAt instanceof CheckBox) {
                    try {
                        CheckBox checkBox = (CheckBox) childAt;
                        // setOnClickListener replaces any click listener the checkbox already had;
                        // the radio button branch below does the same.
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                setChangeCard(true);
                            }
                        });
                    } catch (Exception e) {}
                } else if (childAt instanceof RadioButton) {
                    try {
                        RadioButton radioButton = (RadioButton) childAt;
                        radioButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                setChangeCard(true);
                            }
                        });
                    } catch (Exception e) {}
                }
            }
        }catch(Exception e){
            ArbDbGlobal.addError("DB020",e);
        }
    }
    /**
     * If the id finds a view that is not a LinearLayout, the cast throws here and startChangeCard
     * is skipped. If it finds nothing, the null reaches the walker, which logs DB020, and the flag
     * reset still runs. Listeners set this instance's flag even when activity is another screen.
     */
    public void setChangeLayout(ArbDbChangeActivity activity,int id) {
        try {
            setChangeLayout((LinearLayout)(activity.findViewById(id)));
            startChangeCard();
        }catch (Exception e){
            ArbDbGlobal.addError("DB043",e);
        }
    }
    public void setChangeLayout(Dialog dialog,int id) {
        try {
            setChangeLayout((LinearLayout)(dialog.findViewById(id)));
            startChangeCard();
        }catch (Exception e){
            ArbDbGlobal.addError("DB044",e);
        }
    }
    /**
     * Always returns true once quitFinish has run.
     */
    public boolean quit(){
        quitFinish();
        return true;
    }
    @Override
    public void quitFinish(){
        try {
            if (isReloadBalance) {
                ArbDbGlobal.activity.reloadBalance("quit");
            }
            super.finish();
        }catch(Exception e){
            ArbDbGlobal.addError("DB202",e);
        }
    }
    @Override
    public void onBackPressed() {
        try {
            if (!isChangeCard || !isModifiedHold) {
                super.onBackPressed();
            }else{
                finish();
            }
        }catch(Exception e){
            ArbDbGlobal.addError("DB202",e);
        }
    }
    public void showDialogWait(final int langKey){showDialogWait(null,langKey);}
    /**
     * Posted to the UI thread so it can be called from worker threads. The view is disabled even
     * when isShowProcesses is false; any earlier wait dialog is dismissed first so only one is
     * tracked.
     */
    public void showDialogWait(final View v,final int langKey){
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (v != null) {
                            v.setEnabled(false);
                        }
                    }catch (Exception e){
                        ArbDbGlobal.addError("DB202",e);
                    }
                    try {
                        if (isShowProcesses && dialogWait != null && dialogWait.isShowing()) {
                            dialogWait.dismiss();
                        }
                        if (isShowProcesses) {
                            dialogWait = ProgressDialog.show(ArbDbChangeActivity.this, "", ArbDbGlobal.getLang(langKey), true);
                        }
                    }catch (Exception e){
                        ArbDbGlobal.addError("DB202",e);
                    }
                }
            });
        }catch(Exception e){
            ArbDbGlobal.addError("DB202",e);
        }
    }
    public void closeDialogWait(){closeDialogWait(null);}
    /**
     * Undoes showDialogWait: pass the same view to enable it again.
     */
    public void closeDialogWait(final View v){
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (v != null) {
                            v.setEnabled(true);
                        }
                    } catch (Exception e) {
                        ArbDbGlobal.addError("DB031", e);
                    }
                    try {
                        if (isShowProcesses && dialogWait != null && dialogWait.isShowing()) {
                            dialogWait.dismiss();
                        }
                    } catch (Exception e) {
                        ArbDbGlobal.addError("DB150", e);
                    }
                }
            });
        }catch (Exception e){
            ArbDbGlobal.addError("DB218",e);
        }
    }
    /**
     * Every call to finish, from this class or from callers, passes through the save check instead
     * of closing at once.
     */
    public void finish(){
        checkChangesSave();
    }
    /**
     * Trace: with isChangeCard true and isModifiedHold true the dialog opens; OK calls saveChange,
     * which here does nothing and leaves the screen open; Cancel only closes the dialog; No quits
     * without saving. setCancelable(false) stops back or an outside tap from dismissing it.
     */
    public void checkChangesSave(){
        try {
            if (!isChangeCard || !isModifiedHold) {
                quit();
            }else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(ArbDbGlobal.getLang(R.string.meg_want_save_changes));
                alert.setCancelable(false);
                alert.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        saveChange();
                    }
                });
                alert.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.setNegativeButton(ArbDbGlobal.getLang(R.string.acc_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        quit();
                    }
                });
                alert.create().show();
            }
        }catch (Exception e){
            ArbDbGlobal.addError("DB161",e);
        }
    }
    /**
     * Does nothing in this class; the OK button of checkChangesSave calls it, and it does not
     * close the screen by itself.
     */
    public void saveChange(){}
}
