/*
 * Stand-in for the phone process's telephony state: PhoneFactory's phone for slot 0 is a
 * GsmCdmaPhone whose IMS phone has a foreground call with one connection, whose telecom call id is
 * "<telecomCallId>_<mdCallId>" and whose call session id is "<mdCallId>". Mockito mocks, set into
 * PhoneFactory with Robolectric's ReflectionHelpers.
 */
package com.mediatek.datachannel.stubs;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.android.ims.ImsCall;
import com.android.internal.telephony.Connection;
import com.android.internal.telephony.GsmCdmaPhone;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.android.internal.telephony.imsphone.ImsPhone;
import com.android.internal.telephony.imsphone.ImsPhoneCall;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public final class ImsCallStandIn {
    private ImsCallStandIn() {
    }

    /** Returns the foreground call, so that a run can change what it answers. */
    public static ImsPhoneCall install(String telecomCallId, int mdCallId) {
        Connection connection = mock(Connection.class);
        when(connection.getTelecomCallId()).thenReturn(telecomCallId + "_" + mdCallId);
        ImsPhoneCall call = mock(ImsPhoneCall.class);
        when(call.getImsCall()).thenReturn(mock(ImsCall.class));
        when(call.getConnections()).thenReturn(new ArrayList<>(List.of(connection)));
        when(call.getCallSessionId()).thenReturn(String.valueOf(mdCallId));
        ImsPhone imsPhone = mock(ImsPhone.class);
        when(imsPhone.getForegroundCall()).thenReturn(call);
        GsmCdmaPhone phone = mock(GsmCdmaPhone.class);
        when(phone.getImsPhone()).thenReturn(imsPhone);
        ReflectionHelpers.setStaticField(PhoneFactory.class, "sPhones", new Phone[] {phone});
        ReflectionHelpers.setStaticField(PhoneFactory.class, "sPhone", phone);
        ReflectionHelpers.setStaticField(PhoneFactory.class, "sMadeDefaults", true);
        return call;
    }
}
