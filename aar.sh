#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar (classes into
# target/aar-classes, resources made readable for aapt v1), then makes R and the resource apk with aapt
# and tells Robolectric where they are.
set -euo pipefail
t=target
rm -rf $t/aar-classes $t/aar-res $t/generated-sources/r
mkdir -p $t/aar-classes $t/aar-res $t/generated-sources/r $t/test-classes/com/android/tools
packages=com.arena.livescorecard
resources=()
for aar in $t/aar/*.aar; do
  dir=$t/aar-res/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $t/aar-classes
  done
  packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ]; then
    # aapt v1 reads no aapt2-era syntax: <id name>, format= on android: attributes, forward @id/ references.
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    resources+=(-S "$dir/res")
  fi
done
# The example host's merged manifest: the library's, with the example's application and activity.
sed 's#<application>#<application android:name=".example.ExampleApplication" android:theme="@style/Theme.MaterialComponents.Light.NoActionBar">\
        <activity android:name=".example.ExampleActivity" />#' src/main/AndroidManifest.xml > $t/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $t/AndroidManifest.xml -S src/main/res -S stubs/res -S example/res \
  "${resources[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$packages" -F $t/resources.apk
# Robolectric reads the merged manifest and the resource apk from here.
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/$t/AndroidManifest.xml" "$PWD/$t/resources.apk" \
  > $t/test-classes/com/android/tools/test_config.properties
