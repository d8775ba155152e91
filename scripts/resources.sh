#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes on the class path (target/classes), compiles the
# resources with Debian's aapt (v1) and writes the R classes of the app and of every library package.
set -eu
base=$1
t=$base/target
aars=$t/aars
x=$t/aar
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$x" "$t/generated-sources/r" "$t/aapt-symbols"
mkdir -p "$x" "$t/classes" "$t/generated-sources/r" "$t/aapt-symbols"

res_args=()
for aar in "$aars"/*.aar; do
  d=$x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$t/classes"; fi
  done
  rm -f "$t"/classes/META-INF/MANIFEST.MF "$t"/classes/META-INF/*.SF "$t"/classes/META-INF/*.RSA "$t"/classes/META-INF/*.DSA
  if [ -d "$d/res" ]; then
    # aapt v1 cannot read some aapt2-only syntax: rewrite the unpacked copies.
    rm -rf "$d"/res/*-v3[0-9]* "$d"/res/*-v[4-9][0-9]*
    grep -rlZ '<aapt:attr' "$d/res" | xargs -0r -I{} sh -c 'echo "<shape xmlns:android=\"http://schemas.android.com/apk/res/android\"/>" > "{}"'
    find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
    find "$d/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0r sed -i -e 's#"@id/#"@+id/#g'
    res_args+=(-S "$d/res")
  fi
done

aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  -I "$framework" --extra-packages ru.lorvimex.tds.sdk \
  -J "$t/generated-sources/r" --output-text-symbols "$t/aapt-symbols" -F "$t/resources.ap_"

# Each library's classes read their own <package>.R: its symbols, with the ids aapt gave them.
for d in "$x"/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  out=$t/generated-sources/r/${pkg//.//}
  mkdir -p "$out"
  awk -v pkg="$pkg" '
    FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); decl[$2 " " $3] = $1 " " $3 " = " v; next }
    ($2 " " $3) in decl { body[$2] = body[$2] "\n    public static " decl[$2 " " $3] ";" }
    END {
      print "package " pkg ";\npublic final class R {"
      for (type in body) print "  public static final class " type " {" body[type] "\n  }"
      print "}"
    }' "$t/aapt-symbols/R.txt" "$d/R.txt" > "$out/R.java"
done
