package pl.telraria.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.telraria.mowik2.mwk2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pl";
  public static final String LANG_CODE = "PL";
  public static final boolean RELEASE = false;
  public static final boolean UAT = true;
  public static final boolean PLAY_LICENSING = false;
  public static final String TEST_LICENSE = "";
  public static final boolean IVONA_TTS = false;
  public static final boolean NATIVE_TTS = true;
  public static final boolean SYNCHRO_FORCED = true;
  public static final int VERSION_CODE = 260;
  public static final String VERSION_NAME = "2.4.20";
  public static final String UDI_DI = "(01)590722240934(10)";
  public static final boolean PL = true;
  public static final String VERSION_DATE = "17.12.2025";
}
