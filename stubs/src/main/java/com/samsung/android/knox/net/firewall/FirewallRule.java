/*
 * Stand-in for the knox SDK's firewall rule: what it matches (address, port, where the port is,
 * app, network, direction, protocol), what it does (rule type), and for a redirect where to.
 */
package com.samsung.android.knox.net.firewall;

import java.util.Objects;

public class FirewallRule {
    public enum RuleType { ALLOW, DENY, REDIRECT, REDIRECT_EXCEPTION }

    public enum Status { DISABLED, ENABLED, PENDING }

    private final RuleType mRuleType;
    private final Firewall.AddressType mAddressType;
    private String mIpAddress = "*";
    private String mPortNumber = "*";
    private Firewall.PortLocation mPortLocation = Firewall.PortLocation.ALL;
    private String mPackageName = "*";
    private Firewall.NetworkInterface mNetworkInterface = Firewall.NetworkInterface.ALL_NETWORKS;
    private Firewall.Direction mDirection = Firewall.Direction.ALL;
    private Firewall.Protocol mProtocol = Firewall.Protocol.ALL;
    private String mTargetIpAddress;
    private String mTargetPortNumber;
    private Status mStatus = Status.DISABLED;

    public FirewallRule(RuleType ruleType, Firewall.AddressType addressType) {
        mRuleType = ruleType;
        mAddressType = addressType;
    }

    public RuleType getRuleType() {
        return mRuleType;
    }

    public Firewall.AddressType getAddressType() {
        return mAddressType;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }

    public String getPortNumber() {
        return mPortNumber;
    }

    public void setPortNumber(String portNumber) {
        mPortNumber = portNumber;
    }

    public Firewall.PortLocation getPortLocation() {
        return mPortLocation;
    }

    public void setPortLocation(Firewall.PortLocation portLocation) {
        mPortLocation = portLocation;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public Firewall.NetworkInterface getNetworkInterface() {
        return mNetworkInterface;
    }

    public void setNetworkInterface(Firewall.NetworkInterface networkInterface) {
        mNetworkInterface = networkInterface;
    }

    public Firewall.Direction getDirection() {
        return mDirection;
    }

    public void setDirection(Firewall.Direction direction) {
        mDirection = direction;
    }

    public Firewall.Protocol getProtocol() {
        return mProtocol;
    }

    public void setProtocol(Firewall.Protocol protocol) {
        mProtocol = protocol;
    }

    public String getTargetIpAddress() {
        return mTargetIpAddress;
    }

    public void setTargetIpAddress(String targetIpAddress) {
        mTargetIpAddress = targetIpAddress;
    }

    public String getTargetPortNumber() {
        return mTargetPortNumber;
    }

    public void setTargetPortNumber(String targetPortNumber) {
        mTargetPortNumber = targetPortNumber;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FirewallRule)) {
            return false;
        }
        FirewallRule r = (FirewallRule) o;
        return mRuleType == r.mRuleType && mAddressType == r.mAddressType && Objects.equals(mIpAddress, r.mIpAddress)
                && Objects.equals(mPortNumber, r.mPortNumber) && mPortLocation == r.mPortLocation
                && Objects.equals(mPackageName, r.mPackageName) && mNetworkInterface == r.mNetworkInterface
                && mDirection == r.mDirection && mProtocol == r.mProtocol
                && Objects.equals(mTargetIpAddress, r.mTargetIpAddress) && Objects.equals(mTargetPortNumber, r.mTargetPortNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mRuleType, mIpAddress, mPortNumber, mPackageName, mTargetIpAddress);
    }

    @Override
    public String toString() {
        return mRuleType + " " + mIpAddress + ":" + mPortNumber + " " + mPortLocation + " " + mPackageName + " " + mNetworkInterface
                + (mTargetIpAddress == null ? "" : " -> " + mTargetIpAddress + ":" + mTargetPortNumber);
    }
}
