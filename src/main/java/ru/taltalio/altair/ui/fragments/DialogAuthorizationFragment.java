/*
 * Shows a login dialog that checks the typed login and password, sends them through
 * AutorizationLoader and reports the outcome to the host activity as a string. onCreateView finds
 * the views, writes any values kept by setEmailParam and setPasswordParam into the fields and
 * styles the dialog window. The enter button runs authStart, which validates the fields, copies
 * them into email and password and restarts the loader. onCreateLoader reads those two fields, and
 * onLoadFinished either saves the user and reports "action:Success" or shows the server's
 * messages. The host must implement OnDialogAuthorizationFragmentListener, which also receives
 * "action:Registration" from the registration link.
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

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ErrorResult;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.ui.loaders.AutorizationLoader;
import ru.taltalio.altair.ui.utils.Constants;
import ru.taltalio.altair.ui.utils.TextDisplayUtils;

public class DialogAuthorizationFragment extends DialogFragment implements
        View.OnClickListener, LoaderManager.LoaderCallbacks<ResultData>{


	/**
	 * ACTIVITY COMMUNICATION
	 */
	
	private OnDialogAuthorizationFragmentListener mListener;
	/**
	 * Receives plain action strings such as "action:Success" and "action:Registration".
	 */
	public interface OnDialogAuthorizationFragmentListener{
		public void onAuthorizationResult(String result);
	}

	private EditText 
			editEmail,
			editPassword;
	/**
	 * Progress bar shown while the loader runs and hidden when its result arrives.
	 */
	private RelativeLayout
			layoutBar;
	
	/**
	 * Read by onCreateLoader, so authStart sets them before it restarts the loader.
	 */
	private String
			email,
			password;

	
	/**
	 * Codes for showErrorDialog(int); only LOGIN2, PSW and EMPTY produce a message there.
	 */
	private static final int
			ERROR_NO = 0,
			ERROR_CODE_LOGIN = 1,
			ERROR_CODE_EMAIL = 2,
			ERROR_CODE_PSW = 3,
			ERROR_CODE_CITY = 4,
			ERROR_CODE_PSW_CO = 5,
			ERROR_CODE_EMPTY = 6,
			ERROR_CODE_LOGIN2 = 11;




	/**
	 * Kept for invalidate, which writes these values into the fields (also when the view is
	 * created). authStart overwrites them from the fields.
	 */
	public void setEmailParam(String str){
		email = str;
	}

	public void setPasswordParam(String str){
		password = str;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.fragment_dialog_authorization,
				container, false);

		// Order matters: invalidate needs the fields that initDialogViews looks up.
		initDialogViews(view);
		invalidate();
		initDialogParam(view);
		return view;
	}


	private void initDialogViews(View view){

		editEmail 		= (EditText) view.findViewById(R.id.etDialogAuthEmail);
		editPassword 	= (EditText) view.findViewById(R.id.etDialogAuthPassword);
		layoutBar       = (RelativeLayout) view.findViewById(R.id.rlDialogAuthBar);

		view.findViewById(R.id.imbtDialogAuthCloseDialog).setOnClickListener(this);
		view.findViewById(R.id.imbtDialogAuthTW)	.setOnClickListener(this);
		view.findViewById(R.id.imbtDialogAuthFB)	.setOnClickListener(this);
		view.findViewById(R.id.imbtDialogAuthVK)	.setOnClickListener(this);
		view.findViewById(R.id.tvDialogAuthGoToReg)    .setOnClickListener(this);
		view.findViewById(R.id.btDialogAuthEnter)        .setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		if(getDialog() != null){
			// The dialog takes 90% of the screen width (1080 px gives 972 px) and wraps its
			// content in height; this is set after super.onStart, which shows the dialog.
			int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.9);
			int height = WindowManager.LayoutParams.WRAP_CONTENT;
			getDialog().getWindow().setLayout(width, height);
		}
	
	}

	private void initDialogParam(View view){

		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
		// requestFeature is called here, before DialogFragment puts this view into the dialog,
		// since it must come before the dialog's content is set.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

	}


	/**
	 * True when either field has no text; a field holding only spaces counts as filled.
	 */
	public boolean isSomeEditEmpty(){
		return isEditEmpty(editEmail) ||
				isEditEmpty(editPassword) ;
	}

	public boolean isLoginValid(){
		return TextDisplayUtils.isValidLogin(editEmail.getText().toString());
	}

	public boolean isPasswordValid(){
		return TextDisplayUtils.isValidPsw(editPassword.getText().toString());
	}


	/**
	 * Checks for empty fields, then the login format, then the password format, and shows only the
	 * first failure; the login and password errors clear their own field when OK is pressed.
	 */
	public boolean isFieldChecked(){
		if(isSomeEditEmpty()){
			showErrorDialog(ERROR_CODE_EMPTY);
			return false;
		}
		if(!isLoginValid()){
			showErrorDialog(ERROR_CODE_LOGIN2);
			return false;
		}
		if(!isPasswordValid()){
			showErrorDialog(ERROR_CODE_PSW);
			return false;
		}
		return true;
	}

	public boolean isEditEmpty(EditText editText){
		return editText.getText()==null || editText.getText().toString().isEmpty();
	}

	/**
	 * Used for server errors; its OK clears both fields, so the user retypes the login and
	 * password.
	 */
	private void showErrorDialog(String errorText){

		String errorTitle = "Ошибка данных";

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setNeutralButton("ОК",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						editEmail.setText("");
						editPassword.setText("");
						dialog.dismiss();
					}
				});

		builder.setTitle(errorTitle);
		builder.setMessage(errorText);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Codes outside the three cases give a dialog with an empty title and text whose OK button
	 * only closes it.
	 */
	private void showErrorDialog(int errorType){
		String errorText = "";
		String errorTitle = "";
		DialogInterface.OnClickListener clickListener = null;

		switch(errorType){
			// internal error (validation error)
			case ERROR_CODE_LOGIN2: 
				errorText = getResources().getString(R.string.registartion_error_valid_login2);	
				errorTitle = "Ошибка логина";
				clickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						editEmail.setText("");
						dialog.dismiss();
					}
				}; 
			break;
			case ERROR_CODE_PSW: 
				errorText = getResources().getString(R.string.registartion_error_valid_password); 
				errorTitle = "Ошибка пароля";
				clickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						editPassword.setText("");
						dialog.dismiss();
					}
				}; 
			break;
			case ERROR_CODE_EMPTY:
				errorText = getResources().getString(R.string.registartion_error_empty);
				errorTitle = "Ошибка ввода";
				 clickListener = new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										}
		                            };
				break;

			default: break;
		}

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNeutralButton("ОК", clickListener);
        builder.setTitle(errorTitle);
        builder.setMessage(errorText);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
	}

	/**
	 * Does nothing once the fragment is detached, because onDetach clears mListener.
	 */
	public void onDialogResult(String result){
		if(mListener!=null){
			mListener.onAuthorizationResult(result);
		}
	}

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public DialogAuthorizationFragment(){}
	
	/**
	 * ACTIVITY COMMUNICATION
	 */
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try{
			mListener = (OnDialogAuthorizationFragmentListener) activity;
		}catch(ClassCastException e){
			throw new ClassCastException(activity.toString()+ " must implement OnDialogAuthorizationFragmentListener");
		}
	}

	@Override
	public void onDetach(){
		super.onDetach();
		mListener = null;
	}



	@Override
	public void onClick(View v){
		switch(v.getId()){
		
			case R.id.imbtDialogAuthCloseDialog: getDialog().dismiss(); break;
			// Registration is left to the host through the result string; this method does not
			// dismiss the dialog.
			case R.id.tvDialogAuthGoToReg: onDialogResult("action:Registration"); break;
			case R.id.btDialogAuthEnter: authStart(); break;
			default: break;
		}
	}

	private void authStart(){
		if(isFieldChecked()){
			email = editEmail.getText().toString();
			password = editPassword.getText().toString();
			// restartLoader makes a new AutorizationLoader on each tap, so repeated attempts use
			// the latest email and password; forceLoad starts it at once.
			getActivity().getSupportLoaderManager().restartLoader(Constants.LOADER_AUTH_USER, null, this).forceLoad();
			layoutBar.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public Loader<ResultData> onCreateLoader(int id, Bundle params) {
		return new AutorizationLoader(getActivity(), email, password);
	}

	@Override
	public void onLoadFinished(Loader<ResultData> loader, ResultData data) {
		// An ErrorResult from the loader is shown with its code, so the message "X" with code 5
		// gives "X Код: 5.".
		ErrorResult errorResult = data.getErrorResult();
		if(errorResult!=null){
						showErrorDialog(errorResult.getMsg() + " Код: " + errorResult.getCode() + ".");
					}else{
						 JSONObject response = (JSONObject) data.getResult();
						 JSONObject resultObj = response.optJSONObject("result");
						 if(resultObj!=null){
							 // Success needs "result.success" to be true; the login falls back to
							 // the typed email, userId to 0 and the image to an empty string.
							 boolean success = resultObj.optBoolean("success",false);
							 if(success){
								 int userId = resultObj.optInt("userId", 0);
								 String lgn = resultObj.optString("login",email);
								 String icn = resultObj.optString("image","");
								 TaltalioUser.saveCurrentUser(new TaltalioUser(userId,lgn, icn));
								 onDialogResult("action:Success");
							 }else{
								 // Server messages are joined one per line, so errors
								 // [{msg:A},{msg:B}] show A and B on separate lines. Without
								 // "errors" a single "error" object is used, and when neither is
								 // present, or "result" is missing, no dialog appears.
								 JSONArray errors = response.optJSONArray("errors");
								 String errorString = "";
								 if(errors!=null){
									 for(int i=0;i<errors.length();i++){
										 String msg = errors.optJSONObject(i).optString("msg");
										 errorString+=msg+"\n";
									 }
									 showErrorDialog(errorString);
								 }else{
									 JSONObject error = response.optJSONObject("error");
									 if(error!=null){
										 String msg = error.optString("msg");
										 errorString+=msg+"\n";
										 showErrorDialog(errorString);
									 }
								 }


							 }
						 }
					}
				// Runs on every outcome, so the progress bar that authStart shows is always hidden
				// here.
				layoutBar.setVisibility(View.GONE);

	}

	@Override
	public void onLoaderReset(Loader<ResultData> loader) {
	}

	public void invalidate(){
		// Before onCreateView the fields are null, and the catch makes this call do nothing;
		// onCreateView calls it again once the fields exist.
		try{
			editEmail.setText(email);
			editPassword.setText(password);
		}catch(NullPointerException e){

		}
	}


}
