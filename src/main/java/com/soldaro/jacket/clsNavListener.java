/*
 * Callback interface that receives user actions: table rows, navigation button IDs, account
 * choices, product actions and position requests.
 */
package com.soldaro.jacket;

public interface clsNavListener {
    void OnOrderClicked(clsDataTable.DataRow row);
    void OnButtonClicked(int button);
    void OnChooseAccClicked(String accID);
    void OnOrderFormClicked(String prdctID);
    void OnAddQuoteClicked(String prdctID);
    void OnOpenPositionClicked(String prdctID, int volume, char buyOrSell);
    void OnQuoteClicked(String prdctID);
}
