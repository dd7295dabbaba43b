/*
 * Keeps a conference roster as a list of UserInfo records, each identified by the pair of user id
 * and user name. Every public method finds a record through that same pair lookup, then either
 * adds a record or rewrites its isOnline code (2 calling, 1 online, 0 offline). The list is a
 * static field, and each constructor call replaces it with a new empty list. All instances
 * therefore share whichever list was created last, and getConfMemberList hands out that same list.
 */
package org.fenvavia.ngn.services;

import android.util.Log;

import java.util.ArrayList;

public class AvoConfMember {
    private int curConfId;//当前活动会议id

    /**
     * A non-static inner class, so records are built through an enclosing AvoConfMember. isOnline
     * stays at the byte default 0 until a method below assigns it.
     */
    public class UserInfo{
        public String userId;
        public String userName;
        public String displayName;       // 用户显示名
        public String sipNumber;         // 用户sip号
        public String joinTime;          // 用户加入会议的时间
        public int joinedDuration;
        public byte userState;
        public byte mediaType;
        public byte isOnline;
        public int userRole;
        public byte isSys;
    }

    /**
     * At least one AvoConfMember must be constructed before any method runs, since only the
     * constructor assigns this list. A later construction discards the roster built so far.
     */
    public static ArrayList<UserInfo> confMemberList;

    public final static String TAG = AvoConfMember.class.getCanonicalName();

    public AvoConfMember()
    {
        confMemberList = new ArrayList<UserInfo>();
    }
    public void clearMemberList()
    {
        confMemberList.clear();
    }
    public void setCurrentConfId(int confId)
    {
        curConfId = confId;
    }
    /**
     * Updates or adds a member. A known pair gets every field overwritten except userId and
     * displayName, while a new record also copies the name into displayName.
     */
    public void adduser(String suserId, String suserName, String ssipNumber,
                        String sjoinTime, int sjoinedDuration, byte suserState,
                        byte smediaType, int suserRole, byte isSys)
    {
        int index = findUserIdInListAgain(confMemberList, suserId,suserName);
        if(index != -1)
        {
            confMemberList.get(index).userName = suserName;
            confMemberList.get(index).sipNumber = ssipNumber;
            confMemberList.get(index).joinTime = sjoinTime;
            confMemberList.get(index).joinedDuration = sjoinedDuration;
            confMemberList.get(index).userState = suserState;
            confMemberList.get(index).mediaType = smediaType;
            // State 1 gives 2 (calling). Any other value below 3, including 0, 2 and negative
            // bytes, gives 1 (online). Values above 4 give 0 (offline), and 3 or 4 keep the
            // previous code; for example, state 5 turns an online member offline, while state 4
            // keeps it online.
            if(suserState < 3)
            {
                if(suserState == 1)
                {
                    confMemberList.get(index).isOnline = 2;// calling
                } else {

                    confMemberList.get(index).isOnline = 1;// online
                }
            } else if(suserState > 4)
            {
                confMemberList.get(index).isOnline = 0;// offline
            }
            confMemberList.get(index).userRole = suserRole;
            confMemberList.get(index).isSys = isSys;
        } else {
            UserInfo curUser = new UserInfo();
            curUser.userId = suserId;
            curUser.userName = suserName;
            curUser.displayName = suserName;
            curUser.sipNumber = ssipNumber;
            curUser.joinTime = sjoinTime;
            curUser.joinedDuration = sjoinedDuration;
            curUser.userState = suserState;
            curUser.mediaType = smediaType;
            // Same mapping, but here a state of 3 or 4 leaves the default 0, so the new member
            // starts offline.
            if(suserState < 3)
            {
                if(suserState == 1)
                {
                    curUser.isOnline = 2;// calling
                } else {
                    curUser.isOnline = 1;// online
                }
            } else if(suserState > 4)
            {
                curUser.isOnline = 0;// offline
            }
            curUser.userRole = suserRole;
            curUser.isSys = isSys;
            confMemberList.add(curUser);
        }
    }

