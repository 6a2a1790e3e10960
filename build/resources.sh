#!/usr/bin/env bash
# Run by Maven (generate-sources): compiles the app's and the libraries' resources with Debian's aapt2,
# links them into target/resources.ap_ (the resource package Robolectric reads) keeping the ids that the
# committed R.java files give, unpacks the libraries' classes into target/classes and compiles the R
# classes of their packages there. Needs Debian's aapt and android-framework-res.
set -euo pipefail
T=target
PKG=com.weldaza.igodepo_f_native
rm -rf $T/aar $T/gen && mkdir -p $T/aar $T/gen $T/classes
overlays=() packages=()
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    # Folders for API 30 and up name framework resources that Debian's framework-res.apk lacks.
    unzip -q -o "$aar" -d "$d" -x 'res/*-v3[0-9]/*'
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    if [ -d "$d/res" ]; then aapt2 compile --dir "$d/res" -o "$d/res.zip"; overlays+=(-R "$d/res.zip"); fi
    [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt2 compile --dir src/main/res -o $T/app-res.zip
# The newer framework's android:lStar, which core's ColorStateListItem names (see stubs/lstar).
aapt package -f -x -M stubs/lstar/AndroidManifest.xml -S stubs/lstar/res -F $T/lstar.apk
# Every id of the committed R classes, styleables aside. A style's dots are underscores there: the app's
# own theme has one dot after its first word (Theme.Igodepo_F_Native), the libraries' styles have only dots.
awk -v p=$PKG '/static final class/ { t = $5 }
    /static int [A-Za-z0-9_]+ = 0x/ && t != "styleable" {
        n = $4; id = $6; sub(";", "", id)
        if (t == "style") { if (FILENAME ~ /androidx/) gsub("_", ".", n); else sub("_", ".", n) }
        print p ":" t "/" n " = " id
    }' src/main/java/$(echo $PKG | tr . /)/R.java src/main/java/androidx/fragment/R.java > $T/stable-ids.txt
aapt2 link -I /usr/share/android-framework-res/framework-res.apk -I $T/lstar.apk \
    --manifest src/main/AndroidManifest.xml --stable-ids $T/stable-ids.txt --auto-add-overlay \
    "${overlays[@]}" -R $T/app-res.zip -o $T/resources.ap_ \
    --java $T/gen --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The committed R.java files are the R classes of these two packages.
rm -rf $T/gen/$(echo $PKG | tr . /) $T/gen/androidx/fragment
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
