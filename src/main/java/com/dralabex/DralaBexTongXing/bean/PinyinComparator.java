/*
 * Sorts contacts by their letter index: equal indexes tie, "@" goes before everything, "#" goes
 * after everything, and any other pair compares as text. For example, "B" comes before both "C"
 * and "#".
 */
package com.dralabex.DralaBexTongXing.bean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ZContactUser> {
    @Override
    public int compare(ZContactUser user1, ZContactUser user2) {
        // 按字母索引排序，"@"排在最前，"#"排在最后
        if(user1.getLetters().equals(user2.getLetters())){
            return 0;
        }else if(user1.getLetters().equals("@")|| user2.getLetters().equals("#")){
            return -1;
        }else if(user1.getLetters().equals("#") || user2.getLetters().equals("@")){
            return 1;
        }else {
            return user1.getLetters().compareTo(user2.getLetters());
        }
    }
}
