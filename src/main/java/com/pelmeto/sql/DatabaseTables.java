/*
 * Holds table and column names for the database as string constants, one nested class per table,
 * each pairing a TABLE_NAME with its COL_ constants. The class only supplies names; changing a
 * value changes every statement built from that constant, so values must stay in step with the
 * stored schema.
 */
package com.pelmeto.sql;

/**
 * Database tables description
 */
public final class DatabaseTables {
    /**
     * Constant names do not always match the column text: COL_NAME2 is NAME_2 and COL_GATE2 is
     * GATE_2, so build queries from the constants, not from the field names.
     */
    public static final class TABLE_PHONEBOOK {

        public static final String TABLE_NAME = "PHONEBOOK";
        public static final String COL_GID = "GID";
        public static final String COL_ID = "ID";
        public static final String COL_NAME = "NAME";
        public static final String COL_NAME2 = "NAME_2";
        public static final String COL_NAME_EXT = "NAME_EXT";
        public static final String COL_TYPE = "TYPE";
        public static final String COL_ENABLE = "ENABLE";
        public static final String COL_BU = "BU";
        public static final String COL_ST = "ST";
        public static final String COL_ZONE = "ZONE";
        public static final String COL_INT = "INT";
        public static final String COL_MID = "MID";
        public static final String COL_GATE = "GATE";
        public static final String COL_GATE2 = "GATE_2";
        public static final String COL_AUTO = "AUTO";
        public static final String COL_LIGHT = "LIGHT";
        public static final String COL_NOTE = "NOTE";
    }

    /**
     * COL_MAC_ADDR and COL_IP_ADDR map to the shorter column names MAC and IP.
     */
    public static final class TABLE_PID_LIST {
        public static final String TABLE_NAME = "PID_LIST";
        public static final String COL_ID = "ID";
        public static final String COL_GID = "GID";
        public static final String COL_MAC_ADDR = "MAC";
        public static final String COL_IP_ADDR = "IP";
        public static final String COL_PID = "PID";
        public static final String COL_PID_ROLE = "PID_ROLE";
    }

    /**
     * The table is stored as BUILDING_LIST, and COL_META_NAME is a separate BUILDING_NAME column
     * beside NAME.
     */
    public static final class TABLE_BUILDINGS {
        public static final String TABLE_NAME = "BUILDING_LIST";
        public static final String COL_ID = "ID";
        public static final String COL_NAME = "NAME";
        public static final String COL_META_NAME = "BUILDING_NAME";
    }

    public static final class TABLE_STAIR {
        public static final String TABLE_NAME = "STAIR_LIST";
        public static final String COL_ID = "ID";
        public static final String COL_NAME = "NAME";
        public static final String COL_BUILDING = "BUID";
        public static final String COL_META_NAME = "STAIR_NAME";
    }

    /**
     * The RTSP constants name the columns ENDPOINT and ENDPOINT_LOW, and the two SIP ids sit in
     * SIP_LID and SIP_HID.
     */
    public static final class TABLE_TVCC {

        public static final String TABLE_NAME = "TVCC_LIST";
        public static final String COL_ID = "ID";
        public static final String COL_NAME = "NAME";
        public static final String COL_RTSP_URL = "ENDPOINT";
        public static final String COL_RTSP_URL_LOW = "ENDPOINT_LOW";
        public static final String COL_SIP_ID_L = "SIP_LID";
        public static final String COL_SIP_ID_H = "SIP_HID";
        public static final String COL_ZONE = "ZONE";
    }

    public static final class TABLE_TVCC_RULES {

        public static final String TABLE_NAME = "TVCC_RULES";
        public static final String COL_ID = "ID";
        public static final String COL_TVCC = "TVCC_ID";
        public static final String COL_GA = "GA_GID";
    }

    /**
     * COL_GID names GID_PE here, not GID as in TABLE_PHONEBOOK and TABLE_PID_LIST, so the same
     * constant name maps to different column text per table.
     */
    public static final class TABLE_ACTUATORS {

        public static final String TABLE_NAME = "ACTUATOR_LIST";
        public static final String COL_ID = "ID";
        public static final String COL_NAME = "NAME";
        public static final String COL_GID = "GID_PE";
        public static final String COL_ATT = "ATT_ID";
        public static final String COL_CMD = "CMD";
        public static final String COL_DTMF = "DTMF";
        public static final String COL_ICON = "ICON";
        public static final String COL_MSG = "MSG";
    }

    /**
     * COL_ATTID is ACTUATOR_ID, whereas TABLE_ACTUATORS uses COL_ATT for ATT_ID; COL_GID is
     * GA_GID, the same text as TABLE_TVCC_RULES.COL_GA.
     */
    public static final class TABLE_ACTUATOR_RULES {
        public static final String TABLE_NAME = "ACTUATOR_RULES";
        public static final String COL_ATTID = "ACTUATOR_ID";
        public static final String COL_GID = "GA_GID";
        public static final String COL_ID = "ID";
    }

    public static final class TABLE_ICONS {
        public static final String TABLE_NAME = "ICON_LIST";
        public static final String COL_ID = "ID";
        public static final String COL_NAME = "NAME";

    }

    /**
     * Has PARAM and VALUE columns beside ID.
     */
    public static final class TABLE_SYSTEM {
        public static final String TABLE_NAME = "SYSTEM";
        public static final String COL_ID = "ID";
        public static final String COL_PARAM = "PARAM";
        public static final String COL_VALUE = "VALUE";
    }
}
