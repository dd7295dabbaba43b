/*
 * Builds a recipient picker for an SMS screen: a wrapping row of SenderView chips inside a
 * RelativeLayout, a contact ListView whose taps toggle recipients, and a DialKeyboard for typing
 * numbers by hand. The lists senders (chip views) and sendersData (recipient data) are kept
 * index-aligned: each add appends a chip and then its data, and each delete removes the same index
 * from both before refreshEditLayout re-flows the remaining chips. Each chip's line number lives
 * in its view tag, lineTag tracks the last line, and setEditScrollParams pins the scroll height
 * once enough lines exist. initView must run before any method that touches the views, and changes
 * are reported to an optional SmsContactListener.
 */
package com.telnera.icatch.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnera.icatch.R;
import com.telnera.icatch.model.SenderData;
import com.telnera.icatch.views.MyContactListAdapter;
import com.telnera.icatch.views.SenderView;
import com.telnera.icatch.views.SenderView.OnActiveListener;

import java.util.ArrayList;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.model.NgnContact;
import org.fenvavia.ngn.utils.NgnObservableList;
import org.fenvavia.ngn.utils.NgnStringUtils;

/**
 * Registers itself as the DialKeyboard's listener so that onAdd receives the typed number.
 */
public class SmsContact extends MyControl implements DialKeyboard.DialListener {

    private final String TAG = SmsContact.class.getCanonicalName();

    /**
     * Line index (0-based, compared with lineTag) from which the scroll area stops growing and
     * keeps its current height.
     */
    private final byte SENDER_LINE_MAX = 3;
    /**
     * Id of the first chip; each later chip takes the previous chip's id plus one, so
     * RelativeLayout rules can refer to the chip before it.
     */
    private final int SENDER_VIEW_ID = 100;
    private final byte SENDER_VIEW_MARGIN_LEFT = 5;
    private final byte SENDER_VIEW_MARGIN_TOP = 3;
    private final byte EDIT_SCROLL_MARGIN_LEFT_RIGHT = 2;

    private Context context;

    private RelativeLayout dialParent;

    private ViewGroup contactGroup;
    private RelativeLayout editLayout;
    private ArrayList<SenderView> senders;
    /**
     * Line index of the last chip; reset to 0 by clear and by placing the first chip.
     */
    private byte lineTag;
    /**
     * Index into senders of the active chip, stored as a byte, so it is cast from indexOf.
     */
    private byte senderSelect;
    private ScrollView editScroll;
    private TextView titleView;
    private Button dialBtn;
    private ListView contacts;
    private TextView contactNone;
    private DialKeyboard dialKeyboard;
    private ArrayList<SenderData> sendersData;
    private MyContactListAdapter mAdapter;
    private boolean singleChoice;
    /**
     * Taken once in the constructor; it chooses whether the list or the empty text is shown and
     * which of them the keyboard is aligned to.
     */
    private boolean hasContact;
    private SmsContactListener listener;


    public SmsContact(Context context) {
        this.context = context;
        this.senders = new ArrayList<SenderView>();
        this.senderSelect = 0;
        this.sendersData = new ArrayList<SenderData>();
        setSingleChoice(false);
        NgnObservableList<NgnContact> mContacts = Engine.getInstance().getContactService()
                .getObservableContacts();
        // A snapshot only: contacts added later do not change hasContact.
        this.hasContact = mContacts.getList().size() > 0 ? true : false;
    }

