/*
 * Holds the production operator list and the "ip:port" addresses taken from each operator's
 * defaultLink, and picks an operator from them. getInstance builds the single instance from the
 * context given to setAppContext, so that call must come first. Callers can look up an operator by
 * network country and carrier, falling back to the country's "other" entry and then to the
 * "default" entry. Or they can let chooseOperator race the addresses and return the operator whose
 * address won, which also moves that address to the front of the list.
 */
package com.ixvelor.sfim.common.serveraddress;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixvelor.sfim.common.net.CarrierUtils;
import com.ixvelor.sfim.common.net.tcp.TcpRacer;
import com.ixvelor.sfim.common.util.log.LogUtil;

import evvirel.commons.util.Logger2;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务地址配置
 */
public class ServerAddressConfig {

    /**
     * The same list object that OperatorConfigLoader caches; null if loading failed.
     */
    private List<OperatorBean> operators = null;
    /**
     * Holds only addresses that parsed as IPv4 with a port. It is null when there are no operators
     * and can be empty.
     */
    private List<InetSocketAddress> addresses = null;
    private static ServerAddressConfig instance;
    /**
     * Passed to the loader by the constructor. With a null context the asset open fails inside the
     * loader's catch, leaving operators and addresses null.
     */
    private static Context appContext;

    private ServerAddressConfig() {
        // The environment is always "prd", since toLowerCase turns "Prd" into that.
        operators = OperatorConfigLoader.loadOperators(appContext, "Prd".toLowerCase());
        addresses = resolveAddresses(operators);
    }

    /**
     * Creates the instance on the first call only; a later setAppContext call does not rebuild it.
     */
    public static ServerAddressConfig getInstance() {
        if (instance == null) {
            instance = new ServerAddressConfig();
        }
        return instance;
    }

