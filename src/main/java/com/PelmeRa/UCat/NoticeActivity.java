/*
 * Shows the site's notice list in a WebView, with a bottom row of buttons that return home or
 * switch to the test or Q&A screens. onCreate calls initControl to wire the controls, then
 * showNoticePage hides the WebView, posts a message that shows a spinner, and starts the load.
 * When a page finishes, onPageFinished posts a delayed message that dismisses the spinner and
 * reveals the WebView. Three Handlers queue dialog work on the main thread, and finishActivity
 * cancels their pending messages and releases views and dialogs before each exit. The result code
 * tells the caller how the screen was left: fail by default or after an error alert, OK for back
 * or home, move when another screen was opened.
 */
package com.PelmeRa.UCat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PelmeRa.UCat.values.Variable;
import com.PelmeRa.UCat.values.stScreenItemInfo;
import com.PelmeRa.UCat.views.BaseActivity;
import com.calvaria.sisa.com.util.modGlobal;

import java.util.Locale;

/**
 * Notice Screen Class(공지사항)
 */
public class NoticeActivity extends BaseActivity{

    private ImageButton btnBackHome;
    private ImageButton btnHome;
    private ImageButton btnTest;
    private ImageButton btnQna;

    /**
     * Created in initControl and set to null in finishActivity, which is why closeProgressDialog
     * checks it before making it visible.
     */
    private WebView webviewNotice;

    /**
     * Kept as fields so finishActivity can dismiss whichever dialog is still showing.
     */
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView(R.layout.layout_notice);

        // Fail stays the result unless an exit path replaces it, so the caller sees failure if the
        // activity ends any other way.
        setResult( Variable.RESULT_FAIL );

