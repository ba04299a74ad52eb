#!/usr/bin/env bash
# Builds the system-server parts' resources with aapt: every part's src/main/res (002_com, an app, has
# its own) goes in together, so each part's R class and the start's resource apk agree on the ids.
#   res.sh r DIR PACKAGE[:PACKAGE...]  writes R.java for each package under DIR
#   res.sh apk FILE                    writes the resource apk that the start's Robolectric runs load
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
res=()
for d in "$root"/0*/src/main/res; do
    case $d in */002_com/*) ;; *) [ -d "$d" ] && res+=(-S "$d") ;; esac
done
aapt=(aapt package -f --auto-add-overlay -M "$root/start/src/main/AndroidManifest.xml"
      -I /usr/share/android-framework-res/framework-res.apk "${res[@]}")
case $1 in
    r)
        mkdir -p "$2"
        "${aapt[@]}" -m -J "$2" --custom-package "${3%%:*}" --extra-packages "$3" ;;
    apk)
        mkdir -p "$(dirname "$2")"
        "${aapt[@]}" -F "$2" ;;
esac
