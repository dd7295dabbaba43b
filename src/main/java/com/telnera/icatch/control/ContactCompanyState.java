/*
 * Shows a company's contacts as groups in a pull-to-refresh expandable list, with a placeholder
 * list when the record has no groups, and lets the user start audio calls or hand a contact id to
 * the SIP service. onCreate asks the SIP service to fill the shared enterpriseRecord, converts it
 * into the adapter's groupData and childData through setCompanyData, and wires the buttons,
 * context menu and refresh listeners. The contact-result broadcast receiver refills the record,
 * rebuilds the lists and ends both refresh animations. The receiver must be unregistered in
 * onDestory after onCreate has registered it.
 */
package com.telnera.icatch.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.R;
import com.telnera.icatch.model.ContactsHashMap;
import com.telnera.icatch.screens.ContactConferenceScreen;
import com.telnera.icatch.service.sip.MySipService;
import com.telnera.icatch.views.ContactExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.NgnApplication;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.services.ContactsRecord;
import org.fenvavia.ngn.services.INgnSipService;
import org.fenvavia.ngn.services.impl.AvnCallbackCallBack;

/**
 * Every action reads contacts by group and child index from enterpriseRecord, so these indices
 * must match the rows built by setCompanyData.
 */
public class ContactCompanyState extends ContactState {

	private final static String TAG = ContactCompanyState.class.getCanonicalName();

	/**
	 * Set in onCreateContextMenu and kept until the next long press.
	 */
	private ExpandableListView.ExpandableListContextMenuInfo info;
	/**
	 * Group and child of the long-pressed row, saved by onCreateContextMenu for
	 * onContextItemSelected, which must run after it.
	 */
	private int itemGroupPosition;
	private int itemChildPosition;
	private List<Map<String, String>> groupData;
	private List<List<Map<String, Object>>> childData;
	private ContactExpandableListAdapter expandableListAdapter;
	private DownPullRefreshExpandListView elistview;
	private DownPullRefreshListView contactListView;
	private BaseAdapter noContactadapter;
	private LinkedList<String> noContactDataList;
   	/**
   	 * The placeholder list shows three blank rows and then this text as its fourth row.
   	 */
   	private String[] noContactData = {"","","","无联系人"};

	/**
	 * Written by the broadcast receiver from the result intent; 0 together with the company
	 * contact type means the record may be fetched again.
	 */
	private short EnterpriseerrorCode;
	private int enterpriseType;
	/**
	 * Created in onCreate on the calling thread's looper; message 1 hides the placeholder list and
	 * shows the grouped list.
	 */
	private Handler mHandler;
	private OnObtainContactReceiver EnterpriseErrCodeReceiver;
	
	/**
	 * Read only by the floating header's click listener, which collapses and selects this group;
	 * it starts at 0.
	 */
	private int the_group_expand_position = 0;//需要记录点击哪个组，收起组时需要用到这个位置
	private RelativeLayout view_flotage = null;//悬浮view，即在list外指定的一个view，放在最上面，用于不被list滚动
	private ImageView tuBiao = null;
	
	ContactsHashMap contactsHashMap = ContactsHashMap.getInstance();
	/**
	 * One record shared by the initial load, the refresh receiver and every click handler, filled
	 * in place by getAvnCommEnterpriseContacts.
	 */
	private ContactsRecord enterpriseRecord = new ContactsRecord();

	public ContactCompanyState(ContactConferenceScreen screen) {
		super(screen);
		
	}

