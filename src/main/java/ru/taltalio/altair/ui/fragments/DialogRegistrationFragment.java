/*
 * Shows a registration form in a dialog, checks its fields in a fixed order, and submits them
 * through a loader. registrationStart copies the form into fields, and onCreateLoader reads them
 * from there when restartLoader runs, so that copy must come first. A failed check opens an alert
 * that can clear the fields it concerns. A server error opens an alert that resets the form. On
 * success the user is saved and the host activity, which onAttach requires to implement
 * OnDialogRegistrationFragmentListener, is told through onRegResult.
 */
package ru.taltalio.altair.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltalio.altair.MainApplication;
import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.db.model.ErrorResult;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.ui.adapters.CityAdapter;
import ru.taltalio.altair.ui.helpers.Settings;
import ru.taltalio.altair.ui.loaders.RegistrationLoader;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.ui.utils.TextDisplayUtils;

/**
 * One instance handles both the dialog's button taps and the registration request's callbacks, so
 * the loader results come back to the same fragment that owns the form.
 */
public class DialogRegistrationFragment extends DialogFragment implements View.OnClickListener,LoaderManager.LoaderCallbacks<ResultData> {

    private EditText editLogin;
    private EditText editName;
    private EditText editEmail;
    private EditText editPassword;
    private EditText editConfirmPassword;
    private Spinner spinnerCity;
    TextView errorDescription;

    /**
     * A copy of the form taken in registrationStart after validation passes; onCreateLoader builds
     * the request from these values rather than from the views.
     */
    private String login;
    private String password;
    private String passConf;
    private String email;
    private String cityId;
    private String firstName;


    /**
     * Stays null until Settings reports it has loaded, then holds the list given to the spinner's
     * adapter.
     */
    private ArrayList<CityMy> cityList = null;
    private RelativeLayout layoutBar;
    private CityAdapter mAdapter;
    /**
     * Codes passed to showErrorDialog(int), each choosing a title, a message and which fields OK
     * clears; isFieldChecked produces only EMPTY, LOGIN2, FIRST_NAME, EMAIL, PSW and PSW_CO.
     */
    private static final int ERROR_NO = 0;
    private static final int ERROR_CODE_LOGIN = 1;
    private static final int ERROR_CODE_EMAIL = 2;
    private static final int ERROR_CODE_PSW = 3;
    private static final int ERROR_CODE_CITY = 4;
    private static final int ERROR_CODE_PSW_CO = 5;
    private static final int ERROR_CODE_EMPTY = 6;
    private static final int ERROR_CODE_LOGIN2 = 11;
    private static final int ERROR_CODE_FIRST_NAME = 12;

    /**
     * The host activity must implement this, because onAttach casts the activity to it.
     */
    public interface OnDialogRegistrationFragmentListener {
        public void onRegistrationResult(String result);
    }
    private OnDialogRegistrationFragmentListener mListener;

    @Override
    public void onStart() {
        super.onStart();
        setDialogWidth();
    }

    /**
     * Runs from onStart because the dialog window exists by then; for a 1080 px wide screen, 1080
     * * 0.9 = 972.0 and the compound assignment truncates it back to int 972, while the height
     * wraps the content.
     */
    private void setDialogWidth() {
        if (getDialog() != null) {
            int width = getResources().getDisplayMetrics().widthPixels;
            double scale = 0.9;
            width *= scale;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_registration, container, false);
        initDialogViews(view);
        // requestFeature must run before the dialog's content is set, which the framework does
        // after onCreateView returns, so this call stays inside onCreateView.
        initDialogParam();
        return view;
    }

