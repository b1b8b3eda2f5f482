/*
 * Bridges a React Native call to the face-verification SDK. A JS options map becomes the SDK's
 * launch Bundle, and the SDK is initialised in one of two modes. When login succeeds, the
 * verification screen starts. Results return through a SimpleCallback, which initByWrap turns into
 * a Promise. The SDK singleton is released after every login failure and after every finished
 * verification.
 */
package cn.solbedor.mobile.tecent.huiyan.manager;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.solbedor.mobile.tecent.huiyan.model.FaceIdentityReq;
import cn.solbedor.mobile.tecent.huiyan.model.FaceIdentityReqConfig;
import cn.solbedor.mobile.tecent.huiyan.utils.SimpleCallback;
import cn.solbedor.mobile.tecent.huiyan.utils.TransformUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

public class TecentManager {

  /**
   * Maps the JS map onto FaceIdentityReq, then packs the identity fields into InputData in GRADE
   * mode under "inputData". With no sdkConfig, the Bundle holds only that entry and every option
   * key stays unset.
   */
  public static Bundle parameterConversion(ReadableMap resMap) {
    FaceIdentityReq faceIdentityReq = TransformUtils.readableMap2Object(resMap, FaceIdentityReq.class);
    WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(faceIdentityReq.getFaceId(),
      faceIdentityReq.getOrderNo(), faceIdentityReq.getAppid(), faceIdentityReq.getApiVersion(),
      faceIdentityReq.getNonce(), faceIdentityReq.getUserid(), faceIdentityReq.getSign(), FaceVerifyStatus.Mode.GRADE,
      faceIdentityReq.getLicence());
    Bundle bundle = new Bundle();
    bundle.putSerializable("inputData", inputData);
    FaceIdentityReqConfig config = faceIdentityReq.getSdkConfig();
    if (config != null) {
      //视频录制功能开关 true开 false关闭
      bundle.putBoolean("recordWillVideo", config.isRecordWillVideo());
      //视频检测功能开关 true开 false关闭
      bundle.putBoolean("checkWillVideo", config.isCheckWillVideo());

      // Both log keys follow one flag. Only a value of exactly 1 turns them on, so 0, 2 or any
      // other number turns both off.
      bundle.putBoolean("isEnableLog", config.getEnableTrackLog() == 1);
      bundle.putBoolean("enableTrackLog", config.getEnableTrackLog() == 1);
      //退出时弹窗提示文案
      bundle.putString("dialogTitle", config.getExitAlertTitle());
      bundle.putString("dialogText", config.getExitAlertMessage());
      bundle.putString("dialogYes", config.getExitAlertLeft());
      bundle.putString("dialogNo", config.getExitAlertRight());
      //是否上传视频
      bundle.putBoolean("videoUpload", config.isRecordVideo());
      //是否check视频
      bundle.putBoolean("videoCheck", config.isCheckVideo());
      //播放提示音开关
      bundle.putBoolean("playVoice", !config.isMute());
      //是否返回视频结果
      bundle.putBoolean("returnVideo", config.isReturnVideo());

      //海外开关
      bundle.putBoolean("isAbroad", config.isAbroad());
      //aes密钥的iv向量
      bundle.putString("userAESIv", config.getAesIV());
      //用于加密的公钥
      bundle.putString("userPublicKey", config.getPublicKey());
      //黑白主题色
      bundle.putString("colorMode", (int) config.getTheme() == 1 ? "white" : "black");
      // Codes 1 to 6 pick the listed locales. 0 and any other value, such as 7, fall to zh_cn, so
      // the key is never left unset. The theme works the same way: 1 gives "white" and anything
      // else gives "black".
      switch ((int) config.getLanguage()) {
        case 1:
          bundle.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_zh_hk");
          break;
        case 2:
          bundle.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_en");
          break;
        case 3:
          bundle.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_id");
          break;
        case 4:
          bundle.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_ja");
          break;
        case 5:
          bundle.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_ko");
          break;
        case 6:
          bundle.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_th");
          break;
        case 0:
        default:
          bundle.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_zh_cn");
          break;
      }
      bundle.putString("customerTipsInLive", config.getCustomTipsInDetect());
      bundle.putString("customerTipsInUpload", config.getCustomTipsInUpload());
      bundle.putString("customerLongTip", config.getBottomCustomTips());
      // Only tipsLoc 0 keeps uiType 0; any other value, such as 2, becomes 1.
      bundle.putInt("uiType", config.getTipsLoc() == 0 ? 0 : 1);
      bundle.putString("customerWillPermissionReason", config.getCustomerWillPermissionReason());
      bundle.putString("customerCamReason", config.getCustomerCamReason());
      // Only compareType 1 sends "idCard"; every other value sends "none".
      bundle.putString("compareType", (int) config.getCompareType() == 1 ? "idCard" : "none");
      bundle.putBoolean("isSimpleMode", config.isSimpleMode());
    }
    return bundle;
  }

