#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project root, after target/aars holds every AAR. Unzips each
# AAR's classes into target/classes (androidx.test's AARs into target/test-classes), links the
# manifest and src/main/res with every AAR's res/ through Debian's aapt, compiles the R.java it writes
# for each package, and tells Robolectric where the linked resources are.
set -eu
t=target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar $t/r
mkdir -p $t/aar $t/r $t/classes $t/test-classes/com/android/tools
res=() packages=()
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  out=$t/classes
  [[ $d == */monitor || $d == */espresso-idling-resource ]] && out=$t/test-classes
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  # aapt 1 reads <id name="x"/> as a bad value resource; give it the older <item type="id"/> form.
  # Debian's framework-res.apk (API 29) has no android:lStar (API 31): androidx.core's styleable gets an
  # attr of its own under the same R field name, ColorStateListItem_android_lStar, which no resource sets.
  find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item name="\1" type="id"\/>/g' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' {} +
done
IFS=: ; extra="${packages[*]}"; unset IFS
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I $fw -J $t/r -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/r -name R.java)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.example.mw
PROPS