	@Override
	public void onCreate() {
		
		// Only what == 1 is handled; any other message is ignored.
		mHandler  = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case 1:
					contactListView.setVisibility(View.GONE);
					elistview.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
		
		Engine e = Engine.getInstance();
		INgnSipService sipService = e.getSipService();
		// This runs before groupLen is read below, so the visibility choice and setCompanyData see
		// whatever this call put into the record.
		sipService.getAvnCommEnterpriseContacts(enterpriseRecord);
		getScreen().setContentView(R.layout.contact_conference_screen);

		getScreen().registerForContextMenu(getScreen().findViewById(R.id.contact_conference_expandablelist));

		elistview = (DownPullRefreshExpandListView) getScreen().findViewById(R.id.contact_conference_expandablelist);
		contactListView = (DownPullRefreshListView) getScreen().findViewById(R.id.single_contact_none_text);
		
		//当点击悬浮组的时候，要，1. 隐藏自身；2. 收起指定的元素；3. 使这个位置的元素显示出来
		view_flotage = (RelativeLayout) getScreen().findViewById(R.id.topGroup);
		// Tapping the floating header hides it, collapses the remembered group and scrolls so that
		// group is visible again.
		view_flotage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				view_flotage.setVisibility(View.GONE);
				elistview.collapseGroup(the_group_expand_position);
				elistview.setSelectedGroup(the_group_expand_position);
			}		
		});
		tuBiao = (ImageView) getScreen().findViewById(R.id.contact_conference_group_image);
		tuBiao.setImageResource(R.drawable.contact_expand_up);
		noContactDataList = new LinkedList<String>();
	     
		// Copies the four placeholder strings into the list the placeholder adapter reads.
		for(int i=0;i<4;i++){
	    	noContactDataList.add(noContactData[i]);
	    }
		// A groupLen of 0 (or below) shows the placeholder list; any positive count shows the
		// grouped list.
		if(1 > enterpriseRecord.groupLen)
		{
			Log.d(TAG, "Group In EnterpriseRecord Is Empty.");
			elistview.setVisibility(View.GONE);
			contactListView.setVisibility(View.VISIBLE);
			
		}else {
			elistview.setVisibility(View.VISIBLE);
			contactListView.setVisibility(View.GONE);
		}
		groupData = new ArrayList<Map<String, String>>();
		childData = new ArrayList<List<Map<String, Object>>>();
		// Fills groupData and childData before the adapter is built from them.
		setCompanyData();

		expandableListAdapter = new ContactExpandableListAdapter(getScreen(), groupData, childData);
		expandableListAdapter.setOnChildClickListener(new ContactExpandableListAdapter.OnChildClickListener() {
			@Override
			public void onPhoneClick(View view, int groupPosition, int childPosition) {
				//要进行号码的有效性检测
				Pattern p = Pattern.compile("[0-9]{1,}");
				// matches() needs the whole string to be digits: "13800138000" passes, while "" or
				// "138-0013" fail and show the wrong-number toast.
				Matcher m = p.matcher(enterpriseRecord.childMobile[groupPosition][childPosition]);					
				boolean result = m.matches();
				if(!result){
					Toast.makeText(getScreen(), R.string.wrong_number, Toast.LENGTH_SHORT).show();
				}
				else if ( enterpriseRecord.childMobile[groupPosition][childPosition].length() > 18) {
					Toast.makeText(getScreen(), R.string.wrong_number, Toast.LENGTH_SHORT).show();
				}else if (enterpriseRecord.childMobile[groupPosition][childPosition].equals(
						Engine.getInstance().getConfigurationService().getString(MyConfiguration.USER_ID, null))) {
					Toast.makeText(getScreen(), R.string.call_self, Toast.LENGTH_SHORT).show();
				}else {
					
					
					// The phone button dials the mobile number directly as audio; the video button
					// only broadcasts phone type 2 and passes the contact id to the SIP service.
					if (view.getId() == R.id.contact_conference_phone_button) {
						
						Log.d(TAG, "phone;groupPosition=" + groupPosition + ";childPosition=" + childPosition);
						MySipService.getInstance().makeCall(enterpriseRecord.childMobile[groupPosition][childPosition], NgnMediaType.Audio);
					} else if (view.getId() == R.id.contact_conference_video_button) {
						/*
						 * 广播发送联系人电话类型
						 */
						int phoneType = 2;
                        Intent intent = new Intent();
                        intent.putExtra("phoneType", phoneType);
                        intent.setAction("companyContactsPhoneType");
                        NgnApplication.getContext().sendBroadcast(intent);
						Log.d(TAG, "video;groupPosition=" + groupPosition + ";childPosition=" + childPosition);
					
						Engine e = Engine.getInstance();
						INgnSipService sipService = e.getSipService();
						// Passes childId rather than childMobile, so the number check above
						// applies to a different field than the one sent.
						sipService.AvnCommGetClickedSipNumber(enterpriseRecord.childId[groupPosition][childPosition]);
						
					}
				}
			}

		});
		elistview.setAdapter(expandableListAdapter);

		/*
		 * 下拉刷新
		 */
		elistview.setOnRefreshListener(new DownPullRefreshExpandListView.OnRefreshListener() {
			public void onRefresh() {		
				// Both lists start the same refresh task with argument 2000; the refresh ends when
				// the result broadcast reaches onRefreshComplete in the receiver.
				ReFreshListViewTask rTask = new ReFreshListViewTask(ReFreshListViewTask.GETCOMPANYLIST,null);
				rTask.execute(2000);
			}
		});
		
		
		/*
		 * 将没有联系人的列表添加到contactListView
		 */
		noContactadapter = new BaseAdapter() {

			public View getView(int position, View convertView, ViewGroup parent) {
            	
				// Inflates a new row on each call without reusing convertView; the list only ever
				// has four rows.
				View view = getScreen().getLayoutInflater().inflate(R.layout.no_contact_item, null);
				TextView textView = (TextView)view.findViewById(R.id.textView_item);
				textView.setText(noContactDataList.get(position));
				return view;
			}

			public long getItemId(int position) {

				return position;
			}

			public Object getItem(int position) {

				return noContactDataList.get(position);
			}

			public int getCount() {

				return noContactDataList.size();
			}
		};
		contactListView.setAdapter(noContactadapter);
		contactListView.setOnRefreshListener(new DownPullRefreshListView.OnRefreshListener() {	
			public void onRefresh() {
				ReFreshListViewTask rTask = new ReFreshListViewTask(ReFreshListViewTask.GETCOMPANYLIST,null);
				rTask.execute(2000);
			}
		});
		
		/*
		 * 接受刷新最新企业联系人列表的广播
		 */
		EnterpriseErrCodeReceiver = new OnObtainContactReceiver();
    	// Only the contact-result action is registered, which the receiver checks again before
    	// acting.
    	IntentFilter intentFilter = new IntentFilter(); //创建IntentFilter对象
    	intentFilter.addAction("avncommEnterpriseContactsResultMsg");
      	// Passing the permission means Android delivers this broadcast only from senders that hold
      	// it; the null scheduler runs onReceive on the main thread.
      	getScreen().registerReceiver(EnterpriseErrCodeReceiver, intentFilter, MainActivity.BROADCAST_PERMISSION, null); //注册Broadcast Receiver
		
        
	}

	@Override
	public void onDestory() {
		// Must pair with the registration in onCreate; Android throws IllegalArgumentException
		// when unregistering a receiver that is not registered.
		getScreen().unregisterReceiver(EnterpriseErrCodeReceiver); //注销Broadcast Receiver
	}
	
	/*
	 * 适配企业联系人列表
	 */
	private void setCompanyData(){
		// Clears both lists in place rather than assigning new ones, so the same list objects stay
		// in these fields.
		groupData.removeAll(groupData);
		childData.removeAll(childData);
		
		// One group map per group, keyed "group_name", in record order so list positions equal
		// record indices.
		for (int i = 0; i < enterpriseRecord.groupLen; ++i) {
			Map<String, String> groupItem = new HashMap<String, String>();
			groupItem.put("group_name", enterpriseRecord.groupName[i]);
			groupData.add(groupItem);
		}
		
		for (int i = 0; i < enterpriseRecord.groupLen; ++i) {
			List<Map<String, Object>> childItemList = new ArrayList<Map<String, Object>>();
			// childInGroupLen[i] gives how many children group i has; child j of group i becomes
			// row j of that group.
			for (int j = 0; j < enterpriseRecord.childInGroupLen[i]; ++j) {
				Map<String, Object> childItem = new HashMap<String, Object>();
				childItem.put("child_name", enterpriseRecord.childName[i][j]);
				// Every child gets the type for 0, so all children share one video-button setting.
				ContactExpandableListAdapter.ContactOnlineType type = ContactExpandableListAdapter.ContactOnlineType.valueOf(0);//在线状态暂时固定为 0
				childItem.put("child_type", type);
				// ONLINE, BUSY and LEAVE enable the video button, HIDE and OFFLINE disable it, and
				// any other type leaves the key unset.
				switch (type) {
				case ONLINE:
					childItem.put("child_video_button_useful", true);
					break;
				case BUSY:
					childItem.put("child_video_button_useful", true);
					break;
				case LEAVE:
					childItem.put("child_video_button_useful", true);
					break;
				case HIDE:
					childItem.put("child_video_button_useful", false);
					break;
				case OFFLINE:
					childItem.put("child_video_button_useful", false);
					break;
				default:
					break;
				}
				childItemList.add(childItem);
			}
			childData.add(childItemList);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast relies on the menu being registered only on the expandable list in onCreate.
		info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

		int type = ExpandableListView.getPackedPositionType(info.packedPosition);

		itemGroupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		// For a group row the child position is -1; it is stored anyway but only used for child
		// rows.
		itemChildPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);

		// Only child rows get a menu, titled with that contact's mobile number; group rows get no
		// items.
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			menu.setHeaderTitle(enterpriseRecord.childMobile[itemGroupPosition][itemChildPosition]);
			getScreen().getMenuInflater().inflate(R.menu.contactmobilestate_menu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Audio and video items run the same checks as the phone button and differ only in the
		// phone type broadcast, 1 or 2, before the contact id goes to the SIP service.
		if (item.getItemId() == R.id.menu_contact_audio) {
			//检测号码的有效性
			Pattern p = Pattern.compile("[0-9]{1,}");
			Matcher m = p.matcher(enterpriseRecord.childMobile[itemGroupPosition][itemChildPosition]);					
			boolean result = m.matches();
			if(!result){
				Toast.makeText(getScreen(), R.string.wrong_number, Toast.LENGTH_SHORT).show();
				// A failed check returns false, so the menu event counts as not handled.
				return false;
			}
			else if ( enterpriseRecord.childMobile[itemGroupPosition][itemChildPosition].length() > 18) {
				Toast.makeText(getScreen(), R.string.wrong_number, Toast.LENGTH_SHORT).show();
				return false;
			}
			else if (enterpriseRecord.childMobile[itemGroupPosition][itemChildPosition].equals(
					Engine.getInstance().getConfigurationService().getString(MyConfiguration.USER_ID, null))) {
				Toast.makeText(getScreen(), R.string.call_self, Toast.LENGTH_SHORT).show();
			}else
			{
				int phoneType = 1;
	 			Intent intent = new Intent();
	            intent.putExtra("phoneType", phoneType);
	            intent.setAction("companyContactsPhoneType");
	            NgnApplication.getContext().sendBroadcast(intent);
				Engine e = Engine.getInstance();
				INgnSipService sipService = e.getSipService();
				sipService.AvnCommGetClickedSipNumber(enterpriseRecord.childId[itemGroupPosition][itemChildPosition]);
				
			}
			// True is returned even when the call-self toast was shown instead of an action.
			return true;
			
		} else if (item.getItemId() == R.id.menu_contact_video) {
			//号码有效性检测
			Pattern p = Pattern.compile("[0-9]{1,}");
			Matcher m = p.matcher(enterpriseRecord.childMobile[itemGroupPosition][itemChildPosition]);					
			boolean result = m.matches();
			if(!result){
				Toast.makeText(getScreen(), R.string.wrong_number, Toast.LENGTH_SHORT).show();
				return false;
			}
			else if ( enterpriseRecord.childMobile[itemGroupPosition][itemChildPosition].length() > 18) {
				Toast.makeText(getScreen(), R.string.wrong_number, Toast.LENGTH_SHORT).show();
				return false;
			}
			else if (enterpriseRecord.childMobile[itemGroupPosition][itemChildPosition].equals(
					Engine.getInstance().getConfigurationService().getString(MyConfiguration.USER_ID, null))) {
				Toast.makeText(getScreen(), R.string.call_self, Toast.LENGTH_SHORT).show();
			}else {
				int phoneType = 2;
	 			Intent intent = new Intent();
	            intent.putExtra("phoneType", phoneType);
	            intent.setAction("companyContactsPhoneType");
	            NgnApplication.getContext().sendBroadcast(intent);
				Engine e = Engine.getInstance();
				INgnSipService sipService = e.getSipService();
				sipService.AvnCommGetClickedSipNumber(enterpriseRecord.childId[itemGroupPosition][itemChildPosition]);
				
			}
			return true;
			
		} else if (item.getItemId() == R.id.menu_contact_phone) {
			
			Pattern p = Pattern.compile("[0-9]{1,}");
			Matcher m = p.matcher(enterpriseRecord.childMobile[itemGroupPosition][itemChildPosition]);					
			boolean result = m.matches();
			if(!result){
				Toast.makeText(getScreen(), R.string.wrong_number, Toast.LENGTH_SHORT).show();
				return false;
			}
			else if ( enterpriseRecord.childMobile[itemGroupPosition][itemChildPosition].length() > 18) {
				Toast.makeText(getScreen(), R.string.wrong_number, Toast.LENGTH_SHORT).show();
				return false;
			}
			else if (enterpriseRecord.childMobile[itemGroupPosition][itemChildPosition].equals(
					Engine.getInstance().getConfigurationService().getString(MyConfiguration.USER_ID, null))) {
				Toast.makeText(getScreen(), R.string.call_self, Toast.LENGTH_SHORT).show();
			}
			else
			{
			
			MySipService.getInstance().makeCall(enterpriseRecord.childMobile[itemGroupPosition][itemChildPosition], NgnMediaType.Audio);
			}
			return true;
		}
		// Items other than the three above fall through here unhandled.
		return false;
	}
	
	/*
	 * 监听刷新最新企业联系人列表
	 */
   public class OnObtainContactReceiver extends BroadcastReceiver{
    	
    	public void onReceive(Context context,Intent intent){
    		
    		// getExtras() is read for both values, so this action is expected to carry a bundle.
    		if(intent.getAction().equals("avncommEnterpriseContactsResultMsg")){
    			EnterpriseerrorCode= intent.getExtras().getShort("Enterprisecontactserrorcode");
    			enterpriseType = intent.getExtras().getInt("contactsTypeEnterprise");
    			
    			// The record is refetched only on error code 0 for the company contact type;
    			// otherwise the lists are rebuilt from the record's current contents.
    			if(EnterpriseerrorCode==0 && enterpriseType == AvnCallbackCallBack.CONTACTENTERPRISE)
    			{
    				Engine e = Engine.getInstance();
    				INgnSipService sipService = e.getSipService();
    		    	sipService.getAvnCommEnterpriseContacts(enterpriseRecord);
    			}
    			setCompanyData();
    			// With at least one group, message 1 makes the grouped list visible; with none,
    			// visibility is left as it was.
    			if(0 < enterpriseRecord.groupLen)
    			{
    				Message msg = new Message();
    				msg.what = 1;
    				mHandler.sendMessage(msg);
    			}
    			// Both refresh animations end whatever the error code, and the adapter is told its
    			// lists changed after setCompanyData rebuilt them.
    			contactListView.onRefreshComplete();
    			expandableListAdapter.notifyDataSetChanged();
    			elistview.onRefreshComplete();
    			
    			
    			
    		}
    	}
    }
}
