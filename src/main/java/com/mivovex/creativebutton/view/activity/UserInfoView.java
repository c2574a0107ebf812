/*
 * Interface through which a presenter drives the user-profile editing screen. It pushes updated
 * field values (location, phone, sex, name, email, graduation, signature, avatar bitmap) and opens
 * or closes the picture, sex, city, message and simple edit dialogs. It fills the province and
 * city spinners, toggles a loading indicator and shows errors. The pull methods let the presenter
 * read back the current position, phone, name and signature.
 */
package com.mivovex.creativebutton.view.activity;

import android.graphics.Bitmap;
import android.text.InputFilter;
import android.widget.ArrayAdapter;

import com.mivovex.creativebutton.model.bean.UserInfo;

import org.json.JSONObject;

public interface UserInfoView {
    void showPictureDialog(int index);
    void updateLocationName(String name);
    void updatePhone(String phoneNum);
    void updateSex(int sex);
    void updateName(String name);
    void updateEmail(String email);
    void updateGraduation(String graduation);
    void updateSignature(String signature);
    void setUserInfo(UserInfo userInfo);
    void showMessageDialog(int index,String userInfo);
    void chageSimpleDialogBackground(int index);
    /**
     * Receives the adapter for the second spinner along with the JSON object passed beside it.
     */
    void setCspinner(ArrayAdapter<String> spinner,JSONObject jsonObject);
    void setPspinner(ArrayAdapter<String> spinner);
    /**
     * Opens the single-field edit dialog with its content, input filters, title resource and hint,
     * tagged by which view it edits.
     */
    void showUpdateSimpleDialog(int viewIndex, String content, InputFilter[] inputFilters, int diaLogTitle, String editTextHint, String userInfo);
    void chageMessageDialogBackground();
    void setPicture(Bitmap bitmap);
    void noHead();
    String getPosition();
    String spinnerClike(int index);
    void request_success(String json);
    String getPhoneNum();
    String getName();
    String getSignature();
    void invalid();
    void closeCityDialog();
    void closeSimpleDialog();
    void closeMessageDialog();
    void showSexDialog(int which);
    void showCityDialog();
    void runLoading();
    void closeLoading();
    void errorToast(String str);
    void notLoginViewState();
}
