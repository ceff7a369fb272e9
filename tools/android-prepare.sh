#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of the AAR dependencies on the class path
# (Maven puts no AAR there) and makes R and the resource file with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# Remove what an earlier run extracted, so that a dropped dependency does not linger.
for d in main test; do
  out=$T/classes; [ $d = test ] && out=$T/test-classes
  if [ -d $T/aar-classes-$d ]; then
    (cd $T/aar-classes-$d && find . -type f) | (cd $out 2>/dev/null && xargs -r rm -f) || true
  fi
done
rm -rf $T/aar $T/aar-classes-main $T/aar-classes-test $T/generated-sources/r $T/generated-test-resources
mkdir -p $T/aar $T/aar-classes-main $T/aar-classes-test $T/classes $T/test-classes \
  $T/generated-sources/r $T/generated-test-resources/com/android/tools

runtime=$(tr ':' '\n' < $T/aar-runtime.txt | sed '/^$/d')
all=$(tr ':' '\n' < $T/aar-test.txt | sed '/^$/d')
resdirs=()
packages=()
for aar in $all; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  dest=$T/aar-classes-test
  if grep -qxF "$aar" <<<"$runtime"; then dest=$T/aar-classes-main; fi
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd $dest && jar xf "$(realpath "../../$j" 2>/dev/null || realpath "$OLDPWD/$j")")
  done
  rm -rf "$dest/META-INF"
  if [[ $name == support-compat-* ]]; then
    # The old support library's resources repeat androidx core's with older attribute formats:
    # its R is made from the same resources instead.
    packages+=(android.support.compat)
  elif [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 rejects some newer resource forms: rewrite them in the unpacked copy.
    find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
    python3 tools/aapt-fix.py "$dir/res"
    resdirs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  fi
done
cp -r $T/aar-classes-main/. $T/classes/
cp -r $T/aar-classes-test/. $T/test-classes/

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I $FRAMEWORK -S src/main/res "${resdirs[@]}" \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_ 2>&1 \
  | grep -v 'Invalid ID 0x00000000\|nothing matches overlay file\|^$' || true
[ -f $T/resources.ap_ ] || { echo "aapt failed" >&2; exit 1; }
# The app keeps its own hand-written Manifest class.
rm -f $T/generated-sources/r/online/calvinix/app/Manifest.java

cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_resource_apk=$(realpath $T/resources.ap_)
android_custom_package=online.calvinix.app
PROPS
