/*
 * Success listener for Google Play services Tasks that passes each result, unchanged, to the
 * single stored delegate and returns nothing. The kind chosen at construction selects one of 30
 * branches. Every branch makes the same invoke call with the result, but the branches differ in
 * whether the delegate is cast first and to what type. A kind above 28 or below 0 falls to the
 * default branch.
 */
package app.callbacks2;

import com.google.android.gms.tasks.OnSuccessListener;
import app.callbacks.CallbackDispatcher;
import callbacks.ChatCallback;
import kotlin.jvm.functions.Function1;
import com.valnoria.iptvmax.AdminContentsConfigActivity;
import com.valnoria.iptvmax.AdminPremiumConfigActivity;
import com.valnoria.iptvmax.CanaisActivity;
import com.valnoria.iptvmax.ChannelAdminActivity;
import com.valnoria.iptvmax.ChatListActivity;
import com.valnoria.iptvmax.ChatRoomActivity;
import com.valnoria.iptvmax.DetalhesCanaisActivity;
import com.valnoria.iptvmax.DetalhesFilmeActivity;

// Forwards a task's success result to the callback chosen by kind.

public final class SuccessDispatcher implements OnSuccessListener {
    /**
     * Set once in the constructor. Values 0 through 28 pick a numbered case, and any other value
     * picks the default.
     */
    public final int k;
    /**
     * Typed as Function1, but some kinds need a narrower type: 9, 18 and 25 cast it to
     * ChatCallback, 17 and 23 to CallbackDispatcher, and 19 and 20 to ChatRoomCallback.
     */
    public final Function1 delegate;
    /**
     * For the kinds that cast, the kind must match the delegate's real type. A mismatch is found
     * only when onSuccess runs, not here.
     */
    public SuccessDispatcher(Function1 delegate, int kind) {
        this.k = kind;
        this.delegate = delegate;
    }

