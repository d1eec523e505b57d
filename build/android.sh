#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path and
# links the app's resources with theirs through aapt, which writes R for every package.
# Arguments: project dir, build dir, framework-res.apk.
set -euo pipefail
base=$1; target=$2; framework=$3
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
unpack() { # $1: folder of AARs, $2: where their classes go
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"
args=(); pkgs=()
for dir in "$target"/aar/main/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
# the stand-ins in stubs/ keep their own resources under the country picker's package
[ -d "$base/stubs/src/main/res" ] && { args+=(-S "$base/stubs/src/main/res"); pkgs+=(com.mukesh.countrypicker); }
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra" \
  -A "$base/src/main/assets" -S "$base/src/main/res" "${args[@]}"
