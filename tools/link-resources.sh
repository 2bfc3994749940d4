#!/usr/bin/env bash
# Run by the build (pom.xml, generate-sources) once Maven has copied every library AAR to target/aars.
# Debian's aapt links the app's res/ with the AARs' res/ into target/resources.ap_ and writes the R classes
# of the app and of each AAR that has resources; the AARs' classes go into one jar, target/aars.jar, for
# javac and the tests; and Robolectric is told where the manifest and the resources are.
set -e
cd "$(dirname "$0")/.."
target=$PWD/target
aars=$target/aars

for aar in "$aars"/*.aar; do
    rm -rf "${aar%.aar}"
    mkdir -p "${aar%.aar}"
    (cd "${aar%.aar}" && jar xf "$aar")
done

# aapt 1 reads no short <id name="x"/> form
sed -i 's/<id name=/<item type="id" name=/g' "$aars"/*/res/values*/*.xml

res=()
packages=()
for aar in "$aars"/*/; do
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    [ -s "$aar/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"

rm -rf "$target/aar-classes"
mkdir -p "$target/aar-classes"
for jar in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/aar-classes" && jar xf "$jar")
done
rm -rf "$target/aar-classes/META-INF"
jar cf "$target/aars.jar" -C "$target/aar-classes" .

mkdir -p "$target/test-config/com/android/tools"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dravitro.ilank.a4sporttr
PROPS