  /**
   * Uses the React context's current Activity to host the SDK screens. Success resolves with null,
   * and any login or verification failure rejects with the SDK's code and description.
   */
  public static void initByWrap(ReactApplicationContext reactContext, boolean isWill, ReadableMap resMap, Promise promise) {
    init(reactContext.getCurrentActivity(), isWill, resMap, new SimpleCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean s) {
        super.onSuccess(s);
        promise.resolve(null);
      }

      @Override
      public void onError(String code, String msg) {
        super.onError(code, msg);
        promise.reject(code, msg);
      }
    });
  }

  /**
   * isWill picks initWillSdk, otherwise initAdvSdk; both get the same Bundle and listeners that
   * behave the same way. The callback is reached only through these listeners or, after login,
   * through startWbFaceVerifySdk.
   */
  public static void init(Activity activity, boolean isWill, ReadableMap resMap, SimpleCallback<Boolean> callback) {
    if (isWill) {
      WbCloudFaceVerifySdk.getInstance().initWillSdk(activity, parameterConversion(resMap), new WbCloudFaceVerifyLoginListener() {
        @Override
        public void onLoginSuccess() {
          startWbFaceVerifySdk(activity, callback);
        }

        @Override
        public void onLoginFailed(WbFaceError wbFaceError) {
          // The SDK is released before the error is logged and reported, so the callback runs
          // after release.
          WbCloudFaceVerifySdk.getInstance().release();
          Log.e("ReactNativeJS", "domain: " + wbFaceError.getDomain() +
            " code: " + wbFaceError.getCode() + " desc: " +
            wbFaceError.getDesc() + " reason: " + wbFaceError.getReason());
          callback.onError(wbFaceError.getCode(), wbFaceError.getDesc());
        }
      });
    } else {
      WbCloudFaceVerifySdk.getInstance().initAdvSdk(activity, parameterConversion(resMap), new WbCloudFaceVerifyLoginListener() {
        @Override
        public void onLoginSuccess() {
          startWbFaceVerifySdk(activity, callback);
        }

        @Override
        public void onLoginFailed(WbFaceError wbFaceError) {
          WbCloudFaceVerifySdk.getInstance().release();
          Log.e("ReactNativeJS", "domain: " + wbFaceError.getDomain() +
            " code: " + wbFaceError.getCode() + " desc: " +
            wbFaceError.getDesc() + " reason: " + wbFaceError.getReason());
          callback.onError(wbFaceError.getCode(), wbFaceError.getDesc());
        }
      });
    }
  }

  /**
   * Called from init once login succeeds. Each finish reports once: true on success, the error's
   * code and description on failure, or code "-1" when the result is null.
   */
  public static void startWbFaceVerifySdk(Activity activity, SimpleCallback<Boolean> callback) {
    WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(activity, new WbCloudFaceVerifyResultListener() {
      @Override
      public void onFinish(WbFaceVerifyResult wbFaceVerifyResult) {
        if (wbFaceVerifyResult != null) {
          if (wbFaceVerifyResult.isSuccess()) {
            callback.onSuccess(true);
          } else {
            WbFaceError error = wbFaceVerifyResult.getError();
            Log.e("ReactNativeJS", "domain: " + error.getDomain() +
              " code: " + error.getCode() + " desc: " + error.getDesc() + " reason: " + error.getReason());
            callback.onError(error.getCode(), error.getDesc());
          }
        } else {
          callback.onError("-1", "未知错误");
        }
        // Release comes after the callback in every branch, so the caller's handler runs while the
        // SDK instance is still held.
        WbCloudFaceVerifySdk.getInstance().release();
      }
    });
  }
}