        try {
            initControl();
            showNoticePage();
        } catch( Exception e ) {
            // Any setup exception becomes an alert whose OK button closes the screen with the fail
            // result. An exception here could be a missing view, a short screen item list or a
            // null New field. The new Message keeps what at 0, so finishActivity's
            // removeMessages(0) can still cancel it before it is handled.
            Message msg = new Message();
            msg.obj = getString( R.string.alert14 );
            hShowAlertDialog.sendMessage( msg );
        }
    }

    @Override
    public void onBackPressed() {
        // Cleanup runs first, then OK replaces the default fail result before finish.
        finishActivity();
        setResult( Variable.RESULT_OK );
        finish();
    }

    /**
     * Method to finish NoticeActivity
     */
    private void finishActivity() {
        try {
            // Every message sent to these Handlers in this class uses what 0. These calls
            // therefore drop any queued show, close or alert request before it can touch a
            // released view or dialog.
            hShowProgressDialog.removeMessages(0);
            hCloseProgressDialog.removeMessages(0);
            hShowAlertDialog.removeMessages( 0 );

            btnBackHome = null;
            btnHome = null;
            btnTest = null;
            btnQna = null;

            // The null checks make a second call harmless, since every exit path calls this
            // method.
            if( webviewNotice != null ) {
                webviewNotice.freeMemory();
            }
            webviewNotice = null;

            // Dismissing a dialog that is still showing before finish keeps its window from
            // outliving the activity.
            if( progressDialog != null && progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }
            progressDialog = null;

            if( alertDialog != null && alertDialog.isShowing() ) {
                alertDialog.dismiss();
            }
            alertDialog = null;

            System.gc();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Method for initializing component
     */
    private void initControl() throws Exception {

        TextView textTitle = (TextView) findViewById(R.id.textTitle_notice);
        // The shared typeface is optional; without it the title keeps the layout's font.
        if( Variable.fontTypeface != null ) textTitle.setTypeface( Variable.fontTypeface );

        btnBackHome = (ImageButton)findViewById( R.id.btnBackHome_notice );
        // Back and home do the same thing: clean up and finish with OK.
        btnBackHome.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
                setResult(Variable.RESULT_OK);
                finish();
            }
        } );

        btnHome = (ImageButton)findViewById( R.id.btnItemHome_notice );
        btnHome.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
                setResult( Variable.RESULT_OK );
                finish();
            }
        } );

        btnTest = (ImageButton)findViewById( R.id.btnItemTest_notice );
        btnTest.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTest();
            }
        } );

        // This button gets no listener on this screen; only its background may change.
        ImageButton btnNofice = (ImageButton)findViewById( R.id.btnItemNotice_notice );
        // Index 1 of screenItems is read as the notice entry and index 2 as the Q&A entry. A value
        // of "1" after trim in any of the three New fields picks the highlighted selector. A null
        // field throws here and ends up in onCreate's catch.
        stScreenItemInfo infoNotice = Variable.mainScreenInfo.screenItems.get( 1 );
        if( "1".equals( infoNotice.msgItem1New.trim() ) ||
                "1".equals( infoNotice.msgItem2New.trim() ) ||
                "1".equals( infoNotice.msgItem3New.trim() ) ) {
            btnNofice.setBackgroundResource( R.drawable.selector_btn_main_item_notice_new );
        }

        btnQna = (ImageButton)findViewById( R.id.btnItemQna_notice );
        btnQna.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startQna();
            }
        } );
        stScreenItemInfo infoQna = Variable.mainScreenInfo.screenItems.get( 2 );
        if( "1".equals( infoQna.msgItem1New.trim() ) ||
                "1".equals( infoQna.msgItem2New.trim() ) ||
                "1".equals( infoQna.msgItem3New.trim() ) ) {
            btnQna.setBackgroundResource( R.drawable.selector_btn_main_item_qna_new );
        }

        int displayWidth = modGlobal.getDisplayWidth( this );
        // The WebView is 10 pixels wider than the display, with weight 1. For example, a
        // 1080-pixel display gives a width of 1090.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams( displayWidth+10, ViewGroup.LayoutParams.WRAP_CONTENT, 1 );

        webviewNotice = (WebView) findViewById( R.id.webviewNotice );
        webviewNotice.setLayoutParams( layoutParam );
        webviewNotice.getSettings().setJavaScriptEnabled( true );
        webviewNotice.getSettings().setAllowFileAccessFromFileURLs( false );
        webviewNotice.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String urlNewString) {
                if( !isSiteUrl( urlNewString ) ) { //Open external
                    Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( urlNewString ) );
                    try {
                        startActivity( intent );
                    } catch( ActivityNotFoundException e ) {
                        e.printStackTrace();
                    }
                } else {
                    view.loadUrl(urlNewString);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the first load shows a spinner, but each finished page posts a close.
                // Dismissing a dialog that is not showing does nothing, and the WebView just stays
                // visible.
                hCloseProgressDialog.sendEmptyMessageDelayed(0, 100);
            }
        });


    }

    /**
     * Accepts only http or https URLs whose host, lowercased with the root locale, is the site's
     * domain itself or ends with a dot followed by that domain. A host that merely ends with the
     * domain text without that dot fails. So does a URL with no host, such as a mailto link, which
     * is then opened outside the app. The root locale keeps case folding independent of the device
     * language.
     */
    private static boolean isSiteUrl( String url ) {
        Uri uri = Uri.parse( url );
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if( scheme == null || host == null ) return false;
        if( !"http".equalsIgnoreCase( scheme ) && !"https".equalsIgnoreCase( scheme ) ) return false;
        host = host.toLowerCase( Locale.ROOT );
        return host.equals( "learnsite.example" ) || host.endsWith( ".learnsite.example" );
    }

    /**
     * Method for display notice page
     */
    private void showNoticePage() {

        // curricode goes into the query string as it is.
        String curricode = Variable.userInfo.curricode;

        // The WebView stays invisible until closeProgressDialog reveals it after the page
        // finishes.
        webviewNotice.setVisibility( View.INVISIBLE );
        hShowProgressDialog.sendEmptyMessage( 0 );
        webviewNotice.loadUrl("https://www.learnsite.example/toeic/mobile/help/notice_list.asp?curricode=" + curricode);
    }

    /**
     * Method for starting MyStudyMainActivity
     */
    private void startTest() {

        // Index 0 is read as the test entry; if both of its message fields are empty, the tap does
        // nothing. An open state starts MyStudyMainActivity and this screen finishes with the move
        // result. Any other state shows a dialog that only closes itself.
        if( Variable.mainScreenInfo.screenItems.get( 0 ).msgItem1.equals( "" ) && Variable.mainScreenInfo.screenItems.get( 0 ).msgItem2.equals( "" ) ) {
            return;
        }

        if( Variable.mainScreenInfo.screenItems.get( 0 ).state.equals( stScreenItemInfo.SERVICE_OPEN ) ) {
            startActivityForResult(new Intent(this, MyStudyMainActivity.class), Variable.REQUEST_RESULT);

            finishActivity();
            setResult( Variable.RESULT_MOVE );
            finish();
        } else {
            showInfoDialog2( getString( R.string.alert79 ) );
        }
    }

    /**
     * Method for starting QnaActivity
     */
    private void startQna() {
        // The move result is set before cleanup here; setResult only records the code, so the
        // order against finishActivity does not change what the caller receives.
        startActivityForResult( new Intent( this, QnaActivity.class ), Variable.REQUEST_RESULT );
        setResult( Variable.RESULT_MOVE );
        finishActivity();
        finish();
    }

    /**
     * Method for showing progress dialog
     */
    private void showProgressDialog() {
        // Each call builds a new dialog. The field keeps only the latest one, which is what
        // closeProgressDialog and finishActivity dismiss. requestWindowFeature must come before
        // show.
        progressDialog = new ProgressDialog( this );
        progressDialog.setMessage( getString( R.string.alert74 ) );
        progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        progressDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        progressDialog.show();
    }

    /**
     * Method for closing progress dialog
     */
    private void closeProgressDialog() {
        if( progressDialog != null ) {
            progressDialog.dismiss();
        }
        if( webviewNotice != null ) {
            webviewNotice.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Method for showing alert dialog
     */
    private void showAlertDialog( String msg ) {
        // The dialog cannot be cancelled, so OK is the only way out, and it cleans up and finishes
        // with the fail result.
        alertDialog = new AlertDialog.Builder( this ).setPositiveButton( "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finishActivity();
                setResult( Variable.RESULT_FAIL );
                finish();
            }
        } ).create();

        alertDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        alertDialog.setCancelable( false );
        alertDialog.setMessage( msg );
        alertDialog.show();
    }

    private void showInfoDialog2( String msg ) {
        // A null listener means OK just dismisses the dialog and the screen stays open.
        alertDialog = new AlertDialog.Builder( this ).setPositiveButton( "OK", null ).create();
        alertDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        alertDialog.setCancelable( false );
        alertDialog.setMessage( msg );
        alertDialog.show();
    }

    //---------------------------------------------------------------------------
    // Handler for NoticeActivity Class
    //---------------------------------------------------------------------------
    private Handler hShowProgressDialog = new Handler() {
        // Created while the activity is constructed on the main thread, so handleMessage runs
        // there too.
        public void handleMessage( Message msg ) {
            showProgressDialog();
        }
    };

    private Handler hCloseProgressDialog = new Handler() {
        public void handleMessage( Message msg ) {
            closeProgressDialog();
        }
    };

    private Handler hShowAlertDialog = new Handler() {
        public void handleMessage( Message msg ) {
            // obj is the message text set in onCreate's catch block.
            showAlertDialog( msg.obj.toString() );
        }
    };
}