    /**
     * An unknown pair is added with its code chosen by role alone: role 1 gives calling (2), any
     * other role gives online (1). A listed member changes only if offline, moving to calling.
     */
    public void addInvitedUser(String suserId,
                               String suserName,
                               String sdisplayName,
                               String sipNumber,
                               byte smediaType,
                               byte userRole,
                               byte isSys)
    {   int index = findUserIdInListAgain(confMemberList,suserId, suserName);
        if( index == -1)
        {
            UserInfo curUser = new UserInfo();
            curUser.userId = suserId;
            curUser.displayName = sdisplayName;
            curUser.userName = suserName;
            curUser.sipNumber = sipNumber;
            curUser.mediaType = smediaType;
            curUser.userRole = userRole;
            curUser.isSys	= isSys;
            if(curUser.userRole == 1)
            {
                curUser.isOnline = 2;// Calling
            } else {
                curUser.isOnline = 1;// online
            }
            confMemberList.add(curUser);
        } else {
            if(confMemberList.get(index).isOnline == 0)// user is offline
            {
                confMemberList.get(index).isOnline = 2;// calling
            }
        }

    }

    /**
     * Adds the member only if the pair is unknown, always offline with role 1. An empty userId
     * sets isSys to 0 and any other id sets it to 1; listed members are left untouched.
     */
    public void addFailedUser(String suserId, String suserName, String sdisplayName, byte smediaType)
    {
        int index = findUserIdInListAgain(confMemberList, suserId,suserName);
        if( index == -1)
        {
            UserInfo curUser = new UserInfo();
            curUser.userId = suserId;
            curUser.userName = suserName;
            curUser.displayName = sdisplayName;
            curUser.mediaType = smediaType;
            curUser.isOnline = 0;
            if(curUser.userId.equals(""))
            {
                curUser.isSys = 0; // user is out of Enterprise
            } else {
                curUser.isSys = 1; // user is in Enterprise
            }
            curUser.userRole = 1;
            confMemberList.add(curUser);
        }
    }

    public boolean isNewUserJoinAvoConf(String sUserId, String suserName)
    {
        if(findUserIdInListAgain(confMemberList, sUserId,suserName) == -1)// not in AVO conference
        {
            return true;
        }
        return false;
    }

    /**
     * Keeps the record but marks it offline, so setoneUserCalling or addexitedUserFromAvoConfinfo
     * can later change its code again. Unknown pairs are ignored.
     */
    public void delUserFromAvoConfinfo(String sUserId, String suserName)
    {
        int index = findUserIdInListAgain(confMemberList, sUserId,suserName);
        if(index != -1)
        {
            confMemberList.get(index).isOnline = 0; // logout state(offline)
        }

    }

    /**
     * Unknown pairs are ignored rather than added.
     */
    public void addexitedUserFromAvoConfinfo(String sUserId, String suserName)
    {
        int index = findUserIdInListAgain(confMemberList, sUserId,suserName);
        if(index != -1)
        {
            confMemberList.get(index).isOnline = 1; // login state(online)
        }
    }

    /**
     * Sets every member to calling (2), whatever its current code.
     */
    public void setAllUserInAvoConfOffline()
    {
        for (int i = 0; i < confMemberList.size(); ++i) {
            confMemberList.get(i).isOnline = 2;// calling
        }

    }

    public void setoneUserCalling(String userId, String userName)
    {
        int index = findUserIdInListAgain(confMemberList, userId,userName);
        if(index != -1)
        {
            confMemberList.get(index).isOnline = 2;// calling
        }
    }

    /**
     * Returns the shared list itself, so a caller's changes show up in every later lookup.
     */
    public ArrayList<UserInfo> getConfMemberList()
    {
        return confMemberList;
    }

    private int findUserIdInList(ArrayList<UserInfo> confMemberList, String suserId) {
        int index = -1;
        for (int i = 0; i < confMemberList.size(); ++i) {
            if (confMemberList.get(i).userId.equals(suserId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private int findUserNameInList(ArrayList<UserInfo> confMemberList, String suserName)
    {
        int index = -1;
        for(int i = 0; i < confMemberList.size(); ++i)
        {
            if (confMemberList.get(i).userName.equals(suserName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    // matches on both user id and user name
    private int findUserIdInListAgain(ArrayList<UserInfo> confMemberList, String suserId, String userName)
    {
        int index = -1;
        for(int i = 0; i < confMemberList.size(); ++i)
        {
            if (confMemberList.get(i).userId.equals(suserId) && confMemberList.get(i).userName.equals(userName)) {
                index = i;
                Log.d(TAG, "userId" + confMemberList.get(i).userId + "username" + confMemberList.get(i).userName);
                break;
            }
        }
        return index;
    }

}