    /**
     * The result object goes through untouched, and a null result is passed on as is with no check
     * before the call.
     */
    @Override public final void onSuccess(Object obj) {
        switch (k) {
            // Kinds 0 to 8, 10 to 16, 21, 22, 24, 26 to 28 and the default call the delegate
            // through Function1 with no cast.
            case 0:
                Function1 callback0 = delegate;
                int flag0 = AdminContentsConfigActivity.STATE_IDLE;
                callback0.invoke(obj);
                break;
            case 1:
                Function1 callback1 = delegate;
                int flag1 = AdminContentsConfigActivity.STATE_IDLE;
                callback1.invoke(obj);
                break;
            case 2:
                Function1 callback2 = delegate;
                int flag2 = AdminContentsConfigActivity.STATE_IDLE;
                callback2.invoke(obj);
                break;
            case 3:
                Function1 callback3 = delegate;
                int flag3 = AdminContentsConfigActivity.STATE_IDLE;
                callback3.invoke(obj);
                break;
            case 4:
                Function1 callback4 = delegate;
                int flag4 = AdminPremiumConfigActivity.STATE_IDLE;
                callback4.invoke(obj);
                break;
            case 5:
                Function1 callback5 = delegate;
                int flag5 = AdminPremiumConfigActivity.STATE_IDLE;
                callback5.invoke(obj);
                break;
            case 6:
                Function1 callback6 = delegate;
                int flag6 = AdminPremiumConfigActivity.STATE_IDLE;
                callback6.invoke(obj);
                break;
            case 7:
                Function1 callback7 = delegate;
                int flag7 = CanaisActivity.DEFAULT_INDEX;
                callback7.invoke(obj);
                break;
            case 8:
                Function1 callback8 = delegate;
                int flag8 = CanaisActivity.DEFAULT_INDEX;
                callback8.invoke(obj);
                break;
            case 9:
                // If the delegate is not a ChatCallback, this throws ClassCastException before the
                // call and the result is dropped. Otherwise the call goes through ChatCallback's
                // invoke.
                ChatCallback callback9 = (ChatCallback) delegate;
                int flag9 = CanaisActivity.DEFAULT_INDEX;
                callback9.invoke(obj);
                break;
            case 10:
                Function1 callback10 = delegate;
                int flag10 = CanaisActivity.DEFAULT_INDEX;
                callback10.invoke(obj);
                break;
            case 11:
                Function1 callback11 = delegate;
                int flag11 = CanaisActivity.DEFAULT_INDEX;
                callback11.invoke(obj);
                break;
            case 12:
                Function1 callback12 = delegate;
                int flag12 = ChannelAdminActivity.DEFAULT_INDEX;
                callback12.invoke(obj);
                break;
            case 13:
                Function1 callback13 = delegate;
                int flag13 = ChannelAdminActivity.DEFAULT_INDEX;
                callback13.invoke(obj);
                break;
            case 14:
                Function1 callback14 = delegate;
                int flag14 = ChannelAdminActivity.DEFAULT_INDEX;
                callback14.invoke(obj);
                break;
            case 15:
                Function1 callback15 = delegate;
                int flag15 = ChannelAdminActivity.DEFAULT_INDEX;
                callback15.invoke(obj);
                break;
            case 16:
                Function1 callback16 = delegate;
                int flag16 = ChannelAdminActivity.DEFAULT_INDEX;
                callback16.invoke(obj);
                break;
            case 17:
                // Kind 17 expects the CallbackDispatcher imported from app.callbacks.
                CallbackDispatcher callback17 = (CallbackDispatcher) delegate;
                int flag17 = ChatListActivity.DEFAULT_INDEX;
                callback17.invoke(obj);
                break;
            case 18:
                ChatCallback callback18 = (ChatCallback) delegate;
                int flag18 = ChatRoomActivity.DEFAULT_FLAG;
                callback18.invoke(obj);
                break;
            case 19:
                // Kinds 19 and 20 both cast to ChatRoomCallback and make the same call.
                ChatRoomCallback callback19 = (ChatRoomCallback) delegate;
                int flag19 = ChatRoomActivity.DEFAULT_FLAG;
                callback19.invoke(obj);
                break;
            case 20:
                ChatRoomCallback callback20 = (ChatRoomCallback) delegate;
                int flag20 = ChatRoomActivity.DEFAULT_FLAG;
                callback20.invoke(obj);
                break;
            case 21:
                Function1 callback21 = delegate;
                int flag21 = DetalhesCanaisActivity.DEFAULT_FLAG;
                callback21.invoke(obj);
                break;
            case 22:
                Function1 callback22 = delegate;
                int flag22 = DetalhesCanaisActivity.DEFAULT_FLAG;
                callback22.invoke(obj);
                break;
            case 23:
                // Kind 23 uses the same CallbackDispatcher cast as kind 17.
                CallbackDispatcher callback23 = (CallbackDispatcher) delegate;
                int flag23 = DetalhesFilmeActivity.DEFAULT_VALUE;
                callback23.invoke(obj);
                break;
            case 24:
                Function1 callback24 = delegate;
                int flag24 = DetalhesFilmeActivity.DEFAULT_VALUE;
                callback24.invoke(obj);
                break;
            case 25:
                // Like kinds 9 and 18, kind 25 needs a ChatCallback.
                ChatCallback callback25 = (ChatCallback) delegate;
                int flag25 = DetalhesFilmeActivity.DEFAULT_VALUE;
                callback25.invoke(obj);
                break;
            case 26:
                Function1 callback26 = delegate;
                int flag26 = DetalhesFilmeActivity.DEFAULT_VALUE;
                callback26.invoke(obj);
                break;
            case 27:
                Function1 callback27 = delegate;
                int flag27 = DetalhesFilmeActivity.DEFAULT_VALUE;
                callback27.invoke(obj);
                break;
            case 28:
                Function1 callback28 = delegate;
                int flag28 = DetalhesFilmeActivity.DEFAULT_VALUE;
                callback28.invoke(obj);
                break;
            default:
                // The default branch takes every kind not listed above, including negative ones,
                // and calls through Function1.
                Function1 callback29 = delegate;
                int flag29 = DetalhesFilmeActivity.DEFAULT_VALUE;
                callback29.invoke(obj);
                break;
        }
    }
}
