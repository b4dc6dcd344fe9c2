package com.jalnotia.callerid;

import android.net.Uri;
import android.provider.CallLog;
import android.telecom.Call;
import android.telecom.InCallAdapter;
import android.telecom.Phone;

import com.android.internal.telecom.IInCallAdapter;

import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callConstructor;

/**
 * Stands in for the phone's Telecom in the tests (Robolectric has none behind a Call): makes the
 * calls the in-call service is given, notes each request the app makes of a call ("answerCall 1",
 * "playDtmfTone 1 5", ...) and plays out the ones that change a call's state. A call that ends goes
 * into the call log, as Telecom writes it.
 */
final class TelecomStandIn implements InvocationHandler {

    final List<String> asked = new ArrayList<String>();
    private final Map<String, Call> calls = new HashMap<String, Call>();
    /** Each call's call-log type, were it to end now. */
    private final Map<Call, Integer> logTypes = new HashMap<Call, Integer>();
    private final InCallAdapter adapter = new InCallAdapter((IInCallAdapter) Proxy.newProxyInstance(
            IInCallAdapter.class.getClassLoader(), new Class<?>[]{IInCallAdapter.class}, this));

    /** A call from or to the number, in the state given; its id is its place in the order made (1, 2...). */
    Call call(String number, int state) {
        String id = String.valueOf(calls.size() + 1);
        Call call = callConstructor(Call.class, ClassParameter.from(Phone.class, null), ClassParameter.from(String.class, id),
                ClassParameter.from(InCallAdapter.class, adapter), ClassParameter.from(String.class, "com.jalnotia.callerid"),
                ClassParameter.from(int.class, 25));
        shadowOf(call).setDetails(CallDetailsBuilder.newBuilder().setHandle(Uri.fromParts("tel", number, null)).setState(state).build());
        shadowOf(call).setState(state);
        calls.put(id, call);
        logTypes.put(call, state == Call.STATE_RINGING ? CallLog.Calls.MISSED_TYPE : CallLog.Calls.OUTGOING_TYPE);
        return call;
    }

    /** The call moves to the state, as Telecom reports it. */
    void set(Call call, int state) {
        if (state == Call.STATE_ACTIVE && logTypes.get(call) == CallLog.Calls.MISSED_TYPE) {
            logTypes.put(call, CallLog.Calls.INCOMING_TYPE);
        } else if (state == Call.STATE_DISCONNECTED && call.getState() != state) {
            CallLogStandIn.add(call.getDetails().getHandle().getSchemeSpecificPart(), logTypes.get(call), null);
        }
        shadowOf(call).setState(state);
        shadowOf(call).triggerStateChanged(state);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class || "asBinder".equals(method.getName())) {
            return null;
        }
        StringBuilder request = new StringBuilder(method.getName());
        for (Object arg : args == null ? new Object[0] : args) {
            if (arg instanceof String || arg instanceof Character) {
                request.append(' ').append(arg);
            }
        }
        asked.add(request.toString());
        Call call = args != null && args.length > 0 ? calls.get(String.valueOf(args[0])) : null;
        if ("answerCall".equals(method.getName()) || "unholdCall".equals(method.getName())) {
            set(call, Call.STATE_ACTIVE);
        } else if ("rejectCall".equals(method.getName())) {
            logTypes.put(call, CallLog.Calls.REJECTED_TYPE);
            set(call, Call.STATE_DISCONNECTED);
        } else if ("disconnectCall".equals(method.getName())) {
            set(call, Call.STATE_DISCONNECTED);
        } else if ("holdCall".equals(method.getName())) {
            set(call, Call.STATE_HOLDING);
        }
        return null;
    }
}
