package com.xc.nsla.vpn;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host has no TUN device: this records what VPNService asks the builder for and hands back a
 * plain file as the tunnel's descriptor.
 */
@Implements(VpnService.Builder.class)
public class TunnelBuilderShadow {

    public static final List<String> asked = new ArrayList<>();
    public static File tunnel;

    @RealObject
    private VpnService.Builder builder;

    @Implementation
    public VpnService.Builder setMtu(int mtu) {
        asked.add("mtu " + mtu);
        return builder;
    }

    @Implementation
    public VpnService.Builder addAddress(String address, int prefixLength) {
        asked.add("address " + address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    public VpnService.Builder addRoute(String address, int prefixLength) {
        asked.add("route " + address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    public VpnService.Builder addDnsServer(String address) {
        asked.add("dns " + address);
        return builder;
    }

    @Implementation
    public VpnService.Builder addAllowedApplication(String packageName) {
        asked.add("allowed " + packageName);
        return builder;
    }

    @Implementation
    public VpnService.Builder addDisallowedApplication(String packageName) {
        asked.add("disallowed " + packageName);
        return builder;
    }

    @Implementation
    public VpnService.Builder setBlocking(boolean blocking) {
        asked.add("blocking " + blocking);
        return builder;
    }

    @Implementation
    public VpnService.Builder setSession(String session) {
        asked.add("session " + session);
        return builder;
    }

    @Implementation
    public ParcelFileDescriptor establish() throws FileNotFoundException {
        asked.add("establish");
        return ParcelFileDescriptor.open(tunnel, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