    @SuppressLint("InflateParams")
    @Override
    public void initView() {
        // Inflated without a parent; the caller attaches it through getContactGroup.
        contactGroup = (ViewGroup)View.inflate(context, R.layout.sms_contact_layout, null);

        // The same object as contactGroup, cast so the keyboard can be added with RelativeLayout
        // rules; the layout root must therefore be a RelativeLayout.
        dialParent = (RelativeLayout)contactGroup;

        editLayout = (RelativeLayout)contactGroup.findViewById(R.id.contact_relative);
        editScroll = (ScrollView)contactGroup.findViewById(R.id.contact_scroll);
        titleView = (TextView)contactGroup.findViewById(R.id.sender_title);
        dialBtn = (Button)contactGroup.findViewById(R.id.dial_button);
        contacts = (ListView)contactGroup.findViewById(R.id.contact_list);
        contactNone = (TextView)contactGroup.findViewById(R.id.contact_none_text);
        
        dialKeyboard = new DialKeyboard(context);
        // The listener is set before initView so the keyboard is wired up before its view is
        // built.
        dialKeyboard.setListener(this);
        dialKeyboard.initView();
        
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Keeps the keyboard's bottom edge on whichever of the list or the empty text stays
        // visible.
        params.addRule(RelativeLayout.ALIGN_BOTTOM,
                hasContact ? R.id.contact_list : R.id.contact_none_text);
        dialParent.addView(dialKeyboard.getDialBoardView(), params);

        // Default show/hide toggle; setDialBtnOnClickListener can replace it.
        dialBtn.setOnClickListener(new OnClickListener() {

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
        contacts.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NgnContact selectContact = (NgnContact) parent.getItemAtPosition(position);
                // In single-choice mode, once a recipient exists, tapping a different contact only
                // warns; a typed-number recipient has a null contact, so every contact tap warns
                // then. Tapping the selected contact again falls through and unchecks it.
                if (singleChoice && sendersData.size() >= 1
                        && !selectContact.equals(sendersData.get(0).contact)) {
                    if(listener != null) {
                        listener.singleModeWarn();
                    }
                } else {
                    // checkContact toggles the adapter's check state, and isSelectChecked reports
                    // the state it ended in.
                    mAdapter.checkContact(selectContact);
                    if (mAdapter.isSelectChecked()) {
                        // Duplicates are matched by primary number, so a contact whose number was
                        // already typed by hand gets no second chip; isContain tells the listener
                        // through contains.
                        if (!isContain(selectContact.getPrimaryNumber())) {
                            addSender(selectContact.getDisplayName());
                            addSenderData(selectContact);
                        }
                    } else {
                        // Removal here matches on the contact object, not the number.
                        deleteSenderDataWith(selectContact);
                    }
                }
            }
        });

        if (!hasContact) {
            contacts.setVisibility(View.GONE);
            contactNone.setVisibility(View.VISIBLE);
        }

