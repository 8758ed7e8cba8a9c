package pl.telraria.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import pl.telraria.app.BuildConfig;
import pl.telraria.app.R;
import pl.telraria.manager.AppUpdateManager;
import pl.telraria.manager.MonthlySynchroManager;
import pl.telraria.manager.PreferencesManager_;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.ToastUtils;

import timber.log.Timber;

/**
 * Fills the about screen. It shows the version, with an update link when a newer version exists,
 * the changelog and licence links, the licence holder's name and the build date. It also shows an
 * optional subscription expiry and a CODE_128 barcode plus text of UDI_DI followed by the version
 * name. setup and setupToolbar expect the view fields and managers to be set beforehand, which the
 * subclass does once the view exists. The update action is chosen from the installer source
 * reported by appUpdateManager.
 */
public class AboutSettingsFragment extends BaseFragment  {
    protected String title;
    protected Toolbar toolbar;
    protected TextView info,license,date;
    protected TextView seeHistory,seeLicenses,textView4,textView5;
    protected TextView udi,expiration;
    protected ImageView barCode;


    /**
     * Set in setup before the click listener that calls it is attached, so the listener never sees
     * it unset.
     */
    private AppUpdateManager.UpdateProvider updateProvider;

    protected AppUpdateManager appUpdateManager;
    protected ToastUtils toastUtils;
    protected MonthlySynchroManager monthlyManager;
    protected AndroidUtils androidUtils;
    protected PreferencesManager_ preferencesManager;
    protected EventBus bus;


    public void setUpdateProvider(AppUpdateManager.UpdateProvider updateProvider) {
        this.updateProvider = updateProvider;
    }

    /**
     * Opens the library's open source licence list, with the see_licenses string as its title.
     */
    protected void seeLicenses() {
        Intent intent = new Intent(getContext(), OssLicensesMenuActivity.class);
        startActivity(intent);
        OssLicensesMenuActivity.setActivityTitle(getString(R.string.see_licenses));
    }


    /**
     * Falls back to the unregistered_license string when no display name is stored.
     */
    public String getUserName() {
        return preferencesManager.displayName().getOr(getString(R.string.unregistered_license));
    }

    /**
     * Event carrying a raw resource entry name; seeHistory posts one on bus for whichever
     * subscriber displays the text.
     */
    public class ShowTxtRequest {
        public String getName() {
            return name;
        }

        String name;

        ShowTxtRequest(String name) {
            this.name = name;
        }
    }


    protected void seeHistory() {
        // Passes the entry name of the releasenotes raw resource, not its numeric id or its
        // content.
        bus.post(new ShowTxtRequest(getResources().getResourceEntryName(R.raw.releasenotes)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Landscape gets the about_big layout; otherwise the about layout is used.
        int layout = androidUtils.isLandscape()? R.layout.about_big: R.layout.about;
        return inflater.inflate(layout, container, false);
    }

    protected void setup() {
        // The installer source value returned here selects which update action getUpdateProvider
        // builds.
        int IS = appUpdateManager.getInstallerSource(getContext().getPackageManager(), getContext().getPackageName());
        setUpdateProvider(getUpdateProvider(IS));
        Drawable[] drawables = info.getCompoundDrawablesRelative();
        String ver = BuildConfig.VERSION_NAME;
        // When up to date, the indicator drawables are hidden and the paint flags are replaced by
        // anti-aliasing alone, which also drops any underline. Otherwise the label gets the update
        // text, is underlined, and a click runs the provider's action.
        if (appUpdateManager.isTheLatestVersion()) {
            showHideUpdIndicator(drawables, false);
            info.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
        } else {
            ver += "  >>>  " + getString(R.string.sett_update_button);
            info.setOnClickListener(v -> updateProvider.actionUpdate());
            showHideUpdIndicator(drawables, true);
            info.setPaintFlags(info.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        info.setText(ver);
        seeHistory.setText(getString(R.string.see_changelog));
        seeHistory.setPaintFlags(seeHistory.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        seeLicenses.setText(getString(R.string.see_licenses));
        seeLicenses.setPaintFlags(seeLicenses.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        license.setText(getUserName());
        date.setText(BuildConfig.VERSION_DATE);
        // The expiry line appears only when the monthly manager has a date, and GONE keeps it from
        // taking space otherwise.
        if(monthlyManager.hasExpirationDate()) {
            expiration.setVisibility(View.VISIBLE);
            expiration.setText(getString(R.string.sub_end_expiration,monthlyManager.getExpirationDate()));
        } else {
            expiration.setVisibility(View.GONE);
        }


        // A WriterException leaves bitmap null, so the image view keeps its previous content while
        // the udi text below is still set.
        Bitmap bitmap = null;
        try {
            String data = BuildConfig.UDI_DI + BuildConfig.VERSION_NAME;
            // A barcode of 700 by 70 pixels is requested.
            bitmap = createBarcodeImage(data, 700, 70);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (bitmap!=null) {
            barCode.setImageBitmap(bitmap);
        }
        udi.setText(BuildConfig.UDI_DI + BuildConfig.VERSION_NAME);
    }

    protected void setupToolbar() {
        // The inflated layout may have no toolbar, in which case there is nothing to set up.
        if(toolbar == null) return;
        // The title and back navigation are shown only when isBig() is false and a title argument
        // was given; otherwise the toolbar is hidden.
        if(!isBig() && title!=null) {
            toolbar.setTitle(title);
            toolbar.setNavigationOnClickListener(v -> {
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            });
        } else {
            toolbar.setVisibility(View.GONE);
        }

    }

    /**
     * Turns the encoded matrix into an opaque black-and-white bitmap. Each set module becomes
     * 0xff000000 and each clear one 0xffffffff, stored row by row at index y*width+x, so setPixels
     * with stride width copies it in order. Width and height come from the matrix, not from the
     * arguments.
     */
    public Bitmap createBarcodeImage(String contents, int barcodeWidth, int barcodeHeight) throws WriterException {

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix bitMatrix = multiFormatWriter.encode(contents, BarcodeFormat.CODE_128, barcodeWidth, barcodeHeight);
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (bitMatrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }

        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.setPixels(pixels, 0, width, 0, 0, width, height);
        return b;
    }

    /**
     * Values 1 and 2 give an action that does nothing. Values 3 and 4 open a download page in a
     * browser unless IVONA_TTS is set. Any other value shows an info dialog only when IVONA_TTS is
     * set, and otherwise does nothing.
     */
    public AppUpdateManager.UpdateProvider getUpdateProvider(int IS) {
        Timber.d("IS: "+IS);
        switch (IS) {
            case 1:
                return () -> {};
            case 2:
                return () -> {};
            case 3:
            case 4:
                return () -> {
                    if(BuildConfig.IVONA_TTS) return;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://app-vendor.example/do_pobrania/pobierz_oprogramowanie_2_0"));
                    startActivity(browserIntent);
                };
            default:
                return () ->{
                    if(BuildConfig.IVONA_TTS)
                        toastUtils.showInfoDialog(getContext(),getString(R.string.app_update_ivona_info_text));
                };
        }
    }

    /**
     * Alpha 255 shows a drawable and 0 hides it; unused compound drawable slots are null and are
     * skipped.
     */
    private void showHideUpdIndicator(Drawable[] drawables2, boolean show) {
        for (Drawable dr : drawables2) {
            if(dr!=null)
                dr.setAlpha((show)?255:0);
        }
    }
}
