/*
 * Launches the React Native component "beeApp" for end-to-end runs. Before doing so, it swaps the
 * application's shared static host for one that loads the "index" module with all autolinked
 * packages and developer support turned off.
 */
package cn.solbedor.bee;

import android.os.Bundle;

import com.facebook.react.PackageList;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.List;

public class E2EActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The host is assigned before super.onCreate so that it is already in place when the base
        // activity's setup runs.
        MainApplication.reactNativeHost = new ReactNativeHost(getApplication()) {
            @Override
            protected List<ReactPackage> getPackages() {
                return new PackageList(getApplication()).getPackages();
            }
            @Override
            protected String getJSMainModuleName() {
                return "index";
            }
            @Override
            public boolean getUseDeveloperSupport() {
                return false;
            }
        };
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getMainComponentName() {
        return "beeApp";
    }
}
