/*
 * Builds and drives a radial pop-up menu that offers the grammatical forms of a word (degree,
 * number, gender, tense, person) as buttons around a centre default button, and reports the chosen
 * form to a listener. A configure call takes a grammar result, sorts its words into a fixed slot
 * layout by word type and level, and fills up to ten button views. When scanning is enabled, a
 * Handler-posted runnable steps the selection through the visible buttons, optionally speaking
 * each word. The loop is timed by the scan tempo and paused while speech is playing. Physical
 * keys, cover taps and clicks then pick the selected or clicked form.
 */
package pl.telraria.utils;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import pl.telraria.app.R;
import pl.telraria.manager.GrammarManager;
import pl.telraria.manager.ScanModeManager;
import pl.telraria.manager.SettingsManager_;
import pl.telraria.manager.SynthManager;
import pl.telraria.manager.SynthManager_;
import pl.telraria.model.GrammarSettings;
import pl.telraria.view.GrammarFloatingActionMenu;

import timber.log.Timber;

/**
 * Owns one floating action menu whose eleven buttons are created once in the constructor and
 * refilled on every configure call; open must run before scanning, because it loads the settings
 * and the speech manager that the scan loop reads.
 */
public class GrammarMenu {
    private final WordClickListener wordClickListener;
    /**
     * The sub-action buttons are looked up by string tag: "-1" is the default-form button and "0"
     * to "9" are the scan slots.
     */
    GrammarFloatingActionMenu actionMenu;
    /**
     * Shrink factor applied on non-tablet screens to the menu radius and to the button images; for
     * example a 200 px radius becomes 140 px.
     */
    double factor=0.7;
    /**
     * Last response passed to configure; it is handed to the listener with each pick, except when
     * the default button is clicked.
     */
    private GrammarManager.GrammarResultResponse response;
    /**
     * Set by startScan when scan mode and grammar scan are both enabled, and cleared once a word
     * is picked; while set, a click reports the scan selection instead of the clicked button.
     */
    private boolean grammarScanRunning;
    /**
     * Time of the last scan step in milliseconds, with 0 meaning "none yet" so that the next delay
     * falls back to MIN_DELAY.
     */
    protected long lastSelectionTime;
    private int scanTempo;
    private boolean scanEnabled;
    private boolean vgEnabled;
    private ScanModeManager scanModeManager;
    private SynthManager synthManager;

    /**
     * Callback receiving the chosen word; the response argument is null when the default (centre)
     * form was picked.
     */
    public interface WordClickListener {
        void onGrammarWordClicked(GrammarManager.GrammarResultResponse response, GrammarManager.Word word);
    }
    /**
     * Cancels any pending scan step before removing the menu without animation, so the runnable
     * cannot fire against a closed menu.
     */
    public void close() {
        stopScan();
        if (actionMenu != null && actionMenu.isOpen()) {
            actionMenu.remove(false);
        }
    }

    /**
     * Drops any pending scanRunner post, which is the only runnable this class posts to the
     * handler.
     */
    private void stopScan() {
        handler.removeCallbacks(scanRunner);
    }

    public void setScanModeManager(ScanModeManager scanModeManager) {
        this.scanModeManager = scanModeManager;
    }

