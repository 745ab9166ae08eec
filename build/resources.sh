#!/usr/bin/env bash
# The build's resource step (Maven's generate-sources phase, through exec-maven-plugin):
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aars: its classes into target/classes,
#     its res/ into target/aar/<name>/res, mended where Debian's aapt v1 refuses it;
#  2. runs aapt v1 against Debian's framework-res.apk to make R.java for the app and for each library package,
#     and target/resources.ap_ (resources and assets) that Robolectric loads;
#  3. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=target
fw=/usr/share/android-framework-res/framework-res.apk
pkg=com.rentelio.veldavel

# 1. AARs
mkdir -p $t/aar $t/classes
if [ ! -f $t/aar/.stamp ] || [ -n "$(find $t/aars -newer $t/aar/.stamp -name '*.aar')" ]; then
  rm -rf $t/aar && mkdir -p $t/aar
  for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    mkdir -p "$d" && unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d $t/classes
    done
    [ -d "$d/res" ] || continue
    # aapt v1 knows the framework of API 29: drop folders for later releases.
    find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9])(-.*)?$' -exec rm -rf {} +
    find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)">\s*</id>#<item type="id" name="\1"/>#g' \
      -e '/name="android:[A-Za-z]+"/s# format="[^"]*"##' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
      -e 's#android:lStar="[^"]*"##g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
  done
  touch $t/aar/.stamp
fi

# Every @+id of the app's and the libraries' layouts, declared up front so that forward @id references resolve.
ids=$t/generated-res/values
mkdir -p $ids
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res $t/aar/*/res 2>/dev/null | sed 's#@+id/##' | sort -u |
    sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > $ids/ids.xml

# 2. aapt: the app's res first (the first -S wins), then each library's.
libres=() extra=()
for d in $t/aar/*/; do
  [ -d "$d/res" ] && libres+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | sed -E 's/package="(.*)"/\1/')
    # androidx.recyclerview keeps its R in src/main/java with fixed ids (src/main/res/values/public.xml).
    [ "$p" != androidx.recyclerview ] && extra+=("$p")
  fi
done
extra_list=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $t/generated-sources/r && mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res -S $t/generated-res "${libres[@]}" "${assets[@]}" \
  -I $fw --custom-package $pkg --extra-packages "$extra_list" \
  -J $t/generated-sources/r -F $t/resources.ap_

# 3. Robolectric's view of the build.
cfg=$t/test-classes/com/android/tools
mkdir -p $cfg
cat > $cfg/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=$pkg
EOF

