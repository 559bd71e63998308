package com.huawei.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.pdragon.ad.PaySqliteHelper;
import com.pdragon.ad.j;
import com.pdragon.common.UserApp;
import com.pdragon.common.managers.CertificationManager;
import com.pdragon.common.managers.DBTClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is kept by the shrinker so the host game can call it by name.
 */
@Keep//增加对外的keep声明，防止被混淆
public class DBTHuaweiPayHelper {

    private Handler handler;
    private Timer timer;

    public String gameActName;//游戏项目的activity名字
    private DBTHuaweiPayCallback mLoinCallback;//登陆结果返回
    private DBTHuaweiPayCallback mConsumeCallback;//支付结果返回
    /**
     * 15 minutes in milliseconds, which is 900000.
     */
    private static final int HEARTBEAT_TIME = 1000 * 60 * 15;//每隔15分钟发送心跳信息
    private HuaweiIdAuthParams huaweiIdAuthParams;
    private String playerId;
    private String sessionId;
    private static final int DEFAULT_VALUE = -1;//默认值
    private final static int PayPouse = 0;//游戏暂停
    private final static int PayResume = 1;//游戏恢复
    private final static int PayStart = 2;//游戏开始
    private final static int PayStop = -1;//结束游戏
    private final static int PayExit = -2;//退出或关闭程序
    private static final int SIGN_IN_INTENT = 3000;
    private static final int PAY_PROTOCOL_INTENT = 3001;
    private static final int PAY_INTENT = 3002;
    private static final int REQ_CODE_NOT_LOGIN = 4001;
    public static final int REQ_CODE_GO_PAY = 4002;
    public static final int REQ_CODE_GO_XIEYI = 4003;

    private String mProductId;//订单相关记录变量
    private String mProductName;//订单相关记录变量
    private String mAmount;//订单相关记录变量
    private String mDeveloperPayload;//订单相关记录变量

    /**
     * This is true while a retry after a failed purchase query is waiting to run.
     */
    private boolean isWaitToRetry = false;
    private List<String> purchasesOrderList;//当前支付SDK查询到的未完成订单列表，在对比两个未完成集合的时候使用
    /**
     * An empty token requests the first page. The field keeps the token between page requests.
     */
    private String continuationToken = "";//查询未消耗订单时，记录游标

    private String mPublicKey;//公钥

    /**
     * 初始化上下文，建议在Application的oncreate中调用，若没有，则在每一个activity的oncreate中调用
     */
    public static void initInApplication(Application application) {
        HuaweiMobileServicesUtil.setApplication(application);
    }

    /**
     * 初始化华为sdk
     */
    public void initHWSdk(final Activity activity, String publickey, DBTHuaweiPayCallback consumeCallback) {
        // The key and callback must be set before any purchase, since verification and every
        // result go through them.
        mPublicKey = publickey;
        mConsumeCallback = consumeCallback;

        gameActName = activity.getClass().getName();
        initSDK(activity);
        checkUpdate(activity);

        log("初始化华为分析");
        HiAnalyticsTools.enableLog();
        HiAnalytics.getInstance(activity);
    }

    /**
     * 初始化sdk
     *
     * @param activity
     */
    private void initSDK(final Activity activity) {
        log("initSDK.");
        JosAppsClient client = JosApps.getJosAppsClient(activity, null);
        client.init(); // 华为移动服务client初始化
        log("初始化完成");
    }

    private void checkUpdate(final Activity activity) {
        log("checkUpdate");
        AppUpdateClient client = JosApps.getAppUpdateClient(activity);
        client.checkAppUpdate(activity, new UpdateCallBack(activity));
    }

    private void checkUpdatePop(final Activity activity, boolean ifForceUpdate, ApkUpgradeInfo ui) {
        AppUpdateClient client = JosApps.getAppUpdateClient(activity);
        client.showUpdateDialog(activity, ui, ifForceUpdate); // Activity作参数传入
        log("checkUpdatePop success");
    }

    public void onStart(Activity activity) {
        // Lifecycle events are ignored until initHWSdk has recorded the game activity's class
        // name, and after that only that activity's events count.
        if (TextUtils.isEmpty(gameActName)) {
            return;
        }
        if (gameActName.equals(activity.getClass().getName())) {
            payActivityChange(activity, PayStart);
        }
    }

    public void resume(Activity activity) {
        if (TextUtils.isEmpty(gameActName)) {
            return;
        }
        if (gameActName.equals(activity.getClass().getName())) {
            payActivityChange(activity, PayResume);
        }
    }

