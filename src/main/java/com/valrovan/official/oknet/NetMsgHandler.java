/*
 * Builds the request object for each official server call: each builder creates a request DTO,
 * stamps it with the current time in seconds and copies its arguments into fields. Every builder
 * except init goes through prepare for the path and signing secret, and reads shared static state
 * in ValroVanContext: appInfo for the secret, accessToken or initResultBean for the token, and
 * currentUser for the union uid. If that state is not set, the secret stays unset and the token or
 * uid comes out empty. Init takes its path and secret directly from the AppInfo argument and sends
 * no token.
 */
package com.valrovan.official.oknet;

import android.content.Context;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.BaseRequest;
import com.valrovan.official.dto.InitializeRequest;
import com.valrovan.official.dto.OrderListRequest;
import com.valrovan.official.dto.OrderRequest;
import com.valrovan.official.dto.PayChannelRequest;
import com.valrovan.official.dto.RedBateGetRequest;
import com.valrovan.official.dto.ReportBugRequest;
import com.valrovan.official.dto.RoleRequest;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.GameRoleBean;

/**
 * 官方接口请求的构造: each builder fills the request, its path and the secret it is signed with.
 * Every request except init carries the access token init answered.
 */
public class NetMsgHandler {
    /** OrderRequest.type: place an order */
    public static final String ORDER_TYPE_PLACE = "1";
    /** OrderRequest.type: report the purchase of an order (token = purchase token) */
    public static final String ORDER_TYPE_NOTIFY = "2";
    /** OrderRequest.paytype of the web / AP / UP orders (the three send the same request) */
    public static final String PAY_TYPE_WEB = "web";
    /** OrderRequest.paytype of a Google Play purchase report */
    public static final String PAY_TYPE_GOOGLE = "google";

    /**
     * Only static builders and helpers exist here, so no instance is ever created.
     */
    private NetMsgHandler() {
    }

