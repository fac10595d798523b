/*
 * A fragment that shows five navigation buttons and passes each click to a registered listener.
 * onCreateView inflates the navigator layout, looks up each button and attaches a handler that
 * sends the button's resource ID to ButtonClicked, which calls OnButtonClicked. The listener is
 * read at click time, so SetNavListener may be called before or after the view is created.
 */
package com.soldaro.jacket;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class clsNavigator extends Fragment {

    Button quotesButton, chartButton, optionButton, logoutButton, accountButton;
    /**
     * Stays null until SetNavListener is called, and clicks before then are dropped.
     */
    clsNavListener navListener = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	View parent = inflater.inflate(R.layout.navigator, container, false);
        quotesButton = (Button) parent.findViewById(R.id.btnQuotes);
        // Each handler passes its own layout ID, so a listener tells the buttons apart by
        // comparing against R.id values.
        quotesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonClicked(R.id.btnQuotes);
            }
        });
        accountButton = (Button) parent.findViewById(R.id.btnAccount);
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonClicked(R.id.btnAccount);
            }
        });
        optionButton = (Button) parent.findViewById(R.id.btnOption);
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonClicked(R.id.btnOption);
            }
        });
        logoutButton = (Button) parent.findViewById(R.id.btnLogout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonClicked(R.id.btnLogout);
            }
        });
        chartButton = (Button) parent.findViewById(R.id.btnChart);
        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonClicked(R.id.btnChart);
            }
        });
        return parent;
    }
    public void SetNavListener(clsNavListener listener){
        navListener = listener;
    }
    /**
     * Public, so other code can raise the same event a button click would. It does nothing while
     * no listener is set.
     */
    public void ButtonClicked(int id){
        if (navListener != null)
            navListener.OnButtonClicked(id);
    }
}
