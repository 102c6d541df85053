package com.pelmeto.util;

import com.pelmeto.persist.NameResolvMap;
import com.pelmeto.persist.Persistence;
import com.pelmeto.sql.TVCCItem;

public class TVCCNameFetcher {
    private TVCCNameFetcher() {
    }

    private static TVCCNameFetcher instance;

    /**
     * Created on first call. This check has no locking.
     */
    public static TVCCNameFetcher getInstance() {
        if (instance == null) {
            instance = new TVCCNameFetcher();
        }
        return instance;
    }

    // Prefers a stored display name for the stream URL, falling back to the item's own name
    public String getTVCCName(TVCCItem tvcc) {
        // Only the first stored name for this RTSP URL is used.
        NameResolvMap map = Persistence.getRealm()
                .where(NameResolvMap.class)
                .equalTo("key", tvcc.getRtspUrl())
                .findFirst();
        if (map != null) {
            return map.getValue();
        }
        return tvcc.getName();
    }
}
