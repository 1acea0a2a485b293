/*
 * Registers web configuration with an AndServer Register. A private map from group name to
 * WebConfig holds one entry under "default", and onRegister falls back to that entry for any group
 * it lacks. The chosen config fills a fresh Delegate, whose websites are added as adapters and
 * whose multipart setting is passed to the register.
 */
package com.calsanex.zaqmxw.andserver.processor.generator;

import android.content.Context;

import com.example.littleGame.service.myWebSite.myWebConfig;
import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigRegister implements OnRegister {
    /**
     * Only the "default" entry is ever put here, so every group resolves to the same myWebConfig
     * instance.
     */
    private Map<String, WebConfig> mMap = new HashMap<>();

    public ConfigRegister() {
        mMap.put("default", new myWebConfig());
    }

    @Override
    public void onRegister(Context context, String group, Register register) {
        WebConfig config = mMap.get(group);
        // Fall back to the default config when the group has none
        if (config == null) {
            config = mMap.get("default");
        }
        if (config != null) {
            Delegate delegate = Delegate.newInstance();
            config.onConfig(context, delegate);
            List<Website> websites = delegate.getWebsites();
            // A null or empty website list adds no adapters, but setMultipart below still runs.
            if (websites != null && !websites.isEmpty()) {
                for (Website website : websites) {
                    register.addAdapter(website);
                }
            }
            register.setMultipart(delegate.getMultipart());
        }
    }
}