    /** Seconds since the epoch, as text. */
    public static String now() {
        // Integer division drops the milliseconds, e.g. 12345678 ms becomes "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Sets path and secret; the secret is the one of the AppInfo the game passed to init. */
    public static <R extends BaseRequest> R prepare(R request, String apiUrl) {
        // The path is always set, but the secret is set only when ValroVanContext.appInfo exists;
        // otherwise it keeps whatever the new request held.
        request.setApiUrl(apiUrl);
        if (ValroVanContext.appInfo != null) {
            request.setAppsecret(ValroVanContext.appInfo.getAppSeceret());
        }
        // Returns the same instance typed as R, so a caller can write prepare(new RoleRequest(),
        // ...) and keep the concrete type without a cast.
        return request;
    }

    public static String accessToken() {
        // A token stored directly in ValroVanContext.accessToken takes priority over the one in
        // the init result.
        if (ValroVanContext.accessToken != null) {
            return ValroVanContext.accessToken;
        }
        // With neither source set the token is an empty string; if an init result exists but its
        // access_token is null, null is returned.
        return ValroVanContext.initResultBean == null ? "" : ValroVanContext.initResultBean.access_token;
    }

    private static String currentUnionUid() {
        // An empty string stands in for the uid when no user is current, so the builders never
        // need a null check.
        return ValroVanContext.currentUser == null ? "" : ValroVanContext.currentUser.getUnion_uid();
    }

    /** 初始化请求（carries appid and the device info). */
    public static InitializeRequest createInitRequest(Context context, AppInfo appInfo) {
        // Unlike the other builders this one skips prepare and sends no access token.
        InitializeRequest request = new InitializeRequest();
        request.setTime(now());
        request.setAppid(appInfo.getAppId());
        request.setAdver(appInfo.getAdVer());
        request.setSdkver(Constant.SDK_VERSION);
        request.setDevice(Constant.DEVICE_ANDROID);
        request.setModel(AndroidUtil.getDeviceProduct(context));
        request.setVersion(AndroidUtil.getSystemVersion());
        request.setNetwork(AndroidUtil.getNetWorkType(context));
        request.setScreen(AndroidUtil.getScreenSize(context));
        request.setUuid(AndroidUtil.getUniqueID(context));
        request.setPackage_name(context.getPackageName());
        request.setVer(AndroidUtil.getVersionName(context));
        // A null or empty language in AppInfo falls back to the device Accept-Language value, the
        // same one the HTTP layer sends as a header.
        request.setLanguage(appInfo.getLanguage() == null || appInfo.getLanguage().isEmpty()
                ? AndroidUtil.getHttpAcceptLanguage() : appInfo.getLanguage());
        // The emulator check is sent as the text "1" or "0", not as a boolean.
        request.setIs_emulator(AndroidUtil.isEmulator() ? "1" : "0");
        // The path and secret are set by hand from the appInfo argument, so this request can be
        // built even when ValroVanContext.appInfo is null.
        request.setApiUrl(Constant.Api.INIT);
        request.setAppsecret(appInfo.getAppSeceret());
        return request;
    }

    /** 角色上报 */
    public static RoleRequest createRoleRequest(GameRoleBean role) {
        // Every role field is copied unchanged, with no null or range checks; role itself must be
        // non-null.
        RoleRequest request = prepare(new RoleRequest(), Constant.Api.ROLE_REPORT);
        request.setTime(now());
        request.setAccess_token(accessToken());
        request.setUnion_uid(currentUnionUid());
        request.setType(role.getType());
        request.setServer_id(role.getServer_id());
        request.setRoleid(role.getRoleid());
        request.setRolename(role.getRolename());
        request.setLevel(role.getLevel());
        request.setVip(role.getVip());
        request.setBalance(role.getBalance());
        request.setPartyname(role.getPartyname());
        request.setSex(role.getSex());
        request.setSword(role.getSword());
        request.setMount(role.getMount());
        request.setChannel(role.getChannel());
        return request;
    }

    /** 错误上报 */
    public static ReportBugRequest createReportBugRequest(String content, String accidentTime, String network,
                                                          String device) {
        // Device and network come from the caller here, while the init request reads them from
        // AndroidUtil.
        ReportBugRequest request = prepare(new ReportBugRequest(), Constant.Api.REPORT_BUG);
        request.setTime(now());
        request.setAccess_token(accessToken());
        request.setSdkver(Constant.SDK_VERSION);
        request.setDevice(device);
        request.setNetwork(network);
        request.setContent(content);
        request.setAccident_time(accidentTime);
        return request;
    }

    /**
     * 网页 / AP / UP 下单
     *
     * @param gorder    游戏订单号
     * @param gname     商品名称
     * @param money     金额，单位为分
     * @param roleGrade 角色等级
     * @param gserver   服务器编号
     * @param serverName 服务器名称（not sent: the order has no field for it)
     * @param ext2      透传参数
     */
    public static OrderRequest createWebOrderRequest(String gorder, String gname, long money, String roleId,
                                                     String roleGrade, String roleName, String gserver,
                                                     String serverName, String ext2) {
        // The web, AP and UP orders share this builder and the PAY_ORDER path, while the charge
        // notify also uses PAY_ORDER but differs in type and paytype.
        OrderRequest request = prepare(new OrderRequest(), Constant.Api.PAY_ORDER);
        request.setTime(now());
        request.setAccess_token(accessToken());
        request.setCp_order_id(gorder);
        request.setOrder_name(gname);
        // The amount in cents is sent as decimal text, e.g. 600 becomes "600".
        request.setAmount(String.valueOf(money));
        request.setPaytype(PAY_TYPE_WEB);
        request.setType(ORDER_TYPE_PLACE);
        request.setServer_no(gserver);
        request.setRoleid(roleId);
        request.setRolename(roleName);
        request.setLevel(roleGrade);
        // A null passthrough value is sent as an empty string rather than being left unset.
        request.setExtension(ext2 == null ? "" : ext2);
        // Token and sku are blanked because only the purchase report fills them.
        request.setToken("");
        request.setSku("");
        return request;
    }

    /** 支付结果上报: the official order id (cp_order_id here) with the purchase token. */
    public static OrderRequest createChargeNotifyRequest(String officialOrderId, String sku, String purchaseToken) {
        // Name, amount, server and role fields stay unset; only the order id, token and sku
        // identify the purchase.
        OrderRequest request = prepare(new OrderRequest(), Constant.Api.PAY_ORDER);
        request.setTime(now());
        request.setAccess_token(accessToken());
        request.setCp_order_id(officialOrderId);
        request.setPaytype(PAY_TYPE_GOOGLE);
        request.setType(ORDER_TYPE_NOTIFY);
        request.setToken(purchaseToken);
        request.setSku(sku);
        return request;
    }

    /** 订单列表 */
    public static OrderListRequest createGetOrderListRequest(int page, int pageSize) {
        OrderListRequest request = prepare(new OrderListRequest(), Constant.Api.PAY_ORDER_LIST);
        request.setTime(now());
        request.setAccess_token(accessToken());
        request.setUnion_uid(currentUnionUid());
        // Page and page size are sent as decimal text without any range check.
        request.setPage(String.valueOf(page));
        request.setPage_size(String.valueOf(pageSize));
        return request;
    }

    /** 支付方式列表 */
    public static PayChannelRequest createGetPayChannelRequest(long amount) {
        PayChannelRequest request = prepare(new PayChannelRequest(), Constant.Api.PAY_CHANNELS);
        request.setTime(now());
        request.setAccess_token(accessToken());
        request.setUnion_uid(currentUnionUid());
        // The amount is passed through as text, with no unit conversion.
        request.setAmount(String.valueOf(amount));
        return request;
    }

    /** 领取返利红包 */
    public static RedBateGetRequest createRedBateGetRequest(String fusionToken, String roleLevel, String roleId,
                                                            String roleName, String serverNo, String serverName,
                                                            String tk) {
        RedBateGetRequest request = prepare(new RedBateGetRequest(), Constant.Api.REBATE_GET);
        request.setTime(now());
        request.setAccess_token(accessToken());
        // The union uid goes into ln_uid here, not into a union_uid field as in the role,
        // order-list and pay-channel requests.
        request.setLn_uid(currentUnionUid());
        request.setF_access_token(fusionToken);
        request.setLevel(roleLevel);
        request.setRole_id(roleId);
        request.setRole_name(roleName);
        request.setServer_no(serverNo);
        request.setServer_name(serverName);
        request.setTk(tk);
        return request;
    }
}
