/*
 * Sends one JSON datagram per call. send splits target into host and port, rejects anything it
 * can't parse, wraps backid and data in a map, and hands the UTF-8 bytes to a fresh socket.
 * getInstance creates one shared object on its first call and returns that object afterwards.
 */
package com.telvinex.network;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * UDP转发：target为"主机:端口"，报文为 {"backid":回调标识,"data":数据} 的UTF-8 JSON
 */
public class UdpClient {
    private static UdpClient instance;
    private boolean hasKey = false;

    public static UdpClient getInstance() {
        if (instance == null) {
            instance = new UdpClient();
        }
        return instance;
    }

    public void setHasKey(boolean hasKey) {
        this.hasKey = hasKey;
    }

    public boolean send(String target, String data, String backid) {
        int colon = target == null ? -1 : target.lastIndexOf(':');
        if (colon <= 0) return false;
        int port;
        try {
            port = Integer.parseInt(target.substring(colon + 1));
        } catch (NumberFormatException e) {
            return false;
        }
        if (port < 1 || port > 65535) return false;
        // LinkedHashMap keeps backid before data in the JSON.
        Map<String, String> message = new LinkedHashMap<String, String>();
        message.put("backid", backid);
        message.put("data", data);
        byte[] payload = new Gson().toJson(message).getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(payload, payload.length, InetAddress.getByName(target.substring(0, colon)), port));
            // True only means the datagram was handed to the socket, because UDP gives no delivery
            // confirmation. A failed host lookup or send returns false instead.
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