    private List<InetSocketAddress> resolveAddresses(List<OperatorBean> operators) {
        List<InetSocketAddress> result = null;

        if (operators == null || operators.isEmpty()) {
            result = null;
        } else {
            // Assigns the field as well as the local, so the list is already in place when the
            // constructor assigns the returned value again.
            result = addresses = new ArrayList<InetSocketAddress>();
            int count = operators.size();
            for (int i = 0; i < count; i++) {
                // An operator whose defaultLink is missing or malformed contributes no address.
                // The list can therefore be shorter than operators, and their index positions do
                // not correspond.
                InetSocketAddress addr = parseSocketAddress(operators.get(i).getDefaultLink());
                if (addr != null) {
                    addresses.add(addr);
                }
            }
        }

        return result;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    private InetSocketAddress parseSocketAddress(String val) {
        if (TextUtils.isEmpty(val)) {
            return null;
        }

        String[] groups = val.split(":");
        if (groups.length != 2) {
            return null;
        }

        if (!isIpv4(groups[0])) {
            return null;
        }

        InetSocketAddress result = null;
        try {
            String ip = groups[0];
            // A non-numeric port throws NumberFormatException, and a port outside 0 to 65535 makes
            // InetSocketAddress throw. Both are caught and give null.
            int port = Integer.valueOf(groups[1]);
            result = new InetSocketAddress(ip, port);
        } catch (Exception ignored) {
            Log.e("ServerAddressConfig", Log.getStackTraceString(ignored));
        }

        return result;
    }

    /**
     * Matches by address and port, removes that entry and inserts the given object at index 0. An
     * address that is not in the list leaves the list unchanged.
     */
    private void moveToFront(InetSocketAddress addr) {
        if (addresses == null || addr == null) {
            return;
        }
        int count = addresses.size();
        for (int i=0; i<count; i++) {
            if (addr.getAddress().equals(addresses.get(i).getAddress()) && addr.getPort() == addresses.get(i).getPort()) {
                addresses.remove(i);
                addresses.add(0, addr);
                return;
            }
        }
    }

    public boolean isIpv4(String ip) {
        if (ip.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
            String[] ipAry = ip.split("\\.");
            if (Integer.parseInt(ipAry[0]) < 255 && Integer.parseInt(ipAry[0]) >= 0
                    && Integer.parseInt(ipAry[1]) < 255 && Integer.parseInt(ipAry[1]) >= 0
                    && Integer.parseInt(ipAry[2]) < 255 && Integer.parseInt(ipAry[2]) >= 0
                    && Integer.parseInt(ipAry[3]) < 255 && Integer.parseInt(ipAry[3]) >= 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesHost(InetSocketAddress addr, String val) {
        try {
            // Rebuilds "ip:port" from the resolved address and compares it with the configured
            // text exactly. A null address, or one without an InetAddress, throws inside the try
            // and counts as no match.
            String addrVal = addr.getAddress().getHostAddress() + ":" + addr.getPort();
            if (addrVal.equals(val)) {
                return true;
            }
        } catch (Exception e) {
            Logger2.error(ServerAddressConfig.class, "get host address exception.", e);
        }

        return false;
    }

    /**
     * 根据国家默认运营商查找
     *
     * @param country
     */
    private OperatorBean findOperatorByCountry(String country) {
        // Country-level fallback: returns the entry for the same country whose id is "other".
        return findOperator(country, "other");
    }

    /**
     * 获得环境运营商配置信息
     *
     * @param countryCode 国家代码
     * @param caId        运营商代码
     */
    private OperatorBean findOperator(String countryCode, String caId) {
        // countryCode and caId must be non-null, because equalsIgnoreCase is called on them.
        // Returns the first entry matching both, ignoring case, or null.
        OperatorBean result = null;
        if (operators != null) {
            int count = operators.size();
            for (int i = 0; i < count; i++) {
                if (countryCode.equalsIgnoreCase(operators.get(i).getCountry()) && caId.equalsIgnoreCase(operators.get(i).getId())) {
                    result = operators.get(i);
                    break;
                }
            }
        }

        return result;
    }

    private OperatorBean findOperatorByAddress(InetSocketAddress addr) {
        OperatorBean result = null;

        if (operators == null) {
            return result;
        }

        int count = operators.size();
        for (int i=0; i<count; i++) {
            // Returns the first operator whose defaultLink text equals the address. If the same
            // ip:port appears under several operators, the earliest one wins.
            if (matchesHost(addr, operators.get(i).getDefaultLink())) {
                result = operators.get(i);
                break;
            }
        }

        return result;
    }

    private OperatorBean selectFastestOperator() {
        OperatorBean result = null;

        if (addresses == null) {
            return null;
        }

        try {
            TcpRacer racer = new TcpRacer();
            // The address TcpRacer returns is moved to the front of addresses and mapped back to
            // its operator. A null result or an exception leaves the list unchanged and yields
            // null.
            InetSocketAddress addr = racer.connect(addresses, 50);
            moveToFront(addr);
            result = findOperatorByAddress(addr);
        } catch (Exception  ignored) {
            Log.e("ServerAddressConfig", Log.getStackTraceString(ignored));
        }

        return result;
    }

    /**
     * 根据MCC和Operator选择运营商，如果没找到，用默认运营商返回
     *
     * @param cc 国家码
     * @param operator 供应商 网络名
     */
    public OperatorBean findOperatorFor(String cc, String operator) {

        // Falls back in three steps: exact country and carrier, then the country's "other" entry,
        // then the "default"/"other" entry. The result can still be null if none of these exist.
        Log.i("ServerAddressConfig", "telephonyManager,MCC : " + cc + " Operator : " + operator);
        //国家(地区)
        String country = CarrierUtils.getRegionCode(cc);
        //服务商
        String caId = CarrierUtils.getCarrierName(operator);
        LogUtil.info("ServerAddressConfig", "当前网络转换配置,MCC : " + country + " Operator : " + caId);

        OperatorBean result = findOperator(country, caId);
        if (result == null) {
            result = findOperatorByCountry(country);
            if (result == null) {
                result = findOperator("default", "other");
            }
        }

        return result;
    }

    public OperatorBean getDefaultOperator() {
        // Returns the entry with country "default" and id "other", or null when the list lacks it
        // or failed to load.
        return findOperator("default", "other");
    }

    public OperatorBean chooseOperator() {
        OperatorBean result = null;

        // Racing runs only when there are at least two addresses. With one or none, the default
        // entry is returned directly, even when the single address belongs to another operator.
        if (addresses != null && addresses.size() > 1) {
            result = selectFastestOperator();
        }

        if (result == null) {
            result = getDefaultOperator();
        }

        return result;
    }
}
