package com.xc.nsla.vpn;

import android.net.VpnService;
import java.net.DatagramSocket;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

/** Robolectric answers protect(Socket) only; the tunnel's upstream is a DatagramSocket. */
@Implements(VpnService.class)
public class ProtectingVpnServiceShadow extends ShadowVpnService {

    @Implementation
    protected boolean protect(DatagramSocket socket) {
        return true;
    }
}
