/*
 * Wraps a spinner around ArbDbSpinnerAdapter: an execute overload builds the adapter from parallel
 * string arrays, and the getters and setters then map the selected position to a row's guid, name
 * or hold, or find a row by guid or name and select it. Only the overload taking guidLang installs
 * the selection listener that forwards positions to mOnSetSpinner. The isEnableEvent flag lets
 * setIndexNotEvent mute one selection callback. The callback that finds the flag false resets it
 * and returns, and a delayed task resets it if no callback comes.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.dalvevex.arbstandard.ArbCompatSpinner;

public class ArbDbSpinner extends ArbCompatSpinner
{
    public boolean isMesEnableEvent = false;
    public ArbDbSpinnerAdapter adapter;
    /**
     * False means the next selection callback is consumed without reaching mOnSetSpinner; every
     * path that reads it as false sets it back to true.
     */
    private boolean isEnableEvent = true;

    public ArbDbSpinner(Context context)
    {
        super(context);
    }

    public ArbDbSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * مقداردهی اولیه در یک قدم
     */
    public void execute(ArbDbStyleActivity act, final String[] guid, int[] guidLang)
    {
        try
        {
            adapter = new ArbDbSpinnerAdapter(act, guid, guidLang, null, null);
            setAdapter(adapter);
            setOnItemSelectedListener(
                    new OnItemSelectedListener()
                    {
                        public void onNothingSelected(AdapterView<?> arg0)
                        {
                        }

                        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3)
                        {
                            try
                            {
                                // A true result means this selection was made through
                                // setIndexNotEvent, so the listener is skipped this once.
                                if(restartEnableEventFalse(0)) return;
                                if(mOnSetSpinner != null) mOnSetSpinner.onSetSpinner(position);
                            }
                            catch(Exception e)
                            {
                                ArbDbGlobal.addError("DB111", e);
                            }
                        }
                    });
        }
        catch(Exception e)
        {
        }
    }

    /**
     * guidLang is null here, so the row count comes from name and no selection listener is
     * installed; mOnSetSpinner is never called for a spinner set up through this overload or the
     * two below.
     */
    public void execute(ArbDbStyleActivity act, final String[] guid, String[] name)
    {
        try
        {
            adapter = new ArbDbSpinnerAdapter(act, guid, null, name, null);
            setAdapter(adapter);
        }
        catch(Exception e)
        {
        }
    }

    public void execute(ArbDbStyleActivity act, final String[] guid)
    {
        // The same array serves as guid, name and hold, so each row shows its guid as its text.
        execute(act, guid, guid, guid);
    }

    public void execute(ArbDbStyleActivity act, final String[] guid, String[] name, String[] hold)
    {
        try
        {
            adapter = new ArbDbSpinnerAdapter(act, guid, null, name, hold);
            setAdapter(adapter);
        }
        catch(Exception e)
        {
        }
    }

    public int getIndex()
    {
        try
        {
            return getSelectedItemPosition();
        }
        catch(Exception e)
        {
        }
        return -1;
    }

    public String getGUID()
    {
        try
        {
            // With nothing selected the position is -1 and the array access throws, so the empty
            // string is returned; the same happens before any execute, while adapter is still
            // null.
            int select = getSelectedItemPosition();
            return adapter.row[select].guid;
        }
        catch(Exception e)
        {
        }
        return "";
    }

    public String getName()
    {
        try
        {
            int select = getSelectedItemPosition();
            return adapter.row[select].name;
        }
        catch(Exception e)
        {
        }
        return "";
    }

    public String getHold()
    {
        try
        {
            int select = getSelectedItemPosition();
            return adapter.row[select].hold;
        }
        catch(Exception e)
        {
        }
        return "";
    }

    public void setIndex(int index)
    {
        try
        {
            // Clears a pending mute first, so this selection reaches mOnSetSpinner even right
            // after setIndexNotEvent.
            restartEnableEventFalse(1);
            setSelection(index);
        }
        catch(Exception e)
        {
        }
    }

    public void setIndexNotEvent(int index)
    {
        try
        {
            setEnableEventFalse();
            setSelection(index);
        }
        catch(Exception e)
        {
        }
    }

    public boolean setGUID(String guid)
    {
        try
        {
            // Selects the first row whose guid matches and reports whether one was found; a null
            // adapter also yields false.
            for(int i = 0; i < adapter.row.length; i++)
            {
                if(adapter.row[i].guid.equals(guid))
                {
                    setIndex(i);
                    return true;
                }
            }
        }
        catch(Exception e)
        {
        }
        return false;
    }

    public void setName(String name)
    {
        try
        {
            for(int i = 0; i < adapter.row.length; i++)
            {
                if(adapter.row[i].name.equals(name))
                {
                    setIndex(i);
                    break;
                }
            }
        }
        catch(Exception e)
        {
        }
    }

    public OnSetSpinner mOnSetSpinner;

    public void setOnSetSpinner(OnSetSpinner listener)
    {
        mOnSetSpinner = listener;
    }

    public interface OnSetSpinner
    {
        void onSetSpinner(int position);
    }

    /**
     * number only tags the diagnostic message: 0 from the selection callback, 1 from setIndex, 2
     * from the delayed reset.
     */
    private boolean restartEnableEventFalse(int number)
    {
        if(isEnableEvent == false)
        {
            isEnableEvent = true;
            if(isMesEnableEvent)
                ArbDbGlobal.addMes("isEnableEventSpinner: True" + Integer.toString(number));
            return true;
        }
        return false;
    }

    private void setEnableEventFalse()
    {
        try
        {
            // Already muted: returning here keeps a second delayed reset from being scheduled.
            if(isEnableEvent == false) return;
            isEnableEvent = false;
            if(isMesEnableEvent) ArbDbGlobal.addMes("isEnableEventSpinner: False1");
            // A Handler built without a Looper posts to the calling thread's looper, so this must
            // run on a thread that has one; if it throws, the flag has already been set false and
            // stays so until a callback consumes it.
            Handler handler = new Handler();
            handler.postDelayed(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Restores events after 300 ms in case the selection produced no
                            // callback to consume the mute.
                            restartEnableEventFalse(2);
                        }
                    }, 300);
        }
        catch(Exception e)
        {
        }
    }
}
