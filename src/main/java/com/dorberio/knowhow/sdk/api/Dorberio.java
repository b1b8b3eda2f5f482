/*
 * Holds the SDK's static state and drives campaigns. initializeSDK picks the hosts and loads
 * campaign triggers from the init request; event posts an event and schedules the campaigns it
 * matches by their delays; open and checkOpen call the distribute and check endpoints directly.
 * Blocking HTTP work is submitted to a four-thread pool, and the caller waits on the Future, while
 * dialogs are built on the main looper. Session id, token, campaigns and customer in store are
 * read and written inside blocks synchronized on the class, and saveSession copies any token and
 * sessionId from a response back into it. openCampaign refuses a new dialog while currentDialog is
 * set, and clearDialog resets it.
 */
package com.dorberio.knowhow.sdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.dorberio.knowhow.sdk.R;
import com.dorberio.knowhow.sdk.model.Customer;
import com.dorberio.knowhow.sdk.model.EventCampaign;
import com.dorberio.knowhow.sdk.model.FieldEntry;
import com.dorberio.knowhow.sdk.util.HttpJsonClient;
import com.dorberio.knowhow.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dorberio {
    /**
     * Session id, token, campaigns and customer in this store are read and written inside
     * synchronized (Dorberio.class) blocks throughout.
     */
    private static final SdkStore store = new SdkStore();

    /**
     * Host for the init, ce and identify requests through apiBaseUrl; applyCurrency replaces it
     * when initializeSDK gets extra arguments.
     */
    private static String sophonHost = "console.example";

    /**
     * Host for the check and distribute requests, whose URLs are built directly in requestCheck
     * and requestDistribute.
     */
    private static String apiHost = "api.example";

    /**
     * Runs the blocking HTTP calls; each entry point submits a task and then waits on its Future,
     * so the caller blocks until the request ends.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Set only after a fetchCampaigns run completes, and used to skip repeat init requests within
     * 10 seconds.
     */
    private static volatile Date lastInitTime = null;

    /**
     * Builds the request body for check and distribute. uid and tagValue are added only when
     * non-empty, and ext only when non-null, so open sends no eventCode and a call with no
     * customer sends no customerUid.
     */
    private static Map<String, Object> buildParams(String campaignId, String uid, String tagValue, Map<String, Object> ext) {
        Map<String, Object> params = new HashMap<>();
        params.put("clientId", store.getClientId());
        params.put("campaignId", campaignId);
        String sessionId;
        synchronized (Dorberio.class) {
            sessionId = store.getSessionId();
        }
        params.put("sessionId", sessionId);
        if (!isEmpty(uid)) {
            params.put("customerUid", uid);
        }
        if (!isEmpty(tagValue)) {
            params.put("eventCode", tagValue);
        }
        if (Objects.nonNull(ext)) {
            params.put("extraAttrs", ext);
        }
        return params;
    }

    /**
     * Asks the check endpoint whether the campaign may open and returns its success flag. A null
     * response, a failed request or a missing success key all end as false. Token and session are
     * saved from any non-null response, even when success is false.
     */
    private static boolean shouldOpenCampaign(String campaignId, String uid, String tagValue, Map<String, Object> ext) {
        String token;
        synchronized (Dorberio.class) {
            token = store.getToken();
        }
        // A null token is only logged; the check is still sent, without an Authorization header.
        if (token == null) {
            Log.w("DORBERIO_SDK_LOG", "调用check接口时 token为空，请检查日志");
        }
        // If requestCheck throws, future.get wraps the error in an ExecutionException, and the
        // catch below turns it into false.
        Future<?> future = executor.submit(() -> requestCheck(campaignId, uid, tagValue, ext));
        try {
            JSONObject response = (JSONObject) future.get();
            if (response != null) {
                saveSession(response);
                return response.getBoolean("success");
            }
        } catch (Exception e) {
            Log.w("DORBERIO_SDK_LOG", "调用check 失败，原因是：" + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Lists a (campaign id, delay) pair for each code in an EVENT_RECEIVED condition that equals
     * tagValue. A condition that names the same code twice yields two entries. tagValue must not
     * be null. A malformed delay makes getDelaySeconds throw, which ends the whole lookup.
     */
    private static List<EventCampaign> findEventCampaigns(String tagValue) {
        List<Campaign> campaigns;
        synchronized (Dorberio.class) {
            campaigns = store.getCampaigns();
        }
        List<EventCampaign> matchedCampaigns = new ArrayList<>();
        for (Campaign campaign : campaigns) {
            for (TriggerCondition condition : campaign.getTrigger().getConditions()) {
                if (!"EVENT_RECEIVED".equals(condition.getEvent())) {
                    continue;
                }
                // Parsed once per condition and shared by all its codes; e.g. delay PT30S gives
                // 30.
                long secondDelays = condition.getDelaySeconds();
                for (EventCondition ec : condition.getEventConditions()) {
                    if (tagValue.equals(ec.getCode())) {
                        matchedCampaigns.add(new EventCampaign(campaign.getId(), secondDelays));
                    }
                }
            }
        }
        Logger.debug("found event campaigns=" + matchedCampaigns);
        return matchedCampaigns;
    }

    /**
     * Loads campaigns and their triggers from the init response and replaces the stored list.
     * Parsing is strict for campaigns, id, token, trigger, conditions and event: a missing key
     * throws JSONException out of this method. Only delay and eventConditions may be absent.
     */
    private static void fetchCampaigns() throws ExecutionException, InterruptedException, JSONException {
        // 10 seconds interval
        if (lastInitTime != null) {
            // e.g. a call 4000 ms after the last success returns without a request. A failed run
            // never sets lastInitTime, so a failure does not start the 10-second wait.
            Date now = new Date();
            long diff = now.getTime() - lastInitTime.getTime();
            if (diff < 10000) {
                return;
            }
        }

        Future<JSONObject> future = executor.submit(Dorberio::fetchInit);
        // fetchInit logs its own errors and returns null, so null here means the request failed.
        JSONObject httpResult = future.get();
        if (httpResult == null) {
            throw new RuntimeException("Cause error when request init api");
        }

        List<Campaign> campaigns = new ArrayList<>();
        JSONArray campaignsArray = httpResult.getJSONArray("campaigns");
        for (int i = 0; i < campaignsArray.length(); i++) {
            JSONObject campaignObj = campaignsArray.getJSONObject(i);
            Campaign cp = new Campaign();
            cp.setId(campaignObj.getString("id"));
            cp.setToken(campaignObj.getString("token"));
            JSONObject triggerObj = campaignObj.getJSONObject("trigger");
            Trigger trigger = new Trigger();
            JSONArray conditionsArray = triggerObj.getJSONArray("conditions");
            List<TriggerCondition> conditions = new ArrayList<>();
            for (int j = 0; j < conditionsArray.length(); j++) {
                JSONObject conditionObj = conditionsArray.getJSONObject(j);
                TriggerCondition condition = new TriggerCondition();
                condition.setEvent(conditionObj.getString("event"));
                // Without a delay, getDelaySeconds returns 0 and the campaign is scheduled with no
                // wait.
                if (conditionObj.has("delay")) {
                    condition.setDelay(conditionObj.getString("delay"));
                }
                List<EventCondition> eventConditions = new ArrayList<>();
                // A condition without an eventConditions array keeps an empty list, so it never
                // matches an event code.
                try {
                    JSONArray eventConditionsArray = conditionObj.getJSONArray("eventConditions");
                    for (int k = 0; k < eventConditionsArray.length(); k++) {
                        JSONObject eventConditionObj = eventConditionsArray.getJSONObject(k);
                        EventCondition eventCondition = new EventCondition();
                        eventCondition.setCode(eventConditionObj.getString("code"));
                        eventConditions.add(eventCondition);
                    }
                } catch (JSONException e) {
                    Log.w("DORBERIO_SDK_LOG", "no eventConditions,ignore it");
                }
                condition.setEventConditions(eventConditions);
                conditions.add(condition);
            }
            trigger.setConditions(conditions);
            cp.setTrigger(trigger);
            campaigns.add(cp);
        }
        // The whole list is swapped in one assignment, so a reader sees either the old campaigns
        // or the new ones.
        synchronized (Dorberio.class) {
            store.setCampaigns(campaigns);
        }

        // The session is saved after the campaigns, and lastInitTime is set last, so a parse
        // failure above leaves the next call free to request again.
        saveSession(httpResult);

        lastInitTime = new Date();
    }

    /**
     * GETs the init data from apiBaseUrl plus appId, with client_id and session_id as query
     * parameters; any error is logged and turned into null.
     */
    private static JSONObject fetchInit() throws Exception {
        try {
            String sessionId;
            synchronized (Dorberio.class) {
                sessionId = store.getSessionId();
            }
            String initUrl = apiBaseUrl() + store.getAppId() + "?client_id=" + store.getClientId() +
                    "&session_id=" + sessionId;
            return HttpJsonClient.getJson(initUrl);
        } catch (Exception e) {
            Log.e("DORBERIO_SDK_LOG", "init 失败，原因是：" + e.getLocalizedMessage());
        }
        return null;
    }


    /**
     * Reports an event and schedules any campaigns it matched. The calling thread waits for
     * sendEvent to finish. A non-Activity context drops the call before any request.
     */
    public static void event(String tagValue, Map<String, Object> ext, Context context) {
        if (!(context instanceof Activity)) {
            Log.e("DORBERIO_SDK_LOG", "请传入正确的context来进行event调用");
            return;
        }
        Future<?> future = executor.submit(() -> sendEvent(tagValue, ext));
        try {
            // sendEvent returns null when the lookup or the POST fails, and nothing is scheduled
            // then.
            List<EventCampaign> campaigns = (List<EventCampaign>) future.get();
            if (campaigns != null && campaigns.size() > 0) {
                scheduleEventCampaigns(tagValue, ext, context, campaigns);
            }
        } catch (ExecutionException | InterruptedException e) {
            Log.w("DORBERIO_SDK_LOG", "Get cid from thread-pool failed");
        }
    }

    /**
     * Finds matching campaigns first, then POSTs the event to the ce endpoint with client id,
     * event code, session id and ext. The matches are returned only if the POST succeeds; any
     * exception is logged and returns null.
     */
    private static List<?> sendEvent(String tagValue, Map<String, Object> ext) throws Exception {
        // search campaigns,for the event
        try {
            List<EventCampaign> campaigns = findEventCampaigns(tagValue);
            String url = apiBaseUrl() + store.getAppId() + "/ce";
            Map<String, Object> params = new HashMap<>();
            params.put("clientId", store.getClientId());
            params.put("eventCode", tagValue);
            String sessionId;
            synchronized (Dorberio.class) {
                sessionId = store.getSessionId();
            }
            params.put("sessionId", sessionId);
            params.put("eventExtra", ext);
            String token;
            synchronized (Dorberio.class) {
                token = store.getToken();
            }
            // The response is used only for the token and sessionId it carries.
            JSONObject jsonObject = HttpJsonClient.postJson(url, params, buildHeaders(token));
            saveSession(jsonObject);
            return campaigns;
        } catch (Exception e) {
            Log.e("DORBERIO_SDK_LOG", "发送event失败，原因是：" + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Every request carries the package name as x-identity; Authorization is added only once a
     * token exists.
     */
    private static Map<String, String> buildHeaders(String token) {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-identity", getPkgName());
        if (token != null) {
            headers.put("Authorization", token);
        }

        return headers;
    }

    /**
     * Sends the customer's details to the identify endpoint and waits for the reply. customer must
     * not be null, and a null uid returns before any request.
     */
    public static void identify(Customer customer) {
        if (customer.getUid() == null) {
            Log.w("DORBERIO_SDK_LOG", "identify 的时候uid需要是必传的");
            return;
        }
        Future<?> future = executor.submit(() -> requestIdentify(customer));
        try {
            // The customer is stored before the reply arrives, so it stays stored even if the
            // request fails.
            synchronized (Dorberio.class) {
                store.setCustomer(customer);
            }
            JSONObject response = (JSONObject) future.get();
            // A failed request yields null, which saveSession ignores.
            saveSession(response);
        } catch (Exception e) {
            Log.w("DORBERIO_SDK_LOG", "identify warning:" + e.getLocalizedMessage());
        }
    }

    /**
     * customerName is always sent, even when null. Email and mobile are sent only when non-null,
     * and attribute values only when non-empty. Errors are logged and returned as null.
     */
    private static JSONObject requestIdentify(Customer customer) throws Exception {
        try {
            String identifyUrl = apiBaseUrl() + store.getAppId() + "/identify";
            Map<String, Object> formData = new HashMap<>();
            formData.put("clientId", store.getClientId());
            formData.put("customerUid", customer.getUid());
            formData.put("customerName", customer.getName());
            if (customer.getEmail() != null) {
                formData.put("customerEmail", customer.getEmail());
            }
            if (customer.getMobile() != null) {
                formData.put("customerMobile", customer.getMobile());
            }
            if (customer.getAttrValues() != null && customer.getAttrValues().size() != 0) {
                formData.put("customerAttrValues", customer.getAttrValues());
            }

            String token;
            synchronized (Dorberio.class) {
                token = store.getToken();
            }
            return HttpJsonClient.postJson(identifyUrl, formData, buildHeaders(token));
        } catch (Exception e) {
            Log.e("DORBERIO_SDK_LOG", "调用identify 失败，原因是：" + e.getLocalizedMessage() + ",失败会导致当前用户信息无法传递以及后续免打扰会有影响");
            return null;
        }
    }

    /**
     * Requires an Activity context. The order matters: device id, package name and appId are
     * stored first, then applyCurrency sets the hosts, and only then does fetchCampaigns build its
     * URL. Any exception, including a failed init request, is logged rather than thrown.
     */
    public static void initializeSDK(String appId, Context context, Object... args) {
        try {
            if (!(context instanceof Activity)) {
                Log.w("DORBERIO_SDK_LOG", "初始化sdk传入的 context 必须是Activity的子类，否则无法显示问卷弹框");
                return;
            }
            String deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            store.setDeviceId(deviceId);
            store.setPackageName(context.getPackageName());
            store.setAppId(appId);
            applyCurrency(context, args);
            // Blocks until the init request returns; a call within 10 seconds of a previous
            // success skips the request.
            fetchCampaigns();
            Log.d("DORBERIO_SDK_LOG", "Dorberio SDK version: " + "Dorberio SDK初始化成功，版本是: v3.0.1");
        } catch (Exception e) {
            Log.e("DORBERIO_SDK_LOG", "初始化sdk失败,原因是：" + e.getLocalizedMessage());
        }
    }

    /**
     * Shows a dialog for url in preview mode. url must not be null, and an empty url does nothing.
     * The dialog is not stored in currentDialog, so it does not stop openCampaign.
     */
    public static void preview(String url, String bgColor, Context context) {
        if (!(context instanceof Activity)) {
            Log.e("DORBERIO_SDK_LOG", "请传入正确的context来进行preview");
            return;
        }
        if (url.length() == 0) {
            return;
        }
        Log.d("DORBERIO_SDK_LOG", "Dorberio SDK version: " + "v3.0.1");
        // e.g. a url with no query gets ?mode=preview&closeable=1, and a url with a query gets
        // &mode=preview&closeable=1.
        url = appendQuery(url, "mode=preview&closeable=1");

        try {
            // Throwable is caught, so any error while building the dialog is only logged.
            new PreviewDialog(context, url, bgColor).create();
        } catch (Throwable e) {
            Log.w("DORBERIO_SDK_LOG", "preview failed ,cause by:" + e.getLocalizedMessage());
        }
    }

    /**
     * POSTs the buildParams body to the check endpoint under sdk/v2 on apiHost, not under the api
     * prefix on sophonHost.
     */
    private static JSONObject requestCheck(String campaignId, String uid, String tagValue, Map<String, Object> ext) throws Exception {
        String url = String.format("https://%s/sdk/v2/", apiHost) + store.getAppId() + "/check";
        Map<String, Object> params = buildParams(campaignId, uid, tagValue, ext);
        String token;
        synchronized (Dorberio.class) {
            token = store.getToken();
        }
        return HttpJsonClient.postJson(url, params, buildHeaders(token));
    }

    /**
     * Blocks on the check request with no event code or ext; any failure returns false.
     */
    public static boolean checkOpen(String campaignId, String uid) {
        return shouldOpenCampaign(campaignId, uid, null, null);
    }

    /**
     * Volatile because openCampaign and triggerEvent read it on worker threads while the main
     * thread assigns it. Non-null means a campaign dialog is in place.
     */
    private static volatile Dialog currentDialog;

    /**
     * Each listener slot holds one callback; a new registration replaces the old one, and null
     * clears it.
     */
    static OnBeforeOpenListener beforeOpenListener;

    static OnOpenListener openListener;

    static OnCloseListener closeListener;

    static OnPageCompleteListener pageCompleteListener;

    static OnCompleteListener completeListener;

    /**
     * Called from the dialog's show listener with the customer uid at show time, which may be
     * null.
     */
    public interface OnOpenListener {
        void onOpen(String campaignId, String uid, Map<String, Object> ext);
    }

    /**
     * Called from the dialog's dismiss listener with the customer uid at dismiss time.
     */
    public interface OnCloseListener {
        void onClose(String campaignId, String uid);
    }

    public interface OnCompleteListener {
        void onComplete(String campaignId, String uid, String eventCode);
    }

    public interface OnPageCompleteListener {
        void onPageComplete(String campaignId, String uid, String pageId, List<FieldEntry> fieldEntries);
    }

    /**
     * Called on the thread running openCampaign, before dialog creation is posted to the main
     * thread.
     */
    public interface OnBeforeOpenListener {
        void onBeforeOpen(String campaignId, String uid, Map<String, Object> ext);
    }

    public static void onOpen(OnOpenListener l) {
        openListener = l;
    }

    public static void onClose(OnCloseListener l) {
        closeListener = l;
    }

    public static void onComplete(OnCompleteListener l) {
        completeListener = l;
    }

    public static void onPageComplete(OnPageCompleteListener l) {
        pageCompleteListener = l;
    }

    public static void onBeforeOpen(OnBeforeOpenListener l) {
        beforeOpenListener = l;
    }

    /**
     * Identifies the customer, asks distribute for the form, then posts dialog creation to the
     * main thread. A null ctm falls back to the stored customer. The method returns early if a
     * dialog is already set, and does nothing when distribute does not succeed.
     */
    private static void openCampaign(String campaignId, Customer ctm, String tagValue, Map<String, Object> ext, Context context) {
        if (ctm == null) {
            synchronized (Dorberio.class) {
                ctm = store.getCustomer();
            }
        }
        if (currentDialog != null) {
            return;
        }
        Logger.debug("open campaignId=" + campaignId + ",customer=" + ctm);
        if (ctm != null) {
            // identify blocks and also stores ctm, so later currentCustomerUid calls return its
            // uid.
            identify(ctm);
        }
        // ctm is passed explicitly, so distribute gets this uid even if the stored customer
        // changes meanwhile.
        JSONObject response = getCampaign(campaignId, ctm, tagValue, ext);
        if (response != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            try {
                // The response must hold url and campaignSetting.widget.colorScheme.background. A
                // missing key throws JSONException, the catch logs it, and no dialog is posted.
                String formUrl = response.getString("url");
                String finalFormUrl = appendQuery(formUrl, "closeable=1");
                String bgColor = response.getJSONObject("campaignSetting")
                        .getJSONObject("widget")
                        .getJSONObject("colorScheme")
                        .getString("background");

                if (beforeOpenListener != null) {
                    beforeOpenListener.onBeforeOpen(campaignId, currentCustomerUid(), ext);
                }

                //使用handler的post方法，将子线程需要执行的任务添加到消息队列中
                // The listeners are attached on the main thread once the dialog exists. A dialog
                // queued by an earlier open may have been created since the check above; then
                // this one is not shown.
                handler.post(() -> {
                    if (currentDialog != null) {
                        return;
                    }
                    showDialog(context, finalFormUrl, bgColor);

                    // Both listeners look up the customer uid when they fire, not when the
                    // campaign was opened.
                    if (currentDialog != null) {
                        currentDialog.setOnShowListener(dialogInterface -> {
                            if (openListener != null) {
                                openListener.onOpen(campaignId, currentCustomerUid(), ext);
                            }
                        });

                        currentDialog.setOnDismissListener(dialogInterface -> {
                            if (closeListener != null) {
                                closeListener.onClose(campaignId, currentCustomerUid());
                            }
                        });
                    }
                });

            } catch (Exception e) {
                Log.w("DORBERIO_SDK_LOG", "Open出错，原因是：" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Reads the stored customer under the lock and returns null when none is stored.
     */
    static String currentCustomerUid() {
        Customer currentCtm;
        synchronized (Dorberio.class) {
            currentCtm = store.getCustomer();
        }
        return currentCtm != null ? currentCtm.getUid() : null;
    }

    /**
     * Submits the distribute request and returns its response only when success is true; session
     * data is saved only in that case. A failure, a false flag or a missing success key returns
     * null.
     */
    private static JSONObject getCampaign(String campaignId, Customer customer, String tagValue, Map<String, Object> ext) {
        Future<?> future = executor.submit(() -> requestDistribute(customer, campaignId, tagValue, ext));
        try {
            JSONObject response = (JSONObject) future.get();
            if (response != null) {
                if (response.getBoolean("success")) {
                    saveSession(response);
                    return response;
                }
            }
        } catch (Exception e) {
            Log.w("DORBERIO_SDK_LOG", "getCampaign 失败，原因是：" + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Called from the main-looper post in openCampaign. currentDialog is assigned only after
     * create returns, so a failure in create leaves it unchanged.
     */
    private static void showDialog(Context context, String finalFormUrl, String bgColor) {
        Dialog dialog = new PreviewDialog(context, finalFormUrl, bgColor);
        dialog.create();
        currentDialog = dialog;
    }

    /**
     * Sends the same body as check, but to distribute. A null customer sends no customerUid.
     */
    private static JSONObject requestDistribute(Customer customer, String campaignId, String tagValue, Map<String, Object> ext) throws Exception {
        String url = String.format("https://%s/sdk/v2/", apiHost) + store.getAppId() + "/distribute";
        String cuid = Objects.isNull(customer) ? null : customer.getUid();
        Map<String, Object> params = buildParams(campaignId, cuid, tagValue, ext);
        String token;
        synchronized (Dorberio.class) {
            token = store.getToken();
        }
        return HttpJsonClient.postJson(url, params, buildHeaders(token));
    }

    /**
     * Opens a campaign without an event code. The call blocks through identify and distribute, and
     * a non-Activity context returns at once.
     */
    public static void open(String campaignId, Customer ctm, Map<String, Object> ext, Context context) {
        if (!(context instanceof Activity)) {
            Log.e("DORBERIO_SDK_LOG", "请传入正确的context来进行open");
            return;
        }
        openCampaign(campaignId, ctm, null, ext, context);
    }

    /**
     * Runs on a thread of its own after the campaign's delay, since check, identify and distribute
     * block. currentDialog is checked again because a dialog may have opened during the delay. The
     * customer is read again after the check because it may have changed during the blocking
     * request.
     */
    private static void triggerEvent(String campaignId, String tagValue, Map<String, Object> ext, Context context) {
        if (currentDialog != null) {
            Logger.debug("event trigger skipped for campaignId=" + campaignId);
            return;
        }
        // check if campaign should be open
        Customer currentCtm;
        synchronized (Dorberio.class) {
            currentCtm = store.getCustomer();
        }
        String uid = currentCtm != null ? currentCtm.getUid() : null;
        // uid is null when no customer is stored, and the check then sends no customerUid.
        boolean show = shouldOpenCampaign(campaignId, uid, tagValue, ext);
        Logger.debug("event trigger campaignId=" + campaignId + ",then show and shouldShow = " + show);
        if (show) {
            synchronized (Dorberio.class) {
                currentCtm = store.getCustomer();
            }
            openCampaign(campaignId, currentCtm, tagValue, ext, context);
        }
    }

    /**
     * Copies token and sessionId from a response into the store. Each key is read on its own, so a
     * missing one is only logged and does not stop the other. A null response is ignored.
     */
    private static void saveSession(JSONObject response) {
        if (response != null) {
            try {
                String token = response.getString("token");
                synchronized (Dorberio.class) {
                    store.setToken(token);
                }
            } catch (JSONException e) {
                Log.w("DORBERIO_SDK_LOG", "no token exists,ignore");
            }
            try {
                String sessionId = response.getString("sessionId");
                synchronized (Dorberio.class) {
                    store.setSessionId(sessionId);
                }
            } catch (JSONException e) {
                Log.w("DORBERIO_SDK_LOG", "no sessionId exists,ignore");
            }
        }
    }

    /**
     * Private, so the class is used only through its static members.
     */
    private Dorberio() {
    }

    /**
     * A null or empty domain, such as a blank resource string, keeps the current host.
     */
    private static void setApiHost(String domain) {
        if (isEmpty(domain)) {
            return;
        }
        Dorberio.apiHost = domain;
    }

    /**
     * A null or empty domain keeps the current host.
     */
    private static void setSophonHost(String domain) {
        if (isEmpty(domain)) {
            return;
        }
        Dorberio.sophonHost = domain;
    }

    /**
     * Base for init, ce and identify: https, then sophonHost, then api/sdk/v2/. Callers append
     * appId and the endpoint.
     */
    private static String apiBaseUrl() {
        return String.format("https://%s/api/sdk/v2/", sophonHost);
    }

    /**
     * Only args[0] is used, and String.valueOf turns null into "null". usd and cny each pick their
     * own resource pair; any other value picks the prod pair. With no args, both hosts keep their
     * current values.
     */
    private static void applyCurrency(Context context, Object... args) {
        if (args == null || args.length == 0) {
            return;
        }
        String mode = String.valueOf(args[0]);
        switch (mode) {
            case "usd":
                setSophonHost(context.getString(R.string.sophon_usd));
                setApiHost(context.getString(R.string.xm_usd));
                break;
            case "cny":
                setSophonHost(context.getString(R.string.sophon_cny));
                setApiHost(context.getString(R.string.xm_cny));
                break;
            default:
                setSophonHost(context.getString(R.string.sophon_prod));
                setApiHost(context.getString(R.string.xm_prod));
                break;
        }
    }

    /**
     * Posts each campaign on the main looper after its delay, e.g. 90 s gives 90000 ms. Each is
     * then handed to a new thread because triggerEvent blocks on network calls. When a campaign's
     * delay ends while a dialog is set, triggerEvent skips it.
     */
    private static void scheduleEventCampaigns(String tagValue, Map<String, Object> ext, Context context, List<EventCampaign> campaigns) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (EventCampaign cp : campaigns) {
            final String campaignId = cp.getCampaignId();
            long delay = cp.getDelaySeconds();
            handler.postDelayed(() -> new Thread(() -> triggerEvent(campaignId, tagValue, ext, context)).start(), delay * 1000L);
        }
    }

    static String loadCampaignToken(String campaignId) {
        return store.getCampaignToken(campaignId);
    }

    public static void enableDebugMode() {
        store.enableDebugMode();
    }

    public static boolean isDebugMode() {
        return store.isDebugMode();
    }

    /**
     * Sent as the x-identity header; initializeSDK sets it from the Activity's package name.
     */
    public static String getPkgName() {
        return store.getPackageName();
    }

    /**
     * Frees the single-dialog slot so the next open or event can show a campaign.
     */
    static void clearDialog() {
        if (currentDialog != null) {
            currentDialog = null;
        }
    }

    private static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Joins with & when the url already has a ?, otherwise starts a query; e.g. a?x=1 plus
     * closeable=1 gives a?x=1&closeable=1.
     */
    private static String appendQuery(String formUrl, String append) {
        if (!formUrl.contains("?")) {
            return formUrl + "?" + append;
        } else {
            return formUrl + "&" + append;
        }
    }
}
