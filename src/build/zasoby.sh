#!/usr/bin/env bash
# Krok zasobów budowy: rozpakowuje AAR-y na class path (target/classes) i robi R przez aapt2
# z zasobów aplikacji i bibliotek, linkując z framework-res.apk Debiana.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-x $T/flat $T/generated-sources/r

pakiety=()
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar)
  d=$T/aar-x/$n
  if [ ! -f "$d/.gotowe" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      rm -rf "$d"/res/*-v3[0-9]*
      # makra materiala: @macro/x -> wartość, same deklaracje znikają
      for v in "$d"/res/values/values.xml; do
        [ -f "$v" ] || continue
        python3 - "$d/res" "$v" <<'PY'
import os, re, sys
res, v = sys.argv[1], sys.argv[2]
t = open(v, encoding='utf-8').read()
makra = dict(re.findall(r'<macro name="([^"]*)">([^<]*)</macro>', t))
if makra:
    open(v, 'w', encoding='utf-8').write(re.sub(r'\s*<macro name="[^"]*">[^<]*</macro>', '', t))
    for kat, _, pliki in os.walk(res):
        for f in pliki:
            f = os.path.join(kat, f)
            try: x = open(f, encoding='utf-8').read()
            except UnicodeDecodeError: continue
            y = re.sub(r'@macro/(\w+)', lambda m: makra[m.group(1)], x)
            if x != y:
                open(f, 'w', encoding='utf-8').write(y)
PY
        sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' "$v"
      done
      aapt2 compile --dir "$d/res" -o $T/flat/$n.zip
    fi
    touch "$d/.gotowe"
  fi
  if [ -f $T/flat/$n.zip ]; then
    pakiety+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

rm -f $T/flat-app.zip
aapt2 compile --dir src/main/res -o $T/flat-app.zip
lib=()
for z in $T/flat/*.zip; do lib+=(-R "$z"); done
extra=$(IFS=:; echo "${pakiety[*]}")
rm -rf $T/generated-sources/r/*
aapt2 link -I $FW --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  --min-sdk-version 26 --target-sdk-version 34 --version-code 78 --version-name 0.1.78 \
  --java $T/generated-sources/r --extra-packages "$extra" \
  -o $T/app.ap_ $T/flat-app.zip "${lib[@]}"
