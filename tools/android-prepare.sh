#!/usr/bin/env bash
# Run by maven-antrun-plugin at generate-sources. Usage: android-prepare.sh <basedir> <builddir>
#  1. unpacks each AAR of target/aars.classpath (Maven's resolution order) into target/aars/NN-name/
#  2. extracts its classes.jar + libs/*.jar into target/classes; test-only AARs (target/test-aars.classpath)
#     into target/test-classes
#  3. Debian aapt v1: app res + every AAR's res -> target/generated-sources/r (R for the app and for each
#     library package) + target/resources.ap_ (what Robolectric loads, via test_config.properties)
set -euo pipefail
base=${1:?basedir}; build=${2:?builddir}
aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$aapt" >/dev/null || { echo "aapt missing: apt-get install aapt" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip missing: apt-get install unzip" >&2; exit 1; }

# unzip: exit 1 = warnings, 11 = nothing matched; "caution: excluded filename not matched" is noise
unz() {
  local rc=0
  unzip -qq -o "$@" 2> >(grep -v 'caution: \(excluded \)\?filename not matched' >&2) || rc=$?
  [ $rc -eq 0 ] || [ $rc -eq 1 ] || [ $rc -eq 11 ] || { echo "unzip $* failed: $rc" >&2; exit 1; }
}
# build-classpath writes one ':'-separated line with no final newline (a bare `read` loop drops the last AAR)
list() { [ -s "$1" ] || return 0; { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

manifest="$base/src/main/AndroidManifest.xml"
app_pkg=$(pkg_of "$manifest")
rm -rf "$build/aars" "$build/generated-sources/r"
mkdir -p "$build/aars" "$build/classes" "$build/test-classes" "$build/generated-sources/r"
args=(package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" -I "$framework"
      -J "$build/generated-sources/r" -F "$build/resources.ap_" -S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
extra=()
i=0
while IFS= read -r aar; do
  i=$((i + 1)); dir="$build/aars/$(printf '%02d' $i)-$(basename "$aar" .aar)"
  unz "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unz "$jar" -x 'META-INF/*' -d "$build/classes"; fi
  done
  # first -S wins: app res, then libraries in resolution order
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then args+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then args+=(-A "$dir/assets"); fi
  pkg=$(pkg_of "$dir/AndroidManifest.xml")
  if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ]; then extra+=("$pkg"); fi
done < <(list "$build/aars.classpath")

tmp=$(mktemp -d)
while IFS= read -r aar; do
  rm -rf "${tmp:?}"/*; unz "$aar" 'classes.jar' 'libs/*' -d "$tmp"
  for jar in "$tmp/classes.jar" "$tmp"/libs/*.jar; do
    if [ -f "$jar" ]; then unz "$jar" -x 'META-INF/*' -d "$build/test-classes"; fi
  done
done < <(list "$build/test-aars.classpath")
rm -rf "$tmp"

pkgs=""
if [ ${#extra[@]} -gt 0 ]; then
  pkgs=$(printf '%s\n' "${extra[@]}" | awk '!seen[$0]++' | paste -sd: -)
  args+=(--extra-packages "$pkgs")
fi
printf '%q ' "$aapt" "${args[@]}" > "$build/aapt-command.txt"; echo >> "$build/aapt-command.txt"
"$aapt" "${args[@]}"
echo "android-prepare: $i AARs, R for $app_pkg + $(tr ':' '\n' <<< "$pkgs" | grep -c .) library packages"
