/*
 * Subclass that becomes the process-wide App. Its onCreate publishes itself in a static slot,
 * fills the manager fields from each manager's getInstance_, and only then runs App.onCreate,
 * which needs eventBus already set. getInstance returns whatever the slot holds, so it is null
 * before onCreate unless setForTesting filled it.
 */
package pl.telraria.app;

import pl.telraria.manager.BoardManager_;
import pl.telraria.manager.FixedSymbolsManager_;
import pl.telraria.manager.IvSpeaker_;
import pl.telraria.manager.NativeTTSEngineManager_;
import pl.telraria.manager.ProfileManager_;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.manager.VoicesManager_;
import pl.telraria.utils.EventBus_;
import pl.telraria.utils.GlobalExecutor_;

public final class App_ extends App {
    private static App INSTANCE_;

    public App_() {
    }

    public static App getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(App context) {
        INSTANCE_ = context;
    }

    public void onCreate() {
        INSTANCE_ = this;
        // Must come before super.onCreate, which registers this object on eventBus and would fail
        // with the field still null.
        this.init_();
        super.onCreate();
    }

    private void init_() {
        this.ivSpeaker = IvSpeaker_.getInstance_(this);
        this.profileManager = ProfileManager_.getInstance_(this);
        this.settingsManager = SettingsManager_.getInstance_(this);
        this.boardManager = BoardManager_.getInstance_(this);
        this.fixedSymbolsManager = FixedSymbolsManager_.getInstance_(this);
        this.voicesManager = VoicesManager_.getInstance_(this);
        this.globalExecutor = GlobalExecutor_.getInstance_(this);
        this.ttsEngineManager = NativeTTSEngineManager_.getInstance_(this);
        this.eventBus = EventBus_.getInstance_(this);
    }
}
