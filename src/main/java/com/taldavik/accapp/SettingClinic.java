/*
 * Settings screen for the clinic's contact details, specialization and doctor name, stored in
 * fields inherited from Setting. onCreate binds six text fields, and setSettingComponent then
 * fills them from those fields. writeSettingComponent runs the inherited write first and then
 * copies each field's text back.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;

public class SettingClinic extends Setting {
    //----- clinic -------
    private ArbDBEditText editClinicEmail,editClinicMobile,editClinicPhone,editSpecialization,editClinicAddress,editDoctorName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_clinic);
        try {
            ImageView imageMenu = findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new menu_click());
            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(R.string.clinic_setting);
            textTitle.setOnClickListener(new clear_mes_click());
            textTitle.setOnLongClickListener(new processor_click());
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);
            //------ clinic ------------------
            editClinicEmail = findViewById(R.id.editClinicEmail);
            editClinicMobile = findViewById(R.id.editClinicMobile);
            editClinicPhone = findViewById(R.id.editClinicPhone);
            editSpecialization = findViewById(R.id.editSpecialization);
            editClinicAddress = findViewById(R.id.editClinicAddress);
            editDoctorName = findViewById(R.id.editDoctorName);
            startSettingComponent();
            // Called after all six fields are found, because it calls setText on each one.
            setSettingComponent();
        }catch (Exception ex)
        {
            Global.addError("Acc330",ex);
        }
    }
    private void startSettingComponent()
    {
    }

    private void setSettingComponent() {
        editClinicEmail.setText(clinicEmail);
        editClinicMobile.setText(clinicMobile);
        editClinicPhone.setText(clinicPhone);
        editSpecialization.setText(specialization);
        editClinicAddress.setText(clinicAddress);
        editDoctorName.setText(doctorName);

    }

    @Override
    public void writeSettingComponent() {
        super.writeSettingComponent();
        try {
            // Fields are read in the same order they were set. If a read throws, Acc330 is logged
            // and the later fields keep their old values.
            clinicEmail = editClinicEmail.getStr();
            clinicMobile = editClinicMobile.getStr();
            clinicPhone = editClinicPhone.getStr();
            specialization = editSpecialization.getStr();
            clinicAddress = editClinicAddress.getStr();
            doctorName = editDoctorName.getStr();
        }catch (Exception ex)
        {
            Global.addError("Acc330",ex);
        }


    }
}