    public void pause(Activity activity) {
        if (TextUtils.isEmpty(gameActName)) {
            return;
        }
        if (gameActName.equals(activity.getClass().getName())) {
            payActivityChange(activity, PayPouse);
        }
    }

    public void stop(Activity activity) {
        if (TextUtils.isEmpty(gameActName)) {
            return;
        }
        if (gameActName.equals(activity.getClass().getName())) {
            payActivityChange(activity, PayStop);
        }
    }

    /**
     * 生命周期关联支付
     *
     * @param activity
     * @param state
     */
    private void payActivityChange(final Activity activity, int state) {
        log("payActivityChange---state:" + state);
        switch (state) {
            case PayPouse:
                log("payActivityChange---PayPouse");
                Games.getBuoyClient(activity).hideFloatWindow();
                break;
            case PayResume:
                log("payActivityChange---PayResume");
                // The floating window is shown only after a player has been loaded.
                if (TextUtils.isEmpty(playerId)) {
                    log("resume---not login");
                    return;
                } else {
                    //登录后进入
                    Games.getBuoyClient(activity).showFloatWindow();
                }
                break;
            case PayStart:
                log("payActivityChange---PayStart");
                //支付统计用
                gameBegin(activity);
                checkPlayerId(activity);
                break;
            case PayStop:
                log("payActivityChange---PayStop");
                //支付统计用
                gameEnd(activity);
                break;
        }
    }

