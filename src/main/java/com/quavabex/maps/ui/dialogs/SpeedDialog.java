/*
 * Lets the user pick one of five speed labels from a vertical list, reporting the choice through
 * one handler and a cancel through another. onCreate fills the labels, wires the RecyclerView to
 * its adapter and registers the dialog itself as both the item listener and the button listener. A
 * pick sends the label in a bundle under "SPEED" and then dismisses; cancel dismisses first and
 * then posts what 1.
 */
package com.quavabex.maps.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavabex.maps.R;
import com.quavabex.maps.ui.adapters.OnItemClickListener;
import com.quavabex.maps.ui.adapters.SpeedAdapter;

import java.util.ArrayList;

public class SpeedDialog extends Dialog implements View.OnClickListener, OnItemClickListener {
    private Handler cancelClicked, itemSelected;
    private Context context;
    private RecyclerView recList;

    /**
     * Filled in onCreate and read by onItemClick, so adapter positions map straight onto these
     * labels.
     */
    private ArrayList<String> allData = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private SpeedAdapter adapter;

    private TextView tvCancel;

    public SpeedDialog(Context context, Handler itemSelected, Handler cancelClicked) {
        super(context, R.style.DialogCustomTheme);
        this.context = context;
        this.itemSelected = itemSelected;
        this.cancelClicked = cancelClicked;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_speed_list);

        // Counts down from 5, giving "5X", "4X", "3X", "2X", "1X" in that order, so position 0 is
        // "5X".
        for (int i = 5; i > 0; i--) {
            allData.add(i + "X");
        }

        tvCancel = findViewById(R.id.btn_cancel);

        recList = findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(context);

        adapter = new SpeedAdapter(context, allData);
        // The list always holds the same five rows, which is what a fixed size assumes.
        recList.setHasFixedSize(true);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recList.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(this);

        recList.setAdapter(adapter);

        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: {
                dismiss();
                cancelClicked.sendEmptyMessage(1);
              break;
            }
        }
    }

    /**
     * position is the adapter position; for example, position 2 puts "3X" in the bundle. The
     * message's what is left at 0.
     */
    @Override
    public void onItemClick(View view, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("SPEED", allData.get(position));
        Message message = new Message();
        message.setData(bundle);
        itemSelected.sendMessage(message);

        dismiss();
    }
}
