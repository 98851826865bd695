#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see pom.xml):
# - puts each AAR's classes.jar (and libs/*.jar) into target/classes, or target/test-classes for
#   the test AARs, so that javac and Robolectric see them;
# - links the app's res/ and assets/ with every library's res/ using Debian's aapt (v1) into
#   target/android/resources.ap_, the binary resources that Robolectric loads;
# - writes R for form.fibs.client, and for form.fibs.client.loan and each library package a small
#   R whose nested classes extend the app's;
# - writes com/android/tools/test_config.properties for Robolectric.
# aapt v1 does not read some of today's AAR resource syntax: the unpacked copies are rewritten.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
top=$(pwd)
out=target/android
gen=target/generated-sources/r
rm -rf "$out" "$gen"
mkdir -p "$out/res" "$gen" target/classes target/test-classes/com/android/tools

# attributes that the API 29 framework knows; styleables naming any other android: attribute
# get it renamed (the library code reads R.styleable.X_android_Y either way)
aapt dump resources "$framework" | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' \
    | sort -u > "$out/framework-attrs.txt"

libres=()
packages=(form.fibs.client.loan)
for scope in main test; do
    classes=target/classes
    [ "$scope" = test ] && classes=target/test-classes
    for aar in target/aar/$scope/*.aar; do
        name=$(basename "$aar" .aar)
        dir=$out/aar/$name
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        [ "$scope" = test ] && continue
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
        if [ -d "$dir/res" ]; then
            find "$dir/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v([3-9][0-9]|[1-9][0-9]{2})' -exec rm -rf {} +
            libres+=(-S "$dir/res")
        fi
    done
done

# macros, collected from every library, are inlined where they are used
find "$out/aar" -path '*/res/values*/*.xml' -exec cat {} + \
    | perl -ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' > "$out/macros.tsv"
: > "$out/renamed-attrs.txt"

find "$out/aar" -path '*/res/*' -name '*.xml' -print0 | xargs -0 perl -i -pe '
    BEGIN {
        open(my $m, "<", "'"$out"'/macros.tsv"); while (<$m>) { chomp; my ($k, $v) = split /\t/; $macro{$k} = $v }
        open(my $a, "<", "'"$out"'/framework-attrs.txt"); while (<$a>) { chomp; $known{$_} = 1 }
        open($renamed, ">>", "'"$out"'/renamed-attrs.txt");
        sub renamed { print $renamed "$_[0]\n"; return "<attr name=\"android_$_[0]\"$_[1]" }
    }
    my $values = $ARGV =~ m{/res/values[^/]*/};
    if ($values) {
        s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<id name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
        s{<macro name="[^"]+">[^<]*</macro>}{}g;
        s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g;
        s{<attr format="[^"]*"\s+(name="android:)}{<attr $1}g;
        s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;
        s{<attr name="android:(\w+)"(\s*/>)}{$known{$1} ? "<attr name=\"android:$1\"$2" : renamed($1, $2)}ge;
    } else {
        s{"\@id/}{"\@+id/}g;
    }
    s{\@macro/([\w.]+)}{$macro{$1}}g;
'

# each renamed attribute is declared once, so that the styleables that name it link
mkdir -p "$out/renamed/res/values"
{
    echo '<resources>'
    sort -u "$out/renamed-attrs.txt" | sed 's/.*/    <attr name="android_&" format="reference|float|color|dimension|string|integer|boolean" \/>/'
    echo '</resources>'
} > "$out/renamed/res/values/attrs.xml"
libres+=(-S "$out/renamed/res")

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" -A src/main/assets \
    -I "$framework" -J "$gen" --output-text-symbols "$out" -F "$out/resources.ap_"

# the app's R: nested classes open to extension; every other package's R extends them
appr=$gen/form/fibs/client/R.java
sed -i 's/public static final class /public static class /' "$appr"
kinds=$(sed -n 's/.*public static class \([a-z_]*\) .*/\1/p' "$appr")
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
    [ "$pkg" = form.fibs.client ] && continue
    dir=$gen/${pkg//.//}
    mkdir -p "$dir"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for kind in $kinds; do
            echo "    public static final class $kind extends form.fibs.client.R.$kind {}"
        done
        echo "}"
    } > "$dir/R.java"
done

cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$out/resources.ap_
android_custom_package=form.fibs.client
EOF
