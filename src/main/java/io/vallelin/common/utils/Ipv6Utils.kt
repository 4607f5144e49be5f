package io.vallelin.common.utils

import java.net.Inet6Address
import java.net.NetworkInterface

object Ipv6Utils {

    /**
     * volatile so a refresh on one thread is seen by readers on others.
     */
    @Volatile
    private var ipv6: String? = null

    /**
     * The device's global IPv6 address (none: null), looked up once and again on [forceRefresh].
     */
    @JvmStatic
    fun ipv6Address(forceRefresh: Boolean = false): String? {
        if (forceRefresh || ipv6 == null) {
            // A null result is not cached, so without an address every call looks again. A zone
            // suffix is cut: "2001:db8::1%2" becomes "2001:db8::1".
            ipv6 = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { it is Inet6Address && !it.isLinkLocalAddress && !it.isLoopbackAddress }
                ?.hostAddress?.substringBefore('%')
        }
        return ipv6
    }
}
