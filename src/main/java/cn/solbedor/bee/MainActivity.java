package cn.solbedor.bee;

import android.os.Bundle;

import cn.solbedor.mobile.umeng.UmengModule;
import cn.solbedor.module.privacy.RNPrivacyLaunchActivity;
import cn.solbedor.module.privacy.listener.RNInitListener;
import cn.solbedor.module.privacy.privacycontent.PrivacyDialogConfig;

import com.facebook.react.PackageList;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JSIModulePackage;
import com.tencent.vasdolly.helper.ChannelReaderUtil;

import java.util.List;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends RNPrivacyLaunchActivity {
    // 服务协议
    private final String SERVICE_URL = "https://tower.buildhub.example/api/v1/mobile-resource/public/2d854409-5a60-4c8d-915e-1363cfaa846c.html?id=183";
    //隐私协议
    private final String PRIVACY_URL = "https://m-oss.buildhub.example/prd/mobile_devops/published_pvcdoc/app.bee.html";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash is shown before super.onCreate and stays up until onInit reports success.
        SplashScreen.show(this, R.style.Bee_SplashScreenTheme);
        // Removing the window background means only the splash and React views are drawn.
        getWindow().setBackgroundDrawable(null);
        // Saved state is deliberately passed as null, so this activity never restores state after
        // being recreated.
        super.onCreate(null);
    }

    /**
     * Returns the name of the bundle in assets. If this is null, and no file path is specified for
     * the bundle, the app will only work with {@code getUseDeveloperSupport} enabled and will
     * always try to load the JS bundle from the packager server. e.g. "index.android.bundle". This
     * is used in release mode.
     */
    @Override
    protected String geBundleAssetName() {
        return "index.android.bundle";
    }

    /**
     * ReactMethod
     *
     * @return Registers additional methods to JS
     */
    @Override
    protected List<ReactPackage> getReactPackages() {
        return new PackageList(getApplication()).getPackages();
    }

    /**
     * 初始化RN回调
     */
    @Override
    protected RNInitListener getRNInitListener() {
        return new RNInitListener() {
            @Override
            public void onPreInit(boolean agreed) {
                // The distribution channel is read from the installed package and handed to Umeng
                // pre-initialisation.
                UmengModule.preInit(getApplicationContext(), ChannelReaderUtil.getChannel(MainActivity.this));
            }

            @Override
            public void onInit(boolean success) {
                // The splash is hidden only when init reports true. On false it stays on screen.
                if (success)
                    SplashScreen.hide(MainActivity.this);
            }
        };
    }

    /**
     * 获取dialog配置
     */
    @Override
    protected PrivacyDialogConfig getDialogConfig() {
        // The constructor takes the content first, then the privacy URL, then the service URL.
        // Swapping the URLs would link the wrong document.
        return new PrivacyDialogConfig(getString(R.string.privacy_content), PRIVACY_URL, SERVICE_URL);
    }

    /**
     * Returns the name of the main module. Determines the URL used to fetch the JS bundle from the
     * packager server. It is only used when dev support is enabled. This is the first file to be
     * executed once the {@link ReactInstanceManager} is created. e.g. "apps/bee/index"
     */
    @Override
    protected String getJSMainModulePath() {
        return "index";
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getModuleName() {
        // Must match the name registered from JavaScript and the name E2EActivity uses.
        return "beeApp";
    }

    @Override
    protected JSIModulePackage getJSIModulesPackage() { return null; }

    @Override
    protected Bundle getInitialProperties() {
        return null;
    }

    /**
     * Returns the name of the Flipper class name. This is to support the arbitrary class names
     */
    @Override
    protected String getFlipperClassName() {
        return "com.beeapp.ReactNativeFlipper";
    }
}
