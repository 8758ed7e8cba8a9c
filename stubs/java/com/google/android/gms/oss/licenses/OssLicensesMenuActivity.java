// Stand-in for OssLicensesMenuActivity (com.google.android.gms:play-services-oss-licenses, not
// served here): a plain activity that lists the libraries the app ships with their licences.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * This stub shows a fixed list of rows, each with a library name above its licence, in a plain
 * ListView, and tapping a row does nothing. The Play services activity instead builds its list
 * from licence data that the oss-licenses plugin generates at build time, and opens the licence
 * text of the chosen library.
 */
public class OssLicensesMenuActivity extends Activity {

    private static final String APACHE_2 = "Apache License 2.0, https://www.apache.org/licenses/LICENSE-2.0";
    private static final String ANDROID_SDK = "Android Software Development Kit License, https://developer.android.com/studio/terms";

    /** Library and licence, as the libraries' POM files state them. */
    private static final String[][] LICENSES = {
            {"AndroidX (activity, appcompat, core, fragment, lifecycle, recyclerview, room, work, …)", APACHE_2},
            {"Android Support Library 27", APACHE_2},
            {"Jetpack Compose, Material 3", APACHE_2},
            {"Material Components for Android", APACHE_2},
            {"Kotlin Standard Library, kotlinx.coroutines", APACHE_2},
            {"Firebase Crashlytics, Google Data Transport", APACHE_2},
            {"Firebase Analytics, Google Play services", ANDROID_SDK},
            {"Advanced RecyclerView", APACHE_2},
            {"AndroidAnnotations API", APACHE_2},
            {"android-pdf-viewer, pdfium-android", APACHE_2},
            {"Apache Commons IO, Codec, Lang", APACHE_2},
            {"CircularFloatingActionMenu", "MIT License, https://opensource.org/licenses/MIT"},
            {"completely", APACHE_2},
            {"EventBus", APACHE_2},
            {"Glide", "BSD License, MIT License and Apache License 2.0, https://github.com/bumptech/glide/blob/master/LICENSE"},
            {"Gson", APACHE_2},
            {"Guava", APACHE_2},
            {"Material Dialogs", APACHE_2},
            {"MaterialProgressBar", APACHE_2},
            {"Morfologik (stemming, FSA, Polish dictionary)", "BSD License, https://github.com/morfologik/morfologik-stemming/blob/master/LICENSE.txt"},
            {"OkHttp, Okio", APACHE_2},
            {"OpenPDF", "GNU LGPL 2.1 or Mozilla Public License 2.0, https://github.com/LibrePDF/OpenPDF"},
            {"Parceler", APACHE_2},
            {"Picasso", APACHE_2},
            {"Retrofit", APACHE_2},
            {"ThreeTen backport", "BSD 3-Clause License, https://github.com/ThreeTen/threetenbp/blob/main/LICENSE.txt"},
            {"Timber", APACHE_2},
            {"ZXing", APACHE_2},
    };

    private static String activityTitle;

    /** Title of the activity started next. */
    public static void setActivityTitle(String title) {
        activityTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activityTitle != null) {
            setTitle(activityTitle);
        }
        String[] rows = new String[LICENSES.length];
        for (int i = 0; i < LICENSES.length; i++) {
            rows[i] = LICENSES[i][0] + "\n" + LICENSES[i][1];
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
