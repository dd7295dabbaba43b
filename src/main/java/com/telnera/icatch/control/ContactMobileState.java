/*
 * Shows the phone contact list in a SingleContact view with pull-to-refresh, a floating letter
 * that tracks scrolling, and call actions. onCreate inserts the contact view, adds the letter
 * TextView to the window manager and wires scroll, refresh and context-menu handling. While mReady
 * is true, between onResume and onPause, each scroll sets the letter from the top item and
 * restarts a 3-second hide timer on mHandler. Calls from the row button or the long-press menu go
 * through makeCall, which drops calls to the user's own ID.
 */
package com.telnera.icatch.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.R;
import com.telnera.icatch.screens.ContactConferenceScreen;
import com.telnera.icatch.service.sip.MySipService;
import com.telnera.icatch.views.MyContactListAdapter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.model.NgnContact;

public class ContactMobileState extends ContactState {
    private Engine engine = Engine.getInstance();
    private SingleContact contact;
    private DownPullRefreshListView eListView;
    /**
     * Message code for the delayed hide; any message reaching mHandler hides the letter, whatever
     * its code.
     */
    private final int Hide_Dialog_Msg = 1000;
    /**
     * True only between onResume and onPause, so scroll events outside that window leave the
     * letter untouched.
     */
    private boolean mReady;
    private WindowManager mWindowManager;
    /**
     * Tracks whether the letter is visible, so removeWindow acts only once per showing.
     */
    private boolean mShowing;
    private TextView mDialogText;
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            removeWindow();
        };
    };
    /**
     * Pending hide message, or null when none is queued; it lets removeHideMsg skip the queue when
     * nothing was scheduled.
     */
    private Message hideMsg;

    private MyContactListAdapter.SingleOnClickListener singleListener = new MyContactListAdapter.SingleOnClickListener() {

        public void onClickBtn(int position, NgnContact contact) {
            // Row button calls use AudioVideo media, unlike the menu's audio-only call.
            makeCall(contact.getPrimaryNumber(), NgnMediaType.AudioVideo);
        }

    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            if (mReady) {
                Log.d("TAG", "firstVisibleItem=" + firstVisibleItem);
                char firstLetter;
                String value;
                NgnContact scrollContact;
                // The top row is either a section header String or an NgnContact. For a header
                // "zhang", or a contact with sort key "zhang", the letter shown is Z. Any other
                // item returns early and leaves the letter as it was.
                Object obj = view.getItemAtPosition(firstVisibleItem);
                if (obj instanceof String) {
                    // 分类信息
                    value = (String) obj;
                    firstLetter = value.toUpperCase().charAt(0);
                    Log.d("TAG", "obj string " + firstLetter);

                } else if (obj instanceof NgnContact) {
                    // SIP Contacts
                    scrollContact = (NgnContact) obj;
                    firstLetter = scrollContact.getSortKey().toUpperCase()
                            .charAt(0);
                    Log.d("TAG", "obj NgnContact " + firstLetter);

                } else {
                    Log.d("TAG", "obj null ");
                    return;
                }
                // showDialog draws nothing: the view is made visible here, and showDialog only
                // restarts the hide timer.
                mShowing = true;
                mDialogText.setVisibility(View.VISIBLE);
                mDialogText.setText(((Character) firstLetter).toString());
                showDialog();
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

    };

    public ContactMobileState(ContactConferenceScreen screen) {
        super(screen);

    }

    public void onCreate() {
        getScreen().setContentView(R.layout.contact_screen);
        getScreen().findViewById(R.id.common_screen).setBackgroundColor(Color.WHITE);

        getScreen().setTabButtonActive(getScreen().contactTabButton);
        ViewGroup parent = (ViewGroup) getScreen().findViewById(
                R.id.contact_screen);
        // On a repeat onCreate the old contact view is removed first, so the container never holds
        // two copies.
        if (contact != null) {
            parent.removeView(contact.getContactGroup());
        }
        contact = new SingleContact(getScreen());
        contact.initView();
        contact.setSingleContactListener(singleListener);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        parent.addView(contact.getContactGroup(), params);

        mWindowManager = (WindowManager) getScreen().getSystemService(
                Context.WINDOW_SERVICE);
        eListView = (DownPullRefreshListView) getScreen().findViewById(
                R.id.single_contact_list);
        eListView.setOnScrollListener(scrollListener);
        LayoutInflater inflater = (LayoutInflater) getScreen()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDialogText = (TextView) inflater.inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        // NOT_FOCUSABLE and NOT_TOUCHABLE keep the overlay from taking input, so touches reach the
        // list beneath. The overlay starts INVISIBLE and is shown only by scrolling.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, lp);

        getScreen().registerForContextMenu(
                getScreen().findViewById(R.id.single_contact_list));

        eListView.setOnRefreshListener(new DownPullRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Unlike the friend state, this refresh task is given the list view itself.
                ReFreshListViewTask rTask = new ReFreshListViewTask(
                        ReFreshListViewTask.GETMOBILELIST, eListView);
                rTask.execute(1000);
            }
        });

    }

    public void onResume() {
        // Arms scrolling and schedules a hide in 3 s; if the letter is not showing by then,
        // removeWindow does nothing.
        mReady = true;
        showDialog();
    }

    public void onPause() {
        // Hides the letter and cancels the pending hide before disarming, so no hide message fires
        // while paused.
        removeWindow();
        removeHideMsg();
        mReady = false;
    }

    public void onDestory() {
        // Pairs with addView in onCreate, so it must run only after onCreate has added the view.
        mWindowManager.removeView(mDialogText);
    }

    private void makeCall(String phone, NgnMediaType mediaType) {
        // checkSelf shows the call-self toast and returns true for the user's own ID, and then
        // nothing is dialled.
        if (!checkSelf(phone)) {
            MySipService.getInstance().makeCall(phone, mediaType);
        }
    }

    private void removeWindow() {
        if (mShowing) {
            mShowing = false;
            mDialogText.setVisibility(View.INVISIBLE);
        }
    }

    private void showDialog() {
        // Cancel, then re-post: scrolling at 0 s and again at 1 s leaves one hide message, due at
        // 4 s.
        removeHideMsg();
        hideMsg = mHandler.obtainMessage(Hide_Dialog_Msg);
        mHandler.sendMessageDelayed(hideMsg, 3000);
    }

    private void removeHideMsg() {
        if (hideMsg != null) {
            // removeMessages drops every queued message with this code, not just hideMsg.
            mHandler.removeMessages(Hide_Dialog_Msg);
            hideMsg = null;
        }
    }
    
    private boolean checkSelf(String phone){
        boolean isSelf = false;
        if (phone
                .equals(engine.getConfigurationService().getString(
                        MyConfiguration.USER_ID, ""))) {
            Toast.makeText(getScreen(), R.string.call_self,
                    Toast.LENGTH_SHORT).show();
            isSelf = true;
        }
        return isSelf;
    }
    
    public boolean onContextItemSelected(MenuItem item) {
        // The long-pressed contact's number must be all digits and at most 18 characters. Failures
        // show a toast and return false before the menu item is checked, and only
        // menu_contact_audio then places a call.
        Pattern pattern = Pattern.compile("[0-9]{1,}");
        Matcher matcher = pattern.matcher(contact.getLongSelectContact().getPrimaryNumber());
        boolean result = matcher.matches();
        if(false == result){
        	Toast.makeText(getScreen(), R.string.wrong_number,
                    Toast.LENGTH_SHORT).show();
		    return false;	
        }else{
	    	if (contact.getLongSelectContact().getPrimaryNumber().length() > 18) {
	            Toast.makeText(getScreen(), R.string.wrong_number,
	                    Toast.LENGTH_SHORT).show();
		    	return false;	
	        }else if(item.getItemId() == R.id.menu_contact_audio) {
		    	makeCall(contact.getLongSelectContact().getPrimaryNumber(),
		                NgnMediaType.Audio);
		    	return true;	
		    }else{
		    	return false;
		    }
        }
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is built only for the contact list and only once the contact view exists; its
        // title is the long-pressed contact's number.
        if (v.getId() == R.id.single_contact_list && contact != null) {
            menu.setHeaderTitle(contact.getLongSelectContact()
                    .getPrimaryNumber());
            getScreen().getMenuInflater().inflate(
                    R.menu.contact_menu, menu);

        }
        
	}
}
