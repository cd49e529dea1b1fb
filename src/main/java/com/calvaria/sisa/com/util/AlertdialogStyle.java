/*
 * Custom dialog built from the custom_alertdialog layout with no title bar, holding a message view
 * and up to three buttons. casechoose turns the constructor's eight possible flag combinations
 * into codes 1 to 8, and shapeSetting hides buttons and sets weights for that code. Callers set
 * each button's label and click listener afterwards. A click runs only the given listener, so a
 * listener that should close the dialog must call dismiss() itself.
 */
package com.calvaria.sisa.com.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PelmeRa.UCat.R;

public class AlertdialogStyle extends Dialog{

    Context context;
    String message;
    boolean positive, negative, neutrual;

    TextView messageView;
    Button neutrualBtn,positiveBtn, negativeBtn;

    LinearLayout.LayoutParams size;

    /**
     * requestWindowFeature has to come before setContentView, because Android rejects window
     * features once content is set. The findViewById lookups then need the layout in place.
     */
    public AlertdialogStyle(Context context, String message, boolean positive, boolean negative, boolean neutrual) {
        super(context);
        this.context = context;
        this.message = message;
        this.positive = positive;
        this.negative = negative;
        this.neutrual = neutrual;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_alertdialog);

        messageView = (TextView)findViewById(R.id.messageView);
        neutrualBtn = (Button)findViewById(R.id.btnNeutrual);
        positiveBtn = (Button)findViewById(R.id.btnPositive);
        negativeBtn = (Button)findViewById(R.id.btnNegative);

        // Button labels are not set here; setPositiveBtn and the other setters supply them.
        messageView.setText(message);
        shapeSetting(casechoose());
    }

    /**
     * Same as the first constructor but without a message. message stays null and messageView
     * keeps the layout's own text until setMessage is called.
     */
    public AlertdialogStyle(Context context, boolean positive, boolean negative, boolean neutrual) {
        super(context);
        this.context = context;
        this.positive = positive;
        this.negative = negative;
        this.neutrual = neutrual;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_alertdialog);

        messageView = (TextView)findViewById(R.id.messageView);
        neutrualBtn = (Button)findViewById(R.id.btnNeutrual);
        positiveBtn = (Button)findViewById(R.id.btnPositive);
        negativeBtn = (Button)findViewById(R.id.btnNegative);

        shapeSetting(casechoose());
    }

    /**
     * Updates both the stored string and the visible view, so it also works after the dialog is
     * shown.
     */
    public void setMessage(String message){
        this.message = message;
        messageView.setText(message);
    }

    /**
     * setOnClickListener replaces any earlier listener on this button. Visibility stays as
     * shapeSetting left it.
     */
    public void setPositiveBtn(String name, android.view.View.OnClickListener listener){
        positiveBtn.setText(name);
        positiveBtn.setOnClickListener(listener);
    }

    public void setNegativeBtn(String name, android.view.View.OnClickListener listener){
        negativeBtn.setText(name);
        negativeBtn.setOnClickListener(listener);
    }

    public void setNeutrualBtn(String name, android.view.View.OnClickListener listener){
        neutrualBtn.setText(name);
        neutrualBtn.setOnClickListener(listener);
    }


    /**
     * The eight checks cover every combination of three booleans, so the final return 0 is never
     * reached. Example: (true, true, false) returns 2.
     */
    public int casechoose(){
        if(positive && negative && neutrual){ return 1; } // 모두보기
        if(positive && negative && !neutrual){return 2;} // pos , neg
        if(positive && !negative && neutrual){return 3;} // pos, neu
        if(positive && !negative && !neutrual){return 4;} // pos
        if(!positive && negative && neutrual){return 5;} // neg, neu
        if(!positive && !negative && neutrual){return 6;} // neu
        if(!positive && negative && !neutrual){return 7;} // neg
        if(!positive && !negative && !neutrual){return 8;} // 없음
        return 0;
    }

    /**
     * Edits the LayoutParams objects the buttons already hold, so new weights take effect when the
     * dialog is laid out, without a setLayoutParams call.
     */
    public void shapeSetting(int chnum){
        LinearLayout.LayoutParams positiveParam = (LinearLayout.LayoutParams)positiveBtn.getLayoutParams();
        LinearLayout.LayoutParams neutrualParam = (LinearLayout.LayoutParams)neutrualBtn.getLayoutParams();
        LinearLayout.LayoutParams negativeParam = (LinearLayout.LayoutParams)negativeBtn.getLayoutParams();
        switch (chnum){
            case 1:
                // Code 1 shows the neutral button and gives all three buttons weight 1, so they
                // split the row evenly.
                neutrualBtn.setVisibility(View.VISIBLE);
                positiveParam.weight = 1;
                neutrualParam.weight = 1;
                negativeParam.weight = 1;
                break;
            // Code 2 keeps the buttons as the layout inflated them.
            case 2:break;
            case 3:
                neutrualBtn.setVisibility(View.VISIBLE);
                negativeBtn.setVisibility(View.GONE);
                negativeParam.weight = 1.5f;
                break;
            case 4: // pos
                negativeBtn.setVisibility(View.GONE);
                break;
            case 5: //neg,neu
                positiveBtn.setVisibility(View.GONE);
                neutrualBtn.setVisibility(View.VISIBLE);
                negativeParam.weight = 1.5f;
                break;
            case 6: //neu
                positiveBtn.setVisibility(View.GONE);
                negativeBtn.setVisibility(View.GONE);
                neutrualBtn.setVisibility(View.VISIBLE);
                negativeParam.weight = 1.5f; 
                break;
            case 7: //neg
                positiveBtn.setVisibility(View.GONE);
                break;
            // Code 8 hides the positive and negative buttons; the neutral button is not touched
            // here.
            case 8:
                positiveBtn.setVisibility(View.GONE);
                negativeBtn.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
