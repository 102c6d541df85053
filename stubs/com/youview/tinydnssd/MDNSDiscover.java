// Stand-in for com.youview.tinydnssd.MDNSDiscover (tinydnssd), written from this app's caller
// RxNetworkDiscoveryCompat: the records of one discovered service, its IPv4 address (A) and its
// TXT record as a map.
package com.youview.tinydnssd;

import java.util.Map;

public class MDNSDiscover {

    public static class Result {
        public A a;
        public TXT txt;
    }

    public static class A {
        public String ipaddr;
    }

    public static class TXT {
        public Map<String, String> dict;
    }
}