    /**
     * Creates eleven buttons tagged "-1" to "9" from one layout and attaches them to a detached
     * placeholder view; items are filled in later by configure.
     */
    public GrammarMenu(Activity activity, WordClickListener wordClickListener) {
        this.wordClickListener = wordClickListener;
        GrammarFloatingActionMenu.Builder builder = new GrammarFloatingActionMenu.Builder(activity);

        // Radius comes from a dimension resource and is reduced by factor on phones.
        int radius = (int) (activity.getResources().getDimensionPixelSize(R.dimen.grammar_menu_radius));

        this.isTablet = activity.getResources().getBoolean(R.bool.is_tablet);
        if(!isTablet){
            radius=(int) (radius*factor);
        }

        // Starts at -1 so that one extra button, the default-form holder, precedes the MAX_ITEMS
        // scan slots.
        for (int i = -1; i < MAX_ITEMS; i++) {
            SubActionButton.Builder itemBuilder = new SubActionButton.Builder(activity);
            final View view = LayoutInflater.from(activity).inflate(R.layout.grammar_button, null, false);


            itemBuilder.setContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            SubActionButton actionItem = itemBuilder.setBackgroundDrawable(activity.getResources().getDrawable(R.color.trans)).build();
            actionItem.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            actionItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The Item is stored as the tag of the inner text view by configure or
                    // showDefault; the button's own tag tells whether this is the default button,
                    // which forces a null response.
                    onWordClicked((Item) v.findViewById(R.id.text).getTag(), "-1".equals((String) v.getTag()));
                }
            });

            // String tags let getItem("3") and getItem("-1") find the buttons later.
            actionItem.setTag(i + "");
            // the "-1" button holds the default form
            if (i == -1) {
                view.findViewById(R.id.elems).setVisibility(View.GONE);
                view.findViewById(R.id.none).setVisibility(View.VISIBLE);
                view.setBackground(null);
            }
            builder.addSubActionView(actionItem);
        }
        // The angles span 359 degrees, so the sub-buttons are spread around nearly a full circle
        // of the computed radius.
        GrammarFloatingActionMenu floatingActionMenu = builder.attachTo(new View(activity)).setStartAngle(-90).setEndAngle(269).setRadius(radius).build();
        actionMenu = floatingActionMenu;
    }

    public boolean isGrammarScanRunning() {
        return grammarScanRunning;
    }

    /**
     * Reloads scan tempo, voice and scan switches, and the speech manager on every open, so
     * settings changes take effect the next time the menu opens.
     */
    public void open(final View v) {
        final GrammarSettings grammarSettings = SettingsManager_.getInstance_(actionMenu.getActivityContentView().getContext()).getGrammarSettings();
        scanTempo = grammarSettings.getScanTempo();
        vgEnabled = grammarSettings.isVoiceScanEnabled();
        scanEnabled = grammarSettings.isScanEnabled();
        synthManager = SynthManager_.getInstance_(actionMenu.getActivityContentView().getContext());
        log("open ena:" + scanEnabled + ", vg:" + vgEnabled + ", tempo:" + scanTempo);
        actionMenu.open(true, v);
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs this menu;
     * scan steps run on that thread.
     */
    final Handler handler = new Handler();
    /**
     * One scan tick: it steps the selection and reschedules itself, and stops on its own once the
     * menu is closed or scanning is off, so no explicit stop is needed in those cases.
     */
    final Runnable scanRunner = new Runnable() {
        @Override
        public void run() {
            if (!isOpened()) {
                log("not opened, quit");
                return;
            }
            if (!scanEnabled) {
                log("scan disabled");
                return;
            }
            doScanStep();
            postScan();
        }
    };
    /**
     * Lower bound in milliseconds for the delay between scan steps and the delay before the first
     * scan step.
     */
    final int MIN_DELAY = 450;
    private boolean isTablet;

    /**
     * During a running grammar scan the highlighted item wins over the tapped one, so any tap
     * confirms the current scan selection; forceFirst replaces the response with null.
     */
    private void onWordClicked(Item item, boolean forceFirst) {
        Timber.d("setword clicked " + item);
        // Dereferences scanModeManager, so setScanModeManager must have been called before any
        // click.
        if(scanModeManager.isEnabled()&&scanModeManager.isGrammarScanEnabled()&&isGrammarScanRunning()) {
            wordClickListener.onGrammarWordClicked(forceFirst ? null : response, selectedItem != null ? selectedItem.getWord() : item.word);
            grammarScanRunning=false;
        }else {
            wordClickListener.onGrammarWordClicked(forceFirst ? null : response, item.word);
        }
    }

    /**
     * Each speech status change tries to reschedule; while speech is still playing, postScan
     * returns early, so the next step waits for a later status event after speech ends.
     */
    public void handleSayStatusChanged(SynthManager.SayStatusChanged sayStatusChanged) {
        log("synh event isSaying:" + sayStatusChanged.isSaying());
        postScan();
    }

    public boolean isOpened() {
        return actionMenu.isOpen();
    }

    /**
     * Stores the response and dispatches on word type; any other type leaves the current buttons
     * unchanged.
     */
    public void configure(GrammarManager.GrammarResultResponse response) {
        this.response = response;
        switch (response.getType()) {
            case Przyslowek:
                configurePrzyslowek(response);
                break;
            case Rzeczownik:
                configureRzeczownik(response);
                break;
            case Czasownik:
                configureCzasownik(response);
                break;
            case Przymiotnik:
                configurePrzymiotnik(response);
                break;
            default:
                break;
        }
    }

    /**
     * One button's content: an optional drawable resource, optional label text and the grammar
     * word passed back on selection.
     */
    public static class Item {

        /**
         * Placeholder with no image or text: it still takes a slot in the layout but is shown
         * INVISIBLE, which keeps the other buttons at fixed positions.
         */
        public static final Item NONE = builder().build();

        private Integer image;
        private String text;
        private GrammarManager.Word word;

        public static ItemBuilder builder() {
            return new ItemBuilder();
        }

        @Override
        public String toString() {
            return "GrammarMenu.Item(image=" + this.getImage() + ", text=" + this.getText() + ", word=" + this.getWord() + ")";
        }

        Item(Integer image, String text, GrammarManager.Word word) {
            this.image = image;
            this.text = text;
            this.word = word;
        }

        public Integer getImage() {
            return this.image;
        }

        public String getText() {
            return this.text;
        }

        public GrammarManager.Word getWord() {
            return this.word;
        }

        /**
         * A visible item needs an image or text; the word alone does not count.
         */
        public boolean isVisible() {
            return image != null || text != null;
        }

        /**
         * Fluent builder in which unset fields stay null.
         */
        public static class ItemBuilder {
            private Integer image;
            private String text;
            private GrammarManager.Word word;

            ItemBuilder() {
            }

            public ItemBuilder image(Integer image) {
                this.image = image;
                return this;
            }

            public ItemBuilder text(String text) {
                this.text = text;
                return this;
            }

            public ItemBuilder word(GrammarManager.Word word) {
                this.word = word;
                return this;
            }

            public Item build() {
                return new Item(image, text, word);
            }

            @Override
            public String toString() {
                return "GrammarMenu.Item.ItemBuilder(image=" + image + ", text=" + text + ", word=" + word + ")";
            }
        }
    }

    /**
     * Schedules the next scan step no sooner than the tempo allows; it does nothing while speech
     * is playing, and the speech event handler resumes it later.
     */
    private void postScan() {
        if (synthManager.isSaying()) {
            log("voice working, quit");
            return;
        }
        int minTime = getMinTimeToSelectNextItem();
        log("time to fire " + minTime);
        // postScan(int) also clears pending posts; clearing here too keeps at most one scanRunner
        // queued.
        stopScan();
        postScan(minTime);
    }

    protected int getMinTimeToSelectNextItem() {
        // Remaining time until the tempo has elapsed since the last step, floored at MIN_DELAY:
        // with tempo 2000 and the last step 500 ms ago, delta is 1500; after configure resets
        // lastSelectionTime to 0, delta is hugely negative and becomes 450.
        long delta = lastSelectionTime - System.currentTimeMillis() + scanTempo;
        return (int) (delta <= MIN_DELAY ? MIN_DELAY : delta);
    }

    private void log(String log) {
        Timber.d("GRAMMEN %s", log);
    }

    /**
     * Replaces any queued step with one firing after the given milliseconds.
     */
    private void postScan(int time) {
        stopScan();
        log("runner in " + time);
        handler.postDelayed(scanRunner, time);
    }

    /**
     * Scan type 0 or 1 waits MIN_DELAY before the first highlight; other types highlight at once
     * through nextStep, which keeps stepping only in Auto mode.
     */
    private void startScan() {
        if(scanModeManager.getSettingsManager().getScanSettings().getType()<= 1){
            postScan(MIN_DELAY);
        }else {
            nextStep();
        }
        // The first step is scheduled even when grammar scan is off, but the running flag that
        // redirects clicks is only set when it is on.
        if(!scanModeManager.isEnabled()||!scanModeManager.isGrammarScanEnabled()) {
            return;
        }
        grammarScanRunning=true;

    }


    /**
     * Adverb layout: the equal degree goes to the default button, and the four slots hold highest,
     * empty, higher, empty, with missing degrees shown as empty placeholders.
     */
    private void configurePrzyslowek(GrammarManager.GrammarResultResponse response) {
        stopScan();

        GrammarManager.Word rownyResponse = response.getByStopien(GrammarManager.Stopien.Rowny);
        GrammarManager.Word najwyzszyResponse = response.getByStopien(GrammarManager.Stopien.Najwyzszy);
        GrammarManager.Word wyzszyResponse = response.getByStopien(GrammarManager.Stopien.Wyzszy);

        configureDef(rownyResponse);
        configure(Items
                .builder()
                .item(najwyzszyResponse == null ? Item.NONE : Item.builder().image(R.drawable.najbardziej).text(najwyzszyResponse.getWord()).word(najwyzszyResponse).build())
                .item(Item.NONE)
                .item(wyzszyResponse == null ? Item.NONE : Item.builder().image(R.drawable.bardziej).text(wyzszyResponse.getWord()).word(wyzszyResponse).build())
                .item(Item.NONE)
                .build().getItems());

        startScan();
    }

    /**
     * Two-form layout with no default button: the slots hold empty, plural, empty, singular.
     */
    private void configurePrzymiotnikL2(GrammarManager.GrammarResultResponse response) {
        final GrammarManager.Word singular = response.getSingular();
        final GrammarManager.Word plural = response.getPlural();

        configureDef(null);
        configure(Items.builder().item(Item.NONE).item(plural == null ? Item.NONE : Item.builder().image(R.drawable.liczba_mnoga).text(plural.getWord()).word(plural).build()).item(Item.NONE).item(singular == null ? Item.NONE : Item.builder().image(R.drawable.liczba_pojedyncza).text(singular.getWord()).word(singular).build()).build().getItems());
    }

    /**
     * One slot per word in response order, each with a person icon when the word has a person;
     * slots beyond ten are never filled by configure.
     */
    private void configurePrzymiotnikL4(GrammarManager.GrammarResultResponse response) {
        configureDef(null);
        Items.ItemsBuilder items = Items.builder();
        for (GrammarManager.Word word : response.getWords()) {
            items.item(Item.builder().image(getWhoDrawable(word)).text(word.getWord()).word(word).build());
        }
        configure(items.build().getItems());
    }

    /**
     * Degree layout: equal degree as the default, and slots empty, highest, empty, higher.
     */
    private void configurePrzymiotnikL5(GrammarManager.GrammarResultResponse response) {
        final GrammarManager.Word rownyResponse = response.getRowny();
        final GrammarManager.Word wyzszyResponse = response.getWyzszy();
        final GrammarManager.Word najwyzszyResponse = response.getNajwyzszy();
        configureDef(rownyResponse);
        configure(Items.builder().item(Item.NONE).item(najwyzszyResponse == null ? Item.NONE : Item.builder().image(R.drawable.najbardziej).text(najwyzszyResponse.getWord()).word(najwyzszyResponse).build()).item(Item.NONE).item(wyzszyResponse == null ? Item.NONE : Item.builder().image(R.drawable.bardziej).text(wyzszyResponse.getWord()).word(wyzszyResponse).build()).build().getItems());
    }

    /**
     * Gender layout: male, female and neuter (getByMale(null)) in the first three slots, followed
     * by one empty slot.
     */
    private void configurePrzymiotnikL3(GrammarManager.GrammarResultResponse response) {
        final GrammarManager.Word maleWord = response.getByMale(true);
        final GrammarManager.Word femaleWord = response.getByMale(false);
        final GrammarManager.Word neuter = response.getByMale(null);
        configureDef(null);
        configure(Items.builder().item(maleWord == null ? Item.NONE : Item.builder().image(R.drawable.meski).text(maleWord.getWord()).word(maleWord).build()).item(femaleWord == null ? Item.NONE : Item.builder().image(R.drawable.zenski).text(femaleWord.getWord()).word(femaleWord).build()).item(neuter == null ? Item.NONE : Item.builder().image(R.drawable.ono).text(neuter.getWord()).word(neuter).build()).item(Item.NONE).build().getItems());
    }

    /**
     * Scanning restarts only for levels 2 and 3; at other levels the old buttons stay, but the
     * pending scan is stopped.
     */
    private void configureRzeczownik(GrammarManager.GrammarResultResponse response) {
        stopScan();
        // Level 2 guards startScan on scan mode, while level 3 calls it unconditionally and relies
        // on startScan's own guard for the running flag.
        switch (response.getLevel()) {
            case 2:
                configureRzeczownikL2(response);
                if(scanModeManager.isEnabled()&&scanModeManager.isGrammarScanEnabled()) {
                    startScan();
                }
                break;
            case 3:
                configureRzeczownikL3(response);
                startScan();
                break;
        }
    }

    /**
     * Adjective dispatch by level 2 to 5; levels outside that range keep the previous buttons with
     * scanning stopped.
     */
    private void configurePrzymiotnik(GrammarManager.GrammarResultResponse response) {
        stopScan();
        switch (response.getLevel()) {
            case 2:
                configurePrzymiotnikL2(response);
                if (scanModeManager.isEnabled() && scanModeManager.isGrammarScanEnabled()) {
                    startScan();
                }
                break;
            case 3:
                configurePrzymiotnikL3(response);
            startScan();
                break;
            case 4:
                configurePrzymiotnikL4(response);
                startScan();
                break;
            case 5:
                configurePrzymiotnikL5(response);
                startScan();
                break;
        }
    }

    /**
     * Verb dispatch by level 2 to 4, following the same scan-start rules as the noun dispatch.
     */
    private void configureCzasownik(GrammarManager.GrammarResultResponse response) {
        stopScan();
        switch (response.getLevel()) {
            case 2:
                configureCzasownikL2(response);
                if(scanModeManager.isEnabled()&&scanModeManager.isGrammarScanEnabled()) {
                    startScan();
                }
                break;
            case 3:
                configureCzasownikL3(response);
                startScan();
                break;
            case 4:
                configureCzasownikL4(response);
                startScan();
                break;
        }
    }

    /**
     * Tense layout: the default is a present-tense word built from the base form, and the slots
     * hold present, future, imperative, past.
     */
    private void configureCzasownikL2(GrammarManager.GrammarResultResponse response) {
        final GrammarManager.Word teraz = response.getByCzas(GrammarManager.Time.Terazniejszy);
        final GrammarManager.Word przedtem = response.getByCzas(GrammarManager.Time.Przeszly);
        final GrammarManager.Word potem = response.getByCzas(GrammarManager.Time.Przyszly);
        final GrammarManager.Word rozkaz = response.getByTrybAndKto(GrammarManager.Tryb.Rozkazujacy, null);
        final GrammarManager.Aspekt aspekt = response.getAspekt();

        // The default word is built from response.getWord() rather than looked up, so the centre
        // button always carries a word at this level.
        configureDef(new GrammarManager.Word(GrammarManager.Type.Czasownik, response.getWord(), response.getWord(), GrammarManager.Time.Terazniejszy));

        // The present slot also becomes a placeholder when the aspect is Dokonany, even if a
        // present form exists.
        configure(Items.builder()
            .item(teraz != null && aspekt != GrammarManager.Aspekt.Dokonany
                    ? Item.builder().image(R.drawable.teraz).text(teraz.getWord()).word(teraz).build()
                    : Item.NONE)
            .item(potem == null ? Item.NONE : Item.builder().image(R.drawable.potem).text(potem.getWord()).word(potem).build())
            .item(rozkaz == null ? Item.NONE : Item.builder().image(R.drawable.wykrzyknik).text(rozkaz.getWord()).word(rozkaz).build())
            .item(przedtem == null ? Item.NONE : Item.builder().image(R.drawable.przedtem).text(przedtem.getWord()).word(przedtem).build())
            .build().getItems());
    }

    /**
     * Person layout with no default: a leading placeholder in imperative mode, one slot per word,
     * and a trailing placeholder when there are exactly three words; for example three indicative
     * words give four slots.
     */
    private void configureCzasownikL3(GrammarManager.GrammarResultResponse response) {
        configureDef(null);
        Items.ItemsBuilder items = Items.builder();
        // item() has already appended the placeholder; the built Items returned here is discarded.
        if (response.getTryb() == GrammarManager.Tryb.Rozkazujacy) {
            items.item(Item.NONE).build();
        }
        for (GrammarManager.Word word : response.getWords()) {
            items.item(Item.builder().image(getWhoDrawable(word)).text(word.getWord()).word(word).build());
        }
        if (response.getWords().size() == 3) {
            items.item(Item.NONE);
        }
        configure(items.build().getItems());
    }

    /**
     * Same as the adjective level-4 layout: one person-iconed slot per word.
     */
    private void configureCzasownikL4(GrammarManager.GrammarResultResponse response) {
        configureDef(null);
        Items.ItemsBuilder items = Items.builder();
        for (GrammarManager.Word word : response.getWords()) {
            items.item(Item.builder().image(getWhoDrawable(word)).text(word.getWord()).word(word).build());
        }
        configure(items.build().getItems());
    }

    /**
     * Identical slot order to the adjective level-2 layout.
     */
    private void configureRzeczownikL2(GrammarManager.GrammarResultResponse response) {
        final GrammarManager.Word singular = response.getSingular();
        final GrammarManager.Word plural = response.getPlural();

        configureDef(null);
        configure(Items.builder().item(Item.NONE).item(plural == null ? Item.NONE : Item.builder().image(R.drawable.liczba_mnoga).text(plural.getWord()).word(plural).build()).item(Item.NONE).item(singular == null ? Item.NONE : Item.builder().image(R.drawable.liczba_pojedyncza).text(singular.getWord()).word(singular).build()).build().getItems());
    }

    /**
     * Maps the word's person to an icon, with gender choosing a variant via pickForm; it returns
     * null when the word has no person, so configure hides the image and may show text instead.
     */
    private Integer getWhoDrawable(GrammarManager.Word word) {
        Integer kto = null;
        if (word.getKto() == null) {
            return null;
        }
        switch (word.getKto()) {
            case On:
                kto = pickForm(word.getMale(), R.drawable.on, R.drawable.on_meski, R.drawable.on);
                break;
            case Ona:
                kto = R.drawable.ona;
                break;
            case One:
                kto = pickForm(word.getMale(), R.drawable.one, R.drawable.oni, R.drawable.one);
                break;
            case Ono:
                kto = R.drawable.ono;
                break;
            case Ja:
                kto = pickForm(word.getMale(), R.drawable.ja, R.drawable.ja_meski, R.drawable.ja_damski);
                break;
            case My:
                kto = pickForm(word.getMale(), R.drawable.my, R.drawable.my_meski, R.drawable.my_damski);
                break;
            case Oni:
                kto = pickForm(word.getMale(), R.drawable.oni, R.drawable.oni, R.drawable.one);
                break;
            case Ktos:
                kto = pickForm(word.getMale(), R.drawable.on, R.drawable.on_meski, R.drawable.ona);
                break;
            case Ty:
                kto = pickForm(word.getMale(), R.drawable.ty, R.drawable.ty_meski, R.drawable.ty_damski);
                break;
            case Wy:
                kto = pickForm(word.getMale(), R.drawable.wy, R.drawable.wy_meski, R.drawable.wy_damski);
                break;
        }
        return kto;
    }

    /**
     * Chooses by a three-state gender flag: null gives the neutral form, true the male form and
     * false the female form; for example Ja with false gives ja_damski.
     */
    private Integer pickForm(Boolean male, int zeroForm, int maleForm, int femaleForm) {
        Integer kto;
        if (male != null) {
            if (male) {
                zeroForm = maleForm;
            } else {
                zeroForm = femaleForm;
            }
        }
        kto = zeroForm;
        return kto;
    }

    /**
     * One text-only slot per word; no images are set at this level.
     */
    private void configureRzeczownikL3(GrammarManager.GrammarResultResponse response) {
        configureDef(null);
        Items.ItemsBuilder items = Items.builder();
        for (GrammarManager.Word word : response.getWords()) {
            items.item(Item.builder().text(word.getWord()).word(word).build());
        }
        configure(items.build().getItems());
    }

    /**
     * The default button is shown only for a non-null word, but its tag is always refreshed, so a
     * stale Item from an earlier response does not remain on it.
     */
    private void configureDef(GrammarManager.Word word) {
        showDefault(word != null, Item.builder().word(word).build());
    }

    /**
     * Moves the highlight to the next visible slot, wrapping round, then records the time,
     * optionally speaks the word and remembers it as selectedItem.
     */
    private void doScanStep() {
        List<View> views = Lists.newArrayList();
        // Only slots "0" to "9" are scanned, so the default button never takes part; INVISIBLE
        // placeholders and removed slots are skipped.
        for (int i = 0; i < MAX_ITEMS; i++) {
            String idx = i + "";
            final GrammarFloatingActionMenu.Item item = actionMenu.getItem(idx);
            if (item == null) {
                continue;
            }
            View subActionItem = item.view;
            if (subActionItem.getVisibility() == View.VISIBLE) {
                views.add(subActionItem);
            }
        }
        log("found " + views.size() + " views");
        // If several views are selected the last one counts; if none is selected the index stays
        // -1 and the next step lands on 0.
        int currentIndex = -1;
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i).isSelected()) {
                currentIndex = i;
            }
        }
        log("last selected index " + currentIndex);
        // With three visible views and index 2 selected, this gives 3, which wraps to 0.
        currentIndex++;
        if (currentIndex >= views.size()) {
            currentIndex = 0;
        }
        log("current selected index " + currentIndex);
        Item currentItem = null;
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            // Clears the selection on every other view, so at most one stays highlighted.
            v.setSelected(i == currentIndex);
            if (v.isSelected()) {
                currentItem = (Item) v.findViewById(R.id.text).getTag();
            }
        }
        // Timestamp taken even when no item was found, so the next delay is still measured from
        // this step.
        lastSelectionTime = System.currentTimeMillis();
        if (currentItem != null) {
            if (vgEnabled) {
                log("voice scan, saying..");
                synthManager.say(currentItem.word.getWord(), false);
            } else {
                log("no voice scan, not saying");
            }
            selectedItem = currentItem;
        } else {
            log("this item is null");
        }
        views.clear();
    }

    final List<Item> currentItems = Lists.newArrayList();
    private final int MAX_ITEMS = 10;

    /**
     * Fills slots 0 to 9 from the list by position; a null entry or a position past the end
     * removes that slot, and NONE entries stay in place but invisible.
     */
    public void configure(List<Item> list) {
        // Resets the timing and the selection so a new configuration starts scanning after
        // MIN_DELAY with nothing highlighted.
        lastSelectionTime = 0;
        currentItems.clear();
        currentItems.addAll(list);
        selectedItem = null;

        // The Boolean tag marks a view that is already scaled; without it each configure would
        // shrink it by 0.7 again.
        if(!isTablet){
            ImageView none = (ImageView) actionMenu.getItem("-1").view.findViewById(R.id.none);
            if (none.getTag() == null) {
                ViewGroup.LayoutParams params = none.getLayoutParams();
                none.setLayoutParams(new LinearLayout.LayoutParams(((int) (params.width*factor)), (int) (params.height*factor)));
                none.setTag(Boolean.TRUE);
            }

        }

        for (int i = 0; i < MAX_ITEMS; i++) {
            String idx = i + "";
            Item item = null;
            if (i < list.size()) {
                item = list.get(i);
            }
            // Slots beyond the list size are removed from the menu rather than hidden.
            if (item == null) {
                actionMenu.removeItem(idx);
            } else {
                GrammarFloatingActionMenu.Item actionItem = actionMenu.getItem(idx);
                View view = actionItem.view;
                TextView richText = (TextView) view.findViewById(R.id.text);
                ImageView image = (ImageView) view.findViewById(R.id.image);
                View elems = view.findViewById(R.id.elems);
                if (item.image != null) {
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(item.image);
                    // Scaled once per view, for the same reason as the default image.
                    if (!isTablet && image.getTag() == null) {

                        ViewGroup.LayoutParams params = image.getLayoutParams();
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(((int) (params.width * factor)), (int) (params.height * factor));
                        image.setLayoutParams(params1);
                        image.setTag(Boolean.TRUE);
                    }
                } else {
                    image.setVisibility(View.GONE);
                }
                // Text is shown only when there is no image, so an item with both shows just the
                // icon.
                if (item.text != null && image.getVisibility() != View.VISIBLE) {
                    richText.setVisibility(View.VISIBLE);
                    richText.setText(item.text);
                    ViewGroup.LayoutParams params = richText.getLayoutParams();
                    // Width is sized to the measured text plus padding and 3 px; for example 80 px
                    // of text with 10 px padding on each side gives 103.
                    params.width = (int) (richText.getPaint().measureText(richText.getText().toString())) + richText.getPaddingLeft() + richText.getPaddingRight() + 3;

                    richText.setLayoutParams(params);
                    // The menu's stored width for this slot adds the tab dimension, plus the
                    // button size when the image is visible.
                    actionItem.width = (int) (params.width + elems.getContext().getResources().getDimension(R.dimen.tab) + (image.getVisibility() == View.VISIBLE ? elems.getContext().getResources().getDimension(R.dimen.grammar_button_size) : 0));
                } else {
                    richText.setVisibility(View.GONE);
                }
                // The Item is tagged on the text view even when that view is hidden, because the
                // click listener and doScanStep read it from there.
                richText.setTag(item);
                // INVISIBLE, not GONE, so placeholders still occupy their slot.
                view.setVisibility(item.isVisible() ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Key input counts only while scan mode and grammar scan are enabled and the scan manager is
     * running; only key-down events are handled.
     */
    public void handlePhysicalKeyEvent(KeyEvent event) {
        Timber.d("Event action: " + event.getAction());
        Timber.d("Event keycode: " + event.getKeyCode());
        int keyCode;
        int action= event.getAction();

        if(scanModeManager!=null&&scanModeManager.isEnabled()&&scanModeManager.isGrammarScanEnabled()){
            if(!scanModeManager.isRunning()){
                return;
            }
            switch (action) {
                case KeyEvent.ACTION_DOWN:
                    keyCode = event.getKeyCode();
                    switch (keyCode) {
                        // 66 is KEYCODE_ENTER, which confirms the highlighted word.
                        case 66:
                            onClick();
                            break;
                        // 4 is KEYCODE_BACK and 62 is KEYCODE_SPACE; both advance the highlight.
                        case 4:
                        case 62:
                            onBack();
                            break;
                    }
                    break;
            }
        }

    }

    /**
     * Advances one step by hand, in Manual mode only; in Auto mode the handler drives the steps.
     */
    public void onBack() {
        if(scanModeManager.getMode()== ScanModeManager.Mode.Manual){
            nextStep();
        }
    }

    /**
     * Confirms the current scan selection and does nothing until a scan step has selected
     * something; the scan manager is told about the user interaction first.
     */
    public void onClick() {
        if(selectedItem!=null) {
            scanModeManager.injectUserInteraction();
            onWordClicked(selectedItem,false);
            grammarScanRunning=false;
        }
    }

    /**
     * In Auto mode each manual step also re-arms the timed loop.
     */
    private void nextStep() {
        doScanStep();
        if(scanModeManager.getMode()== ScanModeManager.Mode.Auto){
            postScan();
        }
    }

    public void onCoverClicked() {
        onClick();
    }

    /**
     * Item highlighted by the last scan step, cleared by each configure.
     */
    private Item selectedItem;

    /**
     * Sets the tag the click listener reads as the default button's Item; tag is expected to be an
     * Item, because the click handler casts it.
     */
    public void showDefault(boolean visible, Object tag) {
        View view = actionMenu.getItem("-1").view;
        view.findViewById(R.id.text).setTag(tag);
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Immutable list of slot items, built fluently in slot order.
     */
    public static class Items {
        List<Item> items;

        Items(List<Item> items) {
            this.items = items;
        }

        public static ItemsBuilder builder() {
            return new ItemsBuilder();
        }

        public List<Item> getItems() {
            return this.items;
        }

        public static class ItemsBuilder {
            private ArrayList<Item> items;

            ItemsBuilder() {
            }

            /**
             * The backing list is created on the first add.
             */
            public ItemsBuilder item(Item item) {
                if (this.items == null) this.items = new ArrayList<Item>();
                this.items.add(item);
                return this;
            }

            /**
             * Rejects a null collection with NullPointerException, unlike item(), which accepts a
             * null entry, so configure then removes that slot.
             */
            public ItemsBuilder items(Collection<? extends Item> items) {
                if (items == null) {
                    throw new NullPointerException("items cannot be null");
                }
                if (this.items == null) this.items = new ArrayList<Item>();
                this.items.addAll(items);
                return this;
            }

            public ItemsBuilder clearItems() {
                if (this.items != null)
                    this.items.clear();

                return this;
            }

            /**
             * Copies into an unmodifiable list, so later changes to the builder do not reach items
             * that were already built.
             */
            public Items build() {
                List<Item> items;
                // Zero items give the shared empty list and one item a singleton list; otherwise
                // the builder's list is copied.
                switch (this.items == null ? 0 : this.items.size()) {
                    case 0:
                        items = Collections.emptyList();
                        break;
                    case 1:
                        items = Collections.singletonList(this.items.get(0));
                        break;
                    default:
                        items = Collections.unmodifiableList(new ArrayList<Item>(this.items));
                }

                return new Items(items);
            }

            public String toString() {
                return "GrammarMenu.Items.ItemsBuilder(items=" + this.items + ")";
            }
        }
    }




}
