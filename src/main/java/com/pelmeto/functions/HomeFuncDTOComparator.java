package com.pelmeto.functions;

import com.pelmeto.home.HomeFuncDTO;

import java.util.Comparator;

/**
 * Order of the HOME category (the plant's nicknames): the fixed intercoms first, the mobile
 * devices after them, each group by name, ignoring case. Items without a name go last in their
 * group.
 */
public class HomeFuncDTOComparator implements Comparator<HomeFuncDTO> {

    @Override
    public int compare(HomeFuncDTO o1, HomeFuncDTO o2) {
        if (o1.isMobile() != o2.isMobile()) {
            return o1.isMobile() ? 1 : -1;
        }
        String name1 = o1.getName();
        String name2 = o2.getName();
        if (name1 == null || name2 == null) {
            return name1 == null ? (name2 == null ? 0 : 1) : -1;
        }
        return name1.compareToIgnoreCase(name2);
    }
}
