/*
 * Shows the back control of the account-edit screen and forwards a tap on it to the navigation
 * listener as the control's view id.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class frAccountEditNav extends Fragment
{
	clsNavListener nv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View Parent = inflater.inflate(R.layout.account_edit_navigator, container, false);
		TextView tvBack = (TextView) Parent.findViewById(R.id.tvAccEditBack);
		tvBack.setOnClickListener(new TextView.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ButtonClicked(R.id.tvAccEditBack);
			}
		});
		return Parent;
	}
	
	public void SetNavListener(clsNavListener nv)
	{
		this.nv = nv;
	}

	public void ButtonClicked(int id)
	{
		// Without a listener set through SetNavListener, the tap is ignored.
		if (nv != null)
			nv.OnButtonClicked(id);
	}
}
