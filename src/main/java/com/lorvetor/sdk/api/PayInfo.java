/*
 * One payment request, passed whole as a Serializable extra to the pay screen. Every string field
 * starts as "" rather than null, and price starts at 0. The game fills the order, role and price
 * fields. The SDK writes serverPayData just before handing the request to the plugin.
 */
package com.lorvetor.sdk.api;

import java.io.Serializable;

/**
 * 支付信息. price is in whole yuan; serverPayData is filled by the SDK from the backend's order.
 */
public class PayInfo implements Serializable {
    private String orderId = "";
    /**
     * Whole yuan: setPrice(6) asks for 6 yuan. It is sent unchanged as the amount of the backend
     * order.
     */
    private int price;
    /**
     * Overwritten by PayManager with the order's paydata after a successful order and before
     * plugin.pay, so anything the game sets here is replaced.
     */
    private String serverPayData = "";
    private String serverId = "";
    private String roleId = "";
    private String roleName = "";
    /**
     * Passed as-is to the backend order request.
     */
    private String ext = "";

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getServerPayData() {
        return serverPayData;
    }

    public void setServerPayData(String serverPayData) {
        this.serverPayData = serverPayData;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
