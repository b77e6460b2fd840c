/*
 * Saves a switch's checked state as the is_shake_enabled preference in ServerConfig's shared
 * preferences. The kind 0 branch and the default branch write the same key, so every instance
 * changes one shared setting.
 */
package app.listeners;

import android.widget.CompoundButton;

import kr.co.zenlator.m.SettingActivity;
import kr.co.zenlator.m.ShakePopupActivity;

public final class ShakeToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;

    public ShakeToggleListener(int i) {
        this.kind = i;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Each branch touches its activity class before saving the setting.
        switch (kind) {
            case 0:
                int i = SettingActivity.DEFAULT_VALUE;
                // apply updates the value in memory at once and writes it to disk asynchronously.
                ServerConfig.getPrefs().edit().putBoolean("is_shake_enabled", z).apply();
                return;
            default:
                int i2 = ShakePopupActivity.DEFAULT_VALUE;
                ServerConfig.getPrefs().edit().putBoolean("is_shake_enabled", z).apply();
                return;
        }
    }
}