    /**
     * 登录入口
     *
     * @param loginCallback
     */
    public void loginHWSDK(final Activity mContext, final DBTHuaweiPayCallback loginCallback) {
        log("loginHWSDK.");
        mLoinCallback = loginCallback;
        log("开始登陆....");
        Task<AuthHuaweiId> task = HuaweiIdAuthManager.getService(mContext, getHuaweiIdParams()).silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId authHuaweiId) {
                log("silentsignIn success");
                doLoginSuccess(mContext, authHuaweiId);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    log("signIn failed:" + apiException.getStatusCode());

                    log("start getSignInIntent");
                    // Silent sign-in failed, so the interactive sign-in page is opened. Its result
                    // arrives through onActivityResult with SIGN_IN_INTENT. Failures that are not
                    // ApiException are dropped without a callback.
                    signIn(mContext);
                }
            }
        });
    }

    private HuaweiIdAuthParams getHuaweiIdParams() {
        // The parameters are built once and reused for every sign-in call.
        if (huaweiIdAuthParams == null) {
            huaweiIdAuthParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams();
        }
        return huaweiIdAuthParams;
    }

    private void signIn(Activity activity) {
        log("signIn");
        Intent signIn = HuaweiIdAuthManager.getService(activity, getHuaweiIdParams()).getSignInIntent();
        activity.startActivityForResult(signIn, SIGN_IN_INTENT);
    }

    /**
     * Only the request codes used by this class are handled, and any other code is ignored. The
     * host activity must forward its results here.
     */
    public void onActivityResult(final Activity activity, int requestCode, final int resultCode, Intent data) {
        log("onActivityResult requestCode: " + requestCode);
        if (SIGN_IN_INTENT == requestCode) {
            handleSignInResult(activity, data);
        } else if (REQ_CODE_GO_XIEYI == requestCode || REQ_CODE_NOT_LOGIN == requestCode) {
            handlePayError(activity, data, requestCode);
        } else if (REQ_CODE_GO_PAY == requestCode) {
            handlePayResult(activity, data);
        }
    }

    private void handleSignInResult(final Activity activity, Intent data) {
        log("handleSignInResult");
        if (null == data) {
            log("signIn intent is null");
            if (mLoinCallback != null) {
                mLoinCallback.onFail(-1, "支付SDK错误");
            }
            return;
        }
        final Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
        authHuaweiIdTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId huaweiId) {
                log("parseAuthResultFromIntent success.");
                doLoginSuccess(activity, huaweiId);
            }
        });
        authHuaweiIdTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("TAG", "parseAuthResultFromIntent failed");
                if (e instanceof ApiException) {
                    log("parseAuthResultFromIntent failed, status: " + ((ApiException) e).getStatusCode());
                }
                if (mLoinCallback != null) {
                    mLoinCallback.onFail(-1, "支付SDK错误");
                }

                // On status code 13 the sign-in page is opened again after the failure callback
                // has already been sent.
                if (e instanceof ApiException && ((ApiException) e).getStatusCode() == 13) {
                    signIn(activity);
                }
            }
        });
    }

    /**
     * The account is stored in SignInCenter first, because the player and game calls that follow
     * read it back through getAuthHuaweiId.
     */
    private void doLoginSuccess(Activity activity, AuthHuaweiId ahi) {
        log("doLoginSuccess");
        SignInCenter.get().updateAuthHuaweiId(ahi);

        //是否需要显示浮标
        currentPlayerInfo(activity);

        // After each login, purchases left unconsumed earlier are queried and delivered.
        getPurchases(activity);
    }

    /**
     * 获取当前玩家信息，回调登录结果并启动心跳统计
     */
    private void currentPlayerInfo(final Activity activity) {
        log("currentPlayerInfo.");
        Task<Player> task = Games.getPlayersClient(activity, getAuthHuaweiId()).getCurrentPlayer();
        task.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                String playerInfo = "display:" + player.getDisplayName() + "\nplayerId:" + player.getPlayerId() + "\nplayerLevel:"
                        + player.getLevel() + "\ntimestamp:" + player.getSignTs() + "\nplayerSign:" + player.getPlayerSign();
                log("currentPlayerInfo---getCurrentPlayer---onSuccess, player info: " + playerInfo);
                if (mLoinCallback != null) {
                    Map<String, String> result = new HashMap<>();
                    result.put("playerId", player.getPlayerId());
                    result.put("displayName", player.getDisplayName());
                    mLoinCallback.onSuccess(result);
                }
                // playerId must be set before resume() and gameBegin(), because both return early
                // while it is empty.
                playerId = player.getPlayerId();
                //调起浮动窗
                resume(activity);
                //支付统计用
                gameBegin(activity);
                // The Handler moves each timer tick from the Timer thread onto this thread, so the
                // anti-addiction query is started from the thread that created the Handler.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        gamePlayExtra(activity);//15分钟心跳统计一次
                    }
                };
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        handler.sendMessage(message);
                    }
                };
                // The first heartbeat is sent after 15 minutes, then every 15 minutes. Each time player
                // info loads successfully, the Timer of the previous load is cancelled and a new one started.
                timer.schedule(task, HEARTBEAT_TIME, HEARTBEAT_TIME);//延迟(ms),间隔(ms)
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                log("currentPlayerInfo---getCurrentPlayer---onFailure ");
                if (e instanceof ApiException) {
                    log("getPlayerInfo failed, status: " + ((ApiException) e).getStatusCode());
                }
                if (mLoinCallback != null) {
                    mLoinCallback.onFail(e instanceof ApiException ? ((ApiException) e).getStatusCode() : -1, "获取玩家信息失败");
                }
            }
        });
    }

    /**
     * 防沉迷插件统计功能接口
     */
    private void gamePlayExtra(final Activity activity) {
        log("gamePlayExtra.");
        if (TextUtils.isEmpty(playerId)) {
            log("GetCurrentPlayer first.");
            return;
        }
        PlayersClient playersClient = Games.getPlayersClient(activity, getAuthHuaweiId());
        Task<PlayerExtraInfo> task = playersClient.getPlayerExtraInfo(sessionId);
        task.addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
            @Override
            public void onSuccess(PlayerExtraInfo playerExtraInfo) {
                if (null != playerExtraInfo) {
                    log("IsRealName: " + playerExtraInfo.getIsRealName() + ", IsAdult: " + playerExtraInfo.getIsAdult()
                            + ", PlayerId: " + playerExtraInfo.getPlayerId() + ", PlayerDuration: " + playerExtraInfo.getPlayerDuration());
                    boolean isAdult = playerExtraInfo.getIsAdult();
                    boolean isRealName = playerExtraInfo.getIsRealName();
                    int totalTime = playerExtraInfo.getPlayerDuration();
                    limitPlay(isAdult, isRealName, totalTime);
                } else {
                    log("Player extra info is empty.");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    String errorStr = "rtnCode:" + apiException.getStatusCode();
                    log(errorStr);
                }
            }
        });
    }

    /**
     * 防沉迷时长判定
     */
    private void limitPlay(boolean isAdult, boolean isRealName, int totalTime) {
        log("limitPlay");
        log("isMature:" + isAdult + ",isCertificated:" + isRealName + ",totalTime:" + totalTime);
        // The duration returned by the SDK is multiplied by 60 before it is passed on. For
        // example, a duration of 30 is passed as 1800.
        DBTClient.getManager(CertificationManager.class).setManualUnderageLimitInfo(isAdult, isRealName, totalTime * 60);
    }

    /**
     * 上报游戏开始事件
     */
    private void gameBegin(final Activity activity) {
        log("gameBegin.");
        if (TextUtils.isEmpty(playerId)) {
            log("GetCurrentPlayer first.");
            return;
        }
        // Each game-begin report uses a fresh random id. The transactionId returned for it becomes
        // sessionId, and gameEnd and gamePlayExtra use that value.
        String submitId = UUID.randomUUID().toString();
        PlayersClient client = Games.getPlayersClient(activity, getAuthHuaweiId());
        Task<String> task = client.submitPlayerEvent(playerId, submitId, "GAMEBEGIN");
        task.addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String traceId) {
                if (traceId == null) {
                    log("jsonRequest is null");
                    return;
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(traceId);
                    // sessionId is only set once this response parses. Until then gameEnd returns
                    // early.
                    sessionId = jsonObject.getString("transactionId");
                } catch (JSONException e) {
                    log("parse jsonArray meet json exception");
                    return;
                }
                log("submitPlayerEvent traceId: " + traceId);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    String errorStr = "rtnCode:" + apiException.getStatusCode();
                    log(errorStr);
                }
            }
        });
    }

    /**
     * 上报玩家登出
     */
    private void gameEnd(final Activity activity) {
        log("gameEnd.");
        if (TextUtils.isEmpty(playerId)) {
            log("GetCurrentPlayer first.");
            return;
        }
        // Without a sessionId from a completed game-begin report, the end event is skipped.
        if (TextUtils.isEmpty(sessionId)) {
            log("SessionId is empty.");
            return;
        }
        PlayersClient client = Games.getPlayersClient(activity, getAuthHuaweiId());
        Task<String> task = client.submitPlayerEvent(playerId, sessionId, "GAMEEND");
        task.addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String traceId) {
                log("submitPlayerEvent traceId: " + traceId);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    String errorStr = "rtnCode:" + apiException.getStatusCode();
                    log(errorStr);
                }
            }
        });
    }

    private void checkPlayerId(final Activity activity) {
        log("checkPlayerId");
        if (TextUtils.isEmpty(playerId)) {
            log("checkPlayerId first.");
            return;
        }
        Task<Player> task = Games.getPlayersClient(activity, getAuthHuaweiId()).getCurrentPlayer();
        task.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                log("checkPlayerId---getCurrentPlayer---onSuccess, playerId: " + player.getPlayerId() + ",currentPlayerId:" + playerId);
                // If the signed-in account's player differs from the one stored at login, the
                // sign-in page is shown again.
                if (!playerId.equals(player.getPlayerId())) {
                    signIn(activity);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                log("checkPlayerId---getCurrentPlayer---onFailure ");
            }
        });
    }

    private AuthHuaweiId getAuthHuaweiId() {
        log("getAuthHuaweiId ");
        return SignInCenter.get().getAuthHuaweiId();
    }


    private class UpdateCallBack implements CheckUpdateCallBack {
        private Activity mContext;

        private UpdateCallBack(Activity context) {
            mContext = context;
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            log("checkUpdate---onUpdateInfo");
            if (intent != null) {
                // A missing extra reads as -1.
                int status = intent.getIntExtra("status", DEFAULT_VALUE);
                int rtnCode = intent.getIntExtra("failcause", DEFAULT_VALUE);
                String rtnMessage = intent.getStringExtra("failreason");
                log("onUpdateInfo---status:" + status + ",rtnCode:" + rtnCode + ",rtnMessage:" + rtnMessage);
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                if (info instanceof ApkUpgradeInfo) {
                    log("There is a new update");
                    ApkUpgradeInfo upgradeInfo = (ApkUpgradeInfo) info;
                    // Updates are offered as optional, and this callback never forces one.
                    checkUpdatePop(mContext, false, upgradeInfo);
                } else {
                    log("UpdateCallBack----no update");
                }
            }
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {
            log("onMarketInstallInfo");
        }

        @Override
        public void onMarketStoreError(int responseCode) {
            log("onMarketStoreError");
        }

        @Override
        public void onUpdateStoreError(int responseCode) {
            log("onUpdateStoreError");
        }

    }

    protected void log(String msg) {
        UserApp.LogD("DBT-PayManager", msg);
    }


    /**
     * 玩家是否可以进行IAP支付
     *
     * @param callback
     */
    public void isEnvReady(final Activity activity, final DBTHuaweiPayCallback callback) {
        log("isEnvReady");

        Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult isEnvReadyResult) {
                // Obtain the execution result.
                callback.onSuccess(new HashMap<>());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Failures other than the two handled codes, including exceptions that are not
                // IapApiException, never call the callback.
                if (exception instanceof IapApiException) {
                    Status status = ((IapApiException) exception).getStatus();
                    if (status.getStatusCode() == 60050) {
                        //用户未登录，拉起华为帐号登录
                        if (status.hasResolution()) {
                            try {
                                // This shares the request code with the purchase flow, so its
                                // result also goes to handlePayError, which restarts the saved
                                // order rather than calling this callback.
                                status.startResolutionForResult(activity, REQ_CODE_NOT_LOGIN);
                            } catch (IntentSender.SendIntentException exp) {
                                callback.onFail(60050, "拉起华为帐号登录报错");
                                exp.printStackTrace();
                            }
                        } else {
                            callback.onFail(60050, "拉起华为帐号登录状态不对");
                        }
                    } else if (status.getStatusCode() == 60054) {
                        log("当前服务地不支持IAP");
                        callback.onFail(status.getStatusCode(), "当前服务地不支持IAP");
                    }
                }
            }
        });
    }

    /**
     * 支付时候，华为sdk的错误回调处理
     * 回调情况
     * 1.未登录，需要登录。
     * 2.未同意华为支付协议，需要同意协议
     *
     * @param activity
     */
    private void handlePayError(Activity activity, Intent data, int requestCode) {
        log("handlerPayError");
        // Missing data, or data without a returnCode, defaults to 1 and is treated as failure.
        int returnCode = 1;
        if (data != null) {
            returnCode = data.getIntExtra("returnCode", 1);
        }
        // Code 0 means the login or the terms step completed, so the last order is started again
        // using the fields saved by createPurchaseIntentWithPrice.
        if (returnCode == 0) {
            // 已登录，重新调用createPurchaseIntentWithPrice接口
            if (mConsumeCallback != null) {
                log("重新跳转支付");
                createPurchaseIntentWithPrice(activity, mProductId, mProductName, mAmount, mDeveloperPayload);
            }
        } else {
            // 未登录，或者其他原因。
            if (mConsumeCallback != null) {
                mConsumeCallback.onFail(-1, "支付结果回调错误---requestCode:" + requestCode);
            }
        }
    }


    /**
     * 支付接口
     */
    public void createPurchaseIntentWithPrice(final Activity activity, String productId, String productName,
                                              String amount, String developerPayload) {
        // These fields are saved so that handlePayError can start the same order again after the
        // user signs in or accepts the payment terms.
        mProductId = productId;
        mProductName = productName;
        mAmount = amount;
        mDeveloperPayload = developerPayload;

        log("开始调用华为支付sdk");

        PurchaseIntentWithPriceReq req = new PurchaseIntentWithPriceReq();
        req.setCurrency("CNY");
        req.setDeveloperPayload(developerPayload);//设置CP订单号
        req.setPriceType(0);//0消耗型商品，1非消耗型商品，2订阅型商品
        req.setSdkChannel("1");
        req.setProductName(productName);//设置商品名称
        req.setAmount(amount);//设置商品价格
        req.setProductId(productId);//设置商品ID
        req.setServiceCatalog("X38");
        req.setCountry("CN");//设置国家码
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntentWithPrice(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                log("华为支付sdk onSuccess");
                if (result != null) {
                    Status status = result.getStatus();
                    log("createPurchaseIntentWithPrice" + status.getStatusCode() + status.getStatusMessage() + status.getErrorString());
                    String PaymentData = result.getPaymentData();
                    log("支付拉起收银台之前的结果GetBuyIntentResult PaymentData：" + PaymentData);
                    String PaymentSignature = result.getPaymentSignature();
                    log("支付拉起收银台之前的结果GetBuyIntentResult PaymentSignature：" + PaymentSignature);
                    //判断status中是否有解议，如果有，则调用startResolutionForResult方法
                    if (status.hasResolution()) {
                        try {
                            //此调用会拉起IAP的收银台页面。
                            status.startResolutionForResult(activity, REQ_CODE_GO_PAY);
                        } catch (Exception e) {
                            mConsumeCallback.onFail(status.getStatusCode(), "华为/拉起支付收银台报错");
                            e.printStackTrace();
                        }
                    } else {
                        mConsumeCallback.onFail(status.getStatusCode(), "华为/拉起支付收银台报错");
                    }
                } else {
                    log("华为支付sdk result==null");
                    mConsumeCallback.onFail(-1, "华为/拉起支付收银台报错");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                log("华为支付sdk fail");
                if (e instanceof IapApiException) {
                    Status status = ((IapApiException) e).getStatus();
                    if (status.getStatusCode() == 60050) {
                        //用户未登录
                        log("未登录");
                        if (status.hasResolution()) {
                            try {
                                log("未登录status.hasResolution() == true");
                                // This resolution returns with REQ_CODE_NOT_LOGIN, which
                                // onActivityResult passes to handlePayError. A returnCode of 0
                                // there retries the purchase.
                                status.startResolutionForResult(activity, REQ_CODE_NOT_LOGIN);
                            } catch (IntentSender.SendIntentException exp) {
                                exp.printStackTrace();
                                mConsumeCallback.onFail(-1, "拉起华为帐号登录页面报错");
                            }
                        } else {
                            log("未登录status.hasResolution() == false");
                            mConsumeCallback.onFail(-1, "未登录status.hasResolution() == false");
                        }
                    } else if (status.getStatusCode() == 60051) {
                        //用户已拥有该商品
                        log("已拥有该商品");
                        // The product is already owned, so the unconsumed purchases are queried
                        // and delivered instead of starting a new payment.
                        getPurchases(activity);
                    } else if (status.getStatusCode() == 60055) {
                        //用户未同意支付条款协议
                        log("未同意支付条款");
                        if (status.hasResolution()) {
                            try {
                                log("未同意支付条款status.hasResolution() == true");
                                //此调用会拉起未同意支付条款的提示框
                                status.startResolutionForResult(activity, REQ_CODE_GO_XIEYI);
                            } catch (IntentSender.SendIntentException e1) {
                                e1.printStackTrace();
                                mConsumeCallback.onFail(status.getStatusCode(), "拉起华为支付条款页面报错");
                            }
                        } else {
                            log("未同意支付条款status.hasResolution() == false");
                            mConsumeCallback.onFail(status.getStatusCode(), "未同意支付条款status.hasResolution() == false");
                        }
                    } else {
                        log("createPurchaseIntentWithPrice错误码：" + status.getStatusCode());
                        mConsumeCallback.onFail(status.getStatusCode(), "createPurchaseIntentWithPrice错误");
                    }
                } else {
                    mConsumeCallback.onFail(-1, "createPurchaseIntentWithPrice错误");
                }
            }
        });
    }

    private void handlePayResult(Activity activity, Intent data) {
        String inAppPurchaseData;//支付成功后，返回的已支付未消耗订单信息
        String inAppDataSignature;//签名
        //判断订单信息是否正常，为空就弹回
        if (data != null) {
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
            log("支付结果getReturnCode: " + purchaseResultInfo.getReturnCode());
            // Only return code 0 carries purchase data to deliver. Any other code triggers a new
            // owned-purchase query, so a payment that actually went through is still found and
            // delivered.
            switch (purchaseResultInfo.getReturnCode()) {
                case 0://支付成功
                    //获取到发货信息发货，写入数据库
                    inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();//已支付未消耗的订单信息
                    log("支付成功的结果InAppPurchaseData：" + inAppPurchaseData);
                    inAppDataSignature = purchaseResultInfo.getInAppDataSignature();//订单签名
                    log("支付成功的结果InAppDataSignature：" + inAppDataSignature);
                    consumePurchase(activity, inAppPurchaseData, inAppDataSignature);
                    break;
                default://其他结果，重新查询未消耗订单
                    getPurchases(activity);
                    break;
            }
        } else {
            if (mConsumeCallback != null) {
                mConsumeCallback.onFail(-1, "支付结果回调错误");
            }
        }
    }

    /**
     * 进行公钥验签
     *
     * @param activity
     * @param InAppPurchaseData
     * @param InAppSignature
     */
    private void consumePurchase(final Activity activity, String InAppPurchaseData, String InAppSignature) {
        try {
            // getString throws if purchaseToken, developerPayload or orderId is missing, and that
            // is reported the same way as a failed signature check.
            JSONObject inAppPurchaseDataJson = new JSONObject(InAppPurchaseData);
            String purchaseToken = inAppPurchaseDataJson.getString("purchaseToken");
            log("消耗类商品未进行消耗结果purchaseToken: " + purchaseToken);
            String developerPayload = inAppPurchaseDataJson.getString("developerPayload");//CP订单号
            log("消耗类商品未进行消耗结果developerPayload: " + developerPayload);
            String hOrderId = inAppPurchaseDataJson.getString("orderId");//华为订单号
            log("消耗类商品未进行消耗结果huaweiOrderId: " + hOrderId);
            // Delivery happens only when the purchase data verifies against the public key passed
            // to initHWSdk. A bad signature or unparseable data is reported as a failure, and
            // nothing is delivered.
            if (DBTHuaweiSignUtil.doCheck(InAppPurchaseData, InAppSignature, mPublicKey)) {
                //公钥签名
                log("支付成功的结果验签成功");
                //发货，写数据库
                consumePurchase(developerPayload, hOrderId, InAppPurchaseData, purchaseToken);
            } else {
                log("支付成功的结果验签失败");
                mConsumeCallback.onFail(-1, "验签失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mConsumeCallback.onFail(-1, "验签失败");
        }
    }

    /**
     * 查询已支付未消耗的商品
     */
    private void getPurchases(final Activity activity) {
        log("开始查询订单---isWaitToRetry:" + isWaitToRetry);

        //初始化，只在查询第一页时，后续分页继续累加
        if (TextUtils.isEmpty(continuationToken)) {
            purchasesOrderList = new ArrayList<>();
        }

        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(0);//0消耗型商品，1非消耗型商品，2订阅型商品
        if (!TextUtils.isEmpty(continuationToken)) {
            ownedPurchasesReq.setContinuationToken(continuationToken);//用户的内购对象，为空表示获取产品的第一页数据
        }
        // The IAP client is built from the Application here rather than the Activity, unlike the
        // other IAP calls in this class.
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity.getApplication()).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult ownedPurchasesResult) {
                // A null result or a non-zero return code ends the query here without any
                // callback, so setPurchasesResult does not run.
                if (ownedPurchasesResult != null && ownedPurchasesResult.getReturnCode() == 0) {
                    // 获取用户的商品拥有情况成功
                    log("getPurchases onSuccess:" + ownedPurchasesResult.getItemList().toString());

                    List<String> inAppPurchaseDataList = ownedPurchasesResult.getInAppPurchaseDataList();//已支付未消耗的订单信息
                    List<String> signatureList = ownedPurchasesResult.getInAppSignature();//订单签名列表
                    // The data list and the signature list are read by the same index, so entry i
                    // of each must describe the same purchase. A shorter signature list would
                    // throw here.
                    for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                        String InAppPurchaseData = inAppPurchaseDataList.get(i);
                        String InAppSignature = signatureList.get(i);
                        String CpOrderId;
                        try {
                            JSONObject inAppPurchaseDataJson = new JSONObject(InAppPurchaseData);
                            CpOrderId = inAppPurchaseDataJson.getString("developerPayload");
                            // If the purchase data cannot be parsed, its id is not recorded, but
                            // the entry is still passed to consumePurchase below. There the same
                            // parse fails and the caller receives a verification failure.
                            purchasesOrderList.add(CpOrderId);//将查询到的失败订单记录起来，用本地的数据和此数据对比，看看哪些是获取到了，哪些是没有获取的。没有获取的要通知给cp。
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Each owned purchase goes through signature checking and delivery, so a
                        // purchase left unconsumed in an earlier session is delivered again on the
                        // next query.
                        consumePurchase(activity, InAppPurchaseData, InAppSignature);
                    }

                    //拿到 ContinuationToken，如果有的话，就是说明没有查询完毕
                    continuationToken = ownedPurchasesResult.getContinuationToken();
                    if (!TextUtils.isEmpty(continuationToken)) {
                        //IAP有后续数据未被查询
                        //如果SDK返回了非空的token值，这边需要将token传给IAPOwnedPurchasesReq类中，再次调用
                        // Iap.getIapClient(this).obtainOwnedPurchases(req)方法获取后续的商品拥有信息。
                        log("开始分页继续查询");
                        // Paging is done by calling this method again from the success listener,
                        // once per page, until the token comes back empty.
                        getPurchases(activity);
                    } else {
                        //IAP已返回所有商品拥有信息
                        //说明本次有数据，但是退出游戏期间的数据在这次还没有查询到，需要对比一下本地数据库，才能知道退出游戏期间的订单是不是都已经查询到了。
                        setPurchasesResult(activity);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                log("getPurchases----onFailure");
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = status.getStatusCode();
                    log("getPurchases faile code:" + returnCode);
                }
                // The flag allows only one pending retry at a time, however many failures arrive.
                // While a retry is waiting, further failures are ignored.
                if (isWaitToRetry) {
                    return;
                }
                isWaitToRetry = true;
                // The Handler is created on the thread that runs the failure listener and needs
                // that thread's Looper to deliver the delayed retry.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before querying again, so if this retry also fails,
                        // another retry is scheduled one second later. Retries continue for as
                        // long as the query keeps failing.
                        isWaitToRetry = false;
                        getPurchases(activity);
                    }
                };
                handler.postDelayed(r, 1000);
            }
        });
    }

    /**
     * 对比本地数据库的完成订单和华为的查来的完成订单，查看是否需要置结果,说明这些订单失败了！
     */
    private void setPurchasesResult(Context context) {
        // This runs only after the last page of owned purchases has been read. Until then
        // purchasesOrderList is still incomplete and the comparison would report orders that are
        // still pending as failed.
        log("对比本地数据库未完成订单和华为未消耗订单，设置结果");

        log("purchasesOrderList.size()：" + purchasesOrderList.size());

        List<j> dbResult = PaySqliteHelper.a(context).b();
        // The rows are copied into a new list so the iterator can remove matched orders without
        // changing the list that dbResult refers to.
        List<j> payDataList = new ArrayList<>(dbResult);
        log("dbResult.size()：" + dbResult.size());
        if (payDataList.size() > 0) {
            //需要置为失败的订单列表中元素，是在数据库列表中，但是在华为商品未消耗列表中没有的数据，就进行置失败
            if (purchasesOrderList.size() > 0) {
                for (Iterator<j> iterator = payDataList.iterator(); iterator.hasNext(); ) {
                    j jsonBean = iterator.next();
                    for (String orderid : purchasesOrderList) {
                        // A database order whose id also appears among the owned, unconsumed
                        // purchases was paid and is delivered through consumePurchase above.
                        // Removing it here leaves only orders with no matching purchase, and those
                        // are reported as failed below.
                        if (jsonBean.a.equals(orderid)) {//把相同订单ID都从未消耗列表中移除。这部分就是成功了，但是没发出去的。
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
            log("需要置为失败的订单---payDataList.size()：" + payDataList.size());
            if (payDataList.size() > 0) {
                for (j bean : payDataList) {//剩下的订单通知为失败
                    // This fires once for each remaining order, passing its id, so the caller may
                    // get several failure callbacks from a single query.
                    mConsumeCallback.onFail(bean.a, -1, "发起支付，但未消耗");
                }
            }
        }
    }

    /**
     * 支付成功的消息处理，如果游戏直接就在支付界面上等着，可以直接接收到支付成功的消息
     *
     * @param CpOrderId
     * @param HuaweiOrderId
     * @param InAppPurchaseData
     * @param purchaseToken
     */
    private void consumePurchase(String CpOrderId, String HuaweiOrderId, String InAppPurchaseData, String purchaseToken) {
        //支付成功的消息

        HashMap<String, String> result = new HashMap<String, String>();
        // These four entries are set before parsing, so they reach the callback even when the
        // statistics parsing below fails.
        result.put("dbtOrderNo", CpOrderId);
        result.put("platOrderNo", HuaweiOrderId);
        result.put("receipt", InAppPurchaseData);
        result.put("token", purchaseToken);

        try {
            JSONObject object = new JSONObject(InAppPurchaseData);
            String productId = object.getString("productId");
            // Missing optional fields fall back to "", "CNY" and 0. A missing productId, however,
            // throws and skips all four statistics entries, though the order entries above are
            // still sent.
            String productName = object.has("productName") ? object.getString("productName") : "";
            String currency = object.has("currency") ? object.getString("currency") : "CNY";
            long price = object.has("price") ? object.getLong("price") : 0;
            result.put("productId", productId);
            result.put("productName", productName);
            // The price is divided by 100 in long arithmetic, so any remainder is dropped: a price
            // of 600 is reported as "6", and 650 is also reported as "6".
            result.put("price", String.valueOf(price / 100));
            result.put("currency", currency);
        } catch (Exception e) {
            log("消耗商品为支付统计解析InAppPurchaseData报错：" + e.getMessage());
        }
        if (mConsumeCallback != null)
            mConsumeCallback.onSuccess(result);
    }

    /**
     * 华为sdk通知消耗商品
     */
    public void consumePurchaseByHuaweiSDK(final Activity activity, String purchaseToken) {
        log("通知华为消耗商品");
        ConsumeOwnedPurchaseReq consumeOwnedPurchaseReq = new ConsumeOwnedPurchaseReq();
        consumeOwnedPurchaseReq.setPurchaseToken(purchaseToken);
        // The developer challenge is sent empty. A success is only logged, and the caller is not
        // notified in either case.
        consumeOwnedPurchaseReq.setDeveloperChallenge("");
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(consumeOwnedPurchaseReq);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult consumeOwnedPurchaseResult) {
                // Obtain the execution result
                if (consumeOwnedPurchaseResult != null) {
                    log("consumePurchase code " + consumeOwnedPurchaseResult.getReturnCode());
                    if (consumeOwnedPurchaseResult.getReturnCode() == 0) {
                        log("消耗成功 code " + consumeOwnedPurchaseResult.getReturnCode());
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    Status status = ((IapApiException) e).getStatus();
                    log("消耗失败" + "consumePurchase错误码：" + status.getStatusCode());
                }
            }
        });
    }
}
