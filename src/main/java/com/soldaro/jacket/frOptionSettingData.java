/*
 * Settings screen with three buttons: change password, reset the saved login and restore the
 * default quote list. A password change goes through a dialog and is sent by dmChgPsw. Its reply
 * is posted to hHandleChgPsw, which keeps the new password only when the reply flag is 'Y'. Both
 * resets write straight to the app's private shared preferences and confirm with a toast.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

public class frOptionSettingData extends Fragment {
	Button btnChgPsw;
	clsDataManager dmChgPsw;
	/**
	 * Holds the requested password from sending until the reply arrives, so only a confirmed
	 * change reaches clsGlobalSettings.m_szPassword. A second request before the reply overwrites
	 * it.
	 */
	String m_szNewPassword;
	
	Button btnResetUserIdPsw; 
	Button btnResetQuoteList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View Parent = inflater.inflate(R.layout.option_setting_data, container, false);
		
		btnChgPsw =(Button) Parent.findViewById(R.id.btnChgPsw);
		btnChgPsw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OnChangePassword();
			}
		});
		
		dmChgPsw = new clsDataManager(clsMessageComposer.ViewChangePassword, (short)0, 0);
		dmChgPsw.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() {
			public void OnUpdateData(int iUpdateType, Object objParam) {
				PutHandleMessageChgPsw(iUpdateType, objParam);
			}
		});

		btnResetUserIdPsw = (Button) Parent.findViewById(R.id.btnResetUserIdPassword);
		btnResetUserIdPsw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ResetUserIdPsw();
			}
		});
		
		btnResetQuoteList = (Button) Parent.findViewById(R.id.btnResetUserQuoteList);
		btnResetQuoteList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ResetUserQuoteList();
			}
		});
		
		return Parent;
	}
	
	/**
	 * Rebuilds the global quote list from each product whose status is 'A', 'S' or 'C' and whose
	 * Remote/SpotProduct flag is 'S', in product master order. It saves the list under the user id
	 * as codes joined by ']': codes X, Y and Z are stored as X]Y]Z, and no match stores an empty
	 * string.
	 */
	public void ResetUserQuoteList(){
		clsGlobalSettings.m_szQuotes.clear();
		
		String szQuotes = "";
		boolean bFirst = true; 
		for (int i=0; i < clsGlobalSettings.m_dtProductMaster.Count(); i++){
			clsDataTable.DataRow dr = clsGlobalSettings.m_dtProductMaster.GetDataRows(i);
			byte bStatus = (Byte)dr.GetData("ProductStatus");
			char chStatus = (char)bStatus;
			byte bSpot = (Byte)dr.GetData("Remote/SpotProduct");
			char chSpot = (char)bSpot;
			
			if ( (chStatus == 'A' || chStatus == 'S' || chStatus == 'C') && 
				 chSpot == 'S'){
				clsGlobalSettings.m_szQuotes.add((String)dr.GetData("ProductCode")); 
				
				if (bFirst) {
					szQuotes = (String)dr.GetData("ProductCode");
					bFirst = false; 
				} else {
					szQuotes = szQuotes + "]" + (String)dr.GetData("ProductCode");
				}
			}
		}
		
		SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("eFX", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(clsGlobalSettings.m_szUserID, szQuotes);
		editor.commit();

		Toast t = Toast.makeText(getActivity(), "Set quote list to default", Toast.LENGTH_LONG);
		t.show();
	}
	
	/**
	 * Blanks the saved user id and password keys. The in-memory values in clsGlobalSettings stay
	 * as they are.
	 */
	public void ResetUserIdPsw() {
		SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("eFX", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("LastUserId", "");
		editor.putString("Password", "");
		editor.commit();

		Toast t = Toast.makeText(getActivity(), "Successfully reset User ID and Password", Toast.LENGTH_LONG);
		t.show();
	}

	public void OnChangePassword(){
		dlgChangePassword dlg = new dlgChangePassword(getActivity());
		dlg.setTitle("Change Password");
		dlg.SetChangePasswordListener(new dlgChangePassword.interfacedlgChangePassword() {
			public void OnOptionClick(int iRetVal,
					String szOldPassword, String szNewPassword) {
				if (iRetVal == 1){
					OnSendChangePassword(szOldPassword, szNewPassword);
				}
			}
		});
		dlg.show();
	}
	
	/**
	 * Both passwords are packed into 64-character arrays, and the request is keyed by broker code
	 * and user id joined with '_'.
	 */
	public void OnSendChangePassword(String szOldPassword, String szNewPassword){
		char[] chOld = clsGlobalSettings.StringToCharArray(szOldPassword, (short)64);
		char[] chNew = clsGlobalSettings.StringToCharArray(szNewPassword, (short)64);
		m_szNewPassword = szNewPassword;
		dmChgPsw.Init(new Object[] {clsGlobalSettings.m_szBrokerCode + "_" + clsGlobalSettings.m_szUserID}, 
				new Object[] {chOld, chNew}, false);
	}
	
	/**
	 * Only update type 1, a change-password reply, is acted on.
	 */
	Handler hHandleChgPsw = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			Object obj = msg.obj;
			switch (b.getInt("UPDATETYPE")){
			case 1:
				clsDataTable.DataRow dr = (clsDataTable.DataRow)obj;
				OnInitChangePassword(dr);
				break;
			}
		}
	};
	
	public void OnInitChangePassword(clsDataTable.DataRow drData){
		byte bFlag = (Byte)drData.GetData("ResultFlag");
		if ((char)bFlag == 'Y'){
			clsGlobalSettings.m_szPassword = m_szNewPassword;
			Toast t = Toast.makeText(getActivity(), "Success change password", Toast.LENGTH_LONG);
			t.show();
		}else{
			Toast t = Toast.makeText(getActivity(), "Failed to change password", Toast.LENGTH_LONG);
			t.show();
		}

	}
	
	public void PutHandleMessageChgPsw(int iUpdateType, Object objParam){
		Message msg = hHandleChgPsw.obtainMessage();
		msg.obj = objParam;
		Bundle b = new Bundle();
		b.putInt("UPDATETYPE", iUpdateType);
		msg.setData(b);
		hHandleChgPsw.sendMessage(msg);
	}
	
	@Override
	public void onDestroyView() {
		// Clears the change-password data manager when the view goes away.
		dmChgPsw.Clear();
		super.onDestroyView();
	}
	
}
