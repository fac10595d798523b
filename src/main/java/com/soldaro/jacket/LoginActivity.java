/*
 * Runs the login screen of a trading client. On start it fills shared broker tables in
 * clsGlobalSettings, restores the last user id, password field, broker code and server type from
 * private preferences, and asks the message layer to open a socket. Login then runs in stages. The
 * button sends a load-balancer login, and later messages posted through PutHandleMessage trigger a
 * connect command, a main-server login, and finally either the switch to MainActivity or a forced
 * password change. Results arrive through two Handlers, so every reaction, including Toasts,
 * dialogs and activity changes, happens on the UI thread that created this activity.
 */
package com.soldaro.jacket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class LoginActivity extends Activity {

	/**
	 * Private preferences file, opened in Init. It holds LastUserId, Password, BrokerCode and
	 * ServerType. Init, ChangeActivity and the two selection dialogs all read or write through it.
	 */
	SharedPreferences pref;

	TextView tvVersion;
	TextView tvBrokerName;
	EditText etBrokerName;
	EditText etUserId;
	EditText etPassword;
	TextView tvServer;
	Button btnLogin;

	/**
	 * Data manager for the change-password view. Its updates are forwarded to hHandleChgPsw, so
	 * OnInitChangePassword runs on the UI thread.
	 */
	clsDataManager dmChgPsw;
	/**
	 * Holds the password sent in the last change request. OnInitChangePassword copies it into
	 * clsGlobalSettings.m_szPassword only when the server answers with success.
	 */
	String m_szNewPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		Init();
	}

	/**
	 * Builds all state the screen depends on, in order: the broker tables, the views and
	 * listeners, the stored preferences, the server-type label, and last the open-socket command.
	 * The socket request comes after m_Login is published and the listeners exist, so replies that
	 * arrive through PutHandleMessage find a ready screen.
	 */
	public void Init() {
		// Publishes this instance globally so code holding clsGlobalSettings can reach
		// PutHandleMessage and the other public methods.
		clsGlobalSettings.m_Login = LoginActivity.this;

		// Fills the name-to-code direction of the shared map. Both exchange entries map to the
		// same code 899, so a name lookup cannot tell the live view-only entry from the demo
		// entry.
		clsGlobalSettings.m_mapBrokerCode.put("PT Danareksa Futures", "001");
		clsGlobalSettings.m_mapBrokerCode.put("PT Equilibrium Komoditi Berjangka", "134");
		clsGlobalSettings.m_mapBrokerCode.put("PT Sentratama Investor Berjangka", "003");
		clsGlobalSettings.m_mapBrokerCode.put("PT Soegee Futures","004");
		clsGlobalSettings.m_mapBrokerCode.put("PT Starpeak Equity Futures","055");
		clsGlobalSettings.m_mapBrokerCode.put("PT Straits Futures Indonesia","135");
		clsGlobalSettings.m_mapBrokerCode.put("PT Rex Capital Futures","106");
		clsGlobalSettings.m_mapBrokerCode.put("PT Cayman Trust Futures","107");
		clsGlobalSettings.m_mapBrokerCode.put("PT Adhikarya Cipta Persada","111");
		clsGlobalSettings.m_mapBrokerCode.put("PT Buana Investment Global Futures","109");
		clsGlobalSettings.m_mapBrokerCode.put("PT Pandu Dana Utama Berjangka","118");
		clsGlobalSettings.m_mapBrokerCode.put("PT Central Asset Futures","122");
		clsGlobalSettings.m_mapBrokerCode.put("PT Jils Futures","123");
		clsGlobalSettings.m_mapBrokerCode.put("PT Sagafx Sentra Berjangka","126");
		clsGlobalSettings.m_mapBrokerCode.put("PT Harta International Investama","127");
		clsGlobalSettings.m_mapBrokerCode.put("PT Menara Mas Investindo","128");
		clsGlobalSettings.m_mapBrokerCode.put("PT Ong First Tradition Futures","129");
		clsGlobalSettings.m_mapBrokerCode.put("PT Pruton Mega Berjangka","130");
		clsGlobalSettings.m_mapBrokerCode.put("PT Mentari Mulia Berjangka","131");
		clsGlobalSettings.m_mapBrokerCode.put("PT Agrodana Futures","008");
		clsGlobalSettings.m_mapBrokerCode.put("PT Aperdi","078");
		clsGlobalSettings.m_mapBrokerCode.put("PT Garuda Berjangka","099");
		clsGlobalSettings.m_mapBrokerCode.put("PT Asia Trade Point Futures","110");
		clsGlobalSettings.m_mapBrokerCode.put("PT Askap Futures","010");
		clsGlobalSettings.m_mapBrokerCode.put("PT Artha Gading Futures","011");
		clsGlobalSettings.m_mapBrokerCode.put("PT Maxgain International Futures","015");
		clsGlobalSettings.m_mapBrokerCode.put("PT Piranti Jaya Artha Futures","083");
		clsGlobalSettings.m_mapBrokerCode.put("PT Janisia Investama","084");
		clsGlobalSettings.m_mapBrokerCode.put("PT Dea U-Trade Futures","085");
		clsGlobalSettings.m_mapBrokerCode.put("PT SLK Indonesia","088");
		clsGlobalSettings.m_mapBrokerCode.put("PT Axo Capital Futures","090");
		clsGlobalSettings.m_mapBrokerCode.put("PT Bimasakti Berjangka","092");
		clsGlobalSettings.m_mapBrokerCode.put("PT Bestprofit Futures","093");
		clsGlobalSettings.m_mapBrokerCode.put("PT Capital Megah Mandiri","077");
		clsGlobalSettings.m_mapBrokerCode.put("PT Central Capital Futures","098");
		clsGlobalSettings.m_mapBrokerCode.put("PT Century Investment Futures","063");
		clsGlobalSettings.m_mapBrokerCode.put("PT Cyber Futures","065");
		clsGlobalSettings.m_mapBrokerCode.put("PT Danagraha Futures","039");
		clsGlobalSettings.m_mapBrokerCode.put("PT Sarijaya Komoditi Berjangka","040");
		clsGlobalSettings.m_mapBrokerCode.put("PT Danpac Finansa Utama","069");
		clsGlobalSettings.m_mapBrokerCode.put("PT Equityworld Futures","100");
		clsGlobalSettings.m_mapBrokerCode.put("PT Quantum Futures","101");
		clsGlobalSettings.m_mapBrokerCode.put("PT Sarana Perdana Berjangka","102");
		clsGlobalSettings.m_mapBrokerCode.put("PT Eternity Futures","094");
		clsGlobalSettings.m_mapBrokerCode.put("PT Fortis Asia Futures","104");
		clsGlobalSettings.m_mapBrokerCode.put("PT First State Futures","060");
		clsGlobalSettings.m_mapBrokerCode.put("PT Fortune Channel Futures","061");
		clsGlobalSettings.m_mapBrokerCode.put("PT Danpac Futures","054");
		clsGlobalSettings.m_mapBrokerCode.put("PT Gatra Mega Berjangka","057");
		clsGlobalSettings.m_mapBrokerCode.put("PT Global Artha Futures","113");
		clsGlobalSettings.m_mapBrokerCode.put("PT Soegee Commodity","075");
		clsGlobalSettings.m_mapBrokerCode.put("PT Halim Mitradana International","035");
		clsGlobalSettings.m_mapBrokerCode.put("PT Harvest International Futures","068");
		clsGlobalSettings.m_mapBrokerCode.put("PT Indonesia Konsorsium Investama","087");
		clsGlobalSettings.m_mapBrokerCode.put("PT Indosukses Futures","038");
		clsGlobalSettings.m_mapBrokerCode.put("PT Inter Multiinvest Fortuna","079");
		clsGlobalSettings.m_mapBrokerCode.put("PT Inter Pan Pasifik Futures","066");
		clsGlobalSettings.m_mapBrokerCode.put("PT International Bussiness Futures","120");
		clsGlobalSettings.m_mapBrokerCode.put("PT International Mitra Futures","112");
		clsGlobalSettings.m_mapBrokerCode.put("PT Jalatama Artha Berjangka","005");
		clsGlobalSettings.m_mapBrokerCode.put("PT Jasa Mulia Forexindo","070");
		clsGlobalSettings.m_mapBrokerCode.put("PT Kontakperkasa Futures","036");
		clsGlobalSettings.m_mapBrokerCode.put("PT Magna Dana Investama Berjangka","116");
		clsGlobalSettings.m_mapBrokerCode.put("PT Mahadana Asta Berjangka","042");
		clsGlobalSettings.m_mapBrokerCode.put("PT Discovery Futures","044");
		clsGlobalSettings.m_mapBrokerCode.put("PT Masterpiece Futures","115");
		clsGlobalSettings.m_mapBrokerCode.put("PT Maxco Futures","058");
		clsGlobalSettings.m_mapBrokerCode.put("PT Graha Finesa Berjangka","059");
		clsGlobalSettings.m_mapBrokerCode.put("PT Megagrowth Futures","121");
		clsGlobalSettings.m_mapBrokerCode.put("PT Global Kapital Investama Berjangka","108");
		clsGlobalSettings.m_mapBrokerCode.put("PT Menara Mas Futures","089");
		clsGlobalSettings.m_mapBrokerCode.put("PT Midyou Aryacom Futures","097");
		clsGlobalSettings.m_mapBrokerCode.put("PT Millenium Penata Futures","051");
		clsGlobalSettings.m_mapBrokerCode.put("PT Surya Anugrah Mulya","080");
		clsGlobalSettings.m_mapBrokerCode.put("PT Monex Investindo Futures","052");
		clsGlobalSettings.m_mapBrokerCode.put("PT Nine Stars Futures","119");
		clsGlobalSettings.m_mapBrokerCode.put("PT Cerdas Indonesia Berjangka","105");
		clsGlobalSettings.m_mapBrokerCode.put("PT Pacific Duaribu Futures","016");
		clsGlobalSettings.m_mapBrokerCode.put("PT Pan Emperor","076");
		clsGlobalSettings.m_mapBrokerCode.put("PT Java Global Futures","124");
		clsGlobalSettings.m_mapBrokerCode.put("PT Platon Niaga Berjangka","014");
		clsGlobalSettings.m_mapBrokerCode.put("PT Premier Equity Futures","096");
		clsGlobalSettings.m_mapBrokerCode.put("PT Prima Tangguharta Futures","086");
		clsGlobalSettings.m_mapBrokerCode.put("PT Prolindo Buana Semesta","067");
		clsGlobalSettings.m_mapBrokerCode.put("PT Real Time Forex Indonesia","081");
		clsGlobalSettings.m_mapBrokerCode.put("PT Real Time Futures","053");
		clsGlobalSettings.m_mapBrokerCode.put("PT Reymount Futures","114");
		clsGlobalSettings.m_mapBrokerCode.put("PT Rifan Financindo Berjangka","012");
		clsGlobalSettings.m_mapBrokerCode.put("PT Royal Assetindo","073");
		clsGlobalSettings.m_mapBrokerCode.put("PT Magnum Consolidators Indonesia","074");
		clsGlobalSettings.m_mapBrokerCode.put("PT Royal Trust Futures","117");
		clsGlobalSettings.m_mapBrokerCode.put("PT Sentra Arta Maxima","082");
		clsGlobalSettings.m_mapBrokerCode.put("PT Sinar Mas Futures","103");
		clsGlobalSettings.m_mapBrokerCode.put("PT Solid Gold Berjangka","049");
		clsGlobalSettings.m_mapBrokerCode.put("PT Topgrowth Futures","056");
		clsGlobalSettings.m_mapBrokerCode.put("PT Trijaya Pratama Futures","062");
		clsGlobalSettings.m_mapBrokerCode.put("PT United Asia Futures","095");
		clsGlobalSettings.m_mapBrokerCode.put("PT Universal Futures","125");
		clsGlobalSettings.m_mapBrokerCode.put("PT Valbury Asia Futures","050");
		clsGlobalSettings.m_mapBrokerCode.put("PT Victory International Futures","091");
		clsGlobalSettings.m_mapBrokerCode.put("PT Kresna Investment Futures","064");
		clsGlobalSettings.m_mapBrokerCode.put("PT Finex Berjangka","133");
		clsGlobalSettings.m_mapBrokerCode.put("PT World Index Investment","071");
		clsGlobalSettings.m_mapBrokerCode.put("PT Maharatu Berjangka","132");
		clsGlobalSettings.m_mapBrokerCode.put("PT Phillip Futures","136");
		clsGlobalSettings.m_mapBrokerCode.put("DEMO JAKARTA FUTURES EXCHANGE", "899");
		clsGlobalSettings.m_mapBrokerCode.put("LIVE JAKARTA FUTURES EXCHANGE (View Only)", "899");
		
		clsGlobalSettings.m_mapBrokerCode.put("001","PT Danareksa Futures");
		clsGlobalSettings.m_mapBrokerCode.put("134","PT Equilibrium Komoditi Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("135","PT Straits Futures Indonesia");
		clsGlobalSettings.m_mapBrokerCode.put("003","PT Sentratama Investor Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("004","PT Soegee Futures");
		clsGlobalSettings.m_mapBrokerCode.put("055","PT Starpeak Equity Futures");
		clsGlobalSettings.m_mapBrokerCode.put("061","PT Fortune Channel Futures");
		clsGlobalSettings.m_mapBrokerCode.put("101","PT Quantum Futures");
		clsGlobalSettings.m_mapBrokerCode.put("102","PT Sarana Perdana Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("106","PT Rex Capital Futures");
		clsGlobalSettings.m_mapBrokerCode.put("109","PT Buana Investment Global Futures");
		clsGlobalSettings.m_mapBrokerCode.put("126","PT Sagafx Sentra Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("127","PT Harta International Investama");
		clsGlobalSettings.m_mapBrokerCode.put("128","PT Menara Mas Investindo");
		clsGlobalSettings.m_mapBrokerCode.put("129","PT Ong First Tradition Futures");
		clsGlobalSettings.m_mapBrokerCode.put("130","PT Pruton Mega Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("131","PT Mentari Mulia Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("008","PT Agrodana Futures");
		clsGlobalSettings.m_mapBrokerCode.put("078","PT Aperdi");
		clsGlobalSettings.m_mapBrokerCode.put("099","PT Garuda Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("110","PT Asia Trade Point Futures");
		clsGlobalSettings.m_mapBrokerCode.put("010","PT Askap Futures");
		clsGlobalSettings.m_mapBrokerCode.put("011","PT Artha Gading Futures");
		clsGlobalSettings.m_mapBrokerCode.put("090","PT Axo Capital Futures");
		clsGlobalSettings.m_mapBrokerCode.put("092","PT Bimasakti Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("093","PT Bestprofit Futures");
		clsGlobalSettings.m_mapBrokerCode.put("077","PT Capital Megah Mandiri");
		clsGlobalSettings.m_mapBrokerCode.put("098","PT Central Capital Futures");
		clsGlobalSettings.m_mapBrokerCode.put("063","PT Century Investment Futures");
		clsGlobalSettings.m_mapBrokerCode.put("065","PT Cyber Futures");
		clsGlobalSettings.m_mapBrokerCode.put("039","PT Danagraha Futures");
		clsGlobalSettings.m_mapBrokerCode.put("040","PT Sarijaya Komoditi Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("044","PT Discovery Futures");
		clsGlobalSettings.m_mapBrokerCode.put("069","PT Danpac Finansa Utama");
		clsGlobalSettings.m_mapBrokerCode.put("100","PT Equityworld Futures");
		clsGlobalSettings.m_mapBrokerCode.put("094","PT Eternity Futures");
		clsGlobalSettings.m_mapBrokerCode.put("104","PT Fortis Asia Futures");
		clsGlobalSettings.m_mapBrokerCode.put("059","PT Graha Finesa Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("060","PT First State Futures");
		clsGlobalSettings.m_mapBrokerCode.put("057","PT Gatra Mega Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("113","PT Global Artha Futures");
		clsGlobalSettings.m_mapBrokerCode.put("108","PT Global Kapital Investama Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("075","PT Soegee Commodity");
		clsGlobalSettings.m_mapBrokerCode.put("035","PT Halim Mitradana International");
		clsGlobalSettings.m_mapBrokerCode.put("068","PT Harvest International Futures");
		clsGlobalSettings.m_mapBrokerCode.put("087","PT Indonesia Konsorsium Investama");
		clsGlobalSettings.m_mapBrokerCode.put("038","PT Indosukses Futures");
		clsGlobalSettings.m_mapBrokerCode.put("079","PT Inter Multiinvest Fortuna");
		clsGlobalSettings.m_mapBrokerCode.put("066","PT Inter Pan Pasifik Futures");
		clsGlobalSettings.m_mapBrokerCode.put("120","PT International Bussiness Futures");
		clsGlobalSettings.m_mapBrokerCode.put("112","PT International Mitra Futures");
		clsGlobalSettings.m_mapBrokerCode.put("005","PT Jalatama Artha Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("070","PT Jasa Mulia Forexindo");
		clsGlobalSettings.m_mapBrokerCode.put("036","PT Kontakperkasa Futures");
		clsGlobalSettings.m_mapBrokerCode.put("115","PT Masterpiece Futures");
		clsGlobalSettings.m_mapBrokerCode.put("116","PT Magna Dana Investama Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("042","PT Mahadana Asta Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("058","PT Maxco Futures");
		clsGlobalSettings.m_mapBrokerCode.put("121","PT Megagrowth Futures");
		clsGlobalSettings.m_mapBrokerCode.put("089","PT Menara Mas Futures");
		clsGlobalSettings.m_mapBrokerCode.put("097","PT Midyou Aryacom Futures");
		clsGlobalSettings.m_mapBrokerCode.put("051","PT Millenium Penata Futures");
		clsGlobalSettings.m_mapBrokerCode.put("080","PT Surya Anugrah Mulya");
		clsGlobalSettings.m_mapBrokerCode.put("052","PT Monex Investindo Futures");
		clsGlobalSettings.m_mapBrokerCode.put("107","PT Cayman Trust Futures");
		clsGlobalSettings.m_mapBrokerCode.put("111","PT Adhikarya Cipta Persada");
		clsGlobalSettings.m_mapBrokerCode.put("118","PT Pandu Dana Utama Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("119","PT Nine Stars Futures");
		clsGlobalSettings.m_mapBrokerCode.put("105","PT Cerdas Indonesia Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("016","PT Pacific Duaribu Futures");
		clsGlobalSettings.m_mapBrokerCode.put("076","PT Pan Emperor");
		clsGlobalSettings.m_mapBrokerCode.put("122","PT Central Asset Futures");
		clsGlobalSettings.m_mapBrokerCode.put("123","PT Jils Futures");
		clsGlobalSettings.m_mapBrokerCode.put("124","PT Java Global Futures");
		clsGlobalSettings.m_mapBrokerCode.put("014","PT Platon Niaga Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("015","PT Maxgain International Futures");
		clsGlobalSettings.m_mapBrokerCode.put("096","PT Premier Equity Futures");
		clsGlobalSettings.m_mapBrokerCode.put("086","PT Prima Tangguharta Futures");
		clsGlobalSettings.m_mapBrokerCode.put("067","PT Prolindo Buana Semesta");
		clsGlobalSettings.m_mapBrokerCode.put("081","PT Real Time Forex Indonesia");
		clsGlobalSettings.m_mapBrokerCode.put("053","PT Real Time Futures");
		clsGlobalSettings.m_mapBrokerCode.put("054","PT Danpac Futures");
		clsGlobalSettings.m_mapBrokerCode.put("114","PT Reymount Futures");
		clsGlobalSettings.m_mapBrokerCode.put("012","PT Rifan Financindo Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("073","PT Royal Assetindo");
		clsGlobalSettings.m_mapBrokerCode.put("074","PT Magnum Consolidators Indonesia");
		clsGlobalSettings.m_mapBrokerCode.put("117","PT Royal Trust Futures");
		clsGlobalSettings.m_mapBrokerCode.put("082","PT Sentra Arta Maxima");
		clsGlobalSettings.m_mapBrokerCode.put("083","PT Piranti Jaya Artha Futures");		
		clsGlobalSettings.m_mapBrokerCode.put("084","PT Janisia Investama");
		clsGlobalSettings.m_mapBrokerCode.put("085","PT Dea U-Trade Futures");
		clsGlobalSettings.m_mapBrokerCode.put("088","PT SLK Indonesia");
		clsGlobalSettings.m_mapBrokerCode.put("103","PT Sinar Mas Futures");
		clsGlobalSettings.m_mapBrokerCode.put("049","PT Solid Gold Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("056","PT Topgrowth Futures");
		clsGlobalSettings.m_mapBrokerCode.put("062","PT Trijaya Pratama Futures");
		clsGlobalSettings.m_mapBrokerCode.put("095","PT United Asia Futures");
		clsGlobalSettings.m_mapBrokerCode.put("125","PT Universal Futures");
		clsGlobalSettings.m_mapBrokerCode.put("050","PT Valbury Asia Futures");
		clsGlobalSettings.m_mapBrokerCode.put("091","PT Victory International Futures");
		clsGlobalSettings.m_mapBrokerCode.put("064","PT Kresna Investment Futures");		
		clsGlobalSettings.m_mapBrokerCode.put("133","PT Finex Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("071","PT World Index Investment");
		clsGlobalSettings.m_mapBrokerCode.put("132","PT Maharatu Berjangka");
		clsGlobalSettings.m_mapBrokerCode.put("136","PT Phillip Futures");
		clsGlobalSettings.m_mapBrokerCode.put("899", "DEMO JAKARTA FUTURES EXCHANGE");

		// Ordered list of selectable broker names, mostly alphabetical. The exchange entry is
		// added last and is swapped between its live and demo forms depending on the server type.
		clsGlobalSettings.m_vBrokerCode.add("PT Adhikarya Cipta Persada");
		clsGlobalSettings.m_vBrokerCode.add("PT Agrodana Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Aperdi");
		clsGlobalSettings.m_vBrokerCode.add("PT Artha Gading Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Asia Trade Point Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Askap Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Axo Capital Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Bestprofit Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Bimasakti Berjangka");
		clsGlobalSettings.m_vBrokerCode.add("PT Buana Investment Global Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Capital Megah Mandiri");
		clsGlobalSettings.m_vBrokerCode.add("PT Cayman Trust Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Central Asset Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Central Capital Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Century Investment Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Cerdas Indonesia Berjangka");
		clsGlobalSettings.m_vBrokerCode.add("PT Cyber Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Danagraha Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Danareksa Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Danpac Finansa Utama");
		clsGlobalSettings.m_vBrokerCode.add("PT Danpac Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Dea U-Trade Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Discovery Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Equilibrium Komoditi Berjangka");
		clsGlobalSettings.m_vBrokerCode.add("PT Equityworld Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Eternity Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Finex Berjangka");
		clsGlobalSettings.m_vBrokerCode.add("PT First State Futures");		
		clsGlobalSettings.m_vBrokerCode.add("PT Fortis Asia Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Fortune Channel Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Garuda Berjangka");
		clsGlobalSettings.m_vBrokerCode.add("PT Gatra Mega Berjangka");
		clsGlobalSettings.m_vBrokerCode.add("PT Global Artha Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Graha Finesa Berjangka");			
		clsGlobalSettings.m_vBrokerCode.add("PT Halim Mitradana International");
		clsGlobalSettings.m_vBrokerCode.add("PT Harta International Investama");
		clsGlobalSettings.m_vBrokerCode.add("PT Harvest International Futures");		
		clsGlobalSettings.m_vBrokerCode.add("PT Java Global Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Indonesia Konsorsium Investama");
		clsGlobalSettings.m_vBrokerCode.add("PT Indosukses Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Inter Multiinvest Fortuna");
		clsGlobalSettings.m_vBrokerCode.add("PT Inter Pan Pasifik Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT International Bussiness Futures");		
		clsGlobalSettings.m_vBrokerCode.add("PT International Mitra Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Jalatama Artha Berjangka");
		clsGlobalSettings.m_vBrokerCode.add("PT Janisia Investama");
		clsGlobalSettings.m_vBrokerCode.add("PT Jasa Mulia Forexindo");
		clsGlobalSettings.m_vBrokerCode.add("PT Jils Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Kontakperkasa Futures");		
		clsGlobalSettings.m_vBrokerCode.add("PT Kresna Investment Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Magna Dana Investama Berjangka");
		clsGlobalSettings.m_vBrokerCode.add("PT Magnum Consolidators Indonesia");
		clsGlobalSettings.m_vBrokerCode.add("PT Mahadana Asta Berjangka");		
		clsGlobalSettings.m_vBrokerCode.add("PT Maharatu Berjangka");
		clsGlobalSettings.m_vBrokerCode.add("PT Masterpiece Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Maxco Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Maxgain International Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Megagrowth Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Global Kapital Investama Berjangka");		
		clsGlobalSettings.m_vBrokerCode.add("PT Menara Mas Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Menara Mas Investindo");
		clsGlobalSettings.m_vBrokerCode.add("PT Mentari Mulia Berjangka");		
		clsGlobalSettings.m_vBrokerCode.add("PT Midyou Aryacom Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Millenium Penata Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Monex Investindo Futures");	
		clsGlobalSettings.m_vBrokerCode.add("PT Nine Stars Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Ong First Tradition Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Pacific Duaribu Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Pan Emperor");
		clsGlobalSettings.m_vBrokerCode.add("PT Pandu Dana Utama Berjangka");		
		clsGlobalSettings.m_vBrokerCode.add("PT Phillip Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Piranti Jaya Artha Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Platon Niaga Berjangka");
		clsGlobalSettings.m_vBrokerCode.add("PT Premier Equity Futures");		
		clsGlobalSettings.m_vBrokerCode.add("PT Prima Tangguharta Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Prolindo Buana Semesta");
		clsGlobalSettings.m_vBrokerCode.add("PT Pruton Mega Berjangka");
		clsGlobalSettings.m_vBrokerCode.add("PT Quantum Futures");

		clsGlobalSettings.m_vBrokerCode.add("PT Real Time Forex Indonesia");
		clsGlobalSettings.m_vBrokerCode.add("PT Real Time Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Rex Capital Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Reymount Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Rifan Financindo Berjangka");		
		clsGlobalSettings.m_vBrokerCode.add("PT Royal Assetindo");
		clsGlobalSettings.m_vBrokerCode.add("PT Royal Trust Futures");		
		clsGlobalSettings.m_vBrokerCode.add("PT Sagafx Sentra Berjangka");
		clsGlobalSettings.m_vBrokerCode.add("PT Sarana Perdana Berjangka");
		clsGlobalSettings.m_vBrokerCode.add("PT Sarijaya Komoditi Berjangka");		
		clsGlobalSettings.m_vBrokerCode.add("PT Sentra Arta Maxima");
		clsGlobalSettings.m_vBrokerCode.add("PT Sentratama Investor Berjangka");
		clsGlobalSettings.m_vBrokerCode.add("PT Sinar Mas Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT SLK Indonesia");				
		clsGlobalSettings.m_vBrokerCode.add("PT Soegee Commodity");
		clsGlobalSettings.m_vBrokerCode.add("PT Soegee Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Solid Gold Berjangka");
		clsGlobalSettings.m_vBrokerCode.add("PT Starpeak Equity Futures");		
		clsGlobalSettings.m_vBrokerCode.add("PT Straits Futures Indonesia");
		clsGlobalSettings.m_vBrokerCode.add("PT Surya Anugrah Mulya");
		clsGlobalSettings.m_vBrokerCode.add("PT Topgrowth Futures");		
		clsGlobalSettings.m_vBrokerCode.add("PT Trijaya Pratama Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT United Asia Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Universal Futures");				
		clsGlobalSettings.m_vBrokerCode.add("PT Valbury Asia Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT Victory International Futures");
		clsGlobalSettings.m_vBrokerCode.add("PT World Index Investment");

		clsGlobalSettings.m_vBrokerCode.add("LIVE JAKARTA FUTURES EXCHANGE (View Only)");

		tvVersion = (TextView) findViewById(R.id.tvVersion);
		tvVersion.setText(clsGlobalSettings.m_szClientVersion);

		etUserId = (EditText) findViewById(R.id.editUserId);
		// Forces the user id to upper case while typing
		etUserId.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable arg0) {
				// Calling setText below fires this watcher again. On that second pass the text
				// already equals its upper-case form, so the check stops the recursion. For
				// example, typing "ab" becomes "AB" once, and the nested call changes nothing.
				String s = arg0.toString();
				if (!s.equals(s.toUpperCase())) 
			    {
			      s = s.toUpperCase();
			      etUserId.setText(s);
			      // setText moves the cursor to the start, so it is put back at the end to let
			      // typing continue naturally.
			      etUserId.setSelection(etUserId.getText().length());
			    }
			}
		});

		etPassword = (EditText) findViewById(R.id.editPassword);

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the typed credentials into the globals and sends the first-stage login.
				// Later stages reuse those globals.
				LoginToLoadBalancing();
			}
		});

		// Change-password data manager. It is idle until OnSendChangePassword calls Init on it.
		dmChgPsw = new clsDataManager(clsMessageComposer.ViewChangePassword, (short)0, 0);
		dmChgPsw.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() {
			@Override
			public void OnUpdateData(final int iUpdateType, Object objParam) {
				PutHandleMessageChgPsw(iUpdateType, objParam);
			}
		});

		pref = getApplicationContext().getSharedPreferences("eFX", Context.MODE_PRIVATE);

		// On the first run the key is created empty. Later runs prefill the user id field with the
		// last one saved by ChangeActivity.
		if (!pref.contains("LastUserId")) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("LastUserId", "");
			editor.commit();
		} else {
			String szUserId = pref.getString("LastUserId","");
			etUserId.setText(szUserId);
		}
		// Same pattern for the password. ChangeActivity removes this key after a successful login,
		// so the next start writes it back as empty and the field stays blank.
		if (!pref.contains("Password")) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("Password", "");
			editor.commit();
		} else {
			String szPassword = pref.getString("Password","");
			etPassword.setText(szPassword);
		}
		if (pref.contains("BrokerCode")) {
			clsGlobalSettings.m_szBrokerCode = pref.getString("BrokerCode","063");
		}
		if (clsGlobalSettings.m_szBrokerCode.length() <= 0) {
			clsGlobalSettings.m_szBrokerCode = "063";
		}
		// Whatever was loaded above, the broker code used from here on is "899". Every login
		// message and the broker label below therefore use 899.
		clsGlobalSettings.m_szBrokerCode = "899";
		// Server type 1 means Live and 2 means Demo. The first run stores 1. Any other stored
		// value leaves the label at "Live" and the broker list unchanged.
		if (!pref.contains("ServerType")) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("ServerType", 1);
			editor.commit();
			clsGlobalSettings.m_iServerType = 1;
		} else {
			clsGlobalSettings.m_iServerType = pref.getInt("ServerType", 1);
		}
		Log.e("TRUS", "BROKER CODE = " + clsGlobalSettings.m_szBrokerCode);
		String szServerType = "Live";
		if (clsGlobalSettings.m_iServerType == 1) {
			szServerType = "Live";
		} else if (clsGlobalSettings.m_iServerType == 2) {
			szServerType = "Demo";
			// Demo mode swaps the exchange entry in the broker list so the selectable list matches
			// the environment.
			clsGlobalSettings.m_vBrokerCode.remove("LIVE JAKARTA FUTURES EXCHANGE (View Only)");
			clsGlobalSettings.m_vBrokerCode.add("DEMO JAKARTA FUTURES EXCHANGE");
		}
		tvServer = (TextView) findViewById(R.id.txtServer);
		// The server label is underlined and blue so it reads as a link. Tapping it opens the
		// environment chooser.
		SpannableString szSpan = new SpannableString(szServerType);
		szSpan.setSpan(new UnderlineSpan(), 0, szServerType.length(), 0);
		tvServer.setTextColor(Color.BLUE);
		tvServer.setText(szSpan);
		tvServer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OnChangeServer();
			}
		});

		tvBrokerName = (TextView) findViewById(R.id.tvBrokerName);
		etBrokerName = (EditText) findViewById(R.id.etBrokerName);
		SpannableString szSpan1;
		// Code 899 on the Live server is shown with the view-only label, because the reverse map
		// only knows the demo name for 899. For example, code 899 with server type 1 shows the
		// live label, while code 899 with server type 2 shows the demo name taken from the map.
		if (clsGlobalSettings.m_szBrokerCode.equals("899") && clsGlobalSettings.m_iServerType == 1) {
			szSpan1 = new SpannableString("LIVE JAKARTA FUTURES EXCHANGE (View Only)");
		} else {
			szSpan1 = new SpannableString(clsGlobalSettings.m_mapBrokerCode.get(clsGlobalSettings.m_szBrokerCode));
		}
		// The underline length comes from the map entry for the current code, not from szSpan1.
		// For 899 that is the demo name's length, whichever label was chosen above.
		szSpan1.setSpan(new UnderlineSpan(), 0, clsGlobalSettings.m_mapBrokerCode.get(clsGlobalSettings.m_szBrokerCode).length(), 0);
		etBrokerName.setText(szSpan1);
		etBrokerName.setTextColor(Color.BLUE);
		etBrokerName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OnChangeBroker();
			}
		});

		// Both broker views are hidden. GONE views take no clicks, so OnChangeBroker cannot be
		// reached from this screen while they stay hidden.
		etBrokerName.setVisibility(View.GONE);
		tvBrokerName.setVisibility(View.GONE);

		// Asks the message layer to open the socket. Connection progress comes back later as type
		// 1 messages in hHandle.
		clsGlobalSettings.PutMsgCommand(clsMessageComposer.MsgId(clsMessageComposer.MsgOpenSocket));
	}

	/**
	 * First step of login. It saves the typed user id and password in the globals so the
	 * main-server login in hHandle type 3 can resend them without the views. The server-side id is
	 * the broker code, an underscore and the typed id; for example, 899 and ABC give "899_ABC".
	 */
	public void LoginToLoadBalancing()
	{
		clsGlobalSettings.m_szUserID = etUserId.getText().toString();
		clsGlobalSettings.m_szPassword = etPassword.getText().toString();

		LoginToLoadBalancing(clsGlobalSettings.m_szBrokerCode + "_" + clsGlobalSettings.m_szUserID, clsGlobalSettings.m_szPassword);
	}

	public void LoginToLoadBalancing(String szUserID,String szPassword)
	{
		// Each field is converted with the width given in the short array: broker code 8, user id
		// 24, password 64, and so on. The objParam order below is the field order handed to
		// MsgLoginToLB.
		char[] chBrokerId = clsGlobalSettings.StringToCharArray(clsGlobalSettings.m_szBrokerCode, new short[]{ 8 });
		char[] chUserId = clsGlobalSettings.StringToCharArray(szUserID, new short[]{ 24 });
		char[] chPsw = clsGlobalSettings.StringToCharArray(szPassword, new short[]{ 64 });
		char[] chAppId = clsGlobalSettings.StringToCharArray("A", new short[]{ 1 });
		// Constant application ids sent with every load-balancer login. Only the broker code, user
		// id, password and client version vary.
		char[] chBrokerAppId = clsGlobalSettings.StringToCharArray("TEST", new short[]{ 8 });
		char[] chClientConnStatus = clsGlobalSettings.StringToCharArray("1", new short[]{ 1 });
		char[] chClientVersion = clsGlobalSettings.StringToCharArray(clsGlobalSettings.m_szClientVersion, new short[]{ 12 });

		Object[] objParam = {
			chBrokerId,
			chUserId,
			chPsw,
			chAppId,
			chBrokerAppId,
			chClientConnStatus,
			chClientVersion
		};

		// The message is queued, not sent and answered here. The outcome comes back through
		// PutHandleMessage as a type 2 or 3 message.
		clsGlobalSettings.PutMessageOut(clsMessageComposer.MsgLoginToLB(objParam, true));
	}

	/**
	 * Second-stage login, triggered by hHandle type 3. It mirrors the load-balancer login but adds
	 * a 40-wide chIpAddr field, filled from a constant string, and has no connection-status field.
	 * The objParam order is the field order handed to MsgLoginToSvr.
	 */
	public void LoginToMainServer(String szUserID,String szPassword)
	{
		char[] chBrokerId = clsGlobalSettings.StringToCharArray(clsGlobalSettings.m_szBrokerCode, new short[]{ 8 });
		char[] chUserId = clsGlobalSettings.StringToCharArray(szUserID, new short[]{ 24 });
		char[] chPsw = clsGlobalSettings.StringToCharArray(szPassword, new short[]{ 64 });
		char[] chIpAddr = clsGlobalSettings.StringToCharArray("192.168.2.100", new short[]{ 40 });
		char[] chAppId = clsGlobalSettings.StringToCharArray("A", new short[]{ 1 });
		char[] chBrokerAppId = clsGlobalSettings.StringToCharArray("TEST", new short[]{ 8 });
		char[] chClientVersion = clsGlobalSettings.StringToCharArray(clsGlobalSettings.m_szClientVersion, new short[]{ 12 });

		Object[] objParam = {
			chBrokerId,
			chUserId,
			chPsw,
			chIpAddr,
			chAppId,
			chBrokerAppId,
			chClientVersion
		};

		clsGlobalSettings.PutMessageOut(clsMessageComposer.MsgLoginToSvr(objParam, true));
	}

	/**
	 * Finishes a successful login. It remembers the user id, drops the stored password, clears the
	 * change-password manager, opens MainActivity, and finishes this screen so Back from the main
	 * screen does not return here.
	 */
	public void ChangeActivity()
	{
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("LastUserId", clsGlobalSettings.m_szUserID);
		// The password is not kept on the device; only the user id is remembered
		editor.remove("Password");
		// commit writes synchronously, so the saved user id is on disk before the activity
		// changes.
		editor.commit();

		dmChgPsw.Clear();
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Opens the password dialog. Only a return value of 1 sends a request; any other value closes
	 * the dialog with no server call.
	 */
	public void ChangePassword() {
		dlgChangePassword dlg = new dlgChangePassword(this);
		dlg.setTitle("Change Password");
		dlg.SetChangePasswordListener(new dlgChangePassword.interfacedlgChangePassword() {
			@Override
			public void OnOptionClick(int iRetVal, final String szOldPassword, final String szNewPassword) {
				if(iRetVal==1) {
					OnSendChangePassword(szOldPassword, szNewPassword);
				}
			}
		});
		dlg.show();
	}

	/**
	 * Both passwords are converted to 64-wide arrays, the same width as the login password field.
	 * The new password is kept so it can become the session password only after the server
	 * confirms the change.
	 */
	public void OnSendChangePassword(String szOldPassword, String szNewPassword) {
		char [] chOld=clsGlobalSettings.StringToCharArray(szOldPassword, (short) 64);
		char [] chNew=clsGlobalSettings.StringToCharArray(szNewPassword, (short) 64);
		m_szNewPassword = szNewPassword;
		// The first array is the key, the prefixed user id such as "899_ABC". The second array
		// holds the old and new passwords. Results return through the listener set in Init.
		dmChgPsw.Init(new Object[]{
			clsGlobalSettings.m_szBrokerCode + "_" + clsGlobalSettings.m_szUserID
		}, new Object[]{
			chOld,
			chNew
		}, false);
	}

	/**
	 * Handles the server's reply to a password change. ResultFlag must be stored as a Byte, or the
	 * unboxing cast throws. 'Y' counts as success and treats the user as logged in straight away,
	 * with no second login. Any other flag shows a failure toast and stays on this screen, so the
	 * user can retry.
	 */
	public void OnInitChangePassword(clsDataTable.DataRow drData)
	{
		byte bFlag = (Byte)drData.GetData("ResultFlag");

		if ((char)bFlag == 'Y')
		{
			Toast t = Toast.makeText(this, "Success change password", Toast.LENGTH_LONG);
			t.show();
			clsGlobalSettings.m_szPassword = m_szNewPassword;
			clsGlobalSettings.m_bLoggedIn = true;
			ChangeActivity();
		} else {
			Toast t = Toast.makeText(this, "Failed to change password", Toast.LENGTH_LONG);
			t.show();
		}
	}

	/**
	 * Handler for change-password updates. It is created with the activity instance, so it runs on
	 * the UI thread. Only update type 1, carrying a DataRow, is acted on; all other types are
	 * ignored.
	 */
	Handler hHandleChgPsw = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			Object obj = msg.obj;
			int iType = b.getInt("UPDATETYPE");
			switch(iType) {
				case 1:
				{
					clsDataTable.DataRow dr = (clsDataTable.DataRow)obj;
					OnInitChangePassword(dr);
				}
				break;
			}
		}
	};

	/**
	 * Packs the update type into the Bundle and the payload into msg.obj, then posts them to
	 * hHandleChgPsw, which unpacks them under the same "UPDATETYPE" key.
	 */
	public void PutHandleMessageChgPsw(final int iUpdateType, final Object objParam)
	{
		Message msg = hHandleChgPsw.obtainMessage();
		msg.obj = objParam;
		Bundle b = new Bundle();
		b.putInt("UPDATETYPE", iUpdateType);
		msg.setData(b);
		hHandleChgPsw.sendMessage(msg);
	}

	/**
	 * Public entry for connection and login results. Only types 1 to 3 are posted. Any other type
	 * is dropped silently, so a new type needs a case both here and in hHandle.
	 */
	public void PutHandleMessage(final int iType, final char chFlag, final String szText, final int iDuration)
	{
		switch (iType) {
		case 1:
		case 2:
		case 3:
			Message msg = hHandle.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("TYPE", iType);
			b.putString("TEXT", szText);
			b.putInt("DURATION", iDuration);
			b.putChar("FLAG", chFlag);
			msg.setData(b);
			hHandle.sendMessage(msg);
		}
	}

	/**
	 * Drives the login state machine on the UI thread. Type 1 reports the connection state, type 2
	 * the login result, and type 3 asks for the main-server login. The Bundle keys must match
	 * those written in PutHandleMessage.
	 */
	Handler hHandle = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			int iType = b.getInt("TYPE");
			String szReason = b.getString("TEXT");
			int iDuration = b.getInt("DURATION");
			char chFlag = b.getChar("FLAG");

			switch(iType)
			{
			case 1:
				// Connection flag '0' only shows the reason text. Flag '1' asks the message layer
				// to connect to the server. Any other flag does nothing.
				switch (chFlag) {
				case '0':
					ShowToast(szReason,iDuration);
					break;
				case '1':
					clsGlobalSettings.PutMsgCommand(clsMessageComposer.MsgId(clsMessageComposer.MsgConnectToServer));
					break;
				}
				break;
			case 2:
				// Login result: '1' logged in, 'A'/'B' password must be changed
				switch (chFlag) {
				case '1':
					clsGlobalSettings.m_bLoggedIn = true;
					ChangeActivity();
					break;
				// Both password-change codes show the server text first, then open the change
				// dialog. A successful change then logs in through OnInitChangePassword.
				case 'A':
					ShowToast(szReason, iDuration);
					ChangePassword();
					break;
				case 'B':
					ShowToast(szReason, iDuration);
					ChangePassword();
					break;
				// Every other login flag counts as a failure. It shows the server's text and
				// leaves the user on this screen.
				default:
					ShowToast(szReason, iDuration);
					break;
				}
				break;
			case 3:
				// Uses the globals saved in LoginToLoadBalancing, not the current field contents,
				// so edits made after pressing login are not sent.
				LoginToMainServer(clsGlobalSettings.m_szBrokerCode + "_" + clsGlobalSettings.m_szUserID, clsGlobalSettings.m_szPassword);
				break;
			}
		}
	};

	/**
	 * iDuration is passed straight to Toast.makeText, so callers should supply Toast.LENGTH_SHORT
	 * or LENGTH_LONG.
	 */
	public void ShowToast(String szText, int iDuration)
	{
		Toast dlg = Toast.makeText(this, szText, iDuration);
		dlg.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back opens a confirm dialog instead of the default action. super is not called for Back,
		// so the activity is not finished unless the user chooses Yes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
			alert.setTitle("JAFeTS Colt");
			alert.setMessage("Do you want to exit this application ?");	
			alert.setNeutralButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Ends the whole process, not just this activity.
					System.exit(0);
					arg0.dismiss();
				}
			});
			alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert.show(); 
			// Other keys fall through to the default handling below.
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Shows the broker chooser. The listener is attached after show(), and the callback supplies a
	 * broker code, not a name.
	 */
	public void OnChangeBroker() {
		dlgSelectBroker dlg = new dlgSelectBroker(this);
		dlg.setTitle("Broker List");
		dlg.show();
		dlg.SetSelectBrokerListener(new dlgSelectBroker.interfacedlgSelectBroker() {
			@Override
			public void OnClick(String szRetVal) {
				SpannableString szSpan;
				// Same label rule as in Init: code 899 on the Live server shows the view-only
				// name, and any other code shows its name from the reverse map. Here the underline
				// spans the whole label.
				if (szRetVal.equals("899") && clsGlobalSettings.m_iServerType == 1) {
					szSpan = new SpannableString("LIVE JAKARTA FUTURES EXCHANGE (View Only)");
				} else {
					szSpan = new SpannableString(clsGlobalSettings.m_mapBrokerCode.get(szRetVal));
				}
				szSpan.setSpan(new UnderlineSpan(), 0, szSpan.length(), 0);
				etBrokerName.setText(szSpan);
				etBrokerName.setTextColor(Color.BLUE);
				// Updates the session broker code used by the next login, and saves it under
				// BrokerCode so Init can read it on the next start.
				clsGlobalSettings.m_szBrokerCode = szRetVal;
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("BrokerCode", szRetVal);
				editor.commit();
			}
		});
	}

	/**
	 * Shows the environment chooser. The callback returns the label text, and only "Live" or
	 * "Demo" change the server type.
	 */
	public void OnChangeServer() {
		dlgSelectServer dlg = new dlgSelectServer(this);
		dlg.setTitle("Environment");
		dlg.show();
		dlg.SetSelectServerListener(new dlgSelectServer.interfacedlgSelectServer() {
			@Override
			public void OnClick(String szRetVal) {
				// The label shows the returned text even when it is neither "Live" nor "Demo".
				SpannableString szSpan = new SpannableString(szRetVal);
				szSpan.setSpan(new UnderlineSpan(), 0, szRetVal.length(), 0);
				tvServer.setText(szSpan);
				tvServer.setTextColor(Color.BLUE);
				// Live sets type 1 and puts the view-only exchange entry back in the broker list.
				// It then asks for a reconnect so the socket follows the new environment.
				if (szRetVal.equals("Live")) {
					clsGlobalSettings.m_iServerType = 1;
					clsGlobalSettings.m_vBrokerCode.remove("DEMO JAKARTA FUTURES EXCHANGE");
					clsGlobalSettings.m_vBrokerCode.add("LIVE JAKARTA FUTURES EXCHANGE (View Only)");
					Log.i("TRAS", clsGlobalSettings.m_iServerType + " " + clsGlobalSettings.m_szBrokerCode);
					clsGlobalSettings.PutMsgCommand(clsMessageComposer.MsgId(clsMessageComposer.MsgReconnect));
				} else if (szRetVal.equals("Demo")) {
					// Demo sets type 2 and swaps in the demo exchange entry, then reconnects in
					// the same way.
					clsGlobalSettings.m_iServerType = 2;
					clsGlobalSettings.m_vBrokerCode.remove("LIVE JAKARTA FUTURES EXCHANGE (View Only)");
					clsGlobalSettings.m_vBrokerCode.add("DEMO JAKARTA FUTURES EXCHANGE");
					clsGlobalSettings.PutMsgCommand(clsMessageComposer.MsgId(clsMessageComposer.MsgReconnect));
				}
				// The type is saved on every selection, so Init restores the last chosen
				// environment on the next start. An unrecognised label saves the unchanged type
				// and sends no reconnect.
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("ServerType", clsGlobalSettings.m_iServerType);
				editor.commit();
			}
		});
	}
}
