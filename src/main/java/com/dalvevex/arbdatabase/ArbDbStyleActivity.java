/*
 * Serves as the base activity for the database screens. onCreate applies the orientation lock, the
 * keep-screen-on flag and keyboard hiding. Then, when isMainActivity is false, it warns if the
 * device year is earlier than ArbDbSetting.beginYear. The gravity helpers realign text in
 * LinearLayout trees when ArbDbSetting.isUseRightAutoLang is on. The inner listener classes wire
 * views to the processor screen, to finishing, and to the favourites menu, which is read from the
 * Fav table on a worker thread and shown on the UI thread.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;

public class ArbDbStyleActivity extends ArbStyleActivity
{

    public enum OrientationScreen
    {
        LANDSCAPE,
        PORTRAIT;
    }

    /**
     * Read in onCreate, so it must already be true when onCreate runs; it skips both the
     * orientation lock under auto-rotate and the date check.
     */
    public boolean isMainActivity = false;

    public void reloadOrientation()
    {
        try
        {
            // Auto-rotate off always locks landscape; with it on, other activities lock to the
            // orientation they open in, and the main activity makes no request.
            if(!ArbDbSetting.isAutoRotate)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            else
            {
                if(!isMainActivity)
                {
                    if(getOrientation() == OrientationScreen.LANDSCAPE)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        }
        catch(Exception e)
        {
            ArbDbGlobal.addError("DB104", e);
        }
    }

    public OrientationScreen getOrientation()
    {
        if(!ArbDbSetting.isAutoRotate) return OrientationScreen.LANDSCAPE;
        // Compares raw pixel sizes: 1920 by 1080 gives LANDSCAPE, while a square display, width
        // equal to height, falls to PORTRAIT.
        int widthDisplay = getResources().getDisplayMetrics().widthPixels;
        int heightDisplay = getResources().getDisplayMetrics().heightPixels;
        if(widthDisplay > heightDisplay) return OrientationScreen.LANDSCAPE;
        else
            return OrientationScreen.PORTRAIT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        reloadOrientation();
        try
        {
            if(ArbDbSetting.isKeepScreen) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch(Exception e)
        {
            ArbDbGlobal.addError("DB104", e);
        }

        hideKeyboardStart();

        if(!isMainActivity) checkCorrectDate();
    }

    private void checkCorrectDate()
    {
        try
        {
            // Fires when the configured start year is later than the current year the device
            // reports, that is, when the device clock is behind.
            if(ArbDbSetting.beginYear > ArbConvert.StrToInt(ArbDbGlobal.getYearNow()))
                showMesDialog(getLang(R.string.mes_there_error_device_date));
        }
        catch(Exception e)
        {
            ArbDbGlobal.addError("DB318", e);
        }
    }

    public void setHidePortrait(final int guidKey)
    {
      // Posted to the UI thread so it can be called from any thread; the view is set to GONE only
      // on non-tablet devices in portrait, and an id that is not found is ignored.
      runOnUiThread(new Runnable() {
        @Override
        public void run()
        {
          try
          {
            if(!ArbDbGlobal.isTab(ArbDbStyleActivity.this) && (getOrientation() == OrientationScreen.PORTRAIT))
            {
              if(findViewById(guidKey) != null)
              {
                findViewById(guidKey).setVisibility(View.GONE);
              }
            }
          }
          catch(Exception e)
          {
            ArbDbGlobal.addError("DB343", e);
          }
        }
      });
    }

    public boolean gravityTextView(final Dialog dialog, final int guidKey)
    {
      try
      {
        // Uses the global right-language setting as the direction; this overload returns false
        // whatever the inner call did.
        gravityTextView(dialog, guidKey, ArbDbSetting.isUseRightAutoLang);
      }
      catch(Exception e)
      {
        ArbDbGlobal.addError("DB326", e);
      }
      return false;
    }

    public boolean gravityTextView(final Dialog dialog, final int guidKey, boolean isRightDirection)
    {
      try
      {
        if(isRightDirection)
        {
          LinearLayout MainLayout1 = (LinearLayout) dialog.findViewById(guidKey);
          gravityTextView(MainLayout1);
          return true;
        }
      }
      catch(Exception e)
      {
        ArbDbGlobal.addError("DB321", e);
      }
      return false;
    }

    public boolean gravityTextView(final int guidKey)
    {
      try
      {
        if(ArbDbSetting.isUseRightAutoLang)
        {
          LinearLayout MainLayout1 = (LinearLayout) findViewById(guidKey);
          gravityTextView(MainLayout1);
          return true;
        }
        return false;
      }
      catch(Exception e)
      {
        ArbDbGlobal.addError("DB322", e);
      }
      return false;
    }

    public void gravityTextView(LinearLayout layout)
    {
      try
      {
        // Descends only through nested LinearLayouts; views inside other containers are not
        // reached, and an exception ends the walk silently.
        int count = layout.getChildCount();
        for(int i = 0; i < count; i++)
        {
          View v = layout.getChildAt(i);
          if(v instanceof LinearLayout) gravityTextView((LinearLayout) v);
          else
          {
            // Test order matters: RadioButton and CheckBox are Buttons, and every Button and
            // EditText is a TextView, so each narrower type is tested before the broader one or it
            // would be skipped or left-aligned. The Gravity constants are separate bits, so +
            // combines them like |.
            if(v instanceof RadioButton) ((RadioButton) v).setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
            else if(v instanceof CheckBox) ((CheckBox) v).setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
            else if(v instanceof Button)
            {
            }
            else if(v instanceof EditText)
            {

            }
            else
            {
              if(v instanceof TextView) ((TextView) v).setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
            }
          }
        }
      }
      catch(Exception e)
      {

      }
    }

    public boolean gravityLayoutView(final int guidKey)
    {
      try
      {
        if(ArbDbSetting.isUseRightAutoLang)
        {
          LinearLayout MainLayout1 = (LinearLayout) findViewById(guidKey);
          // The root and its direct LinearLayout children get LEFT gravity; deeper levels only get
          // the text alignment from gravityTextView.
          MainLayout1.setGravity(Gravity.LEFT);
          gravityLayoutView(MainLayout1);
          return true;
        }
      }
      catch(Exception e)
      {
        ArbDbGlobal.addError("DB327", e);
      }
      return false;
    }

    public void gravityLayoutView(LinearLayout layout)
    {
      try
      {
        int count = layout.getChildCount();
        for(int i = 0; i < count; i++)
        {
          View v = layout.getChildAt(i);
          // Direct children that are not LinearLayouts are left untouched.
          if(v instanceof LinearLayout)
          {
            LinearLayout MainLayout1 = (LinearLayout) v;
            MainLayout1.setGravity(Gravity.LEFT);
            gravityTextView(MainLayout1);
          }
        }
      }
      catch(Exception e)
      {
      }
    }

    public void showProcessorMes()
    {
      try
      {
        Intent i1 = new Intent(ArbDbStyleActivity.this, ArbDbProcessorActivity.class);
        startActivity(i1);
      }
      catch(Exception e)
      {
        ArbDbGlobal.addError("DB074", e);
      }
    }

    public class processor_click implements View.OnLongClickListener
    {
      @Override
      public boolean onLongClick(View v)
      {
        showProcessorMes();
        // Returning true consumes the long press so no ordinary click follows it.
        return true;
      }
    }

    public class clear_mes_click implements View.OnClickListener
    {
      @Override
      public void onClick(View view)
      {
        ArbDbProcessorActivity.clearMes();
      }
    }

    public class close_click implements View.OnClickListener
    {
      @Override
      public void onClick(View view)
      {
        try
        {
          finish();
        }
        catch(Exception e)
        {
          ArbDbGlobal.addError("DB239", e);
        }
      }
    }

    public void quitFinish()
    {
      // Calls the inherited finish directly, bypassing any finish override in subclasses.
      super.finish();
    }

    public boolean quit()
    {
      return false;
    }

    public class fav_clicker implements View.OnClickListener
  {
    @Override
    public void onClick(View v)
    {
      new Thread()
      {
        public void run()
        {
          int numRow = 0;
          int countRow;
          ArbDbClass.TButton but[] = null;
          ArbDbCursor res = null;
          try
          {
            try
            {
              String cmd = " select Number, ButGUID, Name from Fav where UserGUID = '" + ArbDbGlobal.userGUID + "' order by Number";
              res = ArbDbGlobal.con().rawQuery(cmd);
              countRow = res.getCountRow();
              if(countRow > 0)
              {
                // Sync is offered only when startup sync is on and the main database type is not
                // SQLite2.
                boolean isSync = (ArbDbGlobal.isSyncStartup) && (ArbDbGlobal.getTypeMain() != ArbSQLClass.TypeSQL.SQLite2);
                boolean isSetting = ArbDbUser.isView("setting");
                ArbDbGlobal.addMes("isSync: " + Boolean.toString(isSync));
                countRow = isSetting ? countRow + 1 : countRow;
                // Size is the Fav row count plus one slot each for setting and sync: with 3 rows,
                // setting visible and no sync, it holds 4, setting first.
                but = new ArbDbClass.TButton[isSync ? countRow + 1 : countRow];
                if(isSetting)
                {
                  numRow++;
                  int num = numRow - 1;
                  but[num] = new ArbDbClass.TButton();
                  but[num].num = 0;
                  but[num].name = getLang(R.string.acc_setting);
                  but[num].guid = "setting";
                }
                if(isSync)
                {
                  numRow++;
                  int num = numRow - 1;
                  but[num] = new ArbDbClass.TButton();
                  but[num].num = 0;
                  but[num].name = getLang(R.string.sync);
                  but[num].guid = "sync";
                }
              }
              else
              {
                // No Fav rows means an empty array and no setting or sync entries, so numRow stays
                // 0 and the hint message is shown.
                but = new ArbDbClass.TButton[countRow];
              }
              res.moveToFirst();
              while(res.isAfterLast() == false)
              {
                // Rows whose button the user may not view are skipped, leaving trailing null
                // slots; numRow counts only the filled ones.
                if(ArbDbUser.isView(res.getGuid("ButGUID")))
                {
                  numRow++;
                  int num = numRow - 1;
                  but[num] = new ArbDbClass.TButton();
                  but[num].num = res.getInt("Number");
                  but[num].name = res.getStr("Name");
                  but[num].guid = res.getGuid("ButGUID");
                }
                res.moveToNext();
              }
            }
            finally
            {
              // The cursor is closed before any UI work, also when the query or the reading fails.
              if(res != null) res.close();
            }
            if(numRow == 0) showMes(R.string.mes_add_favorites_buttons_main_screen);
            else
            {
              final ArbDbClass.TButton button[] = but;
              // The menu touches views, so it is built on the UI thread, with the array captured
              // in a final copy.
              runOnUiThread(new Runnable()
              {
                public void run()
                {
                  AppMenuFav appMenu = new AppMenuFav();
                  appMenu.button = button;
                  appMenu.execute(ArbDbStyleActivity.this, v);
                }
              });
            }
          }
          catch(Exception e)
          {
            ArbDbGlobal.addError("DB117", e);
          }
        }
      }.start();
    }
  }

    public void removeAfterFav()
    {

    }

    public class fav_delete_clicker implements View.OnLongClickListener
  {
    @Override
    public boolean onLongClick(View v)
    {
      try
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(ArbDbStyleActivity.this);
        builder.setMessage(getLang(R.string.mes_want_delete_all_favorites));
        // Back presses and outside taps do not dismiss it; only the two buttons close it.
        builder.setCancelable(false);
        builder.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id)
          {
            try
            {
              String cmd = "";
              cmd = "delete from Fav where UserGUID = '" + ArbDbGlobal.userGUID + "'";
              // Deletes every Fav row of the current user, then calls the removeAfterFav hook,
              // which does nothing in this class.
              ArbDbGlobal.con().execute(cmd);
              removeAfterFav();
            }
            catch(Exception e)
            {
              ArbDbGlobal.addError("DB102", e);
            }
          }
        });
        builder.setNeutralButton(getLang(R.string.acc_cancel), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id)
          {

          }
        });
        AlertDialog alert = builder.create();
        alert.show();
      }
      catch(Exception e)
      {
        ArbDbGlobal.addError("DB117", e);
      }
      // Consumes the long press whether or not the dialog could be shown.
      return true;
    }
  }

    public void setEndHistory()
    {

    }

}
