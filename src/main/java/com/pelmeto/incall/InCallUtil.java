/*
 * Static helpers that classify a call by the numeric user name of its remote address and compute a
 * group id from it. They also write call history, mark inbox items from chat message text, and
 * check whether a SIP id belongs to the home or a call is in progress. The LinphoneCall overloads
 * parse the user name and delegate to the int overloads, which compare it against the
 * InCallConstants ranges. Parse and lookup failures become false or 0 instead of escaping.
 */
package com.pelmeto.incall;

import android.text.TextUtils;
import android.util.Log;

import com.pelmeto.inbox.CallHistoryDTO;
import com.pelmeto.inbox.InboxUtil;
import com.pelmeto.persist.Persistence;
import com.pelmeto.rx.NicknameItem;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.sql.DatabaseManager;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.UtilityKt;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneChatMessage;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import static com.pelmeto.incall.InCallConstants.CALL_PE_MAX_ID;
import static com.pelmeto.incall.InCallConstants.CALL_PE_MIN_ID;
import static com.pelmeto.incall.InCallConstants.CALL_P_GID_DELTA;
import static com.pelmeto.incall.InCallConstants.CALL_P_MAX_ID;
import static com.pelmeto.incall.InCallConstants.CALL_P_MAX_ID_CALL;
import static com.pelmeto.incall.InCallConstants.CALL_P_MIN_ID;
import static com.pelmeto.incall.InCallConstants.CALL_P_MIN_ID_CALL;

public class InCallUtil {

