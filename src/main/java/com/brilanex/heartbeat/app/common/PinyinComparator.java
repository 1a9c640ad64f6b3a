/*
 * Orders UserBaseInfo objects by the first character of their nickname, using String.compareTo on
 * those one-character strings.
 */
package com.brilanex.heartbeat.app.common;

import com.brilanex.heartbeat.app.jsonbean.UserBaseInfo;

import java.util.Comparator;

public class PinyinComparator implements Comparator {

    @Override
    public int compare(Object arg0, Object arg1) {
        UserBaseInfo user0 = (UserBaseInfo) arg0;
        UserBaseInfo user1 = (UserBaseInfo) arg1;
        String catalog0 = "";
        String catalog1 = "";
        // Only nicknames longer than one character count. Null users, null names and one-character
        // names all compare as "", which sorts ahead of every other value.
        if (user0 != null && null != user0.getNickName() && user0.getNickName().length() > 1) {
            catalog0 = user0.getNickName().substring(0, 1);
        }

        if (user1 != null && null != user1.getNickName() && user1.getNickName().length() > 1) {
            catalog1 = user1.getNickName().substring(0, 1);
        }
        return catalog0.compareTo(catalog1);
    }

}
