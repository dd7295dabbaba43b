/*
 * Shows friend contacts as an expandable list of groups and members, or a pull-to-refresh
 * placeholder list when there are no groups. onCreate reads friendsRecord through the SIP service
 * and copies its arrays into the groupData/childData maps the adapter displays. It also wires the
 * call buttons, both refresh listeners and a broadcast receiver. Calls start from the row
 * phone/video buttons or the long-press menu, and each first checks that the mobile number is all
 * digits, at most 18 characters and not the user's own ID. The receiver reloads the record when
 * results or status updates arrive, rebuilds the maps and notifies the adapter; onDestory
 * unregisters it.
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
import org.fenvavia.ngn.services.impl.AvnCallbackCallBack;

public class ContactFriendState extends ContactState {
	/**
	 * One record is shared by every path here: it is filled via getAvnCommFriendsContacts and read
	 * by setFriendData, the click handlers and the context menu. All of them index it with the
	 * same group/child positions.
	 */
	private ContactsRecord friendsRecord = new ContactsRecord();
	/**
	 * groupData holds one map per group (key group_name). childData holds, per group, one map per
	 * member with child_name, child_type and child_video_button_useful. The adapter keeps these
	 * exact list objects, so setFriendData clears and refills them in place rather than replacing
	 * them.
	 */
	private List<Map<String, String>> groupData;
	private List<List<Map<String, Object>>> childData;
	/**
	 * Group and child index of the row last long-pressed. They are set in onCreateContextMenu and
	 * read later in onContextItemSelected, so the menu must be built before an item is chosen.
	 */
	private int childPositionForItem, groupPositionForItem;
	private ExpandableListView.ExpandableListContextMenuInfo info;
	private ContactExpandableListAdapter expandableListAdapter;
	private final static String TAG = ContactFriendState.class
			.getCanonicalName();  //TAG is the tag for Log.d
	
	/**
	 * Last values from an avncommFriendsContactsResultMsg broadcast; the record is reloaded only
	 * when the error code is 0 and the type is CONTACTFRIENDS.
	 */
	private int friendsType;
	private short FrienderrorCode;
	private LinkedList<String> noContactDataList;
	/**
	 * Four rows for the placeholder list: three blank strings, then the text shown when no
	 * contacts exist. onCreate copies them into noContactDataList.
	 */
	private String[] noContactData = { "", "", "", "无联系人" };
	private BaseAdapter noContactadapter;
	private DownPullRefreshListView contactListView;
	private DownPullRefreshExpandListView elistview;
	private Handler mHandler;
	private OnObtainContactReceiver friendErrCodeReceiver;

	ContactsHashMap contactsHashMap=ContactsHashMap.getInstance();
	public ContactFriendState(ContactConferenceScreen screen) {
		super(screen);
	}

	@Override
	public void onCreate() {
		// Message what 1 swaps the placeholder list out for the expandable list; the receiver
		// posts it once groups are present.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					contactListView.setVisibility(View.GONE);
					elistview.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
		Engine engine = Engine.getInstance();
		// friendsRecord is handed to the SIP service before groupLen or any of its arrays is read
		// below. The first visibility choice and setFriendData therefore see whatever that call
		// leaves in the record.
		engine.getSipService().getAvnCommFriendsContacts(friendsRecord);

		getScreen().setContentView(R.layout.contact_conference_screen);
		// A long press on this list leads to onCreateContextMenu below.
		getScreen().registerForContextMenu(
				getScreen().findViewById(R.id.contact_conference_expandablelist));
		//get the expandableListView
		elistview=(DownPullRefreshExpandListView)getScreen()
                .findViewById(R.id.contact_conference_expandablelist);
		contactListView=(DownPullRefreshListView)getScreen().findViewById(R.id.single_contact_none_text);
		
		
		noContactDataList = new LinkedList<String>();
		// Copies the four fixed strings into the list the placeholder adapter reads.
		for (int i = 0; i < 4; i++) {
			noContactDataList.add(noContactData[i]);
		}
		// A groupLen of 0 or less shows only the placeholder list; any positive count shows the
		// groups instead.
		if (1 > friendsRecord.groupLen) {
			Log.d(TAG, "Group In friendsRecord Is Empty.");
			
			elistview.setVisibility(View.GONE);
			contactListView.setVisibility(View.VISIBLE);
		}else{
			elistview.setVisibility(View.VISIBLE);
			contactListView.setVisibility(View.GONE);
		}
		// The lists are created before the adapter so it is built on the same instances that
		// setFriendData later refills.
		groupData = new ArrayList<Map<String, String>>();
		childData = new ArrayList<List<Map<String, Object>>>();
		setFriendData();
		// new view expand list adapter
		expandableListAdapter = new ContactExpandableListAdapter(
				getScreen(), groupData, childData);
		expandableListAdapter
				.setOnChildClickListener(new ContactExpandableListAdapter.OnChildClickListener() {

					public void onPhoneClick(View v, int groupPosition,
							int childPosition) {
						// matches() needs the whole number to be digits. For example, 13800138000
						// passes, while a number with a leading plus sign or an empty string fails
						// and shows the wrong-number toast.
						Pattern pattern = Pattern.compile("[0-9]{1,}");
				        Matcher matcher = pattern.matcher(friendsRecord.childMobile[groupPosition][childPosition]);
				        boolean result = matcher.matches();
				        if(false == result){
				        	Toast.makeText(getScreen(), R.string.wrong_number,
				                    Toast.LENGTH_SHORT).show();
				        }else{
				        // Digit strings over 18 characters are rejected, so a 19-digit number
				        // shows the toast and no call is made.
				        if (friendsRecord.childMobile[groupPosition][childPosition].length() > 18) {
				            Toast.makeText(getScreen(), R.string.wrong_number,
				                    Toast.LENGTH_SHORT).show();
				        } else if(friendsRecord.childMobile[groupPosition][childPosition]
								.equals(Engine.getInstance()
										.getConfigurationService().getString(
												MyConfiguration.USER_ID, null))){
							// Reached when the number equals the configured USER_ID. The default
							// is null, and equals(null) is false, so with no ID stored this branch
							// is never taken.
							Toast.makeText(getScreen(),
									R.string.call_self, Toast.LENGTH_SHORT)
									.show();
						}else{
							// The phone button dials the mobile number directly as an audio call.
							// The video button instead broadcasts phoneType 2 and passes the
							// member's childId, not the mobile number, to
							// AvnCommGetClickedSipNumber.
							if (v.getId() == R.id.contact_conference_phone_button) {
								Log.d(TAG, "phone;groupPosition="
										+ groupPosition + ";childPosition="
										+ childPosition + ". childMobile:"
										+ friendsRecord.childMobile[groupPosition][childPosition]);
								MySipService.getInstance().makeCall(
										friendsRecord.childMobile[groupPosition][childPosition],
										NgnMediaType.Audio);
							} else if (v.getId() == R.id.contact_conference_video_button) {
								// 传递phonetype,参数说明是摄像头使用的情况
								int phoneType = 2;
								Intent intent = new Intent();
								intent.putExtra("phoneType", phoneType);
								intent.setAction("friendContactsPhoneType");
								NgnApplication.getContext().sendBroadcast(intent);
								
								Log.d(TAG, "video;groupPosition="
										+ groupPosition + ";childPosition="
										+ childPosition + "friendsRecord.childId" + friendsRecord.childId[groupPosition][childPosition]);
								Engine engine = Engine.getInstance();
								// 获取摄像头用户的ID，发送视频呼叫
								engine.getSipService().AvnCommGetClickedSipNumber(
										friendsRecord.childId[groupPosition][childPosition]);
							}
						}
				      }
					}
				});
		elistview.setAdapter(expandableListAdapter);
		elistview.setOnRefreshListener(new DownPullRefreshExpandListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Both pull-to-refresh lists start the same friend-list task, and no list view is
				// passed here. The receiver below calls onRefreshComplete on both lists when a
				// result broadcast arrives.
				ReFreshListViewTask rTask=new ReFreshListViewTask(ReFreshListViewTask.GETFRIENDLIST,null);
				rTask.execute(2000);
			}
		});
		noContactadapter = new BaseAdapter() {

			// A new row is inflated on every call and convertView is not reused; the list has only
			// four rows.
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = getScreen().getLayoutInflater().inflate(
						R.layout.no_contact_item, null);

				TextView textView = (TextView) view
						.findViewById(R.id.textView_item);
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
			
			@Override
			public void onRefresh() {
				ReFreshListViewTask rTask=new ReFreshListViewTask(ReFreshListViewTask.GETFRIENDLIST,null);
				rTask.execute(2000);
			}
		});

		// Registered with MainActivity.BROADCAST_PERMISSION, so only senders holding that
		// permission reach it. It stays registered until onDestory.
		friendErrCodeReceiver = new OnObtainContactReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("avncommFriendsContactsResultMsg");
		intentFilter.addAction("updateUserStatus");
		// 注册监听器
		getScreen().registerReceiver(friendErrCodeReceiver,
				intentFilter, MainActivity.BROADCAST_PERMISSION, null);
	}

	@Override
	public void onDestory() {
		// Undoes the registration from onCreate. Android throws IllegalArgumentException when
		// unregistering a receiver that was never registered, so this must only follow onCreate.
		getScreen().unregisterReceiver(friendErrCodeReceiver);
	}
	
	/**
	 * Rebuilds the adapter data from friendsRecord. Callers then need notifyDataSetChanged, as the
	 * receiver does; onCreate instead builds the adapter after this call.
	 */
	private void setFriendData(){
		// removeAll with the list itself empties it while keeping the same instance the adapter
		// holds.
		groupData.removeAll(groupData);
		childData.removeAll(childData);
		for (int i = 0; i < friendsRecord.groupLen; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("group_name", friendsRecord.groupName[i]);
			groupData.add(map);
		}
		for (int i = 0; i < friendsRecord.groupLen; i++) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// childInGroupLen[i] bounds the members of group i. For example, groupLen 2 with
			// counts {3, 0} gives child lists of sizes 3 and 0; an empty group still gets its
			// list, so indices line up with groupData.
			for (int j = 0; j < friendsRecord.childInGroupLen[i]; j++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("child_name", friendsRecord.childName[i][j]);
				ContactExpandableListAdapter.ContactOnlineType type = ContactExpandableListAdapter.ContactOnlineType
						.valueOf(friendsRecord.childState[i][j]);
				map.put("child_type", type);
				// Only LEAVE, BUSY and ONLINE mark the video button usable, while OFFLINE and HIDE
				// do not. A state with no case here leaves the key unset.
				switch (type) {
				case LEAVE:
					map.put("child_video_button_useful", true);
					break;
				case BUSY:
					map.put("child_video_button_useful", true);
					break;
				case ONLINE:
					map.put("child_video_button_useful", true);
					break;
				case OFFLINE:
					map.put("child_video_button_useful", false);
					break;
				case HIDE:
					map.put("child_video_button_useful", false);
					break;
				}
				list.add(map);
			}
			childData.add(list);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		// Positions are stored before the type check. A long press on a group header therefore
		// also overwrites them (Android gives child index -1 for a group), though no menu is
		// shown.
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		groupPositionForItem = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		childPositionForItem = ExpandableListView.getPackedPositionChild(info.packedPosition);
		// Only create a context menu for child items
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			// The header shows the member's mobile number, the same string the menu actions
			// validate.
			menu.setHeaderTitle(friendsRecord.childMobile[groupPositionForItem][childPositionForItem]);
			getScreen().getMenuInflater().inflate(
					R.menu.contactmobilestate_menu, menu);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {	
		// All three actions repeat the digits-only and 18-character checks on the stored
		// long-press position. A failed digits check falls through to the final return false, and
		// an over-long number returns false directly. Self-calls and placed calls return true.
		if (item.getItemId() == R.id.menu_contact_audio) {
			Pattern pattern = Pattern.compile("[0-9]{1,}");
	        Matcher matcher = pattern.matcher(friendsRecord.childMobile[groupPositionForItem][childPositionForItem]);
	        boolean result = matcher.matches();
	        if(false == result){
	        	Toast.makeText(getScreen(), R.string.wrong_number,
	                    Toast.LENGTH_SHORT).show();
	        }else{
			if (friendsRecord.childMobile[groupPositionForItem][childPositionForItem].length() > 18) {
				Toast.makeText(getScreen(), R.string.wrong_number,
						Toast.LENGTH_SHORT).show();
				return false;
			} else if(friendsRecord.childMobile[groupPositionForItem][childPositionForItem]
					.equals(Engine.getInstance()
									.getConfigurationService()
									.getString(MyConfiguration.USER_ID, null))){
				Toast.makeText(getScreen(),
						R.string.call_self, Toast.LENGTH_SHORT)
						.show();
			}else{
				// 传递phonetype,参数说明不是用户未使用摄像头的情况
				int phoneType = 1;
				// The audio choice broadcasts phoneType 1 and the video choice broadcasts 2. Both
				// then pass childId rather than the mobile number to the SIP service.
				Intent intent = new Intent();
				intent.putExtra("phoneType", phoneType);
				intent.setAction("friendContactsPhoneType");
				NgnApplication.getContext().sendBroadcast(intent);
				
				Engine engine = Engine.getInstance();
				// 获取摄像头用户的ID，发送音频呼叫
				engine.getSipService().AvnCommGetClickedSipNumber(
						friendsRecord.childId[groupPositionForItem][childPositionForItem]);
				}
			return true;
		  }
		} else if (item.getItemId() == R.id.menu_contact_video) {
			Pattern pattern = Pattern.compile("[0-9]{1,}");
            Matcher matcher = pattern.matcher(friendsRecord.childMobile[groupPositionForItem][childPositionForItem]);
            boolean result = matcher.matches();
            if(false == result){
            	Toast.makeText(getScreen(), R.string.wrong_number,
                        Toast.LENGTH_SHORT).show();
            }else{
			if (friendsRecord.childMobile[groupPositionForItem][childPositionForItem].length() > 18) {
				Toast.makeText(getScreen(), R.string.wrong_number,
						Toast.LENGTH_SHORT).show();
				return false;
			} else if(friendsRecord.childMobile[groupPositionForItem][childPositionForItem]
					.equals(Engine.getInstance()
									.getConfigurationService()
									.getString(MyConfiguration.USER_ID, null))){
				Toast.makeText(getScreen(),
						R.string.call_self, Toast.LENGTH_SHORT)
						.show();
			}else{
				// 传递phonetype,参数说明是用户开启摄像头的情况
				int phoneType = 2;
				Intent intent = new Intent();
				intent.putExtra("phoneType", phoneType);
				intent.setAction("friendContactsPhoneType");
				NgnApplication.getContext().sendBroadcast(intent);
				
				Engine engine = Engine.getInstance();
				engine.getSipService().AvnCommGetClickedSipNumber(
						friendsRecord.childId[groupPositionForItem][childPositionForItem]);
			}
			return true;
			}
		} else if (item.getItemId() == R.id.menu_contact_phone) {
			Pattern pattern = Pattern.compile("[0-9]{1,}");
	        Matcher matcher = pattern.matcher(friendsRecord.childMobile[groupPositionForItem][childPositionForItem]);
	        boolean result = matcher.matches();
	        if(false == result){
	        	Toast.makeText(getScreen(), R.string.wrong_number,
	                    Toast.LENGTH_SHORT).show();
	        }else{
			if (friendsRecord.childMobile[groupPositionForItem][childPositionForItem].length() > 18) {
				Toast.makeText(getScreen(), R.string.wrong_number,
						Toast.LENGTH_SHORT).show();
				return false;
			} else if(friendsRecord.childMobile[groupPositionForItem][childPositionForItem]
					.equals(Engine.getInstance()
									.getConfigurationService()
									.getString(MyConfiguration.USER_ID, null))){
				Toast.makeText(getScreen(),
						R.string.call_self, Toast.LENGTH_SHORT)
						.show();
			}else{
				// Only this action dials childMobile directly through MySipService as an audio
				// call, like the phone button in the adapter listener.
				MySipService.getInstance().makeCall(
						friendsRecord.childMobile[groupPositionForItem][childPositionForItem],
						NgnMediaType.Audio);
			    }
			return true;
			}
		}
		return false;
	}

	/**
	 * Handles two actions. A contacts result reloads the record only on success and then ends any
	 * pull-to-refresh on both lists. A status update always reloads and refreshes the adapter.
	 */
	public class OnObtainContactReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"avncommFriendsContactsResultMsg")) {
				friendsType = intent.getExtras().getInt("contactsTypeFriends");
				FrienderrorCode = intent.getExtras().getShort(
						"Friendcontactserrorcode");
				// Error code 0 with type CONTACTFRIENDS triggers a reload. Any other pair keeps
				// the current record, yet the maps are rebuilt and refresh indicators cleared
				// either way.
				if (FrienderrorCode == 0 && friendsType == AvnCallbackCallBack.CONTACTFRIENDS) {
					Engine engine = Engine.getInstance();
					engine.getSipService().getAvnCommFriendsContacts(
							friendsRecord);
				}
				setFriendData();
				// When groups are present, the handler switches to the expandable list; a zero
				// count leaves the current visibility as it is.
				if (friendsRecord.groupLen > 0) {
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				}
				contactListView.onRefreshComplete();
				expandableListAdapter.notifyDataSetChanged();
				elistview.onRefreshComplete();
			}else if(intent.getAction().equals("updateUserStatus")){
				 Engine engine = Engine.getInstance();
				 engine.getSipService().getAvnCommFriendsContacts(
							friendsRecord);
				 setFriendData();
				 expandableListAdapter.notifyDataSetChanged();
			}
		}
		
	}
}
