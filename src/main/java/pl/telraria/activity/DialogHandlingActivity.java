/*
 * Turns callbacks from the app's dialogs and fragments (color picker, image picker, audio
 * recorder, PIN, symbol and group editors, new-symbol configurator) into event objects and posts
 * them on a shared event bus, so subscribers get the results instead of the host handling each
 * one. Each callback builds one event that carries its arguments unchanged, including the tag that
 * identifies which dialog instance raised it. The bus and toast helper are @Bean fields that the
 * generated subclass fills in its init before onCreate.
 */
package pl.telraria.activity;

import java.util.Arrays;

import lombok.Getter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

import pl.telraria.fragment.AudioRecordFragment;
import pl.telraria.fragment.ColorPickerFragment;
import pl.telraria.fragment.GroupEditorDialog;
import pl.telraria.fragment.ImagePicker;
import pl.telraria.fragment.NewSymbolConfigurator;
import pl.telraria.fragment.PinFragment;
import pl.telraria.fragment.SymbolEditorDialog;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.ToastUtils;

@EActivity
public abstract class DialogHandlingActivity extends BaseActivity implements
    ColorPickerFragment.OnColorSelectListener,
    ImagePicker.ImagePickerListener,
    AudioRecordFragment.AudioRecorderListener,
    PinFragment.PinFragmentListener,
    SymbolEditorDialog.OnSymbolUpdatedListener,
    NewSymbolConfigurator.NewSymbolConfiguratorListener,
    GroupEditorDialog.OnSymbolUpdatedListener {

    /**
     * Filled by the generated subclass; HomeActivity_ takes it from EventBus_.getInstance_, the
     * same call it uses for its bus field.
     */
    @Bean
    protected EventBus eventBus4DialogHandlingActivity;

    @Bean
    protected ToastUtils toastUtils4DialogHandlingActivity;

    /**
     * Each callback below is a one-line relay: it wraps its arguments in the matching inner event
     * and posts it on the caller's thread.
     */
    @Override
    public void colorSelected(String tag, int color) {
        eventBus4DialogHandlingActivity.post(new OnColorSelected(tag, color));
    }

    @Override
    public void imageSelected(String tag, String path, String title) {
        eventBus4DialogHandlingActivity.post(new OnImageSelected(tag, path, title));
    }

    @Override
    public void pinEntered(String tag, String pin) {
        eventBus4DialogHandlingActivity.post(new OnPinEntered(tag, pin));
    }

    @Override
    public void pinPopupClosed(String tag) {
        eventBus4DialogHandlingActivity.post(new OnPinPopupClosed(tag));
    }

    @Override
    public void pinVerified(String tag) {
        eventBus4DialogHandlingActivity.post(new OnPinVerified(tag));
    }

    @Override
    public void onSymbolChanged(String tag, SymbolEditorDialog.Params params) {
        eventBus4DialogHandlingActivity.post(new OnSymbolChanged(tag, params));
    }

    /**
     * isBoard and addToDialog are passed in the constructor's (tag, isBoard, addToDialog) order;
     * swapping them here would quietly flip both flags for subscribers.
     */
    @Override
    public void onNewSymbolPreconfigured(String tag, boolean isBoard, boolean addToDialog) {
        eventBus4DialogHandlingActivity.post(new OnSymbolPreconfigured(tag, isBoard, addToDialog));
    }

    @Override
    public void onAddManySymbols(String tag) {
        eventBus4DialogHandlingActivity.post(new AddManySymbols(tag));
    }

    /**
     * amount is forwarded as given, with no check here for zero or negative values, so subscribers
     * see exactly what the dialog sent.
     */
    @Override
    public void onAddEmptySymbol(String tag, int amount) {
        eventBus4DialogHandlingActivity.post(new AddEmptySymbol(tag, amount));
    }

    @Override
    public void onGroupChanged(String tag, GroupEditorDialog.Params params) {
        eventBus4DialogHandlingActivity.post(new OnGroupChanged(tag, params));
    }

    @Override
    public void audioRecorded(String tag, byte[] audio) {
        // The event keeps the same array the recorder passed, not a copy, so a later write to that
        // array would show in the event.
        eventBus4DialogHandlingActivity.post(new OnAudioRecorded(tag, audio));
    }


    /**
     * The event types are inner (non-static) classes, so each instance holds a reference to the
     * posting activity and can only be built through an activity instance; a subscriber that keeps
     * an event also keeps the activity reachable.
     */
    public class OnColorSelected {

        private String tag;
        private int    color;

        public OnColorSelected(String tag, int color) {
            this.tag = tag;
            this.color = color;
        }

        @Override
        public String toString() {
            return "DialogHandlingActivity.OnColorSelected(tag=" + getTag() + ", color=" + getColor() + ")";
        }

        public String getTag() {
            return this.tag;
        }

        public int getColor() {
            return this.color;
        }

    }

    public class OnImageSelected {
        private String tag;
        /**
         * Holds the callback's path argument, which the event exposes through getImage rather than
         * under the name path.
         */
        private String image;
        private String title;

        public OnImageSelected(String tag, String image, String title) {
            this.tag = tag;
            this.image = image;
            this.title = title;
        }

        @Override
        public String toString() {
            return "DialogHandlingActivity.OnImageSelected(tag=" + getTag() + ", image=" + getImage() + ", title=" + getTitle() + ")";
        }

        public String getImage() {
            return this.image;
        }

        public String getTag() {
            return this.tag;
        }

        public String getTitle() {
            return this.title;
        }
    }

    public class OnPinEntered {

        private String tag;
        private String pin;

        public OnPinEntered(String tag, String pin) {
            this.tag = tag;
            this.pin = pin;
        }

        @Override
        public String toString() {
            return "DialogHandlingActivity.OnPinEntered(tag=" + getTag() + ", pin=" + getPin() + ")";
        }

        public String getTag() {
            return this.tag;
        }

        public String getPin() {
            return this.pin;
        }

    }

    /**
     * Carries only the tag; subscribers tell it apart from OnPinVerified by its type alone.
     */
    public class OnPinPopupClosed {

        private String tag;

        public OnPinPopupClosed(String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "DialogHandlingActivity.OnPinPopupClosed(tag=" + getTag() + ")";
        }

        public String getTag() {
            return this.tag;
        }

    }

    public class OnPinVerified {

        /**
         * Lombok generates getTag() for this field at compile time, and toString below calls it,
         * so removing the annotation breaks the build.
         */
        @Getter
        private String tag;

        public OnPinVerified(String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "DialogHandlingActivity.OnPinVerified(tag=" + getTag() + ")";
        }

    }

    public class AddEmptySymbol {

        private String tag;
        private int amount;

        public AddEmptySymbol(String tag, int amount) {
            this.tag = tag;
            this.amount = amount;
        }

        @Override
        public String toString() {
            return "DialogHandlingActivity.AddEmptySymbol(tag=" + getTag() + ", amount=" + getAmount() + ")";
        }

        public String getTag() {
            return this.tag;
        }

        public int getAmount() {
            return this.amount;
        }

    }

    /**
     * Carries only the tag; unlike AddEmptySymbol, it has no count.
     */
    public class AddManySymbols {

        private String tag;

        public AddManySymbols(String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "DialogHandlingActivity.AddManySymbols(tag=" + getTag() + ")";
        }

        public String getTag() {
            return this.tag;
        }

    }

    public class OnAudioRecorded {

        private String tag;
        private byte[] buffer;

        public OnAudioRecorded(String tag, byte[] buffer) {
            this.tag = tag;
            this.buffer = buffer;
        }

        @Override
        public String toString() {
            // Arrays.toString lists every byte, so the string grows with the recording length; a
            // null buffer prints as null.
            return "DialogHandlingActivity.OnAudioRecorded(tag=" + getTag() + ", buffer=" + Arrays.toString(getBuffer()) + ")";
        }

        public String getTag() {
            return this.tag;
        }

        public byte[] getBuffer() {
            return this.buffer;
        }

    }


    public class OnSymbolChanged {

        private String tag;
        private SymbolEditorDialog.Params params;

        public OnSymbolChanged(String tag, SymbolEditorDialog.Params params) {
            this.tag = tag;
            this.params = params;
        }

        @Override
        public String toString() {
            return "DialogHandlingActivity.OnSymbolChanged(tag=" + getTag() + ", params=" + getParams() + ")";
        }

        public String getTag() {
            return this.tag;
        }

        public SymbolEditorDialog.Params getParams() {
            return this.params;
        }

    }

    public class OnGroupChanged {

        private String tag;
        private GroupEditorDialog.Params params;

        public OnGroupChanged(String tag, GroupEditorDialog.Params params) {
            this.tag = tag;
            this.params = params;
        }

        @Override
        public String toString() {
            return "DialogHandlingActivity.OnGroupChanged(tag=" + getTag() + ", params=" + getParams() + ")";
        }

        public String getTag() {
            return this.tag;
        }

        public GroupEditorDialog.Params getParams() {
            return this.params;
        }

    }

    public class OnSymbolPreconfigured {

        /**
         * The fields are declared in a different order from the constructor arguments; only the
         * constructor's (tag, isBoard, addToDialog) order matters to callers.
         */
        private boolean addToDialog;

        private boolean isBoard;
        private String tag;

        public OnSymbolPreconfigured(String tag, boolean isBoard, boolean addToDialog) {
            this.tag = tag;
            this.isBoard = isBoard;
            this.addToDialog = addToDialog;
        }

        @Override
        public String toString() {
            return "DialogHandlingActivity.OnSymbolPreconfigured(tag=" + getTag() + ", isBoard=" + isBoard() + ", addToDialog=" + isAddToDialog() + ")";
        }

        public String getTag() {
            return this.tag;
        }

        public boolean isAddToDialog() {
            return this.addToDialog;
        }

        public boolean isBoard() {
            return this.isBoard;
        }

    }


}
