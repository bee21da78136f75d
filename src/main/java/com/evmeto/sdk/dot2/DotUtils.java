/*
 * Merges dot lists by content equality. mergeDots removes from the second list every dot equal to
 * one in the first, then appends the whole first list, changing the second list and returning it.
 */
package com.evmeto.sdk.dot2;

import java.util.ArrayList;
import java.util.List;

public class DotUtils {
    /**
     * 合并两个打点列表，若存在重复则以第一个列表中的为主
     */
    public static List<Dot> mergeDots(List<Dot> listFirst, List<Dot> listSec) {
        // If either list is null, the method returns null and leaves both lists unchanged.
        if (listFirst == null || listSec == null) { //判空
            return null;
        }

        //找出两个列表中的重复项
        List<Dot> dupList = new ArrayList<>();
        for (Dot dot1 : listFirst) {
            for (Dot dot2 : listSec) {
                if ( dot1 != null && dot2 != null && dot1.equals(dot2)) {
                    dupList.add(dot1);
                    break;
                }
            }
        }

        //删除重复项
        listSec.removeAll(dupList);
        //添加至一个列表
        listSec.addAll(listFirst);

        return listSec;
    }
}
