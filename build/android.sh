#!/usr/bin/env bash
# The Android part of the Maven build (run by maven-antrun-plugin at generate-sources):
# puts each AAR's classes.jar and libs/*.jar into target/classes, runs Debian's aapt over the
# app's res/ and the AARs' res/ to write R for the app, every AAR package and carbon, and writes
# the resource package and test_config.properties that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aars $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/lib-res $T/assets

for f in $T/aar-files/*.aar; do
  d=$T/aars/$(basename "$f" .aar)
  [ -d "$d" ] && [ "$d" -nt "$f" ] || { rm -rf "$d"; unzip -qo "$f" -d "$d"; }
done

packages=(carbon)
res_args=(-S src/main/res)
for aar in $T/aars/*/; do
  name=$(basename "$aar")
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $T/classes
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
  pkg=$([ -f "$aar/AndroidManifest.xml" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1 || true)
  [ -n "$pkg" ] && packages+=("$pkg")
  # the support library's res repeats AppCompat's under the same names: its R comes from AppCompat's
  if [[ $name != com.android.support.* ]] && [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    rm -rf "$T/lib-res/$name"
    cp -r "$aar/res" "$T/lib-res/$name"
    res_args+=(-S "$T/lib-res/$name")
  fi
done
python3 build/lib_res.py $T/lib-res/*

# assets: the app's own, then those the build takes from served packages
rm -rf $T/assets && mkdir -p $T/assets
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
# the grammar's dictionaries (LanguageTool's Polish synthesiser and tag list) and Debian's hunspell-pl
unzip -qjo $T/dictionaries/language-pl.jar 'org/languagetool/resource/pl/polish_synth.*' \
  org/languagetool/resource/pl/polish_tags.txt -d $T/assets
cp /usr/share/hunspell/pl_PL.aff $T/assets/Polish.aff.txt
cp /usr/share/hunspell/pl_PL.dic $T/assets/Polish.dic.txt

# the JNI library that grammar/Hunspell loads, over Debian's libhunspell (tests find it on java.library.path)
mkdir -p $T/native
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/hunspell-jni/hunspell_jni.c \
  -lhunspell-1.7 -o $T/native/libhunspell-jni.so

rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A $T/assets \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_
# Every other package's R is the app's: its nested classes extend the app's (static fields are
# found through the superclass), instead of one full copy of R per package.
app_r=$T/generated-sources/r/pl/telraria/app/R.java
sed -i 's/public static final class/public static class/' $app_r
kinds=$(grep -oP 'public static class \K\w+' $app_r)
for pkg in $(printf '%s\n' "${packages[@]}" | grep -vx 'pl.telraria.app' | sort -u); do
  dir=$T/generated-sources/r/${pkg//.//}
  mkdir -p "$dir"
  { echo "package $pkg;"; echo "public final class R {"
    for k in $kinds; do echo "  public static final class $k extends pl.telraria.app.R.$k {}"; done
    echo "}"; } > "$dir/R.java"
done

root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/$T/assets
android_resource_apk=$root/$T/resources.ap_
android_custom_package=pl.telraria.app
EOF