    private void initDialogViews(View view) {
        editLogin = (EditText) view.findViewById(R.id.etDialogResLogin);
        editName = (EditText) view.findViewById(R.id.etDialogResName);
        editEmail = (EditText) view.findViewById(R.id.etDialogResEmail);
        editPassword = (EditText) view.findViewById(R.id.etDialogResPassword);
        editConfirmPassword = (EditText) view.findViewById(R.id.etDialogResPassConf);
        spinnerCity = (Spinner) view.findViewById(R.id.spDialogResCity);

        // Spinner setup waits for the Settings load callback, so the adapter is filled with the
        // city list from loaded settings.
        Settings.getInstance().load(MainApplication.getInstance(),new Settings.ISettingLoadListener() {
            @Override
            public void done() {
                initSpinner();
            }
        });

        layoutBar = (RelativeLayout) view.findViewById(R.id.rlDialogRegBar);

        errorDescription = (TextView) view.findViewById(R.id.tvErrorDescription);
        errorDescription.setVisibility(View.GONE);

        // All six buttons share this fragment's onClick, which dispatches on the view id.
        view.findViewById(R.id.imbtDialogResCloseDialog).setOnClickListener(this);
        view.findViewById(R.id.imbtDialogResTW).setOnClickListener(this);
        view.findViewById(R.id.imbtDialogResFB).setOnClickListener(this);
        view.findViewById(R.id.imbtDialogResVK).setOnClickListener(this);
        view.findViewById(R.id.imbtDialogResBack).setOnClickListener(this);
        view.findViewById(R.id.btDialogResEnter).setOnClickListener(this);

    }
    /**
     * Each call builds a new adapter and replaces the spinner's current one.
     */
    private void initSpinner() {
        mAdapter = new CityAdapter(getActivity());
        spinnerCity.setAdapter(mAdapter);
        cityList = Settings.getInstance().getCityList();
        mAdapter.setData(cityList);
    }
    private void initDialogParam() {
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
    public void onRegResult(String result){
        if (mListener != null) {
            mListener.onRegistrationResult(result);
        }
    }
    //Методы, относящиеся к проверке формы регистрации
    /*
        Проверка на совпадение паролей
        */
    public boolean isPasswordConfirm() {
        // compareTo returning 0 means exact, case-sensitive equality, the same result equals would
        // give.
        return (editPassword.getText().toString().compareTo(editConfirmPassword.getText().toString()) == 0);
    }

    /*
        Проверка полей на пустоту.
        Возвращаемое значение: true - хотя бы одно поле пустое
                                false - все поли заполнены
     */
    public boolean isSomeEditEmpty() {
        // The city spinner is not part of this check, only the five text fields.
        return (isEditEmpty(editLogin) || isEditEmpty(editName) || isEditEmpty(editEmail) || isEditEmpty(editPassword) || isEditEmpty(editConfirmPassword)  );
    }

    public boolean isLoginValid(){
        return TextDisplayUtils.isValidLogin(editLogin.getText().toString());
    }

    public boolean isFirstNameValid(){
        return TextDisplayUtils.isValidFirstName(editName.getText().toString());
    }

    public boolean isEmailValid(){
        return TextDisplayUtils.isValidEmail(editEmail.getText().toString());
    }

    public boolean isPasswordValid(){
        return TextDisplayUtils.isValidPsw(editPassword.getText().toString());
    }

    /**
     * Checks stop at the first failure, so only one error is shown at a time; for example, a valid
     * login and name with a bad email and mismatched passwords yields only ERROR_CODE_EMAIL.
     * Returns true, with no dialog, only when every check passes.
     */
    public boolean isFieldChecked() {
        int errorCode;

        if(!isSomeEditEmpty()) {

            if (isLoginValid()) {

                if (isFirstNameValid()) {

                    if (isEmailValid()) {

                        if (isPasswordValid()) {

                            if (isPasswordConfirm()) {

                                return true;

                            }else {

                                errorCode = ERROR_CODE_PSW_CO;

                            }

                        }else {

                            errorCode = ERROR_CODE_PSW;

                        }

                    }else {

                        errorCode = ERROR_CODE_EMAIL;

                    }

                }else {

                    errorCode = ERROR_CODE_FIRST_NAME;

                }

            }else {

                errorCode = ERROR_CODE_LOGIN2;

            }

        }else {

            errorCode = ERROR_CODE_EMPTY;

        }
        showErrorDialog(errorCode);
        return false;
    }

    public boolean isEditEmpty(EditText editText) {
        // A null Editable or zero-length text counts as empty; a field holding only spaces does
        // not.
        return (editText.getText() == null || editText.getText().toString().isEmpty());
    }

    /*
        Диалог с текстом ошибки
     */
    private void showErrorDialog(int errorType){
        // The OK listener clears only the fields tied to the failed check; both password errors
        // clear both password fields so they are typed again together, while EMPTY and CITY clear
        // nothing.
        String errorTitle = "";
        String errorText = "";
        DialogInterface.OnClickListener onClick = null;
        switch (errorType){
            case ERROR_CODE_LOGIN:
                errorText = getResources().getString(R.string.registartion_error_valid_login);
                errorTitle = "Ошибка имени";
                onClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editLogin.setText("");
                        dialog.dismiss();
                    }
                };
                break;

            case ERROR_CODE_EMAIL:
                errorText = getResources().getString(R.string.registartion_error_valid_email);
                errorTitle = "Ошибка email";
                onClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editEmail.setText("");
                        dialog.dismiss();
                    }
                };
                break;

            case ERROR_CODE_PSW:
                errorText = getResources().getString(R.string.registartion_error_valid_password);
                errorTitle = "Ошибка пароля";
                onClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editPassword.setText("");
                        editConfirmPassword.setText("");
                        dialog.dismiss();
                    }
                };
                break;

            case ERROR_CODE_CITY:
                errorText = getResources().getString(R.string.registartion_error_valid_city);
                errorTitle = "Ошибка города";
                onClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                break;

            case ERROR_CODE_PSW_CO:
                errorText = getResources().getString(R.string.registartion_error_psw_confirm);
                errorTitle = "Ошибка пароля";
                onClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editPassword.setText("");
                        editConfirmPassword.setText("");
                        dialog.dismiss();
                    }
                };
                break;

            case ERROR_CODE_EMPTY:
                errorText = getResources().getString(R.string.registartion_error_empty);
                errorTitle = "Ошибка ввода";
                onClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                break;

            case ERROR_CODE_LOGIN2:
                errorText = getResources().getString(R.string.registartion_error_valid_login2);
                errorTitle = "Ошибка логина";
                onClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editLogin.setText("");
                        dialog.dismiss();
                    }
                };
                break;

            case ERROR_CODE_FIRST_NAME:
                errorText = getResources().getString(R.string.registration_error_valid_first_name);
                errorTitle = "Ошибка имени";
                onClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editName.setText("");
                        dialog.dismiss();
                    }
                };
                break;
        }
        // A code with no matching case reaches here with an empty title and message and a null
        // listener; a neutral button with a null listener still dismisses the alert.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNeutralButton("ОК", onClick);
        builder.setTitle(errorTitle);
        builder.setMessage(errorText);
        builder.create().show();
    }
    private void showErrorDialog(String errorText){
        // Used for server-side errors; OK resets the entire form, including the spinner back to
        // position 0.
        String errorTitle = "Ошибка";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNeutralButton("ОК",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editLogin.setText("");
                        editName.setText("");
                        editEmail.setText("");
                        editPassword.setText("");
                        editConfirmPassword.setText("");
                        spinnerCity.setSelection(0);
                        dialog.dismiss();
                    }
                });
        builder.setTitle(errorTitle);
        builder.setMessage(errorText);
        builder.create().show();
    }
    //конец
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails at attach time if the host does not implement the listener, and the
        // exception is rethrown with a message naming the activity.
        try {
            mListener = (OnDialogRegistrationFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onRegResult after detaching does nothing instead of calling a stale
        // activity.
        mListener = null;
    }

    //Методы загрузчика
    @Override
    public Loader<ResultData> onCreateLoader(int id, Bundle args) {
        // Called by LoaderManager when registrationStart restarts the loader, and passes the
        // copied values taken just before.
        return new RegistrationLoader(getActivity(), login,email,password,passConf,cityId,firstName);
    }

    @Override
    public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
        // A non-null ErrorResult means the request itself failed; its message and code go to the
        // string overload. Otherwise the result is cast to a JSONObject holding a "result" object.
        ErrorResult errorResult = data.getErrorResult();
        if (errorResult != null) {
            showErrorDialog(errorResult.getMsg() + " Код: " + errorResult.getCode() + ".");
        } else {
            JSONObject response = (JSONObject) data.getResult();
            JSONObject resultObj = response.optJSONObject("result");
            if(resultObj != null){
                // A missing "success" key counts as failure.
                boolean success = resultObj.optBoolean("success",false);
                if(success){
                    // When the response lacks fields, the user is saved with id 0, the submitted
                    // login and email, and an empty image.
                    int userId = resultObj.optInt("userId",0);
                    String lgn = resultObj.optString("login",login);
                    String eml = resultObj.optString("email",email);
                    String icn = resultObj.optString("image","");
                    TaltalioUser.saveCurrentUser(new TaltalioUser(userId,lgn,eml,icn));
                    // The host is told of success through onRegResult, which does nothing after
                    // detach.
                    onRegResult("action:Success [" + login + "," + password + "]");
                }
                else{
                    /*
                    Не удалось получить данные пользователя
                     */
                    JSONArray errors = response.optJSONArray("errors");
                    // Messages from the "errors" array are each followed by a newline; for
                    // example, "A" and "B" become "A\nB\n". If neither "errors" nor "error" is
                    // present, no alert is shown.
                    String errorString = "";
                    if(errors != null){
                        for (int i= 0; i<errors.length(); i++){
                            JSONObject error = errors.optJSONObject(i);
                            String msg = error.optString("msg");
                            errorString += msg + "\n";
                        }
                        showErrorDialog(errorString);
                    }
                    else{
                        JSONObject error = response.optJSONObject("error");
                        if(error != null){
                            String msg = error.optString("msg");
                            errorString += msg + "\n";
                            showErrorDialog(errorString);
                        }
                    }
                }
            }
        }
        // The progress bar is hidden on every path, including when "result" is absent.
        layoutBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<ResultData> loader) {
    }
    //конец
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbtDialogResTW:
                break;
            case R.id.imbtDialogResFB:
                break;
            case R.id.imbtDialogResVK:
                break;
            case R.id.imbtDialogResCloseDialog:
                // Close and Back both dismiss the dialog.
                getDialog().dismiss();
                break;
            case R.id.imbtDialogResBack:
                getDialog().dismiss();
                break;
            case R.id.btDialogResEnter:
                registrationStart();
                break;
            default:
                break;
        }
    }
    private void registrationStart() {
        // On failure isFieldChecked has already shown the error alert, so nothing more happens
        // here.
        if (isFieldChecked()) {

            login = editLogin.getText().toString();
            firstName = editName.getText().toString();
            email = editEmail.getText().toString();
            password = editPassword.getText().toString();
            passConf = editConfirmPassword.getText().toString();
            // The city id comes from CityMy's stored current city, not from the spinner's
            // selection.
            cityId = String.valueOf(CityMy.getCurrentCityId(getActivity().getApplicationContext()));

            // restartLoader replaces any earlier loader with this id, so the new copy of the form
            // is used, and forceLoad starts it at once; the bar stays visible until onLoadFinished
            // hides it.
            getActivity().getSupportLoaderManager().restartLoader(Constants.LOADER_REG_USER, null,this).forceLoad();
            layoutBar.setVisibility(View.VISIBLE);
        }
    }
}
