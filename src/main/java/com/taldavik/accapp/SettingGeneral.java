/*
 * Shows and edits the general settings: language, font size, screen behaviour, backup options,
 * which parts of the app are enabled, the point-of-sale type, company details and a company image.
 * onCreate binds every control, then startSettingComponent hides or disables sections according to
 * the app mode and demo status, and setSettingComponent copies the stored values into the
 * controls. writeSettingComponent copies the controls back into those values. The company image is
 * picked through an activity result, scaled to 500 by 250, and stored under companyGUID. The two
 * document-tree pickers return through onActivityResult with request codes 11 and 12, and the
 * chosen URI replaces the shown path.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldavik.acclib.BranchsEdit;
import com.taldavik.acclib.LanguageSpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbImage;

/**
 * Builds on Setting: the values read and written here, such as typeSize, isPartPos, companyGUID
 * and branchDef, are not declared in this class and are shared with Setting.
 */
public class SettingGeneral extends Setting{
    private LanguageSpinner spinnerLanguage;
    private RadioButton radioSmallFont,radioMediumFont,radioLargeFont;
    private CheckBox checkUseRightLang,checkKeepScreen,checkAutoRotate,checkAutoBackup,checkVerticalMain;
    private CheckBox checkZipBackup,checkMemoryBackup,checkLogoBig,checkOneBackup;
    private CheckBox checkPartPos,checkPartAppointments;
    private RadioButton radioPosSales,radioPosRestaurant,radioPosHotels,radioPosSaloon;
    private CheckBox checkPartHR,checkPartCurrency,checkPartCostCenter,checkPartManufacture;
    private CheckBox checkPartEMR,checkPartShopping;
    private ArbDBEditText editBeginYear;
    private ArbDBEditText editCompanyName,editCompanyInformation,editBranchInformation,editTaxNumber,editPrinterInformation;
    private CheckBox checkShowPaymentCash,checkShowPaymentFuture,checkShowPaymentBank,checkLockFiscalYear;
    private BranchsEdit editBranchDef;
    private CheckBox checkServerBackup;
    /**
     * imageCard1 shows the company image and carries tag 1, which image_click reads to tell it
     * apart from the delete button.
     */
    private ImageView imageCard1;
    /**
     * Holds a newly picked bitmap only until saveImage1 stores it; loadImage1 sets it back to null
     * after any load.
     */
    private Bitmap bmpCard1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_general);
        try {
            ImageView imageMenu= findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new menu_click());

            TextView textTitle=findViewById(R.id.textTitle);
            textTitle.setText(R.string.general_setting);
            textTitle.setOnClickListener(new ArbDbStyleActivity.clear_mes_click());
            textTitle.setOnLongClickListener(new ArbDbStyleActivity.processor_click());

            // Language direction and colours are applied to layout_main before the controls are
            // filled.
            Global.setLayoutLang(this,R.id.layout_main);
            Global.setColorLayout(this,R.id.layout_main,true);

            spinnerLanguage =findViewById(R.id.spinnerLanguage);
            // The spinner is prepared here, before setSettingComponent calls setSelection on it.
            spinnerLanguage.execute(this);

            radioSmallFont = findViewById(R.id.radioSmallFont);
            radioMediumFont = findViewById(R.id.radioMediumFont);
            radioLargeFont = findViewById(R.id.radioLargeFont);
            checkUseRightLang = findViewById(R.id.checkUseRightLang);
            checkLogoBig = findViewById(R.id.checkLogoBig);
            checkLockFiscalYear = findViewById(R.id.checkLockFiscalYear);
            checkShowPaymentCash = findViewById(R.id.checkShowPaymentCash);
            checkShowPaymentFuture = findViewById(R.id.checkShowPaymentFuture);
            checkShowPaymentBank = findViewById(R.id.checkShowPaymentBank);

            checkKeepScreen = findViewById(R.id.checkKeepScreen);
            checkAutoRotate = findViewById(R.id.checkAutoRotate);
            checkVerticalMain = findViewById(R.id.checkVerticalMain);
            checkAutoBackup = findViewById(R.id.checkAutoBackup);
            checkZipBackup = findViewById(R.id.checkZipBackup);
            checkMemoryBackup = findViewById(R.id.checkMemoryBackup);
            checkServerBackup = findViewById(R.id.checkServerBackup);
            checkOneBackup = findViewById(R.id.checkOneBackup);

            checkPartPos = findViewById(R.id.checkPartPos);
            checkPartCurrency = findViewById(R.id.checkPartCurrency);
            checkPartCostCenter = findViewById(R.id.checkPartCostCenter);
            checkPartManufacture = findViewById(R.id.checkPartManufacture);
            checkPartHR = findViewById(R.id.checkPartHR);
            checkPartEMR = findViewById(R.id.checkPartEMR);
            checkPartShopping = findViewById(R.id.checkPartShopping);
            checkPartAppointments = findViewById(R.id.checkPartAppointments);
            radioPosSales = findViewById(R.id.radioPosSales);
            radioPosRestaurant = findViewById(R.id.radioPosRestaurant);
            radioPosHotels = findViewById(R.id.radioPosHotels);
            radioPosSaloon = findViewById(R.id.radioPosSaloon);

            editBeginYear=findViewById(R.id.editBeginYear);
            editCompanyName=findViewById(R.id.editCompanyName);
            editCompanyInformation=findViewById(R.id.editCompanyInformation);
            editBranchInformation=findViewById(R.id.editBranchInformation);
            editTaxNumber=findViewById(R.id.editTaxNumber);
            editPrinterInformation=findViewById(R.id.editPrinterInformation);
            editBranchDef=findViewById(R.id.editBranchDef);

            // The branch editor is prepared before setSettingComponent gives it branchDef through
            // setGUID.
            editBranchDef.execute(this);

            // Sections are hidden and the company image is loaded first; only then are the stored
            // values written into the controls.
            startSettingComponent();
            setSettingComponent();

            // The listeners are attached after setSettingComponent, so the setChecked calls made
            // while filling the controls do not fire changeSettingMes. Only later user changes
            // fire it. The font radios and most backup checkboxes get no listener.
            checkKeepScreen.setOnCheckedChangeListener(changeSettingMes);
            checkAutoRotate.setOnCheckedChangeListener(changeSettingMes);
            checkVerticalMain.setOnCheckedChangeListener(changeSettingMes);
            checkPartPos.setOnCheckedChangeListener(changeSettingMes);
            checkPartCurrency.setOnCheckedChangeListener(changeSettingMes);
            checkPartCostCenter.setOnCheckedChangeListener(changeSettingMes);
            checkPartManufacture.setOnCheckedChangeListener(changeSettingMes);
            checkPartHR.setOnCheckedChangeListener(changeSettingMes);
            checkPartEMR.setOnCheckedChangeListener(changeSettingMes);
            checkPartShopping.setOnCheckedChangeListener(changeSettingMes);
            checkPartAppointments.setOnCheckedChangeListener(changeSettingMes);
            radioPosSales.setOnCheckedChangeListener(changeSettingMes);
            radioPosRestaurant.setOnCheckedChangeListener(changeSettingMes);
            radioPosHotels.setOnCheckedChangeListener(changeSettingMes);
            radioPosSaloon.setOnCheckedChangeListener(changeSettingMes);

        } catch (Exception ex) {
            // An exception anywhere above is logged under Acc330, and every setup line after the
            // failing one is skipped, including the listener wiring.
            Global.addError("Acc330",ex);
        }
    }

    private void startSettingComponent()
    {
        // A long press on this text runs parts_click, which makes layoutPartHide visible.
        TextView textPartApp00=findViewById(R.id.textPartApp00);
        textPartApp00.setOnLongClickListener(new parts_click());

        TextView textPathFile=findViewById(R.id.textPathFile);
        // The external directory path is shown when documentExternal is not empty or that
        // directory is writable. Otherwise the system directory path is shown. In both cases
        // Const.defPath is appended.
        if(!documentExternal.equals("") || ArbDbSdcard.getDirectoryExternal().canWrite()) {
            textPathFile.setText(ArbDbSdcard.getDirectoryExternal().getPath() + Const.defPath);
        }else{
            textPathFile.setText(ArbDbSdcard.getDirectorySystem().getPath() + Const.defPath);
        }

        // With no SD card directory, the memory-backup option and the SD card picker button are
        // both hidden.
        if(ArbDbSdcard.getDirectorySDCard()==null){
            checkMemoryBackup.setVisibility(View.GONE);
            findViewById(R.id.butDocumentSDCard).setVisibility(View.GONE);
        }

        // A writable external directory needs no document-tree grant, so its picker button is
        // hidden.
        if(ArbDbSdcard.getDirectoryExternal().canWrite()){
            findViewById(R.id.butDocumentExternal).setVisibility(View.GONE);
        }

        // In demo mode these options are disabled but stay visible with their stored state, so
        // writeSettingComponent still saves them unchanged.
        if(ArbDbSecurity.isDemo()){
            checkPartCurrency.setEnabled(false);
            checkPartCostCenter.setEnabled(false);
            checkPartManufacture.setEnabled(false);
            checkPartHR.setEnabled(false);
            checkPartEMR.setEnabled(false);
            checkPartShopping.setEnabled(false);
            checkPartAppointments.setEnabled(false);
            checkZipBackup.setEnabled(false);
            checkMemoryBackup.setEnabled(false);
            checkLogoBig.setEnabled(false);
            findViewById(R.id.layoutBranchDef).setVisibility(View.GONE);
            findViewById(R.id.layoutBranchInformation).setVisibility(View.GONE);
        }

        // Any mode outside these five loses the tax, point-of-sale type, backup, parts, company
        // detail and company image sections. The mode checks that follow only hide more.
        if(
                ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account &&
                ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1 &&
                ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.POS &&
                ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.SmartPos &&
                ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Simplified
        )
        {
            findViewById(R.id.layoutDepartmentsTax).setVisibility(View.GONE);

            findViewById(R.id.layoutTypePos).setVisibility(View.GONE);
            findViewById(R.id.radioTypePos).setVisibility(View.GONE);

            findViewById(R.id.layoutTitleBackup).setVisibility(View.GONE);
            findViewById(R.id.layoutOptionBackup).setVisibility(View.GONE);

            findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
            findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);

            findViewById(R.id.layoutCompanyName).setVisibility(View.GONE);
            findViewById(R.id.layoutCompanyInformation).setVisibility(View.GONE);
            findViewById(R.id.layoutTaxNumber).setVisibility(View.GONE);
            findViewById(R.id.layoutPrinterInformation).setVisibility(View.GONE);

            findViewById(R.id.layoutCompanyImage).setVisibility(View.GONE);
        }

        // POS mode keeps the company and backup sections but hides both parts layouts.
        if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS){
            findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
            findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);
        }

        // SmartPos additionally hides the point-of-sale type, the payment display options and both
        // branch layouts.
        if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos){
            findViewById(R.id.layoutTypePos).setVisibility(View.GONE);
            findViewById(R.id.radioTypePos).setVisibility(View.GONE);

            findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
            findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);

            findViewById(R.id.layoutShowPayment).setVisibility(View.GONE);

            findViewById(R.id.layoutBranchDef).setVisibility(View.GONE);
            findViewById(R.id.layoutBranchInformation).setVisibility(View.GONE);
        }

        // Simplified hides only these four part checkboxes. Their checked state is still written
        // back by writeSettingComponent.
        if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified){
            findViewById(R.id.checkPartManufacture).setVisibility(View.GONE);
            findViewById(R.id.checkPartEMR).setVisibility(View.GONE);
            findViewById(R.id.checkPartShopping).setVisibility(View.GONE);
            findViewById(R.id.checkPartHR).setVisibility(View.GONE);
        }

        // Business1 has no point-of-sale part, so its checkbox and the type choice are hidden.
        if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1){
            findViewById(R.id.checkPartPos).setVisibility(View.GONE);
            findViewById(R.id.layoutTypePos).setVisibility(View.GONE);
            findViewById(R.id.radioTypePos).setVisibility(View.GONE);
        }

        // The fiscal-year lock is shown only in Account and Business1 modes.
        if(ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account &&
                ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1 ){
            checkLockFiscalYear.setVisibility(View.GONE);
        }

        // Runs last, and it also assigns imageCard1, which loadImage1 and onActivityResult depend
        // on.
        setImageCompany();

    }

    private void setSettingComponent()
    {
        // Each control mirrors one inherited value. The font radios each compare typeSize with one
        // size, so exactly one is checked for Small, Medium or Large.
        spinnerLanguage.setSelection(indexLangUser);

        radioSmallFont.setChecked(typeSize== ArbDbClass.TypeSize.Small);
        radioMediumFont.setChecked(typeSize== ArbDbClass.TypeSize.Medium);
        radioLargeFont.setChecked(typeSize== ArbDbClass.TypeSize.Large);
        checkUseRightLang.setChecked(isUseRightLang);
        checkLogoBig.setChecked(isLogoBig);
        checkShowPaymentCash.setChecked(isShowPaymentCash);
        checkShowPaymentFuture.setChecked(isShowPaymentFuture);
        checkShowPaymentBank.setChecked(isShowPaymentBank);
        checkLockFiscalYear.setChecked(isLockFiscalYear);

        checkKeepScreen.setChecked(isKeepScreen);
        checkAutoRotate.setChecked(isAutoRotate);
        checkVerticalMain.setChecked(isVerticalMain);
        checkAutoBackup.setChecked(isAutoBackup);
        checkZipBackup.setChecked(isZipBackup);
        checkMemoryBackup.setChecked(isMemoryBackup);
        checkServerBackup.setChecked(isDriveBackup);
        checkOneBackup.setChecked(isOneBackup);
        checkPartPos.setChecked(isPartPos);
        checkPartAppointments.setChecked(isPartAppointments);
        // partPosType maps 0 to sales, 1 to restaurant, 2 to hotels and 3 to saloon. For example,
        // 2 checks only radioPosHotels, and any other value leaves all four unchecked.
        radioPosSales.setChecked(partPosType==0);
        radioPosRestaurant.setChecked(partPosType==1);
        radioPosHotels.setChecked(partPosType==2);
        radioPosSaloon.setChecked(partPosType==3);
        checkPartHR.setChecked(isPartHR);
        checkPartCurrency.setChecked(isPartCurrency);
        checkPartCostCenter.setChecked(isPartCostCenter);
        checkPartManufacture.setChecked(isPartManufacture);
        checkPartEMR.setChecked(isPartEMR);
        checkPartShopping.setChecked(isPartShopping);
        editBeginYear.setInt(beginYear);
        editCompanyName.setText(companyName);
        editCompanyInformation.setText(companyInformation);
        editBranchInformation.setText(branchInformation);
        editBranchDef.setGUID(branchDef);
        editTaxNumber.setText(taxNumber);
        editPrinterInformation.setText(printerInformation);
    }

    @Override
    public void writeSettingComponent()
    {
        // The base class writes its own values first, then this screen copies its controls over
        // the inherited fields.
        super.writeSettingComponent();
        try {
            isUseRightLang=checkUseRightLang.isChecked();
            isLogoBig=checkLogoBig.isChecked();
            isShowPaymentCash=checkShowPaymentCash.isChecked();
            isShowPaymentFuture=checkShowPaymentFuture.isChecked();
            isShowPaymentBank=checkShowPaymentBank.isChecked();
            isLockFiscalYear=checkLockFiscalYear.isChecked();

            isKeepScreen=checkKeepScreen.isChecked();
            isAutoRotate=checkAutoRotate.isChecked();
            isVerticalMain=checkVerticalMain.isChecked();
            isAutoBackup=checkAutoBackup.isChecked();
            isZipBackup=checkZipBackup.isChecked();
            isMemoryBackup=checkMemoryBackup.isChecked();
            isDriveBackup=checkServerBackup.isChecked();
            isOneBackup=checkOneBackup.isChecked();
            isPartPos=checkPartPos.isChecked();
            isPartAppointments=checkPartAppointments.isChecked();
            // If none of the four radios is checked, partPosType keeps its previous value, unlike
            // typeSize below.
            if(radioPosSales.isChecked())partPosType=0;
            else if(radioPosRestaurant.isChecked())partPosType=1;
            else if(radioPosHotels.isChecked())partPosType=2;
            else if(radioPosSaloon.isChecked())partPosType=3;
            isPartCurrency=checkPartCurrency.isChecked();
            isPartCostCenter=checkPartCostCenter.isChecked();
            isPartManufacture=checkPartManufacture.isChecked();
            isPartHR=checkPartHR.isChecked();
            isPartEMR=checkPartEMR.isChecked();
            isPartShopping=checkPartShopping.isChecked();
            // beginYear comes from the editor's integer parse, and the text fields from getStr.
            beginYear=editBeginYear.getInt();
            companyName=editCompanyName.getStr();
            companyInformation=editCompanyInformation.getStr();
            branchInformation=editBranchInformation.getStr();
            branchDef=editBranchDef.getGUID();
            taxNumber=editTaxNumber.getStr();
            printerInformation=editPrinterInformation.getStr();

            // Small and Medium are tested explicitly, and every other case, including no radio
            // checked, stores Large.
            indexLangUser = spinnerLanguage.getIndex();
            if(radioSmallFont.isChecked())typeSize= ArbDbClass.TypeSize.Small;
            else if(radioMediumFont.isChecked())typeSize= ArbDbClass.TypeSize.Medium;
            else typeSize= ArbDbClass.TypeSize.Large;
        }catch (Exception ex){
            Global.addError("Acc330",ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A request code 5 result carries the picked image. Nothing changes when the bitmap
            // cannot be read.
            if (requestCode == 5 && resultCode == RESULT_OK) {
                Bitmap bmp = ArbImage.getBitmapSdcard(this, data);
                bmpCard1 = bmp;
                if (bmp != null) {
                    imageCard1.setImageBitmap(bmpCard1);
                    findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
                    // A fresh GUID is made before saveImage1 because saveImage1 uses companyGUID
                    // as the key of the stored image.
                    companyGUID = Global.newGuid();
                    saveImage1();
                }
            }

            if (requestCode == 11 && resultCode == RESULT_OK) {
                // Below KitKat the method returns here and the picked tree is not recorded.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    return;
                }
                Uri uriTree = data.getData();
                // The tree URI string is stored through setDocumentSDCard and shown in place of
                // the directory path set in startSettingComponent.
                setDocumentSDCard(uriTree.toString());
                TextView textPathFile=findViewById(R.id.textPathFile);
                textPathFile.setText(uriTree.toString());
            }

            if (requestCode == 12 && resultCode == RESULT_OK) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    return;
                }
                Uri uriTree = data.getData();
                // The external-storage grant is recorded the same way as the SD card one, through
                // setDocumentExternal.
                setDocumentExternal(uriTree.toString());
                TextView textPathFile=findViewById(R.id.textPathFile);
                textPathFile.setText(uriTree.toString());
            }

        }catch (Exception ex){
            Global.addError("Acc657",ex);
        }
    }

    /**
     * Shows the stored image for the given key, or the placeholder card when loading gives null.
     * The delete control is shown only alongside a real image. Clearing bmpCard1 means a later
     * saveImage1 call saves nothing until a new image is picked.
     */
    private void loadImage1(String _fileName) {
        try {
            Bitmap bmp = ArbDbSdcard.loadImageSystem(_fileName);
            if (bmp == null) {
                imageCard1.setImageResource(R.drawable.arb_db_image_card);
                findViewById(R.id.linearDeleteImage).setVisibility(View.GONE);
            } else {
                imageCard1.setImageBitmap(bmp);
                findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
            }
            bmpCard1 = null;
        } catch (Exception ex) {
            // Load failures are logged under Acc658 and leave the current image on screen.
            Global.addError("Acc658", ex);
        }
    }

    private void saveImage1() {
        try {
            if(bmpCard1!=null) {
                // Any size other than exactly 500 by 250 is resized to that size. For example, a
                // 1000 by 500 pick is stored at 500 by 250.
                if ((bmpCard1.getWidth() != 500) || (bmpCard1.getHeight() != 250)) {
                    bmpCard1 = ArbImage.getResizedBitmap(bmpCard1, 500, 250);
                }
                ArbDbSdcard.saveImageSystem(bmpCard1, companyGUID);
            }
        } catch (Exception ex) {
            Global.addError("Acc660", ex);
        }
    }

    /**
     * Removes the image stored under the current companyGUID, then sets companyGUID to the fixed
     * zero GUID. image_click then loads that same GUID to reset the view.
     */
    private void deleteImage1() {
        try {
            ArbDbSdcard.deleteImage(companyGUID);
            companyGUID = "00000000-0000-0000-0000-000000000000";
        } catch (Exception ex){
            Global.addError("Acc661", ex);
        }
    }

    /**
     * Tags 1 and 0 let the single image_click class tell the image from the delete button. The
     * hint text gains the required 500*250 size on a new line. Picking and deleting are wired only
     * when the main database type is SQLite2 or MySQL. Otherwise the delete button is hidden and
     * the image is only displayed.
     */
    private void setImageCompany() {
        imageCard1 = findViewById(R.id.imageCard);
        imageCard1.setTag(1);
        TextView textCardImage = findViewById(R.id.textCardImage);
        textCardImage.setText(textCardImage.getText().toString() + "\n" + "500*250");

        ImageView imageDeleteImage = findViewById(R.id.imageDeleteImage);
        imageDeleteImage.setTag(0);

        if (Global.getTypeMain() == ArbSQLClass.TypeSQL.SQLite2 ||
                Global.getTypeMain() == ArbSQLClass.TypeSQL.MySQL) {
            imageCard1.setOnClickListener(new image_click());
            imageDeleteImage.setOnClickListener(new image_click());
        } else {
            imageDeleteImage.setVisibility(View.GONE);
        }
        loadImage1(companyGUID);
    }

    /**
     * Tag 1 opens the file manager, and the picked result returns as request code 5. Tag 0 deletes
     * the stored image and reloads with the zero GUID, which shows the placeholder when no image
     * is stored under it.
     */
    private class image_click implements View.OnClickListener{
        public void onClick(View v) {
            int index = (int) v.getTag();
            if (index == 1) {
                Global.openFileManger(SettingGeneral.this);
            } else if (index == 0) {
                deleteImage1();
                loadImage1("00000000-0000-0000-0000-000000000000");
            }
        }
    }

    /**
     * Runs a backup at once with the current checkbox states for server and one-file backup, not
     * the saved values.
     */
    public void clickAutoBackup(View v)
    {
        try {
            AppBackupAuto.excuteBackup(this, checkServerBackup.isChecked(), checkOneBackup.isChecked(), true);
        } catch (Exception ex){
            Global.addError("Acc458",ex);
        }
    }

    /**
     * Asks the user for a document tree. The answer arrives in onActivityResult as request code 12
     * and is stored as the external document location.
     */
    public void clickDocumentExternal(View v)
    {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(intent, 12);
        } catch (Exception ex){
            Global.addError("Acc458",ex);
        }
    }

    /**
     * Same picker as clickDocumentExternal, but request code 11 stores the result as the SD card
     * document location.
     */
    public void clickDocumentSDCard(View v)
    {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(intent, 11);
        } catch (Exception ex){
            Global.addError("Acc458",ex);
        }
    }

    // Long click reveals the hidden parts section
    public class parts_click implements View.OnLongClickListener {
        /**
         * Returning true consumes the long press. The hidden section stays visible for the rest of
         * this screen's life.
         */
        public boolean onLongClick(View v) {
            try {
                findViewById(R.id.layoutPartHide).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                Global.addError("Acc655", ex);
            }
            return true;
        }
    }
}