    /**
     * A user name that is not a number, or any other exception, yields false.
     */
    public static boolean isCallFromP(LinphoneCall call) {
        try {
            return isCallFromP(Integer.parseInt(call.getRemoteAddress().getUserName()));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses the same parse as isCallFromP, but logs the exception message before returning false.
     */
    public static boolean isCallFromPE(LinphoneCall call) {
        try {
            return isCallFromPE(Integer.parseInt(call.getRemoteAddress().getUserName()));
        } catch (Exception e) {
            Log.e("InCallUtil", "isCallFromPE(..) :: caught error: " + e.getMessage());
        }
        return false;
    }

    /**
     * True only when the caller's numeric id equals the intercom id that DatabaseManager holds for
     * these SIP settings; parse or lookup errors give false.
     */
    public static boolean isCallMyHome(LinphoneCall call, RegisterSipResult sipData) {
        try {
            int sip = Integer.parseInt(call.getRemoteAddress().getUserName());
            if (DatabaseManager.getManager(sipData).getMagicAptIntercomSipId() == sip) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static boolean callShouldHaveVideo(LinphoneCall call) {
        return isCallFromP(call) || isCallFromPE(call);
    }

    /**
     * Returns 0 for a null call or a non-numeric user name. Ids in the 50001..51024 range are
     * shifted down by CALL_P_GID_DELTA, so 50010 gives 40010, while 40010 stays 40010.
     */
    public static int getGidForIncomingCall(LinphoneCall call) {
        int gid = 0;
        try {
            if (call != null) {
                int sipId = Integer.parseInt(call.getRemoteAddress().getUserName());
                gid = is_GID_fromPortineriaIP(sipId) ? sipId - CALL_P_GID_DELTA : sipId;
            }
        } catch (NumberFormatException ignored) {}
        return gid;
    }

    public static void persistCallLogStatus(LinphoneCallLog callLog, boolean isIncomingCall, CharSequence nickname, RegisterSipResult sipData) {
        Persistence.addCallHistoryRecordAsync(CallHistoryDTO.forCall(callLog, isIncomingCall, String.valueOf(nickname), sipData));
    }

    public static void flagCallAsRead(LinphoneChatMessage message) {
        try {
            if (message != null) {
                // Expects text with at least two ';'-separated fields and uses the trimmed second
                // one, so 'x; abc ' flags 'abc'. Shorter text throws, and the exception is only
                // logged.
                String[] separated = message.getText().split(";");
                InboxUtil.flagCallAsAnsweredOrRead(separated[1].trim(), false, true);
            }
        } catch (Exception e) {
            Log.e("Pelmeto", "Error while flagging call as read. Message was: " + message);
        }
    }

    public static void flagCallAsAnswered(LinphoneChatMessage message) {
        try {
            if (message != null) {
                String[] separated = message.getText().split(";");
                // Parses the text the same way as flagCallAsRead, but the flags passed mark the
                // call as answered.
                InboxUtil.flagCallAsAnsweredOrRead(separated[1].trim(), true, true);
            }
        } catch (Exception e) {
            Log.e("Pelmeto", "Error while flagging call as answered. Message was: " + message);
        }
    }

    public static void flagMessageAsRead(LinphoneChatMessage message) {
        try {
            if (message != null) {
                String[] separated = message.getText().split(";");
                InboxUtil.flagMessageAsRead(separated[1].trim(), null);
            }
        } catch (Exception e) {
            Log.e("Pelmeto", "Error while flagging message as read. Message was: " + message);
        }
    }

    /**
     * Bounds are exclusive, so 50000, 51025, 40000 and 41025 all give false, unlike in isPorter.
     */
    public static boolean isCallFromP(int sipId) {
        return (sipId > CALL_P_MIN_ID && sipId < CALL_P_MAX_ID) || (sipId > CALL_P_MIN_ID_CALL && sipId < CALL_P_MAX_ID_CALL);
    }

    public static boolean isCallFromPE(int sipId) {
        return (sipId > CALL_PE_MIN_ID && sipId < CALL_PE_MAX_ID);
    }

    /**
     * Bounds are inclusive, so 50000 and 41025 count here even though isCallFromP rejects them.
     */
    public static boolean isPorter(int sipId) {
        return (sipId <= CALL_P_MAX_ID && sipId >= CALL_P_MIN_ID)
                || (sipId <= CALL_P_MAX_ID_CALL && sipId >= CALL_P_MIN_ID_CALL);
    }

    public static boolean isPorterForCall(int sipId) {
        return (sipId <= CALL_P_MAX_ID_CALL && sipId >= CALL_P_MIN_ID_CALL);
    }

    public static boolean isPorterForText(int sipId) {
        return (sipId <= CALL_P_MAX_ID && sipId >= CALL_P_MIN_ID);
    }

    /**
     * Covers only the exclusive 50001..51024 range, which is the range getGidForIncomingCall
     * shifts.
     */
    public static boolean is_GID_fromPortineriaIP(int sipId) {
        return sipId > CALL_P_MIN_ID && sipId < CALL_P_MAX_ID;
    }

    /**
     * Collects the home nickname's extension plus every stored NicknameItem extension, skipping
     * duplicates, then tests membership by exact string match.
     */
    public static boolean isSipIdInMyHome(String fromNumberStr) {
        final List<String> mhSipIds = new ArrayList<>();
        mhSipIds.add(NicknameItem.getMyHomeNicknameItem().getExt());

        Persistence.getRealm().where(NicknameItem.class)
                .findAll().asObservable()
                .flatMap(new Func1<RealmResults<NicknameItem>, Observable<NicknameItem>>() {
                    @Override
                    public Observable<NicknameItem> call(RealmResults<NicknameItem> nicknameItems) {
                        return Observable.from(nicknameItems);
                    }
                })
                .map(new Func1<NicknameItem, String>() {
                    @Override
                    public String call(NicknameItem nicknameItem) {
                        return nicknameItem.getExt();
                    }
                })
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String sipId) {
                        if (!mhSipIds.contains(sipId)) {
                            mhSipIds.add(sipId);
                        }
                    }
                })
                .subscribe().unsubscribe();

        // The list is read right after subscribe().unsubscribe(), so only extensions emitted
        // during the subscribe call take part in the check.
        return mhSipIds.contains(fromNumberStr);
    }

    /**
     * Missed, Aborted and Declined all count as missed; a null log gives false.
     */
    public static boolean isMissedCall(LinphoneCallLog callLog) {
        return callLog != null && (callLog.getStatus() == LinphoneCallLog.CallStatus.Missed ||
                callLog.getStatus() == LinphoneCallLog.CallStatus.Aborted ||
                callLog.getStatus() == LinphoneCallLog.CallStatus.Declined);
    }

    /**
     * A non-empty call id saved in preferences is taken to mean that a call is in progress.
     */
    public static boolean isCurrentlyInCall() {
        String currentCallId = PreferenceUtil.getGUICurrentVoipCallId();
        boolean isInCall = !TextUtils.isEmpty(currentCallId);
        UtilityKt.logdebug("InCallUtil", "isCurrentlyInCall? " + isInCall);
        return isInCall;

    }

}
