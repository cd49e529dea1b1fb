/*
 * Dialog that shows a date string and reports the user's choice through CustomDialogListener. The
 * allow button sends 0, the deny button sends 1, and either button then closes the dialog.
 */
package com.PelmeRa.UCat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class allow_dialog extends Dialog {


    private String possible_date; // 날짜
    private CustomDialogListener customDialogListener;
    Context context;
    private static final int ALLOW = 0;
    private static final int NOT_ALLOW = 1;

    public allow_dialog(Context context, String possible_date) {
        super(context);
        this.context = context;
        this.possible_date = possible_date;
    }

    /**
     * Must be set before either button is tapped, because both click handlers call the listener
     * without a null check.
     */
    public void setDialogListener(CustomDialogListener customDialogListener) {
        this.customDialogListener = customDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing the title has to come before setContentView, because Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.allow_dialog);

        // A transparent window background lets only the layout's own drawing show, without the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Dialog 사이즈 조절 하기
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView mdate = findViewById(R.id.possibledate_txt);
        mdate.setText(possible_date);

        findViewById(R.id.allow_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 확인 눌렀을 시 ALLOW 보냄
                customDialogListener.onClicked(ALLOW);
                dismiss();
            }
        });

        findViewById(R.id.deny_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 취소 눌렀을 시 NOT_ALLOW 보냄
                customDialogListener.onClicked(NOT_ALLOW);
                dismiss();
            }
        });
    }

    public interface CustomDialogListener {
        void onClicked(int state);
    }

}
