/*
 * Holds a room's connection details (room id, host, TCP port, UDP port and a validated flag) and
 * converts them to and from JSON. The string constructor reads the same five keys that toJson
 * writes, so the output of toJson can be parsed back into an equal token.
 */
package com.taldelor.service;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomToken {
    private int roomId;
    private String ip;
    private int port;
    private int udpPort;
    private boolean validated;

    /**
     * A JSONException is printed and swallowed, so fields after the failing key keep their
     * defaults; e.g. with "port" missing, roomId and ip are set but port and udpPort stay 0 and
     * validated stays false.
     */
    public RoomToken(String data) {
        try {
            JSONObject json = new JSONObject(data);
            this.roomId = json.getInt("roomId");
            this.ip = json.getString("ip");
            this.port = json.getInt("port");
            this.udpPort = json.getInt("udpPort");
            this.validated = json.getBoolean("validated");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * validated starts false here; only setValidated or the JSON constructor changes it.
     */
    public RoomToken(int roomId, String ip, int port, int udpPort) {
        this.roomId = roomId;
        this.ip = ip;
        this.port = port;
        this.udpPort = udpPort;
    }

    /**
     * A JSONException is only printed, and whatever keys were already put are still returned as
     * the JSON string.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("roomId", this.roomId);
            json.put("ip", this.ip);
            json.put("port", this.port);
            json.put("udpPort", this.udpPort);
            json.put("validated", this.validated);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public int getRoomId() {
        return roomId;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getUdpPort() {
        return udpPort;
    }

    public boolean isValidated() {
        return validated;
    }

    public void setValidated(boolean validated) {
        this.validated = validated;
    }
}
