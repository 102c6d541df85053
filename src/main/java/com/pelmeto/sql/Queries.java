/*
 * SQL text constants for this package, run as prepared statements whose '?' markers are bound in
 * the order they appear. Most are built once, at class load, by String.format, which fills each %s
 * with the next argument, so each argument list must keep the same order and count as the
 * placeholders in its format text. Several read one VALUE from the SYSTEM table by its PARAM key,
 * and CONSTANTS repeats those keys as plain literals.
 */
package com.pelmeto.sql;

public class Queries {
    static final String QUERY_GET_GID_FROM_DOMAIN = "SELECT GID FROM PID_LIST WHERE IP = ? LIMIT 1";
    static final String QUERY_GET_MAILBOX = "select ID, CALLERID, ORIGTIME, IDMAILBOX, RECORDING, FILENAME, FLAG from MAILBOX order by ORIGTIME desc";
    static final String QUERY_GET_PHONEBOOK_LIST = "SELECT * FROM PHONEBOOK;";
    static final String QUERY_GET_VIDEO_MESSAGE = "select * from MAILBOX WHERE ID = ?;";
    static final String QUERY_GET_VIDEO_MESSAGES_COUNT = "SELECT COUNT(*) FROM MAILBOX;";
    static final String QUERY_GET_VIDEO_MESSAGES_UNREAD_COUNT = "SELECT COUNT(*) FROM MAILBOX WHERE FLAG = 'U';";
    /**
     * The format text has no %s, so String.format returns it unchanged and the trailing arguments
     * have no effect.
     */
    @Deprecated
    static final String QUERY_GET_ACTUATOR_LIST = String.format("SELECT ACTUATOR_LIST.ID AS ID, ACTUATOR_LIST.NAME AS NAME, GID_PE, MSG, DTMF, ICON_LIST.NAME AS ICON FROM ACTUATOR_LIST, ICON_LIST WHERE ACTUATOR_LIST.ICON = ICON_LIST.ID;",
            "ACTUATOR_LIST", "ID", "ID", "ACTUATOR_LIST", "NAME", "NAME", "GID_PE", "MSG", "DTMF", "ICON_LIST", "NAME",
            "ICON", "ACTUATOR_LIST", "ICON_LIST", "ACTUATOR_LIST", "ICON", "ICON_LIST", "ID");
    /**
     * Binds four parameters in order: GID_PE, GA_GID, AUTO, GA_GID. The second branch puts AUTO in
     * the third column, and because UNION matches columns by position, that value is returned
     * under the first branch's GID_PE label.
     */
    static final String QUERY_GET_ACTUATOR_LIST_FOR_PE = String.format("select %s.%s AS %s, %s.%s AS %s, %s, %s, %s, %s.%s AS %s from %s, %s, %s where %s = ? AND %s.%s = %s.%s  AND %s IS NOT NULL AND %s.%s=%s.%s AND %s=? UNION select %s.%s AS %s, %s.%s AS %s, %s, %s, %s, %s.%s AS %s from %s, %s, %s, %s WHERE %s.%s=%s.%s AND %s IS NULL AND %s=%s AND %s=? AND %s.%s=%s.%s AND %s=?;",
            "ACTUATOR_LIST", "ID", "ID", "ACTUATOR_LIST", "NAME", "NAME", "GID_PE", "MSG", "DTMF", "ICON_LIST", "NAME",
            "ICON", "ACTUATOR_LIST", "ICON_LIST", "ACTUATOR_RULES", "GID_PE", "ACTUATOR_LIST", "ICON", "ICON_LIST",
            "ID", "ATT_ID", "ACTUATOR_RULES", "ACTUATOR_ID", "ACTUATOR_LIST", "ID", "GA_GID", "ACTUATOR_LIST", "ID",
            "ID", "ACTUATOR_LIST", "NAME", "NAME", "AUTO", "MSG", "DTMF", "ICON_LIST", "NAME", "ICON", "ACTUATOR_LIST",
            "ICON_LIST", "ACTUATOR_RULES", "PHONEBOOK", "ACTUATOR_LIST", "ICON", "ICON_LIST", "ID", "ATT_ID", "GID_PE",
            "GID", "AUTO", "ACTUATOR_RULES", "ACTUATOR_ID", "ACTUATOR_LIST", "ID", "GA_GID");
    /**
     * Joins each TVCC_LIST row T to its TVCC_RULES row R through R.TVCC_ID = T.ID, keeping the
     * rules for the bound GA_GID.
     */
    static final String QUERY_FILTER_GET_TVCC_LIST_FOR_GID = String.format("SELECT * FROM %s T JOIN %s R ON R.%s = T.%s WHERE R.%s = ?;",
            "TVCC_LIST", "TVCC_RULES", "TVCC_ID", "ID", "GA_GID");
    /**
     * Takes no parameters; the TYPE and ENABLE filters are literals in the text.
     */
    static final String QUERY_FILTER_GET_TVCC_LIST_FOR_2FV2_by_GID = String.format("SELECT %s, %s, %s, %s FROM %s WHERE TYPE = '69AM' AND ENABLE = 1;",
            "ID", "NAME", "ZONE", "GID", "PHONEBOOK");
    /**
     * Binds three parameters, and callers pass the same GID for each. The first and third take the
     * BU of that GID; the second drops that GID's own GA row from the second branch. The global
     * '911' BU matches in the PE branch only.
     */
    static final String QUERY_FILTER_GET_BUILDING_LIST_FOR_GID = String.format("select * from %s where %s IN ('%s','%s') and (%s = '%s' or %s in (select %s from %s where %s = ? )) UNION select * from %s where %s = '%s' and %s <> ? and %s IN (select %s from %s where %s = ? ) ORDER BY %s.%s;",
            "PHONEBOOK", "TYPE", "PE", "PE_EXT", "BU", "911", "BU", "BU", "PHONEBOOK", "GID", "PHONEBOOK", "TYPE", "GA",
            "GID", "BU", "BU", "PHONEBOOK", "GID", "PHONEBOOK", "GID");
    /**
     * One parameter: porter rows whose BU is '911' or the BU of the given GID.
     */
    static final String QUERY_FILTER_GET_PORTER_LIST_FOR_GID = String.format("select * from %s where %s = 'P' and (%s = '911' or %s IN (select %s.%s from %s where %s = ? ));",
            "PHONEBOOK", "TYPE", "BU", "BU", "PHONEBOOK", "BU", "PHONEBOOK", "GID");
    /**
     * Binds the same GA_GID twice, once per branch. Rows with ATT_ID set come straight from
     * ACTUATOR_RULES; rows with ATT_ID null also need a PHONEBOOK entry whose GID equals the
     * actuator's GID_PE, and they return that entry's AUTO in the third column.
     */
    static final String QUERY_FILTER_GET_ACTUATORS_LIST_FOR_GID = String.format("select %s.%s AS %s, %s.%s AS %s, %s, %s, %s, %s.%s AS %s  from %s, %s, %s where %s.%s = ? AND %s.%s=%s.%s AND %s.%s = %s.%s  AND %s.%s IS NOT NULL UNION select %s.%s AS %s, %s.%s AS %s, %s, %s, %s, %s.%s AS %s from %s, %s, %s, %s where %s.%s = ? AND %s.%s = %s.%s AND %s.%s = %s.%s AND %s.%s = %s.%s AND %s.%s IS NULL;",
            "ACTUATOR_LIST", "ID", "ID", "ACTUATOR_LIST", "NAME", "NAME", "GID_PE", "MSG", "DTMF", "ICON_LIST", "NAME",
            "ICON", "ACTUATOR_LIST", "ICON_LIST", "ACTUATOR_RULES", "ACTUATOR_RULES", "GA_GID", "ACTUATOR_RULES",
            "ACTUATOR_ID", "ACTUATOR_LIST", "ID", "ACTUATOR_LIST", "ICON", "ICON_LIST", "ID", "ACTUATOR_LIST", "ATT_ID",
            "ACTUATOR_LIST", "ID", "ID", "ACTUATOR_LIST", "NAME", "NAME", "AUTO", "MSG", "DTMF", "ICON_LIST", "NAME",
            "ICON", "ACTUATOR_LIST", "ICON_LIST", "ACTUATOR_RULES", "PHONEBOOK", "ACTUATOR_RULES", "GA_GID",
            "ACTUATOR_RULES", "ACTUATOR_ID", "ACTUATOR_LIST", "ID", "ACTUATOR_LIST", "ICON", "ICON_LIST", "ID",
            "PHONEBOOK", "GID", "ACTUATOR_LIST", "GID_PE", "ACTUATOR_LIST", "ATT_ID");
    static final String QUERY_GET_APT_MAGIC_NUMBER = String.format("SELECT %s FROM %s WHERE %s = '%s';", "VALUE",
            "SYSTEM", "PARAM", "MAGIC_APT_INTERCOM");
    /**
     * LIMIT 1 keeps a single PID even when a GID has several rows with this role.
     */
    static final String QUERY_APT_SGA_PID = String.format("SELECT %s from %s where %s = ? and %s = 'PICG' LIMIT 1;",
            "PID", "PID_LIST", "GID", "PID_ROLE");
    static final String QUERY_GET_MAX_TVCC_TIME = String.format("SELECT %s FROM %s WHERE %s = '%s';", "VALUE", "SYSTEM",
            "PARAM", "MAX_TVCC_TIME");
    static final String QUERY_GET_VM_PREFIX = String.format("SELECT %s FROM %s WHERE %s = '%s';", "VALUE", "SYSTEM",
            "PARAM", "VM_PREFIX");
    /**
     * One parameter, the PHONEBOOK GID. The BUILDING_NAME and STAIR_NAME aliases keep the two
     * joined NAME columns apart from PHONEBOOK.NAME, and the stair must belong to the entry's BU
     * through BUID.
     */
    static final String QUERY_GET_FUNC_DETAILS_INFO = String.format("SELECT %s.%s, %s.%s, %s.%s, %s.%s, %s.%s, %s.%s AS %s, %s.%s AS %s, %s.%s, %s.%s  FROM %s, %s, %s WHERE %s.%s = ? AND %s.%s = %s.%s AND %s.%s = %s.%s AND %s.%s = %s.%s;",
            "PHONEBOOK", "ID", "PHONEBOOK", "NAME", "PHONEBOOK", "NAME_2", "PHONEBOOK", "NAME_EXT", "PHONEBOOK", "TYPE",
            "BUILDING_LIST", "NAME", "BUILDING_NAME", "STAIR_LIST", "NAME", "STAIR_NAME", "PHONEBOOK", "INT",
            "PHONEBOOK", "GID", "PHONEBOOK", "BUILDING_LIST", "STAIR_LIST", "PHONEBOOK", "GID", "PHONEBOOK", "BU",
            "BUILDING_LIST", "ID", "PHONEBOOK", "ST", "STAIR_LIST", "ID", "STAIR_LIST", "BUID", "PHONEBOOK", "BU");
    /**
     * Same filter as the porter query, but it also admits GA rows.
     */
    static final String QUERY_GET_RECIPIENTS_LIST = String.format("select * from %s where %s IN ('P', 'GA') and (%s = '911' or %s IN (select %s from %s where %s = ? ))",
            "PHONEBOOK", "TYPE", "BU", "BU", "BU", "PHONEBOOK", "GID");
    /**
     * Has no LIMIT, so a GID with several PID_LIST rows returns several PIDs.
     */
    static final String QUERY_GET_PORTER_PID_BY_GID = String.format("select %s from %s, %s where %s.%s = %s.%s AND %s.%s = ?;",
            "PID", "PID_LIST", "PHONEBOOK", "PID_LIST", "GID", "PHONEBOOK", "GID", "PHONEBOOK", "GID");
    static final String QUERY_GET_VIP_IP_ADDRESS = String.format("select %s from %s where %s = '%s' LIMIT 1;", "VALUE",
            "SYSTEM", "PARAM", "VIP");
    /**
     * Binds two GIDs: the first picks the GA row, and the second names the entry whose AUTO value
     * that row's AUTO must match. That match also has to be an enabled GID.
     */
    static final String QUERY_GET_TARGA_MASTER_WITH_AUTO = String.format("select * from %s where %s = ? and %s = 'GA' AND AUTO IN (SELECT GID FROM %s WHERE ENABLE = 1 AND GID = (SELECT AUTO FROM %s WHERE GID = ?));",
            "PHONEBOOK", "GID", "TYPE", "PHONEBOOK", "PHONEBOOK");

    /**
     * An inner class holding the same literals the queries spell out directly; being private, it
     * is reachable only from Queries.
     */
    private final class CONSTANTS {
        static final String ARG_MAGIC_CALL_APT = "MAGIC_APT_INTERCOM";
        static final String ARG_MAX_TVCC_TIME = "MAX_TVCC_TIME";
        static final String ARG_VM_PREFIX = "VM_PREFIX";
        static final String GID_GLOBAL = "911";
        static final String VIP = "VIP";
    }
}
