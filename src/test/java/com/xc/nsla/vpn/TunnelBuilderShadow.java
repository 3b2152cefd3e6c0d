/*
 * Stands in for VpnService.Builder, which needs a TUN device the host lacks. Each builder call is
 * written to the shared list asked as a short line, such as "mtu 1400", in call order, and the
 * real builder is handed back so chained calls keep working. establish adds a last "establish"
 * line and opens the file in tunnel as the descriptor, so the service reads and writes packets to
 * a plain file. Both fields are static, so a test clears asked and sets tunnel before the service
 * builds.
 */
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

    /**
     * Tests compare this list whole and in order, so any extra, missing or reordered call fails
     * them.
     */
    public static final List<String> asked = new ArrayList<>();
    public static File tunnel;

    /**
     * Robolectric injects the Builder being shadowed; returning it keeps the builder's chained
     * calls working.
     */
    @RealObject
    private VpnService.Builder builder;

    @Implementation
    public VpnService.Builder setMtu(int mtu) {
        return ask("mtu " + mtu);
    }

    @Implementation
    public VpnService.Builder addAddress(String address, int prefixLength) {
        return ask("address " + address + "/" + prefixLength);
    }

    @Implementation
    public VpnService.Builder addRoute(String address, int prefixLength) {
        return ask("route " + address + "/" + prefixLength);
    }

    @Implementation
    public VpnService.Builder addDnsServer(String address) {
        return ask("dns " + address);
    }

    @Implementation
    public VpnService.Builder addAllowedApplication(String packageName) {
        return ask("allowed " + packageName);
    }

    @Implementation
    public VpnService.Builder addDisallowedApplication(String packageName) {
        // Recorded like the others, so an unexpected exclusion shows up in the list comparison.
        return ask("disallowed " + packageName);
    }

    @Implementation
    public VpnService.Builder setBlocking(boolean blocking) {
        return ask("blocking " + blocking);
    }

    @Implementation
    public VpnService.Builder setSession(String session) {
        return ask("session " + session);
    }

    private VpnService.Builder ask(String what) {
        asked.add(what);
        return builder;
    }

    @Implementation
    public ParcelFileDescriptor establish() throws FileNotFoundException {
        asked.add("establish");
        // Read-write so the service can both take packets from the file and write packets to it;
        // without MODE_CREATE, a missing file throws FileNotFoundException.
        return ParcelFileDescriptor.open(tunnel, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
