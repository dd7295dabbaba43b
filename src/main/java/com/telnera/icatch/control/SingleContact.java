/*
 * Builds the single-person contact page. The constructor records whether the contact service held
 * any contacts at that moment. initView inflates the layout, fills the real list through
 * MyContactListAdapter and a pull-down placeholder list, and picks which list is visible from the
 * isShowDialog setting and that snapshot. Pulling down the placeholder waits one second, then
 * posts message 1 to the handler, which opens a confirm dialog while isShowDialog is set.
 * Confirming shows the real list if contacts existed. initView must run before getContactGroup,
 * setSingleContactListener or getmAdapter, because those fields are created there.
 */
package com.telnera.icatch.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.R;
import com.telnera.icatch.views.MyContactListAdapter;

import java.util.LinkedList;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.model.NgnContact;
import org.fenvavia.ngn.utils.NgnObservableList;

/**
 * 单人-通讯录界面
 *
 */
public class SingleContact extends MyControl {

	private final String TAG = SingleContact.class.getCanonicalName();
	
	private Context context;
	private Handler mHandler;

	private LayoutInflater inflater;
	private ViewGroup contactGroup;

	private ListView contacts;
	private MyContactListAdapter mAdapter;

	private DownPullRefreshListView contactNone;
	private LinkedList<String> noContactDataList;
	/**
	 * Set once in the constructor and never updated, so later visibility choices use the count
	 * taken at construction.
	 */
	private boolean hasContact;
	/**
	 * Four rows, the first three blank, so the message appears on the fourth row of the
	 * placeholder list.
	 */
	private String[] noContactData = { "", "", "", "无联系人" };
	private BaseAdapter noContactadapter;

	private NgnContact selectContact;
	
	public SingleContact(Context context){
		
		this.context = context;
		
		NgnObservableList<NgnContact> mContacts = Engine.getInstance().getContactService()
				.getObservableContacts();
		if (mContacts.getList().size() > 0) {//存在联系人情况
			hasContact = true;

		} else {//不存在联系人情况
			hasContact = false;			
			

		}
		
	}
	
	/**
	 * 初始化视图
	 */
	public void initView(){
		
		// The no-argument Handler binds to the looper of the thread that calls initView; message 1
		// comes from NoContactRefreshTask.onPostExecute.
		mHandler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				
				case 1:
					// The setting is read again when the message arrives, so the dialog opens only
					// if the key is still non-null then.
					if(Engine.getInstance().getConfigurationService().getString(MyConfiguration.isShowDialog, null)!=null)
						dialog();
					break;
				default:break;
				}
			}
		};

		contactGroup = (ViewGroup) View.inflate(context, R.layout.single_contact_layout, null);

		contacts = (ListView) contactGroup.findViewById(R.id.single_contact_list);

		contactNone = (DownPullRefreshListView) contactGroup.findViewById(R.id.single_contact_none_text);

		noContactDataList = new LinkedList<String>();
		for (int i = 0; i < noContactData.length; i++)
		{
			noContactDataList.add(noContactData[i]);
		}

		mAdapter = new MyContactListAdapter(context);
		mAdapter.setStyle(MyContactListAdapter.Single_Style);
		contacts.setAdapter(mAdapter);

		noContactadapter = new BaseAdapter()
		{

			@Override
			public int getCount()
			{
				return noContactDataList.size();
			}

			@Override
			public Object getItem(int position)
			{
				return noContactDataList.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{

				// Each call inflates a new no_contact_item row and puts the string for that
				// position in its text view.
				inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.no_contact_item, null);
				TextView textView = ((TextView) view.findViewById(R.id.textView_item));

				textView.setText(noContactDataList.get(position));
				return view;
			}

		};
		contactNone.setAdapter(noContactadapter);

		contactNone.setOnRefreshListener(new DownPullRefreshListView.OnRefreshListener()
		{
			public void onRefresh()
			{
				NoContactRefreshTask rTask = new NoContactRefreshTask();
				// Waits 1000 ms before the refresh ends and message 1 is sent.
				rTask.execute(1000);
			}
		});	
		
		contacts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the pressed contact for getLongSelectContact. Returning false leaves the
				// long press unconsumed, so other long-press handling still runs.
				selectContact = (NgnContact)parent.getItemAtPosition(position);
				return false;
			}
			
		});
		
		// If the key is null, the placeholder replaces the list only when there are no contacts.
		// If the key is set, the placeholder always shows until the dialog is confirmed.
		if(Engine.getInstance().getConfigurationService().getString(MyConfiguration.isShowDialog, null)==null)
		{
			if (!hasContact)
			{
				contacts.setVisibility(View.GONE);
				contactNone.setVisibility(View.VISIBLE);
			}		
		}
		else{
			contacts.setVisibility(View.GONE);
			contactNone.setVisibility(View.VISIBLE);
		}


	}
	
	
	class NoContactRefreshTask extends AsyncTask<Integer, Integer, String>
	{

		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
				// This task only sleeps; it does not reload contacts.
				Thread.sleep(params[0]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			Message message = new Message();
			message.what = 1;
			// The handler may open the dialog; the pull-to-refresh state is then ended.
			mHandler.sendMessage(message);
			contactNone.onRefreshComplete();
		}
	}
	
	private void dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.judge_income_contact);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Engine engine = Engine.getInstance();
				// Passes null for isShowDialog to the configuration service. Visibility then
				// follows the constructor's snapshot: the list if contacts existed, the
				// placeholder otherwise.
				engine.getConfigurationService().putString(MyConfiguration.isShowDialog, null,true);
				if(hasContact){
					contacts.setVisibility(View.VISIBLE);
					contactNone.setVisibility(View.GONE);
				}
				else{
					contacts.setVisibility(View.GONE);
					contactNone.setVisibility(View.VISIBLE);
				}
				dialog.dismiss();
			}
			
		});
		// Cancelling closes the dialog and leaves the current visibility unchanged.
		builder.setNegativeButton(R.string.cancel_2, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});
		builder.show();
		
	}

	/**
	 * @return 单人列表Group
	 */
	public ViewGroup getContactGroup() {
		return contactGroup;
	}

	/**
	 * 设置单人列表点击监听器
	 * 
	 * @param singleListener
	 */
	public void setSingleContactListener(MyContactListAdapter.SingleOnClickListener singleListener) {
		// mAdapter is created in initView, so this must be called after it.
		mAdapter.setSingleListener(singleListener);
	}

	/**
	 * @return 获取长按选中的联系人
	 */
	public NgnContact getLongSelectContact() {
		
		// Null until the first long press on the contact list.
		return selectContact;
	}

	public MyContactListAdapter getmAdapter() {
		return mAdapter;
	}
	
	
	
}
