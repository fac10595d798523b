/*
 * Shows a change-password dialog for the signed-in user and hands the entered passwords back
 * through a listener. The constructor inflates the layout, wires OK and Cancel, and fills the user
 * label from the global settings. A caller must register with SetChangePasswordListener before a
 * click for the result to be delivered.
 */
package com.soldaro.jacket;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class dlgChangePassword extends Dialog
{
	public interface interfacedlgChangePassword
	{
		public abstract void OnOptionClick(int iRetVal, String szOldPassword, String szNewPassword);
	}
	
	interfacedlgChangePassword idcp = null;
	Button btnOK, btnCancel;
	TextView tvUserId;
	EditText etOldPassword, etNewPassword, etConfirm;
	
	public dlgChangePassword(Context context)
	{
		super(context);
		setContentView(R.layout.dlg_change_password);

		etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etConfirm = (EditText) findViewById(R.id.etConfirm);

		btnOK = (Button)findViewById(R.id.btnOk);
		btnOK.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String szOldPassword = etOldPassword.getText().toString();
				String szNewPassword = etNewPassword.getText().toString();
				String szConfirm = etConfirm.getText().toString();

				// The match is exact and case-sensitive, with no trimming, so two empty fields
				// count as equal. The old password is not checked here, only passed on.
				if (szNewPassword.equals(szConfirm))
				{
					// 1 is the only result code this dialog sends; Cancel closes without calling
					// the listener.
					OnClickFired(1, szOldPassword, szNewPassword);
					closeDialog();
				}
				else
				{
					Toast t = Toast.makeText(getContext(), "Wrong password confirm", Toast.LENGTH_LONG);
					t.show();
				}
			}
		});
		
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeDialog();
			}
		});
		
		tvUserId = (TextView) findViewById(R.id.tvUserId);
		tvUserId.setText(clsGlobalSettings.m_szUserID);
	}
	
	public void SetChangePasswordListener(interfacedlgChangePassword idcp)
	{
		this.idcp = idcp;
	}
	
	protected void OnClickFired(int iRetVal, String szOldPassword, String szNewPassword)
	{
		if (idcp != null)
			idcp.OnOptionClick(iRetVal, szOldPassword, szNewPassword);
	}
	
	public void closeDialog()
	{
		dismiss();
	}
}
