/*
 * Shows a web page in a WebView, with the URL, query and controls chosen by the "viewStatus"
 * extra. "upload_video", "5", "6" and "7" load the "url" extra unchanged; "kys" appends the stored
 * FIREBASE_ID_TOKEN as an id parameter, and "1" appends it Base64-encoded. In statuses "6" and
 * "7", back is refused, and the leave button sends a message through the static SingleChatActivity
 * or GroupChatActivity instance before closing. The chrome client keeps file-chooser callbacks
 * that onActivityResult later answers. Cookies are wiped in onCreate, and the payment_status
 * cookie is read after each page load.
 */
package com.example.care24.bridge.BroadcastModule;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.care24.bridge.Activity.GroupChatActivity;
import com.example.care24.bridge.Activity.SingleChatActivity;
import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Request code for the single-Uri callback held in mUploadMessage. REQUEST_SELECT_FILE serves
     * the Uri-array callback, and onActivityResult tells the two apart by code.
     */
    private static final int FILECHOOSER_RESULTCODE   = 1;
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;
    private RelativeLayout relativeWebView;
    private ProgressBar pBar;

    private ImageView ivNointernet;

    private String viewStatus;

    private WebView homesite;
    private String homeTabUrl;

    private Button btnLeave;
    /**
     * Defaults to true and becomes false only when the "isInitiater" extra is present and false.
     * This choice decides whether "2" or "3" is sent on leaving.
     */
    private boolean isInitiater =true;
    private String msgID="" ;
    private String buddyName = "";
    private boolean isGroup;

    /**
     * Set to the newest instance in onCreate; endWebView finishes whichever instance this points
     * to.
     */
    public static WebViewActivity webViewActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_broadcast);
        Intent intent = getIntent();

        webViewActivity=this;
        // Cookies are wiped before anything loads, so cookies from earlier pages are gone before
        // getCookie reads payment_status.
        clearCookies(this.getApplicationContext());

        if (intent.hasExtra("viewStatus")) {
            viewStatus = intent.getStringExtra("viewStatus");

        }
        if (intent.hasExtra("url")) {
            homeTabUrl = intent.getStringExtra("url");

        }
        homesite = (WebView) findViewById(R.id.webViewHome);


        pBar = (ProgressBar) findViewById(R.id.progresswheel);
        pBar.setVisibility(View.GONE);
        relativeWebView = (RelativeLayout) findViewById(R.id.relativewebView);

        btnLeave = (Button) findViewById(R.id.btnLeave);

        // Only the presence of "isInitiater" makes the button visible and reads msgID, buddyName
        // and isGroup; without it, these keep their defaults.
        if(intent.hasExtra("isInitiater")){
            btnLeave.setVisibility(View.VISIBLE);
            msgID = intent.getStringExtra("msgID");
            buddyName = intent.getStringExtra("buddyName");
            isGroup= intent.getBooleanExtra("isGroup",false);
            if(!intent.getBooleanExtra("isInitiater",false))
            {
                isInitiater=false;
                btnLeave.setText("LEAVE");
            }

        }


        btnLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three inputs pick the message. viewStatus "6" sends type 5 and "7" sends type 6;
                // the last argument is "2" for the initiator and "3" otherwise. One-to-one chats
                // pass msgID, while groups pass the text to show. For example, a non-initiator in
                // a group with "7" sends " left Whiteboard." with 6 and "3". Any other status
                // sends nothing but still finishes.
                if(isInitiater){
                    if(!isGroup) {
                        if(viewStatus.equals("6")) {
                            SingleChatActivity.singleChatActivity.sendWriteWhiteboardMessage(msgID, "", "0", 5, "2");
                        }else if(viewStatus.equals("7")) {
                            SingleChatActivity.singleChatActivity.sendWriteWhiteboardMessage(msgID, "", "0", 6, "2");
                        }
                    }
                    else {
                        if(viewStatus.equals("6")) {
                            GroupChatActivity.groupChatActivity.sendWriteWhiteboardMessage(" left collaborative document", "", "0", 5, "2");
                        }else if(viewStatus.equals("7")) {

                            GroupChatActivity.groupChatActivity.sendWriteWhiteboardMessage(" left Whiteboard.", "", "0", 6, "2");
                        }
                    }
                }else if(isGroup) {
                    if(viewStatus.equals("6")) {
                        GroupChatActivity.groupChatActivity.sendWriteWhiteboardMessage(" left collaborative document", "", "0", 5, "3");
                    }else if(viewStatus.equals("7")) {
                        GroupChatActivity.groupChatActivity.sendWriteWhiteboardMessage(" left Whiteboard.", "", "0", 6, "3");
                    }
                }else {
                    if(viewStatus.equals("6")) {
                        SingleChatActivity.singleChatActivity.sendWriteWhiteboardMessage(msgID, "", "0", 5, "3");
                    }else if(viewStatus.equals("7")) {
                        SingleChatActivity.singleChatActivity.sendWriteWhiteboardMessage(msgID, "", "0", 6, "3");
                    }
                }



                finish();
            }
        });


        homesite.setWebChromeClient(new WebChromeClient()
        {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Status "5" never shows the bar. For other statuses, a progress of 30 shows the
                // bar at 30, and 100 hides it.
                if (!viewStatus.equals("5")) {

                    if (newProgress < 100 && pBar.getVisibility() == ProgressBar.GONE) {
                        pBar.setVisibility(View.VISIBLE);
                    }

                    pBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        pBar.setVisibility(View.GONE);
                    }

                }
            }

            // These openFileChooser overloads carry no @Override and handle the single-Uri
            // callback form. Each keeps the callback in mUploadMessage and opens an image picker
            // under FILECHOOSER_RESULTCODE.
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType )
            {
                mUploadMessage = (ValueCallback<Uri>) uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult( Intent.createChooser( i, "File Browser" ), FILECHOOSER_RESULTCODE );
            }


            public boolean onShowFileChooser( WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
            {
                // A callback still pending from an earlier chooser is answered with null before it
                // is replaced, so the WebView is not left waiting on it.
                if( uploadMessage != null )
                {
                    uploadMessage.onReceiveValue( null );
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                try
                {
                    // Returning true tells the WebView the callback will be answered later in
                    // onActivityResult. If no activity handles the intent, the callback is dropped
                    // and false is returned.
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                }
                catch (ActivityNotFoundException e)
                {
                    uploadMessage = null;
                    Toast.makeText(getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }


            public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture )
            {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent( Intent.ACTION_GET_CONTENT);
                intent.addCategory( Intent.CATEGORY_OPENABLE);
                intent.setType( "image/*");
                startActivityForResult( Intent.createChooser( intent, "File Browser"), FILECHOOSER_RESULTCODE );
            }

            protected void openFileChooser( ValueCallback<Uri> uploadMsg )
            {
                mUploadMessage = uploadMsg;
                Intent i = new Intent( Intent.ACTION_GET_CONTENT );
                i.addCategory( Intent.CATEGORY_OPENABLE );
                i.setType( "image/*" );
                startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );
            }
        });

        homesite.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }


            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                // The cookie store is synced before the payment_status cookie for the loaded URL
                // is read and logged.
                CookieSyncManager.createInstance(WebViewActivity.this.getApplicationContext());

                CookieManager.getInstance();

                CookieSyncManager.getInstance().sync();

                String payment_status = getCookie(url, "payment_status");

                Logger.error("Cookie value " + payment_status);

                if (payment_status != null) {
                    if (payment_status.equals("success")) {

                    } else if (payment_status.equals("fail")) {
                    } else if (payment_status.equals("abort")) {
                    }
                }
            }
        });

        homesite.getSettings().setDomStorageEnabled(true);
        homesite.getSettings().setJavaScriptEnabled(true);
        homesite.getSettings().setAppCacheEnabled(true);
        homesite.getSettings().setBuiltInZoomControls(false);
        // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one. clearCache(true) just
        // below empties the cache first, so this screen's first load comes from the network.
        homesite.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // setUserAgentString replaces the whole user agent with "android" rather than adding to
        // it.
        homesite.getSettings().setUserAgentString("android");
        homesite.clearCache(true);
        homesite.clearHistory();

        // Every branch calls equals on viewStatus, so the extra must be set; a status that matches
        // no branch loads nothing.
        if (viewStatus.equals("upload_video")) {
            homesite.loadUrl(homeTabUrl);

        } else if(viewStatus.equals("kys")){
            try {
                // "kys" puts the token in the query as it is, giving homeTabUrl + "?id=" + token.
                // "1" below sends the Base64 of its bytes with NO_WRAP, so no line break ends up
                // in the URL.
                String param1 = "id=" + PreferenceProvider.get("FIREBASE_ID_TOKEN");
                String postData = param1;

                Logger.error("Url and postdata ",homeTabUrl);

                homesite.loadUrl( homeTabUrl + "?" + postData);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if(viewStatus.equals("1")){

            try {
                String param1 = "id=" + Base64.encodeToString((PreferenceProvider.get("FIREBASE_ID_TOKEN")).getBytes(), Base64.NO_WRAP);
                String postData = param1;

                Logger.error("Url and postdata ",homeTabUrl);

                homesite.loadUrl( homeTabUrl + "?" + postData);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }



        }else if (viewStatus.equals("5")) {
            homesite.loadUrl(homeTabUrl);

        }else if (viewStatus.equals("6")||(viewStatus.equals("7"))) {
            homesite.loadUrl(homeTabUrl);
        }

        // For "6" and "7", back is consumed and a toast is shown. Any other status finishes the
        // screen either way, but the event is consumed only when the page can go back; otherwise
        // false is returned.
        homesite.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if(viewStatus.equals("6")||viewStatus.equals("7")) {

                                CommonUtils.showCenterToast(getApplicationContext(), "Please use End or Leave Button to end the session.", Toast.LENGTH_LONG);
                                return true;

                            }
                            else {
                                if (webView.canGoBack()) {
                                    finish();
                                    return true;
                                } else
                                    finish();
                            }
                    }
                }
                return false;
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (keyCode) {

                case KeyEvent.KEYCODE_BACK:

                    if(viewStatus.equals("6")||viewStatus.equals("7")) {

                        CommonUtils.showCenterToast(getApplicationContext(), "Please use End or Leave Button to end the session.", Toast.LENGTH_LONG);
                        return true;

                    }

                    finish();
                    return true;

            }

        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Splits the cookie string on ";" and returns the text between the first and second "=" of the
     * last part containing CookieName. For example, "a=1; payment_status=success" gives "success".
     * Matching is by substring, and null is returned when there is no cookie string or no part
     * matches.
     */
    public  String getCookie(String siteName,String CookieName){

        String CookieValue = null;

        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(siteName);

        if(cookies != null) {
            String[] temp=cookies.split(";");
            for (String ar1 : temp ){
                if(ar1.contains(CookieName)){
                    String[] temp1=ar1.split("=");
                    CookieValue = temp1[1];
                }
            }
        }
        return CookieValue;
    }


    @SuppressWarnings("deprecation")
    public static void clearCookies(Context context)
    {
        // API 22 and above use removeAllCookies and flush; older versions go through
        // CookieSyncManager with the deprecated removal calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        }
        else{
            CookieSyncManager cookieSyncMngr= CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes the result by request code to whichever callback is pending, then nulls it so it
        // is answered only once. The legacy path passes null unless the result is RESULT_OK with
        // data.
        if (requestCode == REQUEST_SELECT_FILE && uploadMessage != null) {
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            uploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
            mUploadMessage.onReceiveValue(data == null || resultCode != RESULT_OK ? null : data.getData());
            mUploadMessage = null;
        }
    }

/**
 * Shows buddyName followed by msg, then finishes the instance held in webViewActivity, which is
 * the latest one created.
 */
public void endWebView(String msg)
{
    CommonUtils.showCenterToast(this,buddyName+msg,Toast.LENGTH_LONG);
    webViewActivity.finish();
}

}
