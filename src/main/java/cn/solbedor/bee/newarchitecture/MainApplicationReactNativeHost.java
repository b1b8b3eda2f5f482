/*
 * React Native host for the new architecture, with developer support off, autolinked packages, and
 * "index" as the JS entry module. It supplies a builder for the app's TurboModule delegate and a
 * JSI package that contributes one Fabric UIManager spec. When that spec's provider is requested,
 * it builds a ComponentFactory and fills it with the core components and then the app's own
 * components. It then gathers view managers from this host's instance manager for the given
 * context and wraps everything in a FabricJSIModuleProvider.
 */
package cn.solbedor.bee.newarchitecture;

import android.app.Application;

import cn.solbedor.bee.newarchitecture.components.MainComponentsRegistry;
import cn.solbedor.bee.newarchitecture.modules.MainApplicationTurboModuleManagerDelegate;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.bridge.JSIModuleProvider;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JSIModuleType;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.fabric.CoreComponentsRegistry;
import com.facebook.react.fabric.FabricJSIModuleProvider;
import com.facebook.react.fabric.ReactNativeConfig;
import com.facebook.react.uimanager.ViewManagerRegistry;

import java.util.ArrayList;
import java.util.List;

public class MainApplicationReactNativeHost extends ReactNativeHost {
    public MainApplicationReactNativeHost(Application application) {
        super(application);
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // The package list is built from this host, whereas E2EActivity builds its list from the
        // Application.
        return new PackageList(this).getPackages();
    }

    @Override
    protected String getJSMainModuleName() {
        return "index";
    }

    @Override
    protected ReactPackageTurboModuleManagerDelegate.Builder getReactPackageTurboModuleManagerDelegateBuilder() {
        // The returned builder creates a MainApplicationTurboModuleManagerDelegate for each
        // context and package list it is given.
        return new MainApplicationTurboModuleManagerDelegate.Builder();
    }

    @Override
    protected JSIModulePackage getJSIModulePackage() {
        return new JSIModulePackage() {
            @Override
            public List<JSIModuleSpec> getJSIModules(
                    final ReactApplicationContext reactApplicationContext,
                    final JavaScriptContextHolder jsContext) {
                // Each call builds a fresh list holding exactly one spec, the UIManager below.
                final List<JSIModuleSpec> specs = new ArrayList<>();

                // Register the Fabric UIManager
                specs.add(
                        new JSIModuleSpec() {
                            @Override
                            public JSIModuleType getJSIModuleType() {
                                return JSIModuleType.UIManager;
                            }

                            @Override
                            public JSIModuleProvider<UIManager> getJSIModuleProvider() {
                                final ComponentFactory componentFactory = new ComponentFactory();
                                // Core components are registered first, and the app-specific
                                // registry then adds to the same factory.
                                CoreComponentsRegistry.register(componentFactory);

                                MainComponentsRegistry.register(componentFactory);

                                // The instance manager comes from this host, so it supplies the
                                // view managers for the same context passed in above.
                                final ReactInstanceManager reactInstanceManager = getReactInstanceManager();

                                // This wraps the view managers created or reused for this context
                                // so the Fabric provider can look them up by name.
                                ViewManagerRegistry viewManagerRegistry =
                                        new ViewManagerRegistry(
                                                reactInstanceManager.getOrCreateViewManagers(
                                                        reactApplicationContext));

                                // The provider uses React Native's default configuration rather
                                // than a custom ReactNativeConfig.
                                return new FabricJSIModuleProvider(
                                        reactApplicationContext,
                                        componentFactory,
                                        ReactNativeConfig.DEFAULT_CONFIG,
                                        viewManagerRegistry);
                            }
                        });

                return specs;
            }
        };
    }
}
