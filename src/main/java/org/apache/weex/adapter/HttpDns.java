/*
 * Resolves host names through the system resolver for OkHttp and reorders the result so IPv4
 * addresses come before IPv6 ones, which makes OkHttp try IPv4 connections first.
 */
package org.apache.weex.adapter;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class HttpDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }

        try {
            List<InetAddress> inetAddresses = new ArrayList<InetAddress>();
            InetAddress[] addresses = InetAddress.getAllByName(hostname);
            // Because each IPv4 address goes to index 0, the IPv4 entries end up reversed among
            // themselves: [v4a, v6x, v4b] becomes [v4b, v4a, v6x], while IPv6 entries keep their
            // order.
            for(InetAddress address : addresses){
                if (address instanceof Inet4Address){
                    //Inet4Address 往数组前插入
                    inetAddresses.add(0, address);
                }else {
                    //Inet6Address 正常插入
                    inetAddresses.add(address);
                }
            }
            return inetAddresses;
        } catch (NullPointerException e) {
            UnknownHostException unknownHostException =
                    new UnknownHostException("Broken system behaviour");
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }
}
