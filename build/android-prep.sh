#!/bin/bash
# Run by Maven (generate-sources) from the project folder, after maven-dependency-plugin:copy has put
# every Android library in <build dir>/android-libs. Arguments: the build dir, then the left-out list
# (paths under src/main/java that stay out of the build; pom.xml's left.out). Framework resources for aapt -I come from Debian's
# android-framework-res (API 29), so every library must be one whose res need nothing newer than API 29.
# Needs: apt-get install aapt unzip android-framework-res
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
[ -f $FW ] || { echo "missing $FW: apt-get install -y android-framework-res" >&2; exit 1; }
T=${1:-target}; L=$T/android-libs X=$T/aar R=$T/generated-sources/r A=$T/app-src
rm -rf $X $R $A $T/stubs-src && mkdir -p $X $R $T/classes
# 0. the app's sources and the stand-ins (stubs/), less the left-out files (stubs/... names a stand-in)
cp -r src/main/java $A && cp -r stubs $T/stubs-src
for f in ${2:-}; do
  case $f in stubs/*) (cd $T/stubs-src && rm -rf ${f#stubs/});; *) (cd $A && rm -rf $f);; esac
done
# 1. classes: plain jars and each AAR's classes.jar (+ libs/*.jar) go into target/classes, which is on
#    the class path of kotlinc, javac and surefire
for f in $L/*.jar; do unzip -qo "$f" -d $T/classes; done
for f in $L/*.aar; do
  d=$X/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
done
rm -rf $T/classes/module-info.class $T/classes/META-INF/{MANIFEST.MF,versions,*.SF,*.RSA}
# 2. AAR res are written for aapt2; rewrite the two aapt2-only forms these versions use for aapt 1:
#    format= on android: attrs (constraintlayout 2.x) and forward @id/ references (material 1.4.0 layouts)
find $X -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
find $X -path '*/res/*' -name '*.xml' ! -path '*/res/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
# 3. R.java for the app's package and the second package (same ids); res.ap_ is what Robolectric loads
#    (see src/test/resources/com/android/tools/test_config.properties)
S=() P=()
for d in $X/*; do
  [ -d "$d/res" ] && S+=(-S "$d/res")
  P+=($(sed -nE 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -A src/main/assets -I $FW -J $R -F $T/res.ap_ --extra-packages com.bridge.viztarInfotech
# 4. each AAR's own R (e.g. androidx.appcompat.R$styleable) as an empty subclass of the app's R: the JVM
#    finds the static fields in the superclass, and javac compiles 2 big R files instead of ~75
APP=$(sed -nE 's/.*package="([^"]*)".*/\1/p' src/main/AndroidManifest.xml | head -1)
M=$R/${APP//.//}/R.java
sed -i 's/public static final class /public static class /' $M
types=$(sed -nE 's/^ *public static class ([a-z]+) \{/\1/p' $M)
for p in "${P[@]}"; do
  f=$R/${p//.//}/R.java; [ -f "$f" ] && continue; mkdir -p "$(dirname "$f")"
  { echo "package $p; public final class R {"; for t in $types; do echo "  public static class $t extends $APP.R.$t {}"; done; echo "}"; } > "$f"
done
