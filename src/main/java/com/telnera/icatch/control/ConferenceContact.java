/*
 * Builds and runs a picker that collects conference invitees from three tabs: the phone's contact
 * list, a company directory and a friend directory, plus numbers typed on a dial keyboard. Each
 * chosen invitee is stored as a SenderData in senderListData and shown as a SenderView chip in
 * senders; the two lists stay index-aligned, so every removal takes the same index from both and
 * then re-flows the chips. Company and friend rows carry a selection mark in their child maps, and
 * clicks cycle that mark while adding or updating the matching SenderData. A
 * ConferenceContactListener hears each add and delete. initView must run before most other
 * methods, since it creates the views, adapters and list data they use.
 */
package com.telnera.icatch.control;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.R;
import com.telnera.icatch.model.ConfItemModel;
import com.telnera.icatch.model.ConferenceData;
import com.telnera.icatch.model.SenderData;
import com.telnera.icatch.screens.ConferenceMeetConfereeScreen;
import com.telnera.icatch.views.AddContactExpandableListAdapter;
import com.telnera.icatch.views.AddContactExpandableListAdapter.ContactOnlineType;
import com.telnera.icatch.views.AddContactExpandableListAdapter.ContactSelsctedType;
import com.telnera.icatch.views.MyContactListAdapter;
import com.telnera.icatch.views.SenderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.model.NgnContact;
import org.fenvavia.ngn.services.ContactsRecord;
import org.fenvavia.ngn.utils.NgnObservableList;

public class ConferenceContact extends MyControl implements DialKeyboard.DialListener{
	
	/**
	 * Log tag used by the Log calls in this class.
	 */
	private final  String TAG = ConferenceContact.class.getCanonicalName();
	// The sender line max
	private final byte SENDER_LINE_MAX = 3;
	/**
	 * Id of the first chip; each later chip takes the previous chip's id plus one, so
	 * RelativeLayout rules can point at the chip before it.
	 */
	private final int SENDER_VIEW_ID = 100;

	/**
	 * Left margin for every chip; also added per chip in the row-width sums in senderViewInSide
	 * and refreshEditLayout.
	 */
	private final byte SENDER_VIEW_MARGIN_LEFT = 5;
	private final byte SENDER_VIEW_MARGIN_TOP = 3;
	
	/**
	 * Left and right margin that setEditScrollParams gives the chip scroll area each time it
	 * resets its layout params.
	 */
	private final byte EDIT_SCROLL_MARGIN_LEFT_RIGHT = 2;

	/**
	 * Which tab is shown; the tab click handler compares it to skip re-selecting the current tab,
	 * and changeSelectedBackground reads it.
	 */
	private enum Type{
		mobile, company, friend
	};
	
	/**
	 * Zero-based row of the newest chip. Each chip's tag holds its own row as an Integer; this
	 * value is compared against SENDER_LINE_MAX to decide when the scroll area stops growing.
	 */
	private byte lineTag;

	private Context context;
	private ViewGroup contactGroup;
	private RelativeLayout dialParent, editLayout;
	private RelativeLayout mobileContactList,companyLayout,friendLayout;
	private Button mobileBtn, companyBtn, friendBtn;
	
	private DialKeyboard dialKeyboard;
	private ScrollView editScroll;
	private TextView titleView;
	private Button dialBtn;
	private TextView contactNone;
	
	/**
	 * Chip views in add order; position i always belongs to senderListData position i, so
	 * deletions look up a chip by its index in this list.
	 */
	private ArrayList<SenderView> senders;
	/**
	 * Index of the chip marked active; onActive uses it to switch off the previous chip before
	 * storing the new one.
	 */
	private byte senderSelect;
	/**
	 * Invitees handed to the listener; the list itself is returned by getsenderListData.
	 */
	private ArrayList<SenderData> senderListData;
	/**
	 * When true, the phone list and keyboard paths refuse a second invitee and call
	 * listener.singleModeWarn; the company and friend click paths do not read it.
	 */
	private boolean singleChoice;
	private ConferenceContactListener listener;
	private ListView contacts;
	private Type type;
	private MyContactListAdapter mAdapter;
	
	/**
	 * Directory records filled by the SIP service in initView and refreshContact; their
	 * [group][child] arrays line up with companychildData and friendchildData by position.
	 */
	private ContactsRecord addfriendsRecord = new ContactsRecord();
	private ContactsRecord addenterpriseRecord = new ContactsRecord();
	
	private ExpandableListView companyListView;
	private AddContactExpandableListAdapter addCompanyExpandableListAdapter;
	/**
	 * Group and child data for the company list. Each child map holds "child_name",
	 * "child_type_image_id" (online state) and "child__selseted_type" (selection mark); the same
	 * list objects are given to the adapter and later refilled in place.
	 */
	private List<Map<String, String>> companygroupData;
	private List<List<Map<String, Object>>> companychildData;
	
	private ExpandableListView friendListView;
	private AddContactExpandableListAdapter addFriendExpandableListAdapter;
	/**
	 * Friend-list counterpart of the company group and child data, keyed the same way.
	 */
	private List<Map<String, String>> friendgroupData;
	private List<List<Map<String, Object>>> friendchildData;
	
	private TextView companyContactNone;
	private TextView friendContactNone;
	
	/**
	 * Media codes stored in SenderData.mediaType; the keyboard variants below are used only for
	 * typed numbers that do not resolve to an offline friend.
	 */
	private final byte MEDIATYPEPHONE = 99;
	private final byte MEDIATYPEVIDEO = 3;
	private final byte MEDIATYPEAUDIO = 1;
	
	private final byte MEDIATYPEKEYBOARDVIDEO = 100;
	private final byte MEDIATYPEKEYBOARDAUDIO = 101;

	/**
	 * Current conference settings; its mediaType decides whether an unselected online directory
	 * entry is marked AUDIO or VIDEO.
	 */
	private ConfItemModel myConfModel;
	/**
	 * Source codes stored in SenderData.contactType; isContain compares them to spot the same
	 * number chosen from a different source.
	 */
	private final byte MOBILEINVITE = 0;
	private final byte COMPANYINVITE = 1;
	private final byte FRIENDINVITE = 2;
	private final byte KEYBOARDINVITE = 3;

	/**
	 * True when the phone had no contacts at construction; decides whether the phone tab shows the
	 * list or the empty text, and which view id the dial keyboard's layout rule names.
	 */
	private boolean noContact;
	private Engine engine;
	private ConferenceData confData;
	
