package com.xc.nsla.vpn;

import android.net.VpnService;
import java.net.DatagramSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

/** Robolectric answers protect(Socket) only; the tunnel's upstream is a DatagramSocket. */
@Implements(VpnService.class)
public class ProtectingVpnServiceShadow extends ShadowVpnService {

    /** Every datagram socket the app had protected, oldest first. */
    public static final List<DatagramSocket> protectedSockets = new CopyOnWriteArrayList<>();

    @Implementation
    protected boolean protect(DatagramSocket socket) {
        protectedSockets.add(socket);
        return true;
    }
}
