/*
 * Groups the per-area settings objects (scan, speech, dialog, board, security, keyboard, grammar)
 * into one model that can be built with the Lombok builder or either constructor. Only the
 * keyboard and grammar getters guard against null; the other getters return whatever is stored,
 * including null.
 */
package pl.telraria.model;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import pl.telraria.utils.ToStringHelper;

@Builder
@Getter
@Setter
public class Settings {
    private ScanSettings scan;
    private SpeechSettings speech;
    private DialogSettings dialog;
    private BoardSettings board;
    private SecuritySettings security;
    private KeyboardSettings keyboard;
    private GrammarSettings grammarSettings;

    public Settings() {

    }

    public Settings(ScanSettings scan, SpeechSettings speech, DialogSettings dialog, BoardSettings board, SecuritySettings security, KeyboardSettings keyboard, GrammarSettings grammarSettings) {
        this.scan = scan;
        this.speech = speech;
        this.dialog = dialog;
        this.board = board;
        this.security = security;
        this.keyboard = keyboard;
        this.grammarSettings = grammarSettings;
    }

    /**
     * When unset, a fresh KeyboardSettings is returned but not stored, so changes made to it are
     * lost on the next call.
     */
    public KeyboardSettings getKeyboard() {
        if (keyboard == null)
            return new KeyboardSettings();

        return keyboard;
    }

    /**
     * Same non-storing default as getKeyboard.
     */
    public GrammarSettings getGrammarSettings() {
        if (grammarSettings == null) {
            return new GrammarSettings();
        }

        return grammarSettings;
    }

    @Override
    public String toString() {
        return ToStringHelper.toJson(this);
    }
}