        // The dial button is visible by default; its width counts toward the first chip line.
        addDial(true);
    }

    public void addDial(boolean flag) {
        if (flag) {
            dialBtn.setVisibility(View.VISIBLE);
        } else {
            dialBtn.setVisibility(View.GONE);
        }

    }

    public ViewGroup getContactGroup() {
        return contactGroup;
    }

    @Override
    public void onAdd() {
        // In single-choice mode any typed number is refused once a recipient exists, even the same
        // number.
        if (singleChoice && sendersData.size() >= 1) {
            if(listener != null) {
                listener.singleModeWarn();
            }
        } else {
            String phone = dialKeyboard.getEdit().getText().toString();
            if (!isContain(phone)) {
                addSender(phone);
                addSenderData(phone);
            }
            // The input is cleared whether or not the number was a duplicate.
            dialKeyboard.getEdit().setText(null);
        }
    }

    @Override
    public void onDelete() {

    }

    /**
     * The chip's id, click and active handlers and its layout rules are all set before it is
     * appended to senders, because senderViewInSide reads senders without the new chip.
     */
    private void addSender(String contact) {
        int id = SENDER_VIEW_ID;
        if (senders.size() > 0) {
            id = senders.get(senders.size() - 1).getId() + 1;
        }
        SenderView senderView = new SenderView(context);
        senderView.setTextForMeasure(contact);
        senderView.setId(id);
        senderView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A click on a chip that reports itself inactive removes it and its data.
                SenderView temp = (SenderView) v;
                // 如果没有激活，删除sender关联的数据
                if (!temp.isActive()) {
                    deleteSenderDataWith(temp);
                }
            }
        });
        
        senderView.setOnActiveListener(new OnActiveListener() {
            
            @Override
            public void onActive(SenderView sender) {
                //不激活上一选择的
                if (senderSelect < senders.size()) {
                        senders.get(senderSelect).setActive(false);
                        sender.setActive(true);
                }
                // 记录当前选择的sender的下标
                senderSelect = (byte) senders.indexOf(sender);
                
                // 拨号键盘如果显示则隐藏
                if (dialKeyboard.isShow()) {
                    dialKeyboard.hideKeyboard();
                }
            }
        });
        
        RelativeLayout.LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Later chips sit to the right of the previous chip when they fit on its line, or start a
        // new line below it, aligned with the title's left edge.
        if (senders.size() > 0) {
            int lastId = senders.get(senders.size() - 1).getId();
            // 同一行
            if (senderViewInSide(senderView)) {
                params.addRule(RelativeLayout.ALIGN_TOP, lastId);
                params.addRule(RelativeLayout.RIGHT_OF, lastId);
            } else {
                params.addRule(RelativeLayout.ALIGN_LEFT, R.id.sender_title);
                params.addRule(RelativeLayout.BELOW, lastId);
            }
        } else {
            // For the first chip the result is ignored; the call only resets lineTag to 0 and tags
            // the chip.
            senderViewInSide(senderView);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.sender_title);
        }

        // The same margin is counted per chip in senderViewInSide and refreshEditLayout, so it
        // must stay in step with them.
        params.leftMargin = SENDER_VIEW_MARGIN_LEFT;
        editLayout.addView(senderView, params);
        
        senders.add(senderView);

    }

    private boolean senderViewInSide(SenderView view) {
        if (senders.size() == 0) {
            lineTag = 0;
            view.setTag(new Integer(lineTag));
            return true;
        }

        int width = 0;

        if (lineTag == 0) {
            width += SENDER_VIEW_MARGIN_LEFT + titleView.getWidth();
            width += dialBtn.getVisibility() == View.VISIBLE ? dialBtn.getWidth()
                    : 0;
        }

        // Walks back from the last chip and stops at the first chip tagged with a different line,
        // summing only the current line.
        for (int i = senders.size() - 1; i >= 0; i--) {
            SenderView temp = senders.get(i);
            int line = (Integer) temp.getTag();
            if (line != lineTag) {
                break;
            }
            // A chip not yet laid out has width 0, so its measured text width is used instead.
            width += SENDER_VIEW_MARGIN_LEFT
                    + (temp.getWidth() == 0 ? temp.getMeasureW() : temp
                            .getWidth());
        }

        width += SENDER_VIEW_MARGIN_LEFT + view.getMeasureW();
        // A chip fits when the total is at most the layout width; refreshEditLayout wraps only
        // when the total is greater, which keeps the two consistent.
        boolean inSide = width <= editLayout.getWidth() ? true : false;
        if (!inSide) {
            lineTag++;
            //edit高度调整
            setEditScrollParams(lineTag);
        }

        view.setTag(new Integer(lineTag));

        return inSide;
    }

    /**
     * After a chip at view_index on line view_line is removed, rebuilds the layout rules and line
     * tags of every chip from the first chip left on that line to the end, then updates lineTag
     * and the scroll height.
     */
    private void refreshEditLayout(int view_line, int view_index) {

        int width = 0;
        int line_start_index = 0;
        int line = view_line;
        int num = senders.size();
        // When the last chip was removed, nothing follows it, so only lineTag is taken from the
        // new last chip (or 0 when none remain).
        if (view_index == num) { // 移除的是最后一个
            lineTag = (byte) (num > 0 ? (Integer) senders.get(num - 1).getTag() : 0);
            setEditScrollParams(lineTag);
            return;
        }

        // 得到删除的view所在行的第一个子view的下标
        for (SenderView temp : senders) {
            int line_temp = (Integer) temp.getTag();
            if (view_line == line_temp) {
                line_start_index = senders.indexOf(temp);
                break;
            }
        }

        // 第一行
        if (view_line == 0) {
            width += SENDER_VIEW_MARGIN_LEFT + titleView.getWidth();
            width += dialBtn.getVisibility() == View.VISIBLE ? dialBtn.getWidth()
                    : 0;
        }

        for (int i = line_start_index; i < num; i++) {
            SenderView temp = senders.get(i);
            // Uses the laid-out width, since these chips have already been measured.
            width += SENDER_VIEW_MARGIN_LEFT + temp.getWidth();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The first chip always sits right of the title.
            if (i == 0) {
                params.addRule(RelativeLayout.RIGHT_OF, R.id.sender_title);
            } else {
                int lastId = senders.get(i - 1).getId();
                // 每行的第一项
                if (i == line_start_index) {
                    params.addRule(RelativeLayout.ALIGN_LEFT, R.id.sender_title);
                    params.addRule(RelativeLayout.BELOW, lastId);
                } else {
                    // 非每行的第一项
                    if (width > editLayout.getWidth()) {
                        params.addRule(RelativeLayout.ALIGN_LEFT,
                                R.id.sender_title);
                        params.addRule(RelativeLayout.BELOW, lastId);
                        width = SENDER_VIEW_MARGIN_LEFT + temp.getWidth();
                        line++;
                    } else {
                        params.addRule(RelativeLayout.ALIGN_TOP, lastId);
                        params.addRule(RelativeLayout.RIGHT_OF, lastId);
                    }
                }
            }
            temp.setTag(new Integer(line));
            params.leftMargin = SENDER_VIEW_MARGIN_LEFT;

            // New params replace the old rules, so RelativeLayout repositions the chip on its next
            // layout pass.
            temp.setLayoutParams(params);
        }

        lineTag = (byte) line;
        setEditScrollParams(lineTag);
    }

    private void setEditScrollParams(int line) {
        LayoutParams params;
        if (line < SENDER_LINE_MAX) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        } else {
            int editScrollHeight = editScroll.getHeight();
            params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    editScrollHeight);
        }
        params.rightMargin = EDIT_SCROLL_MARGIN_LEFT_RIGHT;
        params.leftMargin = EDIT_SCROLL_MARGIN_LEFT_RIGHT;
        editScroll.setLayoutParams(params);
    }


    public boolean isSingleChoice() {
        return singleChoice;
    }

    /**
     * Returns the live list, not a copy; getSendersData returns the same list.
     */
    public ArrayList<SenderData> getsenderListData() {
        return sendersData;
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    /**
     * Resets only the model lists and lineTag; views must already have been removed from
     * editLayout, as removeAllSenders does.
     */
    public void clear() {
        lineTag = 0;
        sendersData.clear();
        senders.clear();
    }


    /**
     * For a typed number the phone doubles as the display name, which is how setSendersData
     * recognises such entries again.
     */
    private void addSenderData(String phone) {
        SenderData senderData = new SenderData();
        senderData.displayName = phone;
        senderData.phone = phone;
        senderData.contact = null;
        sendersData.add(senderData);
        if(listener != null) {
            listener.addContact(senderData);
        }
    }

    private void addSenderData(String phone, String displayName) {
        SenderData senderData = new SenderData();
        senderData.displayName = displayName;
        senderData.phone = phone;
        senderData.contact = null;
        sendersData.add(senderData);
        if(listener != null) {
            listener.addContact(senderData);
        }
    }

    /**
     * Keeps the contact so that later removal can uncheck it in the adapter and match it by
     * identity.
     */
    private void addSenderData(NgnContact contact) {
        SenderData senderData = new SenderData();
        senderData.displayName = contact.getDisplayName();
        senderData.phone = contact.getPrimaryNumber();
        senderData.contact = contact;
        sendersData.add(senderData);
        if(listener != null) {
            listener.addContact(senderData);
        }
    }

    /**
     * Relies on senders and sendersData sharing indexes. The listener is told before the data is
     * removed, and the chip's line is read before the view leaves the list so refreshEditLayout
     * knows where to start.
     */
    private void deleteSenderDataWith(SenderView view) {
        int index = senders.indexOf(view);
        if (index >= 0 && index < sendersData.size()) {
            SenderData data = sendersData.get(index);
            if (data.contact != null) {
                if (mAdapter != null) {
                    // checkContact toggles, so a checked contact becomes unchecked here.
                    mAdapter.checkContact(data.contact);
                }
            }
            if(listener != null) {
                listener.deleteContact(data);
            }
            sendersData.remove(data);
            int line = (Integer) view.getTag();
            senders.remove(view);
            editLayout.removeView(view);
            // 刷新下面的视图
            refreshEditLayout(line, index);
        }
    }

    /**
     * Linear search by contact equality; typed-number entries have a null contact and never match.
     */
    private void deleteSenderDataWith(NgnContact contact) {
        int num = sendersData.size();
        int index = -1;
        for (int i = 0; i < num; i++) {
            SenderData temp = sendersData.get(i);
            if (contact.equals(temp.contact)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            if(listener != null) {
                listener.deleteContact(sendersData.get(index));
            }
            sendersData.remove(index);
            SenderView view = senders.get(index);
            int line = (Integer) view.getTag();
            senders.remove(view);
            editLayout.removeView(view);
            // 刷新下面的视图
            refreshEditLayout(line, index);
        }
    }
    
    public SmsContactListener getListener() {
        return listener;
    }

    public void setListener(SmsContactListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for changes to the recipient list; contains fires when a duplicate number is
     * rejected, and singleModeWarn when single-choice mode blocks a second recipient.
     */
    public interface SmsContactListener {
        public void deleteContact(SenderData senderData);
        public void addContact(SenderData senderData);
        public void contains(SenderData senderData);
        public void singleModeWarn();
    }

    /**
     * Compares numbers ignoring case and reports the first match to the listener.
     */
    private boolean isContain(String phone) {
        for (SenderData data : sendersData) {
            if (data.phone.equalsIgnoreCase(phone)) {
                if(listener != null) {
                    listener.contains(data);
                }
                return true;
            }
        }
        return false;
    }

    public DialKeyboard getDialKeyboard() {
        return dialKeyboard;
    }

    public ArrayList<SenderData> getSendersData() {
        return sendersData;
    }

    /**
     * Rebuilds all chips and data from the given entries: a contact entry is re-checked in the
     * adapter; an entry with no display name, or one equal to its phone, becomes a typed number;
     * anything else keeps its own label. New SenderData objects are created, addContact fires for
     * each, and duplicates are not filtered.
     */
    public void setSendersData(ArrayList<SenderData> sendersData) {
        removeAllSenders();
        for (SenderData data : sendersData) {
            if(data.contact != null){
                addSender(data.displayName);
                addSenderData(data.contact);
                if (mAdapter != null) {
                    mAdapter.checkContact(data.contact);
                }
            }else if(NgnStringUtils.isNullOrEmpty(data.displayName)){
                addSender(data.phone);
                addSenderData(data.phone);
            }else if(data.displayName.equals(data.phone)){
                addSender(data.phone);
                addSenderData(data.phone);
            } else {
                addSender(data.displayName);
                addSenderData(data.phone, data.displayName);
            }
        }
    }

    /**
     * Removes every chip view, clears the model, then resets the adapter's selection even when
     * there were no chips.
     */
    public void removeAllSenders() {
        if (senders != null && senders.size() > 0) {
            for (SenderView senderView : senders) {
                editLayout.removeView(senderView);
            }
            clear();
        }
        if (mAdapter != null) {
            mAdapter.initContactSelector();
        }
    }

    /**
     * Hides both the list and the empty text, leaving the recipient row and keyboard.
     */
    public void onlyShowEdit() {
        if (contacts != null) {
            contacts.setVisibility(View.GONE);
        }
        if (contactNone != null) {
            contactNone.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the default keyboard toggle; it does nothing before initView has created dialBtn.
     */
    public void setDialBtnOnClickListener(int bgResId,
            OnClickListener listener) {
        if (dialBtn != null) {
            dialBtn.setBackgroundResource(bgResId);
            dialBtn.setOnClickListener(listener);
        }
    }
    
    
}
