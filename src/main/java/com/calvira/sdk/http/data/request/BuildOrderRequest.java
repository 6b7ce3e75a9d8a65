/*
 * Collects an order's fields under their wire names. Every setter takes a string, so callers
 * format amounts and numbers themselves, and setting a field twice keeps the last value.
 */
package com.calvira.sdk.http.data.request;

public class BuildOrderRequest extends BaseRequest {
    public void setResourceId(String resourceId) {
        put("resource_id", resourceId);
    }

    public void setCompanyOrderNo(String orderNo) {
        put("company_order_no", orderNo);
    }

    /**
     * In hundredths of a US dollar.
     */
    public void setAmount(String amount) {
        put("amount", amount);
    }

    public void setGamersRole(String role) {
        put("gamers_role", role);
    }

    public void setGamersRoleId(String roleId) {
        put("gamers_role_id", roleId);
    }

    public void setProductName(String productName) {
        put("product_name", productName);
    }

    public void setServerNum(String serverNum) {
        put("server_num", serverNum);
    }

    public void setServerName(String serverName) {
        put("server_name", serverName);
    }

    public void setGrade(String grade) {
        put("grade", grade);
    }

    public void setExtra(String extra) {
        put("extra", extra);
    }

    /**
     * Sent as its own amount_rmb field alongside amount; neither setter converts or checks the
     * other.
     */
    public void setAmountRmb(String amountRmb) {
        put("amount_rmb", amountRmb);
    }
}
