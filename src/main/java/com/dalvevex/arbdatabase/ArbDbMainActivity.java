package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbSecurity;
import com.dalvevex.arbstandard.ArbSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * The main screen of the app (ArbDbGlobal.activity): colours and text sizes of every layout,
 * the answers to the server's operations, the activation dialog, restart and close of the app.
 */
public class ArbDbMainActivity extends ArbDbMainBaseActivity {

    public ArbDbDatabaseManagement databaseManagement = null;

    public ArbDbMainActivity() {
        // Set before onCreate: the main screen skips the device date check and the orientation lock
        isMainActivity = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ArbDbGlobal.activity = this;
        super.onCreate(savedInstanceState);
        isDoubleClose = true;
    }

    // ====================   Style  =========================

    public void setColorLayout(ArbStyleActivity activityThis, int layoutId, ArbDbClass.ColorLayout[] colorLayout) {
        try {
            setColorView(activityThis.findViewById(layoutId), colorLayout);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB480", e);
        }
    }

    public void setColorLayout(Dialog dialog, int layoutId, ArbDbClass.ColorLayout[] colorLayout) {
        try {
            setColorView(dialog.findViewById(layoutId), colorLayout);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB481", e);
        }
    }

    /**
     * colorLayout[0] maps a button drawable to another, the others map a background colour to
     * another. Each view takes the first mapping that matches it.
     */
    private void setColorView(View view, ArbDbClass.ColorLayout[] colorLayout) {
        if (view == null)
            return;
        Drawable back = view.getBackground();
        if (back != null) {
            for (int i = 0; i < colorLayout.length; i++) {
                if (colorLayout[i] == null)
                    continue;
                if (i == 0) {
                    if (colorLayout[i].colorSource == 0 || back.getConstantState() == null)
                        continue;
                    Drawable source = getResources().getDrawable(colorLayout[i].colorSource);
                    if (back.getConstantState().equals(source.getConstantState())) {
                        view.setBackgroundResource(colorLayout[i].colorTarget);
                        break;
                    }
                } else if (back instanceof ColorDrawable && ((ColorDrawable) back).getColor() == colorLayout[i].colorSource) {
                    view.setBackgroundColor(colorLayout[i].colorTarget);
                    break;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                setColorView(group.getChildAt(i), colorLayout);
        }
    }

    public void setSizeLayout(ArbStyleActivity activityThis, int layoutId, ArbDbClass.TypeSize typeSize) {
        try {
            setSizeView(activityThis.findViewById(layoutId), typeSize);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB482", e);
        }
    }

    public void setSizeLayout(Dialog dialog, int layoutId, ArbDbClass.TypeSize typeSize) {
        try {
            setSizeView(dialog.findViewById(layoutId), typeSize);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB483", e);
        }
    }

    private void setSizeView(View view, ArbDbClass.TypeSize typeSize) {
        if (view instanceof TextView) {
            setSizeTextView((TextView) view, typeSize);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                setSizeView(group.getChildAt(i), typeSize);
        }
    }

    // ====================   Client  =========================

    /**
     * An operation the server sends to this client. The app defines none, so each one is logged
     * and answered as unknown.
     */
    public String setGetOperationClient(String operation, String selectOperation) {
        ArbDbGlobal.addMes("Operation client: " + operation + " " + selectOperation);
        return "err@r";
    }

    /**
     * Writes the device and app information (info.txt in the data folder) and, on a Web
     * database, uploads it next to the data.
     */
    public void uploadFileInfo() {
        try {
            File dir = new File(ArbDbSdcard.getDirectoryExternal(), ArbDbConst.defPath);
            if (!dir.exists() && !dir.mkdirs())
                return;
            final File file = new File(dir, "info.txt");
            String info = "App: " + getPackageName() + "\n"
                    + "Version: " + ArbSystem.getVersionName(this) + " (" + ArbGlobal.getVersionCode(this) + ")\n"
                    + "Mode: " + ArbDbTypeApp.modeApp + "\n"
                    + "Device: " + ArbSecurity.getDiviceInfo() + "\n"
                    + "DeviceGUID: " + ArbDbSetting.deviceGUID1 + "\n"
                    + "Database: " + ArbDbGlobal.typeConnectionMain.type + " " + ArbDbGlobal.typeConnectionMain.database + "\n"
                    + "Bills: " + ArbDbGlobal.getCountBill() + "\n"
                    + "Date: " + ArbDbGlobal.getDateTimeNow() + "\n";
            FileOutputStream outputStream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");
            writer.append(info);
            writer.flush();
            writer.close();
            if (ArbDbGlobal.con() != null && ArbDbGlobal.getTypeCon() == ArbSQLClass.TypeSQL.Web) {
                new Thread() {
                    public void run() {
                        ArbDbGlobal.con().uploadFile(file.getPath());
                    }
                }.start();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB484", e);
        }
    }

    // ====================   App  =========================

    /**
     * Starts the app again from its first screen.
     */
    public void restartApp() {
        try {
            Intent intent = new Intent(this, getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finishAffinity();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB485", e);
        }
    }

    /**
     * Closes every screen of the app.
     */
    public void closeAll() {
        try {
            finishAffinity();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB486", e);
        }
    }

    /**
     * Balances shown on the main screen; the app's main screen reloads them.
     */
    public void reloadBalance(String why) {
    }

    /**
     * The database chosen in ArbDbDatabaseManagement (typeConnectionMain) is opened; the app's
     * main screen continues its start from here.
     */
    public void openDatabase() {
        ArbDbGlobal.openConnection(this);
    }

    /**
     * Click on the server icon. The app's main screen shows the servers.
     */
    public void clickSocket() {
        ArbDbGlobal.addMes("clickSocket");
    }

    // ====================   Active  =========================

    /**
     * The activation dialog: the licence state, the ID of this device, a typed key (checked with
     * ArbDbSecurity.chackCurrentKey and kept only when right), the online activation, the scan of a
     * recovery QR and, when the activation server offers it, the monthly subscription.
     */
    public void openActive1() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.arb_db_active);
            ArbDbGlobal.setLayoutLang(dialog, R.id.layout_main);
            ArbDbGlobal.setColorLayout(null, dialog, R.id.layout_main, true);
            TextView textTitle = dialog.findViewById(R.id.textTitle);
            textTitle.setText(getLang(R.string.active));
            TextView textLicense = dialog.findViewById(R.id.textLicense);
            textLicense.setText(getTitleLicense());
            final TextView textID = dialog.findViewById(R.id.textID);
            textID.setText(ArbDbSecurity.getEncryptIMEI(this));
            final EditText editKey = dialog.findViewById(R.id.editKey);
            editKey.setText(ArbDbSetting.keyRegister);

            Button buttonOK = dialog.findViewById(R.id.buttonOK);
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (setKeyActive(editKey.getText().toString()))
                        dialog.dismiss();
                }
            });
            Button buttonWeb = dialog.findViewById(R.id.buttonWeb);
            buttonWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    activeWeb();
                }
            });
            Button buttonScan = dialog.findViewById(R.id.buttonScan);
            buttonScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scanned recovery QR comes back to onActivityResult under request code 6
                    dialog.dismiss();
                    ArbDbGlobal.openBarcode(ArbDbMainActivity.this, 6);
                }
            });
            Button buttonSubscription = dialog.findViewById(R.id.buttonSubscription);
            buttonSubscription.setVisibility(ArbDbGlobal.isSubscriptionMonth() ? View.VISIBLE : View.GONE);
            buttonSubscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    buySubscriptionMonthly();
                }
            });
            Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB487", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 6 carries the scanned recovery QR in the SCAN_RESULT extra
        if (requestCode == 6 && resultCode == RESULT_OK)
            ArbDbSecurity.recoveryQR(data.getStringExtra("SCAN_RESULT").trim());
    }

    public String getTitleLicense() {
        if (ArbDbSecurity.isDemo())
            return getLang(R.string.limited_version);
        return ArbDbSecurity.getTitleActive();
    }

    /**
     * Keeps the key only when it opens this device's licence; any other key changes nothing.
     */
    public boolean setKeyActive(String key) {
        try {
            key = key.trim().replace("\n", "");
            if (key.equals("") || !ArbDbSecurity.chackCurrentKey(this, key)) {
                showMes(R.string.arb_db_meg_key_not_correct);
                return false;
            }
            ArbDbSetting.keyRegister = key;
            ArbDbSetting.writeRegister();
            ArbDbSecurity.chackKey(this);
            showMes(R.string.mes_must_restart_program_activated);
            return true;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB488", e);
        }
        return false;
    }

    /**
     * Online activation: the key the activation server holds for this device is fetched and
     * checked. No contact changes nothing.
     */
    public void activeWeb() {
        new Thread() {
            public void run() {
                try {
                    ArbDbActiveWeb activeWeb = new ArbDbActiveWeb();
                    ArbDbClass.ActiveWeb active = activeWeb.execute(ArbDbMainActivity.this, true);
                    if (!active.isContact)
                        return;
                    ArbDbSecurity.buyApp = new ArbDbClass.BuyApp();
                    ArbDbSecurity.chackKey(ArbDbMainActivity.this);
                    if (!ArbDbSecurity.isDemo())
                        showMes(R.string.mes_must_restart_program_activated);
                } catch (Exception e) {
                    ArbDbGlobal.addError("DB489", e);
                }
            }
        }.start();
    }
}
