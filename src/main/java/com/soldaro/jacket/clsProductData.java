/*
 * A fragment that shows a live product price table. onCreateView builds a bold header row, then
 * creates a data manager whose listener hands each row change to PutMessageHandle. That method
 * posts it to hHandle, which appends a new TableRow for update type 1 and rewrites an existing one
 * for type 2. Each data row's id is the position of its primary key in dm.dtData, and each cell's
 * id is its column id, so UpdateTableLayout can find a row and refill its cells. SetTextSize has
 * to run before InitTableHeader, because the header reads fHeaderSize.
 */
package com.soldaro.jacket;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class clsProductData extends Fragment {

    TableLayout tbl;
    boolean bUpdating = false;
    /**
     * These default sizes are replaced by SetTextSize in onCreateView before any row is built.
     */
    float fHeaderSize = 30f;
    float fRowSize = 20f;
    int white = Color.parseColor("#FFFFFF");
    /**
     * Orange marks the code column; red, green and yellow show whether the last price is below,
     * above or equal to the previous price.
     */
    int orange = Color.rgb(255, 102, 0);
    int red = Color.rgb(255, 0, 0);
    int green = Color.rgb(0, 255, 0);
    int yellow = Color.rgb(255, 255, 0);

    /**
     * Created in onCreateView and cleared in onDestroyView; its dtData supplies the primary key
     * and the row positions that link table rows to data.
     */
    clsDataManager dm;

    public clsProductData() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View Parent = inflater.inflate(R.layout.product_data, container, false);
        tbl = (TableLayout) Parent.findViewById(R.id.tblProductData);

        SetTextSize();
        InitTableHeader();

        // The manager is created after the header is added, so the header is always the table's
        // first child.
        dm = new clsDataManager(clsMessageComposer.ViewProductData, (short) 0, 0);
        // The listener does not touch views itself; it forwards each update through the handler,
        // so table changes run on the handler's thread.
        dm.SetOnUpdateDataListener(new clsDataManager.UpdateDataListener() {
            @Override
            public void OnUpdateData(int iUpdateType, Object objParam) {
                PutMessageHandle(iUpdateType, objParam);
            }
        });

        return Parent;
    }

    /**
     * getDimension returns pixels, so dividing by scaledDensity gives sp; for example, 30px at a
     * scaledDensity of 1.5 gives 20sp.
     */
    public void SetTextSize() {
        // setTextSize takes scaled points, so the pixel dimensions are scaled back
        fRowSize = getResources().getDimension(R.dimen.txt_code_size) / getResources().getDisplayMetrics().scaledDensity;
        fHeaderSize = getResources().getDimension(R.dimen.txt_header_size) / getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    public void onDestroyView() {
        // The manager and all rows, header included, are discarded here; the next onCreateView
        // rebuilds both.
        dm.Clear();
        tbl.removeAllViews();
        super.onDestroyView();
    }

    /**
     * Builds the cells in the fixed order Code, Prev, Last, Chg, Freq, Bid, Ask, Time to match the
     * header; UpdateTableLayout relies on Last and Chg sitting at indexes 2 and 3.
     */
    public void AddRowTableLayout(clsDataTable.DataRow dr) {
        Activity a = getActivity();
        // Returns without adding anything once the fragment is detached from its activity.
        if(a == null) return;

        TableRow newRow = new TableRow(getActivity());
        // The row id is the key's position in the data table, which is the value UpdateTableLayout
        // compares against when it looks for this row.
        newRow.setId(dm.dtData.GetPos(dr.GetData(dm.dtData.GetPrimaryKey().toString())));

        TextView txtCode = new TextView(getActivity());
        txtCode.setId(dr.GetColId("ProductCode"));
        txtCode.setText(dr.GetData("ProductCode") + " ");
        txtCode.setTextSize(fRowSize);
        txtCode.setTextColor(orange);
        newRow.addView(txtCode);

        TextView txtCode1 = new TextView(getActivity());
        txtCode1.setId(dr.GetColId("PreviousPrice"));
        txtCode1.setText(dr.GetData("PreviousPrice") + " ");
        txtCode1.setTextSize(fRowSize);
        txtCode1.setTextColor(white);
        txtCode1.setGravity(Gravity.RIGHT);
        newRow.addView(txtCode1);

        TextView txtCode2 = new TextView(getActivity());
        txtCode2.setId(dr.GetColId("LastPrice"));
        // The price columns must hold Double values, because casting an Object to double unboxes
        // it.
        double dPrev = (double) dr.GetData("PreviousPrice");
        // A LastPrice of 0 falls back to PreviousPrice. For example, prev 100 and last 0 show 100
        // in yellow, while last 105 shows in green.
        double dLast = ((double) dr.GetData("LastPrice")  == 0 ?
                (double) dr.GetData("PreviousPrice") : (double) dr.GetData("LastPrice"));
        txtCode2.setText(String.valueOf(dLast));
        txtCode2.setGravity(Gravity.RIGHT);
        txtCode2.setTextSize(fRowSize);
        txtCode2.setTextColor(dLast < dPrev ? red : dLast > dPrev ? green : yellow);
        newRow.addView(txtCode2);

        // The Chg cell gets no id, and UpdateTableLayout overwrites its text at index 3 whatever
        // the column lookup returns.
        TextView txtCode3 = new TextView(getActivity());
        dPrev = (double) dr.GetData("PreviousPrice");
        dLast = ((double) dr.GetData("LastPrice") == 0 ? (double) dr.GetData("PreviousPrice") : (double) dr.GetData("LastPrice"));
        // With prev 100 and last 105 this gives 5.0 in green; with no last price it gives 0.0 in
        // yellow.
        double dChg = dLast - dPrev;
        txtCode3.setText(String.valueOf(dChg));
        txtCode3.setTextColor(dChg < 0 ? red : dChg > 0 ? green : yellow);
        txtCode3.setGravity(Gravity.RIGHT);
        txtCode3.setTextSize(fRowSize);
        newRow.addView(txtCode3);

        TextView txtCode4 = new TextView(getActivity());
        txtCode4.setId(dr.GetColId("TotalFreq"));
        txtCode4.setText(dr.GetData("TotalFreq") + " ");
        txtCode4.setGravity(Gravity.RIGHT);
        txtCode4.setTextSize(fRowSize);
        txtCode4.setTextColor(white);
        newRow.addView(txtCode4);

        TextView txtCode5 = new TextView(getActivity());
        txtCode5.setId(dr.GetColId("BestBidPrice"));
        // A null bid shows as "0" without the trailing space that the other cells get.
        txtCode5.setText((dr.GetData("BestBidPrice") == null ? "0" : dr.GetData("BestBidPrice") + " "));
        txtCode5.setGravity(Gravity.RIGHT);
        txtCode5.setTextSize(fRowSize);
        txtCode5.setTextColor(white);
        newRow.addView(txtCode5);

        TextView txtCode6 = new TextView(getActivity());
        txtCode6.setId(dr.GetColId("BestOfferPrice"));
        txtCode6.setText((dr.GetData("BestOfferPrice") == null ? "0" : dr.GetData("BestOfferPrice") + " "));
        txtCode6.setGravity(Gravity.RIGHT);
        txtCode6.setTextSize(fRowSize);
        txtCode6.setTextColor(white);
        newRow.addView(txtCode6);

        TextView txtCode7 = new TextView(getActivity());
        txtCode7.setId(dr.GetColId("LastUpdateTime"));
        txtCode7.setText(dr.GetData("LastUpdateTime") + " ");
        txtCode7.setGravity(Gravity.RIGHT);
        txtCode7.setTextSize(fRowSize);
        txtCode7.setTextColor(white);
        newRow.addView(txtCode7);

        // New rows are appended in the order they arrive, below the header.
        tbl.addView(newRow);
    }

    /**
     * Finds the row whose id equals the position of dr's primary key, then refills every cell from
     * dr. If no row matches, for example because the row was never added, it does nothing.
     */
    public void UpdateTableLayout(clsDataTable.DataRow dr) {
        TableRow tr = null;
        for (int i = 0; i < tbl.getChildCount(); i++) {
            View vFind = tbl.getChildAt(i);
            // Children that are not TableRows are skipped. The header's id is the default NO_ID
            // (-1), and any negative position is rejected below, so the header never matches.
            if (!(vFind instanceof TableRow)) continue;

            // The key and its position are the same for every child; they are recomputed on each
            // pass of the loop.
            String szPrimaryKey = dm.dtData.GetPrimaryKey();
            if (szPrimaryKey.length() <= 0) continue;
            Object obj = dr.GetData(szPrimaryKey);
            if (obj == null) continue;

            int iPos = -1;
            // If the position lookup throws, the error is logged and this child is skipped, so the
            // update is dropped rather than crashing.
            try { iPos = dm.dtData.GetPos(obj); }
            catch(Exception e) { Log.e("TRAS", e + ""); }
            if(iPos < 0) continue;
            if (vFind.getId() == iPos) {
                tr = (TableRow) vFind;
                break;
            }
        }

        if (tr == null) return;
        for (int i = 0; i < tr.getChildCount(); i++) {
            // Every cell is assumed to be a TextView, as AddRowTableLayout builds it.
            TextView txt = (TextView) tr.getChildAt(i);
            // Each cell is refilled by looking up its own id as a column id, with null shown as
            // "0".
            txt.setText(dr.GetData(txt.getId()) == null ? "0" : dr.GetData(txt.getId()) + " ");

            // The Last and Chg cells are overwritten with the same fallback and colour rules as in
            // AddRowTableLayout, so their colours follow each new price.
            if (i == 2) {
                double dPrev = (double) dr.GetData("PreviousPrice");
                double dLast = ((double) dr.GetData("LastPrice") == 0 ?
                        (double) dr.GetData("PreviousPrice") : (double) dr.GetData("LastPrice"));
                txt.setText(String.valueOf(dLast));
                txt.setTextColor(dLast < dPrev ? red : dLast > dPrev ? green : yellow);
            }
            if (i == 3) {
                double dPrev = (double) dr.GetData("PreviousPrice");
                double dLast = ((double) dr.GetData("LastPrice") == 0 ? (double) dr.GetData("PreviousPrice") : (double) dr.GetData("LastPrice"));
                double dChg = dLast - dPrev;
                txt.setText(String.valueOf(dChg));
                txt.setTextColor(dChg < 0 ? red : dChg > 0 ? green : yellow);
            }
        }
    }

    /**
     * Created when the fragment is constructed, so messages are handled on that thread's looper.
     */
    Handler hHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            Object obj = msg.obj;
            // Type 1 adds a row and type 2 updates one; any other type is ignored.
            switch (b.getInt("UPDATETYPE")) {
                case 1: {
                    clsDataTable.DataRow dr = (clsDataTable.DataRow) obj;
                    AddRowTableLayout(dr);
                }
                break;
                case 2: {
                    // The flag stays true only while the update call runs, because the handler
                    // runs it synchronously.
                    bUpdating = true;
                    clsDataTable.DataRow dr = (clsDataTable.DataRow) obj;
                    UpdateTableLayout(dr);
                    bUpdating = false;
                }
                break;
            }
        }
    };

    /**
     * The row object travels in msg.obj and the update type in the data Bundle under "UPDATETYPE",
     * which is the key handleMessage reads.
     */
    public void PutMessageHandle(int iUpdateType, Object objParam) {
        Message msg = hHandle.obtainMessage();
        msg.obj = objParam;

        Bundle b = new Bundle();
        b.putInt("UPDATETYPE", iUpdateType);
        msg.setData(b);

        hHandle.sendMessage(msg);
    }

    /**
     * Builds one header row with bold, bordered cells and 10px of left padding, using fHeaderSize.
     * Its labels follow the same order as the data cells.
     */
    public void InitTableHeader(){
        TableRow newRow = new TableRow(getActivity());

        Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

        float size = fHeaderSize;

        TextView txtCode = new TextView(getActivity());
        txtCode.setText("Code ");
        txtCode.setTypeface(tf);
        txtCode.setTextSize(size);
        txtCode.setTextColor(white);
        txtCode.setBackgroundResource(R.drawable.tbl_border);
        // Only Code keeps the default left gravity; the other header cells are right-aligned like
        // their data cells.
        txtCode.setPadding(10,0,0,0);
        newRow.addView(txtCode);

        TextView txtCode1 = new TextView(getActivity());
        txtCode1.setText("Prev ");
        txtCode1.setGravity(Gravity.RIGHT);
        txtCode1.setTypeface(tf);
        txtCode1.setTextSize(size);
        txtCode1.setTextColor(white);
        txtCode1.setBackgroundResource(R.drawable.tbl_border);
        txtCode1.setPadding(10,0,0,0);
        newRow.addView(txtCode1);

        TextView txtCode2 = new TextView(getActivity());
        txtCode2.setText("Last ");
        txtCode2.setGravity(Gravity.RIGHT);
        txtCode2.setTypeface(tf);
        txtCode2.setTextSize(size);
        txtCode2.setTextColor(white);
        txtCode2.setBackgroundResource(R.drawable.tbl_border);
        txtCode2.setPadding(10,0,0,0);
        newRow.addView(txtCode2);

        TextView txtCode3 = new TextView(getActivity());
        txtCode3.setText("Chg ");
        txtCode3.setGravity(Gravity.RIGHT);
        txtCode3.setTypeface(tf);
        txtCode3.setTextSize(size);
        txtCode3.setTextColor(white);
        txtCode3.setBackgroundResource(R.drawable.tbl_border);
        txtCode3.setPadding(10,0,0,0);
        newRow.addView(txtCode3);

        TextView txtCode4 = new TextView(getActivity());
        txtCode4.setText("Freq ");
        txtCode4.setGravity(Gravity.RIGHT);
        txtCode4.setTypeface(tf);
        txtCode4.setTextSize(size);
        txtCode4.setTextColor(white);
        txtCode4.setBackgroundResource(R.drawable.tbl_border);
        txtCode4.setPadding(10,0,0,0);
        newRow.addView(txtCode4);

        TextView txtCode5 = new TextView(getActivity());
        txtCode5.setText("Bid ");
        txtCode5.setGravity(Gravity.RIGHT);
        txtCode5.setTypeface(tf);
        txtCode5.setTextSize(size);
        txtCode5.setTextColor(white);
        txtCode5.setBackgroundResource(R.drawable.tbl_border);
        txtCode5.setPadding(10,0,0,0);
        newRow.addView(txtCode5);

        TextView txtCode6 = new TextView(getActivity());
        txtCode6.setText("Ask ");
        txtCode6.setGravity(Gravity.RIGHT);
        txtCode6.setTypeface(tf);
        txtCode6.setTextSize(size);
        txtCode6.setTextColor(white);
        txtCode6.setBackgroundResource(R.drawable.tbl_border);
        txtCode6.setPadding(10,0,0,0);
        newRow.addView(txtCode6);

        TextView txtCode7 = new TextView(getActivity());
        txtCode7.setText("Time ");
        txtCode7.setGravity(Gravity.RIGHT);
        txtCode7.setTypeface(tf);
        txtCode7.setTextSize(size);
        txtCode7.setTextColor(white);
        txtCode7.setBackgroundResource(R.drawable.tbl_border);
        txtCode7.setPadding(10,0,0,0);
        newRow.addView(txtCode7);

        // This runs before any data row is added, so the header stays at the top of the table.
        tbl.addView(newRow);
    }
}