	/**
	 * Tab switcher: acts only when the tapped tab differs from type, shows that tab's layout,
	 * hides the other two, and picks between the list and its empty-text view.
	 */
	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.equals(mobileBtn)){
				if(type != Type.mobile){
					type = Type.mobile;
					changeSelectedBackground();
					mobileContactList.setVisibility(View.VISIBLE);
					companyLayout.setVisibility(View.GONE);
					friendLayout.setVisibility(View.GONE);
					if(noContact){
						contacts.setVisibility(View.GONE);
						contactNone.setVisibility(View.VISIBLE);
			  		}else{
			  		    // Any non-null value stored under isShowDialog hides the phone list and
			  		    // shows the empty text, even when contacts exist.
			  		    if(Engine.getInstance().getConfigurationService().getString(MyConfiguration.isShowDialog, null)!=null)
			  		    {
							contacts.setVisibility(View.GONE);
							contactNone.setVisibility(View.VISIBLE);
			  		    }else
			  		    {
							contacts.setVisibility(View.VISIBLE);
							contactNone.setVisibility(View.GONE);
			  		    }
			  		}
				}
			}else if(v.equals(companyBtn)){
				if(type != Type.company){
					type = Type.company;
					changeSelectedBackground();
					mobileContactList.setVisibility(View.GONE);
					companyLayout.setVisibility(View.VISIBLE);
					friendLayout.setVisibility(View.GONE);
					// A directory with zero groups shows the empty text instead of the expandable
					// list.
					if (1 > addenterpriseRecord.groupLen){
						companyListView.setVisibility(View.GONE);
						companyContactNone.setVisibility(View.VISIBLE);
					}else{
						companyListView.setVisibility(View.VISIBLE);
						companyContactNone.setVisibility(View.GONE);
					}
				}
			}else if(v.equals(friendBtn)){
				if(type != Type.friend){
					type = Type.friend;
					changeSelectedBackground();
					mobileContactList.setVisibility(View.GONE);
					companyLayout.setVisibility(View.GONE);
					friendLayout.setVisibility(View.VISIBLE);
					if (1 > addfriendsRecord.groupLen){
						friendListView.setVisibility(View.GONE);
						friendContactNone.setVisibility(View.VISIBLE);
					}else{
						friendListView.setVisibility(View.VISIBLE);
						friendContactNone.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	/**
	 * Sets up state only, no views. The phone contact count is read once here, and the conference
	 * model comes from getNewConf, falling back to getConfMode when that is null.
	 */
	public ConferenceContact(Context context){
		this.context = context;
		senders = new ArrayList<SenderView>();
		senderSelect = 0;
		senderListData = new ArrayList<SenderData>();
		addenterpriseRecord = new ContactsRecord();
		addfriendsRecord = new ContactsRecord();
		setSingleChoice(false);
		NgnObservableList<NgnContact> mContacts = Engine.getInstance().getContactService().getObservableContacts();
		// A snapshot: contacts added after construction do not change noContact.
		noContact = mContacts.getList().size() >= 1 ? false : true;
    	myConfModel = ConferenceData.getInstance().getNewConf();
    	if (myConfModel == null) myConfModel = ConferenceData.getInstance().getConfMode(); // 会议创建之外（短信）用默认设置
    	confData = ConferenceData.getInstance();
	}
	
	@Override
	public void initView() {
		Log.d(TAG, "enter Contact.class initView");
	    engine = Engine.getInstance();
		// The records must be filled before setCompanyDataInConf and setFriendDataInConf read
		// groupLen and the child arrays below.
		engine.getSipService().getAvnCommEnterpriseContacts(addenterpriseRecord);
		engine.getSipService().getAvnCommFriendsContacts(addfriendsRecord);
		contactGroup = (ViewGroup) View.inflate(context, R.layout.conference_contact_layout, null);
		mobileContactList = (RelativeLayout) contactGroup.findViewById(R.id.mobileContactList);
		companyLayout = (RelativeLayout) contactGroup.findViewById(R.id.companyContactList);
		friendLayout = (RelativeLayout) contactGroup.findViewById(R.id.friendContactList);
		
		dialParent = (RelativeLayout) contactGroup.findViewById(R.id.contact_relative1);
		mobileBtn = (Button)contactGroup.findViewById(R.id.contact_conference_mobile_addBtn);
		companyBtn =(Button)contactGroup.findViewById(R.id.contact_conference_company_addBtn); 
		friendBtn = (Button)contactGroup.findViewById(R.id.contact_conference_friend_addBtn);
		editLayout = (RelativeLayout) contactGroup.findViewById(R.id.contact_relative);
		editScroll = (ScrollView) contactGroup.findViewById(R.id.contact_scroll);
		titleView = (TextView) contactGroup.findViewById(R.id.sender_title);
		dialBtn = (Button) contactGroup.findViewById(R.id.dial_button);
		contacts = (ListView) contactGroup.findViewById(R.id.contact_list);
		companyListView = (ExpandableListView) contactGroup.findViewById(R.id.Add_companycontact_conference);
		friendListView = (ExpandableListView) contactGroup.findViewById(R.id.Add_friendcontact_conference);
		companyContactNone = (TextView) contactGroup.findViewById(R.id.companycontact_none_text);
		friendContactNone = (TextView) contactGroup.findViewById(R.id.friendcontact_none_text);
		
		contactNone = (TextView) contactGroup.findViewById(R.id.contact_none_text);
		 
		// The picker always opens on the phone-contacts tab.
		type = Type.mobile;
		changeSelectedBackground();
		if(noContact){
  			contacts.setVisibility(View.GONE);
  			contactNone.setVisibility(View.VISIBLE);
  		}else{
  		    if(Engine.getInstance().getConfigurationService().getString(MyConfiguration.isShowDialog, null)!=null)
  		    {
  			    contacts.setVisibility(View.GONE);
  			    contactNone.setVisibility(View.VISIBLE);
  		    }else
  		    {
  			    contacts.setVisibility(View.VISIBLE);
  			    contactNone.setVisibility(View.GONE);
  		    }
  		}

		// These lists must exist before setCompanyDataInConf, which empties them and fills them
		// again from addenterpriseRecord.
		companygroupData=new ArrayList<Map<String,String>>();
		companychildData=new ArrayList<List<Map<String,Object>>>();
		
		
		setCompanyDataInConf();
		
		addCompanyExpandableListAdapter = new AddContactExpandableListAdapter(context, companygroupData, companychildData);
		companyListView.setAdapter(addCompanyExpandableListAdapter); 
		// A company row click cycles that entry through VIDEO, VIDEOSELECTED, AUDIOSELECTED,
		// PHONESELECTED and back to unselected, updating the matching SenderData at each step. An
		// entry that starts as AUDIO begins at AUDIOSELECTED, and one that starts as PHONE goes
		// straight to PHONESELECTED.
		companyListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {

				ContactSelsctedType type = (ContactSelsctedType) companychildData.get(groupPosition)
						.get(childPosition).get("child__selseted_type");
				
				// isContain has a side effect: when this number was chosen from another source it
				// removes that choice and returns -1, so the click below adds it again as a
				// company invitee.
				int index = isContain(addenterpriseRecord.childMobile[groupPosition][childPosition], COMPANYINVITE);
				
				// While a conference is running, a number whose conferee entry has isOnline other
				// than 0 is refused and the click is consumed.
				if(confData.getConferees().size() >0 && ConferenceMeetConfereeScreen.getIsInConference()){
					for(int i = 0;i<confData.getConferees().size();i++){
						if(addenterpriseRecord.childMobile[groupPosition][childPosition].equals(confData.getConferees().get(i).phone)){
							if(confData.getConferees().get(i).isOnline != 0){
								Toast.makeText(context, R.string.member_has_inconf, Toast.LENGTH_SHORT).show();
								return true;
							}
						}
					}
				}
	
				// The user's own id compared with the row's number; choosing yourself only shows a
				// toast.
				if(Engine.getInstance().getConfigurationService().getString(MyConfiguration.USER_ID, null).equals(addenterpriseRecord.childMobile[groupPosition][childPosition]))
				{
					Toast.makeText(context, R.string.select_yourself, Toast.LENGTH_SHORT).show();
				}else if(-1 != index)
				{
					SenderData curSelecteSender = senderListData.get(index);
					// Either the stored media or the row mark can pick the branch; the first test
					// that matches wins, so phone leads to deselection, video steps down to audio,
					// and audio steps down to phone.
					if(curSelecteSender.mediaType == MEDIATYPEPHONE || type.equals(ContactSelsctedType.PHONESELECTED))
					{
						// On deselection the mark goes back to what setCompanyDataInConf would
						// give: PHONE for offline, otherwise AUDIO or VIDEO from the conference
						// media.
						if(companychildData.get(groupPosition).get(childPosition).get("child_type_image_id") == ContactOnlineType.OFFLINE)
						{
							companychildData.get(groupPosition).get(childPosition).put("child__selseted_type", ContactSelsctedType.PHONE);
							deleteSenderDataWith(groupPosition,childPosition,COMPANYINVITE);
						}else
						{
							if(myConfModel.mediaType == MEDIATYPEAUDIO)
							{
								companychildData.get(groupPosition).get(childPosition).put("child__selseted_type", ContactSelsctedType.AUDIO);
								deleteSenderDataWith(groupPosition,childPosition,COMPANYINVITE);
							}else
							{
								companychildData.get(groupPosition).get(childPosition).put("child__selseted_type", ContactSelsctedType.VIDEO);
								deleteSenderDataWith(groupPosition,childPosition,COMPANYINVITE);
							}
						}
					}else if(curSelecteSender.mediaType == MEDIATYPEVIDEO || type.equals(ContactSelsctedType.VIDEOSELECTED))
					{
						companychildData.get(groupPosition).get(childPosition).put("child__selseted_type", ContactSelsctedType.AUDIOSELECTED);
						changeCurrentSenderDataForConf(index,MEDIATYPEAUDIO);
					}else if(curSelecteSender.mediaType == MEDIATYPEAUDIO || type.equals(ContactSelsctedType.AUDIOSELECTED))
					{
						companychildData.get(groupPosition).get(childPosition).put("child__selseted_type", ContactSelsctedType.PHONESELECTED);
						changeCurrentSenderDataForConf(index,MEDIATYPEPHONE);
					}
				}else
				{	
					// SENDER_LINE_MAX * 3 - 1 is 8, so a ninth invitee is still accepted (size 8)
					// and a tenth is refused (size 9).
					if(senderListData.size() > SENDER_LINE_MAX * 3 - 1)
					{
						Toast.makeText(context, R.string.out_of_maxcontacts, Toast.LENGTH_SHORT).show();;
					}else
					{
						if(type.equals(ContactSelsctedType.AUDIO))
						{
							companychildData.get(groupPosition).get(childPosition).put("child__selseted_type", ContactSelsctedType.AUDIOSELECTED);
							addSenderDataForConf(groupPosition,childPosition,MEDIATYPEAUDIO, COMPANYINVITE);
						}else if(type.equals(ContactSelsctedType.VIDEO))
						{
							companychildData.get(groupPosition).get(childPosition).put("child__selseted_type", ContactSelsctedType.VIDEOSELECTED);
							addSenderDataForConf(groupPosition,childPosition,MEDIATYPEVIDEO, COMPANYINVITE);
						}else if(type.equals(ContactSelsctedType.PHONE))
						{
							companychildData.get(groupPosition).get(childPosition).put("child__selseted_type", ContactSelsctedType.PHONESELECTED);
							addSenderDataForConf(groupPosition,childPosition,MEDIATYPEPHONE, COMPANYINVITE);
						}
						// The chip is appended after the data, so both lists gain their new item
						// at the same index.
						addSender(addenterpriseRecord.childName[groupPosition][childPosition], groupPosition,childPosition);
					}
				}
				// Redraws the rows so the changed selection mark shows.
				addCompanyExpandableListAdapter.notifyDataSetChanged();
				return true;
			}
		});
		
		friendgroupData=new ArrayList<Map<String,String>>();
		friendchildData=new ArrayList<List<Map<String,Object>>>();
		
		setFriendDataInConf();
		
		addFriendExpandableListAdapter = new AddContactExpandableListAdapter(context, friendgroupData, friendchildData);
		friendListView.setAdapter(addFriendExpandableListAdapter);  
		friendListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {					
				// Same selection cycle as the company list, but new entries go through
				// addFriendSenderDataForConf, which also copies the friend's online state.
				ContactSelsctedType type = (ContactSelsctedType) friendchildData.get(groupPosition)
						.get(childPosition).get("child__selseted_type");
				int index = isContain(addfriendsRecord.childMobile[groupPosition][childPosition], FRIENDINVITE);
				Map<String, Object> map = new HashMap<String, Object>();					
				// map is the stored child map itself, so the puts below change what the adapter
				// shows.
				map = friendchildData.get(groupPosition).get(childPosition);

				if(confData.getConferees().size() >0 && ConferenceMeetConfereeScreen.getIsInConference()){
					for(int i = 0;i<confData.getConferees().size();i++){
						if(addfriendsRecord.childMobile[groupPosition][childPosition].equals(confData.getConferees().get(i).phone)){
							if(confData.getConferees().get(i).isOnline != 0){
								Toast.makeText(context, R.string.member_has_inconf, Toast.LENGTH_SHORT).show();
								return true;
							}
						}
					}
				}
				
				if(Engine.getInstance().getConfigurationService().getString(MyConfiguration.USER_ID, null).equals(addfriendsRecord.childMobile[groupPosition][childPosition]))
				{
					Toast.makeText(context, R.string.select_yourself, Toast.LENGTH_SHORT).show();
				}else if(-1 != index)
				{
					SenderData curSelecteSender = senderListData.get(index);
					if(curSelecteSender.mediaType == MEDIATYPEPHONE || type.equals(ContactSelsctedType.PHONESELECTED))
					{
						// Offline friends deselect back to PHONE; online ones return to AUDIO or
						// VIDEO from the conference media.
						if(map.get("child_type_image_id") == ContactOnlineType.OFFLINE)
						{
							map.put("child__selseted_type", ContactSelsctedType.PHONE);
							deleteSenderDataWith(groupPosition,childPosition, FRIENDINVITE);
						}else
						{
							if(myConfModel.mediaType == MEDIATYPEAUDIO)
							{
								map.put("child__selseted_type", ContactSelsctedType.AUDIO);
								deleteSenderDataWith(groupPosition,childPosition, FRIENDINVITE);
							}else
							{
								map.put("child__selseted_type", ContactSelsctedType.VIDEO);
								deleteSenderDataWith(groupPosition,childPosition, FRIENDINVITE);
							}
						}
					}else if(curSelecteSender.mediaType == MEDIATYPEVIDEO || type.equals(ContactSelsctedType.VIDEOSELECTED))
					{
						map.put("child__selseted_type", ContactSelsctedType.AUDIOSELECTED);
						changeCurrentSenderDataForConf(index,MEDIATYPEAUDIO);
					}else if(curSelecteSender.mediaType == MEDIATYPEAUDIO || type.equals(ContactSelsctedType.AUDIOSELECTED))
					{
						map.put("child__selseted_type", ContactSelsctedType.PHONESELECTED);
						changeCurrentSenderDataForConf(index,MEDIATYPEPHONE);
					}
				}else
				{
					// Same cap as the company list: at most nine invitees.
					if(senderListData.size() > SENDER_LINE_MAX * 3 - 1)
					{
						Toast.makeText(context, R.string.out_of_maxcontacts, Toast.LENGTH_SHORT).show();;
					}else
					{
						if(type.equals(ContactSelsctedType.AUDIO))
						{
							map.put("child__selseted_type", ContactSelsctedType.AUDIOSELECTED);
							addFriendSenderDataForConf(groupPosition,childPosition,MEDIATYPEAUDIO, FRIENDINVITE);
						}else if(type.equals(ContactSelsctedType.VIDEO))
						{
							map.put("child__selseted_type", ContactSelsctedType.VIDEOSELECTED);
							addFriendSenderDataForConf(groupPosition,childPosition,MEDIATYPEVIDEO, FRIENDINVITE);
						}else if(type.equals(ContactSelsctedType.PHONE))
						{
							map.put("child__selseted_type", ContactSelsctedType.PHONESELECTED);
							addFriendSenderDataForConf(groupPosition,childPosition,MEDIATYPEPHONE, FRIENDINVITE);
						}
						addSender(addfriendsRecord.childName[groupPosition][childPosition], groupPosition,childPosition);
					}
				}

				addFriendExpandableListAdapter.notifyDataSetChanged();
				return true;
			}
		});


		mobileBtn.setOnClickListener(viewOnClickListener);
		companyBtn.setOnClickListener(viewOnClickListener);
		friendBtn.setOnClickListener(viewOnClickListener);
		// This class is the keyboard's listener, so its add key lands in onAdd.
		dialKeyboard = new DialKeyboard(context);
		dialKeyboard.setListener(this);
		dialKeyboard.initView();
		
		LayoutParams dialParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int showRes;
		// With contacts the anchor id is the list, otherwise the empty-text view.
		if(!noContact){
			showRes = R.id.contact_list;
		}else{
			showRes = R.id.contact_none_text;
		}
		dialParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,showRes);
		dialParent.addView(dialKeyboard.getDialBoardView(),dialParams);
		
		// The dial button toggles the keyboard; setDialBtnOnClickListener can replace this handler
		// later.
		dialBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialKeyboard.isShow()) {
					dialKeyboard.hideKeyboard();
				} else {
					dialKeyboard.showKeyboard();
				}
			}
		});
		
		mAdapter = new MyContactListAdapter(context);
		contacts.setAdapter(mAdapter);
		// A phone-contact tap passes, in order, the single-choice check, a digits-only check, a
		// length limit, the in-conference check and the self check, then toggles the contact in or
		// out of the invitees.
		contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NgnContact selectContact = (NgnContact) parent.getItemAtPosition(position);
				
				// In single-choice mode, tapping the contact already chosen still falls through,
				// so it can be deselected.
				if(singleChoice && senderListData.size() >= 1 &&
						!selectContact.equals(senderListData.get(0).contact)){
				    if(listener != null){
				    	listener.singleModeWarn();
				    }
				}else{

					// matches() tests the whole string, so "12345" passes while "+12345" or
					// "123-45" is rejected.
					Pattern pattern = Pattern.compile("[0-9]{1,}");
					Matcher matcher = pattern.matcher(selectContact.getPrimaryNumber());
					
					boolean result = matcher.matches();
					if(!result)
					{
						Toast.makeText(context, R.string.wrong_number, Toast.LENGTH_SHORT).show();
					}else 
					{
						// Numbers longer than 20 digits get the same wrong-number toast.
						if(selectContact.getPrimaryNumber().length() > 20)
						{
							Toast.makeText(context, R.string.wrong_number, Toast.LENGTH_SHORT).show();
						}else
						{
							if(confData.getConferees().size() >0 && ConferenceMeetConfereeScreen.getIsInConference()){
								for(int i = 0;i<confData.getConferees().size();i++){
									if(selectContact.getPrimaryNumber().equals(confData.getConferees().get(i).phone)){
										if(confData.getConferees().get(i).isOnline != 0){
											Toast.makeText(context, R.string.member_has_inconf, Toast.LENGTH_SHORT).show();
											return;
										}
									}	
								}
							}
							if(Engine.getInstance().getConfigurationService().getString(MyConfiguration.USER_ID, null).equals(selectContact.getPrimaryNumber()))
							{
								Toast.makeText(context, R.string.select_yourself, Toast.LENGTH_SHORT).show();
							}else
							{
								// -1 means not yet chosen as a phone contact; a choice of the same
								// number from another source has already been removed by isContain
								// here.
								if(isContain(selectContact.getPrimaryNumber(), MOBILEINVITE) == -1)
								{
									if(senderListData.size() > SENDER_LINE_MAX * 3 - 1)
									{
										Toast.makeText(context, R.string.out_of_maxcontacts, Toast.LENGTH_SHORT).show();;
									}else
									{
										// The adapter's check state is updated first; a chip and
										// data are added only when isSelectChecked then reports
										// true.
										mAdapter.checkContact(selectContact);
										if(mAdapter.isSelectChecked()){
											addSender(selectContact.getDisplayName(),-1,-1);
											addSenderData(selectContact,MEDIATYPEPHONE, -1, -1, MOBILEINVITE);
										}

									}

								}else 
								{
									// Already chosen: update the adapter's check and remove the
									// chip and data for this contact.
									mAdapter.checkContact(selectContact);
									deleteSenderDataWith(selectContact);
								}
							}
							
						}
					}
				}
			}
		});
		// The dial button starts visible; its width counts toward row 0 in the chip layout sums.
		addDial(true);
	}

	/**
	 * Each tab button gets its selected drawable when it matches type and its unselected one
	 * otherwise.
	 */
	private void changeSelectedBackground(){
		mobileBtn.setBackgroundResource(type == Type.mobile ? 
				R.drawable.top_state_1b : R.drawable.top_state_1a);
		companyBtn.setBackgroundResource(type == Type.company ? 
				R.drawable.top_state_2b : R.drawable.top_state_2a);
		friendBtn.setBackgroundResource(type == Type.friend ? 
				R.drawable.top_state_3b : R.drawable.top_state_3a);
	
	}
	
	/**
	 * Shows or hides the dial button; senderViewInSide and refreshEditLayout count its width on
	 * row 0 only while it is VISIBLE.
	 */
	public void addDial(boolean flag) {
	     if (flag) {
          dialBtn.setVisibility(View.VISIBLE);
         }else {
          dialBtn.setVisibility(View.GONE);
         }
    }
	
	public ViewGroup getContactGroup() {
		return contactGroup;
	}

	@Override
	public void onAdd() {
		if(singleChoice && senderListData.size() >=1){
		    if(listener != null){
		    	listener.singleModeWarn();
		    }
		}else{

			String phone = dialKeyboard.getEdit().getText().toString();
			
			if(confData.getConferees().size() >0 && ConferenceMeetConfereeScreen.getIsInConference()){
				for(int i = 0;i<confData.getConferees().size();i++){
					if(phone.equals(confData.getConferees().get(i).phone)){
						if(confData.getConferees().get(i).isOnline != 0){
							Toast.makeText(context, R.string.member_has_inconf, Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
			}
			
			if(Engine.getInstance().getConfigurationService().getString(MyConfiguration.USER_ID, null).equals(phone))
			{
				Toast.makeText(context, R.string.select_yourself, Toast.LENGTH_SHORT).show();
			}else if(senderListData.size() > SENDER_LINE_MAX * 3 - 1)
			{
				Toast.makeText(context, R.string.out_of_maxcontacts, Toast.LENGTH_SHORT).show();;
			}else if(isContain(phone, KEYBOARDINVITE) == -1)
			{
						// The typed number becomes the display name unless one of the three scans
						// below finds a match.
						String displayName = phone;
						byte contactState= -1;
						// Scans run phone contacts, then company, then friends, and a later match
						// overwrites an earlier one. contactState ends as -1 if nothing matched, 0
						// for a phone or company match, or the friend's childState if a friend
						// matched.
						for (int i=0;i<Engine.getInstance().getContactService().getObservableContacts().getList().size();i++){
							if(Engine.getInstance().getContactService().getObservableContacts().getList().get(i).getPrimaryNumber().equals(phone)){
								contactState =0;	
								displayName = Engine.getInstance().getContactService().getObservableContacts().getList().get(i).getDisplayName();
							}
						}
						for (int i=0;i<addenterpriseRecord.groupLen;i++){
							for (int j=0;j<addenterpriseRecord.childInGroupLen[i];j++){
							if(addenterpriseRecord.childMobile[i][j].equals(phone)){
								contactState =0;
								displayName  = addenterpriseRecord.childName[i][j];
							}
							}
						}
						for (int i=0;i<addfriendsRecord.groupLen;i++){
							for (int j=0;j<addfriendsRecord.childInGroupLen[i];j++){
							if(addfriendsRecord.childMobile[i][j].equals(phone)){
								contactState =addfriendsRecord.childState[i][j];	
								displayName  = addfriendsRecord.childName[i][j];									
							}
							}
						}
						Log.d(TAG, "displayName"+displayName+"contactState"+contactState);
						
						// A state of 0 stores MEDIATYPEPHONE. Otherwise the keyboard media follows
						// the conference: a number found only as an online friend in a video
						// conference gets MEDIATYPEKEYBOARDVIDEO.
						if(contactState == 0 ){
							// The chip shows the raw number while the data keeps the resolved
							// display name.
							addSender(phone,-1,-1);
							addSenderData(phone,displayName, MEDIATYPEPHONE, -1, -1, KEYBOARDINVITE,contactState);
						}else {
							addSender(phone,-1,-1);
							if(contactState == -1 ){
								if(myConfModel.mediaType == MEDIATYPEAUDIO){
									addSenderData(phone,displayName, MEDIATYPEKEYBOARDAUDIO, -1, -1, KEYBOARDINVITE,contactState);
								}else{
									addSenderData(phone,displayName, MEDIATYPEKEYBOARDVIDEO, -1, -1, KEYBOARDINVITE,contactState);
								}
							}else {
								if(myConfModel.mediaType == MEDIATYPEAUDIO){
									addSenderData(phone,displayName, MEDIATYPEKEYBOARDAUDIO, -1, -1, KEYBOARDINVITE,contactState);
								}else{
									addSenderData(phone,displayName, MEDIATYPEKEYBOARDVIDEO, -1, -1, KEYBOARDINVITE,contactState);
								}		
								}
						}
			}
			// The field is cleared after every attempt that reaches this point, including the
			// self, cap and duplicate refusals; the in-conference refusal returns before it and
			// keeps the text.
			dialKeyboard.getEdit().setText(null);
		}
	
	}

	/**
	 * Nothing happens when the keyboard's delete is reported here.
	 */
	@Override
	public void onDelete() {
	}

	/**
	 * Creates a chip for a name, wires its click and activation handlers, and places it after the
	 * last chip. For example, with chips 100 and 101 present, the new chip gets id 102 and is
	 * placed either right of 101 on the same row or below 101, aligned under the title.
	 */
	private void addSender(String contact, int groupPosition, int childPosition) {
		int id = SENDER_VIEW_ID;
		if(senders.size() > 0){
			id = senders.get(senders.size() - 1).getId() + 1;
		}
		SenderView senderView = new SenderView(context);
		senderView.setGroupPosition(groupPosition);
		senderView.setChildPosition(childPosition);
		senderView.setTextForMeasure(contact);
		senderView.setId(id);
		senderView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SenderView temp = (SenderView) v;
				// Only a click on an inactive chip removes it; clicks on the active chip are
				// ignored.
				if(!temp.isActive()){
					deleteSenderDataWith(temp);
				}
			}
		});
		
		senderView.setOnActiveListener(new SenderView.OnActiveListener() {
			
			@Override
			public void onActive(SenderView sender) {
				// The bounds check guards against senderSelect pointing past a list that shrank
				// after deletions.
				if(senderSelect < senders.size()){
					senders.get(senderSelect).setActive(false);
					sender.setActive(true);
				}
				// The index is cast to byte, which holds it for lists of at most nine chips.
				senderSelect = (byte) senders.indexOf(sender);
				if (dialKeyboard.isShow()) {
					dialKeyboard.hideKeyboard();
				}
			}
		});
		
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Only the first chip skips the fit test; its call to senderViewInSide still resets
		// lineTag to 0 and tags it.
		if(senders.size() > 0){
			int lastId = senders.get(senders.size() - 1).getId();
			if(senderViewInSide(senderView)){
				params.addRule(RelativeLayout.ALIGN_TOP,lastId);
				params.addRule(RelativeLayout.RIGHT_OF, lastId);
			}else{
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.sender_title);
				params.addRule(RelativeLayout.BELOW,lastId);
			}
		}else{
			senderViewInSide(senderView);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.sender_title);
		}
		params.leftMargin = SENDER_VIEW_MARGIN_LEFT;
		editLayout.addView(senderView,params);
		senders.add(senderView);
	}

	/**
	 * Decides whether a new chip fits on the current row and tags it with its row. It sums, from
	 * the end of senders back to the first chip on another row, each chip's width plus margin,
	 * then adds the title and dial button on row 0 and finally the new chip. For example, with
	 * editLayout 480, title 80 and dial button 60, row 0 starts at 145; chips of 100 and 120 bring
	 * it to 375; a new 90-wide chip gives 470 and fits, while a 110-wide one gives 490 and moves
	 * to row 1.
	 */
	private boolean senderViewInSide(SenderView view){
		if(senders.size() != 0){
			boolean inSide;
			int width = 0;
			Log.i(TAG,"title w="+titleView.getWidth() + " , btn w=" + dialBtn.getWidth()
				+" , edit w=" + editLayout.getWidth());
			if(lineTag == 0){
				width += titleView.getWidth() + SENDER_VIEW_MARGIN_LEFT +
						(dialBtn.getVisibility() == View.VISIBLE ? dialBtn.getWidth() : 0);
			}
			for(int i = senders.size() - 1;i >= 0 ;i--){
				SenderView temp = senders.get(i);
				int line = (Integer) temp.getTag();
				if(line != lineTag){
					break;
				}
				int viewWidth;
				// A chip not yet laid out reports width 0, so its measured text width is used.
				if(temp.getWidth() == 0){
					viewWidth = temp.getMeasureW();
				}else{
					viewWidth = temp.getWidth();
				}
				width += viewWidth + SENDER_VIEW_MARGIN_LEFT;
			}
			width += view.getMeasureW() + SENDER_VIEW_MARGIN_LEFT;
			inSide = width <= editLayout.getWidth() ? true : false;
			// A move to a new row also updates the scroll area's height rule.
			if(!inSide){
				lineTag++;
				setEditScrollParams(lineTag);
			}
			view.setTag(new Integer(lineTag));
			return inSide;
		}else{
			lineTag = 0;
			view.setTag(new Integer(lineTag));
			return true;
		}
	}

	/**
	 * Re-flows chips after a removal. viewLine is the removed chip's row and viewIndex its former
	 * index, so the chip now at that index is the first to move. Starting from the first chip
	 * still tagged viewLine, it rebuilds each following chip's layout rules and row tag and wraps
	 * when the running width passes editLayout's width.
	 */
	private void refreshEditLayout(int viewLine,int viewIndex){
		int line = viewLine;
		int width = 0;
		int line_start_index = 0;
		int num = senders.size();
		// The removed chip was the last one, so nothing after it moves; lineTag only takes the
		// last remaining chip's row, or 0 when none remain.
		if(viewIndex == num){
			lineTag = (byte) (num > 0 ? (Integer) senders.get(num - 1).getTag() : 0);
			setEditScrollParams(lineTag);
			return;
		}
		for(SenderView temp : senders){
			int line_temp = (Integer) temp.getTag();
			if(viewLine == line_temp){
				line_start_index = senders.indexOf(temp);
				break;
			}
		}
		if(viewLine == 0){
			width += titleView.getWidth() + SENDER_VIEW_MARGIN_LEFT +
					(dialBtn.getVisibility() == View.VISIBLE ? dialBtn.getWidth() : 0);
		}
		for(int i = line_start_index;i < num;i++){
			SenderView temp = senders.get(i);
			width += temp.getWidth() + SENDER_VIEW_MARGIN_LEFT;
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The first chip overall always sits right of the title.
			if(i == 0){
				params.addRule(RelativeLayout.RIGHT_OF, R.id.sender_title);
			}else{
				int lastId = senders.get(i - 1).getId();
				// The first chip of the re-flowed row is placed below its predecessor without a
				// fit test.
				if(i == line_start_index){
					params.addRule(RelativeLayout.ALIGN_LEFT, R.id.sender_title);
					params.addRule(RelativeLayout.BELOW, lastId);
				}else{
					if(width > editLayout.getWidth()){
						params.addRule(RelativeLayout.ALIGN_LEFT, R.id.sender_title);
						params.addRule(RelativeLayout.BELOW, lastId);
						// The running width restarts with the chip that wrapped; for example, 300
						// + 200 passes 480, so the new row starts at 205.
						width = temp.getWidth() + SENDER_VIEW_MARGIN_LEFT;
						line++;
					}else{
						params.addRule(RelativeLayout.ALIGN_TOP, lastId);
						params.addRule(RelativeLayout.RIGHT_OF, lastId);
					}
				}
			}
			temp.setTag(new Integer(line));
			params.leftMargin = SENDER_VIEW_MARGIN_LEFT;
			temp.setLayoutParams(params);
		}
		lineTag = (byte) line;
		setEditScrollParams(lineTag);
	}
	
	/**
	 * Rows 0 to SENDER_LINE_MAX - 1 let the scroll area wrap its content; from row 3 on, its
	 * height is held at the current height, so further rows scroll instead of growing it.
	 */
	private void setEditScrollParams(int line){
		LayoutParams params;
		if(line < SENDER_LINE_MAX){
			params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}else{
			int editScrollHeight = editScroll.getHeight();
			params = new LayoutParams(
					LayoutParams.MATCH_PARENT, editScrollHeight);
		}
		params.rightMargin = EDIT_SCROLL_MARGIN_LEFT_RIGHT;
		params.leftMargin = EDIT_SCROLL_MARGIN_LEFT_RIGHT;
		editScroll.setLayoutParams(params);
	}
	
	public boolean isSingleChoice() {
		return singleChoice;
	}

	public void setSingleChoice(boolean singleChoice) {
		this.singleChoice = singleChoice;
	}
	
	/**
	 * Resets the row counter and both invitee lists but leaves the chip views in editLayout;
	 * removeAllSenders removes the views before calling this.
	 */
	public void clear(){
		lineTag = 0;
		senderListData.clear();
		senders.clear();
	}

	/**
	 * Adds a keyboard or saved raw-number invitee with no phone contact and an empty userId; the
	 * listener hears about it after it is appended.
	 */
	private void addSenderData(String phone,String displayName, byte mediaType, int groupPosition, int childPosition , byte contactType, byte childState){
		SenderData singleData = new SenderData();
		singleData.displayName = displayName;
		singleData.phone = phone;
		singleData.contact = null;
		singleData.mediaType = mediaType;
		singleData.userId = "";
		singleData.groupPosition = groupPosition;
		singleData.childPosition = childPosition;
		singleData.contactType = contactType;
		singleData.childState = childState;

		senderListData.add(singleData);
		if(listener != null){
			listener.addContact(singleData);
		}
	}

	/**
	 * Adds a phone-contact invitee; name and number come from the contact and childState is left
	 * at whatever a new SenderData holds.
	 */
	private void addSenderData(NgnContact contact, byte mediaType, int groupPosition, int childPosition , byte contactType){
		SenderData senderData = new SenderData();
		senderData.displayName = contact.getDisplayName();
		senderData.phone = contact.getPrimaryNumber();
		senderData.contact = contact;
		senderData.mediaType = mediaType;
		senderData.userId = "";
		senderData.groupPosition = groupPosition;
		senderData.childPosition = childPosition;
		senderData.contactType = contactType;
		senderListData.add(senderData);
		if(listener != null){
			listener.addContact(senderData);
		}
	}

	/**
	 * Adds a company invitee from the record at [groupPosition][childPosition], including its
	 * userId.
	 */
	private void addSenderDataForConf(int groupPosition, int childPosition, byte mediaType, byte contactType) {
		SenderData senderData = new SenderData();	
		senderData.displayName = addenterpriseRecord.childName[groupPosition][childPosition];
		senderData.contact = null;
		senderData.phone = addenterpriseRecord.childMobile[groupPosition][childPosition];
		senderData.userId = addenterpriseRecord.childId[groupPosition][childPosition];
		senderData.mediaType = mediaType;
		senderData.groupPosition = groupPosition;
		senderData.childPosition = childPosition;
		senderData.contactType = contactType;
		senderListData.add(senderData);
		if(listener != null){
			listener.addContact(senderData);
		}
		
	}

	/**
	 * Adds a friend invitee from the record, including userId and online state.
	 */
	private void addFriendSenderDataForConf(int groupPosition, int childPosition, byte mediaType, byte contactType) {
		SenderData senderData = new SenderData();
		senderData.contact = null;
		senderData.displayName = addfriendsRecord.childName[groupPosition][childPosition];
		senderData.phone = addfriendsRecord.childMobile[groupPosition][childPosition]; 
		senderData.userId = addfriendsRecord.childId[groupPosition][childPosition];
		senderData.childState = addfriendsRecord.childState[groupPosition][childPosition];
		senderData.mediaType = mediaType;
		senderData.groupPosition = groupPosition;
		senderData.childPosition = childPosition;
		senderData.contactType = contactType;
		senderListData.add(senderData);
		if(listener != null){
			listener.addContact(senderData);
		}
	}

	
	/**
	 * Removes the invitee at the same index as this chip. The directory row is given back its
	 * unselected mark only if the record still holds the stored number at the stored position, so
	 * a directory refilled since the choice does not get the wrong row marked. Any entry with a
	 * position that is not a company entry is treated as a friend.
	 */
	private void deleteSenderDataWith(SenderView view){
		int index = senders.indexOf(view);
		Log.i(TAG,"delete sender view index:"+ index);
		if(index >= 0 && index < senderListData.size()){
			SenderData data = senderListData.get(index);
			// Entries without a position come from the phone list or the keyboard; only phone-list
			// entries need the adapter's check cleared.
			if(data.groupPosition == -1 && data.childPosition == -1){
				if(data.contact != null && mAdapter != null){
					mAdapter.checkContact(data.contact);
				}
			}else{
			   if(data.contactType == COMPANYINVITE && addenterpriseRecord.childMobile != null && addenterpriseRecord.childMobile.length != 0)
			   {
				   if(data.phone.equals(addenterpriseRecord.childMobile[data.groupPosition][data.childPosition]))
				   {
					   if(myConfModel.mediaType == MEDIATYPEAUDIO)
					   {
						   companychildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.AUDIO);
					   }else
					   {
						   companychildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.VIDEO);
					   }
					   addCompanyExpandableListAdapter.notifyDataSetChanged();
				   }
			   }else if(addfriendsRecord.childMobile != null && addfriendsRecord.childMobile.length != 0)
			   {
				   if(data.phone.equals(addfriendsRecord.childMobile[data.groupPosition][data.childPosition]))
				   {
					   if(myConfModel.mediaType == MEDIATYPEAUDIO)
					   {
						   friendchildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.AUDIO);
					   }else
					   {
						   friendchildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.VIDEO);
					   }	
					   addFriendExpandableListAdapter.notifyDataSetChanged();
				   }
			   }
			}
			// The listener sees the data before it leaves the list.
			if(listener != null){
				listener.deleteContact(data);
			}
			senderListData.remove(data);
			// The row is read before the view is removed so the re-flow starts from that row.
			int line = (Integer) view.getTag();
			senders.remove(view);
			editLayout.removeView(view);
			refreshEditLayout(line, index);
		}
	}
	
	/**
	 * Finds the first invitee whose stored contact equals this one and removes it along with the
	 * chip at the same index; nothing happens if none matches.
	 */
	private void deleteSenderDataWith(NgnContact contact){
		int index = -1;
		int num = senderListData.size();
		for(int i = 0;i < num;i++){
			SenderData temp = senderListData.get(i);
			if(contact.equals(temp.contact)){
				index = i;
				break;
			}
		}
		if(index >= 0){
			if(listener != null){
				listener.deleteContact(senderListData.get(index));
			}
			senderListData.remove(index);
			SenderView view = senders.get(index);
			int line = (Integer) view.getTag();
			senders.remove(view);
			editLayout.removeView(view);
			refreshEditLayout(line, index);
			
		}
	}
	
	/**
	 * Looks up the directory row's number and removes the first invitee with that number, whatever
	 * its source. Any contactType other than COMPANYINVITE is looked up in the friend record.
	 */
	private void deleteSenderDataWith(int groupPosition,int childPosition,byte contactType) {
		int index = -1;
		int num = senderListData.size();
		for(int i = 0;i < num;i++){
			SenderData temp = senderListData.get(i);
			if(contactType == COMPANYINVITE)
			{
				if(addenterpriseRecord.childMobile[groupPosition][childPosition].equals(temp.phone)){
					index = i;
					break;
				}	
			}else
			{
				if(addfriendsRecord.childMobile[groupPosition][childPosition].equals(temp.phone))
				{
					index = i;
					break;
				}
			}
	
		}
		if(index >= 0){
			if(listener != null){
				listener.deleteContact(senderListData.get(index));
			}
			senderListData.remove(index);
			SenderView view = senders.get(index);
			int line = (Integer) view.getTag();
			senders.remove(view);
			editLayout.removeView(view);
			refreshEditLayout(line, index);
		}
	}

	public ConferenceContactListener getListener() {
		return listener;
	}

	public void setListener(ConferenceContactListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks for the screen that hosts the picker; addContact and deleteContact fire as
	 * invitees are added or removed, singleModeWarn when single-choice mode refuses a pick.
	 */
	public interface ConferenceContactListener{
		public void addContact(SenderData contact);
		public void deleteContact(SenderData contact);
		public void singleModeWarn();
		public void contains(SenderData contact);
	}
	
	/**
	 * Returns the index of the invitee with this number when it came from the same source. When
	 * the number was chosen from a different source, it undoes that choice and returns -1 so the
	 * caller adds it fresh. For example, a number picked from friends and then tapped in the
	 * company list loses its friend mark and chip, and the company click then adds it as a company
	 * invitee.
	 */
	private int isContain(String phone, byte inviteType){

		int num = senderListData.size();
		for(int i = 0;i < num;i++){
			SenderData temp = senderListData.get(i);
			if(phone.equals(temp.phone)){
				// Only the first entry with this number is examined, because both branches return.
				if(temp.contactType != inviteType){
					
					if(temp.contactType == COMPANYINVITE)
					{
						if(myConfModel.mediaType == MEDIATYPEAUDIO)
						{
							   companychildData.get(senderListData.get(i).groupPosition)
							   .get(senderListData.get(i).childPosition)
							   .put("child__selseted_type", ContactSelsctedType.AUDIO);
						}else
						{
							   companychildData.get(senderListData.get(i).groupPosition)
							   .get(senderListData.get(i).childPosition)
							   .put("child__selseted_type", ContactSelsctedType.VIDEO);
						}
						addCompanyExpandableListAdapter.notifyDataSetChanged();
					}else if(temp.contactType == FRIENDINVITE)
					{
						if(myConfModel.mediaType == MEDIATYPEAUDIO)
						{
							   friendchildData.get(senderListData.get(i).groupPosition)
							   .get(senderListData.get(i).childPosition)
							   .put("child__selseted_type", ContactSelsctedType.AUDIO);
						}else
						{
							   friendchildData.get(senderListData.get(i).groupPosition)
							   .get(senderListData.get(i).childPosition)
							   .put("child__selseted_type", ContactSelsctedType.VIDEO);
						}
						addFriendExpandableListAdapter.notifyDataSetChanged();
					}
					else if(temp.contactType == MOBILEINVITE)
					{ 
						mAdapter.checkContact(senderListData.get(i).contact);
					}

					if(listener != null){
						listener.deleteContact(senderListData.get(i));
					}
					senderListData.remove(i);
					SenderView view = senders.get(i);
					int line = (Integer) view.getTag();
					senders.remove(view);
					editLayout.removeView(view);
					// The removed index serves as viewIndex for the re-flow.
					refreshEditLayout(line, i);
					return -1;
				}
				
				return i;
			}
		}
		return -1;
	}

	/**
	 * Changes only the stored media of an existing invitee; the chip and the listener are not
	 * told.
	 */
	private void changeCurrentSenderDataForConf(int index, byte  mediaType){
		if(index > -1 && index < senderListData.size()){
			SenderData temp = senderListData.get(index);
			temp.mediaType = mediaType;
		}	
	}

	public DialKeyboard getDialKeyboard() {
		return dialKeyboard;
	}	

	/**
	 * Returns the live list, so callers see later changes and their changes reach this picker.
	 */
	public ArrayList<SenderData> getsenderListData() {
		return senderListData;
	}
	
	/**
	 * Rebuilds the invitees from a saved list after resetting all selections. Phone contacts are
	 * checked again; entries without a position are re-added as raw numbers. Directory entries
	 * come back only if the record still holds the same number at the saved position, otherwise
	 * they are dropped. Each re-added entry reaches the listener through addContact again.
	 */
	public void setsenderListData(ArrayList<SenderData> senderListData) {
		removeAllSenders();
		
		for(SenderData data : senderListData){
			if(data.contact != null){
					mAdapter.checkContact(data.contact);
					addSender(data.contact.getDisplayName(),data.groupPosition,data.childPosition);
					addSenderData(data.contact,data.mediaType, data.groupPosition,data.childPosition,data.contactType);
			}else if(data.groupPosition == -1 || data.childPosition == -1){
				addSender(data.displayName,data.groupPosition,data.childPosition);
				addSenderData(data.phone,data.displayName, data.mediaType,data.groupPosition,data.childPosition,data.contactType,data.childState);
			}else {
				if(data.contactType == COMPANYINVITE)
				{
					if(data.phone.equals(addenterpriseRecord.childMobile[data.groupPosition][data.childPosition]))
					{
						if(data.mediaType == MEDIATYPEPHONE)
						{
							companychildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.PHONESELECTED);
						}else if(data.mediaType == MEDIATYPEAUDIO)
						{
							companychildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.AUDIOSELECTED);
						}else
						{
							companychildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.VIDEOSELECTED);
						}
						addSender(data.displayName,data.groupPosition,data.childPosition);
						addSenderDataForConf(data.groupPosition,data.childPosition,data.mediaType,COMPANYINVITE);
						addCompanyExpandableListAdapter.notifyDataSetChanged();
					}
				}else
				{
					if(data.phone.equals(addfriendsRecord.childMobile[data.groupPosition][data.childPosition]))
					{
						if(data.mediaType == MEDIATYPEPHONE)
						{
							friendchildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.PHONESELECTED);
						}else if (data.mediaType == MEDIATYPEAUDIO) {
							// A friend whose state is 0 is forced to phone, and the saved entry's
							// mediaType is changed to match.
							if(addfriendsRecord.childState[data.groupPosition][data.childPosition] == 0){
								friendchildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.PHONESELECTED);
								data.mediaType = MEDIATYPEPHONE;
							}else{
								friendchildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.AUDIOSELECTED);
							}
						}
						else
						{
							if(addfriendsRecord.childState[data.groupPosition][data.childPosition] == 0){
								friendchildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.PHONESELECTED);
								data.mediaType = MEDIATYPEPHONE;
							}else{
								friendchildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.VIDEOSELECTED);
							}
						}
						addSender(data.displayName,data.groupPosition,data.childPosition);
						addFriendSenderDataForConf(data.groupPosition,data.childPosition,data.mediaType,FRIENDINVITE);
						addFriendExpandableListAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * With isFriend true it fetches the friend directory again and rebuilds its rows, which resets
	 * their marks. Then, for every invitee whose number still matches its stored row, it puts the
	 * selected mark back. The company directory is not fetched again here.
	 */
	public void refreshContact(Boolean isFriend){
		
		if(isFriend){
		    engine.getSipService().getAvnCommFriendsContacts(addfriendsRecord);
		    setFriendDataInConf();
		    addFriendExpandableListAdapter.notifyDataSetChanged();
		    friendListView.setVisibility(1 > addfriendsRecord.groupLen ? View.GONE : View.VISIBLE);
		    friendContactNone.setVisibility(1 > addfriendsRecord.groupLen ? View.VISIBLE : View.GONE);
		}
		if(senderListData != null)
		{
			
			for(SenderData data : senderListData){
				{
					if(data.contactType == COMPANYINVITE)
					{
						if(data.phone.equals(addenterpriseRecord.childMobile[data.groupPosition][data.childPosition]))
						{
							if(data.mediaType == MEDIATYPEPHONE)
							{
								companychildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.PHONESELECTED);
							}else if(data.mediaType == MEDIATYPEAUDIO)
							{
								companychildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.AUDIOSELECTED);
							}else
							{
								companychildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.VIDEOSELECTED);
							}
							addCompanyExpandableListAdapter.notifyDataSetChanged();
						}
					}else if (data.contactType == FRIENDINVITE && data.groupPosition < addfriendsRecord.groupLen
							&& data.childPosition < addfriendsRecord.childInGroupLen[data.groupPosition]
							&& data.phone.equals(addfriendsRecord.childMobile[data.groupPosition][data.childPosition])) {
						// Friends now at state 0 are shown as phone-selected, and the invitee's
						// media is switched to phone to match.
						if(addfriendsRecord.childState[data.groupPosition][data.childPosition] == 0){
							friendchildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.PHONESELECTED);
							data.mediaType = MEDIATYPEPHONE;
						}else if(data.mediaType == MEDIATYPEPHONE)
						{
							friendchildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.PHONESELECTED);
						}else
						{
							if(data.mediaType == MEDIATYPEAUDIO)
							{
								friendchildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.AUDIOSELECTED);
							}else
							{
								friendchildData.get(data.groupPosition).get(data.childPosition).put("child__selseted_type", ContactSelsctedType.VIDEOSELECTED);
							}
						}
						addFriendExpandableListAdapter.notifyDataSetChanged();
					}
				}
			}
		}	
	}

	/**
	 * Empties the friend group and child lists in place and refills them from addfriendsRecord.
	 * Each child's online state comes from childState; offline entries are marked PHONE, others
	 * AUDIO or VIDEO following the conference media.
	 */
	public void setFriendDataInConf(){
		// removeAll with the list itself as argument empties it while keeping the object the
		// adapter holds.
		friendgroupData.removeAll(friendgroupData);
		friendchildData.removeAll(friendchildData);
		
		for(int i=0;i<addfriendsRecord.groupLen;i++){
			   Map<String, String> map = new HashMap<String, String>();
			   map.put("group_name",addfriendsRecord.groupName[i]);
			   friendgroupData.add(map);
		}
		
		for(int i=0;i<addfriendsRecord.groupLen;i++){
		   List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
		   for(int j=0;j<addfriendsRecord.childInGroupLen[i];j++){
		    Map<String, Object> map = new HashMap<String, Object>();
		    map.put("child_name",addfriendsRecord.childName[i][j]);
		    ContactOnlineType type =ContactOnlineType.valueOf(addfriendsRecord.childState[i][j]) ;
		    map.put("child_type_image_id", type);
		    if(type == ContactOnlineType.OFFLINE)
		    {
		    	 map.put("child__selseted_type", ContactSelsctedType.PHONE);
		    }else
		    {
		    	if(myConfModel.mediaType == MEDIATYPEAUDIO)
		    	{
		    		 map.put("child__selseted_type", ContactSelsctedType.AUDIO);
		    	}else
		    	{
		    		 map.put("child__selseted_type", ContactSelsctedType.VIDEO);
		    	}
		    } 
		    list.add(map);
		   }
		   friendchildData.add((list));
		}	
	}
	
	/**
	 * Company counterpart of setFriendDataInConf; every entry's state is built from valueOf(0), so
	 * all company rows get the same online state and starting mark.
	 */
	public void setCompanyDataInConf(){
		companygroupData.removeAll(companygroupData);
		companychildData.removeAll(companychildData);
		
		for(int i=0;i<addenterpriseRecord.groupLen;i++){
			   Map<String, String> map = new HashMap<String, String>();
			   map.put("group_name",addenterpriseRecord.groupName[i]);
			   companygroupData.add(map);
		}
		
		for(int i=0;i<addenterpriseRecord.groupLen;i++){
		   List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
		   for(int j=0;j<addenterpriseRecord.childInGroupLen[i];j++){
		    Map<String, Object> map = new HashMap<String, Object>();
		    map.put("child_name",addenterpriseRecord.childName[i][j]);
		    ContactOnlineType type = ContactOnlineType.valueOf(0) ;
		    map.put("child_type_image_id", type);
		    if(type == ContactOnlineType.OFFLINE)
		    {
		    	 map.put("child__selseted_type", ContactSelsctedType.PHONE);
		    }else
		    {
		    	if(myConfModel.mediaType == MEDIATYPEAUDIO)
		    	{
		    		 map.put("child__selseted_type", ContactSelsctedType.AUDIO);
		    	}else
		    	{
		    		 map.put("child__selseted_type", ContactSelsctedType.VIDEO);
		    	}
		    } 
		    list.add(map);
		   }
		   companychildData.add(list);
		} 
	}

	/**
	 * Removes every chip and invitee, puts every directory row back to its unselected mark, and
	 * resets the phone list's selection. The listener gets no deleteContact calls for the removed
	 * entries.
	 */
	public void removeAllSenders(){
		if(senders!=null && senders.size() > 0){
			for(SenderView senderView : senders){
				editLayout.removeView(senderView);
			}
			clear();
		}
		// Runs even when no chips existed, so marks left over from earlier are still cleared.
		for(int i=0;i<addenterpriseRecord.groupLen;i++){
			   for(int j=0;j<addenterpriseRecord.childInGroupLen[i];j++){
				   if(companychildData.get(i).get(j).get("child_type_image_id") == ContactOnlineType.OFFLINE)
				   {
					   companychildData.get(i).get(j).put("child__selseted_type", ContactSelsctedType.PHONE);
				   }else
				   {
					   if(myConfModel.mediaType == MEDIATYPEAUDIO)
					   {
						   companychildData.get(i).get(j).put("child__selseted_type", ContactSelsctedType.AUDIO);
					   }else
					   {
						   companychildData.get(i).get(j).put("child__selseted_type", ContactSelsctedType.VIDEO);
					   }
				   }
			   }
		} 
		
		for(int i=0;i<addfriendsRecord.groupLen;i++){
			   for(int j=0;j<addfriendsRecord.childInGroupLen[i];j++){
				   if(friendchildData.get(i).get(j).get("child_type_image_id") == ContactOnlineType.OFFLINE)
				   {
					   friendchildData.get(i).get(j).put("child__selseted_type", ContactSelsctedType.PHONE);
				   }else
				   {
					   if(myConfModel.mediaType == MEDIATYPEAUDIO)
					   {
						   friendchildData.get(i).get(j).put("child__selseted_type", ContactSelsctedType.AUDIO);
					   }else
					   {
						   friendchildData.get(i).get(j).put("child__selseted_type", ContactSelsctedType.VIDEO);
					   }
				   }
			   }
		} 
		addCompanyExpandableListAdapter.notifyDataSetChanged();
		addFriendExpandableListAdapter.notifyDataSetChanged();
		if(mAdapter != null){
			mAdapter.initContactSelector();
		}
	}
	
	/**
	 * Hides the phone list and its empty text; the null checks let this run before initView.
	 */
	public void onlyShowEdit(){
		if(contacts != null){
			contacts.setVisibility(View.GONE);
		}
		if(contactNone != null){
			contactNone.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Replaces both the dial button's background and its click handler, including the keyboard
	 * toggle set in initView; it does nothing before initView creates the button.
	 */
	public void setDialBtnOnClickListener(int bgResId, View.OnClickListener listener){
		if(dialBtn != null){
			dialBtn.setBackgroundResource(bgResId);
			dialBtn.setOnClickListener(listener);
		}
	}
}
